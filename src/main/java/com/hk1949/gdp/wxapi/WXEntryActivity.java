/*
 * An empty subclass that takes all of its behaviour from Umeng's WXCallbackActivity.
 */
package com.hk1949.gdp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
