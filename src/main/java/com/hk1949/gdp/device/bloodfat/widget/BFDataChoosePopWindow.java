/*
 * Shows a popup with three cyclic digit wheels that together compose a blood-fat reading of the
 * form d.dd, from 0.00 to 9.99. Each finished scroll reads all three wheels, rebuilds the number
 * and its "mmol/L" display string, and writes that string into the title view as a live readout.
 * The confirm and cancel buttons pass the current values to a caller-supplied Callback, or just
 * dismiss the window when none is set.
 */
package com.hk1949.gdp.device.bloodfat.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.gdp.R;

public class BFDataChoosePopWindow extends PopupWindow implements
		View.OnClickListener {

	private View bfDataView;

	private Button btn_cancel;
	private Button btn_yes;
	private TextView tvPopTitle;

	private WheelView oneView;
	private WheelView pointOneView;
	private WheelView pointTwoView;

	private Context context;

	private LayoutInflater mInflater;

	/**
	 * Kept in step by initData: bfValue is the parsed number, bfValueStr its digit text, and
	 * bfShow that text plus the unit.
	 */
	private double bfValue;
	private String bfValueStr;
	private String bfShow;


	/**
	 * Optional; when null, both buttons just dismiss the popup.
	 */
	Callback mCallback;

	public BFDataChoosePopWindow(Context context) {
		this.context = context;
		initWindow();
	}

	// 初始化
	private void initWindow() {
		mInflater = LayoutInflater.from(context);
		bfDataView = mInflater.inflate(R.layout.popup_wheel_bf_choose_picker,
				null);

		oneView = (WheelView) bfDataView.findViewById(R.id.bf_one);
		pointOneView = (WheelView) bfDataView.findViewById(R.id.bf_point_one);
		pointTwoView = (WheelView) bfDataView.findViewById(R.id.bf_point_two);

		btn_cancel = (Button) bfDataView.findViewById(R.id.btn_cancel);
		btn_yes = (Button) bfDataView.findViewById(R.id.btn_yes);
		// The view under this id serves as the title, and initData overwrites its text with the
		// current reading.
		tvPopTitle = (TextView) bfDataView.findViewById(R.id.btn_choose_age);
		initWheel();
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		tvPopTitle.setText(title);
	}

	private void initWheel() {

        // One adapter offering the digits 0 to 9 backs all three wheels.
        NumericWheelAdapter adapterOne=new NumericWheelAdapter(context, 0, 9,1);
        adapterOne.setLabel("");

        oneView.setViewAdapter(adapterOne);
        oneView.setCyclic(true);
        oneView.addScrollingListener(scrollListener);

		pointOneView.setViewAdapter(adapterOne);
		pointOneView.setCyclic(true);
		pointOneView.addScrollingListener(scrollListener);

		pointTwoView.setViewAdapter(adapterOne);
		pointTwoView.setCyclic(true);
		pointTwoView.addScrollingListener(scrollListener);

		oneView.setCurrentItem(0);
		pointOneView.setCurrentItem(0);
		pointTwoView.setCurrentItem(0);
		// Seeds the fields and title so they match the wheels' zero positions before any scroll.
		initData(0, 0, 0);

		oneView.setVisibleItems(5);
		pointOneView.setVisibleItems(5);
		pointTwoView.setVisibleItems(5);

		// 设置弹窗的大小和布局
		this.setContentView(bfDataView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		this.setFocusable(true);

		// 给btn设置点击监听事件
		btn_cancel.setOnClickListener(this);
		btn_yes.setOnClickListener(this);
	}

	// 滑轮滚动监听
	private OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		// The value is rebuilt when a scroll finishes. If the user confirms before scrolling,
		// the initial value 0.00 built in initWheel is used.
		public void onScrollingFinished(WheelView wheel) {
			// Despite the names, the first wheel is the units digit, the second the tenths and the
			// third the hundredths.
			int n_year = oneView.getCurrentItem();
			int n_month = pointOneView.getCurrentItem();
			int n_day = pointTwoView.getCurrentItem();

			initData(n_year, n_month, n_day);
		}
	};

	private void initData(int n_one, int n_two, int n_three) {
		// For wheel positions 5, 2 and 7 this builds "5.27", parsed to 5.27 and shown as "5.27
		// mmol/L"; each wheel yields one digit, so the string always parses.
		bfValueStr = n_one + "." + n_two + n_three;
		bfValue = Double.valueOf(bfValueStr);
		bfShow = bfValueStr + " mmol/L";

		// Any title set by the caller through setTitle is replaced here on the next finished
		// scroll.
		setTitle(bfShow);
	}

	public interface Callback {
		void cancel();

		void yes(double bfData,String bfShow);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 取消按钮
		case R.id.btn_cancel: {
			// With a callback set, the popup is not dismissed here; the callback has to do it.
			if (mCallback != null) {
				mCallback.cancel();
			} else {
				this.dismiss();
			}
			break;
		}

		// 确定按钮
		case R.id.btn_yes: {

			if (mCallback != null) {
				mCallback.yes(bfValue,bfShow);
			} else {
				this.dismiss();
			}
			break;
		}
		default:
			break;
		}
	}

	public void setCallBack(Callback callback) {
		mCallback = callback;
	}
}
