/*
 * Callbacks that deliver package types, filter conditions and sort options together in one success
 * call, along with a String-to-String map; failure passes the Exception instead.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.FilterType;
import com.hk1949.gdp.physicalexam.data.model.PackageType;
import com.hk1949.gdp.physicalexam.data.model.SortType;

import java.util.List;
import java.util.Map;

/**
 * 获取套餐类型、筛选条件和排序方式监听器
 */
public interface OnGetByFilterTypeListener {
    void onGetByFilterTypeSuccess(List<PackageType> packageTypesList, List<FilterType> filterTypeList, List<SortType> sortTypeList, Map<String, String> mapList);

    void onGetByFilterTypeFail(Exception e);
}
