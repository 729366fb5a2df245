/*
 * Base listener that passes both network and cached bodies through JsonUtil.getSuccess and calls
 * the abstract onResponse only with the non-null JSONObject it returns. JsonRequestProxy calls
 * onResult after the success or local callback, so onResponse runs while the progress dialog is
 * still showing.
 */
package com.hk1949.request;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.JsonUtil;

import org.json.JSONObject;

public abstract class CommonJsonResponseListener2 implements JsonRequestProxy.JsonResponseListener {


    /**
     * When false, the dialog is never hidden and no error toast is shown, which leaves both to the
     * subclass.
     */
    boolean hideDialog = true;

    private BaseActivity mActivity;

    public CommonJsonResponseListener2(BaseActivity activity) {
        this.mActivity = activity;
    }


    public CommonJsonResponseListener2(BaseActivity activity, boolean hideDialog) {
        this.mActivity = activity;
        this.hideDialog = hideDialog;
    }
    @Override
    public void onResponseError(String error) {
        if(hideDialog){
            mActivity.hideProgressDialog();
            ToastFactory.showToast(mActivity, error, "网络异常");
        }

    }

    @Override
    public void onResult(String jsonStr) {
        if(hideDialog){
            mActivity.hideProgressDialog();
        }

    }



    @Override
    public void onResponseSuccess(String jsonStr) {

        JSONObject result= JsonUtil.getSuccess(mActivity, jsonStr);
        if(result!=null){
            onResponse(result);
        }
    }

    @Override
    public void onResponseLocal(String jsonStr) {
        JSONObject result= JsonUtil.getSuccess(mActivity, jsonStr);
        if(result!=null){
            onResponse(result);
        }
    }

    public abstract void onResponse(JSONObject result);


}
