package com.hk1949.gdp.event;

/**
 * 描述: 单独刷新血糖值
 */

public class RefreshBS {
}
