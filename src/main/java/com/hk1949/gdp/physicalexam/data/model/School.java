/*
 * Holds a school's address parts, id, name and picture path, plus a grade/class description
 * string. Calling setGradeClassInfo re-parses that string into three derived collections: grade to
 * class count, grade to the class numbers 1..count, and the grades in input order. The getters
 * return these live collections, not copies, so a caller that edits them changes the school's
 * state. The collections change only when setGradeClassInfo runs.
 */
package com.hk1949.gdp.physicalexam.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class School extends DataModel {
    private String address;
    private String city;
    private String county;
    private String gradeClassInfo;
    /**
     * The three derived collections start empty and are filled only by parse().
     */
    private Map<Integer, Integer> gradleClassPairs = new HashMap<Integer, Integer>();
    private Map<Integer, List<Integer>> gradleClassListPairs = new HashMap<Integer, List<Integer>>();
    private List<Integer> gradleList = new ArrayList<Integer>();
    private String picPath;
    private String province;
    private int schoolIdNo;
    private String schoolName;

    public Map<Integer, List<Integer>> getGradleClassListPairs() {
        return gradleClassListPairs;
    }

    public List<Integer> getGradleList() {
        return gradleList;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public int getSchoolIdNo() {
        return schoolIdNo;
    }

    public void setSchoolIdNo(int schoolIdNo) {
        this.schoolIdNo = schoolIdNo;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeClassInfo() {
        return gradeClassInfo;
    }

    public void setGradeClassInfo(String gradeClassInfo) {
        this.gradeClassInfo = gradeClassInfo;
        // Parsing runs on every set. A null value throws NullPointerException at the split, and a
        // malformed one throws before all groups are read.
        parse();
    }

    public Map<Integer, Integer> getGradleClassPairs() {
        return gradleClassPairs;
    }

    /**
     * "1-5|2-5|3-5|4-5|5-5|6-5|7-5|8-5"
     */
    private void parse() {
        // The collections are cleared first so that a second set replaces the earlier results
        // rather than merging with them.
        gradleClassPairs.clear();
        gradleClassListPairs.clear();
        gradleList.clear();
        // "[|]" is a regex character class that matches a literal pipe. A bare "|" would be an
        // empty alternation and would split between every character.
        String[] gradeClassGroups = gradeClassInfo.split("[|]");
        for (int i = 0; i < gradeClassGroups.length; i++) {
            String[] parts = gradeClassGroups[i].split("-");
            // For the group "3-5" this gives grade 3 and classCount 5. A group with no dash fails
            // at parts[1], and non-digits throw NumberFormatException. A repeated grade overwrites
            // both maps but is added to gradleList twice.
            int grade = Integer.valueOf(parts[0]);
            int classCount = Integer.valueOf(parts[1]);
            gradleClassPairs.put(grade, classCount);
            List<Integer> list = new ArrayList<Integer>();
            // Builds 1..classCount, so "3-5" maps grade 3 to [1, 2, 3, 4, 5]. A count of 0 or less
            // gives an empty list.
            for (int classNo = 1; classNo <= classCount; classNo++) {
                list.add(classNo);
            }
            gradleClassListPairs.put(grade, list);
            gradleList.add(grade);
        }
    }
}
