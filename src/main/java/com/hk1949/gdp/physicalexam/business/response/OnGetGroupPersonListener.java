/*
 * Callbacks for a group person lookup: one Person on success, an Exception on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.bean.Person;

public interface OnGetGroupPersonListener {
    void onGetGroupPersonSuccess(Person person);

    void onGetGroupPersonFail(Exception e);
}
