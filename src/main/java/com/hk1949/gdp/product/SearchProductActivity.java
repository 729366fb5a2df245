/*
 * Searches products by name, optionally within a product class passed in as the productType extra,
 * and shows paged results in a pull-to-refresh list. Typing, the keyboard search action, pulls and
 * the initial load all go through rqProducts, which posts one paged query through the rq_product
 * proxy. The response listener from initRQs then clears or appends to mDatas and advances pageNo.
 * pageNo, searchName and mDatas are shared by all these paths: pageNo is reset to 1 before a fresh
 * query and, after each response, holds the next page to fetch. initRQs must run before the first
 * rqProducts call because it creates rq_product.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.product.business.process.ProductProcessor;
import com.hk1949.gdp.pub.CommonViewHolder;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductActivity extends BaseActivity {

    PullToRefreshListView listview;
    EditText et_search;
    /**
     * Product class filter from the launching intent. When it is empty, queries use the search
     * text only, and an empty search just clears the list.
     */
    String productType;
    JsonRequestProxy rq_product;
    MyAdapter mAdapter;

    /**
     * 1-based page to request next; onResult increments it only while more pages remain.
     */
    int pageNo = 1;
    /**
     * Page size sent with each request and also used to compute the page total.
     */
    int pageCount = 20;
    ArrayList<ProductBean> mDatas = new ArrayList<>();
    String searchName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productType = getIntent().getStringExtra("productType");
        setContentView(R.layout.activity_search_product);
        setLeftImageButtonListener(finishActivity);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Handles both the IME search action and a hardware search key; keyEvent can be
                // null for IME actions, hence the null check.
                if ((i == EditorInfo.IME_ACTION_SEARCH) || (((keyEvent != null) && (keyEvent.getKeyCode()
                        == KeyEvent.KEYCODE_SEARCH)))) {
                    searchName = et_search.getText().toString();
                    pageNo = 1;
                    // An empty query sends no request from here; clearing the text already
                    // triggers one through the text watcher below.
                    if (!TextUtils.isEmpty(searchName)) {
                        showProgressDialog();
                        try {
                            rqProducts();
                        } catch (JSONException e) {
                            hideProgressDialog();
                            e.printStackTrace();
                        }
                    } else {
                        searchName = "";
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), et_search);
                    // Returning true consumes the action so the editor does not process it
                    // further.
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit restarts at page 1 and issues a new request. Clearing the text falls
                // back to the productType listing; rqProducts only empties the list if no type was
                // given.
                searchName = et_search.getText().toString();
                pageNo = 1;
                if (charSequence.length() > 0) {
                    try {
                        rqProducts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    searchName = "";
                    try {
                        rqProducts();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_search.requestFocus();
        KeyBoardUtil.showKeyBoard(getActivity(), et_search);
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Pull-down reloads from page 1, and onResult then replaces the list.
                pageNo = 1;
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // Pull-up leaves pageNo as the last response set it, which is already the next
                // page. This mode is only enabled while pages remain.
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        initRQs();
        // Without a productType nothing loads until the user types.
        if (!TextUtils.isEmpty(productType)) {
            try {
                rqProducts();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When there is neither a type nor a query, it only empties the list and ends any refresh.
     * Any in-flight request is cancelled first, so only the latest query's response fills the
     * list.
     */
    private void rqProducts() throws JSONException {
        if (TextUtils.isEmpty(productType) && TextUtils.isEmpty(searchName)) {
            rq_product.cancel();
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
            listview.onRefreshComplete();
            return;
        }
        rq_product.cancel();
        // The body carries the page, page size and search text, which may be empty when only a
        // type is set; productClass is added only when a type was given.
        JSONObject data = new JSONObject();
        data.put("pageNo", pageNo);
        data.put("pageCount", pageCount);
        data.put("search", searchName);
        if (!TextUtils.isEmpty(productType))
            data.put("productClass", productType);
        rq_product.post(data);
    }

    private void initRQs() {
        rq_product = new JsonRequestProxy(URL.queryProducts());
        // Only onResult and onResponseError are acted on. Both end the refresh animation, so the
        // pull indicator stops after either outcome.
        rq_product.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String error) {
                super.onResponseError(error);
                listview.onRefreshComplete();
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                listview.onRefreshComplete();
                // When getSuccess returns null, the list and page state are left unchanged.
                JSONObject response = JsonUtil.getSuccess(getActivity(), result);
                if (response != null) {
                    JSONObject data;
                    int pageCount2;
                    int totalRecord;
                    try {
                        data = response.getJSONObject("data");
                        totalRecord = data.getInt("totalRecord");
                        pageCount2 = SearchProductActivity.this.pageCount;
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                        return;
                    }
                    // Worked example: totalRecord 45 with pageCount 20 gives 2.25, rounded up to 3
                    // pages. totalRecord 0 gives 0 pages, so the page 1 response just clears the
                    // list and pull-up stays off.
                    double n2 = totalRecord;
                    double m = pageCount2;
                    double calculate = n2 / m;
                    int pageTotal = (int) Math.ceil(calculate);
                    // A page 1 response replaces the list; responses for later pages append to it.
                    if (pageNo == 1) {
                        mDatas.clear();
                    }
                    // After this step pageNo means the next page to fetch. With 3 pages, the
                    // responses for pages 1 and 2 advance it and keep pull-up enabled; the page 3
                    // response leaves it at 3 and allows only pull-down.
                    if (pageNo < pageTotal) {
                        pageNo++;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    try {
                        JSONArray objectList;
                        objectList = data.getJSONArray("objectList");
                        // Gson maps each element of objectList to a ProductBean from its JSON
                        // text; a JSONException stops the loop and shows a toast.
                        Gson mGson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            ProductBean bean = mGson.fromJson(objectList.getJSONObject(i).toString(), ProductBean.class);
                            mDatas.add(bean);
                        }
                        Logger.e("mData size " + mDatas.size());
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ProductBean getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled through a CommonViewHolder tag; a new layout is inflated only when
            // convertView is null.
            CommonViewHolder mViewHolder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.product_listview_item_pub, null);
                mViewHolder = new CommonViewHolder();
                mViewHolder.addView("iv_pic", convertView.findViewById(R.id.iv_pic));
                mViewHolder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                mViewHolder.addView("tv_money", convertView.findViewById(R.id.tv_money));
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (CommonViewHolder) convertView.getTag();
            }
            final ProductBean bean = getItem(i);
            ImageLoader.displayImage(bean.getProductThumbPic(), mViewHolder.getImageView("iv_pic"), R.drawable.default_shangpin);
            mViewHolder.getTextView("tv_name").setText(bean.getProductName());
            // The price text is the original price struck through in gray, then two spaces, then
            // the deal price from ProductProcessor in red. Each span covers its whole string,
            // including the currency sign.
            SpannableString tvOriginPrice = new SpannableString("¥ " + bean.getPriceOrigin());
            StrikethroughSpan span = new StrikethroughSpan();
            tvOriginPrice.setSpan(span, 0, tvOriginPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOriginPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray_4)),
                    0, tvOriginPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString tvDealPrice = new SpannableString("¥ " + ProductProcessor.getDealPrice(bean));
            tvDealPrice.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_1)),
                    0, tvDealPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mViewHolder.getTextView("tv_money").setText(tvOriginPrice);
            mViewHolder.getTextView("tv_money").append("  ");
            mViewHolder.getTextView("tv_money").append(tvDealPrice);
            // The listener is set on every bind, so a recycled row opens the detail screen for the
            // bean it shows now.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
}
