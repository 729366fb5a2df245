/*
 * Caches a week of daily recipes as a list of NutritionDate entries plus a cachedTime stamp.
 * nDates stays null until set, and no serialVersionUID is declared, so the runtime computes one.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一周食谱的缓存
 *
 */
public class OneWeekCachedRecipe implements Serializable {
	long cachedTime;
	ArrayList<NutritionDate> nDates;

	public long getCachedTime() {
		return cachedTime;
	}

	public void setCachedTime(long cachedTime) {
		this.cachedTime = cachedTime;
	}

	public ArrayList<NutritionDate> getnDates() {
		return nDates;
	}

	public void setnDates(ArrayList<NutritionDate> nDates) {
		this.nDates = nDates;
	}

}
