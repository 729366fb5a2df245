package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.ExamProjectCategory;

import java.util.List;

/**
 * 获取所有体检套餐分类监听
 */
public interface OnGetClassesListener {
    //获取所有体检套餐分类成功
    void onGetClassesSuccess(List<ExamProjectCategory> classList);

    //获取所有体检套餐分类失败
    void onGetClassesFail(Exception e);
}
