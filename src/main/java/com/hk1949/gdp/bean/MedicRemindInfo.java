/*
 * Holds one medication reminder plan as a serializable record: a header with the owner's id,
 * schedule fields such as day count, frequency and reminder time, and two timestamps, plus a list
 * of DetailListBean rows, each naming a drug and its dose. The header and every row each carry a
 * useIdNo field of their own. A new object starts with remindSign true and an empty, non-null
 * detail list. All other values come in through the setters, and no method checks or derives
 * anything.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 *可能是服药计划（套餐）
 */
public class MedicRemindInfo implements Serializable {
	
	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 1L;
	
	private int useIdNo;
	private int personIdNo;
	private int executeTimes;
	
	/**
	 * 服药计划天数
	 */
	private int remindDays;
	
	private int modifyPerson;
	/**
	 * executeFrequency and remindTime are free text; nothing in this class parses them or checks
	 * their format.
	 */
	private String executeFrequency;
	private String remindTime;
	private String remark;
	private String uuid;
	/**
	 * Starts true, so isRemindSign reports true until setRemindSign(false) is called.
	 */
	private boolean remindSign = true;
	/**
	 * Both timestamps are plain longs with no conversion here, and they stay 0 when never set.
	 */
	private long modifyDatetime;
	private long createDatetime;
	/**
	 * Starts as an empty list, so getDetailList can be looped over or appended to without a null
	 * check; a null passed to setDetailList would come straight back out of the getter.
	 */
	private ArrayList<DetailListBean> detailList = new ArrayList<DetailListBean>();
	public int getUseIdNo() {
		return useIdNo;
	}

	public void setUseIdNo(int useIdNo) {
		this.useIdNo = useIdNo;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public int getExecuteTimes() {
		return executeTimes;
	}

	public void setExecuteTimes(int executeTimes) {
		this.executeTimes = executeTimes;
	}

	public int getRemindDays() {
		return remindDays;
	}

	public void setRemindDays(int remindDays) {
		this.remindDays = remindDays;
	}

	public int getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(int modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	public String getExecuteFrequency() {
		return executeFrequency;
	}

	public void setExecuteFrequency(String executeFrequency) {
		this.executeFrequency = executeFrequency;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isRemindSign() {
		return remindSign;
	}

	public void setRemindSign(boolean remindSign) {
		this.remindSign = remindSign;
	}

	public long getModifyDatetime() {
		return modifyDatetime;
	}

	public void setModifyDatetime(long modifyDatetime) {
		this.modifyDatetime = modifyDatetime;
	}

	public long getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(long createDatetime) {
		this.createDatetime = createDatetime;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing rows through it changes this plan
	 * directly.
	 */
	public ArrayList<DetailListBean> getDetailList() {
		return detailList;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to that list show
	 * up in this plan.
	 */
	public void setDetailList(ArrayList<DetailListBean> detailList) {
		this.detailList = detailList;
	}

	/**
	 * 某个药品的使用时刻，在这时刻需要提醒服药 中午服药2次 晚上服药1次。
	 */
	public static class DetailListBean implements Serializable{
		
		/**
		 * serialVersionUID : long 
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Row fields are set one by one from outside; a row's useIdNo is stored independently of
		 * the header's useIdNo, and nothing here makes them agree.
		 */
		private int detailIdNo;
		private int useIdNo;
		private String drugName;
		private String drugPic;
		private String drugUseUnit;
		/**
		 * 一次吃多少
		 */
		private double drugUseAmount;
		
		public int getDetailIdNo() {
			return detailIdNo;
		}
		public void setDetailIdNo(int detailIdNo) {
			this.detailIdNo = detailIdNo;
		}
		public int getUseIdNo() {
			return useIdNo;
		}
		public void setUseIdNo(int useIdNo) {
			this.useIdNo = useIdNo;
		}
		public String getDrugName() {
			return drugName;
		}
		public void setDrugName(String drugName) {
			this.drugName = drugName;
		}
		public String getDrugPic() {
			return drugPic;
		}
		public void setDrugPic(String drugPic) {
			this.drugPic = drugPic;
		}
		public String getDrugUseUnit() {
			return drugUseUnit;
		}
		public void setDrugUseUnit(String drugUseUnit) {
			this.drugUseUnit = drugUseUnit;
		}
		/**
		 * The dose is a double, so fractional amounts such as 0.5 can be held; the unit it is
		 * counted in is kept separately as text in drugUseUnit.
		 */
		public double getDrugUseAmount() {
			return drugUseAmount;
		}
		public void setDrugUseAmount(double drugUseAmount) {
			this.drugUseAmount = drugUseAmount;
		}
		
		
	}
	
}
