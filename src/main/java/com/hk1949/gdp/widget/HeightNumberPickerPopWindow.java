/*
 * A full-width popup holding one cyclic number wheel from min to max in steps of one, with cancel
 * and confirm buttons. The constructor stores the range and starting number before building the
 * views, because initWheel reads them to place the wheel. getNumber turns the wheel position back
 * into a number. The buttons call a Callback if one is set, or else just dismiss the popup.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.Logger;

public class HeightNumberPickerPopWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View heightView;
    private LayoutInflater mInflater;
    private WheelView numView1;
    Button btnCancel;
    Button btnConfirm;
    int number;
    boolean dayMode;
    private int minValue;
    private int maxValue;
    boolean isChooseEndTime = false;

    public static class NumberPickBean implements Cloneable {
        public int number = 0;
    }

    public HeightNumberPickerPopWindow(Context context, int number, int min, int max) {
        this.context = context;
        this.number = number;

        this.minValue = min;
        this.maxValue = max;

        initWindow(minValue, maxValue);
    }

    private void initWindow(int min, int max) {
        mInflater = LayoutInflater.from(context);
        heightView = mInflater.inflate(R.layout.wheel_number_picker, null);
        numView1 = (WheelView) heightView.findViewById(R.id.numView1);

        btnCancel = (Button) heightView.findViewById(R.id.btn_cancel);
        btnConfirm = (Button) heightView.findViewById(R.id.btn_confirm);

        initWheel(min, max);
    }

    private void initWheel(int min, int max) {
        // Numbers are padded to at least two digits, e.g. 5 shows as 05.
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(context, min , max, 1, "%02d");
        numericWheelAdapter.setLabel("");
        numView1.setViewAdapter(numericWheelAdapter);
        // Cyclic, so scrolling past max wraps around to min.
        numView1.setCyclic(true);
        numView1.setVisibleItems(7);

        numView1.addScrollingListener(scrollListener);
        Logger.e("wren", "--heightPopWindow number value--"+number);
        // The wheel index is an offset from min, e.g. min 100 and number 170 select item 70.
        numView1.setCurrentItem(number - min);

        setContentView(heightView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Both callbacks are empty, so registering this listener changes nothing.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

        }
    };

    public NumberPickBean getNumber() {
        NumberPickBean n = new NumberPickBean();

        // Reverses the offset used in initWheel, e.g. item 70 with min 100 gives 170.
        n.number = numView1.getCurrentItem() + minValue;
        Logger.e("wren","-getNumber()-bean.number--"+n.number+" minValue ="+minValue);
        return n;
    }

    public interface Callback {
        void yes();
        void cancel();
    }

    Callback mCallback = null;

    @Override
    public void onClick(View v) {
        // With a Callback set, the popup is not dismissed here, so the callback must dismiss it if
        // needed.
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (mCallback != null) {
                    mCallback.cancel();
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_confirm:
                if (mCallback != null) {
                    mCallback.yes();
                } else {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setCallBack(Callback callback) {
        // Replaces any earlier callback; passing null returns both buttons to a plain dismiss.
        mCallback = callback;
    }
}
