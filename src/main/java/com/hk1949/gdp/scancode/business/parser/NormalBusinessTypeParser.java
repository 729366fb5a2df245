/*
 * Classifies scanned strings by prefix: "p_" means patient and "d_" means doctor. The prefixes are
 * checked in that order and the match is case-sensitive.
 */
package com.hk1949.gdp.scancode.business.parser;

import com.hk1949.gdp.scancode.data.model.BusinessType;

public class NormalBusinessTypeParser {
    private static final String BUSINESS_CODE_PATIENT = "p_";
    private static final String BUSINESS_CODE_DOCTOR = "d_";

    /**
     * 判断是否为查看用户字符串
     * @param value
     * @return
     */
    public static boolean isPatientInfoBusiness(String value){
        return parse(value) == BusinessType.PATIENT;
    }

    /**
     * 判断是否为查看医生信息字符串
     * @param value
     * @return
     */
    public static boolean isDoctorInfoBusiness(String value){
        return parse(value) == BusinessType.DOCTOR;
    }

    /**
     * For example, "p_15" gives PATIENT and "x_15" gives null, so both public checks return false.
     * RECHARGE_CARD is never returned, and a null value throws NullPointerException.
     */
    private static BusinessType parse(String value){
        BusinessType businessType = null;
        if(value.startsWith(BUSINESS_CODE_PATIENT)){
            businessType = BusinessType.PATIENT;
        }else if(value.startsWith(BUSINESS_CODE_DOCTOR)){
            businessType = BusinessType.DOCTOR;
        }

        return businessType;
    }
}
