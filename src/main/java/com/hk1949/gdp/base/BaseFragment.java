package com.hk1949.gdp.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

/**
 * Base of the older fragments. onCreateView calls initViews, which sets the root view with
 * setRootView (unless the subclass already did so in onCreate), then initRQs, and shows the root
 * view.
 */
public abstract class BaseFragment extends Fragment {

    public View rootView;
    public UserManager mUserManager = UserManager.getInstance();
    protected DataParser mDataParser = DataParserFactory.getDataParser();
    public Handler mHandler = new Handler();

    private BaseLoadingProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews();
        initRQs();
        // A root view kept from an earlier onCreateView may still sit in the old container.
        if (rootView != null && rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Finds the views on the root view (set it first with setRootView).
     */
    public abstract void initViews();

    /**
     * Creates the request proxies.
     */
    public abstract void initRQs();

    public void setRootView(int layoutResId) {
        rootView = inflate(layoutResId);
    }

    public void setRootView(View view) {
        rootView = view;
    }

    /**
     * Inflates the layout on its own, without a parent.
     */
    public View inflate(int layoutResId) {
        return LayoutInflater.from(getActivity()).inflate(layoutResId, null);
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * The hosting activity; the fragment must be hosted by a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * Asks the hosting BaseActivity for the permissions; its result arrives through the callback.
     */
    public void checkPermissionForAndroidM(String[] permissions, BaseActivity.PermissionCallBack callBack) {
        getBaseActivity().checkPermissionForAndroidM(permissions, callBack);
    }

    public void showProgressDialog() {
        showProgressDialog("请稍等");
    }

    public void showProgressDialog(String info) {
        showProgressDialog(info, true);
    }

    public void showProgressDialog(String info, boolean cancelable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new BaseLoadingProgressDialog(getActivity(), R.style.loading_progressdialog);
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
     * Shows the progress dialog, cancels what the proxy still has running, and posts the body.
     */
    public void sendRQ(JsonRequestProxy proxy, JSONObject jsonObject) {
        sendRQ(proxy, jsonObject.toString());
    }

    public void sendRQ(JsonRequestProxy proxy, String json) {
        showProgressDialog();
        proxy.cancel();
        proxy.post(json);
    }
}
