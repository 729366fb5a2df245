package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.bean.City;

import java.util.List;

/**
 * 获取城市列表监听
 */
public interface OnGetCitiesListener {
    //获取城市列表成功
    void onGetCitiesSuccess(List<City> cityList);

    //获取城市列表失败
    void onGetCitiesFail(Exception e);
}
