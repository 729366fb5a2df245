/*
 * Holds a doctor's profile, hospital link, department and two service lists, and is Serializable
 * with a fixed serialVersionUID of 2. The constructor fills most String fields with "" so their
 * getters start non-null, while groupIdNo, deptInfo, the lists and hospitalBasicInfo start null.
 * Two getter pairs reach hospitalBasicInfo: getHospital creates an empty HospitalBasicInfo on
 * first call, while getHospitalBasicInfo returns whatever is stored. Identity rests on doctorIdNo
 * alone. The nested DoctorServices and HospitalBasicInfo are plain Serializable value holders.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 医生信息类
 */
public class DoctorBean implements Serializable {

    /**
     * Changing this value makes Java serialization reject data written with the old value, raising
     * InvalidClassException on read.
     */
    private static final long serialVersionUID = 2L;
    /**
     *  组ID
     */
    private String groupIdNo;
    /**
     * 医生主键
     */
    public int doctorIdNo;
    /**
     * 医生名
     */
    public String personName;
    /**
     * 医生密码
     */
    public String password;
    /**
     * 医生照片
     */
    public String picPath;
    /**
     * 验证该ID是否推存
     */
    private int recommendIndex;
    /**
     * 医生的级别
     */
    public String technicalTitle;
    /**
     * 医生介绍
     */
    public String selfIntroduction;
    /**
     * 出生年月日
     */
    public long dateOfBirth;
    /**
     * 医生提供的服务质量
     */
    public String serviceQuality;
    /**
     * 医生所在科室
     */
    public String deptCode;

    /**
     * Not set by the constructor, so getDeptInfo returns null until setDeptInfo is called.
     */
    private Department deptInfo;

    /**
     * 性别
     */
    public String sex = "";
    /**
     * 医生手机号
     */
    public String mobilephone;

