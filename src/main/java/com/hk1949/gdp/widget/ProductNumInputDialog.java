/*
 * Asks for a product quantity in a text field and gives the listener a clamped integer on confirm.
 * The soft keyboard is requested as visible. setCancelable(false) means the back key does not
 * close the dialog, so the two buttons are the way out. Each show clears the field. Before
 * parsing, the text is capped at the string form of Integer.MAX_VALUE, and the result is raised to
 * at least 1.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.hk1949.gdp.R;

public class ProductNumInputDialog extends Dialog {
    private EditText numEditText;
    private View sureButton;
    private View cancelButton;
    private OnProductNumChangedListener onProductNumChangedListener;

    public ProductNumInputDialog(Context context) {
        super(context, R.style.dialog_warn);
        init(context);
    }

    public ProductNumInputDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected ProductNumInputDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    /**
     * Order matters here: the layout must be set before initView looks up the field and buttons,
     * and initEvent needs those views to exist.
     */
    private void init(Context context) {
        setContentView(R.layout.dialog_product_num_input);
        initProperty();
        initSize();
        initView();
        initEvent();
    }

    private void initProperty() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setCancelable(false);
    }
    private void initSize() {
        WindowManager wm = getWindow().getWindowManager();
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        //调整窗口尺寸
        WindowManager.LayoutParams wmParams = getWindow().getAttributes();
        wmParams.width = (int) (display.widthPixels * 0.8);
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(wmParams);
    }

    private void initView() {
        numEditText = (EditText) findViewById(R.id.num);
        sureButton = findViewById(R.id.btn_sure);
        cancelButton = findViewById(R.id.btn_cancel);
    }

    private void initEvent() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the number is read. The field keeps its text
                // after cancel, so getNum still sees what was typed.
                cancel();
                if (onProductNumChangedListener != null) {
                    onProductNumChangedListener.onProductNumChanged(getNum());
                }
            }
        });
    }

    @Override
    public void show() {
        // Clears any quantity left from the previous use, so the field starts empty every time the
        // dialog appears.
        numEditText.setText("");
        super.show();
    }

    private int getNum() {
        String numStr = getNumStr();
        // Empty text becomes 0, and the max below then lifts it to 1. For example, "" gives 1, "0"
        // gives 1 and "25" gives 25.
        int num = TextUtils.isEmpty(numStr) ? 0 : Integer.valueOf(numStr);
        num = Math.max(num, 1);
        return num;
    }

    private String getNumStr() {
        String numStr = numEditText.getText().toString();
        String maxValue = String.valueOf(Integer.MAX_VALUE);
        // Text longer than Integer.MAX_VALUE's ten digits is replaced by that maximum. Text of
        // equal length that compares greater is also replaced, because digit strings of the same
        // length compare lexically the same as numerically; for example, "3000000000" returns
        // "2147483647".
        if (numStr.length() > maxValue.length()) return maxValue;
        if (numStr.length() == maxValue.length() && maxValue.compareTo(numStr) < 0) return maxValue;
        return numStr;
    }

    public void setOnProductNumChangedListener(OnProductNumChangedListener onProductNumChangedListener) {
        this.onProductNumChangedListener = onProductNumChangedListener;
    }

    /**
     * Receives the quantity after the dialog has been cancelled. The value is always at least 1.
     */
    public interface OnProductNumChangedListener {
        void onProductNumChanged(int num);
    }
}
