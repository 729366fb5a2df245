/*
 * Stores and reads blood sugar goals per period in the private "bs_goal" preferences file. Each
 * period has its own key, and a period with no saved goal reads as 0.
 */
package com.hk1949.gdp.device.bloodsugar.data.model;

import android.content.Context;

import com.hk1949.gdp.base.BaseApplication;

public class BSGoal {
	
	public static void setGoal(int period, float goal){
		// commit writes synchronously, so a getGoal call right after sees the new value.
		BaseApplication.getInstance()
			.getSharedPreferences("bs_goal", Context.MODE_PRIVATE)
			.edit()
			.putFloat("goal_" + period, goal)
			.commit();
	}
	
	public static float getGoal(int period){
		return BaseApplication.getInstance()
				.getSharedPreferences("bs_goal", Context.MODE_PRIVATE)
				.getFloat("goal_" + period, 0);
		
	}

}
