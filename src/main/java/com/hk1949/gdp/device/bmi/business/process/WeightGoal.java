/*
 * Holds one weight goal as a float under key "goal" in the private preferences file "weight_goal".
 * getGoal reads the goal and setGoal writes it.
 */
package com.hk1949.gdp.device.bmi.business.process;

import android.content.Context;

import com.hk1949.gdp.base.BaseApplication;

public class WeightGoal {
    /**
     * Returns 0.0 when no goal has been stored.
     */
    public static float getGoal(){
        float goal = BaseApplication.getInstance()
                .getSharedPreferences("weight_goal", Context.MODE_PRIVATE).getFloat("goal", 0.0f);
        return goal;
    }

    /**
     * commit() writes synchronously, so a getGoal call right after it sees the new value.
     */
    public static void setGoal(float goal){
        BaseApplication.getInstance()
                .getSharedPreferences("weight_goal", Context.MODE_PRIVATE)
                .edit().putFloat("goal", goal).commit();
    }
}
