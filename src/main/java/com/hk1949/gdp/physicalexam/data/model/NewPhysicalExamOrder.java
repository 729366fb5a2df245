/*
 * Holds one physical exam order as plain data: the booking and hospital, the examinee, the express
 * delivery, the receipt, cloud-coin and bonus use, and the charges. It also carries the chosen
 * package as a PhysicalExamService, the order's item list as PhysicalItem objects, a group billing
 * record and the family member's Person record. Nothing here computes totals or moves the status
 * forward; callers set each field. The only derived value is the promotional price, which falls
 * back to the sale price when no promotion is set.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.data.model.DataModel;
import com.hk1949.gdp.wealth.data.model.Bonus;

import java.util.List;

/**
 * Plain order bean; apart from getPricePromote, every accessor only reads or writes its field.
 */
public class NewPhysicalExamOrder extends DataModel {
	/**
	 * Fixed version id for Java serialization; keeping it at 1L lets existing serialized orders
	 * still be read after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	// 未支付
	public static final int STATUS_NOT_PAID = 1;
	// 已经支付等待服务
	public static final int STATUS_PAI_AND_WAIT_SERVICE = 2;
	// 已经申请退款
	public static final int STATUS_REQUEST_REFUND = 3;
	// 服务中
	public static final int STATUS_IN_SERVICE = 4;
	// 已经服务等待评价
	public static final int STATUS_ALREADY_SERVICED_AND_WAIT_EVALUATE = 5;
	// 已经服务也评价了
	public static final int STATUS_ALREADY_SERVICED_AND_EVALUATED = 6;
	// 已经取消
	public static final int STATUS_CANCELED = 7;
	// 通过退款
	public static final int STATUS_AGREE_REFUND = 9;
	// 已经退款
	public static final int STATUS_ALREADY_REFUND = 10;

	/**
	 * Exam type codes are Strings, so compare them with equals, not ==.
	 */
	public static final String PHYSICAL_TYPE_SELF = "1";
	public static final String PHYSICAL_TYPE_DOOR = "2";

	/**
	 * Receipt type codes are Strings as well and must be compared with equals.
	 */
	public static final String RECEIPT_TYPE_PAPER = "1";
	public static final String RECEIPT_TYPE_ELECTRONIC = "2";

	/**
	 * Public field with a getter and setter too, so it can be changed without going through
	 * setServiceType.
	 */
	public String serviceType;

	/**
	 * Boxed Integer, so it stays null until set, unlike the primitive fields, which default to 0
	 * or false.
	 */
	private Integer bookingIdNo;

	private Integer orderScene;

	private String hospitalName;
	private String orderIdNo;
	private String serviceIdNo;
	private Integer bonusIdNo;
	private Integer personIdNo;
	private Integer hospitalIdNo;
	private String hospitalCode;
	private String idNo;
	private Integer serviceToPersonId;
	private String address;
	private String grade;
	private String personName;
	private String school;
	private String sex;
	/**
	 * Primitive int, so a fresh order reads 0, which matches none of the STATUS constants until a
	 * status is assigned.
	 */
	private int currentStatus;
	private String mobilephone;
	private String message;
	/**
	 * Boxed Double that may be null; callers that unbox it into a double must check for null
	 * first.
	 */
	private Double postage;

	private double cloudNum;// 实际使用的云币
	/**
	 * Primitive long, so it reads 0 when never set, while orderDateTime, appointPhysicalDate and
	 * dateOfBirth are Long and read null.
	 */
	private long modifyDateTime;
	private double factCharge;
	private String expressAddress;
	private String expressPersonName;
	private String expressMobilephone;
	private boolean postReportSign;
	private Long dateOfBirth;
	private Integer age;
	private Long appointPhysicalDate;// 预约体检日期

