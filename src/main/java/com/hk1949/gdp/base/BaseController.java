package com.hk1949.gdp.base;

import android.view.View;

/**
 * Drives one part of a screen: a layout view inside a BaseActivity. The constructor calls
 * initViews and then setListeners.
 */
public abstract class BaseController {

    protected View layView;
    private BaseActivity activity;

    public BaseController(BaseActivity activity, View layView) {
        this.activity = activity;
        this.layView = layView;
        initViews();
        setListeners();
    }

    public BaseActivity getActivity() {
        return activity;
    }

    public View findViewById(int id) {
        return layView.findViewById(id);
    }

    public abstract void initViews();

    public abstract void setListeners();
}
