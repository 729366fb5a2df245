/*
 * Shows a two-wheel picker and hands the chosen pair to a registered listener when the confirm
 * button is pressed. The first wheel offers whole degrees from wv1_array and the second offers
 * tenths from wv2_array. The constructor builds everything at once: initView inflates the layout,
 * sizes the window and wires the buttons, then initWheel attaches one adapter per wheel. Both
 * adapters and the click handler read the same static arrays, so a wheel's current item is always
 * an index into its matching array.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.hk1949.gdp.R;

/**
 * 选择温度的dialog
 *
 */
public class ChooseTemperatureDialog extends Dialog {

    private Context mContext;
    private LayoutInflater inflater;
    private WheelView wv1, wv2;
    private Button btn_no, btn_yes;
    /**
     * Index i on the first wheel maps to wv1_array[i], so adding or reordering entries changes
     * what each wheel position reports.
     */
    public static final String[] wv1_array = {"35", "36", "37", "38", "39", "40"};
    public static final String[] wv2_array={".0",".1",".2",".3",".4",".5",".6",".7",".8",".9"};

    public ChooseTemperatureDialog(Context context, int style) {
        super(context, style);
        mContext = context;
        initView();
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_choose_temperature, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Replaces the MATCH_PARENT width set above with 90% of the screen width, truncated; a
        // 1080-pixel-wide display gives 972.
        lp.width = (int) (dm.widthPixels * 0.9);
        getWindow().setAttributes(lp);

        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no.setOnClickListener(new MyListeners());
        btn_yes.setOnClickListener(new MyListeners());

        initWheel(view);
    }

    private void initWheel(View view) {
        wv1 = (WheelView) view.findViewById(R.id.wv_1);
        wv2 = (WheelView) view.findViewById(R.id.wv_2);
        // Each adapter's item count is its array's length, so getCurrentItem on either wheel stays
        // inside the matching array.
        wv1.setViewAdapter(new WV1Adapter(mContext));
        wv2.setViewAdapter(new WV2Adapter(mContext));
    }

    private class WV1Adapter extends AbstractWheelTextAdapter {
        protected WV1Adapter(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return wv1_array.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return wv1_array[index];
        }
    }
    private class WV2Adapter extends AbstractWheelTextAdapter {
        protected WV2Adapter(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return wv2_array.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The degree sign is added only to the shown text; the value passed to the listener
            // comes from wv2_array without it.
            return wv2_array[index]+"℃";
        }
    }

    private final class MyListeners implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_no:
                    if (isShowing()) {
                        // The no button only closes the dialog and never calls the listener.
                        dismiss();
                    }
                    break;
                case R.id.btn_yes:
                    if (isShowing()) {
                        dismiss();
                    }
                    // The listener runs after the dialog is dismissed; with no listener set,
                    // confirming just closes it.
                    if (mOnDataChangedListener != null) {
                        // substring(0, 2) keeps the whole two-character entry, so wheels at
                        // indexes 2 and 5 report "37" and ".5".
                        mOnDataChangedListener.onDataChanged(wv1_array[wv1.getCurrentItem()],wv2_array[wv2.getCurrentItem()].substring(0,2));
                    }
                    break;
            }
        }
    }

    private OnDataChangedListener mOnDataChangedListener;

    public interface OnDataChangedListener {
        void onDataChanged(String t1, String t2);
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        mOnDataChangedListener = onDataChangedListener;
    }
}
