/*
 * Stores one course entry as a serializable value: its id, name, issue number, overview text and
 * title image path, read and written through plain accessors.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class LessonBean implements Serializable{
	private static final long serialVersionUID = 1L;
	/**  课程id  */
	int contentIdNo;
	/**课程名称*/
	String title;
	/**课程期数*/
	public int setNumber;
	/**内容简介*/
	String contentOverview;
	/**课程标题图片存放地址*/
	String titlePic;
	public int getContentIdNo() {
		return contentIdNo;
	}
	public void setContentIdNo(int contentIdNo) {
		this.contentIdNo = contentIdNo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getSetNumber() {
		return setNumber;
	}
	/**
	 * setNumber is also a public field, so callers can change it without going through this
	 * setter.
	 */
	public void setSetNumber(int setNumber) {
		this.setNumber = setNumber;
	}
	public String getContentOverview() {
		return contentOverview;
	}
	public void setContentOverview(String contentOverview) {
		this.contentOverview = contentOverview;
	}
	public String getTitlePic() {
		return titlePic;
	}
	public void setTitlePic(String titlePic) {
		this.titlePic = titlePic;
	}
	/**
	 * Static, so it returns the class-wide serialization id of 1 and nothing tied to an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
