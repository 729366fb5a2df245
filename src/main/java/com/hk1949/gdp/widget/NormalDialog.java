/*
 * Shows an alert-style dialog built from the dialog_normal layout: a content text, two choice
 * buttons, an optional single cancel button and a container for a caller-supplied view. The
 * constructor inflates the layout and caches its views in fields. It then sizes the window to 80%
 * of the screen width and calls init, which makes both choice buttons dismiss the dialog and
 * styles them. Callers then change the text, the listeners and which button row is visible through
 * the setters, before showing the dialog.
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

public class NormalDialog extends Dialog {

	private LayoutInflater mInflater;

	private TextView tx_content;
	private Button btn_choice1;
	private Button btn_choice2;

	private View v_bottom;
	private View lay_buttons;
	private View lay_single_cancel;
	private LinearLayout mCustomizedView;
	private Button singleButton;

	public TextView getContentTextView() {
		return tx_content;
	}

	@Override
	public void dismiss() {

		// Dismisses only while the dialog is shown. Several click paths call dismiss, including
		// the dissmiss listener, so a repeated call does not reach super.dismiss on a hidden
		// dialog.
		if (isShowing()) {
			super.dismiss();
		}
	}

	public Button getBtn_choice1() {
		return btn_choice1;
	}

	public Button getBtn_choice2() {
		return btn_choice2;
	}


	public void setSingleButtonText(String text) {
		singleButton.setText(text);
	}

	/**
	 * singleButton is the same btn_single_cancel view that the constructor wired to dismiss, so
	 * this listener replaces that one. The dialog then closes on that click only if the new
	 * listener dismisses it.
	 */
	public void setSingleButtonText(String text, View.OnClickListener listener) {
		singleButton.setText(text);
		singleButton.setOnClickListener(listener);
	}

	public NormalDialog(Context context, int style) {
		super(context, style);

		mInflater = LayoutInflater.from(context);
		// Inflated with a null parent, so the root's own layout attributes are not applied;
		// setContentView below gives it MATCH_PARENT width and WRAP_CONTENT height instead.
		LinearLayout layView = (LinearLayout) mInflater.inflate(
				R.layout.dialog_normal, null);
		tx_content = (TextView) layView.findViewById(R.id.tx_content);
		btn_choice1 = (Button) layView.findViewById(R.id.btn_choice1);
		btn_choice2 = (Button) layView.findViewById(R.id.btn_choice2);
		lay_buttons = layView.findViewById(R.id.lay_buttons);
		v_bottom = layView.findViewById(R.id.v_bottom);
		lay_single_cancel = layView.findViewById(R.id.lay_single_cancel);
		mCustomizedView = (LinearLayout) layView
				.findViewById(R.id.customized_view);
		singleButton = (Button) layView
				.findViewById(R.id.btn_single_cancel);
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

		// The width comes from the display's pixel width. For example, a 1080 px wide display
		// gives (int)(1080 * .8) = 864 px. The height follows the content.
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (metric.widthPixels * .8);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		// init must run after the button fields above are assigned. The dissmiss field it reads is
		// already set, because field initializers run after super and before the rest of the
		// constructor body.
		init();
	}

	public NormalDialog(Context context) {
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

		// btn_choice2
		btn_choice2.setBackgroundDrawable(DrawableFactory
				.makeReserveBackground(Color.WHITE,
						Color.parseColor("#FF3498DB"), DensityUtil
								.fromDpToPx(5)));
		btn_choice2.setTextColor(DrawableFactory.makeColorStateList(
				Color.parseColor("#FF3498DB"), Color.WHITE));

		// btn_choice1
		btn_choice1.setBackgroundDrawable(DrawableFactory
				.makeReserveBackground(Color.WHITE,
						Color.parseColor("#5B5B5B"), DensityUtil.fromDpToPx(5)));
		btn_choice1.setTextColor(DrawableFactory.makeColorStateList(
				Color.parseColor("#5B5B5B"), Color.WHITE));
	}

	public void setTextViewContent(int resId) {
		tx_content.setText(resId);
	}

	public void setTextViewContent(String content) {
		tx_content.setText(content);
	}

	/**
	 * A button_text of -1 keeps the current text. A null listener keeps the current one, which by
	 * default is the dismiss listener from init. A non-null listener replaces it, so the dialog
	 * stays open unless that listener dismisses it.
	 */
	public void setChoiceOneButton(int button_text, View.OnClickListener listener) {
		if (button_text != -1) {
			btn_choice1.setText(button_text);
		}
		if (listener != null) {
			btn_choice1.setOnClickListener(listener);
		}
	}

	public void setChoiceTwoListener(int button_text,
									 View.OnClickListener listener) {
		if (button_text != -1) {
			btn_choice2.setText(button_text);
		}
		if (listener != null) {
			btn_choice2.setOnClickListener(listener);
		}
	}

	public void setChoiceTwoListener(String text, View.OnClickListener listener) {
		if (text != null) {
			btn_choice2.setText(text);
		}
		if (listener != null) {
			btn_choice2.setOnClickListener(listener);
		}
	}

	public void setChoiceOneButton(String text, View.OnClickListener listener) {
		if (text != null) {
			btn_choice1.setText(text);
		}
		if (listener != null) {
			btn_choice1.setOnClickListener(listener);
		}
	}

	/**
	 * Changes the height on the container's existing layout params, in pixels, and reapplies them
	 * so the container is laid out again.
	 */
	public void setCustomizedViewHeight(int height) {
		ViewGroup.LayoutParams lp = mCustomizedView.getLayoutParams();
		lp.height = height;
		mCustomizedView.setLayoutParams(lp);
	}

	/**
	 * Makes the container visible and appends v. Each call adds one more child and never removes
	 * earlier ones.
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
	 * Also hides v_bottom. Because hideButtons shows v_bottom, whichever of the two methods runs
	 * last decides whether it is visible.
	 */
	public void showSingleCancelBtn() {
		lay_single_cancel.setVisibility(View.VISIBLE);
		v_bottom.setVisibility(View.GONE);
	}

}
