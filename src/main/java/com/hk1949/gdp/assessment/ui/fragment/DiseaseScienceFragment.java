/*
 * Shows a disease introduction page in a WebView. The title and page URL are read from the
 * fragment arguments. onCreateView runs the validation first and sets up the view only when both
 * values are present. When a value is missing it shows a long toast and returns no view.
 */
package com.hk1949.gdp.assessment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;

public class DiseaseScienceFragment extends NewBaseFragment {


    /**
     * Both keys must be set in the arguments Bundle, or getAndVerifyLaunchParams rejects the
     * launch.
     */
    public static final String KEY_DISEASE_TITLE = "key_disease_title";
    public static final String KEY_ASSESS_INTRODUCE = "key_assess_introduce";


    /**
     * 标题
     */
    private String sTitle;
    private String introduceUrl;

    private WebView webDiseaseIntroduce;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_disease_science, container, false);
        // Validation comes first because initValue loads introduceUrl, which is only set here.
        if (getAndVerifyLaunchParams()) {
            initView(view);
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            view = null;
        }

        return view;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        if (getArguments() == null) return false;
        sTitle = getArguments().getString(KEY_DISEASE_TITLE);
        introduceUrl = getArguments().getString(KEY_ASSESS_INTRODUCE);
        // An empty string still passes; only a missing or null value fails.
        return sTitle != null && introduceUrl != null;
    }

    @Override
    protected void initView(View view) {
        webDiseaseIntroduce = (WebView) view.findViewById(R.id.web_disease_introduce);
    }

    @Override
    protected void initValue() {
        webDiseaseIntroduce.loadUrl(introduceUrl);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    @Override
    public String getTitle() {
        // Reads the arguments directly rather than sTitle, so it gives a value even before
        // onCreateView has run, and gives "" when no arguments exist.
        return getArguments() == null ? "" : getArguments().getString(KEY_DISEASE_TITLE);
    }

}
