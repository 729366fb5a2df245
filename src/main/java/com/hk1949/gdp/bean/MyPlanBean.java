/*
 * Records a person's enrolment in a plan as one serializable object. The outer object holds
 * registration ids, a completed-task count, timestamps and a completion flag, and the nested Plan
 * holds the plan's title, type, text, length in days and two counters. The outer planIdNo and the
 * nested Plan are set independently, so nothing here keeps them in step. Most fields are public
 * and also have accessors, so callers may use either; personIdNo is the only private data field.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 我的计划类
 * 
 */
public class MyPlanBean implements Serializable {

	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 1L;

	public int registerIdNo;// 主键id

	public int planIdNo;// 计划ID

	public int complete;// 完成任务

	public long createDateTime;// 加入计划时间

	public long modifyLastTime;// 更新时间

	/**
	 * 所属人员ID
	 */
	private int personIdNo;

	/**
	 * Has no getter or setter, so it is read and written directly as a field; it is stored apart
	 * from the int complete and neither is derived from the other.
	 */
	public boolean completeStatus;
	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	/**
	 * Plan implements Serializable on its own because the outer bean holds one; serializing a
	 * MyPlanBean whose plan field pointed to a non-serializable object would fail with
	 * NotSerializableException.
	 */
	public static class Plan implements Serializable {

		/**
		 * serialVersionUID : long 
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * 标题
		 */
		public String title;

		/**
		 * 计划类型
		 */
		public String planClass;

		/**
		 * 计划内容
		 */
		public String overview;

		/**
		 * 天数
		 */
		public int days;

		/**
		 * Both counters are plain values set from outside; nothing in this class increments or
		 * checks them.
		 */
		public int commentCount;

		public int completeCount;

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

		public int getCommentCount() {
			return commentCount;
		}

		public void setCommentCount(int commentCount) {
			this.commentCount = commentCount;
		}

		public int getCompleteCount() {
			return completeCount;
		}

		public void setCompleteCount(int completeCount) {
			this.completeCount = completeCount;
		}

	}

	/**
	 * Stays null until setPlan is called, and getPlan returns it as is, so reading getPlan().title
	 * on a fresh object throws NullPointerException.
	 */
	public Plan plan;

	public Plan getPlan() {
		return plan;
	}

	public void setPlan(Plan plan) {
		this.plan = plan;
	}

	public int getRegisterIdNo() {
		return registerIdNo;
	}

	public void setRegisterIdNo(int registerIdNo) {
		this.registerIdNo = registerIdNo;
	}

	public int getPlanIdNo() {
		return planIdNo;
	}

	public void setPlanIdNo(int planIdNo) {
		this.planIdNo = planIdNo;
	}

	public int getComplete() {
		return complete;
	}

	public void setComplete(int complete) {
		this.complete = complete;
	}

	public long getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(long createDateTime) {
		this.createDateTime = createDateTime;
	}

	public long getModifyLastTime() {
		return modifyLastTime;
	}

	public void setModifyLastTime(long modifyLastTime) {
		this.modifyLastTime = modifyLastTime;
	}

}
