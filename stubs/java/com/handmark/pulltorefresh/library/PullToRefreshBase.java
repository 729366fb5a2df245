package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
 * written from the app's calls: it wraps a real refreshable view (getRefreshableView()), keeps the
 * mode and the refreshing state, shows a small "loading" row while refreshing, and turns a vertical
 * drag at the top (or, in BOTH mode, at the end) of the wrapped view into the app's
 * OnRefreshListener2 call.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only three modes exist here; the library's Mode also has PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final View mStartIndicator;
    private final View mEndIndicator;
    private final int mTouchSlop;
    private final int mPullDistance;
    private boolean mAddingOwnViews;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mRefreshing;
    private float mDownY;
    private int mPullDirection; // 0 none, 1 from start, -1 from end

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        mStartIndicator = createIndicator(context);
        mEndIndicator = createIndicator(context);
        mAddingOwnViews = true;
        if (!addStartIndicator(mStartIndicator)) {
            addView(mStartIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mEndIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAddingOwnViews = false;
    }

    /** Builds the wrapped view; attrs are those the layout gave this view. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Lets a subclass place the start indicator inside the wrapped view; false keeps it above. */
    protected boolean addStartIndicator(View indicator) {
        return false;
    }

    private View createIndicator(Context context) {
        FrameLayout holder = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setGravity(Gravity.CENTER);
        int pad = mTouchSlop;
        text.setPadding(pad, pad, pad, pad);
        text.setVisibility(View.GONE);
        holder.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return holder;
    }

    private static void showIndicator(View indicator, boolean show) {
        ((ViewGroup) indicator).getChildAt(0).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Children written inside this view in a layout go into the wrapped view (e.g. a ScrollView). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The index is dropped, so children go last; the library passes it on, and throws
        // UnsupportedOperationException when the wrapped view is not a ViewGroup.
        if (!mAddingOwnViews && mRefreshableView instanceof ViewGroup
                && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, params);
            return;
        }
        super.addView(child, index, params);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode == null ? Mode.PULL_FROM_START : mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the refreshing state; it does not call the listener. */
    public void setRefreshing() {
        if (!mRefreshing) {
            mRefreshing = true;
            showIndicator(mPullDirection < 0 ? mEndIndicator : mStartIndicator, true);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mPullDirection = 0;
        showIndicator(mStartIndicator, false);
        showIndicator(mEndIndicator, false);
    }

    private boolean canPullFromStart() {
        return mMode != Mode.DISABLED && !mRefreshableView.canScrollVertically(-1);
    }

    private boolean canPullFromEnd() {
        return mMode == Mode.BOTH && !mRefreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, touches pass through to the wrapped view; by default the library
        // consumes moves then, so the list cannot scroll.
        if (mRefreshing || mMode == Mode.DISABLED || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mPullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                // Only vertical travel is checked; the library also needs it to exceed the
                // horizontal travel.
                if (dy > mTouchSlop && canPullFromStart()) {
                    mPullDirection = 1;
                } else if (dy < -mTouchSlop && canPullFromEnd()) {
                    mPullDirection = -1;
                }
                return mPullDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPullDirection == 0 || mRefreshing) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP) {
            float dy = event.getY() - mDownY;
            // A fixed 48 dp of finger travel decides; the library compares the header's pulled
            // height, the drag divided by a friction of 2, with the header's height.
            if (dy * mPullDirection >= mPullDistance) {
                startRefresh(mPullDirection);
            } else {
                mPullDirection = 0;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mPullDirection = 0;
        }
        return true;
    }

    private void startRefresh(int direction) {
        mPullDirection = direction;
        setRefreshing();
        if (mOnRefreshListener != null) {
            if (direction > 0) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
