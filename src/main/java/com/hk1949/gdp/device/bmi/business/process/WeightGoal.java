package com.hk1949.gdp.device.bmi.business.process;

import com.hk1949.gdp.base.BaseApplication;

public class WeightGoal {
    /**
     * Returns 0.0 when no goal has been stored. Mode 0 is private to the app.
     */
    public static float getGoal(){
        float goal = BaseApplication.getInstance()
                .getSharedPreferences("weight_goal", 0).getFloat("goal", 0.0f);
        return goal;
    }

    /**
     * commit() writes to disk synchronously and blocks the calling thread.
     */
    public static void setGoal(float goal){
        BaseApplication.getInstance()
                .getSharedPreferences("weight_goal", 0)
                .edit().putFloat("goal", goal).commit();
    }
}
