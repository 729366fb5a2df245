/*
 * Drives a swipe-to-reveal row in a list. onTouchEvent scrolls an item's content sideways within
 * [0, max] while telling the parent not to intercept. On release it animates the item fully open
 * or back to zero, using one shared Scroller stepped frame by frame through Handler posts on the
 * main looper. Each step runs the FixPositionRunnable stored for that view, and that step also
 * records whether a view is left open. While one is open, the next touch on any row only closes it
 * smoothly.
 */
package com.hk1949.gdp.global;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.HashMap;
import java.util.Map;

public class ListViewItemHorizontalScrollHelper {

    /**
     * Used to build the Scroller and to read the system touch slop on release.
     */
    private Context mContext;

    /**
     * One Scroller serves every row, so starting a new settle animation replaces the target of any
     * animation still running.
     */
    private Scroller mScroller;
    private Handler mHandler;
    /**
     * Maps each touched item view to its step runnable; restoreScrollPositionSmoothly and
     * fixPosition look the view up here before posting.
     */
    private Map<View, FixPositionRunnable> mFixPositionRunnableMaps;
    /**
     * 记录上次触摸时的坐标
     */
    private float mX, mY;
    /**
     * Position at ACTION_DOWN, unlike mX/mY which move with each event; used on release to measure
     * the whole gesture for tap detection.
     */
    private float mOriginalX, mOriginalY;
    /**
     * 记录有没有滚动视图
     */
    private boolean mScrolled;
    /**
     * The row left open after the last finished animation, or null when mScrolled is false.
     */
    private View mScrolledView;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView);
    }

    public ListViewItemHorizontalScrollHelper(Context context, OnItemClickListener mOnItemClickListener) {
        this.mContext = context;
        this.mOnItemClickListener = mOnItemClickListener;
        mScroller = new Scroller(mContext);
        mHandler = new Handler(Looper.getMainLooper());
        mFixPositionRunnableMaps = new HashMap<>();
    }

    /**
     * max is the reveal width in pixels; scrollX stays in [0, max] because every move goes through
     * getRealScrollBy. Returns true to keep receiving the gesture.
     */
    public boolean onTouchEvent(MotionEvent event, View itemView, int max) {
        // While a row is open, every event is consumed and only restarts the close animation on
        // that row, so swipes and taps do nothing until it reaches 0.
        if (mScrolled) {
            System.out.println(mScrolled);
            itemView.getParent().requestDisallowInterceptTouchEvent(true);
            //若之前的视图存在滚动，则恢复
            restoreScrollPositionSmoothly(mScrolledView);
            return true;
        } else {
            // Registers a runnable for this view so the settle animation on release can find it.
            mFixPositionRunnableMaps.put(itemView, new FixPositionRunnable(itemView));
        }
        // 横向滑动时让item自己处理触屏事件而不让ListView截获,
        // 对ListView用requestDisallowInterceptTouchEvent方法

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mX = event.getX();
                mY = event.getY();
                mOriginalX = event.getX();
                mOriginalY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dX = event.getX() - mX;
                float dY = event.getY() - mY;
                mX = event.getX();
                mY = event.getY();
                // Treated as a horizontal drag only when |dX| beats |dY| by more than 1px. For
                // example, dX=-5, dY=3 scrolls the row, while dX=3, dY=3 returns false so the list
                // can scroll vertically.
                if (Math.abs(dX) > Math.abs(dY) + 1) {
                    itemView.getParent().requestDisallowInterceptTouchEvent(true);
                    int realScrollBy = getRealScrollBy(itemView, max, (int) dX);
                    itemView.scrollBy(realScrollBy, 0);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                itemView.getParent().requestDisallowInterceptTouchEvent(false);
                // Straight-line distance from the ACTION_DOWN point to the release point.
                double distance = Math.sqrt(Math.pow(event.getX() - mOriginalX, 2) + Math.pow(event.getY() - mOriginalY, 2));
                if (distance < ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                    // 如果移动距离小于系统允许的最小距离就当点击事件处理了
                    itemView.performClick();
                    if (mOnItemClickListener != null)
                        mOnItemClickListener.onItemClick(itemView);
                }
                // Runs after a tap too, so a half-open row still snaps to 0 or max.
                fixPosition(itemView, max);
                break;
        }
        return false;
    }

    /**
     * 立即设为原始位置
     */
    public void restoreScrollPosition(View view) {
        view.scrollTo(0, 0);
    }

    /**
     * 平滑设为原始位置
     */
    public void restoreScrollPositionSmoothly(View view) {
        if (view == null) return;
        // The distance is -scrollX, so the animation always ends at scrollX 0.
        mScroller.startScroll(view.getScrollX(), 0, -view.getScrollX(), 0);
        mHandler.post(mFixPositionRunnableMaps.get(view));
    }

    /**
     * 计算需要滚动的正确距离（防止滑过头）
     *
     * @param dX 相对于上次触摸位置的横向距离
     */
    private int getRealScrollBy(View view, int max, int dX) {
        // A finger moving right (dX>0) closes by at most the current scrollX; moving left opens by
        // at most the room left. With max=200, scrollX=190, dX=-20 this gives min(10, 20)=10,
        // ending at exactly 200.
        return dX > 0 ? -Math.min(view.getScrollX(), dX) : Math.min(max - view.getScrollX(), -dX);
    }

    private void fixPosition(View view, int max) {
        int startScrollBy;
        // With max=200, scrollX=120 exceeds 100 and animates +80 to fully open; scrollX=100 is not
        // greater, so it animates -100 to close. max/2 is integer division.
        if (view.getScrollX() > max / 2) {
            // 如果view当前的位置已经超过了最大值的一半就帮他弹出
            startScrollBy = max - view.getScrollX();
        } else {
            // 否则弹回
            startScrollBy = -view.getScrollX();
        }
        mScroller.startScroll(view.getScrollX(), 0,
                startScrollBy, 0);
        mHandler.post(mFixPositionRunnableMaps.get(view));
    }

    private class FixPositionRunnable implements Runnable {

        private View scrollView;

        public FixPositionRunnable(View scrollView) {
            this.scrollView = scrollView;
        }

        @Override
        public void run() {
            // State is read before stepping. The step after the Scroller finishes reposts nothing,
            // so that last run records the final position.
            mScrolled = scrollView.getScrollX() != 0;
            mScrolledView = mScrolled ? scrollView : null;

            if (mScroller.computeScrollOffset()) {
                scrollView.scrollTo(mScroller.getCurrX(), 0);
                mHandler.post(mFixPositionRunnableMaps.get(scrollView));
            }
        }
    }
}
