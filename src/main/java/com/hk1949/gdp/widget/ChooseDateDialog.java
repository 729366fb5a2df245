/*
 * Shows a year, month and day wheel picker and reports the chosen values as strings. The year
 * wheel lists the current year and the 29 before it, and the months run from 1 to 12. The day
 * array is rebuilt from the selected year and month whenever either of those wheels stops
 * scrolling.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.AbstractWheelTextAdapter;
import com.hk1949.gdp.R;

import java.util.Calendar;

public class ChooseDateDialog extends Dialog {
	private Context mContext;
	private OnDataChangedListener mOnDataChangedListener;
	private LayoutInflater inflater;
	private WheelView wheelview1, wheelview2, wheelview3;
	private Button btn_no, btn_yes;
	/**
	 * Backing arrays shared with the adapters; the adapters read these fields on every call, so
	 * the third wheel reflects a new days array once its adapter is reset.
	 */
	String[] years;
	String[] months;
	String[] days;

	public ChooseDateDialog(Context context) {
		super(context,R.style.dialog_warn);
		mContext = context;
		// The views must exist before initDatas, because initDay moves and re-adapts wheelview3.
		initView();
		initDatas();
	}

	private void initDatas() {
		Calendar ca = Calendar.getInstance();
		int year = ca.get(Calendar.YEAR);

		// Index 0 is the current year, counting down; if the current year is Y, years holds Y down
		// to Y − 29.
		years = new String[30];
		for (int i = 0; i < 30; i++) {
			years[i] = String.valueOf(year);
			year--;
		}

		months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
		}

		// Month 1 always gives 31 entries, whatever year is passed.
		initDay(year, 1);
	};

	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Both selections are parsed back from the string arrays. Example: year 2000 and month
			// 2 give 29 days.
			int y = Integer.parseInt(years[wheelview1.getCurrentItem()]);
			int m = Integer.parseInt(months[wheelview2.getCurrentItem()]);

			initDay(y, m);
		}
	};

	/* 公共的弹框设置 */
	private void publicDisplay() {
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度的0.9
		getWindow().setAttributes(p);
	};

	private void initView() {
		inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.dialog_choose_double, null);
		setContentView(view, new WindowManager.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		publicDisplay();

		btn_no = (Button) view.findViewById(R.id.btn_no);
		btn_yes = (Button) view.findViewById(R.id.btn_yes);

		btn_no.setOnClickListener(new MyListeners());
		btn_yes.setOnClickListener(new MyListeners());

		initWheel(view);
	}

	private void initWheel(View view) {
		wheelview1 = (WheelView) view.findViewById(R.id.wheelview1);
		wheelview2 = (WheelView) view.findViewById(R.id.wheelview2);
		wheelview3 = (WheelView) view.findViewById(R.id.wheelview3);

		wheelview1.setViewAdapter(new WheelViewAdapter1(mContext));
		wheelview2.setViewAdapter(new WheelViewAdapter2(mContext));
		wheelview3.setViewAdapter(new WheelViewAdapter3(mContext));

		// Only the year and month wheels trigger a day rebuild; the day wheel itself needs no
		// listener.
		wheelview1.addScrollingListener(scrollListener);
		wheelview2.addScrollingListener(scrollListener);
	}

	private void initWheel2(View view) {
		wheelview1 = (WheelView) view.findViewById(R.id.wheelview1);
		wheelview2 = (WheelView) view.findViewById(R.id.wheelview2);
		wheelview3 = (WheelView) view.findViewById(R.id.wheelview3);

		wheelview1.setViewAdapter(new WheelViewAdapter1(mContext));
		wheelview2.setViewAdapter(new WheelViewAdapter2(mContext));
		wheelview3.setViewAdapter(new WheelViewAdapter3(mContext));

	}

	public void setOnDataChangedListener(
			OnDataChangedListener onDataChangedListener) {
		this.mOnDataChangedListener = onDataChangedListener;
	}

	private class WheelViewAdapter1 extends AbstractWheelTextAdapter {
		protected WheelViewAdapter1(Context context) {
			super(context);
			setTextSize(17);
			setTextColor(Color.parseColor("#333333"));
		}

		@Override
		public int getItemsCount() {
			return years.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return years[index];
		}

	}

	private class WheelViewAdapter2 extends AbstractWheelTextAdapter {
		protected WheelViewAdapter2(Context context) {
			super(context);
			setTextSize(17);
			setTextColor(Color.parseColor("#333333"));
		}

		@Override
		public int getItemsCount() {
			return months.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return months[index];
		}

	}

	private class WheelViewAdapter3 extends AbstractWheelTextAdapter {
		protected WheelViewAdapter3(Context context) {
			super(context);
			setTextSize(17);
			setTextColor(Color.parseColor("#333333"));
		}

		@Override
		public int getItemsCount() {
			return days.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return days[index];
		}

	}

	public interface OnDataChangedListener {
		void onDataChanged(String year, String month, String day);
	}

	/**
	 * Fills days with 1 to n for the given year and month. If the current day index is past the
	 * new end, it first scrolls to the last day, so day 31 becomes 30 when April is chosen. A new
	 * adapter is then set so the wheel reads the new array.
	 */
	private void initDay(int y, int m) {
		int day = getDay(y, m);
		days = new String[day];
		for (int i = 1; i <= day; i++) {
			days[i - 1] = String.valueOf(i);
		}
		if (wheelview3.getCurrentItem() > day - 1) {
			wheelview3.setCurrentItem(day - 1, true);
		}
		wheelview3.setViewAdapter(new WheelViewAdapter3(mContext));
	}

	/**
	 * Returns 31 for months 1, 3, 5, 7, 8, 10 and 12, and 30 for any other value. February gets 29
	 * when year % 4 is 0 and 28 otherwise. Example: year 2023 and month 2 give 2023 % 4 = 3, so
	 * 28.
	 */
	private int getDay(int year, int month) {
		boolean flag = false;
		switch (year % 4) {
		case 0:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		int day = -1;
		switch (month) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			day = 31;
			break;
		case 2:
			day = flag ? 29 : 28;
			break;
		default:
			day = 30;
			break;
		}
		return day;
	}

	private final class MyListeners implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_no:
				if (isShowing()) {
					dismiss();
				}
				break;

			case R.id.btn_yes:
				if (isShowing()) {
					dismiss();
				}
				// The three strings are looked up by each wheel's current index after the
				// dismissal, and the day is reported as a plain day-of-month string such as "15".
				if (mOnDataChangedListener != null) {
					mOnDataChangedListener.onDataChanged(
							years[wheelview1.getCurrentItem()],
							months[wheelview2.getCurrentItem()],
							days[wheelview3.getCurrentItem()]);
				}
				break;
			}
		}
	}

}
