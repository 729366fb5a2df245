package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plugin's entry. It starts the plugin's payment screen (the
 * class given, com.unionpay.uppay.PayActivity) for a result with the trade number and mode; that
 * screen answers the paying activity's onActivityResult with the extra "pay_result". There is no
 * UnionPay service here, so the answer is "cancel" (see com.unionpay.uppay.PayActivity).
 */
public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
                                    String sysProvide, String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivityClass);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
