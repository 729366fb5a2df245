/*
 * Rewraps text to fit a pixel width, measuring with the view's own paint so the breaks match what
 * the TextView draws. It returns a new string with extra newlines and does not change the view.
 */
package com.hk1949.gdp.utils;

import android.graphics.Paint;
import android.widget.TextView;

/**
 * 按控件宽度手动折行，使中英文混排的文字在行尾不留大块空白。
 */
public class SplitTextUtil {

    /**
     * 用 textView 的画笔逐字量宽，一行放不下时插入换行；原有的换行保留。
     *
     * @param width 可用于文字的宽度（像素）
     */
    public static String autoSplitText(TextView textView, String text, int width) {
        if (text == null || width <= 0) {
            return text;
        }
        Paint paint = textView.getPaint();
        // Carriage returns are dropped, and the limit -1 keeps trailing empty lines, so "a\n"
        // still ends in a newline.
        String[] lines = text.replaceAll("\r", "").split("\n", -1);
        StringBuilder builder = new StringBuilder();
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            // A line that already fits is copied whole; only an overlong line is measured char by
            // char.
            if (paint.measureText(line) <= width) {
                builder.append(line);
            } else {
                float lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    float charWidth = paint.measureText(String.valueOf(c));
                    // The lineWidth > 0 test keeps at least one char on each line, so a char wider
                    // than width sits on its own line instead of leaving an empty line before it.
                    if (lineWidth + charWidth > width && lineWidth > 0) {
                        builder.append('\n');
                        lineWidth = 0;
                    }
                    builder.append(c);
                    lineWidth += charWidth;
                }
            }
            // Puts back the original separator between lines, but not after the last one.
            if (l < lines.length - 1) {
                builder.append('\n');
            }
        }
        return builder.toString();
    }
}
