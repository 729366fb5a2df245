/*
 * Shows a paged catalogue of inspection items and lets the user narrow it by name search, by body
 * part or by a medical category, opening an item's detail page when it is tapped. A single shared
 * request, rq_inspect, drives the main list: its current URL records which of the four listing
 * modes is active, pageNo records the next page to fetch, and every response feeds itemLists,
 * which MyAdapter displays. Two more requests load the body-part and medical category trees on
 * first use. Picking a category in a slide-in panel switches rq_inspect's URL and restarts from
 * page one. Back closes an open panel and returns to hot items before it closes the screen.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.ParBodyAdapter;
import com.hk1949.gdp.adapter.ParMedicAdapter;
import com.hk1949.gdp.adapter.SubBodyAdapter;
import com.hk1949.gdp.adapter.SubMedicAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.BodyBean;
import com.hk1949.gdp.bean.ItemsBean;
import com.hk1949.gdp.bean.MedicineBean;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.request.JsonRequestProxy.JsonResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectManualActivity extends BaseActivity implements OnClickListener {

    /**
     * Pull-to-refresh list that shows itemLists; pulling down reloads from page one, and pulling
     * up fetches pageNo.
     */
    private PullToRefreshListView pullListView;

    /**
     * Shared item request whose URL is both the endpoint and the record of the active listing mode
     * (hot, by name, by body class or by medical class).
     */
    private JsonRequestProxy rq_inspect;
    private JsonRequestProxy rq_body;
    private JsonRequestProxy rq_medicine;

    /**
     * Next page to request, starting at 1; the response handler moves it forward only while more
     * pages remain.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every item request; it is also the divisor used to turn totalRecord into
     * a page count.
     */
    private int pageCount = 30;

    private ImageView ivMedicine, ivBody;
    private View layoutBody, layoutMedic, layoutRoot;
    private ClearEditText searchClearEdit;

    /**
     * Selected parent and leaf entries of the medical tree; the leaf's classCode becomes the
     * itemCode filter.
     */
    private MedicineBean parMedic, subMedic;
    /**
     * Selected parent and leaf entries of the body tree; the leaf's partCode becomes the classCode
     * filter.
     */
    private BodyBean parBody, subBody;

    private MyAdapter mAdapter;
    /**
     * Backing list for MyAdapter; the adapter holds this same reference, so clearing or adding
     * here and then notifying updates the rows shown.
     */
    private ArrayList<ItemsBean> itemLists = new ArrayList<ItemsBean>();

    /**
     * Body parts split by serialNo: level 1 entries go to parBodyLists, level 2 entries go to
     * subBodyLists.
     */
    private ArrayList<BodyBean> parBodyLists = new ArrayList<BodyBean>();
    private ArrayList<BodyBean> subBodyLists = new ArrayList<BodyBean>();

    /**
     * Medical classes split by codeLevel in the same way as the body lists.
     */
    private ArrayList<MedicineBean> parMedicLists = new ArrayList<MedicineBean>();
    private ArrayList<MedicineBean> subMedicLists = new ArrayList<MedicineBean>();

    /**
     * Views must be found before listeners and the adapter are attached, and rq_inspect must exist
     * before the first rqItems call posts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspect_manual);
        setTitle("检验手册");
        initView();
        setListeners();
        initRQs();
        initListView();
        rqItems();
    }

    /**
     * The left title button goes through onBackPressed, so it also closes an open panel before it
     * leaves the screen.
     */
    private void initView() {
        setLeftImageButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layoutBody = findViewById(R.id.layout_body);
        layoutMedic = findViewById(R.id.layout_medic);

        searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_inspect_list);

        ivBody = (ImageView) findViewById(R.id.iv_top_right2);
        ivMedicine = (ImageView) findViewById(R.id.iv_top_right);

        layoutRoot = findViewById(R.id.lay_headviewroot);

        // White background with a 1 dp grey stroke, converted to pixels so the border keeps the
        // same size on every screen density.
        searchClearEdit.setBackgroundDrawable(DrawableFactory
                .makeStrokeGradientDrawable(0xFFFFFFFF, 0, (int) DensityUtil
                        .fromDpToPx(1), 0xFFAFAFAF));

        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or a hardware search key; a null event
                // means the action came from the IME alone.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH))) {
                    String searchInfo = searchClearEdit.getText().toString();
                    pageNo = 1;
                    // Non-empty text switches to the by-name endpoint; empty text falls back to
                    // the hot-item list, so clearing the box and pressing search restores the
                    // default view.
                    if (!TextUtils.isEmpty(searchInfo)) {
                        pageNo = 1;
                        showProgressDialog();
                        rq_inspect.setURL(URL.queryItemByName());
                        rqItemByName();
                    } else {
                        rq_inspect.setURL(URL.getHotItem());
                        rqItems();
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Restores the default title and hides both category panels without issuing a request.
     */
    private void backTitle() {
        setTitle("检验手册");
        layoutBody.setVisibility(View.GONE);
        layoutMedic.setVisibility(View.GONE);
    }

    private void initRQs() {
        // Starts on the hot-item endpoint; the search box, the panels and back switch the URL
        // later.
        rq_inspect = new JsonRequestProxy(URL.getHotItem());
        rq_inspect.setCache(true);
        rq_inspect.setCacheName("cache_inspect_info");
        // Seven days in milliseconds (604,800,000); the int product 7*24*3600 is widened to long
        // by the final 1000L factor.
        rq_inspect.setCacheTime(7 * 24 * 3600 * 1000L);
        rq_inspect.setJsonResponseListener(new JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                onResponse(response);

            }

            @Override
            public void onResponseLocal(final String response) {
                hideProgressDialog();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onResponse(response);
                    }
                }, 100);

            }

            @Override
            public void onResponseError(String error_msg) {
                // Ends the refresh animation after a short delay so the list stops spinning even
                // when no data arrives.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error_msg);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                }, 100);

            }

            // Parses one page of items and appends it, sets the pull modes from the total record
            // count, and refreshes the adapter.
            private void onResponse(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        JSONObject result = json.getJSONObject("data");
                        // Example: totalRecord 65 with pageCount 30 gives 2.17, and ceil gives
                        // pageLimit 3; totalRecord 0 gives pageLimit 0.
                        double dataCount = (double) result.getInt("totalRecord")
                                / pageCount;
                        int pageLimit = (int) Math.ceil(dataCount);
                        // Clearing must happen before pageNo is advanced below, because afterwards
                        // pageNo no longer tells whether this was the first page.
                        if (pageNo == 1) {
                            itemLists.clear();
                        }
                        // With pageLimit 3, the responses for pages 1 and 2 raise pageNo to 2 and
                        // then 3 and allow pulling up; the page 3 response leaves pageNo at 3 and
                        // allows only pull-down.
                        if (pageNo < pageLimit) {
                            pageNo++;
                            pullListView.setMode(Mode.BOTH);
                        } else {
                            pullListView.setMode(Mode.PULL_FROM_START);
                        }
                        JSONArray jsonArray = result.getJSONArray("objectList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objctList = jsonArray.getJSONObject(i);
                            int itemIdNo = objctList.getInt("itemIdNo");
                            String itemCode = objctList.getString("itemCode");
                            String itemName = objctList.getString("itemName");
                            ItemsBean item = new ItemsBean();
                            item.itemCode = itemCode;
                            item.itemName = itemName;
                            item.itemIdNo = itemIdNo;
                            itemLists.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }

            }
        });
        // Loads the body-part tree; it is fetched once and reused until the lists are cleared.
        rq_body = new JsonRequestProxy(URL.queryBodies());
        rq_body.setCache(true);
        rq_body.setCacheTime(7 * 24 * 3600 * 1000L);
        rq_body.setCacheName("cache_body_info");
        rq_body.setJsonResponseListener(new JsonResponseListener() {

            @Override
            public void onResult(String response) {
            }

            @Override
            public void onResponseSuccess(String response) {
                bodyResponse(response);
            }

            @Override
            public void onResponseLocal(String response) {
                bodyResponse(response);
            }

            @Override
            public void onResponseError(String error_msg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error_msg);
            }

            // Rebuilds both body lists from the flat data array, selects the first parent and
            // opens the body panel.
            private void bodyResponse(String response) {
                hideProgressDialog();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        parBodyLists.clear();
                        subBodyLists.clear();
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String partCode = jsonObj.getString("partCode");

                            String partName = jsonObj.getString("partName");
                            int serialNo = jsonObj.getInt("serialNo");

                            BodyBean body = new BodyBean();
                            body.setPartCode(partCode);
                            body.setPartName(partName);
                            body.setSerialNo(serialNo);
                            // Entries with a serialNo other than 1 or 2 are dropped.
                            if (serialNo == 1) {
                                parBodyLists.add(body);
                            } else if (serialNo == 2) {
                                subBodyLists.add(body);
                            }
                        }
                        // Requires at least one level-1 entry: an empty parent list throws
                        // IndexOutOfBoundsException, which the JSONException handler does not
                        // catch.
                        parBody = parBodyLists.get(0);
                        chooseBody();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }

            }
        });
        // Loads the medical category tree; only its onResult callback parses data, so a locally
        // cached response is not shown.
        rq_medicine = new JsonRequestProxy(URL.queryMedical());
        rq_medicine.setCache(true);
        rq_medicine.setCacheName("cache_inspect_info");
        rq_medicine.setCacheTime(7 * 24 * 3600 * 1000L);
        rq_medicine.setJsonResponseListener(new JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                onResponse(response);
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String error_msg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error_msg);
            }

            // Same flow as the body parser, with codeLevel deciding parent or child and endSign
            // and parentCode copied onto each bean.
            private void onResponse(String response) {
                hideProgressDialog();
                JSONObject json = JsonUtil.getSuccess(getActivity(), response);
                if (json != null) {
                    try {
                        parMedicLists.clear();
                        subMedicLists.clear();
                        JSONArray jsonArray = json.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);
                            String classCode = jsonObj.getString("classCode");
                            String className = jsonObj.getString("className");
                            String parentCode = jsonObj.getString("parentCode");
                            int codeLevel = jsonObj.getInt("codeLevel");
                            boolean endSign = jsonObj.getBoolean("endSign");
                            MedicineBean medicine = new MedicineBean();
                            medicine.classCode = classCode;
                            medicine.className = className;
                            medicine.codeLevel = codeLevel;
                            medicine.parentCode = parentCode;
                            medicine.endSign = endSign;
                            if (codeLevel == 1) {
                                parMedicLists.add(medicine);
                            } else if (codeLevel == 2) {
                                subMedicLists.add(medicine);
                            }
                        }
                        // Requires at least one level-1 class, as with the body tree.
                        parMedic = parMedicLists.get(0);
                        chooseMedic();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Posts the current search text with paging; it cancels any pending item request first so an
     * older response cannot append to the new list.
     */
    protected void rqItemByName() {
        showProgressDialog();
        rq_inspect.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("itemName", searchClearEdit.getText().toString());
        map.put("pageCount", "" + pageCount);
        map.put("pageNo", "" + pageNo);
        rq_inspect.post(map);
    }

    /**
     * Fetches hot items for pageNo using whatever URL rq_inspect currently holds, so callers set
     * the URL to the hot-item endpoint first.
     */
    private void rqItems() {
        showProgressDialog();
        rq_inspect.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageCount", "" + pageCount);
        map.put("pageNo", "" + pageNo);
        rq_inspect.post(map);
    }

    /**
     * Posts an empty parameter map; the endpoint alone selects the body tree.
     */
    private void rqBodies() {
        showProgressDialog();
        rq_body.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        rq_body.post(map);
    }

    private void rqMedics() {
        showProgressDialog();
        rq_medicine.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        rq_medicine.post(map);
    }

    /**
     * Lists items in the chosen body class; classNorm is always "1" and subBody must already be
     * set.
     */
    private void rqItemByBody() {
        rq_inspect.setURL(URL.listItemByClass());
        rq_inspect.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("classCode", subBody.partCode);
        map.put("classNorm", "1");
        map.put("pageCount", "" + pageCount);
        map.put("pageNo", "" + pageNo);
        rq_inspect.post(map);
    }

    /**
     * Sets its own endpoint, so whatever URL a caller set just before is replaced, and it sends
     * the medical leaf's classCode as itemCode.
     */
    private void rqItemByMedical() {
        rq_inspect.setURL(URL.listItemByMedClass());
        rq_inspect.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("itemCode", subMedic.classCode);

        map.put("pageCount", "" + pageCount);
        map.put("pageNo", "" + pageNo);
        rq_inspect.post(map);
    }

    private void initListView() {
        mAdapter = new MyAdapter(itemLists, getActivity());
        pullListView.setAdapter(mAdapter);
        // Both directions dispatch on rq_inspect's current URL, so paging continues in whichever
        // mode loaded the list; a URL matching none of the four sends nothing.
        pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page one and drops the cached response so fresh data is
                // fetched.
                pageNo = 1;
                rq_inspect.clearCache();
                if (rq_inspect.getURL().equals(URL.getHotItem())) {
                    rqItems();
                }else if(rq_inspect.getURL().equals(URL.queryItemByName())) {
                    rqItemByName();
                }else if (rq_inspect.getURL().equals(URL.listItemByClass())) {
                    rqItemByBody();
                } else if (rq_inspect.getURL().equals(URL.listItemByMedClass())) {
                    rqItemByMedical();
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up reuses pageNo, which the last response already advanced to the next
                // page.
                if (rq_inspect.getURL().equals(URL.getHotItem())) {
                    rqItems();
                }else if(rq_inspect.getURL().equals(URL.queryItemByName())) {
                    rqItemByName();
                }else if (rq_inspect.getURL().equals(URL.listItemByClass())) {
                    rqItemByBody();
                } else if (rq_inspect.getURL().equals(URL.listItemByMedClass())) {
                    rqItemByMedical();
                }
            }
        });
    }

    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ItemsBean> itemsDatas = new ArrayList<ItemsBean>();
        private Context context;

        /**
         * Stores the caller's list reference rather than a copy, so the activity's changes to
         * itemLists show after notifyDataSetChanged.
         */
        public MyAdapter(final ArrayList<ItemsBean> itemsDatas, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.itemsDatas = itemsDatas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return itemsDatas.size();
        }

        @Override
        public ItemsBean getItem(int position) {
            return itemsDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles row views through a ViewHolder kept in the view tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.single_textview, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ItemsBean item = getItem(position);
            holder.tvName.setText(item.itemName);
            // The listener is replaced on each bind, so a recycled row opens the item it currently
            // shows.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the shared web viewer with the item's id, its name as title and its
                    // detail URL.
                    Intent intents = new Intent(getActivity(),
                            SharedWebViewer.class);
                    intents.putExtra("type", "Item");
                    intents.putExtra("id", item.itemIdNo);
                    intents.putExtra("title", item.itemName);
                    intents.putExtra("URL", URL.getItemDetailURL(item.itemIdNo));
                    startActivity(intents);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's name TextView for reuse across recycled rows.
         */
        public class ViewHolder {
            private TextView tvName;

            public void initView(View convertView) {
                tvName = (TextView) convertView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Resets the selection to the first parent, hides the medical panel so only one panel shows,
     * then rebuilds and shows the body panel.
     */
    private void chooseBody() {
        setTitle("部位");
        parBody = parBodyLists.get(0);
        if (layoutMedic.getVisibility() != View.GONE) {
            layoutMedic.setVisibility(View.GONE);
        }
        initLayoutBody(layoutBody);
        layoutBody.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the child list and the parent list of the body panel; choosing a leaf starts a
     * by-class item query from page one.
     */
    private void initLayoutBody(final View layoutBody) {
        final ListView subListView = (ListView) layoutBody.findViewById(R.id.lv_sub_listview);
        final SubBodyAdapter adapter1 = new SubBodyAdapter(parBody, subBodyLists, getActivity());
        subListView.setAdapter(adapter1);
        adapter1.setCallBack(new SubBodyAdapter.CallBack() {
            @Override
            public void select(int position, BodyBean firstClassMenu) {
                subBody = firstClassMenu;
                layoutBody.setVisibility(View.GONE);
                backTitle();
                // An empty partCode closes the panel without changing the item list.
                if (!TextUtils.isEmpty(subBody.partCode)) {
                    rq_inspect.setURL(URL.listItemByClass());
                    pageNo = 1;
                    rqItemByBody();
                }
            }
        });
        final ListView parListView = (ListView) layoutBody.findViewById(R.id.lv_par_listview);
        final ParBodyAdapter adapter2 = new ParBodyAdapter(parBody, parBodyLists, getActivity());
        parListView.setAdapter(adapter2);
        // Scrolls the parent list to the entry whose partCode equals the selected parent's.
        for (int i = 0; i < parBodyLists.size(); i++) {
            if (parBodyLists.get(i).partCode.equals(parBody.partCode)) {
                parListView.setSelection(i);
                break;
            }
        }
        // Choosing a parent rebuilds the child adapter for it if any child's code begins with the
        // parent's code, for example child "0103" under parent "01"; otherwise the parent is
        // treated as a leaf and queried directly.
        adapter2.setCallBack(new com.hk1949.gdp.adapter.ParBodyAdapter.CallBack() {
            @Override
            public void select(int position, BodyBean bean) {
                parBody = bean;
                boolean flag = false;
                for (BodyBean b : subBodyLists) {
                    if (b.partCode.startsWith(parBody.partCode)) {
                        // A fresh adapter is built because the sub adapter receives the selected
                        // parent when it is constructed.
                        final SubBodyAdapter adapter1 = new SubBodyAdapter(parBody, subBodyLists, getActivity());
                        adapter1.setCallBack(new SubBodyAdapter.CallBack() {
                            @Override
                            public void select(int position, BodyBean firstClassMenu) {
                                subBody = firstClassMenu;
                                backTitle();
                                if (!TextUtils.isEmpty(subBody.partCode)) {
                                    rq_inspect.setURL(URL.listItemByClass());
                                    pageNo = 1;
                                    rqItemByBody();
                                }
                            }
                        });
                        subListView.setAdapter(adapter1);
                        parListView.setSelection(position);
                        flag = true;
                        break;
                    }
                }
                // No child matched, so the parent's own partCode is used as the class filter.
                if (!flag) {
                    backTitle();
                    subBody = bean;
                    rq_inspect.setURL(URL.listItemByClass());
                    pageNo = 1;
                    rqItemByBody();
                }
            }
        });
    }

    /**
     * Mirror of chooseBody for the medical tree: it hides the body panel and shows the medical
     * panel.
     */
    private void chooseMedic() {
        setTitle("医学");
        parMedic = parMedicLists.get(0);
        if (layoutBody.getVisibility() != View.GONE) {
            layoutBody.setVisibility(View.GONE);
        }
        initLayoutMedic(layoutMedic);
        layoutMedic.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the medical panel's lists with the same parent, child and prefix rules as the body
     * panel.
     */
    private void initLayoutMedic(final View layoutMedic) {
        final ListView subListView = (ListView) layoutMedic.findViewById(R.id.lv_sub_listview);
        final SubMedicAdapter adapter1 = new SubMedicAdapter(parMedic, subMedicLists, getActivity());
        subListView.setAdapter(adapter1);
        adapter1.setCallBack(new SubMedicAdapter.CallBack() {
            @Override
            public void select(int position, MedicineBean firstClassMenu) {
                subMedic = firstClassMenu;
                layoutMedic.setVisibility(View.GONE);
                backTitle();
                // The URL set next is replaced inside rqItemByMedical, so the request goes to the
                // medical-class endpoint.
                if (!TextUtils.isEmpty(subMedic.classCode)) {
                    rq_inspect.setURL(URL.listItemByClass());
                    pageNo = 1;
                    rqItemByMedical();
                }
            }
        });
        final ListView parListView = (ListView) layoutMedic.findViewById(R.id.lv_par_listview);
        final ParMedicAdapter adapter2 = new ParMedicAdapter(parMedic, parMedicLists, getActivity());
        parListView.setAdapter(adapter2);
        for (int i = 0; i < parMedicLists.size(); i++) {
            if (parMedicLists.get(i).classCode.equals(parMedic.classCode)) {
                parListView.setSelection(i);
                break;
            }
        }
        adapter2.setCallBack(new com.hk1949.gdp.adapter.ParMedicAdapter.CallBack() {
            @Override
            public void select(int position, MedicineBean bean) {
                parMedic = bean;
                boolean flag = false;
                for (MedicineBean b : subMedicLists) {
                    // Children are matched to a parent by classCode prefix, as in the body tree.
                    if (b.classCode.startsWith(parMedic.classCode)) {
                        final SubMedicAdapter adapter1 = new SubMedicAdapter(parMedic, subMedicLists, getActivity());
                        adapter1.setCallBack(new SubMedicAdapter.CallBack() {
                            @Override
                            public void select(int position, MedicineBean firstClassMenu) {
                                subMedic = firstClassMenu;
                                backTitle();
                                if (!TextUtils.isEmpty(subMedic.classCode)) {
                                    rq_inspect.setURL(URL.listItemByClass());
                                    pageNo = 1;
                                    rqItemByMedical();
                                }
                            }
                        });
                        subListView.setAdapter(adapter1);
                        parListView.setSelection(position);
                        flag = true;
                        break;
                    }
                }
                // A parent without children is queried directly by its own classCode.
                if (!flag) {
                    backTitle();
                    subMedic = bean;
                    rq_inspect.setURL(URL.listItemByClass());
                    pageNo = 1;
                    rqItemByMedical();
                }
            }
        });
    }

    /**
     * The first tap on either icon fetches its tree; later taps reopen the panel from the lists
     * already loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_right2:
                if (parBodyLists.isEmpty() && subBodyLists.isEmpty()) {
                    rqBodies();
                } else {
                    chooseBody();
                }
                break;
            case R.id.iv_top_right:
                if (parMedicLists.isEmpty() && subMedicLists.isEmpty()) {
                    rqMedics();
                } else {
                    chooseMedic();
                }
                break;
            default:
                break;
        }
    }

    private void setListeners() {
        ivBody.setOnClickListener(this);
        ivMedicine.setOnClickListener(this);
    }

    /**
     * True while either category panel is on screen; null checks cover a back press that arrives
     * before initView has found the views.
     */
    private boolean needRecoverTitle() {
        if (layoutBody != null && layoutBody.getVisibility() != View.GONE) {
            return true;
        }
        if (layoutMedic != null && layoutMedic.getVisibility() != View.GONE) {
            return true;
        }
        return false;
    }

    /**
     * With a panel open, back closes it and reloads hot items from page one instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (needRecoverTitle()) {
            backTitle();
            rq_inspect.setURL(URL.getHotItem());
            // Both medical lists are emptied, so the next medical click fetches them again.
            subMedicLists.clear();
            parMedicLists.clear();
            // pageNo is reset before rqItems so the response clears the list instead of appending
            // to it.
            pageNo = 1;
            rqItems();
        } else {
            finish();
        }
    }
}
