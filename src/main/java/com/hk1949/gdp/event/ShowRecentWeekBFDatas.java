package com.hk1949.gdp.event;

/**
 * 描述: 保存体检数据后刷新近一周数据
 */


public class ShowRecentWeekBFDatas {
}
