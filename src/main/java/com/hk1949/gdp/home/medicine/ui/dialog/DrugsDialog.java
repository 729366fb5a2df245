/*
 * Builds a dialog for entering a drug amount, with a title, a content line, a unit label, a
 * numeric field with a floor of 0.5, and two buttons. The constructor inflates the layout, sizes
 * the window to 80% of the screen width and sets both buttons to close the dialog. Callers then
 * set the texts, replace the button listeners with their own and read the entered amount through
 * getDrugNum.
 */
package com.hk1949.gdp.home.medicine.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.DoubleAddSubEditText;

public class DrugsDialog extends Dialog {

	Context context;
	private LayoutInflater mInflater;
	private DoubleAddSubEditText drug_num;
	private TextView tx_title, tx_content, tx_unit;
	private TextView btn_choice1, btn_choice2;
	private int dp15, dp25;

	public TextView getContentTextView() {
		return tx_content;
	}

	/**
	 * Guarded so that repeated calls, from the default button listener or from a caller's
	 * listener, do nothing once the dialog is hidden.
	 */
	@Override
	public void dismiss() {
		if (isShowing())
			super.dismiss();
	}

	public TextView getBtn_choice1() {
		return btn_choice1;
	}

	public TextView getBtn_choice2() {
		return btn_choice2;
	}

	public DrugsDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		dp15 = dip2px(context, 15);
		dp25 = dip2px(context, 25);
		mInflater = LayoutInflater.from(context);
		LinearLayout mView = (LinearLayout) mInflater.inflate(R.layout.dialog_drugs, null);
		tx_title = (TextView) mView.findViewById(R.id.tx_title);
		tx_content = (TextView) mView.findViewById(R.id.tx_content);
		tx_unit = (TextView) mView.findViewById(R.id.tx_unit);
		drug_num = (DoubleAddSubEditText) mView.findViewById(R.id.drug_num);
		// The field accepts values from 0.5 upward, with no practical ceiling.
		drug_num.setMax(Integer.MAX_VALUE);
		drug_num.setMin(0.5);
		btn_choice1 = (TextView) mView.findViewById(R.id.btn_choice1);
		btn_choice2 = (TextView) mView.findViewById(R.id.btn_choice2);
		setContentView(mView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		Window window = getWindow();

		DisplayMetrics d = new DisplayMetrics();
		window.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸

		WindowManager.LayoutParams l = window.getAttributes(); // 获取窗口布局属性

		// For example, a screen 1080 px wide gives a window 864 px wide.
		l.width = (int) (d.widthPixels * .8);
		l.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		getWindow().setAttributes(l);

		init();
	}

	public DrugsDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	/**
	 * This is the default listener for both buttons. A listener passed to a setChoice method
	 * replaces it, and after that the dialog closes only if the new listener calls dismiss.
	 */
	private View.OnClickListener dissmiss = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (isShowing())
				dismiss();
		}
	};

	private void init() {
		btn_choice1.setOnClickListener(dissmiss);
		btn_choice2.setOnClickListener(dissmiss);
	}

	public double getDrugNum() {
		return drug_num.getValue();
	}

	/**
	 * 设置单位
	 */
	public void setTextViewUnit(String u) {
		tx_unit.setText(u);
	}

	public void setTextViewTitle(int t) {
		tx_title.setText(t);
	}

	/**
	 * A null or empty title hides the title view and pads the content instead, by 15 dp on the
	 * left and right and 25 dp on the top and bottom.
	 */
	public void setTextViewTitle(String t) {
		if (StringUtil.isNull(t)) {
			tx_title.setVisibility(View.GONE);
			tx_content.setPadding(dp15, dp25, dp15, dp25);
		} else {
			tx_title.setVisibility(View.VISIBLE);
			tx_title.setText(t);
		}
	}

	public void setTextViewContent(int c) {
		tx_content.setText(c);
	}

	public void setTextViewContent(String c) {
		tx_content.setText(c);
	}

	/**
	 * A resource id of -1 keeps the current text, and a null listener keeps the current listener.
	 */
	public void setChoiceOneButton(int res, View.OnClickListener listener) {
		if (res != -1)
			btn_choice1.setText(res);
		if (listener != null)
			btn_choice1.setOnClickListener(listener);
	}

	public void setChoiceTwoListener(int res, View.OnClickListener listener) {
		if (res != -1)
			btn_choice2.setText(res);
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}

	public void setChoiceTwoListener(String t, View.OnClickListener listener) {
		if (t != null) {
			btn_choice2.setText(t);
			// Only the exact label 删除 turns the second button red; any other label keeps the
			// existing color.
			if ("删除".equals(t)) {
				btn_choice2.setTextColor(context.getResources().getColor(R.color.red_1));
			}
		}
		if (listener != null)
			btn_choice2.setOnClickListener(listener);
	}

	public void setChoiceOneButton(String t, View.OnClickListener listener) {
		if (t != null)
			btn_choice1.setText(t);
		if (listener != null)
			btn_choice1.setOnClickListener(listener);
	}

	/**
	 * Rounds to the nearest pixel. At density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
