package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;

import java.util.List;

/**
 * 获取所有体检套餐监听
 */
public interface OnGetAllPackageListener {
    //获取所有体检套餐成功
    void onGetAllPackageSuccess(long page,List<PhysicalExamService> packageList);

    //获取所有体检套餐失败
    void onGetAllPackageFail(Exception e);
}
