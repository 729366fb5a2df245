/*
 * Dialog with a name field and one action button, sized to 80% of the screen width, that can also
 * show a separate loading dialog. By default the button dismisses the dialog, until
 * setChoiceOneButton installs another listener. The overridden dismiss acts only while the dialog
 * is showing. showProgressDialog and hideProgressDialog keep at most one visible
 * BaseLoadingProgressDialog, dismissing a visible one before showing a new one.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hk1949.gdp.R;

public class SaveDietDialog extends Dialog {

    private LayoutInflater mInflater;

    private Button btn_choice1;
    private EditText etName;

    private BaseLoadingProgressDialog mProressDialog;

    private View.OnClickListener dissmiss = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    /**
     * Checking isShowing turns repeated dismiss calls into no-ops while the dialog is already
     * hidden.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Gives callers direct access to the action button, for changes beyond its text and listener.
     */
    public Button getBtn_choice1() {
        return btn_choice1;
    }

    public SaveDietDialog(Context context, int theme) {
        super(context, theme);
        mInflater = LayoutInflater.from(context);
        // The root of dialog_save_diet must be a LinearLayout for this cast to hold. It is added
        // with full width and wrapped height, and the views are then found on that root.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.dialog_save_diet,
                null);
        this.setContentView(layout, new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        btn_choice1 = (Button) layout.findViewById(R.id.btn_choice1);

        etName = (EditText) layout.findViewById(R.id.etName);

        WindowManager wm = getWindow().getWindowManager();
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        //调整窗口尺寸
        WindowManager.LayoutParams wmParams = getWindow().getAttributes();
        // Width is 80% of the display width, for example 1080 px gives 864 px.
        wmParams.width = (int) (display.widthPixels * 0.8);
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wmParams);
        // init runs last because it attaches the default dismiss listener to btn_choice1, which is
        // found above.
        init();
    }

    public SaveDietDialog(Context context) {
        this(context, R.style.dialog_warn);
    }

    private void init() {
        btn_choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * A text of -1 leaves the label unchanged, and any other int is passed to setText as a string
     * resource id. A null listener keeps the current one, so either part can be updated on its
     * own.
     */
    public void setChoiceOneButton(int text, View.OnClickListener onClickListener) {
        if (text != -1) {
            btn_choice1.setText(text);
        }
        if (onClickListener != null) {
            btn_choice1.setOnClickListener(onClickListener);
        }
    }


    /**
     * Same rules, but with a literal string; null text leaves the label as it is.
     */
    public void setChoiceOneButton(String text, View.OnClickListener onClickListener) {
        if (text != null) {
            btn_choice1.setText(text);
        }
        if (onClickListener != null) {
            btn_choice1.setOnClickListener(onClickListener);
        }
    }

    /**
     * A progress dialog that is already showing is dismissed and dropped before a new one is
     * built, so only one is on screen. An IllegalArgumentException thrown while building or
     * showing it is caught and its stack trace printed.
     */
    public void showProgressDialog(final Context pContext, boolean canCancel, String pMessage) {
        try {
            if (null != mProressDialog && mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
            mProressDialog = new BaseLoadingProgressDialog(pContext,
                    R.style.loading_progressdialog);
            mProressDialog.setCancelable(canCancel);

            mProressDialog.setProgressDialogJint(pMessage);
            if (Build.VERSION.SDK_INT < 17) {
                mProressDialog.show();
            } else {
                mProressDialog.show();
            }
        } catch (IllegalArgumentException pE) {
            pE.printStackTrace();
        }
    }

    /**
     * Does nothing unless a progress dialog is currently showing; after dismissing it, the
     * reference is cleared.
     */
    public void hideProgressDialog(final Context pContext) {
        if (null != mProressDialog && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }
    }

}
