/*
 * Describes one line in a shopping cart: which product and cart row it belongs to, quantity, gift
 * and pick-up choices, selection state and the embedded product details; it only stores what
 * callers set and computes nothing.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * Fields have no access modifier, so classes in the same package can read and write them directly,
 * bypassing the accessors.
 */
public class ShoppingCartBean implements Serializable {
	private static final long serialVersionUID = 1L;

	// 商品表ID
	int productIdNo;
	// 购物车表ID
	int cartIdNo;

	// 购买数量
	int buyNumber;

	// 赠送标记
	int isGift;

	// 仓库ID
	Integer stockIdNo;

	// 是否自取
	boolean isSelfCarry;

	// 自取仓库地址
	String selfGetPosition;

	// 是否选中
	boolean isChosen;

	// 是否加入订单
	boolean isInOrder;

	/**
	 * Nested product data, null until set.
	 */
	ProductBean productInfo;

	public String getSelfGetPosition() {
		return selfGetPosition;
	}

	public void setSelfGetPosition(String selfGetPosition) {
		this.selfGetPosition = selfGetPosition;
	}

	public ProductBean getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(ProductBean productInfo) {
		this.productInfo = productInfo;
	}

	public boolean isSelfCarry() {
		return isSelfCarry;
	}

	public void setSelfCarry(boolean isSelfCarry) {
		this.isSelfCarry = isSelfCarry;
	}

	/**
	 * Returns a boxed Integer, unlike the other ids, so it can be null when no warehouse was
	 * given; unboxing it into an int would then throw NullPointerException.
	 */
	public Integer getStockIdNo() {
		return stockIdNo;
	}

	public void setStockIdNo(Integer stockIdNo) {
		this.stockIdNo = stockIdNo;
	}

	public int getIsGift() {
		return isGift;
	}

	public void setIsGift(int isGift) {
		this.isGift = isGift;
	}

	public int getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(int buyNumber) {
		this.buyNumber = buyNumber;
	}

	public int getProductIdNo() {
		return productIdNo;
	}

	public void setProductIdNo(int productIdNo) {
		this.productIdNo = productIdNo;
	}

	public boolean isChosen() {
		return isChosen;
	}

	public void setChosen(boolean isChosen) {
		this.isChosen = isChosen;
	}

	public boolean isInOrder() {
		return isInOrder;
	}

	public void setInOrder(boolean isInOrder) {
		this.isInOrder = isInOrder;
	}

	public int getCartIdNo() {
		return cartIdNo;
	}

	public void setCartIdNo(int cartIdNo) {
		this.cartIdNo = cartIdNo;
	}
}
