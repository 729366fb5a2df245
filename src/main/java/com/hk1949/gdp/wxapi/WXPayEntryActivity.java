/*
 * Creates the WeChat API object with the app id and hands each launching intent, the first and any
 * later ones, to handleIntent with itself as the handler. It finishes when an intent is not
 * handled, on any request and after any response. Only pay responses are posted to the default
 * EventBus, carrying their errCode.
 */
package com.hk1949.gdp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hk1949.gdp.event.WeiXinNotify;
import com.hk1949.gdp.pay.weixin.WeiXinPayUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果的回调界面（微信 SDK 按 wxapi 包下的这个类名启动它）。支付结果的 errCode（0 成功，-1 失败，
 * -2 取消）以 WeiXinNotify 事件发给正在等待的支付界面，随后关闭。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, WeiXinPayUtil.WEIXIN_ID);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest launch.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new WeiXinNotify(resp.errCode));
        }
        finish();
    }
}
