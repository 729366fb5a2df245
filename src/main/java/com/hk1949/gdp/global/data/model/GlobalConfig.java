/*
 * Holds app-wide settings: a debug flag and the logged-in Person. Both are plain fields with
 * getters and setters. It is Serializable through DataModel.
 */
package com.hk1949.gdp.global.data.model;

import com.hk1949.gdp.bean.Person;

public class GlobalConfig extends DataModel {

    /**
     * Defaults to false. Nothing in this class reads it or ties it to ServiceHost's debug checks.
     */
    private boolean debug;

    /**
     * 登录的人
     */
    private Person loginPerson;

    public Person getLoginPerson() {
        return loginPerson;
    }

    public void setLoginPerson(Person loginPerson) {
        this.loginPerson = loginPerson;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

}
