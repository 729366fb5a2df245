/*
 * Forces every child to exactly the container's size and stacks the children top to bottom, so the
 * second page begins one full height below the first. scrollToSecondLay records page 1 and starts
 * a Scroller animation, and computeScroll applies each step and keeps invalidating until the
 * animation ends. onLayout pins page 1 again after later layouts.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下两页的容器（如商品的基本信息页和图文详情页）：两个子控件各占满整个容器高度、上下叠放，
 * 同一时刻显示其中一页，切换时平滑滚动。
 */
public class ScrollViewContainer extends ViewGroup {

    private final Scroller mScroller;
    /**
     * Index of the page to show; only scrollToSecondLay sets it, to 1.
     */
    private int mCurrentLay;

    public ScrollViewContainer(Context context) {
        super(context);
        mScroller = new Scroller(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    /**
     * 滚到第二页。
     */
    public void scrollToSecondLay() {
        if (getChildCount() < 2) {
            return;
        }
        mCurrentLay = 1;
        int target = getChildAt(0).getMeasuredHeight();
        // Moving by the distance from the current offset makes a scroll that starts part way still
        // end exactly at the first child's height.
        mScroller.startScroll(0, getScrollY(), 0, target - getScrollY());
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        // Once no animation is running, a new layout, such as after a size change, scrolls
        // straight back to the top of page 2 so the shown page stays aligned.
        if (mScroller.isFinished() && mCurrentLay == 1 && getChildCount() > 1) {
            scrollTo(0, getChildAt(0).getMeasuredHeight());
        }
    }
}
