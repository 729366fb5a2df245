package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay plugin's payment screen (the class the app hands to
 * UPPayAssistEx.startPayByJAR). There is no UnionPay service here, so no payment can be made: the
 * screen ends at once with the plugin's result "cancel" in the extra "pay_result", as when the user
 * backs out of paying.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
