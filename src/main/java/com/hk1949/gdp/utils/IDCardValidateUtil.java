/*
 * Checks a resident ID number and returns "" when it is valid, or a user-facing message otherwise.
 * After trimming and upper-casing, the length picks the format. The embedded birth date must parse
 * strictly, be from 1900 on and not lie in the future. 18-character numbers must also match a
 * weighted mod-11 check character.
 */
package com.hk1949.gdp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验（GB 11643）。
 */
public class IDCardValidateUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * This is indexed by the weighted sum mod 11. For example, a remainder of 2 requires X as the
     * last character.
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * @return 号码有效时为空串，否则为给用户看的错误说明
     */
    public static String IDCardValidate(String idCard) {
        if (idCard == null || idCard.trim().length() == 0) {
            return "请填写身份证号码";
        }
        String id = idCard.trim().toUpperCase();
        String birth;
        if (id.length() == 18) {
            if (!id.substring(0, 17).matches("\\d{17}") || !id.substring(17).matches("[0-9X]")) {
                return "身份证号码除最后一位外都应为数字";
            }
            birth = id.substring(6, 14);
        } else if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return "15位身份证号码应全为数字";
            }
            // 15-digit numbers carry a two-digit year that is read as 19xx, so 800101 becomes
            // 19800101.
            birth = "19" + id.substring(6, 12);
        } else {
            return "身份证号码长度应为15位或18位";
        }
        if (!isValidBirthday(birth)) {
            return "身份证号码中的出生日期无效";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES[sum % 11] != id.charAt(17)) {
                return "身份证号码校验位不正确";
            }
        }
        return "";
    }

    private static boolean isValidBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects a date such as 19990230 instead of rolling it into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
            // The parsed date is midnight in the default time zone, so a birth date of today still
            // passes.
            return year >= 1900 && date.getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
