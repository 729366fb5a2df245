/*
 * Shows the current user's uric acid measurement log as a paged list with pull-to-refresh.
 * onCreateView builds the list and adapter, wires the pull listeners and the request, then posts
 * the first page query. Each successful response appends one page to uaDataLists, which the
 * adapter reads from, and advances pageNo when more pages remain. Pulling down, or coming back
 * from the analysis screen with RESULT_OK, resets to page 1 and clears the list before asking
 * again. Tapping an entry opens the analysis screen for that record.
 */
package com.hk1949.gdp.device.uricacid.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.device.uricacid.data.model.UaLogBean;
import com.hk1949.gdp.device.uricacid.data.model.UricAcidBean;
import com.hk1949.gdp.device.uricacid.data.net.UricAcidURL;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidAnalyzeActivity;
import com.hk1949.gdp.device.uricacid.ui.adapter.UaLogAdapter;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UALogFragment
 * @Description: 尿酸测量日志
 */
public class UALogFragment extends NewBaseFragment {

    private PullToRefreshListView lvLog;
    private UaLogAdapter uaLogAdapter;
    /**
     * Page size sent as pageCount in each query body.
     */
    private int pageCount = 20;
    /**
     * 1-based number of the next page to request; only a response that reports more pages moves it
     * forward.
     */
    private int pageNo = 1;
    private JsonRequestProxy rq_ua_data;
    /**
     * Backing list handed to the adapter in initValue; each change to it here is followed by
     * notifyDataSetChanged so the rows match.
     */
    private List<UaLogBean.UaListBean> uaDataLists = new ArrayList<>();
    /**
     * Request code that ties the analysis screen's result back to onActivityResult.
     */
    private static final int REFRESH_UA_LOG = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, only a long toast is shown and creation goes on.
        if (getAndVerifyLaunchParams()) {

        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mView = inflater.inflate(R.layout.fragment_ua_log, container, false);
        // The order matters: initView must find lvLog before initValue sets its adapter, and
        // initRequest must build rq_ua_data before rqUaData posts through it.
        initView(mView);
        initValue();
        initEvent();
        initRequest();
        rqUaData();
        return mView;
    }

    /**
     * Posts a query for page pageNo of size pageCount for the current member; the reply lands in
     * the listener set in initRequest, which hides the dialog shown here.
     */
    private void rqUaData() {
        showProgressDialog("请稍等");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageCount", pageCount);
            jsonObject.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_ua_data.post(jsonObject);
    }

    @Override
    protected void initView(View mView) {
        lvLog = (PullToRefreshListView) mView.findViewById(R.id.lv_log);
    }

    @Override
    protected void initValue() {
        uaLogAdapter = new UaLogAdapter(getActivity(), uaDataLists);
        // Each tapped record goes out as the ua_data extra, and the request code lets
        // onActivityResult reload the log when that screen returns RESULT_OK.
        uaLogAdapter.setOnUaClickListener(new UaLogAdapter.OnUaClickListener() {
            @Override
            public void uaClick(UricAcidBean bean) {
                Intent intent = new Intent(getActivity(), UricAcidAnalyzeActivity.class);
                intent.putExtra("ua_data", bean);
                startActivityForResult(intent, REFRESH_UA_LOG);
            }
        });
        lvLog.setAdapter(uaLogAdapter);
    }

    @Override
    protected void initEvent() {
        lvLog.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 and clearing the list first keeps the fresh first page from
                // being appended after old rows.
                pageNo = 1;
                uaDataLists.clear();
                uaLogAdapter.notifyDataSetChanged();
                rqUaData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A response turns pull-up on only when it has also advanced pageNo, so this
                // normally asks for the following page.
                rqUaData();
            }
        });
    }

    @Override
    protected void initRequest() {
        // The URL is built once, with the token current at this point.
        rq_ua_data = new JsonRequestProxy(getActivity(), UricAcidURL.queryUaDataByTime(mUserManager.getToken(getActivity())));
        rq_ua_data.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {

            }

            @Override
            public void onResult(String data) {
                // The dialog and the pull indicator are cleared before parsing, so they stop even
                // when the result is not success or parses to null.
                hideProgressDialog();
                lvLog.onRefreshComplete();
                String aqiResult = mDataParser.getValue(data, "result", String.class);
                if ("success".equals(aqiResult)) {
                    String dataJson_log = mDataParser.getValue(data, "data", String.class);
                    UaLogBean history_result = mDataParser.parseObject(dataJson_log, UaLogBean.class);
                    if (history_result != null) {
                        // Example: with totalPage 3, page 1 moves pageNo to 2 and allows pulling
                        // from both ends; after page 3 pageNo stays 3 and only pull-down remains,
                        // so no page past the last is asked for.
                        if (pageNo < history_result.getTotalPage()) {
                            pageNo++;
                            lvLog.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            lvLog.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The page is appended, not swapped in, so the list grows page by page
                        // until a reset clears it.
                        List<UaLogBean.UaListBean> objectList = history_result.getObjectList();
                        uaDataLists.addAll(objectList);
                        uaLogAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onResponseLocal(String json) {

            }

            @Override
            public void onResponseError(String result) {
                hideProgressDialog();
                lvLog.onRefreshComplete();
                ToastFactory.showToast(getActivity(), result);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same reset as pull-down, so a change made on the analysis screen shows up from page 1.
        if (requestCode == REFRESH_UA_LOG && resultCode == Activity.RESULT_OK) {
            pageNo = 1;
            uaDataLists.clear();
            uaLogAdapter.notifyDataSetChanged();
            rqUaData();
        }
    }

    @Override
    public String getTitle() {
        return null;
    }
}
