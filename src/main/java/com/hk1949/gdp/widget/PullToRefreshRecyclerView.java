/*
 * A SwipeRefreshLayout that creates and hosts its own vertically scrolling RecyclerView and turns
 * gestures into two callbacks. A pull-down refresh calls onPullDown. When scrolling comes to rest
 * with the last item visible, onPullUp is called, but only in Mode.BOTH and only while no refresh
 * is running. The scroll listener records the last visible position on every scroll and checks it
 * once scrolling goes idle. Callers reach the list through getRecyclerView to set its adapter.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PullToRefreshRecyclerView extends android.support.v4.widget.SwipeRefreshLayout {

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Starts as null, which canPullUp treats like PULL_DOWN, so pull-up loading stays off until
     * setMode(Mode.BOTH) is called.
     */
    Mode mode;

    /**
     * Updated in onScrolled; it stays 0 until the first scroll.
     */
    int lastVisibleItem = 0;

    private RecyclerView recyclerView;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public boolean canPullUp() {
        return mode == Mode.BOTH;
    }

    private void init() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pull-up fires when a scroll stops with the final adapter item visible. For
                // example, with 20 items, lastVisibleItem must be 19. An adapter must be set
                // before the list scrolls, because its item count is read here.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == recyclerView.getAdapter().getItemCount() &&
                        !isRefreshing() && canPullUp()) {
                    if (onPullCallBack != null) {
                        onPullCallBack.onPullUp();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This cast holds because init installs a LinearLayoutManager on the list.
                lastVisibleItem = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findLastVisibleItemPosition();
            }
        });

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(recyclerView);

        // Every refresh gesture reports onPullDown. The spinner stays until setRefreshing(false),
        // and isRefreshing blocks pull-up until then.
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onPullCallBack != null) {
                    onPullCallBack.onPullDown();
                }
            }
        });
    }

    OnPullCallBack onPullCallBack;

    public void setOnPullCallBack(OnPullCallBack onPullCallBack) {
        this.onPullCallBack = onPullCallBack;
    }

    public interface OnPullCallBack {
        public void onPullDown();

        public void onPullUp();
    }

    public enum Mode {

        /**
         * BOTH allows pull-up loading as well as refresh; PULL_DOWN allows refresh only.
         */
        BOTH,PULL_DOWN;

    }
}
