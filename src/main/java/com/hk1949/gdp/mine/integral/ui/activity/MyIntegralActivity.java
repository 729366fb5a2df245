/*
 * Shows the user's points balance and a paged points history with pull-down refresh and pull-up
 * load-more. onCreate wires the views, binds the adapter to the records list, creates the
 * requester, then starts both queries under one progress dialog. mPageNo tracks the last page
 * requested. mNeedClear decides whether the next successful page replaces the list or is appended
 * to it. Pending requests are canceled in onDestroy.
 */
package com.hk1949.gdp.mine.integral.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.mine.integral.business.request.PointRequester;
import com.hk1949.gdp.mine.integral.business.response.OnQueryPointListener;
import com.hk1949.gdp.mine.integral.business.response.OnQueryPointRecordListener;
import com.hk1949.gdp.mine.integral.data.model.Point;
import com.hk1949.gdp.mine.integral.data.model.PointRecord;
import com.hk1949.gdp.mine.integral.ui.adapter.PointItemAdapter;
import com.hk1949.gdp.physicalexam.data.model.PageQueryParam;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的积分
 */

public class MyIntegralActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private TextView tvPoint;
    private PullToRefreshListView listView;
    private PointItemAdapter mPointItemAdapter;
    private View layEmpty;
    /**
     * The same list instance is given to the adapter, so changing it and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private List<PointRecord> records = new ArrayList<>();

    /**
     * Reset to 1 on pull-down, incremented before each pull-up request, and decremented when a
     * later page fails.
     */
    private int mPageNo = FIRST_PAGE_NO;
    /**
     * False for the first load, when the list is still empty, so appending and replacing give the
     * same result.
     */
    private boolean mNeedClear = false;

    private PointRequester pointRequester;

    private static final int FIRST_PAGE_NO = 1;
    private static final int PAGE_COUNT = 20;

    private int pageNo = FIRST_PAGE_NO;
    private int pageCount = PAGE_COUNT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_integral);
        // Order matters: initValue uses views found by initView, and the queries below need the
        // requester made in initRequest.
        initView();
        initValue();
        initEvent();
        initRequest();

        initListView();

        // One dialog covers both queries. It is hidden by either outcome of the record query or by
        // a failed balance query, but not by a successful balance query.
        showProgressDialog("加载中...");
        queryPoint();
        queryPointRecord(mPageNo);
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        tvPoint = findViewById(R.id.tv_point);
        listView = findViewById(R.id.listview);
        layEmpty = findViewById(R.id.layEmpty);

        TextView tvShowInfo = layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = layEmpty.findViewById(R.id.tvShowInfo2);
        Button btnMeasure1 = layEmpty.findViewById(R.id.btnMeasure1);
        ImageView ivShowImg = layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.p_mine_no_point);
        tvShowInfo.setText("暂无积分明细");
        tvShowInfo2.setText("请先去做任务领取积分哦！");
        btnMeasure1.setTextColor(getResources().getColor(R.color.blue_1));
        // The list shows layEmpty whenever the adapter has no rows.
        listView.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        mPointItemAdapter = new PointItemAdapter(getActivity(), records);
        listView.setAdapter(mPointItemAdapter);

        // Shows the balance held by mUserManager until queryPoint returns the server's value.
        int point = mUserManager.getPoint();
        tvPoint.setText("" + (point == 0 ? 0 : point));
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {
        pointRequester = new PointRequester();
    }

    /**
     * The requested page is captured so the failure callback can compare it with mPageNo after
     * later requests have moved the counter.
     */
    private void queryPointRecord(final int pageNo) {
        PageQueryParam pageQueryParam = new PageQueryParam();
        // Page size is fixed at PAGE_COUNT.
        pageQueryParam.setPageCount(PAGE_COUNT);
        pageQueryParam.setPageNo(pageNo);
        pointRequester.queryPointRecord(
                pageQueryParam,
                mUserManager.getToken(getActivity()),
                new OnQueryPointRecordListener() {
                    @Override
                    public void onQueryPointRecordSuccess(List<PointRecord> pointRecords) {
                        hideProgressDialog();

                        // Ends the refresh animation started by a pull gesture; for the first load
                        // nothing is refreshing.
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }

                        // Pull-down sets mNeedClear so page 1 replaces the list; pull-up appends.
                        // For example, 20 rows plus a second page of 20 give 40 rows.
                        if (mNeedClear) {
                            records.clear();
                        }

                        records.addAll(pointRecords);
                        mPointItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onQueryPointRecordFail(Exception e) {
                        hideProgressDialog();

                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }

                        // A failed later page is requested again on the next pull-up.
                        if (pageNo == mPageNo && pageNo > FIRST_PAGE_NO) {
                            // For example, a failed page 3 sets mPageNo back to 2, so the next
                            // pull-up increments it to 3 again. The check is skipped when a newer
                            // request has already changed mPageNo, and page 1 is never
                            // decremented.
                            mPageNo--;
                        }

                        // Uses a fixed message when StringUtil.isNull reports the exception
                        // message empty.
                        String message = StringUtil.isNull(e.getMessage()) ? "查询积分记录失败" : e.getMessage();
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void queryPoint() {
        pointRequester.queryPoint(mUserManager.getToken(getActivity()), new OnQueryPointListener() {
            @Override
            public void onQueryPointSuccess(Point point) {
                // A null Point shows "0".
                tvPoint.setText(point == null ? "0" : "" + point.getPointsValue());
            }

            @Override
            public void onQueryPointFail(Exception e) {
                hideProgressDialog();

                String message = StringUtil.isNull(e.getMessage()) ? "查询积分失败" : e.getMessage();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initListView() {
        // BOTH enables the pull-down gesture for refresh and the pull-up gesture for the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The flag and the page reset are both set before the request, so its success
                // callback replaces the rows with page 1.
                mNeedClear = true;
                listView.setRefreshing();
                mPageNo = FIRST_PAGE_NO;
                queryPointRecord(mPageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mNeedClear = false;
                listView.setRefreshing();
                // The page number is advanced before the request, so each pull-up asks for the
                // page after the last one loaded.
                mPageNo++;
                queryPointRecord(mPageNo);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (pointRequester != null) {
            // The callbacks update this activity's views and show toasts, so pending queries are
            // canceled when it is destroyed.
            pointRequester.cancelAllRequest();
        }
    }
}
