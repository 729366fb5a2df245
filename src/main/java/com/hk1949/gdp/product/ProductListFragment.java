/*
 * Shows one product category as a two-column pull-to-refresh grid, fetched page by page from the
 * product query endpoint. The category beans come from the arguments set by newInstance and decide
 * the productClass sent with each request. rqProducts posts the current pageNo through the proxy
 * built in initRQs, and the response listener appends parsed ProductBean items to mDatas, advances
 * pageNo and switches the refresh mode. Pull-down resets pageNo to 1 so the next response replaces
 * the list, while pull-up asks for the page pageNo already points to. The adapter draws each item
 * with a square image, a width-fitted name, a struck-out original price and a red deal price.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.bean.ProductClassBean;
import com.hk1949.gdp.product.business.process.ProductProcessor;
import com.hk1949.gdp.pub.CommonViewHolder;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.SplitTextUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends BaseFragment {
    PullToRefreshGridView pullToRefreshListView;
    /**
     * Holds the next page to request: onResult increments it after each page that is not the last.
     */
    int pageNo = 1;
    /**
     * Sent as the page size and also used as the divisor for the page total, so both uses stay in
     * step.
     */
    int pageCount = 30;
    ArrayList<ProductBean> mDatas = new ArrayList<ProductBean>();
    /**
     * Null for the tab that lists the whole parent category; rqProducts then falls back to
     * parentBean.
     */
    ProductClassBean subBean;
    ProductClassBean parentBean;

    JsonRequestProxy rqProduct;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys match the ones written by newInstance.
        subBean = (ProductClassBean) getArguments().getSerializable("bean");
        parentBean = (ProductClassBean) getArguments().getSerializable("parentBean");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Initial load; it goes through rqProduct, so the proxy from initRQs must already
            // exist at this point.
            rqProducts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_product_list);
        pullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.ptrListView);
        // Two columns with a 5 dp gap; getView sizes each image from this same 5 dp gap.
        pullToRefreshListView.getRefreshableView().setNumColumns(2);
        pullToRefreshListView.getRefreshableView().setHorizontalSpacing((int) DensityUtil.fromDpToPx(5));
        pullToRefreshListView.getRefreshableView().setVerticalSpacing((int) DensityUtil.fromDpToPx(5));

        pullToRefreshListView.setAdapter(productListAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting to page 1 makes onResult clear mDatas before it adds the fresh first
                // page.
                pageNo = 1;
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                try {
                    // pageNo is not reset here because it already names the following page, and
                    // pull-up is only enabled while more pages remain.
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void rqProducts() throws JSONException {
        // Drops any pending request before posting the new one, so repeated pulls do not stack up
        // requests.
        rqProduct.cancel();
        JSONObject params = new JSONObject();
        params.put("pageNo", pageNo);
        params.put("pageCount", pageCount);
        // The sub-category code is used when a sub-category bean exists; otherwise parentBean
        // supplies the code, so parentBean must be non-null whenever subBean is null.
        if (subBean != null && !TextUtils.isEmpty(subBean.getClassCode() + "")) {
            params.put("productClass", subBean.getClassCode());
        } else {
            params.put("productClass", parentBean.getClassCode());
        }
        rqProduct.post(params);
    }

    @Override
    public void initRQs() {
        rqProduct = new JsonRequestProxy(URL.queryProducts());
        rqProduct.setJsonResponseListener(new CommonJsonResponseListener(getBaseActivity()) {

            @Override
            public void onResponseError(String result) {
                super.onResponseError(result);
                // Ends the refresh spinner on failure too; otherwise the grid would stay in its
                // refreshing state.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                pullToRefreshListView.onRefreshComplete();
                // When JsonUtil.getSuccess returns null, the list stays as it was and only the
                // refresh is ended.
                JSONObject jObj = JsonUtil.getSuccess(getActivity(), result);
                if (jObj != null) {
                    try {
                        JSONObject dataJb = jObj.getJSONObject("data");
                        // Rounds up to whole pages: 65 records at 30 per page gives ceil(2.17) =
                        // 3, and 0 records gives 0.
                        int pageTotal = (int) Math.ceil(dataJb.getInt("totalRecord") / (pageCount * 1.0));

                        // This check runs before the increment below, so it is true only for the
                        // response to a first-page request.
                        if (pageNo == 1) {
                            mDatas.clear();
                        }

                        // With 3 pages, the response to page 1 moves pageNo to 2 and enables both
                        // pull directions. On page 3 the test 3 < 3 fails, so pageNo stays at 3
                        // and only pull-down remains. With 0 records, pull-up is turned off at
                        // once.
                        if (pageNo < pageTotal) {
                            pageNo++;
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        JSONArray array = dataJb.getJSONArray("objectList");
                        Gson gson = new Gson();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject productJobj = array.getJSONObject(i);
                            // Gson maps each list entry field by field onto ProductBean.
                            ProductBean bean = gson.fromJson(productJobj.toString(), ProductBean.class);
                            mDatas.add(bean);
                        }

                        productListAdapter.notifyDataSetChanged();

                        Logger.e("mData size " + mDatas.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String local) {

            }

            @Override
            public void onResponseSuccess(String json) {

            }
        });

    }

    private BaseAdapter productListAdapter = new BaseAdapter() {
        // Text width available for the name, measured once and shared by every row; 0 means it is
        // not known yet.
        int nameWidth = 0;

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ProductBean getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder holder = null;
            // A row is inflated only when no recycled view is given. Its child views are cached in
            // a CommonViewHolder stored as the tag, so recycled rows skip the lookups.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_product_listview, null);

                holder = new CommonViewHolder();
                holder.addView("iv_pic", convertView.findViewById(R.id.iv_pic));
                holder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                holder.addView("tv_money_origin", convertView.findViewById(R.id.tv_money_origin));
                holder.addView("tv_money_sale", convertView.findViewById(R.id.tv_money_sale));

                convertView.setTag(holder);
            } else {
                holder = (CommonViewHolder) convertView.getTag();
            }

            final ProductBean bean = getItem(position);

            ViewGroup.LayoutParams params = holder.getImageView("iv_pic").getLayoutParams();

            DisplayMetrics outMetrics = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            // Half the screen width minus the 5 dp column gap makes the image fill one column. For
            // example, 1080 px at density 3 (5 dp = 15 px) gives (1080 - 15) / 2 = 532 px, and the
            // height copies it for a square.
            params.width = (int) ((outMetrics.widthPixels - DensityUtil.fromDpToPx(5)) / 2.0f);
            params.height = params.width;

            holder.getImageView("iv_pic").setLayoutParams(params);

            ImageLoader.displayImage(bean.getProductThumbPic(), holder.getImageView("iv_pic"),
                    R.drawable.default_shangpin);

            // A row that has not been laid out yet reports a measured width of 0. The width is
            // then retried on later rows until it is positive, and from then on it is kept.
            if (nameWidth <= 0) {
                nameWidth = holder.getTextView("tv_name").getMeasuredWidth()
                        - holder.getTextView("tv_name").getPaddingLeft() - holder.getTextView("tv_name").getPaddingRight();
            }

            // Once the width is known, the name goes through SplitTextUtil.autoSplitText; before
            // that the raw name is shown.
            if (nameWidth > 0) {
                holder.getTextView("tv_name").setText(SplitTextUtil.autoSplitText(holder.getTextView("tv_name"),
                        bean.getProductName(), nameWidth));
            } else {
                holder.getTextView("tv_name").setText(bean.getProductName());
            }

            // The original price is struck through and drawn in black_text across the whole
            // string, including the ¥ sign.
            SpannableString originS = new SpannableString("¥" + NumberUtil.formatValue(bean.getPriceOrigin()));
            originS.setSpan(new StrikethroughSpan(), 0, originS.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            originS.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.black_text)),
                    0, originS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The sale price comes from ProductProcessor.getDealPrice rather than a raw bean
            // field, and it is drawn in red_1.
            SpannableString saleS = new SpannableString("¥" + NumberUtil.formatValue(ProductProcessor.getDealPrice(bean)));
            saleS.setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.red_1)),
                    0, saleS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.getTextView("tv_money_origin").setText(originS);
            holder.getTextView("tv_money_sale").setText(saleS);

            // The listener is set on every bind, so a recycled row opens the product it now shows,
            // passed as the "bean" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), ProductDetailActivity.class);
                    i.putExtra("bean", bean);
                    startActivity(i);
                }
            });

            return convertView;
        }
    };

    /**
     * Builds the fragment with both category beans as arguments. subBean may be null for the
     * all-products tab, and requests then use parentBean's class code.
     */
    public static ProductListFragment newInstance(ProductClassBean subBean, ProductClassBean parentBean) {
        ProductListFragment fragment = new ProductListFragment();

        Bundle args = new Bundle();
        args.putSerializable("bean", subBean);
        args.putSerializable("parentBean", parentBean);
        fragment.setArguments(args);

        return fragment;
    }
}
