/*
 * A numeric stepper: an editable decimal field between a minus and a plus button, where each
 * button moves the value by 0.5 and results stay within min and max. After each change, a
 * TextWatcher checks typed text and rewrites out-of-range input to the nearest bound. Both buttons
 * and the watcher report the resulting value to one OnValueChangedListener. setValue, setMin and
 * setMax change the text with the watcher detached, so they do not notify the listener.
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

public class DoubleAddSubEditText extends FrameLayout {
	private View subButton;
	private View addButton;
	private EditText value;
	/**
	 * min and max start at 0 until setMin and setMax are called, so before then any typed number
	 * above 0 is rewritten to 0.0.
	 */
	private double min;
	private double max;
	private OnValueChangedListener onValueChangedListener;

	public DoubleAddSubEditText(Context context) {
		super(context);
		init(context, null, 0);
	}

	public DoubleAddSubEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public DoubleAddSubEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		inflate(context, R.layout.view_add_sub_edittext, this);

		subButton = findViewById(R.id.sub);
		addButton = findViewById(R.id.add);
		value = (EditText) findViewById(R.id.value);

		// Starts at 0, with the cursor after the last character.
		value.setText("0");
		value.setSelection(value.getText().length());

		// Allows digits and a decimal point but no sign.
		value.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);

		subButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// E.g. text 3.0 with min 0 and max 10 becomes 2.5, while text 0.3 would go to -0.2
				// and is raised to min.
				double value1 = Double.parseDouble(getValueString());
				double subValue = value1 - 0.5;
				if (subValue < min) {
					value.setText(String.valueOf(min));
				} else if (subValue > max) {
					value.setText(String.valueOf(max));
				} else {
					value.setText(String.valueOf(subValue));
				}
				// Keeps the cursor at the end after the text is replaced.
				value.setSelection(value.getText().length());
				if (onValueChangedListener != null) {
					onValueChangedListener.onValueChanged(Double
							.parseDouble(getValueString()));
				}
			}
		});

		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the minus button with +0.5, e.g. 9.8 with max 10 is capped to 10.0.
				double value1 = Double.parseDouble(getValueString());
				double addValue = value1 + 0.5;
				if (addValue < min) {
					value.setText(String.valueOf(min));
				} else if (addValue > max) {
					value.setText(String.valueOf(max));
				} else {
					value.setText(String.valueOf(addValue));
				}
				value.setSelection(value.getText().length());
				if (onValueChangedListener != null) {
					onValueChangedListener.onValueChanged(Double
							.parseDouble(getValueString()));
				}
			}
		});

		value.addTextChangedListener(watcher);
	}

	/**
	 * Empty text, or a lone decimal point, reads as min.
	 */
	private String getValueString() {
		String string = value.getText().toString();
		if (TextUtils.isEmpty(string) || ".".equals(string)) {
			string = String.valueOf(min);
		}
		return string;
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// Empty text is left as it is but reported as min.
			if (TextUtils.isEmpty(text)) {
				if (onValueChangedListener != null) {
					onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
				}
				return;
			}
			// The watcher is detached while clamping so setText does not run it again.
			double value1;
			try {
				// Text that does not parse as a number is ignored without notifying the listener.
				value1 = Double.parseDouble(getValueString());
			} catch (NumberFormatException e) {
				return;
			}
			if (value1 < min) {
				value.removeTextChangedListener(this);
				value.setText(String.valueOf(min));
				value.setSelection(value.getText().length());
				value.addTextChangedListener(this);

				if (onValueChangedListener != null) {
					onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
				}
			} else if (value1 > max) {
				value.removeTextChangedListener(this);
				value.setText(String.valueOf(max));
				value.setSelection(value.getText().length());
				value.addTextChangedListener(this);

				if (onValueChangedListener != null) {
					onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
				}
			} else {
				// In range: the text is kept as typed and reported.
				if (onValueChangedListener != null) {
					onValueChangedListener.onValueChanged(Double.parseDouble(getValueString()));
				}
			}
		}
	};

	public void setOnValueChangedListener(
			OnValueChangedListener onValueChangedListener) {
		this.onValueChangedListener = onValueChangedListener;
	}

	public void setValue(double value2) {
		double mValue = value2;
		// Clamps first, e.g. 12 with max 10 writes 10.0. Because the watcher is detached, no
		// listener call follows.
		if (mValue < min) {
			mValue = min;
		} else if (mValue > max) {
			mValue = max;
		}
		value.removeTextChangedListener(watcher);
		value.setText(String.valueOf(mValue));
		value.setSelection(value.getText().length());
		value.addTextChangedListener(watcher);
	}

	public double getValue() {
		return Double.parseDouble(getValueString());
	}

	public void setMax(double max) {
		// Re-applying the current value makes the text obey the new bound at once.
		this.max = max;
		double value = getValue();
		setValue(value);
		Log.e("O_O","IntegerAddSubEditText , max = "+max);
	}

	public void setMin(double min) {
		this.min = min;
		double value = getValue();
		setValue(value);
	}


	@Override
	public void setEnabled(boolean enabled) {
		// Sets only the two buttons and the field; the container's own enabled flag is not
		// changed.
		addButton.setEnabled(enabled);
		subButton.setEnabled(enabled);
		value.setEnabled(enabled);
	}

	public void setInputable(boolean b) {
		// Enables or disables typing only; the buttons keep their own state.
		value.setEnabled(b);
	}

	public interface OnValueChangedListener {
		void onValueChanged(double value);
	}
}
