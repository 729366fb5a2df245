/*
 * Builds a confirmation dialog with an optional title, a message and two text buttons, 80% of the
 * display width wide and as tall as its content. Both buttons start with a shared listener that
 * closes the dialog, and the setChoice methods replace it with caller listeners that must close
 * the dialog themselves. The String title setter hides the title when StringUtil.isNull reports it
 * missing and enlarges the message padding. Setting the second button's text to "删除" colors it
 * red. dip2px converts the dp paddings once in the constructor.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.StringUtil;

public class WRDialog extends Dialog {
	/**
	 * Kept so setChoiceTwoListener can look up a color resource.
	 */
	Context context;
	private View.OnClickListener dissmiss = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (isShowing())
				dismiss();
		}

	};

	// 标题
	private TextView tx_title;

	// 文本内容
	private TextView tx_content;

	// 两个按钮
	private TextView btn_choice1, btn_choice2;

	public TextView getContentTextView() {
		return tx_content;
	}

	@Override
	public void dismiss() {
		if (isShowing()) {
			super.dismiss();
		}
	}

	/**
	 * @return the btn_choice1
	 */
	public TextView getBtn_choice1() {
		return btn_choice1;
	}

	/**
	 * @return the btn_choice2
	 */
	public TextView getBtn_choice2() {
		return btn_choice2;
	}

	private LayoutInflater mInflater;
	/**
	 * Pixel values computed once in the constructor and used only when the title is hidden.
	 */
	private int dp15;
	private int dp25;

	public WRDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		dp15=dip2px(context,15);
		dp25=dip2px(context,25);

		mInflater = LayoutInflater.from(context);
		LinearLayout v = (LinearLayout) mInflater.inflate(R.layout.dialog_wr,
				null);
		tx_title=(TextView) v.findViewById(R.id.tx_title);
		tx_content = (TextView) v.findViewById(R.id.tx_content);
		btn_choice1 = (TextView) v.findViewById(R.id.btn_choice1);
		btn_choice2 = (TextView) v.findViewById(R.id.btn_choice2);

		setContentView(v, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,// 宽度
				WindowManager.LayoutParams.WRAP_CONTENT));// 高度

		WindowManager wm = this.getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes();

		p.width = (int) (dm.widthPixels * 0.8);
		// Height follows the content, while the width is fixed: a 1080-pixel-wide display gives
		// 864.
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(p);
		init();

	}

	public WRDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	private void init() {
		btn_choice1.setOnClickListener(dissmiss);
		btn_choice2.setOnClickListener(dissmiss);
	}

	/**
	 * This overload never changes visibility, so a title hidden by the String overload stays
	 * hidden.
	 */
	public void setTextViewTitle(int resID) {
		tx_title.setText(resID);
	}

	public void setTextViewTitle(String text) {
		// Once the title is hidden, the larger padding stays on the message even if a title is set
		// later.
		if(StringUtil.isNull(text)){
			tx_title.setVisibility(View.GONE);
			tx_content.setPadding(dp15,dp25,dp15,dp25); // 只有内容，padding加大
		}else{
			tx_title.setVisibility(View.VISIBLE);
			tx_title.setText(text);
		}
	}
	

	public void setTextViewContent(int resID) {
		tx_content.setText(resID);
	}

	public void setTextViewContent(String text) {
		tx_content.setText(text);
	}

	/**
	 * A resId of -1 keeps the current text and a null listener keeps the current one; a custom
	 * listener removes the automatic dismiss.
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

	public void setChoiceTwoListener(String string, View.OnClickListener onClickListener) {
		if (string != null) {
			btn_choice2.setText(string);
			// Only this exact text turns the button red, and later text does not reset the color.
			if("删除".equals(string)){
				btn_choice2.setTextColor(context.getResources().getColor(R.color.red_1));
			}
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
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 15 dp is 22.5 +
		// 0.5 = 23, and at density 2.0 it is 30.
		return (int) (dpValue * scale + 0.5f);
	}
}
