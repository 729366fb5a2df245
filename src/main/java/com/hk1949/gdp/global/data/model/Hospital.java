/*
 * Holds one institution's record as a Serializable bean: identity, address, contact details,
 * service flags and postage, plus lists of pictures, service entries, exam services and a summary
 * object. Most members are plain get/set pairs. Five string getters pass their field through
 * StringUtil.getNotNull, while the others return the raw field. The nested types extend DataModel,
 * so they are Serializable, which Java serialization needs for the objects held in this record's
 * fields.
 */
package com.hk1949.gdp.global.data.model;

import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.utils.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 机构信息
 */
public class Hospital implements Serializable {

	/**
	 * Fixed at 1L. Changing it makes instances serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The fields from here to postage are public as well as having accessors. Reading address,
	 * picPath, hospitalName, hospitalType or hospitalLevel directly skips the
	 * StringUtil.getNotNull call that their getters apply.
	 */
	public int hospitalIdNo;

	public String hospitalCode;

	public String serialNo;

	public String picPath;

	public String hospitalName;

	public String hospitalLevel;

	public String hospitalLevelLabel;

	public String hospitalType;

	public String hospitalTypeLabel;

	/**
	 * An int with default 0. This class gives no meaning to its values.
	 */
	public int currentStatus;

	public String province;

	public String city;

	public String county;

	public String address;

	public String zipCode;

	public String phone;

	public String doctorNumber;

	public String modifyPerson;

	public boolean physicalServiceSign;

	public double postage;

	/**
	 * The list and object fields start as null until a setter runs. Their getters return the
	 * stored reference itself, so callers must handle null, and edits to a returned list change
	 * this record.
	 */
	private List<HospitalPic> hospitalPics;

	private List<HospitalService> hospitalServices;

	private boolean openInvoiceSign;

	private boolean sendReportSign;

	private List<PhysicalExamService> services;

	private HospitalSummary hospitalSummary;


	/**
	 * A stored flag with default false. Nothing inside this class reads it.
	 */
	private boolean check;

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public boolean isPhysicalServiceSign() {
		return physicalServiceSign;
	}

	public void setPhysicalServiceSign(boolean physicalServiceSign) {
		this.physicalServiceSign = physicalServiceSign;
	}

	public String getHospitalLevelLabel() {
		return hospitalLevelLabel;
	}

	public void setHospitalLevelLabel(String hospitalLevelLabel) {
		this.hospitalLevelLabel = hospitalLevelLabel;
	}

	public String getHospitalTypeLabel() {
		return hospitalTypeLabel;
	}

	public void setHospitalTypeLabel(String hospitalTypeLabel) {
		this.hospitalTypeLabel = hospitalTypeLabel;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDoctorNumber() {
		return doctorNumber;
	}

	public void setDoctorNumber(String doctorNumber) {
		this.doctorNumber = doctorNumber;
	}

	public String getAddress() {
		// Unlike getProvince, getCity and getCounty, this getter routes the field through
		// StringUtil.getNotNull instead of returning it raw.
		return StringUtil.getNotNull(address);
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getPicPath() {
		// Routed through StringUtil.getNotNull, like getAddress.
		return StringUtil.getNotNull(picPath);
	}

	public int getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(int hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	public String getHospitalName() {
		return StringUtil.getNotNull(hospitalName);
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getHospitalType() {
		return StringUtil.getNotNull(hospitalType);
	}

	public void setHospitalType(String hospitalType) {
		this.hospitalType = hospitalType;
	}

	public String getHospitalLevel() {
		return StringUtil.getNotNull(hospitalLevel);
	}

	public void setHospitalLevel(String hospitalLevel) {
		this.hospitalLevel = hospitalLevel;
	}

	/**
	 * Returns the raw field, so the result is null whenever setProvince was never called or was
	 * given null; the same holds for getCity and getCounty.
	 */
	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}


	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	/**
	 * Stored as a double with no rounding or range check.
	 */
	public double getPostage() {
		return postage;
	}

	public void setPostage(double postage) {
		this.postage = postage;
	}

	public List<HospitalPic> getHospitalPics() {
		return hospitalPics;
	}

	public void setHospitalPics(List<HospitalPic> hospitalPics) {
		this.hospitalPics = hospitalPics;
	}

	public List<HospitalService> getHospitalServices() {
		return hospitalServices;
	}

	public void setHospitalServices(List<HospitalService> hospitalServices) {
		this.hospitalServices = hospitalServices;
	}

	public boolean isOpenInvoiceSign() {
		return openInvoiceSign;
	}

	public void setOpenInvoiceSign(boolean openInvoiceSign) {
		this.openInvoiceSign = openInvoiceSign;
	}

	public boolean isSendReportSign() {
		return sendReportSign;
	}

	public void setSendReportSign(boolean sendReportSign) {
		this.sendReportSign = sendReportSign;
	}

	public List<PhysicalExamService> getServices() {
		return services;
	}

	public void setServices(List<PhysicalExamService> services) {
		this.services = services;
	}

	public HospitalSummary getHospitalSummary() {
		return hospitalSummary;
	}

	public void setHospitalSummary(HospitalSummary hospitalSummary) {
		this.hospitalSummary = hospitalSummary;
	}

	/**
	 * A static accessor for the constant 1L. It plays no part in serialization itself.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	/**
	 * A picture entry with an optional video URL. Its hospitalIdNo is set separately and is not
	 * tied to the enclosing record's hospitalIdNo.
	 */
	public static class HospitalPic extends DataModel {

		private int picIdNo;

		private int hospitalIdNo;

		private String picUrl;

		private String videoUrl;

		public int getPicIdNo() {
			return picIdNo;
		}

		public void setPicIdNo(int picIdNo) {
			this.picIdNo = picIdNo;
		}

		public int getHospitalIdNo() {
			return hospitalIdNo;
		}

		public void setHospitalIdNo(int hospitalIdNo) {
			this.hospitalIdNo = hospitalIdNo;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}

	}



	/**
	 * One service line shown for an institution: a text description paired with an icon URL.
	 */
	public static class HospitalService extends DataModel {
		private String serviceDesc;

		private String icoUrl;

		public String getServiceDesc() {
			return serviceDesc;
		}

		public void setServiceDesc(String serviceDesc) {
			this.serviceDesc = serviceDesc;
		}

		public String getIcoUrl() {
			return icoUrl;
		}

		public void setIcoUrl(String icoUrl) {
			this.icoUrl = icoUrl;
		}
	}

	/**
	 * Carries its own hospitalIdNo next to the summary text. Nothing here keeps that id equal to
	 * the enclosing record's id.
	 */
	public static class HospitalSummary extends DataModel{
		private int hospitalIdNo;

		private String summary;

		public int getHospitalIdNo() {
			return hospitalIdNo;
		}

		public void setHospitalIdNo(int hospitalIdNo) {
			this.hospitalIdNo = hospitalIdNo;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}
	}

}
