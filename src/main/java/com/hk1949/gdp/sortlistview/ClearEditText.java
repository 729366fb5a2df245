/*
 * An EditText that shows a clear icon at its right edge only while it has focus and holds text. A
 * release over that icon empties the field. The text watcher and onFocusChanged both call
 * updateClearIcon, which adds or removes the right compound drawable. onTouchEvent treats a
 * release inside the right drawable's strip as a clear.
 */
package com.hk1949.gdp.sortlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框（搜索框）：有文字且取得焦点时右侧显示清除图标，点它清空内容。
 */
public class ClearEditText extends EditText {

    /**
     * Kept even while the icon is hidden, so updateClearIcon can put it back.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Index 2 of getCompoundDrawables is the right drawable, so a right drawable set in XML
        // becomes the clear icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they are set here to a square
        // the size of the text.
        int size = (int) getTextSize();
        mClearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearIcon();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        boolean show = mClearDrawable != null && isFocused() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes. The left, top and bottom drawables are passed back
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Width 300, paddingRight 10 and totalPaddingRight 50 give a hit strip of x from 250 to
        // 290. The null check means a hidden icon never clears.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            // The cleared text fires onTextChanged, which hides the icon again. Returning true
            // stops the release from reaching EditText's own handling.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
