package com.hk1949.gdp.base;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.gdp.widget.CommonTitle;

/**
 * Base of the newer screens. A subclass sets its layout in onCreate, checks its launch extras with
 * getAndVerifyLaunchParams, then runs initView, initValue, initEvent and initRequest itself.
 */
public abstract class NewBaseActivity extends AppCompatActivity {

    public UserManager mUserManager = UserManager.getInstance();
    protected DataParser mDataParser = DataParserFactory.getDataParser();

    private BaseLoadingProgressDialog mProgressDialog;

    /**
     * For a CommonTitle: the left button closes the screen, the right one does nothing.
     */
    public CommonTitle.OnTitleClickListener defaultOnTitleClickListener = new CommonTitle.OnTitleClickListener() {
        @Override
        public void onRightClick() {
        }

        @Override
        public void onLeftClick() {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    public NewBaseActivity getActivity() {
        return this;
    }

    /**
     * Reads and checks the intent extras the screen needs; false means the screen cannot work with
     * what it was given. The base has no requirements.
     */
    protected boolean getAndVerifyLaunchParams() {
        return true;
    }

    protected abstract void initView();

    protected abstract void initValue();

    protected abstract void initEvent();

    protected abstract void initRequest();

    /**
     * Cancelable by the back key.
     */
    public void showProgressDialog(String info) {
        showProgressDialog(info, true);
    }

    public void showProgressDialog(String info, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new BaseLoadingProgressDialog(this, R.style.loading_progressdialog);
        }
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setProgressDialogJint(info);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Dims the whole window, e.g. 0.5f while a popup is shown and 1f after it closes.
     */
    public void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }
}
