/*
 * Holds one recipe's id, food name, picture path, overview, nutrition text and favorite and view
 * data as a serializable bean. Several fields are public and also have accessors, so writing
 * through either route has the same effect. favoriteIdNo and viewCount are private and reachable
 * only through their accessors.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

public class RecipeBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int recipeIdNo;
	public String foodName;
	public String foodPicPath;
	public String overview;
	/**
	 * Counts are kept as Strings, so callers must parse them before comparing or adding;
	 * favoriteIdNo is a String too.
	 */
	String favoriteCount;
	private String favoriteIdNo;
	private String viewCount;
	public String nutritionFunc;

	public String getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public String getNutritionFunc() {
		return nutritionFunc;
	}

	public void setNutritionFunc(String nutritionFunc) {
		this.nutritionFunc = nutritionFunc;
	}


	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getFavoriteIdNo() {
		return favoriteIdNo;
	}

	public void setFavoriteIdNo(String favoriteIdNo) {
		this.favoriteIdNo = favoriteIdNo;
	}

	public int getRecipeIdNo() {
		return recipeIdNo;
	}

	public void setRecipeIdNo(int recipeIdNo) {
		this.recipeIdNo = recipeIdNo;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	public String getFoodPicPath() {
		return foodPicPath;
	}

	public void setFoodPicPath(String foodPicPath) {
		this.foodPicPath = foodPicPath;
	}

	public String getOverview() {
		return overview;
	}

	public void setOverview(String overview) {
		this.overview = overview;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
