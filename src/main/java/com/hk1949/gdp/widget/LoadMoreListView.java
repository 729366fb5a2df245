/*
 * Installs its own scroll listener, which forwards every callback to the caller's listener and
 * calls loadMore() whenever the last row is on screen. A single mLoading flag gates the cycle:
 * loadMore sets it, adds the footer and calls onLoadMore, and loadComplete clears it and removes
 * the footer. The caller must therefore call loadComplete once per load, or no further load
 * starts.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部自动加载更多的 ListView。最后一行露出、不在加载中、且 LoadController（若设置了）说还有数据时，
 * 在列表底部显示 loadingView 并调用 OnLoadListener.onLoadMore；调用方取到数据后调用 loadComplete()。
 */
public class LoadMoreListView extends ListView {

    private View mLoadingView;
    private OnLoadListener mOnLoadListener;
    private LoadController mLoadController;
    private OnScrollListener mOuterScrollListener;
    private boolean mLoading;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registered through super because the overridden setOnScrollListener below only stores
        // the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOuterScrollListener != null) {
                    mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: 20 rows with rows 12 to 19 visible gives 12 + 8 >= 20, so a load is
                // tried; an empty list never tries one.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOuterScrollListener = listener;
    }

    /**
     * 加载时显示在列表底部的视图。
     */
    public void setLoadingView(View loadingView) {
        // While loading, the old footer is on screen, so it is swapped for the new one;
        // loadComplete then removes the view that is actually shown.
        if (mLoading && mLoadingView != null) {
            removeFooterView(mLoadingView);
            addFooterView(loadingView, null, false);
        }
        mLoadingView = loadingView;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setLoadController(LoadController loadController) {
        mLoadController = loadController;
    }

    /**
     * 本次加载结束（成功或失败），收起底部的加载视图，之后再滑到底部可再次加载。
     */
    public void loadComplete() {
        if (!mLoading) {
            return;
        }
        mLoading = false;
        if (mLoadingView != null) {
            removeFooterView(mLoadingView);
        }
    }

    private void loadMore() {
        if (mLoading || mOnLoadListener == null) {
            return;
        }
        // With no controller set, every arrival at the bottom starts another load.
        if (mLoadController != null && !mLoadController.haveMoreData()) {
            return;
        }
        mLoading = true;
        if (mLoadingView != null) {
            addFooterView(mLoadingView, null, false);
        }
        mOnLoadListener.onLoadMore(this);
    }

    public interface OnLoadListener {
        void onLoadMore(ListView listView);
    }

    /**
     * 告诉列表是否还有下一页。
     */
    public interface LoadController {
        boolean haveMoreData();
    }
}
