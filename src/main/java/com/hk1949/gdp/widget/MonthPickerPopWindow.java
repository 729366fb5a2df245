package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 从底部弹出的年、月滚轮。设置了 Callback 时，"确定""取消"只回调，由回调方决定何时 dismiss。
 */
public class MonthPickerPopWindow extends PopupWindow {

    private final DateWheels mWheels;
    private Callback mCallback;

    /**
     * @param initDate 初始日期，格式 yyyyMMdd，取其年月；为空或格式不对时为本月
     */
    public MonthPickerPopWindow(Context context, String initDate) {
        super(context);
        mWheels = new DateWheels(context, initDate, false, false);
        setContentView(DateWheels.buildPanel(context, mWheels, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.cancel();
                } else {
                    dismiss();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.yes();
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

    public void setCallBack(Callback callback) {
        mCallback = callback;
    }

    public int getCurrentYear() {
        return mWheels.getYear();
    }

    /**
     * @return 1 到 12
     */
    public int getCurrentMonth() {
        return mWheels.getMonth();
    }

    public interface Callback {
        void yes();

        void cancel();
    }
}
