package com.hk1949.gdp.event;

/**
 * 描述: 刷新问诊单列表
 */

public class RefreshExamOrder {
}