	/**
	 * Kept separately from cloudNum and cloudSum; this class never links the three values, so any
	 * conversion happens in the caller.
	 */
	private double moneyPerCloud;
	private double cloudSum;
	private Integer maritalState;// 婚姻状况
	private boolean needReceipt;// 是否需要发票
	/**
	 * Bonus object used on this order, kept next to the separate numeric bonusIdNo; the two are
	 * not kept in sync here.
	 */
	private Bonus locUsedBonus;
	private Integer groupIdNo;
	private boolean useCloud;// 是否使用云币
	/**
	 * Stored independently of factCharge and the price fields; no setter recomputes one from
	 * another.
	 */
	private double charge;

	/**
	 * May be null, meaning no promotion; the getter below then supplies the sale price.
	 */
	private Double pricePromote;
	/**
	 * Returns the promotional price if one is set, otherwise priceSale. For example, with
	 * pricePromote null and priceSale 199.0 it returns 199.0, and with pricePromote 159.0 it
	 * returns 159.0. If both are null it returns null, and unboxing that result to double throws a
	 * NullPointerException.
	 */
	public Double getPricePromote() {
		if(null == pricePromote){
			return priceSale;
		}
		return pricePromote;
	}

	public void setPricePromote(Double pricePromote) {
		this.pricePromote = pricePromote;
	}

	/**
	 * Declared after its first use in getPricePromote, which is legal because field order does not
	 * matter for method bodies.
	 */
	private Double priceSale;

	public Double getPriceSale() {
		return priceSale;
	}

	public void setPriceSale(Double priceSale) {
		this.priceSale = priceSale;
	}

	/**
	 * Boxed, so the original price may be null, unlike the primitive priceOrigin in
	 * PhysicalExamService and PhysicalItem.
	 */
	private Double priceOrigin;

	public Double getPriceOrigin() {
		return priceOrigin;
	}

	public void setPriceOrigin(Double priceOrigin) {
		this.priceOrigin = priceOrigin;
	}


	private String packageCode;
	private String packageName;
	private String packageDetail;
	private String classInSchool;
	private Long orderDateTime;
	/**
	 * Not initialised, so it is null until setPhysicalOrderDetailList is called;
	 * PhysicalExamService starts its list empty instead.
	 */
	private List<PhysicalItem> physicalOrderDetailList;

	private OrderBilling orderBilling;// 团体计费方式
	private Person personInfo;// 家庭成员的详细信息
	/**
	 * Package details nested in the order; its own getPricePromote may differ from this order's,
	 * because each object keeps separate price fields.
	 */
	private PhysicalExamService physicalInfo;

	public Integer getOrderScene() {
		return orderScene;
	}

	public void setOrderScene(Integer orderScene) {
		this.orderScene = orderScene;
	}

	public Integer getBookingIdNo() {
		return bookingIdNo;
	}

	public void setBookingIdNo(Integer bookingIdNo) {
		this.bookingIdNo = bookingIdNo;
	}

	public double getMoneyPerCloud() {
		return moneyPerCloud;
	}

	public void setMoneyPerCloud(double moneyPerCloud) {
		this.moneyPerCloud = moneyPerCloud;
	}

	public boolean isNeedReceipt() {
		return needReceipt;
	}

	public void setNeedReceipt(boolean needReceipt) {
		this.needReceipt = needReceipt;
	}

	public boolean isUseCloud() {
		return useCloud;
	}

	public void setUseCloud(boolean useCloud) {
		this.useCloud = useCloud;
	}

	public Bonus getLocUsedBonus() {
		return locUsedBonus;
	}

