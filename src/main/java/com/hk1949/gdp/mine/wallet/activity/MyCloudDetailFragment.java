/*
 * Shows the user's cloud transfer history in a paged pull-to-refresh list. onActivityCreated
 * requests page one and attaches MyAdapter to cloudLists. Each response in addResponse clears the
 * list when it is page one, appends the new records, advances pageNo and switches the list between
 * pull-down only and pull-both modes. Pull-down resets to page one; pull-up asks for the page that
 * pageNo already points at. The adapter holds the same ArrayList instance, so notifyDataSetChanged
 * is enough to show changes.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.CloudDetailBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCloudDetailFragment extends BaseFragment {
    private UserManager mUserManager;
    /**
     * pageNo is the page the next rqRecord will ask for. addResponse advances it only while more
     * pages remain. pageCount is the page size sent to the server and used to compute the page
     * total.
     */
    private int pageNo = 1;
    private int pageCount = 20;
    private ArrayList<CloudDetailBean> cloudLists = new ArrayList<>();
    private MyAdapter mMyAdapter;

    private JsonRequestProxy rq_record;

    private PullToRefreshListView listView;

    /**
     * The first request is posted before the adapter exists; initListView then creates the adapter
     * over the same cloudLists that addResponse fills.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rqRecord();
        initListView();
    }

    @Override
    public void initViews() {
        mUserManager = UserManager.getInstance(getActivity());
        View v = inflate(R.layout.activity_public_pull_listview);
        setRootView(v);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
    }

    @Override
    public void initRQs() {
        rq_record = new JsonRequestProxy(URL.queryAllCloudRecord(mUserManager
                .getToken()));
        rq_record
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
                    @Override
                    public void onResponseSuccess(String result) {
                    }

                    @Override
                    public void onResponseLocal(String fileName) {
                    }

                    @Override
                    public void onResult(String result) {
                        addResponse(result);
                    }

                    // Every response path calls onRefreshComplete so the pull indicator stops; an
                    // empty error message falls back to a generic network prompt.
                    @Override
                    public void onResponseError(String errorMessage) {
                        listView.onRefreshComplete();
                        ToastFactory.showToast(getActivity(),
                                TextUtils.isEmpty(errorMessage) ? "请求失败，请检查网络！" : errorMessage);
                    }

                    private void addResponse(String result) {
                        JSONObject jSuccess = JsonUtil.getSuccess(getActivity(), result);
                        if (jSuccess == null) {
                            listView.onRefreshComplete();
                            ToastFactory.showToast(getActivity(), "解析失败");
                            return;
                        }

                        try {
                            // The refresh indicator is stopped before parsing, so even a
                            // JSONException below leaves the list interactive.
                            listView.onRefreshComplete();
                            JSONObject jObject = jSuccess.getJSONObject("data");
                            int totalRecord = jObject.getInt("totalRecord");//总条数
                            // The cast makes this floating-point division. For example, 45 records
                            // / 20 gives 2.25, ceil gives 3 pages, and 0 records gives 0 pages.
                            double divideResult = (double) totalRecord / pageCount;

                            int pageTotal = (int) Math.ceil(divideResult);//总页数
                            Logger.e(" initRQs ", "totalRecord value " + totalRecord + " pageTotal value" + pageTotal);
                            // Clearing only on page one lets a pull-down replace the list while
                            // pull-up pages append to it.
                            if (pageNo == 1) {
                                cloudLists.clear();
                            }
                            // With 3 pages the responses for pages 1 and 2 move pageNo to 2 and
                            // then 3 and keep pull-up enabled. The page 3 response leaves pageNo
                            // at 3 and allows pull-down only. With 0 pages, pull-up is disabled
                            // straight away.
                            if (pageNo < pageTotal) {
                                ++pageNo;
                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            Gson mGson = new Gson();
                            JSONArray array = jObject.getJSONArray("objectList");
                            // Each objectList entry is re-serialised and mapped by Gson onto
                            // CloudDetailBean field names.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                CloudDetailBean bean = mGson.fromJson(json.toString(), CloudDetailBean.class);
                                cloudLists.add(bean);
                            }
                            mMyAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Cancels any pending record request, then posts the current pageNo and pageCount with the
     * user's id and a fixed personType of "0".
     */
    private void rqRecord() {
        rq_record.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNo", pageNo + "");
        params.put("pageCount", pageCount + "");
        params.put("personIdNo", mUserManager.getPersonId() + "");
        params.put("personType", "0");
        rq_record.post(params);
    }

    private void initListView() {
        mMyAdapter = new MyAdapter(getActivity(), cloudLists);

        Logger.e("initListView", " cloudLists " + cloudLists.size());
        listView.setAdapter(mMyAdapter);


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the response clear the old rows before adding the fresh
                // first page.
                pageNo = 1;
                rqRecord();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No increment here: addResponse has already moved pageNo to the next unread page.
                rqRecord();
            }
        });
    }

    /**
     * List adapter over the cloud records. It inflates fragment_cloud_record rows and reuses them
     * through a ViewHolder kept in the view tag.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        ArrayList<CloudDetailBean> cloudLists = new ArrayList<>();
        private Context context;

        public MyAdapter(Context context, ArrayList<CloudDetailBean> against) {
            this.context = context;
            // The constructor keeps the caller's list reference, replacing the field's initial
            // empty list, so the fragment's clear and add calls are what this adapter displays.
            this.cloudLists = against;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return cloudLists.size();
        }

        @Override
        public CloudDetailBean getItem(int position) {
            return cloudLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            private TextView tvContent;
            private TextView tvCount;
            private TextView tvDate;

            private void initView(View convertView) {
                tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated and its holder cached in the tag; recycled rows reuse the
            // holder instead of repeating findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_cloud_record, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            CloudDetailBean contact = getItem(position);
            Logger.e("adapter", "data time value " + contact.dispatchCloudTime);
            // dispatchCloudTime is passed to Date's millisecond constructor and shown as
            // "yyyy-MM-dd HH:mm" in the device's default time zone.
            Date date = new Date(contact.dispatchCloudTime);
            String formatDate = sf.format(date);
            Logger.e("tag", "-adapter date " + date + " format date " + sf.format(date));
            Logger.e("tag", "String " + "formatDate" + " " + formatDate);
            holder.tvDate.setText(formatDate);
            holder.tvContent.setText(contact.getContent());

            // A dispatchType above zero is shown as an incoming amount with "+" in blue_1, and
            // zero or below as "-" in red_1. The number between the sign and 朵 comes from
            // NumberUtil.formatValue.
            holder.tvCount.setText((contact.getDispatchType() > 0? "+" : "-") + NumberUtil.formatValue(contact.getDispatchCloudNumber()) + "朵");
            holder.tvCount.setTextColor(context.getResources().getColor(contact.getDispatchType() > 0 ? R.color.blue_1 : R.color.red_1));
            return convertView;
        }
    }

}
