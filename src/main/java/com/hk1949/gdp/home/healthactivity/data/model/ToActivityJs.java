/*
 * Plain holder for a function name and a count, which its field comment calls the number of
 * delays; it has only getters and setters.
 */
package com.hk1949.gdp.home.healthactivity.data.model;

/**
 * Describe:  跳转
 */
public class ToActivityJs {
    private String fnName;
    private int count;               // 延迟的次数

    public String getFnName() {
        return fnName;
    }

    public void setFnName(String fnName) {
        this.fnName = fnName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
