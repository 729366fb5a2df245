package com.hk1949.gdp.event;

/**
 * 描述: 单独刷新BMI值
 */

public class RefreshBMI{
}
