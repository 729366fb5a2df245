/*
 * Shows the size of the app's cache directory and lets the user clear cached data after confirming
 * in a dialog. initValue measures getCacheDir once at creation and writes the formatted size into
 * the label. Tapping the row opens a two-button dialog. Confirming passes the cache_ prefix to
 * CacheUtil's clear routine, clears the image loader's disk and memory caches, then shows a toast;
 * cancelling only closes the dialog.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NormalDialog;

public class SystemSettingActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private RelativeLayout layoutClearCache; // 清除缓存
    private TextView tvCacheValue; // 清除缓存值
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting);

        initView();
        initValue();
        initEvent();
        initRequest();

    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        layoutClearCache = (RelativeLayout) findViewById(R.id.layout_clear_cache);
        tvCacheValue = (TextView) findViewById(R.id.tv_cache_value);
    }

    @Override
    protected void initValue() {
        try {
            // Any failure while measuring or formatting is caught and printed, which leaves the
            // label at its layout default.
            long size = CacheUtil.getInstance().getFolderSize(getCacheDir());
            String cacheSize = CacheUtil.getFormatSize(size);
            Logger.e("gjj 缓存","size value:" + size + " cacheSize value:" + cacheSize);
            tvCacheValue.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        layoutClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChearCacheDialog();
                // Runs as soon as the dialog is shown, before the user picks either button.
                tvCacheValue.setText("");

            }
        });
    }

    /**
     * 清理缓存
     */
    private void showChearCacheDialog() {

        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定要清除最近浏览的医生、图片等缓存信息？");
        dialog.setChoiceOneButton("清除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the clearing calls run.
                dialog.dismiss();
                // The literal prefix is handed to CacheUtil; the image loader's caches are cleared
                // separately below.
                CacheUtil.getInstance(getActivity()).clearCache("cache_");
                BaseApplication.getInstance().getImageLoader().clearDiskCache();
                BaseApplication.getInstance().getImageLoader().clearMemoryCache();
                ToastFactory.showToast(getActivity(),"缓存已清除");

            }
        });
        dialog.setChoiceTwoListener("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no cache is touched.
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void initRequest() {

    }
}
