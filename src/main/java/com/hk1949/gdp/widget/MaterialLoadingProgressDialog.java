/*
 * Shows a dialog holding an inflated progress layout whose hint text can be changed later. Only
 * the constructor that takes a theme sizes the window, inflates the layout and finds the hint
 * view. The other two constructors just pass through to Dialog, so setProgressDialogJint needs an
 * instance built with a theme.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class MaterialLoadingProgressDialog extends Dialog {

	private LayoutInflater mInflater;
	private Context mContext;
	private TextView tx_progress_hint;

	public MaterialLoadingProgressDialog(Context context) {
		super(context);
	}

	public MaterialLoadingProgressDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public MaterialLoadingProgressDialog(Context context, int theme) {
		super(context, theme);

		mContext = context;

		// The window is resized here before any content view is set, so the width set below
		// applies to the dialog as first shown.
		WindowManager windowManager = this.getWindow().getWindowManager();

		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The dialog takes 60% of the display width, e.g. a 1080 px wide display gives a 648 px
		// window, while its height follows the content.
		params.width = (int) (metrics.widthPixels * 0.6);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);

		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);

		// Inflated with no parent, so the layout's own root size is ignored and the params given
		// to setContentView decide its size.
		View view = mInflater.inflate(R.layout.dialog_progress_layout,null);
		tx_progress_hint = (TextView)view.findViewById(R.id.tx_progress_hint);

		// The content fills the 60% window horizontally and wraps its height.
		setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Replaces the hint text in the inflated layout; it relies on the view found in the theme
	 * constructor.
	 */
	public void setProgressDialogJint(String str){
		tx_progress_hint.setText(str);
	}
}
