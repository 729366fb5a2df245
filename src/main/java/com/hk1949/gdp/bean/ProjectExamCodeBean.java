/*
 * Public-field record: exam item id, class, name, pinyin, modify time.
 */
package com.hk1949.gdp.bean;

public class ProjectExamCodeBean {
		
	public int physicalIdNo;	
	public String physicalClass;	
	public String physicalName;	
	public String pinyin;		
	public long modifyDateTime;	
	
}
