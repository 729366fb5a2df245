/*
 * Callbacks for binding a report; success delivers a List of Person objects, failure its
 * Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.bean.Person;

import java.util.List;

public interface OnBindReportListener {
    void onBindReportSuccess(List<Person> personList);

    void onBindReportFail(Exception e);
}
