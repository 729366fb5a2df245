/*
 * Holds a student's school, grade and class as three plain strings with getters and setters. Grade
 * and class are text rather than numbers, so nothing here orders or checks them.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

/**
 * 学生学校信息: school name, grade and class, as picked in ChooseSchoolDialog.
 */
public class StudentSchoolInfo extends DataModel {

    private String school;
    private String grade;
    private String classInSchool;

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
}
