package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

/**
 * Stand-in for EaseUI's EaseSmileUtils: turns a message text into the Spannable a chat row
 * shows. There are no expression pictures here, so expression codes stay as text.
 */
public class EaseSmileUtils {

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text == null ? "" : text);
    }
}
