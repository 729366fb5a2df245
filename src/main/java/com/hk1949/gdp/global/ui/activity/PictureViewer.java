/*
 * Full-screen image viewer that builds a black-backed zoomable view in code rather than from a
 * layout. It loads the address passed in the intent and closes on any tap.
 */
package com.hk1949.gdp.global.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.ZoomImageView;

/**
 * 全屏查看一张图片，可双指缩放，点击关闭。图片地址由 "url" 传入（http 地址或 file:// 本地路径）。
 */
public class PictureViewer extends BaseActivity {

    /**
     * Callers must put the image address under this intent extra key.
     */
    public static final String KEY_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZoomImageView imageView = new ZoomImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        // A tap anywhere on the image finishes the activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);
        // If the extra is missing, null is passed on to the loader.
        ImageLoader.displayImage(getIntent().getStringExtra(KEY_URL), imageView, R.drawable.default_error);
    }
}
