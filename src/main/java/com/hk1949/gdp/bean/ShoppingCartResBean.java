/*
 * Carries the result for a whole cart: the list of cart lines together with price and postage
 * totals, reductions and final amounts, all stored exactly as set without any computation here.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShoppingCartResBean implements
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setProductCartList is called; the setter keeps the caller's list by reference, so
	 * later changes to that list show through the getter.
	 */
	private ArrayList<ShoppingCartBean> productCartList;

	/**
	 * Package-private like the next two fields, while the postage fields below are private and
	 * reachable only through accessors.
	 */
	double totalPrice;

	double finalTotalPrice;

	double reducedPrice;

	private double totalPostage;

	private double finalPostage;



	public ArrayList<ShoppingCartBean> getProductCartList() {
		return productCartList;
	}

	public void setProductCartList(ArrayList<ShoppingCartBean> productCartList) {
		this.productCartList = productCartList;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public double getFinalTotalPrice() {
		return finalTotalPrice;
	}

	public void setFinalTotalPrice(double finalTotalPrice) {
		this.finalTotalPrice = finalTotalPrice;
	}

	public double getReducedPrice() {
		return reducedPrice;
	}

	public void setReducedPrice(double reducedPrice) {
		this.reducedPrice = reducedPrice;
	}

	public double getTotalPostage() {
		return totalPostage;
	}

	public void setTotalPostage(double totalPostage) {
		this.totalPostage = totalPostage;
	}

	public double getFinalPostage() {
		return finalPostage;
	}

	public void setFinalPostage(double finalPostage) {
		this.finalPostage = finalPostage;
	}

}
