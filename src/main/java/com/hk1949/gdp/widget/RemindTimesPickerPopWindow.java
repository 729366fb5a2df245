/*
 * Popup with three cyclic wheels and cancel and confirm buttons. All three wheels share one
 * TimesWheelAdapter built from minValue and maxValue, a fixed step argument and a two-digit
 * format. The constructor inflates the layout, binds the wheels and buttons, and sets the width,
 * background and focus. Button clicks go to the Callback when one is set; otherwise they simply
 * dismiss the popup. Callers read selections either as raw wheel indices from getTimeItemArray, or
 * through getNumber as the first wheel's index offset by minValue.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.TimesWheelAdapter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.Logger;

public class RemindTimesPickerPopWindow extends PopupWindow implements View.OnClickListener {


    private LayoutInflater mInflater;
    private Context context;
    private View remindTimeView;
    private int minValue;
    private int maxValue;
    boolean isChooseEndTime;

    boolean dayMode;

    private WheelView time_1;
    private WheelView time_2;
    private WheelView time_3;

    int number;

    Button btnCancel;
    Button btnConfirm;

    public RemindTimesPickerPopWindow(Context ctx, int number, int minValue, int maxValue) {
        context = ctx;
        this.number = number;
        this.minValue = minValue;
        this.maxValue = maxValue;
        initWindow(minValue, maxValue);
    }


    private void initWindow(int minValue, int maxValue) {

        mInflater = LayoutInflater.from(context);
        // The layout is inflated without a parent and only becomes the popup's content in
        // initWheel.
        remindTimeView = mInflater.inflate(R.layout.wheel_remind_times_picker, null);
        time_1 = (WheelView) remindTimeView.findViewById(R.id.time_1);
        time_2 = (WheelView) remindTimeView.findViewById(R.id.time_2);
        time_3 = (WheelView) remindTimeView.findViewById(R.id.time_3);
        btnCancel = (Button) remindTimeView.findViewById(R.id.btn_cancel);
        btnConfirm = (Button) remindTimeView.findViewById(R.id.btn_confirm);
        initWheel(minValue, maxValue);
    }

    private void initWheel(int minValue, int maxValue) {
        // One adapter instance is shared by all three wheels, so they list the same items and
        // their indices refer to the same sequence.
        TimesWheelAdapter adapter = new TimesWheelAdapter(context, minValue, maxValue, 10 * 60 * 1000, "%02d");
        adapter.setLabel("");
        time_1.setViewAdapter(adapter);
        time_1.setCyclic(true);
        time_1.setVisibleItems(5);
        time_1.addScrollingListener(scrollListener);
        time_1.setCurrentItem(4);
        time_2.setViewAdapter(adapter);
        time_2.setCyclic(true);
        time_2.setVisibleItems(5);
        time_2.addScrollingListener(scrollListener);
        time_2.setCurrentItem(40);
        time_3.setViewAdapter(adapter);
        time_3.setCyclic(true);
        time_3.setVisibleItems(5);
        time_3.addScrollingListener(scrollListener);
        time_3.setCurrentItem(82);
        setContentView(remindTimeView);
        // MATCH_PARENT width makes the popup span its anchor area, and the height wraps the wheel
        // layout.
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    public NumberPickBean getNumber() {
        NumberPickBean bean = new NumberPickBean();
        // Adds minValue to the first wheel's index. For example, minValue 5 with index 3 gives 8.
        // Only time_1 is read.
        bean.number = time_1.getCurrentItem() + minValue;
        Logger.e("rose", "-getNumber()-bean.number--" + bean.number + " minValue =" + minValue);
        return bean;
    }

    public int[] getTimeItemArray() {
        // Returns raw indices, not displayed values, in the order time_1, time_2, time_3.
        return new int[]{time_1.getCurrentItem(), time_2.getCurrentItem(), time_3.getCurrentItem()};

    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
        }
    };

    @Override
    public void onClick(View v) {
        // When a callback is set, neither button dismisses the popup, so the callback's yes or
        // cancel must call dismiss itself.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (null != mCallback) {
                    mCallback.cancel();
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_confirm:
                if (null != mCallback) {
                    mCallback.yes();
                } else {
                    dismiss();
                }
                break;
        }
    }

    /**
     * getNumber fills a new instance on each call.
     */
    public static class NumberPickBean implements Cloneable {
        public int number;
    }

    public interface Callback {
        void yes();

        void cancel();
    }

    Callback mCallback;

    /**
     * Passing null brings back the plain dismiss behaviour for both buttons.
     */
    public void setCallBack(Callback callback) {
        mCallback = callback;
    }

}
