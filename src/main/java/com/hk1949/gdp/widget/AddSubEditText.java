/*
 * Numeric input box with minus and plus buttons that keeps its value within [min, max], trims
 * typed input to two decimal places and reports each change through OnValueChangedListener.
 * Buttons step the parsed value by one with BigDecimal, clamp it and write formatted text; the
 * TextWatcher re-checks every text change, including the buttons' own setText calls. Because
 * setText inside afterTextChanged re-enters the watcher, the listener can be called more than once
 * for one user action. Empty or "." text is read as 0 through getValueString.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.NumberUtil;

import java.math.BigDecimal;

/**
 * 可以加减数字的数字输入框
 */
public class AddSubEditText extends FrameLayout {
    private EditText value;
    private View subButton;
    private View addButton;
    private OnValueChangedListener onValueChangedListener;
    /**
     * Both limits start at 0.0 until setMax/setMin are called; with both at 0, typing "5" is
     * immediately replaced by the formatted 0.
     */
    private double max;
    private double min;

    public AddSubEditText(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AddSubEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AddSubEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.view_add_sub_edittext, this);
        this.subButton = findViewById(R.id.sub);
        this.addButton = findViewById(R.id.add);
        this.value = (EditText) findViewById(R.id.value);
        // Puts the cursor after the initial text.
        this.value.setSelection(value.getText().length());
        this.subButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // BigDecimal avoids binary rounding in the one-step arithmetic, e.g. 2.5 - 1 =
                // 1.5; the limit checks then compare its float value.
                BigDecimal curValue = new BigDecimal(
                        getValueString());
                curValue = curValue.subtract(BigDecimal.ONE);
                // Min is checked first, so if min were above max, a value below min is set to min.
                if (curValue.floatValue() < min) {
                    AddSubEditText.this.value.setText(NumberUtil
                            .formatValue(min));
                } else if (curValue.floatValue() > max) {
                    AddSubEditText.this.value.setText(NumberUtil
                            .formatValue(max));
                } else {
                    AddSubEditText.this.value.setText(NumberUtil
                            .formatValue(curValue.floatValue()));
                }
                // setText moves the cursor, so it is placed back at the end after each
                // programmatic change.
                AddSubEditText.this.value.setSelection(value.getText().length());
                if (onValueChangedListener != null) {
                    // The setText above has already triggered the watcher, which also notifies;
                    // this is a second notification for the same click.
                    onValueChangedListener.onValueChanged(Double
                            .parseDouble(getValueString()));
                }
            }
        });
        this.addButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                BigDecimal curValue = new BigDecimal(
                        getValueString());
                curValue = curValue.add(BigDecimal.ONE);
                if (curValue.floatValue() < min) {
                    AddSubEditText.this.value.setText(NumberUtil
                            .formatValue(min));
                } else if (curValue.floatValue() > max) {
                    AddSubEditText.this.value.setText(NumberUtil
                            .formatValue(max));
                } else {
                    AddSubEditText.this.value.setText(NumberUtil
                            .formatValue(curValue.floatValue()));
                }
                AddSubEditText.this.value.setSelection(value.getText().length());
                if (onValueChangedListener != null) {
                    onValueChangedListener.onValueChanged(Double
                            .parseDouble(getValueString()));
                }
            }
        });
        this.value.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Empty text and a lone "." are allowed while the user is typing; they are
                // reported as 0 without being rewritten.
                if (!arg0.toString().equals("")
                        && !arg0.toString().equals(".")) {
                    double curValue = Double
                            .parseDouble(getValueString());
                    // Replacing out-of-range text re-enters this watcher with the clamped text,
                    // which then passes the checks and notifies the listener again; the return
                    // stops this pass from running the decimal check on the old text.
                    if (curValue < min) {
                        AddSubEditText.this.value.setText(NumberUtil
                                .formatValue(min));
                        AddSubEditText.this.value.setSelection(value.getText().length());
                        if (onValueChangedListener != null) {
                            onValueChangedListener.onValueChanged(Double
                                    .parseDouble(getValueString()));
                        }
                        return;
                    } else if (curValue > max) {
                        AddSubEditText.this.value.setText(NumberUtil
                                .formatValue(max));
                        AddSubEditText.this.value.setSelection(value.getText().length());
                        if (onValueChangedListener != null) {
                            onValueChangedListener.onValueChanged(Double
                                    .parseDouble(getValueString()));
                        }
                        return;
                    }
                    // Example: "1.2345" has the dot at index 1 and length 6; 6 - 1 = 5 > 3, so it
                    // becomes "1.23" before formatting, while "1.23" (4 - 1 = 3) is kept.
                    int index = arg0.toString().indexOf('.');
                    if (index != -1 && arg0.toString().length() - index > 3) {
                        // 只保留小数点后两位
                        value.setText(NumberUtil.formatValue(arg0.toString()
                                .substring(0, index + 3)));
                        AddSubEditText.this.value.setSelection(value.getText().length());
                        if (onValueChangedListener != null) {
                            onValueChangedListener.onValueChanged(Double
                                    .parseDouble(getValueString()));
                        }
                        return;
                    }
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(Double
                                .parseDouble(getValueString()));
                    }
                } else {
                    if (onValueChangedListener != null) {
                        onValueChangedListener.onValueChanged(Double
                                .parseDouble(getValueString()));
                    }
                }
            }
        });
    }

    /**
     * Never returns "" or ".", so the parseDouble calls here and in getValue do not receive those
     * partial inputs.
     */
    private String getValueString() {
        String str = value.getText().toString();
        if (str.equals("") || str.equals("."))
            return "0";
        return str;
    }

    public void setOnValueChangedListener(
            OnValueChangedListener onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    /**
     * setText triggers the watcher, so a value set here is also clamped to the limits and reported
     * to the listener.
     */
    public void setValue(double value) {
        this.value.setText(NumberUtil.formatValue(value));
        AddSubEditText.this.value.setSelection(this.value.getText().length());
    }

    public double getValue() {
        return Double.parseDouble(getValueString());
    }

    public void setMax(double max) {
        this.max = max;
        Log.e("O_O", "AddSubEditText , max = " + max);
    }

    public void setMin(double min) {
        this.min = min;
    }

    /**
     * Only the buttons and the text field change state; super is not called, so the frame itself
     * keeps its own enabled flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        addButton.setEnabled(enabled);
        subButton.setEnabled(enabled);
        value.setEnabled(enabled);
    }

    public interface OnValueChangedListener {
        void onValueChanged(double value);
    }

}
