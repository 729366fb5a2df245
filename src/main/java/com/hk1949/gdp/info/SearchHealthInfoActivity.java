/*
 * Searches information articles by title keyword and shows the results 20 at a time in a
 * pull-to-refresh list. Pressing search on the keyboard stores the text and requests page 1.
 * Pulling down reloads page 1, and pulling up requests pageNo, which the response handler
 * advances. On page 1 the first result is moved out of the list into a header with its picture and
 * title, and the remaining results go through MyAdapter, which shares dataLists with the activity.
 * Tapping the header picture or a row opens SharedWebViewer with that article's id, detail URL,
 * picture and summary.
 */
package com.hk1949.gdp.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.bean.InfoTypeBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHealthInfoActivity extends BaseActivity {
    private InfoTypeBean bean;

    private String hTitle, hPic;
    private ImageView ivPic;
    private TextView tvTitle;
    private View headView;

    private PullToRefreshListView pullListView;
    private ArrayList<HealthInfoBean> dataLists = new ArrayList<>();
    private MyAdapter mAdapter;
    /**
     * pageNo is the next page to request. It is reset to 1 by a new search or a pull-down, and it
     * is raised only after a page arrives while more pages remain.
     */
    private int pageCount = 20, pageNo = 1;
    private JsonRequestProxy rq_info;
    private EditText etSearch;
    /**
     * Null until the first search action; rqInfo will not post while it is empty.
     */
    private String searchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_health_info);
        initView();
        initListView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                // Both the keyboard's search action and a hardware search key are accepted, and
                // returning true consumes the event.
                if (i == EditorInfo.IME_ACTION_SEARCH
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = etSearch.getText().toString();
                    // A new keyword always starts from page 1, so its response replaces the list
                    // instead of appending to it.
                    pageNo = 1;
                    if (!TextUtils.isEmpty(searchName)) {
                        rqInfo();
                    } else {
                        // An empty keyword sends no request, so the previous results stay on
                        // screen, while any later pull shows the empty-keyword toast.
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
    }

    private void initListView() {
        mAdapter = new MyAdapter(getActivity(), dataLists);
        pullListView.setAdapter(mAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refresh) {
                // Pull-down restarts at page 1, while pull-up reuses pageNo as the last response
                // left it.
                pageNo = 1;
                rqInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refresh) {
                rqInfo();
            }
        });
    }

    private void rqInfo() {

        Logger.e("rose", "--searchName--" + searchName + "--boolean--" + StringUtil.isEmpty(searchName));
        // With no keyword the refresh still has to be completed, or the list would stay in its
        // refreshing state.
        if (StringUtil.isEmpty(searchName)) {
            ToastFactory.showToast(getActivity(), "搜索内容不能为空");
            pullListView.onRefreshComplete();
        } else {
            // The proxy's earlier request is cancelled before each post, so a slow older page does
            // not land after a newer one.
            rq_info.cancel();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pageCount", "" + pageCount);
            params.put("pageNo", "" + pageNo);
            params.put("titleKeyWord", searchName);
            rq_info.post(params);
        }
    }

    private void initRQs() {
        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        // Search results are requested with caching turned off.
        rq_info.setCache(false);
        // 一周（毫秒）
        rq_info.setCacheTime(604800000L);
        rq_info.setCacheName("cache_health_lists");
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                infoResponse(result);
            }

            private void infoResponse(String result) {
                // Refresh is completed first, so the indicator stops even when the result is
                // rejected or fails to parse.
                pullListView.onRefreshComplete();
                JSONObject data = JsonUtil.getSuccess(getActivity(), result);
                if (data != null) {
                    try {
                        JSONObject result1 = data.getJSONObject("data");
                        int totalRecord = result1.getInt("totalRecord");
                        // Total pages is the record count divided by the page size and rounded up.
                        // For example, 45 records with pageCount 20 give 2.25, so 3 pages, and 0
                        // records give 0 pages.
                        double a = totalRecord;
                        int b = pageCount;
                        a = a / b;
                        int totalPage = (int) Math.ceil(a);
                        // Page 1 replaces the list, and later pages append to it.
                        if (pageNo == 1) {
                            dataLists.clear();
                        }
                        JSONArray jsonArray = result1.getJSONArray("objectList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // getInt and getString throw on a missing key. One incomplete entry
                            // therefore sends the whole page to the catch block, after the earlier
                            // entries of that page were already added.
                            int contentIdNo = object.getInt("contentIdNo");
                            String columnCode = object.getString("columnCode");
                            String title = object.getString("title");
                            String titlePic = object.getString("titlePic");
                            HealthInfoBean infoBean = new HealthInfoBean();
                            infoBean.setColumnCode(columnCode);
                            infoBean.setContentIdNo(contentIdNo);
                            infoBean.setTitle(title);
                            infoBean.setTitlePic(titlePic);
                            dataLists.add(infoBean);
                        }

                        // 第一页的第一条结果显示在列表头部，并从列表数据中移除
                        if (!dataLists.isEmpty()) {
                            // Only page 1 feeds the header. Its first result is shown there and
                            // then removed, so the list rows start from the second result.
                            if (pageNo == 1) {
                                Logger.e("TAG", " 个数 ：" + pullListView.getRefreshableView().getHeaderViewsCount());
                                // The header view is inflated once and reused for every later
                                // first page.
                                if (headView == null) {
                                    addHeadView();
                                }

                                // The header is added only while the list reports exactly one
                                // header view. Once it is added the count becomes 2, so a new
                                // search or pull-down does not add it twice.
                                if (pullListView.getRefreshableView().getHeaderViewsCount() == 1) {
                                    pullListView.getRefreshableView().addHeaderView(headView);
                                }
                                HealthInfoBean bean = dataLists.get(0);
                                hTitle = bean.getTitle();
                                hPic = bean.titlePic;
                                tvTitle.setText(hTitle);
                                ImageLoader.displayImage(URL.getHealthPic(hPic), ivPic,
                                        ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,
                                                R.drawable.default_liebiao_fuwu,
                                                R.drawable.default_liebiao_fuwu));
                                // The listener captures this response's first bean and is replaced
                                // on every new first page. Unlike the rows, it passes the
                                // article's own title.
                                ivPic.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                                        intent.putExtra("type", "Info");
                                        intent.putExtra("id", bean.contentIdNo);
                                        intent.putExtra("title", bean.getTitle());
                                        intent.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
                                        intent.putExtra("image", bean.getTitlePic());
                                        intent.putExtra("func", bean.getSummary());
                                        startActivity(intent);
                                    }
                                });
                                dataLists.remove(0);
                            }
                        }

                        // Example with 3 total pages: after page 1, pageNo becomes 2 and both pull
                        // directions are enabled. After page 3, pageNo stays 3 and only pull-down
                        // remains, so no request goes past the last page. With 0 pages, pull-up is
                        // turned off on the first response.
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        mAdapter.notifyDataSetChanged();


                    } catch (JSONException e) {
                        // On a parse error the list is still redrawn, showing whatever entries
                        // were added before the failure.
                        mAdapter.notifyDataSetChanged();
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg);
            }
        });
    }

    private void addHeadView() {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        // The header spans the screen width and is half as tall, so a screen 1080 px wide gives a
        // header 540 px high.
        params.width = ScreenUtil.getScreenWidth(getActivity());
        params.height = params.width / 2;

        // Inflated against the list without attaching it, so that addHeaderView can attach it
        // later.
        headView = getActivity().getLayoutInflater().inflate(R.layout.health_info_header, pullListView, false);
        ivPic = (ImageView) headView.findViewById(R.id.iv_pic);
        tvTitle = (TextView) headView.findViewById(R.id.tv_title);
        headView.setLayoutParams(params);
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        /**
         * Replaced in the constructor by the activity's list, so rows change only when that list
         * is changed and notifyDataSetChanged is called.
         */
        private ArrayList<HealthInfoBean> dataLists = new ArrayList<HealthInfoBean>();

        public MyAdapter(Context context, ArrayList<HealthInfoBean> dataLists) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.dataLists = dataLists;
        }

        @Override
        public int getCount() {
            return dataLists.size();
        }

        @Override
        public HealthInfoBean getItem(int position) {
            return dataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyAdapter.ViewHolder holder = null;
            // Rows are inflated once and then recycled through the ViewHolder stored in the view's
            // tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nutrition_listview, null);
                holder = new MyAdapter.ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MyAdapter.ViewHolder) convertView.getTag();
            }

            final HealthInfoBean bean = dataLists.get(position);
            // Even positions are white and odd ones light grey. The colour is set on every bind
            // because a recycled row keeps its previous colour.
            if (position % 2 == 0) {
                holder.layoutTitle.setBackgroundColor(Color.rgb(255, 255, 255));
            } else {
                holder.layoutTitle.setBackgroundColor(Color.rgb(238, 238, 238));
            }
            holder.tvTitle.setText(bean.getTitle());
            ImageLoader.displayImage(URL.getHealthPic(bean.getTitlePic()), holder.ivDiet,
                    ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,
                            R.drawable.default_liebiao_fuwu,
                            R.drawable.default_liebiao_fuwu));
            // A new listener is set on every bind so that a recycled row opens the bean now at its
            // position, with a fixed label as the page title.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("type", "Info");
                    intent.putExtra("id", bean.contentIdNo);
                    intent.putExtra("title", "详情");
                    intent.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
                    intent.putExtra("image", bean.getTitlePic());
                    intent.putExtra("func", bean.getSummary());
                    startActivity(intent);
                }
            });


            return convertView;
        }

        private class ViewHolder {
            private TextView tvTitle;
            private ImageView ivDiet;
            private View layoutTitle;

            public void initView(View rootView) {
                ivDiet = (ImageView) rootView.findViewById(R.id.iv_diet);
                tvTitle = (TextView) rootView.findViewById(R.id.tv_title_diet);
                layoutTitle = rootView.findViewById(R.id.layout_title);
            }

        }

    }
}
