/*
 * Shows a dialog with a title above the content text, built from dialog_normal_with_title. The
 * constructor inflates the layout, caches its views, sets the window to 80% of the screen width
 * and then runs init. init makes both choice buttons dismiss the dialog and styles them. There are
 * no text or listener setters for the choice buttons, so callers reach them through getButton1 and
 * getButton2.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;

public class NormalTitleContentDialog extends Dialog {

	private LayoutInflater mInflater;

	private TextView tv_title;
	private TextView tv_content;
	private Button btn_choice1;
	private Button btn_choice2;

	private View v_bottom;
	private View lay_buttons;
	private View lay_single_cancel;
	private LinearLayout mCustomizedView;

	public Button getButton1() {
		return btn_choice1;
	}

	public Button getButton2() {
		return btn_choice2;
	}

	@Override
	public void dismiss() {

		// Guards super.dismiss so that repeated calls from the click listeners do nothing once the
		// dialog is hidden.
		if (isShowing()) {
			super.dismiss();
		}
	}

	public NormalTitleContentDialog(Context context, int style) {
		super(context, style);
		mInflater = LayoutInflater.from(context);
		LinearLayout layView = (LinearLayout) mInflater.inflate(
				R.layout.dialog_normal_with_title, null);
		tv_title = (TextView) layView.findViewById(R.id.tv_title);
		tv_content = (TextView) layView.findViewById(R.id.tv_content);
		btn_choice1 = (Button) layView.findViewById(R.id.btn_choice1);
		btn_choice2 = (Button) layView.findViewById(R.id.btn_choice2);
		lay_buttons = layView.findViewById(R.id.lay_buttons);
		v_bottom = layView.findViewById(R.id.v_bottom);
		lay_single_cancel = layView.findViewById(R.id.lay_single_cancel);
		mCustomizedView = (LinearLayout) layView
				.findViewById(R.id.customized_view);
		// The single cancel button gets a background made by DrawableFactory from the blue_3 color
		// and two 5 dp values converted to pixels. Its click listener only dismisses the dialog.
		layView.findViewById(R.id.btn_single_cancel).setBackgroundDrawable(
				DrawableFactory.makeNoStrokeGradientDrawable(getContext()
						.getResources().getColor(R.color.blue_3), 0, 0,
						DensityUtil.fromDpToPx(5), DensityUtil.fromDpToPx(5)));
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
		// For example, a 720 px wide display gives (int)(720 * .8) = 576 px of window width.
		lp.width = (int) (metric.widthPixels * .8);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		// init needs the fields assigned above. The dissmiss listener it installs is already
		// initialized, because field initializers run before the constructor body.
		init();
	}

	public NormalTitleContentDialog(Context context) {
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
		btn_choice1.setOnClickListener(dissmiss);
		btn_choice2.setOnClickListener(dissmiss);

		// Uses the two-argument makeReserveBackground, without the 5 dp value that NormalDialog
		// passes.
		btn_choice1.setBackgroundDrawable(DrawableFactory
				.makeReserveBackground(Color.WHITE,
						Color.parseColor("#7AA731")));
		btn_choice1.setTextColor(DrawableFactory.makeColorStateList(
				Color.parseColor("#7AA731"), Color.WHITE));

		btn_choice2.setBackgroundDrawable(DrawableFactory
				.makeReserveBackground(Color.WHITE,
						Color.parseColor("#5B5B5B")));
		btn_choice2.setTextColor(DrawableFactory.makeColorStateList(
				Color.parseColor("#5B5B5B"), Color.WHITE));
	}

	public void setContent(String content) {
		tv_content.setText(content);
	}

	/**
	 * For String arguments this overload is chosen over Dialog.setTitle(CharSequence). It writes
	 * tv_title inside the layout, not the window title.
	 */
	public void setTitle(String title) {
		tv_title.setText(title);
	}

	/**
	 * The height is in pixels; the changed params are reapplied so the container is laid out
	 * again.
	 */
	public void setCustomizedViewHeight(int height) {
		ViewGroup.LayoutParams lp = mCustomizedView.getLayoutParams();
		lp.height = height;
		mCustomizedView.setLayoutParams(lp);
	}

	/**
	 * Shows the container and appends v; repeated calls stack more children.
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
	 * Hides v_bottom, which hideButtons shows, so the last of the two calls decides its
	 * visibility.
	 */
	public void showSingleCancelBtn() {
		lay_single_cancel.setVisibility(View.VISIBLE);
		v_bottom.setVisibility(View.GONE);
	}

}
