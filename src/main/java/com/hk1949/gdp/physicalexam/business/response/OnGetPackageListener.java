package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;

/**
 * 获取体检套餐详情监听
 */
public interface OnGetPackageListener {
    //获取体检套餐详情成功
    void onGetPackageSuccess(PhysicalExamService physicalExamService);

    //获取体检套餐详情失败
    void onGetPackageFail(Exception e);
}
