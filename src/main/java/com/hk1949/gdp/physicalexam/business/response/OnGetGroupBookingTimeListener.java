/*
 * Callbacks for loading group exam booking times; success passes a List of
 * GroupPhysicalBookingTime, failure the Exception that occurred.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.GroupPhysicalBookingTime;

import java.util.List;

/**
 * 获取集体体检预约时间监听
 */
public interface OnGetGroupBookingTimeListener {
    void onGetGroupBookingTimeSuccess(List<GroupPhysicalBookingTime> bookingTimeList);

    void onGetGroupBookingTimeFail(Exception e);
}
