/*
 * Builds the top-level nutrition screen: a banner of ad images above a grid of first-level food
 * columns. Tapping a column opens FoodGroupActivity with that ColumnItem. onCreate lays out the
 * views, then fires two JSON requests that initRQs builds together. Their listeners fill the
 * banner paths and the grid's mDatas, then refresh the views. ColumnItem is the serializable
 * column record; Gson parses it from responses and the food screens pass it to each other as
 * Intent extras.
 */
package com.hk1949.gdp.food.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.common.NetImageViewPagerProxy;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.ViewUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.jakewharton.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodCureActivity extends BaseActivity {


    NetImageViewPagerProxy viewPagerProxy;
    ViewPager viewPager;
    CirclePageIndicator mCirclePageIndicator;


    GridView gridView;
    /**
     * The grid's contents. Only the column response listener fills it, so it is empty until that
     * response arrives.
     */
    ArrayList<ColumnItem> mDatas = new ArrayList<ColumnItem>();
    private BaseAdapter mColumnAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ColumnItem getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.item_wrap_imageview, null, false);
            ImageView ivPic = (ImageView) (v.findViewById(R.id.ivPic));

            // Half the screen width in integer pixels: 1080 gives 540, and 1081 also gives 540.
            int width = ScreenUtil.getScreenWidth(getActivity()) * 1 / 2;
            ViewUtil.setViewSize(ivPic, width, 1.0f, 0.6333333f);
            ImageLoader.displayImage(getItem(position).getClassImgPath(), ivPic, R.drawable.default_shangpin);
            return v;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_cure);

        initViews();

        setTitle("营养食疗");
        setLeftImageButtonListener(finishActivity);

        // rqColumns runs first and finds no proxies, so it calls initRQs, which creates both.
        // rqADs then reuses them instead of rebuilding them.
        rqColumns();
        rqADs();
    }

    private void initViews() {
        this.viewPagerProxy = new NetImageViewPagerProxy(getActivity());
        this.viewPager = (ViewPager)findViewById(R.id.viewPager);
        this.mCirclePageIndicator = (CirclePageIndicator)findViewById(R.id.indicator_temp);

        this.gridView = (GridView)findViewById(R.id.gridView);
        viewPagerProxy.setViewPager(viewPager);
        gridView.setAdapter(mColumnAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FoodGroupActivity.class);
                // mColumnAdapter is typed as BaseAdapter, so getItem returns Object here. The cast
                // makes putExtra store the value as a Serializable, which FoodGroupActivity reads
                // back as "item".
                intent.putExtra("item", (ColumnItem)mColumnAdapter.getItem(position));
                startActivity(intent);
            }
        });
    }

    /*------------------------------------------------------------------*/
    /*------------------------querys------------------------------------*/
    private JsonRequestProxy requestADs;
    /**
     * Posts the banner request without a body. The proxy comes from initRQs if it has not been
     * built yet.
     */
    private void rqADs() {
        if (requestADs == null) {
            initRQs();
        }

        requestADs.cancel();
        requestADs.post();
    }

    private JsonRequestProxy requestColumns;
    /**
     * Asks only for first-level columns: codeLevel 1 with needChildren false. If building the body
     * throws a JSONException, the stack trace is printed and no request is posted.
     */
    private void rqColumns() {
        if (requestColumns == null) {
            initRQs();
        }

        requestColumns.cancel();

        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("needChildren", false);
            jsonRequest.put("codeLevel", 1);
            requestColumns.post(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds both request proxies and their listeners at once. A second call would replace both,
     * so each rq method calls it only while its own proxy is null. The ad query passes the literal
     * "00", where FoodGroupActivity passes a column's class code.
     */
    private void initRQs() {
        requestADs = new JsonRequestProxy(URL.queryFoodADs("00"));
        requestADs.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Each element of the response's "data" array is read as a string and
                        // becomes one banner image path. If "data" is absent, the exception is
                        // printed and the banner stays as it was.
                        JSONArray data = response.getJSONArray("data");
                        String[] paths = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            paths[i] = data.getString(i);
                        }

                        viewPagerProxy.setPaths(paths);
                        // The indicator is bound only after setPaths has given the pager its
                        // pages.
                        mCirclePageIndicator.setViewPager(viewPager);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        requestColumns = new JsonRequestProxy(URL.queryFoodColumns());
        requestColumns.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        JSONArray data = response.getJSONArray("data");
                        // The old columns are dropped before parsing, so each response replaces
                        // the grid's contents instead of adding to them.
                        mDatas.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            // Gson matches JSON keys to ColumnItem field names. Keys with no
                            // matching field are ignored, and fields with no matching key stay
                            // null or 0.
                            ColumnItem columnItem = gson.fromJson(data.getJSONObject(i).toString(), ColumnItem.class);
                            mDatas.add(columnItem);
                        }
                        mColumnAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Serializable so that single items, and ArrayLists of them, can travel as Intent extras to
     * FoodGroupActivity, FoodClassActivity and FoodListActivity. The field names must match the
     * server's JSON keys, because Gson fills the fields by name.
     */
    public static class ColumnItem implements Serializable{
        private String classCode;
        private String classImgPath;
        private String className;
        private int codeLevel;

        public String getClassCode() {
            return classCode;
        }

        public void setClassCode(String classCode) {
            this.classCode = classCode;
        }

        public String getClassImgPath() {
            return classImgPath;
        }

        public void setClassImgPath(String classImgPath) {
            this.classImgPath = classImgPath;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public int getCodeLevel() {
            return codeLevel;
        }

        public void setCodeLevel(int codeLevel) {
            this.codeLevel = codeLevel;
        }
    }
}
