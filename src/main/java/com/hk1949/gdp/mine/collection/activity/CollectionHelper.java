/*
 * Maps collection categories to the string keys used for them and back. getEnumValue turns a
 * CollectEnum into its key, and getCollectEnum reverses this by comparing the input against
 * getEnumValue of each constant in turn.
 */
package com.hk1949.gdp.mine.collection.activity;

public class CollectionHelper {

	/**
	 * Each key equals the constant's name except Food, which maps to "Recipe"; the default branch
	 * leaves null.
	 */
	public static String getEnumValue(CollectEnum ce) {

		String colle = null;

		switch (ce) {
		case Drug:
			colle = "Drug";
			break;

		case Disease:
			colle = "Disease";
			break;
		case Item:
			colle = "Item";
			break;

		case Lesson:
			colle = "Lesson";
			break;

		case ClinicCase:
			colle = "ClinicCase";
			break;

		case ClinicDoc:
			colle = "ClinicDoc";
			break;

		case Doctor:
			colle = "Doctor";
			break;

		case Product:
			colle = "Product";
			break;

		case Food:
			colle = "Recipe";
			break;

		case Info:
			colle = "Info";
			break;

		default:
			break;
		}

		return colle;

	}

	/**
	 * Unmatched input returns null, and so does null input, because equals is called on the known
	 * key rather than on sonColle. For example "Recipe" returns Food, while "Food" returns null.
	 */
	public static CollectEnum getCollectEnum(String sonColle) {
		CollectEnum collectEnum = null;
		if (getEnumValue(CollectEnum.Drug).equals(sonColle)) {
			collectEnum = CollectEnum.Drug;
		} else if (getEnumValue(CollectEnum.Disease).equals(sonColle)) {
			collectEnum = CollectEnum.Disease;
		} else if (getEnumValue(CollectEnum.Item).equals(sonColle)) {
			collectEnum = CollectEnum.Item;
		} else if (getEnumValue(CollectEnum.ClinicCase).equals(sonColle)) {
			collectEnum = CollectEnum.ClinicCase;
		} else if (getEnumValue(CollectEnum.ClinicDoc).equals(sonColle)) {
			collectEnum = CollectEnum.ClinicDoc;
		} else if (getEnumValue(CollectEnum.Lesson).equals(sonColle)) {
			collectEnum = CollectEnum.Lesson;
		} else if (getEnumValue(CollectEnum.Info).equals(sonColle)) {
			collectEnum = CollectEnum.Info;
		} else if (getEnumValue(CollectEnum.Food).equals(sonColle)) {
			collectEnum = CollectEnum.Food;
		} else if (getEnumValue(CollectEnum.Doctor).equals(sonColle)) {
			collectEnum = CollectEnum.Doctor;
		} else if (getEnumValue(CollectEnum.Product).equals(sonColle)) {
			collectEnum = CollectEnum.Product;
		}
		return collectEnum;
	}

	public enum CollectEnum {

		Drug, Disease, Item, ClinicCase, ClinicDoc, Lesson, Doctor, Product, Food, Info
	}

}
