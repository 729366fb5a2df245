/*
 * Lists the products of one category in a pull-to-refresh grid, 20 per page. onActivityCreated
 * builds the request proxy, reads the category from the "bean" argument and loads the first page.
 * Each response is parsed into mDatas and shown by MyAdapter. onResult advances pageNo after each
 * page that is not the last. Pull-down resets pageNo to 1 so the next response replaces the list,
 * while pull-up requests the page already advanced to. Once the last page arrives, the grid's mode
 * turns pull-up off.
 */
package com.hk1949.gdp.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.bean.ProductClassBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.product.business.process.ProductProcessor;
import com.hk1949.gdp.pub.CommonViewHolder;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductPageFragment extends Fragment {
    PullToRefreshGridView mGridview;
    int pageNo = 1;
    /**
     * Sent as the page size with each request and also used to compute the page total.
     */
    int pageCount = 20;
    ArrayList<ProductBean> mDatas = new ArrayList();
    MyAdapter mAdapter;
    ProductClassBean classBean;

    JsonRequestProxy rq_product;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the activity's inflater with no parent; initViews then wires up the
        // grid before the view is returned.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_product_page, null);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        mGridview = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_grid);
        mAdapter = new MyAdapter();
        mGridview.setAdapter(mAdapter);
        mGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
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
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: rqProducts cancels and posts through rq_product and reads classBean,
        // so both must be set before the first call.
        initRQs();
        classBean = (ProductClassBean) getArguments().getSerializable("bean");

        try {
            rqProducts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void rqProducts() throws JSONException {
        // Drops a pending request before posting, so repeated pulls do not stack up requests.
        rq_product.cancel();
        JSONObject holder = new JSONObject();
        holder.put("pageNo", pageNo);
        holder.put("productClass", classBean.getClassCode());
        holder.put("pageCount", pageCount);

        rq_product.post(holder);
    }

    private void initRQs() {
        rq_product = new JsonRequestProxy(URL.queryProducts());
        rq_product.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {

            @Override
            public void onResponseError(String result) {
                super.onResponseError(result);
                // Ends the refresh indicator on failure as well as on a result.
                mGridview.onRefreshComplete();
            }

            @Override
            public void onResult(String result) {
                super.onResult(result);
                mGridview.onRefreshComplete();
                JSONObject jObj = JsonUtil.getSuccess(getActivity(), result);
                if (jObj != null) {
                    try {
                        JSONObject dataJb = jObj.getJSONObject("data");

                        // Rounds up to whole pages: 45 records at 20 per page gives ceil(2.25) =
                        // 3.
                        int pageTotal = (int) Math.ceil(dataJb.getInt("totalRecord") / (pageCount * 1.0));

                        // This check runs before pageNo is advanced, so only a first-page response
                        // clears the list.
                        if (pageNo == 1) {
                            mDatas.clear();
                        }

                        // With 3 pages, the responses to pages 1 and 2 advance pageNo and keep
                        // both pull directions. On page 3 pageNo stays as it is, and only
                        // pull-down is left.
                        if (pageNo < pageTotal) {
                            pageNo++;
                            mGridview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            mGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        JSONArray array = dataJb.getJSONArray("objectList");
                        Gson gson = new Gson();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject productJobj = array.getJSONObject(i);
                            ProductBean bean = gson.fromJson(productJobj.toString(), ProductBean.class);
                            mDatas.add(bean);
                        }

                        Logger.e("mData size " + mDatas.size());
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // A missing key or a wrong type in the response shows a parse-failure
                        // toast (解析失败).
                        ToastFactory.showToast(getActivity(), "解析失败");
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

    /**
     * Binds mDatas to grid cells: the image with a default placeholder, the name, and the deal
     * price from ProductProcessor prefixed with "¥ ".
     */
    class MyAdapter extends BaseAdapter {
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
            // Row views are looked up once per inflated cell and cached in a CommonViewHolder on
            // the tag; recycled cells reuse it.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.product_gridview_item_pub, null);

                holder = new CommonViewHolder();
                holder.addView("iv_pic", convertView.findViewById(R.id.iv_pic));
                holder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                holder.addView("tv_money", convertView.findViewById(R.id.tv_money));

                convertView.setTag(holder);
            } else {
                holder = (CommonViewHolder) convertView.getTag();
            }
            final ProductBean bean = getItem(position);

            ImageLoader.displayImage(bean.getProductThumbPic(), holder.getImageView("iv_pic"),
                    R.drawable.default_shangpin);
            holder.getTextView("tv_name").setText(bean.getProductName());
            holder.getTextView("tv_money").setText("¥ " + ProductProcessor.getDealPrice(bean));

            // Set again on every call, so a recycled cell opens the product it now shows.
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
    }
}
