/*
 * Builds a dialog with a text body, two choice buttons, a single cancel button and an empty
 * container for caller-supplied views. The constructor inflates the layout, caches the views and
 * sizes the window to 80% of the display width and 60% of its height. Every button starts with a
 * shared listener that closes the dialog. The setChoice methods replace that listener, so a custom
 * listener must close the dialog itself. hideButtons and showSingleCancelBtn switch the bottom
 * area between the button row, a plain strip and the single cancel button.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.DensityUtil;

public class VersionHintDialog extends Dialog {

	/**
	 * Shared by all three buttons until a custom listener replaces it; the isShowing check keeps a
	 * repeated tap from dismissing twice.
	 */
	private View.OnClickListener dissmiss = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	// 文本内容
	private TextView tx_content;

	// 两个按钮
	private Button btn_choice1, btn_choice2;

	// 底部布局
	private View lay_buttons, v_bottom;

	private View lay_single_cancel;

	private Button singleButton;

	public TextView getContentTextView() {
		return tx_content;
	}

	@Override
	public void dismiss() {
		// Calls through only while showing, so callers may call dismiss on a dialog that is
		// already closed.
		if (isShowing()) {
			super.dismiss();
		}
	}

	/**
	 * @return the btn_choice1
	 */
	public Button getBtn_choice1() {
		return btn_choice1;
	}

	/**
	 * @return the btn_choice2
	 */
	public Button getBtn_choice2() {
		return btn_choice2;
	}

	private LayoutInflater mInflater;

	/**
	 * 自定义线性布局
	 */
	private LinearLayout mCustomizedView;

	public VersionHintDialog(Context context, int theme) {
		super(context, theme);

		mInflater = LayoutInflater.from(context);
		RelativeLayout v = (RelativeLayout) mInflater.inflate(R.layout.dialog_version_hint, null);
		tx_content = (TextView) v.findViewById(R.id.tx_content);
		btn_choice1 = (Button) v.findViewById(R.id.btn_choice1);
		btn_choice2 = (Button) v.findViewById(R.id.btn_choice2);
		lay_buttons = v.findViewById(R.id.lay_buttons);
		v_bottom = v.findViewById(R.id.v_bottom);
		lay_single_cancel = v.findViewById(R.id.lay_single_cancel);
		mCustomizedView = (LinearLayout) v.findViewById(R.id.customized_view);
		singleButton = (Button) v.findViewById(R.id.btn_single_cancel);

		// The MATCH_PARENT and WRAP_CONTENT values given here are overwritten by the size set on
		// the window attributes just below.
		setContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,// 宽度
				WindowManager.LayoutParams.WRAP_CONTENT));// 高度

		WindowManager wm = this.getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();

		// On a 1080 by 1920 display the dialog becomes 864 by 1152 pixels, with the fractions
		// truncated by the int cast.
		p.width = (int) (dm.widthPixels * 0.8);
		p.height = (int) (dm.heightPixels * 0.6);
		getWindow().setAttributes(p);
		init();

	}

	public VersionHintDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	private void init() {
		btn_choice1.setOnClickListener(dissmiss);
		btn_choice2.setOnClickListener(dissmiss);
		// The single cancel button keeps this dismiss listener, because no method here replaces
		// it.
		singleButton.setOnClickListener(dissmiss);
	}

	public void setTextViewContent(int resID) {
		tx_content.setText(resID);
	}

	public void setTextViewContent(String text) {
		tx_content.setText(text);
	}

	
	
	/**
	 * A resId of -1 keeps the current text and a null listener keeps the current one, so either
	 * part can be changed alone.
	 */
	public void setChoiceOneButton(int resId, View.OnClickListener onClickListener) {
		if (resId != -1) {
			btn_choice1.setText(resId);
		}
		if (onClickListener != null) {
			btn_choice1.setOnClickListener(onClickListener);
		}
	}

	public void setChoiceTwoListener(int resId, View.OnClickListener onClickListener) {
		if (resId != -1) {
			btn_choice2.setText(resId);
		}
		if (onClickListener != null) {
			btn_choice2.setOnClickListener(onClickListener);
		}
	}
	
	public void setSingleButtonText(String text) {
		singleButton.setText(text);
	}

	/**
	 * The String overload uses null instead of -1 to mean keep the current text.
	 */
	public void setChoiceTwoListener(String string, View.OnClickListener onClickListener) {
		if (string != null) {
			btn_choice2.setText(string);
		}
		if (onClickListener != null) {
			btn_choice2.setOnClickListener(onClickListener);
		}
	}

	public void setChoiceOneButton(String string, View.OnClickListener onClickListener) {
		if (string != null) {
			btn_choice1.setText(string);
		}
		if (onClickListener != null) {
			btn_choice1.setOnClickListener(onClickListener);
		}
	}

	/**
	 * 设置customisedView高度
	 * 
	 * @param size
	 *            高度（像素）
	 */
	public void setCustomizedViewHeight(int size) {
		// The size is in pixels and is applied to the container's existing layout params, so
		// callers pass already converted values.
		ViewGroup.LayoutParams params = mCustomizedView.getLayoutParams();
		params.height = size;
		mCustomizedView.setLayoutParams(params);
	}

	/**
	 * Each call appends another child without removing earlier ones and makes the container
	 * visible.
	 */
	public void setCustomizedView(View v) {
		mCustomizedView.setVisibility(View.VISIBLE);
		mCustomizedView.addView(v);
	}

	public View getCustomizedView() {
		return mCustomizedView;
	}

	public void hideButtons() {

		// Replaces the button row with the bottom strip, which gets a white drawable from
		// DrawableFactory built with two 5 dp values converted to pixels.
		lay_buttons.setVisibility(View.GONE);
		v_bottom.setVisibility(View.VISIBLE);
		v_bottom.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, DensityUtil.fromDpToPx(5), DensityUtil.fromDpToPx(5)));
	}

	public void showSingleCancelBtn() {
		// Only the bottom strip is hidden here; the two-button row keeps its current visibility.
		lay_single_cancel.setVisibility(View.VISIBLE);
		v_bottom.setVisibility(View.GONE);
	}

}
