/*
 * Plain holder for one row of the blood-pressure goal table.
 */
package com.hk1949.gdp.device.db;

public class BPGoalBean {
    public int goalId;
    public int personId;
    public int period;
    public int desBPM;
    public int desDBP;
    public int desSBP;
}
