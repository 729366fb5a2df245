/*
 * Holds one blood-pressure-lowering study plan as a serializable value: title, plan class,
 * overview, length in days, plan id, comment, registration and completion counts, and the current
 * user's registration record. Most fields are public and also have accessors; completeCount and
 * regInfo are private and reachable only through theirs.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 健康管理课程--降压
 */
public class LowingBPBean implements Serializable{
	/**序列化id*/
	private static final long serialVersionUID = 1L;
	/**课程名称*/
	public String title;
	/**学习方案类型*/
	public String planClass;
	/**内容简介*/
	public String overview;
	/**学习天数*/
	public int days;
	/**计划序列号*/
	public int planIdNo;
	/**评论人数*/
	public int commentCount;
	/**注册(报名)人数*/
	public int registerCount;
	/**完成学习人数*/
	private int completeCount;
	/**当前用户已报名信息*/
	private MyPlanBean regInfo;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPlanClass() {
		return planClass;
	}
	public void setPlanClass(String planClass) {
		this.planClass = planClass;
	}
	public String getOverview() {
		return overview;
	}
	public void setOverview(String overview) {
		this.overview = overview;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public int getPlanIdNo() {
		return planIdNo;
	}
	public void setPlanIdNo(int planIdNo) {
		this.planIdNo = planIdNo;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getRegisterCount() {
		return registerCount;
	}
	public void setRegisterCount(int registerCount) {
		this.registerCount = registerCount;
	}
	public int getCompleteCount() {
		return completeCount;
	}
	public void setCompleteCount(int completeCount) {
		this.completeCount = completeCount;
	}
	/**
	 * Returns the stored MyPlanBean reference as is, so changes the caller makes to it show up in
	 * this object; serializing this object also writes that record, which needs its class to be
	 * Serializable unless the field is null.
	 */
	public MyPlanBean getRegInfo() {
		return regInfo;
	}
	public void setRegInfo(MyPlanBean regInfo) {
		this.regInfo = regInfo;
	}
	
	
}
