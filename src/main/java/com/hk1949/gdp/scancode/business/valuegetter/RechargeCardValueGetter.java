/*
 * Keeps the part before the first "?", so "ab?c=1" gives "ab". With no "?", the index is -1 and
 * substring(0, -1) throws.
 */
package com.hk1949.gdp.scancode.business.valuegetter;

/**
 * 充值卡（充值二维码）
 */
public class RechargeCardValueGetter {

    // 取第一个“?”之前的部分作为短网址
    public static String getShortUrl(String value){
        int i = value.indexOf("?");
        return value.substring(0, i);
    }
}
