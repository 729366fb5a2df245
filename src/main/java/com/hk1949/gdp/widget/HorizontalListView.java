/*
 * Builds one child per adapter item and lays the children side by side from x = 0, each at its
 * measured width and aligned to the top. Scrolling moves the whole view with scrollTo, clamped so
 * the content never passes either edge, while the children themselves never move. One
 * GestureDetector handles both dragging and hit-testing taps. The observer rebuilds every child
 * whenever the adapter reports a change, so a child's index always equals its adapter position.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：把适配器的每一项从左到右排成一行，可左右拖动，点击项时回调 OnItemClickListener。
 * 项数不多（类型选择、图片条），所以一次建好全部子项，不做复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private GestureDetector mGestureDetector;

    /**
     * Any change or invalidation recreates every child from scratch.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildChildren();
        }

        @Override
        public void onInvalidated() {
            rebuildChildren();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector go on to report the scroll and
                // tap that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous finger position minus the current one, so dragging
                // left gives a positive value and moves the content left.
                scrollTo(clampScrollX(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Touch x is in view coordinates while children sit in content coordinates, so the
                // scroll offset is added: a tap at 50 with scrollX 300 tests content x 350.
                int x = (int) e.getX() + getScrollX();
                int y = (int) e.getY();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                        // The child index is the adapter position because children are added in
                        // adapter order.
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the old adapter so its later changes no longer rebuild this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // A new data set starts at the left edge.
        scrollTo(0, 0);
        rebuildChildren();
    }

    @Override
    public View getSelectedView() {
        // There is no selection state; setSelection only scrolls.
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // Brings the item's left edge to the view's left edge when there is room. Near the end
            // the clamp stops first, so the last items may not reach the left edge.
            scrollTo(clampScrollX(getChildAt(position).getLeft()), 0);
        }
    }

    private void rebuildChildren() {
        // The in-layout variants add and remove children without each one asking for a layout; the
        // single requestLayout below covers them all.
        removeAllViewsInLayout();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // No convertView is passed, so each rebuild creates every item view anew.
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    // addViewInLayout needs params, so a child returned without any gets wrap
                    // width and full height.
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxChildHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified so each child takes its natural width; height is capped at the
            // parent's size unless the parent sets no limit.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                            ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                            : MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // An exact height wins; otherwise the tallest child sets it, so children 40 and 60 tall
        // give 60. Width always takes the spec size, since the row scrolls instead of growing.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxChildHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at consecutive x positions with no gaps and no padding.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Clamps again after layout, because new data or a new size can leave the content shorter
        // than the current scroll.
        scrollTo(clampScrollX(getScrollX()), 0);
    }

    private int clampScrollX(int scrollX) {
        // Content width is the last child's right edge; the max with 0 keeps the scroll at 0 when
        // the content is narrower than the view, e.g. content 500 wide in a 720 view.
        int contentWidth = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        return Math.max(0, Math.min(scrollX, contentWidth - getWidth()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        // Move events are taken from the children, so a drag that starts on a clickable item still
        // scrolls the list, while the down passes through and children still get taps.
        return ev.getAction() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
