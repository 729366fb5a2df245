/*
 * Progress dialog that, when built with a theme, shows a layout with a hint text, and ignores
 * dismiss while its owning activity is finishing.
 */
package com.hk1949.gdp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class BaseLoadingProgressDialog extends Dialog {
	private TextView tx_progress_hint;
	Activity mParentActivity;
	
	public BaseLoadingProgressDialog(Context context) {
		super(context);
	}
	
	public BaseLoadingProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	/**
	 * Only this constructor inflates the layout, finds the hint view and records the context,
	 * which must be an Activity for the cast to succeed.
	 */
	public BaseLoadingProgressDialog(Context context, int theme) {
		super(context, theme);
		mParentActivity = (Activity)context;
		setContentView(R.layout.dialog_progress_layout);
		
		tx_progress_hint = (TextView) findViewById(R.id.tx_progress_hint);
	}
	
	public void setProgressDialogJint(String hit) {
		tx_progress_hint.setText(hit);
	}
	
	public void dismiss() {
		// With the other two constructors mParentActivity stays null, so dismiss does nothing.
		if (mParentActivity != null && !mParentActivity.isFinishing()) {
			super.dismiss();
		}
	}
}
