/*
 * Shows a paged drug list filled by either a server keyword search or a server query for one drug
 * class picked on a separate screen, and opens a web detail page when an entry is tapped. Both
 * request paths share pageNo, pageCount and the drugLists buffer. Each request sends the current
 * pageNo, and each parsed response clears the buffer when pageNo is 1, appends the returned
 * entries, and moves pageNo forward only while more pages remain. The buffer backs the
 * RecyclerView adapter and whichever ListView adapter changeMode installed, and a successful parse
 * notifies both. The mode recorded by changeMode decides what the pull gestures request next.
 */
package com.hk1949.gdp.drug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DrugBean;
import com.hk1949.gdp.db.DrugDBManager;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.sortlistview.SideBar;
import com.hk1949.gdp.sortlistview.SortModel;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.PullToRefreshRecyclerView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugDictionaryActivity extends BaseActivity {
    private PullToRefreshListView pullListView;
    private ImageView ivDetail;
    View layEmpty;
    private PullToRefreshRecyclerView swipeRefreshLayout;
    /**
     * Next page to request, 1-based. Callers reset it to 1 before starting a fresh query, and only
     * the response handlers advance it, so a pull-up always asks for the page after the last one
     * received.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every request, and also the divisor used to turn the server's
     * totalRecord into a page count.
     */
    private int pageCount = 30;
    /**
     * Single buffer shared by the RecyclerView adapter and both list-mode adapters; mutated only
     * by the two response handlers.
     */
    private ArrayList<DrugBean> drugLists = new ArrayList<DrugBean>();
    private JsonRequestProxy rq_search;
    /**
     * The keyword-search proxy is built once in initRQs; the group proxy below is created lazily
     * by initRQByGroups on first use.
     */
    private JsonRequestProxy rq_all;
    private JsonRequestProxy rq_encoding;
    /**
     * Drug class code returned by the group picker and sent as drugCode; stays empty until a class
     * is picked.
     */
    private String classCode = "";
    private SideBar sidebar;
    private TextView tvDialog;
    private ClearEditText searchClearEdit;
    private SortAdapter queryLocalAdapter;
    private HashMap<String, Integer> mIndex = new HashMap<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置
    private DrugDBManager mDrugDBManager;// 数据管理

    private int mode = 1;// 作为ListView的标记判断，如果等于1为查询本地字典模式（有侧边滚动条），2，通过分组模式（无侧边滚动条），3，查询网络模式（无侧边滚动条）
    int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_dictionary);
        // Order matters: init switches mode and posts a search, which needs the views from
        // initView and the proxy from initRQs.
        initView();
        initRQs();
        init();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("药典字典");
        // Opens the class picker with request code 1, which onActivityResult matches to read the
        // chosen class.
        setRightImg(R.drawable.icon_liebiao_jibingbaike, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GroupMedicineActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        initRecyclerView();
        sidebar = (SideBar) findViewById(R.id.sidebar);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);

        ivDetail = (ImageView) findViewById(R.id.iv_top_right);
        ivDetail.setBackgroundResource(R.drawable.icon_liebiao_jibingbaike);
        tvDialog = (TextView) findViewById(R.id.dialog);
        tvDialog.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000")));
        // The sidebar shows the letter being touched in this overlay view.
        sidebar.setTextView(tvDialog);
        searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        // White fill with a 1dp grey stroke; the dp value is converted to pixels for the current
        // screen density.
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE,
                0, (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Accepts both the keyboard's search action and a hardware search key; event is
                // null for plain editor actions, hence the null check before reading its key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    String key = searchClearEdit.getText().toString();
                    pageNo = 1;
                    // A non-empty keyword shows a progress dialog. An empty keyword still posts a
                    // search with an empty drugName, without the dialog. Both branches switch to
                    // search mode first so the pull listeners repeat the same keyword.
                    if (!TextUtils.isEmpty(key)) {
                        pageNo = 1;
                        showProgressDialog();
                        changeMode(3);
                        rqSearch(key);
                    } else {
                        changeMode(3);
                        rqSearch("");
                    }
                    // Hides the keyboard after submitting; returning true consumes the action so
                    // the editor does nothing further with it.
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
                    return true;
                }
                return false;
            }
        });
    }

    private void initRecyclerView() {
        swipeRefreshLayout = (PullToRefreshRecyclerView) findViewById(
                R.id.swipeRefreshLayout);
        swipeRefreshLayout.getRecyclerView().setHasFixedSize(true);
        swipeRefreshLayout.getRecyclerView().setAdapter(recyclerViewAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // The refresh spinner's end position is 24dp converted to pixels, for example 48 pixels at
        // a display density of 2.0.
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
            @Override
            public void onPullUp() {
                // Pull-up asks for the page held in pageNo, which the previous response already
                // advanced. In mode 1 it does nothing because that list is not paged from the
                // server.
                switch (mode) {
                    case 1:

                        break;
                    case 2:
                        // Shows the spinner while the request runs; both response handlers turn it
                        // off again.
                        swipeRefreshLayout.setRefreshing(true);
                        rqMedicineByGroup();
                        break;
                    case 3:
                        swipeRefreshLayout.setRefreshing(true);
                        rqSearch(searchClearEdit.getText().toString());
                        break;
                }

            }

            @Override
            public void onPullDown() {
                // Pull-down reloads the current query from page 1: the keyword search in search
                // mode, otherwise the group query. The group proxy is created on first use because
                // clearCache needs it.
                pageNo = 1;
                if (mode == 3) {
                    rqSearch(searchClearEdit.getText().toString());
                    return;
                }
                if (rq_encoding == null) {
                    initRQByGroups();
                }
                rq_encoding.clearCache();
                rqMedicineByGroup();
            }
        });
    }

    private void init() {
        // The screen starts in search mode with an empty keyword, so the first list shown is the
        // first page of that search.
        pageNo = 1;
        changeMode(3);
        rqSearch("");
    }

    private void initRQs() {
        // The search proxy caches responses under its own name, separate from the group proxy's
        // cache, with the same cache time.
        rq_search = new JsonRequestProxy(URL.searchDrug());
        rq_search.setCache(true);
        rq_search.setCacheName("cache_drug_info");
        rq_search.setCacheTime(604800000L);
        rq_search.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonStr) {

            }

            @Override
            public void onResult(String ret) {
                // Every result stops the dialog and both refresh indicators before parsing, so
                // they clear even when the payload is rejected.
                hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                pullListView.onRefreshComplete();
                // When getSuccess yields null, nothing below runs and the buffer and list mode are
                // left as they were.
                JSONObject object = JsonUtil.getSuccess(getActivity(), ret);
                if (object != null) {
                    try {
                        JSONObject data = object.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // The cast to double keeps the remainder before rounding up. For example,
                        // totalRecord 65 gives 65 / 30 = 2.17, then ceil gives 3 pages, whereas
                        // integer division would give 2 and drop the last 5 records.
                        double total = (double) totalRecord / pageCount;
                        int count = (int) Math.ceil(total);
                        // The buffer is cleared only for the first page, so later pages append.
                        // Because this happens when the response arrives, the old rows stay
                        // visible until the new data replaces them.
                        if (pageNo == 1) {
                            drugLists.clear();
                        }
                        // With 3 pages, the replies to pages 1 and 2 bump pageNo to 2 and 3 and
                        // keep pull-up enabled. The reply to page 3 leaves pageNo at 3 and allows
                        // only pull-down. With totalRecord 0 the count is 0, so pull-up is turned
                        // off at once.
                        if (pageNo < count) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.PULL_DOWN);
                        }
                        // An empty page shows a "no matching drug" toast and leaves the existing
                        // rows untouched.
                        JSONArray list = data.getJSONArray("objectList");
                        if (list.length() != 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject obj = list.getJSONObject(i);
                                // Missing fields fall back to defaults (0 for the id) instead of
                                // throwing, so one incomplete entry does not abort the page.
                                int drugIdNo = obj.optInt("drugIdNo");
                                String drugName = obj.optString("drugName");
                                // Like the opt calls above, optString falls back to an empty
                                // string when produceCorporation is absent.
                                String produceCorporation = obj.optString("produceCorporation");
                                DrugBean bean = new DrugBean();
                                bean.setDrugIdNo(drugIdNo);
                                bean.setDrugName(drugName);
                                bean.setProduceCorporation(produceCorporation);
                                drugLists.add(bean);
                            }
                        } else {
                            ToastFactory.showToast(getActivity(), "未搜索到相关药品");
                        }
                        // Both the RecyclerView adapter and the search-mode list adapter read
                        // drugLists, so both are refreshed.
                        recyclerViewAdapter.notifyDataSetChanged();
                        mSearchAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String msg) {
                hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), "加载失败");
            }

            @Override
            public void onResponseLocal(String jsonStr) {

            }
        });
    }

    private void rqSearch(String keyword) {
        // Cancels the previous request on this proxy before posting. pageNo is read at this
        // moment, so callers must set it before calling.
        rq_search.cancel();
        // Request fields are sent as strings: drugName, pageCount and pageNo.
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("drugName", keyword);
        param.put("pageCount", pageCount + "");
        param.put("pageNo", pageNo + "");
        rq_search.post(param);
    }

    private void rqMedicineByGroup() {
        // The group proxy is created on the first group request, whether it comes from the picker
        // result or a pull gesture.
        if (rq_encoding == null) {
            initRQByGroups();
        }
        rq_encoding.cancel();
        HashMap<String, String> param = new HashMap<String, String>();
        // Sends the class chosen in the picker. It is empty if no class has been chosen yet.
        param.put("drugCode", classCode);
        param.put("pageCount", pageCount + "");
        param.put("pageNo", pageNo + "");
        rq_encoding.post(param);
    }

    /**
     * Search-mode list adapter over drugLists. Each row opens SharedWebViewer with the drug id,
     * name and a detail URL that carries the id as a query parameter.
     */
    private BaseAdapter mSearchAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated only when no convertView is offered, and
            // its holder rides on the view's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.medicine_listview_item, null);
                holder = new ViewHolder();
                holder.intiViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DrugBean bean = drugLists.get(position);
            holder.tvTitle.setText(bean.getDrugName());
            holder.tvContent.setText(bean.getProduceCorporation());
            // Blank text when isNull reports no company, so a recycled row never keeps the
            // previous drug's company.
            if (!isNull(bean.getProduceCorporation())) {
                holder.tvContent.setText(bean.getProduceCorporation());
            } else {
                holder.tvContent.setText("");
            }
            // A fresh listener per bind captures this position's bean, so a recycled row opens the
            // drug it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("type", "Drug");
                    intent.putExtra("id", bean.getDrugIdNo());
                    intent.putExtra("title", bean.getDrugName());
                    intent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + bean.getDrugIdNo());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return drugLists.get(position);
        }

        @Override
        public int getCount() {
            return drugLists.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            public TextView tvTitle;
            public TextView tvContent;

            public void intiViews(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvContent = (TextView) view.findViewById(R.id.tv_company);
            }
        }
    };

    /**
     * Group-mode list adapter over the same drugLists buffer. Instead of one listener per bind, it
     * uses a single listener shared by all rows.
     */
    private BaseAdapter searchByGroupAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.medicine_listview_item, null);
                holder = new ViewHolder();
                holder.initViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DrugBean bean = getItem(position);
            // The id and name are copied into the holder because the shared click listener can
            // only reach data through the clicked view's tag.
            holder.drug_id = bean.getDrugIdNo();
            holder.drug_name = bean.getDrugName();
            holder.tvTitle.setText(bean.getDrugName());
            if (!isNull(bean.getProduceCorporation())) {
                holder.tvCompany.setText(bean.getProduceCorporation());
            } else {
                holder.tvCompany.setText("");
            }
            // The same listener instance is attached to every row; it tells rows apart by their
            // tags.
            convertView.setOnClickListener(mOnItemClickListener);
            return convertView;
        }

        @Override
        public DrugBean getItem(int position) {
            return drugLists.get(position);
        }

        @Override
        public int getCount() {
            return drugLists.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            public TextView tvTitle;
            public TextView tvCompany;
            public int drug_id;
            public String drug_name;

            public void initViews(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvCompany = (TextView) view.findViewById(R.id.tv_company);
            }
        }

        // The tag holds this adapter's ViewHolder because getView sets it on the very row view
        // that receives the click.
        private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolder holder = (ViewHolder) view.getTag();
                Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                intent.putExtra("type", "Drug");
                intent.putExtra("id", holder.drug_id);
                intent.putExtra("title", holder.drug_name);
                intent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + holder.drug_id);
                startActivity(intent);
            }
        };
    };

    /**
     * RecyclerView adapter inside the refresh container. It reads drugLists directly and is
     * notified by both response handlers, whatever the mode.
     */
    private RecyclerView.Adapter recyclerViewAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.medicine_listview_item, null);
            return new DrugViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DrugBean bean = drugLists.get(position);
            DrugViewHolder viewHolder = (DrugViewHolder) holder;
            viewHolder.tvTitle.setText(bean.getDrugName());
            if (!isNull(bean.getProduceCorporation())) {
                viewHolder.tvContent.setText(bean.getProduceCorporation());
            } else {
                viewHolder.tvContent.setText("");
            }
            // Like the search adapter, the listener is rebuilt on each bind so it points at the
            // bean now bound to this holder.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("type", "Drug");
                    intent.putExtra("id", bean.getDrugIdNo());
                    intent.putExtra("title", bean.getDrugName());
                    intent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + bean.getDrugIdNo());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return drugLists.size();
        }

        // Looks up the title and company views once per holder so each bind only sets text.
        class DrugViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle, tvContent;


            public DrugViewHolder(View view) {
                super(view);
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvContent = (TextView) view.findViewById(R.id.tv_company);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 pairs with the picker launched from the title bar's right image.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // The class name is used only in the log line.
                String code = data.getStringExtra("classCode");
                String className = data.getStringExtra("className");
                // An empty code is ignored, keeping the current list and mode.
                if (!TextUtils.isEmpty(code)) {
                    classCode = code;
                    Logger.e("回调类目 " + code + " 名称 " + className);
                    // Starts the class query from page 1 and empties the search box. The mode only
                    // becomes 2 when the first-page response arrives, so until then pull gestures
                    // still repeat a search.
                    pageNo = 1;
                    searchClearEdit.setText("");
                    searchClearEdit.clearFocus();
                    rqMedicineByGroup();
                }
            }
        }
    }

    private void initRQByGroups() {
        // Group proxy with its own cache name, so pull-down can clear group results without
        // touching cached searches.
        rq_encoding = new JsonRequestProxy(URL.queryDrugByGroup());
        rq_encoding.setCache(true);
        rq_encoding.setCacheName("cache_drug_group");
        rq_encoding.setCacheTime(604800000L);
        rq_encoding.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonStr) {

            }

            @Override
            public void onResult(String ret) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                swipeRefreshLayout.setRefreshing(false);
                JSONObject object = JsonUtil.getSuccess(getActivity(), ret);
                if (object != null) {
                    try {
                        // The first page both clears the buffer and switches to group mode.
                        // changeMode(2) is called only here, so its listeners can rely on
                        // rq_encoding already existing.
                        if (pageNo == 1) {
                            drugLists.clear();
                            changeMode(2);
                        }
                        JSONObject data = object.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Same page arithmetic as the search handler: pageNo advances only while
                        // it is below ceil(totalRecord / pageCount), and pull-up is turned off on
                        // the last page.
                        double total = (double) totalRecord / pageCount;
                        int count = (int) Math.ceil(total);
                        if (pageNo < count) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.PULL_DOWN);
                        }
                        JSONArray list = data.getJSONArray("objectList");
                        // Unlike search, an empty page shows no toast; the list simply ends up
                        // empty on page 1.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject obj = list.getJSONObject(i);
                            int drugIdNo = obj.optInt("drugIdNo");
                            String drugName = obj.optString("drugName");
                            String produceCorporation = obj.optString("produceCorporation");
                            DrugBean bean = new DrugBean();
                            bean.setDrugIdNo(drugIdNo);
                            bean.setDrugName(drugName);
                            bean.setProduceCorporation(produceCorporation);
                            drugLists.add(bean);
                        }
                        recyclerViewAdapter.notifyDataSetChanged();
                        searchByGroupAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        recyclerViewAdapter.notifyDataSetChanged();
                        searchByGroupAdapter.notifyDataSetChanged();
                        ToastFactory.showToast(getActivity(), "解析失败" + e.toString());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String jsonStr) {

            }

            @Override
            public void onResponseError(String msg) {
                // Same failure handling as search: indicators stop, a toast appears and pageNo
                // stays for a retry.
                hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), "加载失败");
            }
        });
    }

    /**
     * Stores the mode read by the pull callbacks, then sets up the ListView for it: sidebar
     * visibility, adapter, and pull behaviour.
     */
    private void changeMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                sidebar.setVisibility(View.VISIBLE);
                pullListView.setAdapter(queryLocalAdapter);
                // Mode 1 shows the letter sidebar and turns off the ListView's pull gestures.
                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case 2:
                sidebar.setVisibility(View.GONE);
                pullListView.setAdapter(searchByGroupAdapter);
                // In group mode, pull-down clears the group cache before restarting at page 1 so
                // fresh data is fetched. Pull-up requests the page already advanced in pageNo.
                pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageNo = 1;
                        rq_encoding.clearCache();
                        rqMedicineByGroup();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        rqMedicineByGroup();
                    }
                });
                break;
            case 3:
                sidebar.setVisibility(View.GONE);
                pullListView.setAdapter(mSearchAdapter);
                // Search-mode pull-down restarts at page 1 without clearing the search cache,
                // unlike the group pull-down.
                pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageNo = 1;
                        rqSearch(searchClearEdit.getText().toString());
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        rqSearch(searchClearEdit.getText().toString());
                    }
                });
                // Only search mode also registers a plain refresh listener on the RecyclerView
                // container, which reloads the current keyword from page 1.
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        pageNo = 1;
                        rqSearch(searchClearEdit.getText().toString());
                    }
                });
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Alphabetical adapter whose rows come from the drug database manager by index instead of from
     * drugLists. Sections are keyed by the first pinyin character, and mIndex maps each letter to
     * the first row that starts with it.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private Context mContext;

        public SortAdapter(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * The list argument is not used; the call only asks the ListView to re-read rows from the
         * database manager.
         */
        public void updateListView(List<SortModel> list) {
            notifyDataSetChanged();
        }

        public int getCount() {
            // Count and rows both come from the database manager, so this adapter does not change
            // when drugLists is refreshed.
            return mDrugDBManager.getTotalCount();
        }

        public DrugBean getItem(int position) {
            return mDrugDBManager.queryDrugByDefaultIndex(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder mHolder = null;
            final DrugBean mContent = getItem(position);
            if (view == null) {
                mHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.medicinedictionary_item, null);
                mHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                mHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                mHolder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
                mHolder.lay_catalog = view.findViewById(R.id.lay_catalog);
                mHolder.v_bottom_border = view.findViewById(R.id.v_bottom_border);
                mHolder.layoutContent = view.findViewById(R.id.layout_content);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            // A row shows the letter header only when it is the first row of its section. For
            // example, if mIndex maps "b" to 12, row 12 shows the header and row 13 hides it.
            int section = getSectionForPosition(position);
            int positionForSection = getPositionForSection(section);
            if (position == positionForSection) {
                Logger.e("当前位置 " + position + " 首字母位置 " + positionForSection + " 是首位置");
                mHolder.lay_catalog.setVisibility(View.VISIBLE);
                // The header letter is the first pinyin character, upper-cased for display.
                mHolder.tvLetter.setText(getItem(position).getPinyin().subSequence(0, 1).toString().toUpperCase());
            } else {
                mHolder.lay_catalog.setVisibility(View.GONE);
                Logger.e("当前位置 " + position + " 首字母位置 " + positionForSection + " 不是首位置");
            }

            // Looks at the next row. The bottom border shows between rows of the same section and
            // hides right above a row that starts a new section.
            if ((position + 1) < getCount()) {
                int nextSectionForPosition = getSectionForPosition(position + 1);
                int nextPositionForSection1 = getPositionForSection(nextSectionForPosition);
                if ((position + 1) != nextPositionForSection1) {
                    mHolder.v_bottom_border.setVisibility(View.VISIBLE);
                } else {
                    mHolder.v_bottom_border.setVisibility(View.GONE);
                }
            }


            mHolder.tvTitle.setText(mContent.getDrugName());
            Logger.e("当前位置 " + position + " getProduceCorporation " + mContent.getProduceCorporation());
            // Blank company text when StringUtil.isNull reports none, so a recycled row never
            // shows a stale company.
            if (!StringUtil.isNull(mContent.getProduceCorporation())) {
                mHolder.tvCompany.setText(mContent.getProduceCorporation());
            } else {
                mHolder.tvCompany.setText("");
            }

            // Each bind captures this position's DrugBean, so the tap opens the detail page for
            // the drug shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("type", "Drug");
                    intent.putExtra("id", mContent.getDrugIdNo());
                    intent.putExtra("title", mContent.getDrugName());
                    intent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + mContent.getDrugIdNo());
                    startActivity(intent);
                }
            });

            return view;

        }

        private class ViewHolder {
            TextView tvLetter;
            TextView tvTitle;
            TextView tvCompany;
            View lay_catalog;
            View v_bottom_border;
            View layoutContent;
        }

        /**
         * The section number is the character code of the first pinyin character, for example 98
         * for a pinyin starting with 'b'.
         */
        public int getSectionForPosition(int position) {
            DrugBean mContent = getItem(position);
            return mContent.getPinyin().charAt(0);
        }

        /**
         * Turns the section number back into a one-character key for mIndex, so keys must match
         * the pinyin's first character exactly, including case. It returns -1 when no row starts
         * with that letter, which never equals a real position, so no header is shown.
         */
        public int getPositionForSection(int section) {
            char firstChar = (char) section;
            Logger.e("getPositionForSection " + String.valueOf(firstChar));
            Integer index = mIndex.get(String.valueOf(firstChar));
            if (index != null) {
                return index;
            }
            return -1;
        }

        /**
         * No section objects are supplied; headers and the letter sidebar use
         * getSectionForPosition and mIndex instead.
         */
        public Object[] getSections() {
            return null;
        }
    }
}
