package com.hk1949.gdp.base;

import android.support.v4.app.Fragment;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;

/**
 * Base of the newer fragments. A subclass inflates its view in onCreateView and runs
 * initView(view), initValue, initEvent and initRequest itself; getTitle names it as a tab.
 */
public abstract class NewBaseFragment extends Fragment {

    public UserManager mUserManager = UserManager.getInstance();
    protected DataParser mDataParser = DataParserFactory.getDataParser();

    private BaseLoadingProgressDialog mProgressDialog;

    @Override
    public void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Reads and checks the arguments the fragment needs; false means it cannot work with them.
     * The base has no requirements.
     */
    protected boolean getAndVerifyLaunchParams() {
        return true;
    }

    /**
     * Tab title when the fragment is shown as a page.
     */
    public abstract String getTitle();

    protected abstract void initView(android.view.View view);

    protected abstract void initValue();

    protected abstract void initEvent();

    protected abstract void initRequest();

    public void showProgressDialog(String info) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new BaseLoadingProgressDialog(getActivity(), R.style.loading_progressdialog);
        }
        mProgressDialog.setCancelable(true);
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
}
