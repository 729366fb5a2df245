package com.hk1949.baselib.dataparse;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Checks raw response bodies. A body that is not plain JSON is treated by JsonRequestProxy as an
 * encrypted one.
 */
public class HKJsonUtil {

    private HKJsonUtil() {
    }

    /**
     * True when the bytes, read in the given charset, hold one JSON object or array and nothing
     * after it.
     */
    public static boolean isValidateJsonData(byte[] data, String charset) {
        if (data == null || data.length == 0) {
            return false;
        }
        try {
            String text = new String(data, charset == null ? "utf-8" : charset).trim();
            JSONTokener tokener = new JSONTokener(text);
            Object value = tokener.nextValue();
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                return false;
            }
            return !tokener.more();
        } catch (UnsupportedEncodingException e) {
            return false;
        } catch (JSONException e) {
            return false;
        }
    }
}
