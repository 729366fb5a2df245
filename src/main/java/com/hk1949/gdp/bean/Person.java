/*
 * Serializable profile bean for one person, covering identity, contact, family, group, company,
 * service period and point fields. Two ids interact: memberIdNo is a nullable Integer, and both
 * getMemberIdNo and getPersonIdNo return it when set, falling back to the stored personIdNo
 * otherwise. A shared empty instance lives in NULL, and the static current field holds a Person
 * that any code may read or replace. getLastMessage asks the IM factory for this person's latest
 * message, keyed by that resolved id.
 */
package com.hk1949.gdp.bean;

import android.content.Context;

import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.im.IMFactoryProxy;

import java.io.Serializable;

/**
 * 人员信息
 *
 */
public class Person implements Serializable {

	/**
	 * These constants are ints while maritalState is held as a String, so a caller comparing the
	 * two has to convert one side.
	 */
	public static final int MARITAL_STATE_MARRIED = 1;// 已婚
	public static final int MARITAL_STATE_UNMARRIED = 2;// 未婚

	/**
	 * The reference is final but the object is not; a setter called on Person.NULL changes the one
	 * instance that every user of NULL sees.
	 */
	public static final Person NULL = new Person();

	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 11L;
	private String personName;
	/**
	 * 为空时按personIdNo处理
	 */
	private Integer memberIdNo;
	private boolean select;
	private String sex;
	private Long dateOfBirth;
	/**
	 * Kept apart from dateOfBirth, and its setter stores null as given; nothing here keeps the two
	 * birth fields in step.
	 */
	private Long birthday;
	private String mobilephone;
	private String picPath;
	private int height;
	private String idNo;

	private int personIdNo;
	private double cloudNum;

	/**
	 * 当前person的所在家庭ID
	 */
	private int familyIdNo;

	/**
	 * 当前person的团队IDNo
	 */
	private int groupPersonIdNo;
	private int physicalGroupIdNo;

	/**
	 * Service start and end are longs that default to 0; nothing here checks that the end comes
	 * after the start.
	 */
	private long serviceStartDate;
	private long serviceEndDate;

	private double charge;

	private String address;

	/**
	 * 业务，，当自己添加联系人时，添加成功后，返回来的对象
	 */
	private int linkmanIdNo;

	/**
	 * 业务年龄
	 */
	private Integer age;

	/**
	 * 业务：婚否（1已婚，2未婚）
	 */
	private String maritalState;

	/**
	 * 业务：关系
	 */
	private String relation;

	private int companyIdNo;
	private String companyName;
	private String dept;
	/**
	 * maritalStatus is a separate field from maritalState, each with its own accessor pair, and
	 * neither is derived from the other.
	 */
	private String maritalStatus;
	private String token;

	//跟第二个手机号关联
	private String phoneAuthCode;
	//体检套餐中可抵扣积分
	private int point;


	public Person(){
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The null check also avoids unboxing a null Integer. Example: with personIdNo 12 and
	 * memberIdNo null this returns 12; after setMemberIdNo(30) it returns 30 and personIdNo is
	 * ignored.
	 */
	public int getMemberIdNo() {
		return memberIdNo == null ? personIdNo : memberIdNo;
	}

	public void setMemberIdNo(Integer memberIdNo) {
		this.memberIdNo = memberIdNo;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Long getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Long dateOfBirth) {
		// A null birth date is replaced with the current time in milliseconds, so getDateOfBirth
		// returns null only when this setter has never been called.
		if (dateOfBirth == null) {
			dateOfBirth = System.currentTimeMillis();
		}
		this.dateOfBirth = dateOfBirth;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	/**
	 * Follows the same rule as getMemberIdNo, so once memberIdNo is set, setPersonIdNo no longer
	 * changes what this getter returns.
	 */
	public int getPersonIdNo() {
		return memberIdNo == null ? personIdNo : memberIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public double getCloudNum() {
		return cloudNum;
	}

	public void setCloudNum(double cloudNum) {
		this.cloudNum = cloudNum;
	}

	public int getFamilyIdNo() {
		return familyIdNo;
	}

	public void setFamilyIdNo(int familyIdNo) {
		this.familyIdNo = familyIdNo;
	}

	public long getServiceStartDate() {
		return serviceStartDate;
	}

	public void setServiceStartDate(long serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}

	public long getServiceEndDate() {
		return serviceEndDate;
	}

	public void setServiceEndDate(long serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getMaritalState() {
		return maritalState;
	}

	public void setMaritalState(String maritalState) {
		this.maritalState = maritalState;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public int getLinkmanIdNo() {
		return linkmanIdNo;
	}

	public void setLinkmanIdNo(int linkmanIdNo) {
		this.linkmanIdNo = linkmanIdNo;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public int getGroupPersonIdNo() {
		return groupPersonIdNo;
	}

	public void setGroupPersonIdNo(int groupPersonIdNo) {
		this.groupPersonIdNo = groupPersonIdNo;
	}

	public int getPhysicalGroupIdNo() {
		return physicalGroupIdNo;
	}

	public void setPhysicalGroupIdNo(int physicalGroupIdNo) {
		this.physicalGroupIdNo = physicalGroupIdNo;
	}

	public int getCompanyIdNo() {
		return companyIdNo;
	}

	public void setCompanyIdNo(int companyIdNo) {
		this.companyIdNo = companyIdNo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getPhoneAuthCode() {
		return phoneAuthCode;
	}

	public void setPhoneAuthCode(String phoneAuthCode) {
		this.phoneAuthCode = phoneAuthCode;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	/**
	 * Public, static and not final, so one value is shared across the process and starts null; as
	 * a static field it is also not part of any serialized Person.
	 */
	public static Person current;

	/**
	 * Passes getPersonIdNo() as a decimal string, so the memberIdNo fallback decides which id is
	 * looked up; the two boolean flags go through to getLastMessage unchanged.
	 */
	public HKMessage getLastMessage(Context context) {
		return IMFactoryProxy.getInstance().getMessageQuery()
				.getLastMessage(context, getPersonIdNo() + "", false, true);
	}
}
