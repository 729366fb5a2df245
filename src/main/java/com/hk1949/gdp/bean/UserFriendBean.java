/*
 * Holds a contact entry for a friend: linkman and friend ids plus name, phone, ID number, region
 * and detailed address, exposed both as public fields and through accessors.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class UserFriendBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// 联系人的自增id
	public int linkmanIdNo = -1;
	// 好友的自增id
	public int friIdNo = -1;
	// 好友的姓名
	public String friName;
	// 好友的联系电话
	public String friPhone;
	// 好友的身份证
	public String friID;
	// 好友的所在地
	public String zone;
	// 好友的详细地址
	public String detailAddress;

	/**
	 * Both ids start at -1 instead of the int default 0, so a fresh instance carries -1 until a
	 * setter or direct field write replaces it.
	 */
	public int getLinkmanIdNo() {
		return linkmanIdNo;
	}

	public void setLinkmanIdNo(int linkmanIdNo) {
		this.linkmanIdNo = linkmanIdNo;
	}

	public int getFriIdNo() {
		return friIdNo;
	}

	public void setFriIdNo(int friIdNo) {
		this.friIdNo = friIdNo;
	}

	public String getFriName() {
		return friName;
	}

	public void setFriName(String friName) {
		this.friName = friName;
	}

	public String getFriPhone() {
		return friPhone;
	}

	public void setFriPhone(String friPhone) {
		this.friPhone = friPhone;
	}

	public String getFriID() {
		return friID;
	}

	public void setFriID(String friID) {
		this.friID = friID;
	}

	public String getZone() {
		return zone;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getDetailAddress() {
		return detailAddress;
	}

	public void setDetailAddress(String detailAddress) {
		this.detailAddress = detailAddress;
	}

}
