/*
 * Turns the RR interval list of one ECG record into two scatter plots. onActivityCreated reads the
 * record from the "data" argument and passes it to loadData. loadData builds points from pairs of
 * consecutive intervals for ECGRRView, and points from consecutive differences for
 * ECGHeartRateView. Each view also receives the measurement duration in whole seconds.
 */
package com.hk1949.gdp.device.electrocardio.fragment;

import android.graphics.PointF;
import android.os.Bundle;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.widget.ECGHeartRateView;
import com.hk1949.gdp.device.electrocardio.widget.ECGRRView;
import com.hk1949.gdp.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 散点图
 * 
 *
 */
public class ScatterDiagramFragment extends BaseFragment {
	ECGRRView mECGRRView;
	ECGHeartRateView mECGHeartRateView;
	
	EcgMeasureRecord mData ;

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_ecg_scatterdiagram);
		
		mECGRRView = (ECGRRView)findViewById(R.id.rrView);
		mECGHeartRateView = (ECGHeartRateView)findViewById(R.id.heartRateView);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mData = (EcgMeasureRecord) getArguments().getSerializable("data");
		loadData(mData);
	}
	
	private void loadData(EcgMeasureRecord data){
		ArrayList<PointF> points = new ArrayList<PointF>();
		ArrayList<PointF> points2 = new ArrayList<PointF>();
		List<Integer> rr = EcgDataProcessor.getRR(data);
		// For n intervals this yields n-1 pairs (rr[i], rr[i+1]) and n-2 difference pairs. With rr
		// = 800, 820, 790 the first list is (800,820),(820,790) and the second is (20,-30). Fewer
		// than two intervals produce no points.
		for(int i = 0 ;i < rr.size() - 1;i = i+1){
			PointF p = new PointF();
			p.x = rr.get(i);
			p.y = rr.get(i+1);
			points.add(p);
			// This guard keeps i+2 in range, so the last pair gets no difference point.
			if(i < rr.size() - 2){
				PointF p2 = new PointF();
				p2.x = rr.get(i+1).floatValue() - rr.get(i).floatValue();
				p2.y = rr.get(i+2).floatValue() - rr.get(i+1).floatValue();
				Logger.e("p2 x "+p2.x+" y "+p2.y);
				points2.add(p2);
			}
		}
		Logger.e("共有节点 "+points.size());
		mECGRRView.setPoints(points);
		mECGRRView.setDuration(String.valueOf((data.getMeasureDuration() / 1000)));
		// Each view is redrawn after its points and duration are set.
		mECGRRView.invalidate();
		
		Logger.e("共有节点2 "+points2.size());
		mECGHeartRateView.setPoints(points2);
		mECGHeartRateView.setDuration(String.valueOf(data.getMeasureDuration() / 1000));
		mECGHeartRateView.invalidate();
	}
	@Override
	public void initRQs() {
		
	}
	
}
