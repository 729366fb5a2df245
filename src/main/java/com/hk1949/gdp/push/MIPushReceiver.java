package com.hk1949.gdp.push;

import com.hyphenate.chat.EMMipushReceiver;

/**
 * MI消息接收器
 */
public class MIPushReceiver extends EMMipushReceiver {

}
