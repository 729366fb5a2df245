/*
 * Callbacks for the group exam list; success passes a List of GroupPhysical, failure the Exception
 * that occurred.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.GroupPhysical;

import java.util.List;

/**
 * 获取团检列表监聽器
 */
public interface OnGetPhysicalGroupListListener {
    void onGetPhysicalGroupListSuccess(List<GroupPhysical> groupPhysicals);

    void onGetPhysicalGroupListFail(Exception e);
}
