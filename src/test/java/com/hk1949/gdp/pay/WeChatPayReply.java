package com.hk1949.gdp.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hk1949.gdp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** For the tests: WeChat answering a payment, by the WeChat SDK's own message channel, to the app's WXPayEntryActivity. */
public final class WeChatPayReply {

    private WeChatPayReply() {
    }

    /** WeChat's reply (errCode 0 paid, -1 failed, -2 cancelled), sent from the paying screen's side; the entry screen runs and closes. */
    public static WXPayEntryActivity send(Activity payingScreen, int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = payingScreen.getPackageName();
        args.targetClassName = payingScreen.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        MMessageActV2.send(payingScreen, args);
        Intent intent = shadowOf(payingScreen).getNextStartedActivity();
        // WeChat marks its own messages with this token (the SDK checks it in handleIntent).
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }
}
