/*
 * Shows a full-width pop-up with a title and two choice buttons, and reports which one was tapped.
 * The constructor inflates the layout, finds the views and wires all three buttons to this class's
 * onClick. The male and female buttons close the window and then pass SEX_MALE or SEX_FEMALE to
 * the registered Callback. The cancel button only closes the window. The setters change the title
 * and button text, and they work at any time after construction.
 */
package com.hk1949.gdp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class SexPickerPopWindow extends PopupWindow implements
		View.OnClickListener {

	private Context context;
	private LayoutInflater mInflater;
	
	private View sexView;
	private TextView tvTitle;
	private Button btnMale;
	private Button btnFemale;
	Button btnCancel;
	Button btnConfirm;
	/**
	 * Stays null until setCallBack is called, so onClick checks it before each report.
	 */
	Callback mCallback;
	
	/**
	 * These are the only two values ever passed to Callback.chooseSex.
	 */
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	public SexPickerPopWindow(Context context) {
		super();
		this.context = context;
		initWindow();
	}
	
	/**
	 * The views must be looked up before initWheel and setListeners run, because both attach
	 * listeners to these buttons and would throw NullPointerException on null fields.
	 */
	private void initWindow() {
		mInflater = LayoutInflater.from(context);
		sexView = mInflater.inflate(R.layout.popup_wheel_sex_picker, null);
		tvTitle = (TextView) sexView.findViewById(R.id.tv_title);
		btnMale = (Button) sexView.findViewById(R.id.btn_male);
		btnFemale = (Button) sexView.findViewById(R.id.btn_female);
		
		btnCancel = (Button) sexView.findViewById(R.id.btn_cancel);
		
		initWheel();
		setListeners();
	}

	/**
	 * Despite its name, this configures the window itself: content, full width, wrapped height,
	 * focus and a white background, and it also wires the cancel button.
	 */
	private void initWheel() {
		// 设置弹出窗体的View
		this.setContentView(sexView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 实例化一个白色的ColorDrawable
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// 按钮列表选项
		btnCancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_male:
			// The window is dismissed before the callback runs, so the callback sees a closed
			// pop-up.
			dismiss();
			if (mCallback != null) {
				mCallback.chooseSex(SEX_MALE);
			}
			break;
		case R.id.btn_female:
			dismiss();
			if (mCallback != null) {
				mCallback.chooseSex(SEX_FEMALE);
			}
			break;
		case R.id.btn_cancel:
			// Cancel reports nothing to the callback.
			dismiss();
			break;
		default:
			break;
		}
	}

	private void setListeners() {
		btnMale.setOnClickListener(this);
		btnFemale.setOnClickListener(this);
	}
	
	/**
	 * 设置弹窗标题
	 * @param title
	 */
	public void setPopupTitle(String title) {
		tvTitle.setText(title);
	}
	
	/**
	 * 设置“男”选项文本
	 * @param maleValue
	 */
	public void setMaleValue(String maleValue) {
		btnMale.setText(maleValue);
	}
	
	/**
	 * 设置“女”选项文本
	 * @param femaleValue
	 */
	public void setFemaleValue(String femaleValue) {
		btnFemale.setText(femaleValue);
	}

	/**
	 * 设置选项选择的回调接口，关联类需要实现此接口<br/>
	 * 通过chooseSex(int sex)方法获得用户选择的性别值
	 * @param mCallback
	 */
	public void setCallBack(Callback mCallback) {
		// A later call replaces the earlier callback, and passing null stops the selection
		// reports.
		this.mCallback = mCallback;
	}
	
	/**
	 * 回调接口
	 *
	 */
	public interface Callback{
		/**
		 * 获得用户选择的性别值
		 * @param sex
		 */
		public void chooseSex(int sex);
	}
}
