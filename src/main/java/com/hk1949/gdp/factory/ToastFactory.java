package com.hk1949.gdp.factory;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.hk1949.gdp.utils.StringUtil;

/**
 * 描述: toast工厂
 */


public class ToastFactory {

    /**
     * 全局通用的toast弹框
     *
     * @param mContext
     * @param message
     */
    public static void showToast(Context mContext, String message) {
        // Gravity -1 and time 1000 are the fixed defaults for all short overloads.
        showToast(mContext, message, -1, 1000);
    }

    /**
     * 全局通用的toast弹框
     *
     * @param mContext
     * @param message
     * @param defaultMessage message为空时显示的内容
     */
    public static void showToast(Context mContext, String message, String defaultMessage) {
        // If defaultMessage is also empty, nothing is shown.
        if (TextUtils.isEmpty(message)){
            message = defaultMessage;
        }
        showToast(mContext, message, -1, 1000);
    }
    /**
     * 全局通用的toast弹框
     *
     * @param mContext
     * @param tipsMessage
     */
    public static void showWarnToast(Context mContext, String tipsMessage) {
        // Same behaviour as showToast; no separate warning style.
        showToast(mContext, tipsMessage);
    }

    /**
     * 显示toast，内容为空或context为null时不显示
     *
     * @param context
     * @param text
     * @param gravity 显示的位置（未使用）
     * @param time    显示的时长
     */
    public static void showToast(Context context, String text, int gravity, long time) {

        // The second check runs on the trimmed text, so whitespace-only messages are treated like
        // empty ones.
        if (!StringUtil.isNull(text) && !StringUtil.isNull(text.trim())) {
            if (context != null) {
                // time is narrowed to int and passed to Toast as its duration.
                Toast.makeText(context, text, (int)time)
                        .show();
            }
        }
    }
}
