/*
 * Keeps the current index, rebuilds its child rows around it on each change, and turns drags and
 * taps into index changes. Unlike the library's wheel, nothing scrolls smoothly or flings: a drag
 * jumps one item per row height, and an animated move reports its start and finish at once.
 */
package com.byl.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.byl.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the byl date picker's WheelView: shows the visible items of its adapter around the
 * current item (in the middle row), keeps the current item, and moves it by one item per row height
 * of vertical drag, or to a tapped row. Every change of the current item goes to the changing
 * listeners; a drag is reported to the scrolling listeners when it starts and when it ends.
 */
public class WheelView extends LinearLayout {

    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private boolean mDrawShadows = true;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();
    private final Paint mPaint = new Paint();
    private final int mTouchSlop;
    private final int mDefaultItemHeight;
    private int mItemHeight;
    private float mDownY;
    private int mDownItem;
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultItemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        mItemHeight = mDefaultItemHeight;
    }

    /**
     * No observer is registered on the adapter, so a change in its data shows only at the next
     * rebuild; the library's wheel redraws on such a change.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        rebuildItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            index = ((index % count) + count) % count;
        }
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuildItems();
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    /** Animated, the move is a scroll: the scrolling listeners hear it start and finish. */
    public void setCurrentItem(int index, boolean animated) {
        if (!animated || index == mCurrentItem || getItemsCount() == 0) {
            setCurrentItem(index);
            return;
        }
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingStarted(this);
        }
        setCurrentItem(index);
        for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    public void setVisibleItems(int count) {
        mVisibleItems = Math.max(1, count);
        rebuildItems();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        rebuildItems();
    }

    public void setDrawShadows(boolean drawShadows) {
        mDrawShadows = drawShadows;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /** Rows from current - visible/2 to current + visible/2; rows without an item stay blank. */
    private void rebuildItems() {
        removeAllViews();
        int count = getItemsCount();
        int half = mVisibleItems / 2;
        for (int row = 0; row < mVisibleItems; row++) {
            int index = mCurrentItem - half + row;
            if (mCyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            View item = index >= 0 && index < count ? mAdapter.getItem(index, null, this) : null;
            if (item == null) {
                item = new View(getContext());
            }
            item.setSelected(row == half);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) / mVisibleItems : mDefaultItemHeight;
        if (itemHeight != mItemHeight) {
            mItemHeight = itemHeight;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).getLayoutParams().height = itemHeight;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int half = mVisibleItems / 2;
        int top = half * mItemHeight;
        if (mDrawShadows) {
            // Flat translucent bands and two grey lines take the place of the library's gradient
            // shadows and centre drawable.
            mPaint.setColor(0x88FFFFFF);
            canvas.drawRect(0, 0, getWidth(), top, mPaint);
            canvas.drawRect(0, top + mItemHeight, getWidth(), getHeight(), mPaint);
        }
        mPaint.setColor(0xFFCCCCCC);
        canvas.drawLine(0, top, getWidth(), top, mPaint);
        canvas.drawLine(0, top + mItemHeight, getWidth(), top + mItemHeight, mPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownItem = mCurrentItem;
                mScrolling = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mScrolling && Math.abs(dy) > mTouchSlop) {
                    mScrolling = true;
                    for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (mScrolling) {
                    moveTo(mDownItem - Math.round(dy / mItemHeight));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int row = (int) (event.getY() / mItemHeight);
                    moveTo(mCurrentItem + row - mVisibleItems / 2);
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void moveTo(int index) {
        int count = getItemsCount();
        if (!mCyclic) {
            index = Math.max(0, Math.min(count - 1, index));
        }
        setCurrentItem(index);
    }
}
