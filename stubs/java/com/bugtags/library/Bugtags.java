package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Stand-in for the Bugtags crash and feedback reporter. There is no reporting service here, so
 * the screen events it is told of are not collected.
 */
public class Bugtags {

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
