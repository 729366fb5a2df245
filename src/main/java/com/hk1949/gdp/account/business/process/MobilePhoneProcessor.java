/*
 * Checks that a string is exactly 11 digits starting with 1; null throws.
 */
package com.hk1949.gdp.account.business.process;

public class MobilePhoneProcessor {

    /**
     * 判断手机号码
     */
    public static boolean isMobilePhone(String mobilePhone) {
        String regex = "[1]\\d{10}";
        return mobilePhone.matches(regex);
    }
}
