package com.hk1949.gdp.utils;

/**
 * Small string helpers.
 */
public class StringUtil {

    private StringUtil() {
    }

    /**
     * True for null, for an empty or blank text, and for the text "null" in any letter case,
     * which the server and String.valueOf produce for missing values.
     */
    public static boolean isNull(Object obj) {
        if (obj == null) {
            return true;
        }
        String str = obj.toString().trim();
        return str.length() == 0 || "null".equalsIgnoreCase(str);
    }

    /**
     * True for null and for the empty text only.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe comparison: two nulls are equal, null and a text are not.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The text itself, or "" for null.
     */
    public static String getNotNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * Masks the middle of a phone number: "13812345678" gives "138****5678". Texts shorter than 7
     * characters are returned unchanged, and masking an already masked number gives it back.
     */
    public static String getHidenPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
