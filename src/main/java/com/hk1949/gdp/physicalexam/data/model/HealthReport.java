/*
 * Holds one health report as a plain data object. It records who the report belongs to, where and
 * when the exam took place, summary, advice and recheck text, attached files, item results and an
 * assessment order. Some fields are public and also have accessors, while others are private. A
 * change to a public field must account for both direct access and its getter and setter. The two
 * file lists start empty; every other reference field starts null, and each instance number field
 * starts at zero.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.assessment.data.model.AssessOrder;
import com.hk1949.gdp.bean.ItemInfoBean;
import com.hk1949.gdp.global.data.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class HealthReport extends DataModel {
	/**
	 * Matters only if instances are serialized; changing it then rejects data written under the
	 * old value.
	 */
	private static final long serialVersionUID = 2L;
	
	public String physicalPackage;
	public String personName;
	public int personIdNo;
	public String hospitalName;
	public String hospitalIdNo;
	/**
	 * A long with no unit fixed in this class; it stays 0 when never set.
	 */
	public long physicalDateTime;
	public String archiveType;

    /**
     * Kept as text, unlike the long physicalDateTime and dateOfBirth, and never parsed here.
     */
    private String recheckDate;
    private String recheckDays;
    private String physicalSummary;
	private String personPicPathThumb;

	private String physicalAdvice;
    /**
     * String values "0" and "1", matching the String type of readFlag; nothing here forces
     * readFlag to hold either.
     */
    public static final String FLGA_UNREAD = "0";
    public static final String FLGA_READ = "1";
	/**
	 * Starts as an empty list, so getDelFileInfoList returns non-null unless a setter passes null.
	 */
	private List<FileInfo> delFileInfoList = new ArrayList<>();
	/**
	 * Public and initialized empty. The setter replaces the reference, so the caller's list is
	 * shared, not copied.
	 */
	public List<FileInfo> fileInfos = new ArrayList<>();
	private PersonAuth personAuth;
	private int visitIdNo;
	/**
	 * The paging values start at 0 and are stored without range checks.
	 */
	private int pageNo;
	private int pageCount;
	private String idNo;
	private String mobilephone;
	private String dataSource;
	private String sex;
	private String age;
	private String company;

	private long dateOfBirth;
	
	/**
	 * Unlike the two file lists, this starts null, so check getItemInfos before iterating.
	 */
	private List<ItemInfoBean> itemInfos;
	private long directDateTime;
	private AssessOrder assessOrder;
    /**
     * Int codes 1 and 2 that fit assessType; the default 0 of assessType matches neither.
     */
    public static final int ASSESS_CVD_TYPE = 0x01;
	public static final int ASSESS_BS_TYPE  = 0x02;
	private int assessType;

	/**
	 * Null until set, so at first it equals neither FLGA_UNREAD nor FLGA_READ.
	 */
	private String readFlag;


	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public String getArchiveType() {
		return archiveType;
	}

	public void setArchiveType(String archiveType) {
		this.archiveType = archiveType;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

    public String getPhysicalPackage() {
        return physicalPackage;
    }

    public void setPhysicalPackage(String physicalPackage) {
        this.physicalPackage = physicalPackage;
    }

    public String getPhysicalSummary() {
        return physicalSummary;
    }

    public void setPhysicalSummary(String physicalSummary) {
        this.physicalSummary = physicalSummary;
    }

    public String getPhysicalAdvice() {
        return physicalAdvice;
    }

    public void setPhysicalAdvice(String physicalAdvice) {
        this.physicalAdvice = physicalAdvice;
    }

    public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public String getDataSource() {
		return dataSource;
	}

	public void setDataSource(String dataSource) {
		this.dataSource = dataSource;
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

	public long getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(long dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

    public String getRecheckDate() {
        return recheckDate;
    }

    public void setRecheckDate(String recheckDate) {
        this.recheckDate = recheckDate;
    }

	public String getRecheckDays() {
		return recheckDays;
	}

	public void setRecheckDays(String recheckDays) {
		this.recheckDays = recheckDays;
	}

	public int getVisitIdNo() {
		return visitIdNo;
	}

	public void setVisitIdNo(int visitIdNo) {
		this.visitIdNo = visitIdNo;
	}

	public String getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(String hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public List<FileInfo> getFileInfos() {
		// Returns the live list; adding or removing through it changes this report.
		return fileInfos;
	}

	public void setFileInfos(List<FileInfo> fileInfos) {
		this.fileInfos = fileInfos;
	}

	public PersonAuth getPersonAuth() {
		return personAuth;
	}

	public void setPersonAuth(PersonAuth personAuth) {
		this.personAuth = personAuth;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<ItemInfoBean> getItemInfos() {
		return itemInfos;
	}

	public void setItemInfos(List<ItemInfoBean> itemInfos) {
		this.itemInfos = itemInfos;
	}

	public long getDirectDateTime() {
		return directDateTime;
	}

	public void setDirectDateTime(long directDateTime) {
		this.directDateTime = directDateTime;
	}

    public long getPhysicalDateTime() {
        return physicalDateTime;
    }

    public void setPhysicalDateTime(long physicalDateTime) {
        this.physicalDateTime = physicalDateTime;
    }

    public List<FileInfo> getDelFileInfoList() {
        // Returns the live list, so edits through it change this report directly.
        return delFileInfoList;
    }

    public void setDelFileInfoList(List<FileInfo> delFileInfoList) {
        this.delFileInfoList = delFileInfoList;
    }

    public AssessOrder getAssessOrder() {
        return assessOrder;
    }

    public void setAssessOrder(AssessOrder assessOrder) {
        this.assessOrder = assessOrder;
    }

	public String getPersonPicPathThumb() {
		return personPicPathThumb;
	}

	public void setPersonPicPathThumb(String personPicPathThumb) {
		this.personPicPathThumb = personPicPathThumb;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public int getAssessType() {
		return assessType;
	}

	public void setAssessType(int assessType) {
		this.assessType = assessType;
	}
}
