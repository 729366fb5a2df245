package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the PullToRefresh library's PullToRefreshListView, with the two additions the app's
 * copy had: isIdle() and the field defaultScrollListener, which tracks whether the list is at rest
 * and redraws the rows once scrolling stops. Its loading row sits in the list as its one header view.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    private boolean mIdle = true;

    public final AbsListView.OnScrollListener defaultScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            boolean idle = scrollState == SCROLL_STATE_IDLE;
            if (idle && !mIdle) {
                ListAdapter adapter = getRefreshableView().getAdapter();
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                if (adapter instanceof BaseAdapter) {
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            }
            mIdle = idle;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected boolean addStartIndicator(View indicator) {
        getRefreshableView().addHeaderView(indicator, null, false);
        return true;
    }

    public boolean isIdle() {
        return mIdle;
    }
}
