/*
 * Fills a text report for one ECG measurement record taken from the "data" argument. initViews
 * looks up the text views. onActivityCreated then reads the record and passes it to loadData.
 * loadData writes the time, duration and interval values, plus a tally of the situations found
 * across the record's sections. The views must already be found when loadData runs.
 */
package com.hk1949.gdp.device.electrocardio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.electrocardio.business.process.EcgDataProcessor;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.data.model.EcgSectionData;
import com.hk1949.gdp.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心电测量结果
 * 
 *
 */
public class ReportFragment extends BaseFragment {
	TextView tvTimeValue;
	TextView tvDuration;
	TextView tvBPM;
	TextView tvPR;
	TextView tvQRS;
	TextView tvQT;
	TextView tvST;
	TextView tvSituation;
	
	EcgMeasureRecord mData ;

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_ecg_report);
		tvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
		tvDuration = (TextView) findViewById(R.id.tvDuration);
		tvBPM = (TextView) findViewById(R.id.tvBPM);
		tvPR = (TextView) findViewById(R.id.tvPR);
		tvQRS = (TextView) findViewById(R.id.tvQRS);
		tvQT = (TextView) findViewById(R.id.tvQT);
		tvST = (TextView) findViewById(R.id.tvST);
		tvSituation = (TextView) findViewById(R.id.tvSituation);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mData = (EcgMeasureRecord) getArguments().getSerializable("data");
		loadData(mData);
	}

	private void loadData(EcgMeasureRecord data) {
		// A null record leaves every view untouched.
		if (data != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// 检测时间
			Date date = new Date(data.getMeasureDatetime());
			tvTimeValue.setText(sdf.format(date));
			
			// Duration is stored in milliseconds, and the remainder below one second is dropped.
			long second = data.getMeasureDuration()/1000;
			
			// Each part is padded to two digits and hours stop at 99. For 3725000 ms, second is
			// 3725, giving hour "01", minute 62 % 60 = 2 as "02" and sec 5 as "05", shown as
			// 01:02:05.
			String hour = ((second / 3600 >= 99) ? "99" : (second / 3600 < 10 ? "0"+(second / 3600) : (second / 3600)+""));
			String minute = ((second / 60) % 60 < 10 ? "0" + ((second / 60) % 60) : ((second / 60) % 60)+"");
			String sec = (second % 60 < 10 ? "0" + (second % 60) : (second % 60)+"");
			tvDuration.setText("检测持续时间:"+ hour + ":" + minute + ":"
					+ sec);
			
			tvBPM.setText("心率:" + data.getHeartRate() + "次/分钟");
			tvQRS.setText("QRS宽度:" + data.getQrsWidth() + "ms");
			tvPR.setText("PR间期:" + data.getPrInterval() + "ms");
			tvQT.setText("QT间期:" + data.getQtInterval() + "ms");
			tvST.setText("ST高度:" + data.getStHeight() + "mV");
			List<EcgSectionData> list = data.getEcgParts();
			// When the record has no section list, the situation view keeps whatever text it had
			// before.
			if(list != null){
				Logger.e("共有节点 "+list.size());
				Map<String, Integer> map = new HashMap<String, Integer>();
				for(EcgSectionData l:list){
					int info = l.getInfo();
					// The mask keeps only the low 13 bits of each section's info before it is
					// turned into a comma-separated text of situations. Sections whose text is
					// empty after trimming are skipped.
					String situations = EcgDataProcessor.getSituation(info & 0x1fff).trim();
					if(TextUtils.isEmpty(situations))
						continue;
					String[] situation = situations.split(",");
					Logger.e("situations = "+situations+" ");
					for(int i = 0 ;i < situation.length ;i++){
						Logger.e("key = "+situation[i]+" ");
						// Counts how often each label occurs across all sections, starting at 1 on
						// first sight. A label repeated within one section's text is counted each
						// time.
						if( map.get(situation[i]) != null ){
							map.put(situation[i], map.get(situation[i])+1);
						}else{
							map.put(situation[i], 1);
						}
					}
				}
				// The view is cleared first so the appends below start from empty. Lines such as
				// "label:3次" come out in HashMap iteration order, not in the order the labels were
				// found.
				tvSituation.setText("");
				for(String key:map.keySet()){
					Logger.e(key+":"+map.get(key)+"次");
					tvSituation.append(key+":"+map.get(key)+"次"+"\n");
				}
			}
		}
	}
	@Override
	public void initRQs() {
		
	}
	
}
