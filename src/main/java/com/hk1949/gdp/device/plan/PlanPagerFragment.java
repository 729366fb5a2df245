/*
 * Displays one plan day's content in a WebView. newInstance stores the DetailPlanBean in the
 * fragment arguments, and onCreateView reads it back and loads the URL that URL.getHealthPic
 * builds from its content path.
 */
package com.hk1949.gdp.device.plan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.DetailPlanBean;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;

/**
 * 方案执行
 */
public class PlanPagerFragment extends Fragment {
    private WebView webView;
    private DetailPlanBean bean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = this.getActivity().getLayoutInflater().inflate(R.layout.plan_web_viewer, container, false);
        // Reading the bean from the arguments means a fragment restored by the pager's state
        // adapter still has its entry.
        bean = (DetailPlanBean) getArguments().getSerializable("DetailPlanBean");
        initView(view);

        return view;
    }

    private void initView(View view) {
        webView = (WebView) view.findViewById(R.id.webview);
        // Asks the WebView for high render priority before loading the page.
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        Logger.e("rose", "--获取图片路径--" + URL.getHealthPic(bean.getContentPath()));
        webView.loadUrl(URL.getHealthPic(bean.getContentPath()));
    }

    /**
     * Use this instead of the constructor so the bean is placed in the arguments that onCreateView
     * expects.
     */
    public static PlanPagerFragment newInstance(DetailPlanBean lowingPlanBean) {
        PlanPagerFragment fragment = new PlanPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("DetailPlanBean", lowingPlanBean);
        fragment.setArguments(bundle);

        return fragment;
    }
}
