/*
 * Searches exam packages by name and lists them with pull-to-refresh paging. A search action
 * resets paging to page 1 and calls requestPackage, which builds a fresh query in setDatas and
 * asks for that page of packages. A successful page is merged into serviceDatas and then triggers
 * a crowd-map request. Whether that request succeeds or fails, initListView rebuilds the adapter
 * and re-attaches the refresh and click listeners. Those refresh listeners exist only after the
 * first search completes, so paging starts then. pageNo is shared state that search, the refresh
 * gestures and the failure handler all move.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamByConditionRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetPackageCrowdListener;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.ui.adapter.HospitalDetailAdapter;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.utils.KeyBoardUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalItemSearchActivity extends BaseActivity {
    private PhysicalExamService service;
    private ClearEditText etSearch;
    private PullToRefreshListView listview;
    private HospitalDetailAdapter mHosDetailAdapter;
    private String searchName;
    /**
     * Replaced by the map from each successful crowd request and passed to the adapter.
     */
    Map<String, String> crowds = new HashMap<>();
    private List<PhysicalExamService> serviceDatas = new ArrayList<>();
    /**
     * Taken from the first listed package's hospital info. It is given to the adapter and passed
     * on to the detail screen.
     */
    private double postAge;
    private PhysicalExamByConditionRequester physicalExamByConditionRequester;
    private PhysicalPackageRequester physicalPackageRequester;
    /**
     * 1-based page index. Every query asks for pageCount (100) items per page.
     */
    private int pageNo = 1;
    private int pageCount = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The requesters are created before the views so they already exist when a search fires.
        initRequest();
        initViews();

    }

    private void initViews() {
        setContentView(R.layout.activity_search_exam_list);
        setLeftImageButtonListener(finishActivity);
        etSearch = (ClearEditText) findViewById(R.id.et_search);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware search key. The event
                // is null for keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = etSearch.getText().toString();
                    pageNo = 1;
                    // Empty text sends no request and leaves the current list as it is. The
                    // keyboard is still hidden and the action is consumed.
                    if (!TextUtils.isEmpty(searchName)) {
                        requestPackage();
                    } else {
                        searchName = "";
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
                    return true;
                }
                return false;
            }
        });
        etSearch.requestFocus();
        KeyBoardUtil.showKeyBoard(getActivity(), etSearch);
        //------空数组显示
        View layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_exam);
        tvShowInfo.setText("暂无预约套餐");
        tvShowInfo2.setText("暂时没有可供预约的体检套餐");
        listview.setEmptyView(layEmpty);
    }

    private void initRequest() {
        physicalExamByConditionRequester = new PhysicalExamByConditionRequester();
        physicalPackageRequester = new PhysicalPackageRequester();
    }

    //****************************获取套餐适用人群************************************
    private void requestPackageCrowd() {
        // Runs after each successful package page. A failure still calls initListView, so the
        // packages show even without a crowd map.
        physicalExamByConditionRequester.queryPackageCrowd(mUserManager.getToken(), new OnGetPackageCrowdListener() {

            @Override
            public void onGetPackageCrowdSuccess(Map<String, String> crowdRects) {
                hideProgressDialog();
                crowds.clear();
                // The field now points at the returned map itself, not a copy.
                crowds = crowdRects;
                initListView();
            }

            @Override
            public void onGetPackageCrowdFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
                initListView();
            }
        });
    }

    //************************根据搜索框名字请求体检套餐*******************************
    private void requestPackage() {
        // The query is rebuilt from the current searchName and pageNo, so any change to pageNo
        // must happen before this call.
        setDatas();
        physicalPackageRequester.queryAllPackage(mUserManager.getToken(), service, new OnGetAllPackageListener() {

            @Override
            public void onGetAllPackageSuccess(long totalCount, List<PhysicalExamService> services) {
                listview.onRefreshComplete();
                // A response for page 1 replaces the whole of serviceDatas; later pages are added
                // to it.
                if (pageNo == 1) {
                    serviceDatas.clear();
                }
                serviceDatas.addAll(services);
                requestPackageCrowd();
            }

            @Override
            public void onGetAllPackageFail(Exception e) {
                listview.onRefreshComplete();
                // Undoes the increment from a pull-up so the next pull-up retries the same page.
                // For example, page 3 failing sets pageNo back to 2. Page 1 is never lowered.
                if (pageNo > 1) {
                    pageNo--;
                }
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    // -------------------套餐数据设置------------------------
    private void setDatas() {
        // A new query object is made for every request, so no paging state from an older query
        // carries over.
        service = new PhysicalExamService();
        service.setSearchName(searchName);
        service.setPageNo(pageNo);
        service.setPageCount(pageCount);
    }

    //*******************初始化listview************************

    private void initListView() {
        // A new adapter is built on every call. With no data, the no-argument constructor is used
        // and the empty view shows.
        if (!serviceDatas.isEmpty()) {
            postAge = serviceDatas.get(0).getHospitalBasicInfo().getPostage();
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity(), serviceDatas, crowds, postAge);
        } else {
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity());//无信息提示
        }
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1. Pull-up queries the next page.
                pageNo = 1;
                requestPackage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                requestPackage();
            }
        });
        //---------------跳转套餐详情-------------------
        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row to open is the smaller of the clicked position and the row id. For
                // example, position 2 with id 1 opens serviceDatas.get(1).
                int min = Math.min(position, (int) id);
                Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                // The extra keys "phyHosInfo" and "postAge" have to match what
                // PhysicalExamDetailActivity reads.
                intent.putExtra("phyHosInfo", (Serializable) serviceDatas.get(min));
                intent.putExtra("postAge", postAge);
                startActivity(intent);
            }
        });
        listview.setAdapter(mHosDetailAdapter);
        mHosDetailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each requester cancels its pending requests so no callback runs after the screen is
        // destroyed.
        if (physicalExamByConditionRequester != null) {
            physicalExamByConditionRequester.cancelAllRequest();
        }
        if (physicalPackageRequester != null) {
            physicalPackageRequester.cancelAllRequest();
        }
    }
}
