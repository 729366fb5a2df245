/*
 * Groups one day's food items into three lists, for breakfast, lunch and dinner. Each list starts
 * empty, not null. The getters return the live lists, so callers add items straight into this
 * object, and the setters swap in the caller's own list object. The fields are package-private, so
 * classes in this package can also reach them directly.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 营养每餐数据
 *
 */
public class NutritionDietGroupBean implements Serializable {

	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 1L;

	ArrayList<NutritionDietItemBean> breakfastList = new ArrayList<NutritionDietItemBean>();
	ArrayList<NutritionDietItemBean> lunchList = new ArrayList<NutritionDietItemBean>();
	ArrayList<NutritionDietItemBean> dinnerList = new ArrayList<NutritionDietItemBean>();

	public ArrayList<NutritionDietItemBean> getBreakfastList() {
		return breakfastList;
	}

	public void setBreakfastList(ArrayList<NutritionDietItemBean> breakfastList) {
		this.breakfastList = breakfastList;
	}

	public ArrayList<NutritionDietItemBean> getLunchList() {
		return lunchList;
	}

	public void setLunchList(ArrayList<NutritionDietItemBean> lunchList) {
		this.lunchList = lunchList;
	}

	public ArrayList<NutritionDietItemBean> getDinnerList() {
		return dinnerList;
	}

	public void setDinnerList(ArrayList<NutritionDietItemBean> dinnerList) {
		this.dinnerList = dinnerList;
	}

}
