/*
 * Popup window holding one cyclic number wheel whose items start at 1, shown two-digit and
 * positioned at the number given to the constructor, with cancel and confirm buttons. The wheel
 * index is the number minus one, and getNumber adds the one back. Both buttons hand control to the
 * Callback when one is set and otherwise just dismiss; the callback receives no value, so the
 * caller reads getNumber itself and is responsible for dismissing.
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

@SuppressWarnings("ALL")
public class AgeNumberPickerPopWindow extends PopupWindow implements View.OnClickListener {

    private Context context;

    private LayoutInflater mInflater;

    private View ageView;

    private WheelView numView1;

    boolean dayMode;

    Callback mCallback;

    Button btnCancel, btnConfirm;

    boolean isChooseEndTime;

    /**
     * Starting value; the wheel is positioned at index number - 1, so 30 selects the 30th item.
     */
    int number;

    public interface Callback {
        void cancel();

        void yes();
    }

    public AgeNumberPickerPopWindow(Context context, int number) {
        this.context = context;
        this.number = number;
        initWindow();
    }

    private void initWindow() {
        mInflater = LayoutInflater.from(context);
        ageView = mInflater.inflate(R.layout.wheel_number_picker, null);
        numView1 = (WheelView) ageView.findViewById(R.id.numView1);

        btnCancel = (Button) ageView.findViewById(R.id.btn_cancel);
        btnConfirm = (Button) ageView.findViewById(R.id.btn_confirm);
        initWheel();
    }

    /**
     * Scroll events are registered but ignored; the selection is read only through getNumber.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {

        }
    };

    private void initWheel() {
        NumericWheelAdapter mNumericWheelAdapter1 = new NumericWheelAdapter(
                context, 1, 100, 1, "%02d");
        mNumericWheelAdapter1.setLabel("");
        numView1.setViewAdapter(mNumericWheelAdapter1);
        // Cyclic, so scrolling past the last item wraps around to the first.
        numView1.setCyclic(true);
        numView1.setVisibleItems(7);
        numView1.addScrollingListener(scrollListener);
        // Converts the one-based number to the wheel's zero-based index.
        numView1.setCurrentItem(number - 1);
        setContentView(ageView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable so the popup takes focus while it is shown.
        setFocusable(true);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    public NumberPickBean getNumber() {
        NumberPickBean time = new NumberPickBean();
        // Index 29 maps back to 30, the inverse of the offset applied in initWheel.
        time.number = numView1.getCurrentItem() + 1;
        return time;
    }

    public static class NumberPickBean implements Cloneable {
        public int number;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                if (mCallback != null) {
                    mCallback.cancel();
                } else {
                    dismiss();
                }
                break;
            case R.id.btn_confirm:
                // With a callback set, the popup stays open until the callback dismisses it.
                if (mCallback != null) {
                    mCallback.yes();
                } else {
                    dismiss();
                }
                break;
        }
    }

    public void setCallBack(Callback callback) {
        mCallback = callback;
    }
}
