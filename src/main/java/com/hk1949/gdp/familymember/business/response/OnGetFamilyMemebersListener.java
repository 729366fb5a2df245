/*
 * Receives a family-member query's outcome: the Person list, possibly empty, or the failure cause.
 */
package com.hk1949.gdp.familymember.business.response;

import com.hk1949.gdp.bean.Person;

import java.util.List;

public interface OnGetFamilyMemebersListener {
    void onGetFamilyMemebersSuccess(List<Person> persons);

    void onGetFamilyMemebersFail(Exception e);
}
