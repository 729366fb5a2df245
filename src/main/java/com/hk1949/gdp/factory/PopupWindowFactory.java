/*
 * Instance methods that build a PopupWindow, set its size, animation, background and touch
 * handling, show it as a drop-down under an anchor view, and return it. The layout-id version dims
 * the whole activity while it is open and restores full brightness on dismiss. The view version
 * instead gives the popup a translucent black background and closes when its content is tapped.
 */
package com.hk1949.gdp.factory;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hk1949.gdp.R;

/**
 * 描述: PopupWindow工厂
 */
public class PopupWindowFactory {

    /**
     * 获取一个PopupWindow
     *
     * @param activity 当前Activity
     * @param layoutId 待添加的布局
     * @param clickView 作为显示位置锚点的view
     */
    public PopupWindow getNewInstance(final Activity activity, int layoutId, View clickView) {
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // Screen size is read first because the popup height is half of heightPixels, e.g. a 1920
        // px screen gives a 960 px popup, set in the constructor below.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        //添加内容布局
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated with no parent, so layout params on the root of layoutId are not applied; width
        // and height come from the PopupWindow constructor instead.
        View contentView = layoutInflater.inflate(layoutId, null, false);
        // 创建PopupWindow
        PopupWindow mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, dm.heightPixels / 2, false);
        mPopupWindow.setContentView(contentView);
        //设置背景变暗
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The activity window is dimmed to half opacity before the popup shows; the dismiss
        // listener below is the only place in this method that sets it back to 1.
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);
        //关闭时恢复背景亮度
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reads the window params again at dismiss time rather than reusing the earlier
                // object.
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
            }
        });

        //设置动画
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // or the back key close the popup, which then runs the brightness restore.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        //刷新状态
        mPopupWindow.update();
        //显示位置
        mPopupWindow.showAsDropDown(clickView);
        // The popup is already showing when returned; callers keep the reference to dismiss it.
        return mPopupWindow;
    }

    /**
     * 获取一个PopupWindow
     *
     * @param activity 当前Activity
     * @param contentView 内容布局
     * @param clickView 作为显示位置锚点的view
     */
    public PopupWindow getNewInstance(final Activity activity, View contentView, View clickView) {
        // 获取屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // 创建PopupWindow
        final PopupWindow mPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, false);
        //设置布局显示
        mPopupWindow.setContentView(contentView);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow.dismiss();
            }
        });
        //设置动画
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        //设置mPopupWindow背景半透明
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#000000"));
        // Alpha 80 out of 255 makes the black background about 31% opaque, so the screen behind
        // shows through.
        dw.setAlpha(80);
        mPopupWindow.setBackgroundDrawable(dw);

        // With focus off, key events such as back go to the activity rather than to this popup.
        mPopupWindow.setOutsideTouchable(true);
        //设置PopupWindow不能获取焦点
        mPopupWindow.setFocusable(false);
        //刷新状态
        mPopupWindow.update();
        //点击内容布局时隐藏
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the content view closes the popup; child views that handle their own
                // clicks keep those taps and do not reach this listener.
                mPopupWindow.dismiss();
            }
        });

        //显示位置
        mPopupWindow.showAsDropDown(clickView);
        // Returned while already showing below clickView.
        return mPopupWindow;
    }
}
