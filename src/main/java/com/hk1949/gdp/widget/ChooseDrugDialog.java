/*
 * Shows a dialog with three wheel pickers filled from the drugs, nums and units arrays given to
 * the constructor, and reports the chosen positions. The constructor stores the arrays before it
 * builds the view, so they are in place before any adapter is asked for its count. Each wheel
 * adapter reads its array from the enclosing dialog when asked, rather than holding its own copy.
 * Pressing yes closes the dialog and then passes the three current wheel indices to the registered
 * listener; pressing no only closes it.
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

public class ChooseDrugDialog extends Dialog {

    private LayoutInflater inflater;

    private Context mContext;

    private Button btn_yes, btn_no;
    private WheelView wheelview1, wheelview2, wheelview3;

    private OnDataChangedListener mOnDataChangedListener;

    /**
     * Backing data for the first, second and third wheels. Each must be non-null, because the
     * adapters read length and elements directly. The indices handed to the listener are positions
     * in these arrays.
     */
    private String[] drugs, nums, units;

    /**
     * The theme id goes to Dialog. The view is built here, so the dialog can be shown as soon as
     * it is constructed.
     */
    public ChooseDrugDialog(Context context, int theme, String[] drugs,
                            String[] nums, String[] units) {
        super(context, theme);
        this.drugs = drugs;
        this.nums = nums;
        this.units = units;
        this.mContext = context;
        initView();
    }

    /**
     * Optional. With no listener set, pressing yes just closes the dialog and nothing is reported.
     */
    public void setOnDataChangedListener(
            OnDataChangedListener mOnDataChangedListener) {
        this.mOnDataChangedListener = mOnDataChangedListener;
    }

    /**
     * Sets the window width to 90% of the display width in pixels, truncated by the int cast: a
     * 1080-pixel display gives 972, and a 1079-pixel one gives 971. The height attribute is left
     * unchanged.
     */
    private void publicDisplay() {
        WindowManager manager = getWindow().getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (outMetrics.widthPixels * 0.9);
        getWindow().setAttributes(params);
    }

    /**
     * Builds the dialog from the dialog_choose_three layout with MyListeners2 on the buttons. That
     * layout must contain btn_no, btn_yes and wheelview1 to wheelview3.
     */
    private void initViewThree() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_choose_three, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        publicDisplay();
        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no.setOnClickListener(new MyListeners2());
        btn_yes.setOnClickListener(new MyListeners2());
        initWheel2(view);
    }

    /**
     * Inflates dialog_choose_double at full width and wrapped height, then narrows the window
     * through publicDisplay. The layout must hold btn_no, btn_yes and wheelview1 to wheelview3;
     * otherwise findViewById returns null and the calls that follow throw.
     */
    private void initView() {
        inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.dialog_choose_double, null);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        publicDisplay();
        btn_no = (Button) view.findViewById(R.id.btn_no);
        btn_yes = (Button) view.findViewById(R.id.btn_yes);
        btn_no.setOnClickListener(new MyListeners());
        btn_yes.setOnClickListener(new MyListeners());
        initWheel(view);
    }

    /**
     * Binds each wheel to its own adapter: wheelview1 to drugs, wheelview2 to nums and wheelview3
     * to units.
     */
    private void initWheel(View view) {
        wheelview1 = (WheelView) view.findViewById(R.id.wheelview1);
        wheelview2 = (WheelView) view.findViewById(R.id.wheelview2);
        wheelview3 = (WheelView) view.findViewById(R.id.wheelview3);
        wheelview1.setViewAdapter(new WheelViewAdapter1(mContext));
        wheelview2.setViewAdapter(new WheelViewAdapter2(mContext));
        wheelview3.setViewAdapter(new WheelViewAdapter3(mContext));
    }

    private void initWheel2(View view) {
        wheelview1 = (WheelView) view.findViewById(R.id.wheelview1);
        wheelview2 = (WheelView) view.findViewById(R.id.wheelview2);
        wheelview3 = (WheelView) view.findViewById(R.id.wheelview3);
        wheelview1.setViewAdapter(new WheelViewAdapter1(mContext));
        wheelview2.setViewAdapter(new WheelViewAdapter2(mContext));
        wheelview3.setViewAdapter(new WheelViewAdapter3(mContext));
    }

    /**
     * The three adapters share the same text size and colour and differ only in which array they
     * expose. An index outside that array throws ArrayIndexOutOfBoundsException.
     */
    private class WheelViewAdapter1 extends AbstractWheelTextAdapter {

        protected WheelViewAdapter1(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return drugs.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return drugs[index];
        }

    }


    private class WheelViewAdapter2 extends AbstractWheelTextAdapter {

        protected WheelViewAdapter2(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return nums.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return nums[index];
        }

    }

    private class WheelViewAdapter3 extends AbstractWheelTextAdapter {

        protected WheelViewAdapter3(Context context) {
            super(context);
            setTextSize(17);
            setTextColor(Color.parseColor("#333333"));
        }

        @Override
        public int getItemsCount() {
            return units.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return units[index];
        }

    }

    /**
     * Implementers must provide both callbacks, but the click handlers in this dialog only call
     * the three-argument form, passing indices in the order drugs, nums, units.
     */
    public interface OnDataChangedListener {
        public void onDataChanged(int item1, int item2);

        public void onDataChanged(int item1, int item2, int item3);
    }

    /**
     * On yes, the dialog is dismissed before the listener runs, so anything the listener shows
     * appears after this dialog has closed. dismiss is only called while the dialog is showing.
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
                        // Reports the wheels' current item indices. For example, 2, 0, 1 means
                        // drugs[2], nums[0] and units[1].
                        mOnDataChangedListener.onDataChanged(
                                wheelview1.getCurrentItem(),
                                wheelview2.getCurrentItem(),
                                wheelview3.getCurrentItem());
                    }
                    break;
            }

        }
    }

    /**
     * Handles clicks the same way as MyListeners. It is the handler that initViewThree attaches.
     */
    private final class MyListeners2 implements View.OnClickListener {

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
                        mOnDataChangedListener.onDataChanged(
                                wheelview1.getCurrentItem(),
                                wheelview2.getCurrentItem(),
                                wheelview3.getCurrentItem());
                    }
                    break;
            }

        }
    }
}
