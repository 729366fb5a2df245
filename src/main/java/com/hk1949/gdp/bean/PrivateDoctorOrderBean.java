/*
 * Holds one signed private-doctor service order as a serializable bean: ids, main doctor and team,
 * service dates, status, charge, refund flag and an optional chat group id. equals, hashCode and
 * getLastMessage all work from the same two values, the main doctor's id and that group id.
 * getDoctorInfo creates an empty DoctorBean on first read, so none of those three methods meets a
 * null doctorInfo.
 */
package com.hk1949.gdp.bean;

import android.content.Context;

import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.MessageQuery;
import com.hk1949.gdp.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 签约服务实体
 */
public class PrivateDoctorOrderBean implements Serializable{

	/**
	 * Fixed at 1 so the serialization id does not shift when members change. The status codes
	 * below are for currentStatus and run 1 to 7 and 9 to 11, with no constant for 8.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 待付款
	 */
	public static final int WAIT_TO_PAY = 1;
	/**
	 * 待服务
	 */
	public static final int WAIT_TO_SERVICE = 2;
	/**
	 * 待退款
	 */
	public static final int WAIT_TO_REFUND = 3;
	/**
	 * 服务中
	 */
	public static final int SERVICING = 4;
	/**
	 * 待评价
	 */
	public static final int WAIT_TO_COMMENT = 5;
	/**
	 * 已结束
	 */
	public static final int FINISHED = 6;
	/**
	 * 已取消
	 */
	public static final int CANCELED = 7;
	/**
	 * 同意退款
	 */
	public static final int AGREE_TO_REFUND = 9;
	/**
	 * 已退款
	 */
	public static final int REFUNDED = 10;
	/**
	 * 拒绝退款
	 */
	public static final int REDECT_TO_REFUND = 11;
	
	/**
	 * 服务ID
	 */
	String serviceIdNo;
	public String getServiceIdNo() {
		return serviceIdNo;
	}

	public void setServiceIdNo(String serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}

	/**
	 * 订单人ID
	 */
	int personIdNo;
	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}
	
	/**
	 * 签约对象ID
	 */
	int serviceToPersonId;
	public int getServiceToPersonId() {
		return serviceToPersonId;
	}

	public void setServiceToPersonId(int serviceToPersonId) {
		this.serviceToPersonId = serviceToPersonId;
	}
	
	/**
	 * 签约对象名称
	 */
	String personName;
	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	/**
	 * 医生信息
	 */
	public DoctorBean doctorInfo;
	/**
	 * Lazily fills doctorInfo with a blank DoctorBean, so a read can change the object. After
	 * equals, hashCode or getLastMessage runs, doctorInfo is no longer null even if it was never
	 * set.
	 */
	public DoctorBean getDoctorInfo() {
		if (doctorInfo == null) {
			doctorInfo = new DoctorBean();
		}
		return doctorInfo;
	}

	public void setDoctorInfo(DoctorBean doctorInfo) {
		this.doctorInfo = doctorInfo;
	}
	
	/**
	 * 医生团队信息
	 */
	private List<DoctorBean> teamDoctors;
	
	public List<DoctorBean> getTeamDoctors() {
		return teamDoctors;
	}

	public void setTeamDoctors(List<DoctorBean> teamDoctors) {
		this.teamDoctors = teamDoctors;
	}
	
	/**
	 * 默认主医生
	 */
	private int doctorIdNo;
	
	public int getDoctorIdNo() {
		return doctorIdNo;
	}

	public void setDoctorIdNo(int doctorIdNo) {
		this.doctorIdNo = doctorIdNo;
	}
	
	/**
	 * 默认主医生名字
	 */
	private String doctorName;
	
	public String getDoctorName() {
		return doctorName;
	}

	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}

	/**
	 * 服务开始日期
	 */
	long serviceStartDate;
	public long getServiceStartDate() {
		return serviceStartDate;
	}

	public void setServiceStartDate(long serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}

	/**
	 * 服务截止日期
	 */
	long serviceEndDate;
	public long getServiceEndDate() {
		return serviceEndDate;
	}

	public void setServiceEndDate(long serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	/**
	 * 状态
	 */
	int currentStatus;
	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * 服务费用
	 */
	double charge;
	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}
	
	/**
	 * 退款标志
	 */
	private boolean refundSign;
	public boolean isRefundSign() {
		return refundSign;
	}

	public void setRefundSign(boolean refundSign) {
		this.refundSign = refundSign;
	}

	/**
	 * 签约种类
	 */
	public DoctorServicePrivates doctorService;
	public DoctorServicePrivates getDoctorService() {
		return doctorService;
	}

	public void setDoctorService(DoctorServicePrivates doctorService) {
		this.doctorService = doctorService;
	}
	
	/**
	 * 个人信息
	 */
	public Person personInfo;
	public Person getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(Person personInfo) {
		this.personInfo = personInfo;
	}
	
	/**
	 * Chat group id. A null value, or one StringUtil.isNull rejects, is treated as no group by
	 * equals, hashCode and getLastMessage.
	 */
	private String huanxinGroupid;
	
	public String getHuanxinGroupid() {
		return huanxinGroupid;
	}

	public void setHuanxinGroupid(String huanxinGroupid) {
		this.huanxinGroupid = huanxinGroupid;
	}
	
	/**
	 * Two orders match when their main doctor ids are equal and their group ids are equal, with a
	 * missing group id counted as "0". For example, doctor 12 with no group equals another doctor
	 * 12 with no group, but not doctor 12 with group "g1".
	 */
	@Override
	public boolean equals(Object o) {
		
		if(!(o instanceof PrivateDoctorOrderBean)){
			return false;
		}
		
		PrivateDoctorOrderBean order = (PrivateDoctorOrderBean)o;

		// 群组ID为空时按"0"比较
		String otherGroupId = StringUtil.isNull(order.getHuanxinGroupid()) ? "0" : order.getHuanxinGroupid();
		String groupId = StringUtil.isNull(getHuanxinGroupid()) ? "0" : getHuanxinGroupid();

		return order.getDoctorInfo().getDoctorIdNo() == getDoctorInfo().getDoctorIdNo() && otherGroupId.equals(groupId);
	}

	/**
	 * With no group id it asks the current MessageQuery for the last message keyed by the main
	 * doctor id as a decimal string, such as "12", with third argument false. Otherwise it keys by
	 * the group id with third argument true.
	 */
	public HKMessage getLastMessage(Context context){
		MessageQuery query = IMFactoryProxy.getInstance().getMessageQuery();
		
		if(StringUtil.isNull(getHuanxinGroupid())){
			return query.getLastMessage(context, getDoctorInfo().getDoctorIdNo() + "", false, false);
		}
		return query.getLastMessage(context, getHuanxinGroupid(), true, false);
	}
	
	/**
	 * The prefix separates orders with and without a group id, and the doctor id is added with int
	 * wraparound. With no group and doctor 5 the result is Integer.MIN_VALUE + 5 = -2147483643;
	 * with a group it is Integer.MAX_VALUE + 5, which wraps to -2147483644.
	 */
	@Override
	public int hashCode() {
		int prefix = StringUtil.isNull(getHuanxinGroupid()) ? Integer.MIN_VALUE : Integer.MAX_VALUE;
		
		return prefix + getDoctorInfo().doctorIdNo;
	}

	private long orderDateTime;

	public long getOrderDateTime() {
		return orderDateTime;
	}

	public void setOrderDateTime(long orderDateTime) {
		this.orderDateTime = orderDateTime;
	}

	/**
	 * Static accessor returning the serialization id, 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
