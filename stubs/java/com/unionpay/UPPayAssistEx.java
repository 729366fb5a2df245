package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the UnionPay payment plugin. There is no payment app or service here: nothing is
 * started and the paying activity gets the plugin's result "cancel" in its onActivityResult (the
 * extra "pay_result"), as when the user backs out of paying.
 */
public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    public static int startPayByJAR(final Activity activity, Class<?> payActivityClass, String spId,
                                    String sysProvide, String orderInfo, String mode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("pay_result", "cancel");
                deliverResult(activity, data);
            }
        });
        return 0;
    }

    private static void deliverResult(Activity activity, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, REQUEST_CODE, Activity.RESULT_CANCELED, data);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
