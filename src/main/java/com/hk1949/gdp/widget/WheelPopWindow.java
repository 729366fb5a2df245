/*
 * Subclasses pass in a DateWheels, and the constructor builds the panel around it with a cancel
 * handler and a confirm handler. Both check mButtons when clicked, so setButtons may be called at
 * any time after construction. The window spans the full width, wraps its height and is focusable
 * with a white background.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 从底部弹出的滚轮窗口（DateWheels 加"取消""确定"）。设置了 Buttons 时两个按钮只回调，由回调方决定何时
 * dismiss；没有时两个按钮都直接关闭。
 */
public abstract class WheelPopWindow extends PopupWindow {

    public interface Buttons {
        void yes();

        void cancel();
    }

    protected final DateWheels mWheels;
    /**
     * Null until a subclass sets it; while it is null, both buttons just dismiss.
     */
    private Buttons mButtons;

    protected WheelPopWindow(Context context, DateWheels wheels) {
        super(context);
        mWheels = wheels;
        setContentView(DateWheels.buildPanel(context, wheels, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtons != null) {
                    mButtons.cancel();
                } else {
                    dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mButtons != null) {
                    mButtons.yes();
                } else {
                    dismiss();
                }
            }
        }));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    protected void setButtons(Buttons buttons) {
        mButtons = buttons;
    }
}
