/*
 * Describes one food item in a meal through its recipe id, category, picture path, description,
 * name and weight. Every value is a plain serializable field with accessors, and there is no other
 * logic. The weight is kept as text rather than a number, and it starts as "100", so a new item
 * already reports a weight before setWeight is called.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 营养每餐数据
 *
 */
public class NutritionDietItemBean implements Serializable {

	/**
	 * serialVersionUID : long 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 菜谱主键id
	 */
	int recipeIdNo;

	/**
	 * 食物分类
	 */
	String foodClass;

	/**
	 * 食物图片
	 */
	String foodPicPath;

	/**
	 * 食物详情
	 */
	String overview;

	/**
	 * 食物名称
	 */
	String foodName;

	/**
	 * 重量
	 */
	String weight = "100";

	public int getRecipeIdNo() {
		return recipeIdNo;
	}

	public void setRecipeIdNo(int recipeIdNo) {
		this.recipeIdNo = recipeIdNo;
	}

	public String getFoodClass() {
		return foodClass;
	}

	public void setFoodClass(String foodClass) {
		this.foodClass = foodClass;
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

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	/**
	 * Returns the stored text unchanged; a caller that needs a number must parse it, and
	 * Integer.parseInt on non-numeric text throws NumberFormatException.
	 */
	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

}
