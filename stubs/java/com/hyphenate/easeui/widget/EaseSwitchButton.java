package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for EaseUI's EaseSwitchButton; the app only keeps it in fields, so it is a plain
 * frame.
 */
public class EaseSwitchButton extends FrameLayout {

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
