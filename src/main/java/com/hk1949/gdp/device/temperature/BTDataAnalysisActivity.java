/*
 * Shows temperature analysis as swipeable pages of TemperatureAnalysisSinglePageFragment, each
 * told its page number and a page size of 7. The pager first gets a one-page adapter. Outside
 * guide mode, a query asking for one record is sent only to learn totalRecord. The adapter is then
 * replaced with one sized to that count and scrolled to its last position. Pager positions run
 * opposite to page numbers, so the last position shows page 1.
 */
package com.hk1949.gdp.device.temperature;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BTDataAnalysisActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The same page size drives both the page-count math and what each fragment is told to load,
     * so the two stay consistent.
     */
    private static final int EACH_PAGE_ITEM_NUM = 7;

    private LinearLayout lay_right_text;
    ViewPager mViewPager;

    JsonRequestProxy rq_temperature;

    private ImageView iv_topLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btdata_analysis);
        initViews();
        initRQs();
        try {
            if (!AppConfig.isGuideMode()) {
                rqTemperature();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initRQs() {
        rq_temperature = new JsonRequestProxy(URL.queryTemperature(mUserManager.getToken()));
        rq_temperature.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                JSONObject jo = getSussessJSON(response);
                if (jo != null) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");

                        int pageNum = 0;
                        // Ceiling division: 15 records give 15/7 = 2 with remainder 1, so 3 pages;
                        // 14 records give exactly 2.
                        if (totalRecord % EACH_PAGE_ITEM_NUM == 0) {
                            pageNum = totalRecord / EACH_PAGE_ITEM_NUM;
                        } else {
                            pageNum = totalRecord / EACH_PAGE_ITEM_NUM + 1;
                        }

                        // With zero records, the one-page adapter from initViews stays in place.
                        if (totalRecord > 0) {
                            MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), pageNum);
                            mViewPager.setAdapter(viewPagerAdapter);
                            // The last position maps to page 1 through the reversal in getItem.
                            mViewPager.setCurrentItem(pageNum - 1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {
            }
        });
    }

    private void rqTemperature() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("personIdNo", mUserManager.getPersonId());
        // One record per page is enough because only totalRecord is read from the reply.
        jo.put("pageNo", 1);
        jo.put("pageCount", 1);
        sendRQ(rq_temperature, jo);
    }

    private void initViews() {
        setTitle("体温数据分析");
        setLeftImageButtonListener(finishActivity);

        mViewPager = (ViewPager) findViewById(R.id.vPager);
        // Gives the pager one page before the count arrives; in guide mode it is the only adapter
        // ever set.
        MyViewPagerAdapter viewPagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager(), 1);
        mViewPager.setAdapter(viewPagerAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_left) {
            onBackPressed();
        }
    }

    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {
        int totalPageNum;

        public MyViewPagerAdapter(FragmentManager fm, int pageNum) {
            super(fm);
            this.totalPageNum = pageNum;
            // totalPageNum is assigned just above, so getCount already reports the new size here.
            Logger.e("总页数 " + getCount());
        }

        @Override
        public Fragment getItem(int position) {
            // Reverses order: with 3 pages, position 0 asks for page 3 and position 2 for page 1.
            int index = (getCount() - position); //page=1 开始
            Logger.e("getItem " + position + " pageCount " + index);
            return TemperatureAnalysisSinglePageFragment.newInstance(index, EACH_PAGE_ITEM_NUM); //page=1 开始
        }

        @Override
        public int getCount() {
            return totalPageNum;
        }

    }

    /**
     * Formats Y-axis labels with at most one decimal and no trailing zero, e.g. 37.0 shows as "37"
     * and 36.5 as "36.5".
     */
    public static class MyYAxisValueFormatter implements YAxisValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("#.#");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(value);
        }
    }

}
