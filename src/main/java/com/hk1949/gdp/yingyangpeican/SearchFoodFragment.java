/*
 * Paged recipe search whose chosen result is returned to the caller. The search button or a
 * pull-down resets pageNo to 1, and refresh posts pageCount, pageNo and the search text through
 * rqRecipe, which initRQs builds with the user's token. A pull-up posts the page number the last
 * response already advanced to. The response handler clears mData on page 1, appends the parsed
 * beans, and leaves pull-up enabled only while more pages remain. Tapping a row puts its bean in
 * the activity result and finishes the activity.
 */
package com.hk1949.gdp.yingyangpeican;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.NutritionDietItemBean;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFoodFragment extends BaseFragment {

    PullToRefreshListView ptrListView;
    EditText etSearch;
    Button btnSearch;

    DietAdapter mDietAdapter;

    // 分页查询的参数
    int pageCount = 10;
    /**
     * The next page to request. It is reset to 1 for a new search and advanced by the response
     * handler only when more pages remain.
     */
    int pageNo = 1;

    /**
     * The same list object is handed to DietAdapter. Changing it here and calling
     * notifyDataSetChanged updates the list on screen.
     */
    ArrayList<NutritionDietItemBean> mData = new ArrayList<NutritionDietItemBean>();

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_search_food);
        ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        etSearch = (EditText) findViewById(R.id.etSearch);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pageNo = 1;
                refresh();
            }
        });

        initListView();

    }

    private void initListView() {
        ptrListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pageNo = 1;
                        refresh();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // No reset here: pageNo already points to the next page, so a pull-up
                        // appends that page.
                        refresh();
                    }
                });
        mDietAdapter = new DietAdapter(getActivity(), mData);
        ptrListView.setAdapter(mDietAdapter);
    }

    @Override
    public void initRQs() {
        // The endpoint URL is built with the current user's token.
        rqRecipe = new JsonRequestProxy(URL.queryRecipe(mUserManager
                .getToken()));
        rqRecipe.setJsonResponseListener(new CommonJsonResponseListener2(
                (BaseActivity) getActivity()) {

            @Override
            public void onResponse(JSONObject object) {
                // The refresh indicator and progress dialog are stopped before parsing, so they
                // also end when object is null or parsing throws.
                ptrListView.onRefreshComplete();
                hideProgressDialog();
                if (null != object) {
                    try {
                        JSONObject jsonData = object.getJSONObject("data");

                        // totalRecord is held as a double so the division below is not integer
                        // division. For example, 23 records with pageCount 10 gives 2.3, rounded
                        // up to 3 pages, and 0 records gives 0 pages.
                        double totalRecord = jsonData.getInt("totalRecord");

                        int pageCount = SearchFoodFragment.this.pageCount;
                        double pageTotal = (int) Math.ceil(totalRecord
                                / pageCount);
                        // 请求第一页时清空旧数据
                        if (pageNo == 1) {
                            // Clearing must be checked before pageNo is advanced. Otherwise a
                            // first-page response would append to the old results instead of
                            // replacing them.
                            mData.clear();
                        }
                        // With 3 pages: after page 1, pageNo becomes 2 and mode becomes BOTH.
                        // After page 3, 3 < 3 is false, so only pull-down stays enabled and pageNo
                        // stays at 3.
                        if (pageNo < pageTotal) {
                            pageNo++;
                            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Each element of objectList is turned back into a JSON string and mapped
                        // by Gson onto NutritionDietItemBean.
                        JSONArray array = jsonData.getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            NutritionDietItemBean bean = gson.fromJson(
                                    array.getJSONObject(i).toString(),
                                    NutritionDietItemBean.class);
                            mData.add(bean);
                        }
                        mDietAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String errorDes) {
                // On error pageNo is unchanged, so the next pull-up requests the same page again.
                super.onResponseError(errorDes);
                ptrListView.onRefreshComplete();
                hideProgressDialog();
            }
        });
    }

    private void refresh() {
        String search = "";
        // An empty box sends an empty search string rather than leaving the field out.
        if (!TextUtils.isEmpty(etSearch.getText().toString())) {
            search = etSearch.getText().toString();
        }
        rqRecipe(search);

    }

    JsonRequestProxy
            rqRecipe;

    /**
     * 获取菜谱
     */
    private void rqRecipe(String search) {
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("pageCount", pageCount);
            jsonParam.put("pageNo", pageNo);
            jsonParam.put("search", search);
            // Any request still in flight is cancelled first, so an older response cannot land
            // after a newer search.
            rqRecipe.cancel();
            rqRecipe.post(jsonParam);
            showProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists mData from the fragment. Each row shows the food picture, name and overview, and
     * tapping a row returns its bean.
     */
    class DietAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<NutritionDietItemBean> mData;
        boolean isAutoMode = true;

        public DietAdapter(Context mContext,
                           ArrayList<NutritionDietItemBean> mData) {
            this.mData = mData;
            this.mContext = mContext;
        }

        public void setAutoMode(boolean isAutoMode) {
            this.isAutoMode = isAutoMode;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public NutritionDietItemBean getItem(int position) {
            return mData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated and their child views cached in a ViewHolder tag, while
            // recycled rows reuse the cached views.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.nutrition_diet_item_search, null);
                holder = new ViewHolder();
                holder.ivPic = (ImageView) convertView
                        .findViewById(R.id.ivPic);
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tvName);
                holder.tvDes = (TextView) convertView
                        .findViewById(R.id.tvDes);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NutritionDietItemBean bean = getItem(position);
            ImageLoader.displayImage(bean.getFoodPicPath(), holder.ivPic,
                    ImageLoader.getCommon(R.drawable.default_shangpin));
            holder.tvName.setText(bean.getFoodName());
            holder.tvDes.setText(bean.getOverview());
            // The listener is set on every bind, so a recycled row returns its current bean, not
            // the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // putExtra takes an object only if it is Serializable or Parcelable. The
                    // caller reads it back under the key "bean" on RESULT_OK.
                    intent.putExtra("bean", bean);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });

            return convertView;
        }

        /**
         * Holds the three child views found once per inflated row, so rebinding skips
         * findViewById.
         */
        class ViewHolder {
            public ImageView ivPic;
            public TextView tvName;
            public TextView tvDes;
        }

    }
}
