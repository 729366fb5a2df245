/*
 * Holds the other party of a chat as plain data with a getter and setter for each field and no
 * checks. Every field is a string except the hospital, which reuses DoctorBean's nested
 * HospitalBasicInfo type so a doctor's hospital can be carried over as one object. The doctor-only
 * fields stay null for anyone they are never set for, so screens reading them must allow for null.
 */
package com.hk1949.gdp.im.data.model;

import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.global.data.model.DataModel;

/**
 * The other party of a chat or call as the chat screens show it: name, avatar, phone, person id,
 * the doctor team's group id and, for doctors, hospital, department, title and introduction.
 */
public class ChatPerson extends DataModel {

    private String personId;
    private String nickname;
    private String avatar;
    private String phone;
    private String groupId;
    /**
     * Null until set, as for anyone who is not a doctor.
     */
    private DoctorBean.HospitalBasicInfo hospitalBasicInfo;
    private String deptName;
    /**
     * Doctor's title, under the field name as it stands; null until set.
     */
    private String techinalName;
    private String describe;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public DoctorBean.HospitalBasicInfo getHospitalBasicInfo() {
        return hospitalBasicInfo;
    }

    public void setHospitalBasicInfo(DoctorBean.HospitalBasicInfo hospitalBasicInfo) {
        this.hospitalBasicInfo = hospitalBasicInfo;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTechinalName() {
        return techinalName;
    }

    public void setTechinalName(String techinalName) {
        this.techinalName = techinalName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
