package com.hk1949.gdp.base;

import com.hk1949.gdp.user.UserManager;

/**
 * 业务网络请求的基类：持有发起请求的界面和当前用户。
 * The fields are set before initRQS() runs, so a subclass may build its requests from them.
 */
public abstract class BaseNetWorkBusiness {

    protected BaseActivity mActivity;
    protected UserManager mUserManager;

    public BaseNetWorkBusiness(BaseActivity activity) {
        mActivity = activity;
        mUserManager = UserManager.getInstance(activity);
    }

    public BaseActivity getActivity() {
        return mActivity;
    }

    /**
     * 初始化请求。
     */
    public abstract void initRQS();
}
