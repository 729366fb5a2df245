/*
 * Shows a scale bar for picking a single value and returns the choice to the host activity. A
 * static factory stores the label, range, color, position and default in the fragment arguments,
 * and onActivityCreated reads them back into the bar. The bar's callbacks write each picked value
 * into tvValue. Confirming sends that text and pos back as the activity result.
 */
package com.hk1949.gdp.device.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.MnScaleBar;

import java.text.DecimalFormat;

public class ScalePickerFragment extends BaseFragment implements
		MnScaleBar.ICallBack, View.OnClickListener {

	TextView tvLabel;
	TextView tvValue;

	MnScaleBar scaleBar;

	ImageView ivCancel;
	ImageView ivYes;

	/**
	 * Caller-supplied position, returned unchanged in the result Intent alongside the value.
	 */
	private int pos;

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_scale_picker);
		tvLabel = (TextView) findViewById(R.id.tvLabel);
		tvValue = (TextView) findViewById(R.id.tvValue);
		scaleBar = (MnScaleBar) findViewById(R.id.scaleBar);
		scaleBar.setCallBack(this);
		ivCancel = (ImageView) findViewById(R.id.ivCancel);
		ivYes = (ImageView) findViewById(R.id.ivYes);

		ivCancel.setOnClickListener(this);
		ivYes.setOnClickListener(this);

	}

	
	/**
	 * Integer scale. style is not stored, so it reads back as 1.
	 */
	public static ScalePickerFragment getInstance(String label, int max,
			int min, int color, int pos, int defValue) {
		ScalePickerFragment f = new ScalePickerFragment();
		Bundle b = new Bundle();
		b.putString("label", label);
		b.putInt("max", max);
		b.putInt("min", min);
		b.putInt("color", color);
		b.putInt("pos", pos);
		b.putInt("defIntValue", defValue);
		f.setArguments(b);
		return f;
	}
	
	/**
	 * Decimal scale, style 2. max and min are stored in tenths, so 35.5 is stored as 355.
	 */
	public static ScalePickerFragment getInstance(String label, float max,
			float min, int color, int pos, float defValue) {
		ScalePickerFragment f = new ScalePickerFragment();
		Bundle b = new Bundle();
		// 2 为小数刻度样式
		b.putInt("style", 2);
		b.putString("label", label);
		// Scaled by ten and rounded, for example Math.round(35.5f * 10) = 355; the float default
		// is stored unscaled under defValue.
		b.putInt("max", Math.round(max * 10));
		b.putInt("min", Math.round(min * 10));
		b.putInt("color", color);
		b.putInt("pos", pos);
		b.putFloat("defValue", defValue);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		setLabelText(b.getString("label"));
		// Missing keys fall back to 100, 0 and black, and a missing style means the integer scale
		// (1).
		int max = b.getInt("max", 100);
		int min = b.getInt("min", 0);
		int color = b.getInt("color", Color.BLACK);
		int style = b.getInt("style", 1);
		float defValue = b.getFloat("defValue");
		int defIntValue = b.getInt("defIntValue");
		pos = b.getInt("pos");
		scaleBar.setMax(max);
		scaleBar.setMin(min);
		scaleBar.setColor(color);
		// Style 2 gets the float default; any other style gets the int default, which only the
		// integer factory stores.
		if (style == 2) {
			scaleBar.setStyle(2);
			scaleBar.setDefValue(defValue);
		} else {
			scaleBar.setDefValue(defIntValue);
		}
		scaleBar.requestLayout();
		scaleBar.invalidate();
	}

	private void setValueText(float value) {
		DecimalFormat df = new DecimalFormat("0.00");
		tvValue.setText(df.format(value));
	}

	private void setLabelText(String label) {
		if (!TextUtils.isEmpty(label)) {
			tvLabel.setText(label);
		}
	}

	@Override
	public void initRQs() {
	}

	@Override
	public void getValue(int value) {
		tvValue.setText(String.valueOf(value));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivCancel:
			getActivity().finish();
			break;
		case R.id.ivYes:
			// The result is the displayed text, so its format follows whichever getValue ran last:
			// "42" from the int callback, "35.5" from the float one.
			String value = tvValue.getText().toString();
			Intent data = new Intent();
			data.putExtra("value", value);
			data.putExtra("pos", pos);
			getActivity().setResult(Activity.RESULT_OK, data);
			// The integer scale closes the activity. The decimal scale stays open and shows a
			// toast, with the result already set.
			int style = getArguments().getInt("style", 1);
			if(style==1){
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), "目标值设置成功", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

	@Override
	public void getValue(float value) {
		// Shows one decimal digit: 35.46 is shown as "35.5".
		DecimalFormat df = new DecimalFormat("#0.0");
		Logger.e("finalX F "+value);
		tvValue.setText(df.format(value));
	}

}