	public void setLocUsedBonus(Bonus locUsedBonus) {
		this.locUsedBonus = locUsedBonus;
	}

	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}

	public long getModifyDateTime() {
		return modifyDateTime;
	}

	public void setModifyDateTime(long modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}

	public String getOrderIdNo() {
		return orderIdNo;
	}

	public void setOrderIdNo(String orderIdNo) {
		this.orderIdNo = orderIdNo;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	public String getServiceIdNo() {
		return serviceIdNo;
	}

	public void setServiceIdNo(String serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}

	public Integer getBonusIdNo() {
		return bonusIdNo;
	}

	public void setBonusIdNo(Integer bonusIdNo) {
		this.bonusIdNo = bonusIdNo;
	}

	public Integer getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(Integer personIdNo) {
		this.personIdNo = personIdNo;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public Integer getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(Integer hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public String getHospitalCode() {
		return hospitalCode;
	}

	public void setHospitalCode(String hospitalCode) {
		this.hospitalCode = hospitalCode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getMaritalState() {
		return maritalState;
	}

	public void setMaritalState(Integer maritalState) {
		this.maritalState = maritalState;
	}

	public boolean isPostReportSign() {
		return postReportSign;
	}

	public void setPostReportSign(boolean postReportSign) {
		this.postReportSign = postReportSign;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageDetail() {
		return packageDetail;
	}

	public void setPackageDetail(String packageDetail) {
		this.packageDetail = packageDetail;
	}

	public double getFactCharge() {
		return factCharge;
	}

	public void setFactCharge(double factCharge) {
		this.factCharge = factCharge;
	}

	public Long getOrderDateTime() {
		return orderDateTime;
	}

	public void setOrderDateTime(Long orderDateTime) {
		this.orderDateTime = orderDateTime;
	}

	public Long getAppointPhysicalDate() {
		return appointPhysicalDate;
	}

	public void setAppointPhysicalDate(Long appointPhysicalDate) {
		this.appointPhysicalDate = appointPhysicalDate;
	}

	public Double getPostage() {
		return postage;
	}

	public void setPostage(Double postage) {
		this.postage = postage;
	}

	public double getCloudNum() {
		return cloudNum;
	}

	public void setCloudNum(double cloudNum) {
		this.cloudNum = cloudNum;
	}

	public String getExpressAddress() {
		return expressAddress;
	}

	public void setExpressAddress(String expressAddress) {
		this.expressAddress = expressAddress;
	}

	public String getExpressPersonName() {
		return expressPersonName;
	}

	public void setExpressPersonName(String expressPersonName) {
		this.expressPersonName = expressPersonName;
	}

	public String getExpressMobilephone() {
		return expressMobilephone;
	}

	public void setExpressMobilephone(String expressMobilephone) {
		this.expressMobilephone = expressMobilephone;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Integer getServiceToPersonId() {
		return serviceToPersonId;
	}

	public void setServiceToPersonId(Integer serviceToPersonId) {
		this.serviceToPersonId = serviceToPersonId;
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

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClassInSchool() {
		return classInSchool;
	}

	public void setClassInSchool(String classInSchool) {
		this.classInSchool = classInSchool;
	}

	public Long getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(Long dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller change this order's list.
	 */
	public List<PhysicalItem> getPhysicalOrderDetailList() {
		return physicalOrderDetailList;
	}

	/**
	 * Keeps the caller's list reference and does not copy it; later edits to that list show up
	 * here.
	 */
	public void setPhysicalOrderDetailList(
			List<PhysicalItem> physicalOrderDetailList) {
		this.physicalOrderDetailList = physicalOrderDetailList;
	}

	public PhysicalExamService getPhysicalInfo() {
		return physicalInfo;
	}

	public void setPhysicalInfo(PhysicalExamService physicalInfo) {
		this.physicalInfo = physicalInfo;
	}

	public OrderBilling getOrderBilling() {
		return orderBilling;
	}

	public void setOrderBilling(OrderBilling orderBilling) {
		this.orderBilling = orderBilling;
	}

	public Person getPersonInfo() {
		return personInfo;
	}

	public void setPersonInfo(Person personInfo) {
		this.personInfo = personInfo;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public Integer getGroupIdNo() {
		return groupIdNo;
	}

	public void setGroupIdNo(Integer groupIdNo) {
		this.groupIdNo = groupIdNo;
	}

	public double getCloudSum() {
		return cloudSum;
	}

	public void setCloudSum(double cloudSum) {
		this.cloudSum = cloudSum;
	}
}
