package com.hk1949.gdp.bean;

/**
 * 检测项目对象
 */
public class ItemsBean {
	
	// 检测项目的唯一标识
	public int itemIdNo;
	
	// 检测项目名称
	public String itemName;
	
	// 检测项目编码
	public String itemCode;
	
}
