/*
 * Builds the order detail screen in code, with no layout resource: a vertical, horizontally
 * centred column holding a title and a notice that there are no details. Nothing is read from the
 * intent, so every launch shows the same two lines.
 */
package com.hk1949.gdp.mine.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.utils.DensityUtil;

/**
 * "我的订单"列表中某个订单的详情页。列表的行还不带订单数据，启动时也不传订单，所以只显示标题和无详情的提示。
 */
public class OrderDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 20 dp is converted to pixels once and reused for the outer padding and for the gap above
        // the notice.
        int padding = (int) DensityUtil.fromDpToPx(20);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(this);
        tvTitle.setText("订单详情");
        tvTitle.setTextSize(18);
        tvTitle.setTextColor(Color.BLACK);
        root.addView(tvTitle);
        TextView tvEmpty = new TextView(this);
        tvEmpty.setText("暂无订单详情");
        tvEmpty.setPadding(0, padding, 0, 0);
        root.addView(tvEmpty);
        setContentView(root);
    }
}
