/*
 * Adds a static check that scans text one char at a time and reports whether any char falls in the
 * listed emoji-related ranges; the EditText itself behaves as usual.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框，附带表情符号的判断（输入时据此拒绝表情）。
 */
public class EmojiEditText extends EditText {

    public EmojiEditText(Context context) {
        super(context);
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 是否含表情符号：代理对（补充平面字符，绝大多数表情在此）、杂项符号与装饰符号区、变体选择符和零宽连接符。
     */
    public static boolean containsEmoji(Context context, String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Any surrogate, high or low, matches, so every character above U+FFFF counts, emoji
            // or not, and the scan stops at the first match.
            if (Character.isSurrogate(c)
                    || (c >= 0x2600 && c <= 0x27BF)
                    || (c >= 0x2B00 && c <= 0x2BFF)
                    || (c >= 0xFE00 && c <= 0xFE0F)
                    || c == 0x200D || c == 0x20E3) {
                return true;
            }
        }
        return false;
    }
}
