/*
 * Listens to every global layout pass of the activity's decor view. On each pass it measures how
 * far the visible window frame falls short of the root view's bottom, and turns any growth of that
 * gap over its smallest seen value into extra bottom padding on the content view. The constructor
 * saves the padding to restore, and nothing happens until enable() registers the listener.
 */
package com.hk1949.gdp.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出时给 contentView 加上等于键盘高度的底部内边距，使其中的输入框不被键盘挡住；键盘收起时还原。
 * 适用于窗口不随键盘调整大小（如全屏或透明状态栏）的界面。
 */
public class KeyboardPatch {

    private final View mDecorView;
    private final View mContentView;
    private final int mOriginalPaddingBottom;
    /**
     * The root height and gap seen with the keyboard hidden. mRootHeight starts at 0, so the first
     * pass always sets the baseline, and any later change of root height resets it.
     */
    private int mRootHeight;
    private int mBaseHeightDiff;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            mDecorView.getWindowVisibleDisplayFrame(visible);
            int rootHeight = mDecorView.getRootView().getHeight();
            int heightDiff = rootHeight - visible.bottom;
            // 键盘收起时的高度差（如导航栏）作为基准，不计入键盘高度
            if (rootHeight != mRootHeight || heightDiff < mBaseHeightDiff) {
                mRootHeight = rootHeight;
                mBaseHeightDiff = heightDiff;
            }
            // Example: root 2000 and visible bottom 1900 with the keyboard hidden give a base of
            // 100; if the keyboard lifts the bottom to 1200, the gap is 800 and 700 is added to
            // the original padding.
            int keyboardHeight = heightDiff - mBaseHeightDiff;
            int paddingBottom = keyboardHeight > 0 ? mOriginalPaddingBottom + keyboardHeight : mOriginalPaddingBottom;
            // Unchanged padding is skipped so a pass with no change does not set the padding
            // again.
            if (mContentView.getPaddingBottom() != paddingBottom) {
                mContentView.setPadding(mContentView.getPaddingLeft(), mContentView.getPaddingTop(),
                        mContentView.getPaddingRight(), paddingBottom);
            }
        }
    };

    public KeyboardPatch(Activity activity, View contentView) {
        mDecorView = activity.getWindow().getDecorView();
        mContentView = contentView;
        mOriginalPaddingBottom = contentView.getPaddingBottom();
    }

    public void enable() {
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }
}
