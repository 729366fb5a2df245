/*
 * Shows the member's blood-fat history as a paged pull-to-refresh list and opens an analysis
 * screen for a tapped record. onCreateView finds the list, builds the adapter over bfListBeen,
 * registers the pull listeners and the request proxy, then asks for page one. Each request goes
 * through rqBfData with the current pageNo. onResult clears the rows when page one was loaded,
 * appends the page, advances pageNo and turns pull-up on or off depending on whether pages remain.
 * A RESULT_OK return from the analysis screen reloads from page one.
 */
package com.hk1949.gdp.device.bloodfat.ui.fragment;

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
import com.hk1949.gdp.device.bloodfat.data.model.BfLogBean;
import com.hk1949.gdp.device.bloodfat.data.model.BloodFatBean;
import com.hk1949.gdp.device.bloodfat.data.net.BloodFatURL;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatAnalyzeActivity;
import com.hk1949.gdp.device.bloodfat.ui.adapter.BfLogAdapter;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 血脂历史记录
 */
public class BFLogFragment extends NewBaseFragment {

    private static final int REFRESH_BF_LOG = 0X01;
    private PullToRefreshListView lvLog;
    private BfLogAdapter bfLogAdapter;
    /**
     * Page size sent with every request.
     */
    private int pageCount = 20;
    /**
     * The page the next request asks for: it starts at 1, onResult advances it, and pull-down or a
     * successful return from the analysis screen resets it to 1.
     */
    private int pageNo = 1;
    private JsonRequestProxy rq_bf_data;
    /**
     * Shared with bfLogAdapter, so changes show on screen once notifyDataSetChanged is called.
     */
    private List<BfLogBean.BfListBean> bfListBeen = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getAndVerifyLaunchParams()) {
            return;
        }
        Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_ua_log, container, false);
        initView(view);
        initValue();
        initEvent();
        initRequest();
        rqBfData();
        return view;
    }

    /**
     * 血脂数据请求
     */
    private void rqBfData() {
        //显示进度条
        showProgressDialog("请稍等");
        // The progress dialog shown here is hidden again in both onResult and onResponseError.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageNo", pageNo);
            jsonObject.put("pageCount", pageCount);
            // No date range is sent; the history is narrowed only by page.
            jsonObject.put("personIdNo", mUserManager.getCurrentUser().getMemberIdNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_bf_data.post(jsonObject);
    }

    @Override
    protected void initView(View view) {
        lvLog = ((PullToRefreshListView) view.findViewById(R.id.lv_log));
    }

    @Override
    protected void initValue() {
        bfLogAdapter = new BfLogAdapter(getActivity(), bfListBeen);
        bfLogAdapter.setOnBfClickListener(new BfLogAdapter.OnBfClickListener() {
            @Override
            public void bfClick(BloodFatBean bloodFatBean) {
                Intent intent = new Intent(getActivity(), BloodFatAnalyzeActivity.class);
                intent.putExtra("bf_data", bloodFatBean);
                // The request code lets onActivityResult recognise a return from this screen.
                startActivityForResult(intent, REFRESH_BF_LOG);
            }
        });
        lvLog.setAdapter(bfLogAdapter);

    }

    @Override
    protected void initEvent() {
        lvLog.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // A refresh starts over at page one; its response replaces the old rows, so they
                // stay shown until then and stay if the request fails.
                pageNo = 1;
                rqBfData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-up relies on pageNo having already been advanced by the last response, so
                // it fetches the next page without changing pageNo here.
                rqBfData();
            }
        });

    }

    @Override
    protected void initRequest() {
        // The token is fixed into the URL when the proxy is built.
        rq_bf_data = new JsonRequestProxy(getActivity(), BloodFatURL.queryBFDataByTime(mUserManager.getToken(getActivity())));
        rq_bf_data.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
                lvLog.onRefreshComplete();
                // The raw error response text is what the toast shows.
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // Ends the pull animation before parsing, so it stops even when the result is not
                // "success".
                lvLog.onRefreshComplete();
                String result = mDataParser.getValue(response, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(response, "data", String.class);
                    BfLogBean bfLogBean = mDataParser.parseObject(data, BfLogBean.class);
                    if (bfLogBean != null) {
                        // Checked before pageNo is advanced, so only the response to a page-one
                        // request clears the old rows.
                        if (pageNo == 1) {
                            bfListBeen.clear();
                        }
                        // With totalPage 3: after page 1 loads, pageNo becomes 2 and pull-up is
                        // enabled; after page 3, the test 3 < 3 fails, pageNo stays 3 and only
                        // pull-down remains.
                        if (pageNo < bfLogBean.getTotalPage()) {
                            pageNo++;
                            lvLog.setMode(PullToRefreshBase.Mode.BOTH);

                        } else {
                            lvLog.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        List<BfLogBean.BfListBean> bfList = bfLogBean.getObjectList();
                        // Pages are appended, so the list grows across pull-ups until page one
                        // is loaded again.
                        bfListBeen.addAll(bfList);
                        bfLogAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回成功后从第一页重新请求数据
        if (requestCode == REFRESH_BF_LOG && resultCode == Activity.RESULT_OK) {
            // Same reset as pull-down: start over at page one.
            pageNo=1;
            rqBfData();

        }
    }

    @Override
    public String getTitle() {
        return null;
    }
}
