/*
 * Shows a dialog with a title and an editable content field, built from
 * dialog_normal_with_textview_title, where the two choices are plain TextViews. The constructor
 * inflates the layout, caches its views, wires the single cancel button to dismiss and sizes the
 * window to 80% of the screen width. init only sets the text colors of the choice views and
 * attaches no click listeners to them. Callers attach those listeners through getTextView1 and
 * getTextView2, and read typed input through getEditText.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;

public class NormalTitleTextViewDialog extends Dialog {

	private LayoutInflater mInflater;

	private TextView tv_title;
	private EditText et_content;
	private TextView tv_choice1;
	private TextView tv_choice2;

	private View v_bottom;
	private View lay_buttons;
	private View lay_single_cancel;
	private LinearLayout mCustomizedView;

	public TextView getTextView1() {
		return tv_choice1;
	}

	public TextView getTextView2() {
		return tv_choice2;
	}

	public EditText getEditText() {
		return et_content;
	}

	@Override
	public void dismiss() {

		// Skips super.dismiss when the dialog is already hidden, so a second dismiss call does
		// nothing.
		if (isShowing()) {
			super.dismiss();
		}
	}

	public NormalTitleTextViewDialog(Context context, int style) {
		super(context, style);
		mInflater = LayoutInflater.from(context);
		LinearLayout layView = (LinearLayout) mInflater.inflate(
				R.layout.dialog_normal_with_textview_title, null);
		tv_title = (TextView) layView.findViewById(R.id.tv_title);
		et_content = (EditText) layView.findViewById(R.id.et_content);
		tv_choice1 = (TextView) layView.findViewById(R.id.tv_choice1);
		tv_choice2 = (TextView) layView.findViewById(R.id.tv_choice2);
		lay_buttons = layView.findViewById(R.id.lay_buttons);
		v_bottom = layView.findViewById(R.id.v_bottom);
		lay_single_cancel = layView.findViewById(R.id.lay_single_cancel);
		mCustomizedView = (LinearLayout) layView
				.findViewById(R.id.customized_view);
		layView.findViewById(R.id.btn_single_cancel).setBackgroundDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(getContext()
						.getResources().getColor(R.color.blue_3), 0, 0,
						DensityUtil.fromDpToPx(5), DensityUtil.fromDpToPx(5)));
		// The single cancel button's only action is closing the dialog.
		layView.findViewById(R.id.btn_single_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		setContentView(layView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// For example, a 1440 px wide display gives (int)(1440 * .8) = 1152 px; the height wraps
		// the content.
		lp.width = (int) (metric.widthPixels * .8);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		init();
	}

	public NormalTitleTextViewDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	private View.OnClickListener dissmiss = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	private void init() {
		// Both choice views get a color state list from the same two colors.
		tv_choice1.setTextColor(DrawableFactory.makeColorStateList(
				Color.parseColor("#49D0D8"), Color.WHITE));
		tv_choice2.setTextColor(DrawableFactory.makeColorStateList(
				Color.parseColor("#49D0D8"), Color.WHITE));
	}

	/**
	 * Replaces the field's whole text, including anything the user has typed.
	 */
	public void setContent(String content) {
		et_content.setText(content);
	}

	/**
	 * The hint is visible only while the field is empty.
	 */
	public void setHintContent(String hint) {
		et_content.setHint(hint);
	}

	/**
	 * For String arguments this overload is picked over Dialog.setTitle(CharSequence) and sets
	 * tv_title in the layout, not the window title.
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setCustomizedViewHeight(int height) {
		ViewGroup.LayoutParams lp = mCustomizedView.getLayoutParams();
		lp.height = height;
		mCustomizedView.setLayoutParams(lp);
	}

	/**
	 * Shows the container and appends v; earlier children stay.
	 */
	public void setCustomizedView(View v) {
		mCustomizedView.setVisibility(View.VISIBLE);
		mCustomizedView.addView(v);
	}

	public View getCustomizedView() {
		return mCustomizedView;
	}

	public void hideButtons() {
		lay_buttons.setVisibility(View.GONE);
		v_bottom.setVisibility(View.VISIBLE);
		v_bottom.setBackgroundDrawable(DrawableFactory
				.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0,
						DensityUtil.fromDpToPx(5), DensityUtil.fromDpToPx(5)));
	}

	/**
	 * Hides v_bottom again after hideButtons, so the last call wins.
	 */
	public void showSingleCancelBtn() {
		lay_single_cancel.setVisibility(View.VISIBLE);
		v_bottom.setVisibility(View.GONE);
	}

}
