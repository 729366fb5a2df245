/*
 * Keeps the raw text in mText and shows a copy that SplitTextUtil re-breaks for the width inside
 * the padding; setMText splits at once, and onSizeChanged splits again on each width change.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.hk1949.gdp.utils.SplitTextUtil;

/**
 * 中英文混排时按宽度逐字折行的 TextView，避免英文单词和标点使行尾留出大块空白。
 */
public class MTextView extends TextView {

    private String mText;

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置要折行显示的文字；宽度已知时立即折行，否则在布局得到宽度后再折。
     */
    public void setMText(String text) {
        mText = text;
        applyText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && mText != null) {
            // Posted so the text is reset after the current size change rather than during it.
            post(new Runnable() {
                @Override
                public void run() {
                    applyText(getWidth());
                }
            });
        }
    }

    private void applyText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Zero or negative room, as before the first layout, shows the raw text unsplit.
        setText(available > 0 ? SplitTextUtil.autoSplitText(this, mText, available) : mText);
    }
}
