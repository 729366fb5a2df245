/*
 * Sorts a blood-pressure reading into four levels from systolic and diastolic thresholds and maps
 * each level to a drawable or a Chinese label on a given view.
 */
package com.hk1949.gdp.device.bloodpressure.business.process;

import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;

public class JudgeConditionProcessor {

	public static final int LOW = 0;
	public static final int NORMAL = 1;
	public static final int HIGH = 2;
	public static final int SUPER_HIGH = 3;

	/**
	 * The BloodPressure overloads only unpack sbp and dbp and delegate.
	 */
	public static void setBPImageView(BloodPressure bp, ImageView iv){
		setBPImageView(bp.getSbp(),bp.getDbp(),iv);
	}

	public static void setBPTextView(BloodPressure bp, TextView tv){
		setBPText(bp.getSbp(),bp.getDbp(),tv);
	}

	public static void setBPImageView(int sbp, int dbp, ImageView iv){
		switch (judgeCondition(sbp,dbp)){
		case LOW:
			iv.setImageResource(R.drawable.bp_low);
			break;
		case NORMAL:
			iv.setImageResource(R.drawable.bp_normal);
			break;
		case HIGH:
			iv.setImageResource(R.drawable.bp_alittlehigh);
			break;
		case SUPER_HIGH:
			iv.setImageResource(R.drawable.bp_high);
			break;
		}
	}

	public static void setBPText(int sbp, int dbp, TextView tv){
		switch (judgeCondition(sbp,dbp)){
		case LOW:
			tv.setText("血压过低");
			break;
		case NORMAL:
			tv.setText("血压正常");
			break;
		case HIGH:
			tv.setText("血压偏高");
			break;
		case SUPER_HIGH:
			tv.setText("血压超高");
			break;
		}
	}

	public static int judgeCondition(BloodPressure bp){
		return judgeCondition(bp.getSbp(),bp.getDbp());
	}

	public static int judgeCondition(int sbp, int dbp){

		// Low is tested first, so sbp 85 with dbp 110 counts as LOW, not SUPER_HIGH; the bounds
		// are strict, so dbp 60 is not low.
		if (sbp < 90 || dbp < 60) {
			return LOW;
		}

		if(sbp > 160 || dbp > 100){
			return SUPER_HIGH;
		}

		// Checked after SUPER_HIGH: sbp 150 gives HIGH, sbp 161 gives SUPER_HIGH, and exactly
		// 140/90 stays NORMAL.
		if(sbp > 140 || dbp > 90){
			return HIGH;
		}

		return NORMAL;
	}
}
