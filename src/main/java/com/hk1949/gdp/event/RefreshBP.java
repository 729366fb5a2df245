package com.hk1949.gdp.event;

/**
 * 描述: 单独刷新血压值
 */

public class RefreshBP{
}
