/*
 * Shows a confirm-or-cancel prompt with a title and two buttons, sized to 80% of the screen width.
 * The constructor inflates the layout and sizes the window, then calls initEvent. initEvent makes
 * each button cancel the dialog and then notify the optional OnTipDialogListener. The setters
 * change the title and button texts, and cancelBtnVisible can hide the cancel button to leave a
 * single-button tip.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class CommonTipDialog extends Dialog {

    private Button mBtnCancel, mBtnSure;
    private LayoutInflater mInflater;
    private TextView mTvTitle;


    public CommonTipDialog(Context context) {
        // Uses the dialog_warn style when none is given.
        this(context, R.style.dialog_warn);
    }

    public CommonTipDialog(Context context, int style) {
        super(context, style);
        mInflater = LayoutInflater.from(context);
        LinearLayout ll_root = (LinearLayout) mInflater.inflate(R.layout.dialog_common_tip, null);
        mTvTitle = (TextView) ll_root.findViewById(R.id.tv_title);
        mBtnSure = (Button) ll_root.findViewById(R.id.btn_sure);
        mBtnCancel = (Button) ll_root.findViewById(R.id.btn_cancel);
        setContentView(ll_root, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Width is 80% of the screen, truncated; 1080 pixels gives 864.
        lp.width = (int) (dm.widthPixels*0.8);
        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        initEvent();
    }

    private void initEvent() {
        mBtnSure.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // cancel() closes the dialog and also runs any cancel listener set on it, before
                // onSure is called.
                CommonTipDialog.this.cancel();
                if (mOnTipDialogListener != null) {
                    mOnTipDialogListener.onSure();
                }
            }
        });
        mBtnCancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both buttons close the dialog the same way and differ only in which callback
                // follows.
                CommonTipDialog.this.cancel();
                if (mOnTipDialogListener != null) {
                    mOnTipDialogListener.onCancel();
                }
            }
        });
    }

    /**
     * String arguments pick this overload and fill the layout's title view; the int overload below
     * replaces Dialog's own.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTvTitle.setText(titleId);
    }

    /**
     * Sets the same button text as setmBtnSureText.
     */
    public void setPositiveButton(String positive) {
        mBtnSure.setText(positive);
    }

    public void setmBtnSureText(String text_sure) {
        mBtnSure.setText(text_sure);
    }

    public void setmBtnCancelText(String text_cancel) {
        mBtnCancel.setText(text_cancel);
    }

    private OnTipDialogListener mOnTipDialogListener;

    public void setOnTipDialogListener(OnTipDialogListener listener) {
        this.mOnTipDialogListener = listener;
    }

    /**
     * 取消按钮不显示
     */
    public void cancelBtnVisible() {
        // GONE removes the button from the layout rather than only hiding it, and calling again
        // has no further effect.
        if (mBtnCancel.getVisibility()==View.VISIBLE) {
            mBtnCancel.setVisibility(View.GONE);
        }
    }

    public interface OnTipDialogListener {
        void onSure();

        void onCancel();
    }
}
