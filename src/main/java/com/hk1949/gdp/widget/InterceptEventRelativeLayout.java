/*
 * A RelativeLayout that, once setIntercept(true) is called, claims every touch gesture for itself
 * so its children get none; with false it leaves the choice to RelativeLayout.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可拦截触摸的 RelativeLayout：setIntercept(true) 后子控件收不到触摸（如浏览模式下不可编辑）。
 */
public class InterceptEventRelativeLayout extends RelativeLayout {

    private boolean mIntercept;

    public InterceptEventRelativeLayout(Context context) {
        super(context);
    }

    public InterceptEventRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        mIntercept = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from the first event of a gesture keeps the whole gesture away from the
        // children.
        return mIntercept || super.onInterceptTouchEvent(ev);
    }
}
