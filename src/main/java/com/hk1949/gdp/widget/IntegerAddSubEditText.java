/*
 * A number field between a minus and a plus control that keeps its integer inside [min, max]. Both
 * bounds start at 0, so every value clamps to 0 until setMin and setMax are called. Clicks step
 * the value by one and clamp it, and the text watcher clamps typed text; both paths report to the
 * OnValueChangedListener. setValue, setMin and setMax change the text with the watcher detached,
 * so they never notify the listener.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.hk1949.gdp.R;

public class IntegerAddSubEditText extends FrameLayout {

    private View subButton;
    private View addButton;
    private EditText value;

    /**
     * Attached at the end of init and detached around setValue, so it runs for typing and for the
     * setText calls in the click handlers.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Typed text is clamped here. Empty text reports min but leaves the field empty. An
        // out-of-range value is replaced by the bound. That setText re-enters this watcher, which
        // notifies once, and then the outer call notifies again, so the listener gets the bound
        // twice. Digits beyond int range are treated as above max.
        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString())) {
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
                return;
            }
            // A long lets input such as 3000000000 reach the max branch as a number; the catch is
            // only for text too long even for a long.
            long val;
            try {
                val = Long.parseLong(getValueString());
            } catch (NumberFormatException e) {
                val = Long.MAX_VALUE;
            }
            if (val < min) {
                value.setText(String.valueOf(min));
                // Puts the cursor back at the end of the replaced text so typing continues after
                // the digits.
                value.setSelection(value.getText().length());
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
                return;
            }

            if (val > max) {
                value.setText(String.valueOf(max));
                value.setSelection(value.getText().length());
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
                return;
            }
            if (onValueChangedListener != null) {
                onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
            }
        }
    };

    private int min;
    private int max;
    /**
     * Empty text reads as min, so callers always get parseable text; example: an empty field with
     * min 1 yields "1".
     */
    private String getValueString() {
        String val = value.getText().toString();
        if (TextUtils.isEmpty(val)) {
            val = String.valueOf(min);
        }
        return val;
    }

    public IntegerAddSubEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public IntegerAddSubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public IntegerAddSubEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.view_add_sub_edittext, this);
        subButton = findViewById(R.id.sub);
        addButton = findViewById(R.id.add);
        value = (EditText) findViewById(R.id.value);
        // Set before the watcher is attached at the end of init, so this starting text notifies
        // nobody.
        value.setText("0");
        value.setSelection(this.value.getText().length());
        value.setInputType(InputType.TYPE_CLASS_NUMBER);
        subButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text counts as min here, so with min 1 an empty field steps down to 0 and
                // clamps back to 1.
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
                // The setText above already ran the watcher, which reported the value once; the
                // call below reports it a second time.
                value.setSelection(value.getText().length());
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example with max 5: the text "5" becomes 6, fails the range check and is set
                // back to 5.
                int val = Integer.parseInt(getValueString());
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
                value.setSelection(IntegerAddSubEditText.this.value.getText().length());
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Integer.parseInt(getValueString()));
                }
            }
        });
        this.value.addTextChangedListener(watcher);
    }

    private OnValueChangedListener onValueChangedListener;
    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }
    public void setOnValueChangedListener(OnValueChangedListener l) {
        onValueChangedListener = l;
    }

    /**
     * min is tested first, so if min exceeds max the value becomes min. The watcher is removed
     * around setText so this change is neither clamped again nor reported.
     */
    public void setValue(int val) {
        if (val < min) {
            val = min;
        }
        else if (val > max) {
            val = max;
        }
        value.removeTextChangedListener(watcher);
        value.setText(String.valueOf(val));
        value.setSelection(value.getText().length());
        this.value.addTextChangedListener(watcher);
    }

    /**
     * Empty text returns min instead of failing to parse.
     */
    public int getValue() {
        String val = getValueString();
        return Integer.parseInt(val);
    }

    /**
     * Re-applies the current value so it is clamped to the new bound; example: value 8 and
     * setMax(5) shows 5, without notifying the listener.
     */
    public void setMax(int max) {
        this.max = max;
        setValue(getValue());
        Log.e("O_O", "IntegerAddSubEditText , max = " + max);
    }

    /**
     * Example: value 0 and setMin(1) shows 1. Because setValue tests min first, a min above the
     * current max becomes the value.
     */
    public void setMin(int min) {
        this.min = min;
        setValue(getValue());
    }

    /**
     * Applies the flag to the two controls and to the field.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.addButton.setEnabled(enabled);
        this.subButton.setEnabled(enabled);
        this.value.setEnabled(enabled);
    }

    /**
     * Only the field changes; the plus and minus controls keep their state, so stepping still
     * works while typing is off.
     */
    public void setInputable(boolean inputable) {
        this.value.setEnabled(inputable);
    }
}
