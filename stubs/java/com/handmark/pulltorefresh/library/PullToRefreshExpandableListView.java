package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * Stand-in for the PullToRefresh library's PullToRefreshExpandableListView: wraps a real
 * ExpandableListView (the app sets its adapter on getRefreshableView()); the loading row is its header.
 */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        super(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ExpandableListView(context, attrs);
    }

    @Override
    protected boolean addStartIndicator(View indicator) {
        getRefreshableView().addHeaderView(indicator, null, false);
        return true;
    }
}
