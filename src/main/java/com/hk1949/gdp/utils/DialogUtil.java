/*
 * Manages a single loading dialog for one Activity. Each show call dismisses any dialog still
 * showing and builds a new one, and hide dismisses the current dialog.
 */
package com.hk1949.gdp.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import com.hk1949.gdp.R;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;

public class DialogUtil {
    Activity mActivity;

    /**
     * Static, so every instance uses the same dialog theme.
     */
    private static int publicTheme = R.style.loading_progressdialog;

    BaseLoadingProgressDialog mProressDialog;		//显示加载

    public DialogUtil(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 显示加载
     *
     * @param hint
     * @param showCancel 可以点击取消
     */
    public void showProgressDialog(String hint, boolean showCancel, DialogInterface.OnCancelListener cancelListener) {

        if(mProressDialog != null && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
        }
        mProressDialog = null;
        mProressDialog = new BaseLoadingProgressDialog(mActivity, publicTheme);
        mProressDialog.setOnCancelListener(cancelListener);
        mProressDialog.setCancelable(showCancel);
        mProressDialog.setProgressDialogJint(hint);

        // isDestroyed exists only from API 17, so older versions check isFinishing alone. When the
        // Activity is null or going away, the dialog is built but not shown.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                mProressDialog.show();
            }
        } else {
            if (mActivity != null && !mActivity.isFinishing()) {
                mProressDialog.show();
            }
        }
    }

    public void hideProgressDialog() {
        if (mProressDialog != null && mProressDialog.isShowing()) {
            // With a null Activity the dialog is left as is. If dismiss throws, the exception is
            // swallowed and the reference stays set.
            if(mActivity == null) return;
            try {
                mProressDialog.dismiss();
                mProressDialog = null;
            } catch (Exception e) {
            }
        }
    }

}
