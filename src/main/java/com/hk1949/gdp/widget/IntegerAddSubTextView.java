/*
 * A number display between a minus and a plus control that keeps its integer inside [min, max];
 * both bounds start at 0. Each click steps the value by one, clamps it and reports the result once
 * to the OnValueChangedListener. No text watcher is attached, so setValue, setMin and setMax
 * update the text without notifying anyone. Tapping the number itself is forwarded to the
 * OnEventListener.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class IntegerAddSubTextView extends FrameLayout {

    private View subButton;
    private View addButton;
    private TextView value;

    private int min;
    private int max;
    /**
     * Empty text reads as min, so every parse in this class gets digits; example: empty with min 2
     * yields "2".
     */
    private String getValueString() {
        String val = value.getText().toString();
        if (TextUtils.isEmpty(val)) {
            val = String.valueOf(min);
        }
        return val;
    }

    public IntegerAddSubTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public IntegerAddSubTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public IntegerAddSubTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.view_add_sub_textview, this);
        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);
        value = (TextView) findViewById(R.id.value);
        // The starting text 0 matches the default min and max of 0.
        value.setText("0");
        value.setInputType(InputType.TYPE_CLASS_NUMBER);
        subButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text counts as min. Example with min 0 and max 3: "0" becomes -1 and is
                // shown as 0.
                int val = Integer.parseInt(getValueString());
                val--;
                if (val < min) {
                    value.setText(String.valueOf(min));
                }
                else if (val > max) {
                    value.setText(String.valueOf(max));
                }
                else {
                    value.setText(String.valueOf(val));
                }
                // Reads back the text just set, so the listener gets the clamped value, once per
                // click.
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int val = Integer.parseInt(getValueString());
                // Example with max 3: "3" becomes 4 and the display stays at 3.
                val++;
                if (val < min) {
                    value.setText(String.valueOf(min));
                }
                else if (val > max) {
                    value.setText(String.valueOf(max));
                }
                else {
                    value.setText(String.valueOf(val));
                }
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
            }
        });
        // The tap only reaches onEventListener when one is set; otherwise it does nothing.
        value.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventListener != null) {
                    onEventListener.onValueEditTextClick();
                }
            }
        });
    }

    private OnValueChangedListener onValueChangedListener;
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
    public void setOnValueChangedListener(OnValueChangedListener l) {
        onValueChangedListener = l;
    }

    /**
     * min is tested first, so a min above max wins. The new text is not reported to the value
     * listener.
     */
    public void setValue(int val) {
        if (val < min) {
            val = min;
        }
        else if (val > max) {
            val = max;
        }
        value.setText(String.valueOf(val));
    }

    public int getValue() {
        String val = getValueString();
        return Integer.parseInt(val);
    }

    /**
     * Re-clamps the current value to the new bound; example: value 7 and setMax(4) shows 4.
     */
    public void setMax(int max) {
        this.max = max;
        setValue(getValue());
        Log.e("O_O", "IntegerAddSubEditText , max = " + max);
    }

    /**
     * Example: value 0 and setMin(2) shows 2, without notifying the listener.
     */
    public void setMin(int min) {
        this.min = min;
        setValue(getValue());
    }

    /**
     * Applies the flag to both controls and to the number view.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.addButton.setEnabled(enabled);
        this.subButton.setEnabled(enabled);
        this.value.setEnabled(enabled);
    }

    private OnEventListener onEventListener;
    public interface OnEventListener {
        void onValueEditTextClick();
    }
    public void setOnEventListener(OnEventListener l) {
        onEventListener = l;
    }
}
