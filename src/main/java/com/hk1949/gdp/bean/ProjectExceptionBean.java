/*
 * Public-field record: exception id, name, class, pinyin, modify time.
 */
package com.hk1949.gdp.bean;

public class ProjectExceptionBean {
	public int exceptionIdNo;
	public String physicalExceptionName;
	public String physicalClass;
	public String pinyin;
	public long modifyDateTime;
}