    /**
     * 医院主键
     */
    public int hospitalIdNo;
    /**
     * Stored apart from hospitalBasicInfo.hospitalName, just as hospitalIdNo is apart from
     * hospitalBasicInfo.hospitalIdNo; no code here keeps either pair in step.
     */
    public String hospitalName;

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }
    /**
     * 开始服务日期
     */
    public long serviceStartDate;

    /**
     * 结束服务日期
     */
    public long serviceEndDate;

    public Department getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(Department deptInfo) {
        this.deptInfo = deptInfo;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this bean; the
     * result is null until a list is set.
     */
    public ArrayList<DoctorServicePrivates> getDoctorServicePrivateList() {
        return doctorServicePrivateList;
    }

    /**
     * Stores the reference passed in without copying it.
     */
    public void setDoctorServicePrivateList(ArrayList<DoctorServicePrivates> doctorServicePrivateList) {
        this.doctorServicePrivateList = doctorServicePrivateList;
    }

    public ArrayList<DoctorServicePrivates> doctorServicePrivateList;

    public String getPersonName() {
        return personName;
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

    /**
     * Public and unset by the constructor, so both this field and hospitalBasicInfo start null.
     */
    public ArrayList<DoctorServices> serviceLists;
    public HospitalBasicInfo hospitalBasicInfo;

    /**
     * Unlike getHospital, returns null when nothing is stored.
     */
    public HospitalBasicInfo getHospitalBasicInfo() {
        return hospitalBasicInfo;
    }

    public void setHospitalBasicInfo(HospitalBasicInfo hospitalBasicInfo) {
        this.hospitalBasicInfo = hospitalBasicInfo;
    }

    /**
     * Stored as a long with no conversion here; defaults to 0 when never set.
     */
    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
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

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    /**
     * Starts at 0 because the constructor does not set it.
     */
    public int getRecommendIndex() {
        return recommendIndex;
    }

    public void setRecommendIndex(int recommendIndex) {
        this.recommendIndex = recommendIndex;
    }

    /**
     * Sets ten String fields to "" so their getters start non-null; sex was already "" from its
     * initializer. Numeric fields keep the Java default of 0, so a new bean has doctorIdNo 0.
     */
    public DoctorBean() {
        personName = "";
        password = "";
        picPath = "";
        technicalTitle = "";
        selfIntroduction = "";
        serviceQuality = "";
        deptCode = "";
        sex = "";
        mobilephone = "";
        hospitalName = "";
    }

    public String getTechnicalTitle() {
        return technicalTitle;
    }

    public void setTechnicalTitle(String technicalTitle) {
        this.technicalTitle = technicalTitle;
    }

    public String getSelfIntroduction() {
        return selfIntroduction;
    }

    public void setSelfIntroduction(String selfIntroduction) {
        this.selfIntroduction = selfIntroduction;
    }

    /**
     * Creates and stores an empty HospitalBasicInfo on the first call when none is set, so later
     * calls and getHospitalBasicInfo return that same object. Callers editing its fields therefore
     * change this bean.
     */
    public HospitalBasicInfo getHospital() {
        if (hospitalBasicInfo == null) {
            hospitalBasicInfo = new HospitalBasicInfo();
        }
        return hospitalBasicInfo;
    }

    /**
     * Writes the same field as setHospitalBasicInfo.
     */
    public void setHospital(HospitalBasicInfo hospital) {
        this.hospitalBasicInfo = hospital;
    }

    public ArrayList<DoctorServices> getServiceLists() {
        return serviceLists;
    }

    public void setServiceLists(ArrayList<DoctorServices> serviceLists) {
        this.serviceLists = serviceLists;
    }

    @Override
    public boolean equals(Object o) {

        // A null argument fails instanceof and returns false.
        if (!(o instanceof DoctorBean)) return false;

        // Only doctorIdNo is compared, so two new beans that both still hold the default 0 are
        // equal regardless of names or other fields.
        return ((DoctorBean) o).getDoctorIdNo() == this.getDoctorIdNo();
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, matching equals: a doctor with id 1024 hashes to 1024.
        return doctorIdNo;
    }

    public String getServiceQuality() {
        return serviceQuality;
    }

    public void setServiceQuality(String serviceQuality) {
        this.serviceQuality = serviceQuality;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public int getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(int hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    /**
     * Both equals and hashCode use this value. Changing it while the bean is held in a HashSet or
     * used as a HashMap key leaves it in the wrong bucket, so lookups miss it.
     */
    public int getDoctorIdNo() {
        return doctorIdNo;
    }

    public void setDoctorIdNo(int doctorIdNo) {
        this.doctorIdNo = doctorIdNo;
    }

    public String getGroupIdNo() {
        return groupIdNo;
    }

    public void setGroupIdNo(String groupIdNo) {
        this.groupIdNo = groupIdNo;
    }

    /**
     * Holds one service a doctor offers, with fee, type and unit. sName and drawableResId have no
     * accessors and are reached only through their public fields.
     */
    public static class DoctorServices implements Serializable {

        /**
         * Fixed at 1, so serialized forms written with this value stay readable as long as it is
         * unchanged.
         */
        private static final long serialVersionUID = 1L;

        /**
         * 医生ID
         */
        public int doctorIdNo;
        /**
         * 服务项目主键
         */
        public int serviceIdNo;
        /**
         * 服务项目类型
         */
        public int serviceType;
        /**
         * 服务项目价格
         */
        public double serviceFee;

        /**
         * 服务项目名称
         */
        public String sName;
        /**
         * 服务提供单位
         */
        public String serviceUnits;
        /**
         * 服务项目描述
         */
        public String serviceDescribe;
        /***
         * 本地图片
         */
        public int drawableResId;

        public String getServiceDescribe() {
            return serviceDescribe;
        }

        public void setServiceDescribe(String serviceDescribe) {
            this.serviceDescribe = serviceDescribe;
        }

        public String getServiceUnits() {
            return serviceUnits;
        }

        public void setServiceUnits(String serviceUnits) {
            this.serviceUnits = serviceUnits;
        }

        public int getServiceIdNo() {
            return serviceIdNo;
        }

        public void setServiceIdNo(int serviceIdNo) {
            this.serviceIdNo = serviceIdNo;
        }

        /**
         * This doctorIdNo belongs to the service and is not checked against the owning
         * DoctorBean's doctorIdNo.
         */
        public int getDoctorIdNo() {
            return doctorIdNo;
        }

        public void setDoctorIdNo(int doctorIdNo) {
            this.doctorIdNo = doctorIdNo;
        }

        /**
         * serviceType is an int here, while DoctorServicePrivates stores its serviceType as a
         * String.
         */
        public int getServiceType() {
            return serviceType;
        }

        public void setServiceType(int serviceType) {
            this.serviceType = serviceType;
        }

        /**
         * The fee is a double, so sums of fees can pick up binary rounding: 0.1 + 0.2 gives
         * 0.30000000000000004.
         */
        public double getServiceFee() {
            return serviceFee;
        }

        public void setServiceFee(double serviceFee) {
            this.serviceFee = serviceFee;
        }
    }

    /**
     * Holds a hospital's code, type, address, level, contact and doctor count; all fields are
     * public and start null or 0, since there is no constructor.
     */
    public static class HospitalBasicInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * 医院代码
         */
        public String hospitalCode;
        /**
         * 医院类型代码
         */
        public String hospitalType;
        /**
         * 负责人
         */
        public String hospitalHead;
        /**
         * 省
         */
        public String province;
        /**
         * 市
         */
        public String city;
        /**
         * 县
         */
        public String county;
        /**
         * 修改日期
         */
        public long modifyDatetime;
        /**
         * 医院医生数量
         */
        public int doctorNumber;
        /**
         * 医院主键
         */
        public int hospitalIdNo;
        /**
         * 医院名称
         */
        public String hospitalName;
        /**
         * 医院等级
         */
        public String hospitalLevel;
        /**
         * 地址
         */
        public String address;
        /**
         * 电话
         */
        public String phone;
        /**
         * 图片路径
         */
        public String picPath;

        public String getHospitalCode() {
            return hospitalCode;
        }

        public void setHospitalCode(String hospitalCode) {
            this.hospitalCode = hospitalCode;
        }

        public String getHospitalType() {
            return hospitalType;
        }

        public void setHospitalType(String hospitalType) {
            this.hospitalType = hospitalType;
        }

        public String getHospitalHead() {
            return hospitalHead;
        }

        public void setHospitalHead(String hospitalHead) {
            this.hospitalHead = hospitalHead;
        }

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

        public long getModifyDatetime() {
            return modifyDatetime;
        }

        public void setModifyDatetime(long modifyDatetime) {
            this.modifyDatetime = modifyDatetime;
        }

        public int getDoctorNumber() {
            return doctorNumber;
        }

        public void setDoctorNumber(int doctorNumber) {
            this.doctorNumber = doctorNumber;
        }

        /**
         * Separate from DoctorBean.hospitalIdNo; setting one leaves the other unchanged.
         */
        public int getHospitalIdNo() {
            return hospitalIdNo;
        }

        public void setHospitalIdNo(int hospitalIdNo) {
            this.hospitalIdNo = hospitalIdNo;
        }

        public String getHospitalName() {
            return hospitalName;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }

        public String getHospitalLevel() {
            return hospitalLevel;
        }

        public void setHospitalLevel(String hospitalLevel) {
            this.hospitalLevel = hospitalLevel;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }
    }
}
