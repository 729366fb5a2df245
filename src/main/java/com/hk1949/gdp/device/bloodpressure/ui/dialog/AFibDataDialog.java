/*
 * Shows a dialog with a line chart of an atrial-fibrillation waveform, given as an array of
 * doubles. The constructor inflates the layout and stores the chart view. It then sets the window
 * to a fixed share of the screen and passes the samples to initDatasOnMPAndroidChart. That method
 * hides labels and fixes the vertical range, plots one point per sample as a single smoothed line,
 * and allows only horizontal scaling. The chart is assigned before that method runs, which the
 * method needs.
 */
package com.hk1949.gdp.device.bloodpressure.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.widget.CustomLineChart;

import java.util.ArrayList;
import java.util.List;

public class AFibDataDialog extends Dialog {

	private LayoutInflater mInflater;
	private final CustomLineChart aFibView ;

	/**
	 * 初始化Dialog，此对话框用于显示房颤波形数据
	 * @param context 上下文
	 * @param theme 对话框主题
	 * @param afibs 波形数据
	 */
	public AFibDataDialog(Context context, int theme, double[] afibs) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);
		RelativeLayout view = (RelativeLayout) mInflater.inflate(
				R.layout.dialog_afib_data, null);
		aFibView = (CustomLineChart) view.findViewById(R.id.aFibview);

		setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		// 设置对话框大小
		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width is 90% and height 25% of the display; a 1080×1920 screen gives a 972×480 window.
		lp.width = (int) (dm.widthPixels * 0.90);
		lp.height = (int) (dm.heightPixels * 0.25);
		getWindow().setAttributes(lp);

		// 初始化MPAndroidChart
		initDatasOnMPAndroidChart(context, afibs);

	}

	/**
	 * afibs must not be null, since its length is read at once; an empty array gives an empty line
	 * with no visible no-data text.
	 */
	private void initDatasOnMPAndroidChart(Context context, double[] afibs) {
		aFibView.setNoDataText("");
		aFibView.setNoDataTextDescription("");
		aFibView.setDescription("");

		// Scale factors of 1 on both axes leave the chart's current zoom unchanged.
		aFibView.zoom(1.0f, 1.0f, ScreenUtil.getScreenWidth(context), 0,
				YAxis.AxisDependency.RIGHT);

		// x轴的设置
		XAxis xAxis = aFibView.getXAxis();
		// One label per sample index, so three samples give "0", "1", "2". The labels are hidden
		// and only supply the x count that LineData pairs with the entries.
		List<String> mMonths = new ArrayList<>();
		for (int i = 0; i < afibs.length; i++) {
			mMonths.add(String.valueOf(i));
		}
		xAxis.setValues(mMonths);
		xAxis.setDrawLabels(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		YAxis rightAxis = aFibView.getAxisRight();
		rightAxis.setEnabled(false);
		// y轴的设置
		YAxis leftAxis = aFibView.getAxisLeft();
		leftAxis.setDrawLabels(false);
		// A fixed range of -4 to 4 keeps the vertical scale from following each waveform's own
		// peaks.
		leftAxis.setAxisMinValue(-4f);
		leftAxis.setAxisMaxValue(4f);

		ArrayList<Entry> pinheno = new ArrayList<>();
		for (int i = 0; i < afibs.length; i++) {
			// Each entry puts the sample value on y and its array index on x.
			Entry f = new Entry((float) afibs[i], i);
			pinheno.add(f);
		}

		LineDataSet setComp1 = new LineDataSet(pinheno, "房颤波形图");
		setComp1.setDrawCircles(false);
		setComp1.setDrawValues(false);

		setComp1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		setComp1.setLineWidth(2f);
		setComp1.setColor(context.getResources().getColor(R.color.blue_3));

		LineData data = new LineData(mMonths, setComp1);
		// The order matters: all scaling is switched off first, and then only horizontal
		// pinch-zoom is switched back on.
		aFibView.setScaleEnabled(false);
		aFibView.setScaleXEnabled(true);
		aFibView.setData(data);
	}

}
