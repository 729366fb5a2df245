/*
 * Puts the given text on the system clipboard as a plain-text clip, replacing the current primary
 * clip, via the ClipboardManager fetched from the Context.
 */
package com.hk1949.gdp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪贴板。
 */
public class ClipUtil {

    /**
     * 把文字复制到系统剪贴板。
     */
    public static void copy(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
