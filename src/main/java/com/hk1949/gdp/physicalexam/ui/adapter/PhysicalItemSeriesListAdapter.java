/*
 * List adapter for the exam items of one category; each row is a TextView with the item name, and
 * tapping it starts WebViewerActivity on that item's detail URL. openItemDetail is package-visible
 * and shared with ItemByIconAdapter.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.physicalexam.data.model.CatesExamCode;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 一个分类下的体检项目：每行为项目名称，点击打开该项目的解读页面。
 */
public class PhysicalItemSeriesListAdapter extends BaseListAdapter<CatesExamCode> {

    /**
     * Takes the list before the activity, the reverse of the base class constructor it passes them
     * to.
     */
    public PhysicalItemSeriesListAdapter(ArrayList<CatesExamCode> datas, Activity activity) {
        super(activity, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName = (TextView) convertView;
        if (tvName == null) {
            tvName = new TextView(mContext);
            int padding = (int) DensityUtil.fromDpToPx(14);
            tvName.setPadding(padding, padding, padding, padding);
            tvName.setTextSize(16);
            tvName.setTextColor(Color.BLACK);
        }
        final CatesExamCode item = getItem(position);
        tvName.setText(item.getPhysicalName());
        // The listener is reset on every call, so a reused row opens the item now at its position
        // and not the one it showed before.
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItemDetail(v, item);
            }
        });
        return tvName;
    }

    /**
     * 打开体检项目的解读页面，与项目百科的其他列表相同。
     */
    static void openItemDetail(View v, CatesExamCode item) {
        // Starts from the tapped view's context and passes the item name under "title" and the URL
        // built from its id under "URL".
        Intent intent = new Intent(v.getContext(), WebViewerActivity.class);
        intent.putExtra("title", item.getPhysicalName());
        intent.putExtra("URL", URL.queryDetailExams(item.getPhysicalIdNo()));
        v.getContext().startActivity(intent);
    }
}
