/*
 * Shows a pop-up with an hour wheel and a quarter-hour minute wheel for picking a time of day,
 * then hands the result to the caller. The constructors store the start hour and minute, then
 * initWindow inflates the layout and initWheel builds both wheels, positions them, sizes the
 * window and wires the buttons. Callers read the selection with getCurrentTime, usually inside
 * Callback.yes. When a callback is set, the buttons only notify it and leave dismissing to the
 * caller. Without a callback, either button just closes the window.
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

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.NumericWheelAdapter;
import com.hk1949.gdp.R;

import java.util.Calendar;
import java.util.Date;

public class SingleTimePickerPopWindow extends PopupWindow implements View.OnClickListener {
	private View dateView;
	private WheelView hourView1;
	private WheelView minView1;

	Callback mCallback;
	private Context context;
	Button btn_cancel;
	Button btn_yes;
	private LayoutInflater mInflater;
	private Date date;
	/**
	 * Only startHour and startMin position the wheels; with the one-argument constructor they stay
	 * 0, so the wheels open at 00:00.
	 */
	int startHour, endHour;
	int startMin, endMin;
	private int curYear;
	private int curMonth;
	private String startTime;
	boolean dayMode;
	boolean isChooseEndTime;

	/**
	 * Both handlers are empty, so scrolling has no side effects; the selection is read only
	 * through getCurrentTime.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
		}
	};

	public SingleTimePickerPopWindow(Context context) {
		super();
		this.context = context;
		initWindow();
	}

	/**
	 * from_min is rounded down to a quarter hour by initWheel: 40 becomes item 40 / 15 = 2, which
	 * shows 30.
	 */
	public SingleTimePickerPopWindow(Context context, int from_hour, int from_min) {
		super();
		this.context = context;
		startHour = from_hour;
		startMin = from_min;
		initWindow();
	}


	public SingleTimePickerPopWindow(Context context, int from_hour, int from_min, int end_hour, int end_min) {
		super();
		this.context = context;
		startHour = from_hour;
		startMin = from_min;
		endHour = end_hour;
		endMin = end_min;
		initWindow();
	}



	/**
	 * The wheels and buttons must be found before initWheel, which configures them.
	 */
	private void initWindow() {
		mInflater = LayoutInflater.from(context);
		dateView = mInflater.inflate(R.layout.wheel_single_time1_picker, null);
		minView1 = (WheelView) dateView.findViewById(R.id.minView1);
		hourView1 = (WheelView) dateView.findViewById(R.id.hourView1);

		btn_cancel = (Button) dateView.findViewById(R.id.btn_cancel);
		btn_yes = (Button) dateView.findViewById(R.id.btn_yes);

		initWheel();
	}

	private void initWheel() {

		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		curMonth = calendar.get(Calendar.MONTH) + 1;// 通过Calendar算出的月数要+1
		// Hours 0 to 23, one item per hour and shown as two digits, so the item index equals the
		// hour.
		NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(context, 0, 23, 1,"%02d");
		numericWheelAdapter1.setLabel("时");
		hourView1.setViewAdapter(numericWheelAdapter1);
		// A cyclic wheel lets scrolling past 23 continue at 00.
		hourView1.setCyclic(true);
		hourView1.setVisibleItems(7);
		hourView1.addScrollingListener(scrollListener);

		// Four items, 00, 15, 30 and 45; the label text follows the number.
		NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(context, 0, 59, 15, "%02d");
		numericWheelAdapter2.setLabel("分");
		minView1.setViewAdapter(numericWheelAdapter2);
		minView1.setCyclic(true);
		minView1.setVisibleItems(7);
		minView1.addScrollingListener(scrollListener);

		// Positions are set by item index, after the adapters are attached, so the wheels have
		// items to select. The minute wheel steps by 15, so minute m is item m / 15.
		hourView1.setCurrentItem(startHour);
		minView1.setCurrentItem(startMin / 15);

		// 设置弹出窗体的View
		this.setContentView(dateView);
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
		btn_cancel.setOnClickListener(this);
		// Both buttons use this object's onClick, which tells them apart by view id.
		btn_yes.setOnClickListener(this);
	}

	/**
	 * Builds a new bean on each call from the wheels' current items (minute item i is i * 15).
	 * Later scrolling does not change a returned bean.
	 */
	public TimePickBean getCurrentTime() {
		TimePickBean timePickBean = new TimePickBean();
		timePickBean.startHour = hourView1.getCurrentItem();
		// Converts the item index back to minutes, so item 3 gives 45.
		timePickBean.startMin = minView1.getCurrentItem() * 15;
		return timePickBean;
	}

	@Override
	public void onClick(View v) {
		// When a callback exists, the window is not dismissed here, and the callback must call
		// dismiss itself.
		switch (v.getId()) {
		case R.id.btn_cancel:
			if (mCallback != null) {
				mCallback.cancel();
			} else
				dismiss();
			break;
		case R.id.btn_yes:
			if (mCallback != null) {
				mCallback.yes();
			} else
				dismiss();
			break;

		default:
			break;
		}
	}


	public void setCallBack(Callback mCallback) {
		this.mCallback = mCallback;
	}

	public interface Callback {
		void cancel();

		void yes();
	}

	public static class TimePickBean implements Cloneable {
		public int startHour;
		public int startMin;

		@Override
		public String toString() {
			// Pads each field to two digits, so hour 9 and minute 5 print as "09:05".
			return (startHour < 10 ? "0" + startHour : startHour) + ":" + (startMin < 10 ? "0" + startMin : startMin);
		}

		@Override
		public TimePickBean clone() {
			// The class implements Cloneable, so super.clone copies the object; both fields are
			// ints, so the copy is independent of the original.
			TimePickBean timePickBean = null;
			try {
				timePickBean = (TimePickBean) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return timePickBean;
		}
	}
}
