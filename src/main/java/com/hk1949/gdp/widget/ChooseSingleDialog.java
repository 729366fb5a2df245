/*
 * Shows one wheel picker over the values array and reports the chosen index. The constructor
 * stores the array and context, inflates dialog_choose_single, sets the window to 90% of the
 * display width and binds the wheel to an adapter that reads values when asked. Pressing yes
 * closes the dialog and passes the wheel's current index to the listener if one is set; pressing
 * no only closes it.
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

public class ChooseSingleDialog extends Dialog {

    private LayoutInflater inflater;

    private Context mContext;

    private Button btn_yes, btn_no;
    private WheelView wheelview1;

    private OnDataChangedListener mOnDataChangedListener;

    /**
     * Must be non-null, because the adapter reads its length and elements directly. The reported
     * position is an index into this array.
     */
    private String[] values;


    public ChooseSingleDialog(Context context, int theme, String[] values) {
        super(context, theme);
        this.values = values;
        this.mContext = context;
        initView();
    }

    public void setOnDataChangedListener(
            OnDataChangedListener mOnDataChangedListener) {
        this.mOnDataChangedListener = mOnDataChangedListener;
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_choose_single, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        WindowManager manager = getWindow().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the display width times 0.9, truncated by the int cast; for example, 720
        // pixels gives 648.
        params.width = (int) (outMetrics.widthPixels * 0.9);
        getWindow().setAttributes(params);
        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no.setOnClickListener(new MyListeners());
        btn_yes.setOnClickListener(new MyListeners());
        initWheel(view);
    }

    private void initWheel(View view) {
        wheelview1 = (WheelView) view.findViewById(R.id.wheelview1);
        wheelview1.setViewAdapter(new WheelViewAdapter1(mContext));
    }


    /**
     * Each index the wheel asks for maps straight to values[index], drawn at text size 17 in
     * #333333.
     */
    private class WheelViewAdapter1 extends AbstractWheelTextAdapter {

        protected WheelViewAdapter1(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return values.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return values[index];
        }

    }

    public interface OnDataChangedListener {
        public void onDataChanged(int position);
    }

    /**
     * The dialog is dismissed before the listener runs. Without a listener, yes behaves like no.
     */
    private final class MyListeners implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btn_no:
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
                case R.id.btn_yes:
                    if (isShowing()) {
                        dismiss();
                    }
                    if (mOnDataChangedListener != null) {
                        // For example, with values {"a","b","c"} and the wheel on "c", the
                        // listener receives 2.
                        mOnDataChangedListener.onDataChanged(
                                wheelview1.getCurrentItem());
                    }
                    break;
            }

        }
    }

}
