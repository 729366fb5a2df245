/*
 * Shows a dialog with a title, a text field and yes/no buttons at 80% of the screen width. It
 * works like the number dialog but inflates the text layout. Yes closes the dialog and then gives
 * the field's text to the CallBack, if one is set; no just closes it.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class InputTextDialog extends Dialog {

	private LayoutInflater mInflater;
	private Button btn_no;
	private Button btn_yes;
	private TextView tvTitle;
	private EditText etText;
	CallBack mCallBack;
	/**
	 * Guarded by isShowing, so a second call from a listener or from outside does nothing once the
	 * dialog is closed.
	 */
	public void dismiss() {

		if (isShowing())
			super.dismiss();

	}

	private View.OnClickListener dissmiss = new View.OnClickListener() {
        @Override
		public void onClick(View v) {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	/**
	 * number must not be null: its length sets the cursor position after the starting text.
	 */
	public InputTextDialog(Context context, int theme,String number,String hint,String title) {

        super(context, theme);

		mInflater = LayoutInflater.from(context);
		LinearLayout mLayout = (LinearLayout) mInflater.inflate(
                R.layout.dialog_input_text, null);

		setContentView(mLayout, new LayoutParams(
                LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		// The view lookups here must happen before the title, hint and text are set just below.
		initViews(mLayout);
		tvTitle.setText(title);
		etText.setHint(hint);
		etText.setText(number);
		etText.setSelection(number.length());
        // 重新设置dialog显示出来的大小
        WindowManager mWindowManager = getWindow().getWindowManager();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        LayoutParams mLayoutParams = getWindow().getAttributes();
        // Example: on a 720-pixel-wide display, 720 * 0.8 gives a 576-pixel dialog; height follows
        // the content.
        mLayoutParams.width = (int) (mDisplayMetrics.widthPixels * 0.8);
        mLayoutParams.height = LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(mLayoutParams);
    }

	private void initViews(LinearLayout mLayout) {

		btn_no = (Button) mLayout.findViewById(R.id.btn_no);
		btn_yes = (Button) mLayout.findViewById(R.id.btn_yes);
		tvTitle = (TextView) mLayout.findViewById(R.id.tvTitle);
		etText = (EditText) mLayout.findViewById(R.id.etText);
		btn_no.setOnClickListener(dissmiss);

		btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
				// Closing comes first; the callback still reads the field's current text
				// afterwards.
				dismiss();
				if(mCallBack != null){
					mCallBack.getText(etText.getText().toString());
				}
			}
		});
	}

	// 对话框构造方法
	public InputTextDialog(Context context,String number,String hint,String title) {
		this(context, R.style.dialog_warn,number,hint,title);
	}

	public interface CallBack{
		void getText(String text);
	}

	public void setCallBack(CallBack callback){
		this.mCallBack = callback;
	}
}
