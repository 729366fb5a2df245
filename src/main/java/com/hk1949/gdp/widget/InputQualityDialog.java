/*
 * Shows a dialog with one text field and one button, sized to 80% of the screen width, and can
 * also show a loading dialog. By default the button closes the dialog and passes the field's text
 * to the CallBack from setCallBack. setChoiceOneButton can relabel the button or replace that
 * handler, and setWeight fills the field. showProgressDialog and hideProgressDialog share
 * mProressDialog, which holds only the latest loading dialog.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hk1949.gdp.R;

public class InputQualityDialog extends Dialog {

    private LayoutInflater mInflater;

    private Button btn_choice1;
    private EditText etName;
    /**
     * Latest loading dialog from showProgressDialog, or null after hideProgressDialog has closed
     * it.
     */
    private BaseLoadingProgressDialog mProressDialog;
    CallBack mCallBack;
    String weight;
    public void dismiss() {

        if (isShowing())
            super.dismiss();

    }

    private View.OnClickListener dissmiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    /**
     * Returns the same button that init wires to the callback, so outside changes affect the
     * default handler too.
     */
    public Button getBtn_choice1() {
        return btn_choice1;
    }

    public InputQualityDialog(Context context, int theme) {

        super(context, theme);

        mInflater = LayoutInflater.from(context);
        LinearLayout mLayout = (LinearLayout) mInflater.inflate(
                R.layout.dialog_input_quality, null);

        setContentView(mLayout, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        btn_choice1 = (Button) mLayout.findViewById(R.id.btn_choice1);
        etName = (EditText) mLayout.findViewById(R.id.etName);

        // 重新设置dialog显示出来的大小
        WindowManager mWindowManager = getWindow().getWindowManager();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        LayoutParams mLayoutParams = getWindow().getAttributes();
        mLayoutParams.width = (int) (mDisplayMetrics.widthPixels * 0.8);
        mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
        // Runs last, after the button has been looked up, and sets the button's default click
        // handler.
        init();
    }
    // 对话框构造方法
    public InputQualityDialog(Context context) {
        this(context, R.style.dialog_warn);
    }

    private void init() {
        btn_choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(mCallBack != null){
                    mCallBack.getWeight(etName.getText().toString());
                }
            }
        });
    }
    /**
     * -1 keeps the current label. A non-null listener replaces the default handler from init, and
     * after that this button no longer calls the CallBack.
     */
    public void setChoiceOneButton(int resourceId, View.OnClickListener listener) {
        // 设置按钮1
        if (resourceId != -1)
            btn_choice1.setText(resourceId);
        if (listener != null)
            btn_choice1.setOnClickListener(listener);

    }
    /**
     * A null content keeps the label; the listener works as in the resource-id version.
     */
    public void setChoiceOneButton(String content, View.OnClickListener listener) {
        // 设置按钮1
        if (content != null)
            btn_choice1.setText(content);
        if (listener != null)
            btn_choice1.setOnClickListener(listener);

    }

    /**
     * A loading dialog that is already showing is closed first, so repeated calls don't stack
     * them. The new one is built on the given context, which need not be this dialog's. An
     * IllegalArgumentException while building or showing it is printed and otherwise ignored.
     */
    public void showProgressDialog(Context context, boolean cancelable, String msg) {
        try {
            if (mProressDialog != null && mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }

            mProressDialog = new BaseLoadingProgressDialog(context, R.style.loading_progressdialog);
            mProressDialog.setCancelable(cancelable);
            mProressDialog.setProgressDialogJint(msg);
            if (Build.VERSION.SDK_INT >= 17) {
                mProressDialog.show();
            }else{
                mProressDialog.show();
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        }
    }


    /**
     * Does nothing unless a loading dialog is showing; then it closes that dialog and clears the
     * field so the next show starts fresh.
     */
    public void hideProgressDialog(Context context) {

        if (mProressDialog != null && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }

    }
    public interface CallBack{
        void getWeight(String weight);
    }

    public void setCallBack(CallBack callback){
        this.mCallBack = callback;
    }

    /**
     * weight must not be null, because its length puts the cursor after the text.
     */
    public void setWeight(String weight){
        this.weight = weight;
        etName.setText(weight);
        etName.setSelection(weight.length());
    }
}
