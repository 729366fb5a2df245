/*
 * Shows a list of items on a single wheel in a dialog that is 80% of the screen width, and reports
 * the chosen index when the confirm button is pressed. The constructor runs its setup in a fixed
 * order: view lookup, adapter setup, button wiring, then window sizing. setData can supply the
 * list later or replace it, and it rebuilds the adapter each time. Each row's label comes from the
 * Displayer if one is set, and otherwise from the wheel adapter's default text. The listener
 * receives only the position, so callers map it back to their own list.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.hk1949.gdp.R;

import java.util.List;

public class OneColumnPickDialog<T> extends Dialog {
    private Context mContext;
    private WheelView mWvDatas;
    private Button mBtnSure;
    private Button mBtnCancel;
    private ArrayWheelAdapter mAdapter;

    private List<T> mDatas;
    private OnPickListener mOnPickListener;
    private Displayer mDisplayer;

    public OneColumnPickDialog(Context context) {
        this(context, null);
    }

    public OneColumnPickDialog(Context context, List<T> datas) {
        this(context, R.style.dialog_warn, datas);
    }

    /**
     * The layout is loaded before init because every lookup in initView needs the inflated views.
     * datas may be null; the wheel then has no adapter until setData is called.
     */
    public OneColumnPickDialog(Context context, int theme, List<T> datas) {
        super(context, theme);
        mContext = context;
        mDatas = datas;
        setContentView(R.layout.dialog_one_column_pick);
        init();
    }

    private void init() {
        initView();
        initValue();
        initEvent();
        resizeWindow();
    }

    /**
     * The width is 80% of the default display width in pixels, so a 1080 px screen gives (int)
     * 864.0 = 864. The height wraps the content.
     */
    private void resizeWindow() {
        WindowManager wm = getWindow().getWindowManager();
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        //调整窗口尺寸
        WindowManager.LayoutParams wmParams = getWindow().getAttributes();
        wmParams.width = (int) (display.widthPixels * 0.8);
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wmParams);
    }

    private void initView() {
        mWvDatas = (WheelView) findViewById(R.id.wv_data);
        mBtnSure = (Button) findViewById(R.id.btn_sure);
        mBtnCancel = (Button) findViewById(R.id.btn_cancel);

        mWvDatas.setDrawShadows(false);//去除上下阴影
    }

    private void initValue() {
        if (mDatas != null) {
            // toArray copies the list into a new array, so items added to the list afterwards do
            // not reach the wheel until setData is called again.
            mAdapter = new ObjectArrayWheelAdapter(mContext, mDatas.toArray());
            mWvDatas.setViewAdapter(mAdapter);
        }
    }

    private void initEvent() {
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled first, and then the listener, if any, is told the
                // wheel's current index.
                cancel();
                if (mOnPickListener != null)
                    mOnPickListener.onPick(mWvDatas.getCurrentItem());
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    /**
     * A null list is ignored and the current data stays. Any other list rebuilds the adapter and
     * resizes the window again.
     */
    public void setData(List<T> datas) {
        if (datas != null) {
            mDatas = datas;
            mAdapter = new ObjectArrayWheelAdapter(mContext, mDatas.toArray());
            mWvDatas.setViewAdapter(mAdapter);
            resizeWindow();
        }
    }

    public void setOnPickListener(OnPickListener pickListener) {
        mOnPickListener = pickListener;
    }

    public void setDisplayer(Displayer displayer) {
        mDisplayer = displayer;
    }

    /**
     * This replaces the default listener that only cancels. The passed listener must call cancel
     * or dismiss itself if the dialog should close.
     */
    public void setCancelBtnListener(View.OnClickListener onClickListener) {
        mBtnCancel.setOnClickListener(onClickListener);
    }

    public interface OnPickListener {
        void onPick(int position);
    }

    /**
     * Maps a wheel position to its label. The adapter uses it in place of the default text for
     * every row.
     */
    public interface Displayer<T> {
        CharSequence display(int position);
    }

    /**
     * mDisplayer is read each time a row's text is requested, so a displayer set after the adapter
     * was built still applies.
     */
    private class ObjectArrayWheelAdapter extends ArrayWheelAdapter {
        public ObjectArrayWheelAdapter(Context context, Object[] items) {
            super(context, items);
        }

        @Override
        public CharSequence getItemText(int index) {
            if (mDisplayer != null) {
                return mDisplayer.display(index);
            }
            return super.getItemText(index);
        }
    }
}
