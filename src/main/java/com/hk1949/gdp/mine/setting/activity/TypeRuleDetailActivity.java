/*
 * Displays a rule or agreement page in a WebView, chosen by the integer KEY_TYPE extra. The type
 * is read and checked before any view setup. A missing extra defaults to 0, which shows an error
 * toast and finishes the screen; otherwise the views are bound and a page named after the type
 * number is loaded. Callers such as SettingActivity pass one of the KEY_ constants.
 */
package com.hk1949.gdp.mine.setting.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.widget.CommonTitle;

/**
 * 规则及协议
 *
 * 隐私政策：8
 * 用户协议：2
 * 功能介绍（备注：H5页面）：6
 */
public class TypeRuleDetailActivity extends NewBaseActivity {

    /**
     * The extra name under which callers put one of the int constants below; that number becomes
     * the name of the loaded page.
     */
    public static final String KEY_TYPE = "key_type";
    public static final int KEY_IDENTIFICATION = 1;
    public static final int KEY_REGISTRATION_PROTOCOL = 2;
    public static final int KEY_FAMILY_MEMBER = 3;
    public static final int KEY_CLOUD_QUESTION = 4;
    public static final int KEY_ACCOUNT_QUESTION = 5;
    public static final int KEY_FUNCTION_INTRODUCE = 6;
    public static final int KEY_PRIVACY_POLICY = 8;


    private CommonTitle commonTitle;
    private WebView cloudWebView;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_rule_description);
        // Views are bound only after validation passes; on failure nothing is bound and the screen
        // closes.
        if (getAndVerifyLaunchParams()) {
            initView();
            initEvent();
            loadContent(type);
        } else {
            Toast.makeText(getActivity(), "传递参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // 0 is the default for an absent extra and the only value rejected; any other number is
        // accepted, including ones with no constant.
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        boolean canStart = true;
        if (type == 0) {
            canStart = false;
        }
        return canStart;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        cloudWebView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initValue() {

    }

    /**
     * 加载数据
     *
     * @param type 类别
     */
    private void loadContent(int type) {
        cloudWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The type number is used as the page name, so KEY_PRIVACY_POLICY loads a page named
        // 8.html under the fixed base path.
        cloudWebView.loadUrl("http://res.app.example/FILE/HXDF/" + type + ".html");
    }

    @Override
    protected void initRequest() {
    }
}
