/*
 * Represents one line of a product order: the product bought, quantity, money fields, picture and
 * evaluation status, linked to its order through orderIdNo. equals and hashCode identify a line by
 * order number and product id together. In a set of these beans, one product therefore appears at
 * most once per order.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;

/**
 * 商品订单明细
 */
public class ProductOrderDetailBean implements Serializable {
	

	/**
	 * Fixed at 1 so the serialization id does not shift when members change.
	 * CURRENT_STATUS_EVALUATED is the currentStatus value for an evaluated line; no other status
	 * codes are defined here.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 已评价
	 */
	public static final int CURRENT_STATUS_EVALUATED = 1;

	/**
	 * 详情ID
	 */
	int detailIdNo;

	public int getDetailIdNo() {
		return detailIdNo;
	}

	public void setDetailIdNo(int detailIdNo) {
		this.detailIdNo = detailIdNo;
	}

	/**
	 * 状态
	 */
	private int currentStatus;

	public int getCurrentStatus() {
		return currentStatus;
	}
	
	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	/**
	 * 用户ID
	 */
	int personIdNo;

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	/**
	 * 商品ID
	 */
	int productIdNo;

	/**
	 * An int here, unlike ProductBean's String productIdNo; it also forms half of this line's
	 * identity in equals.
	 */
	public int getProductIdNo() {
		return productIdNo;
	}

	public void setProductIdNo(int productIdNo) {
		this.productIdNo = productIdNo;
	}
	
	/**
	 * 购买数量
	 */
	int buyNum;

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	/**
	 * 订单编号
	 */
	String orderIdNo;

	public String getOrderIdNo() {
		return orderIdNo;
	}

	public void setOrderIdNo(String orderIdNo) {
		this.orderIdNo = orderIdNo;
	}

	/**
	 * 库存ID
	 */
	String stockIdNo;

	public String getStockIdNo() {
		return stockIdNo;
	}

	public void setStockIdNo(String stockIdNo) {
		this.stockIdNo = stockIdNo;
	}

	/**
	 * 商品类别
	 */
	String productClass;

	public String getProductClass() {
		return productClass;
	}

	public void setProductClass(String productClass) {
		this.productClass = productClass;
	}

	/**
	 * 商品编码
	 */
	String productCode;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	
	/**
	 * 商品名称
	 */
	String productName;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * 金额: 不包含邮费
	 */
	private double charge;

	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}
	
	/**
	 * 图片:  商品图片
	 */
	String productPic;

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = productPic;
	}
	
	/**
	 * 运费成本
	 */
	private double postage;

	public double getPostage() {
		return postage;
	}

	public void setPostage(double postage) {
		this.postage = postage;
	}
	
	/**
	 * 商品价格（销售价）
	 */
	private double priceSale;

	public double getPriceSale() {
		return priceSale;
	}

	public void setPriceSale(double priceSale) {
		this.priceSale = priceSale;
	}

	/**
	 * 商品价格（原价）
	 */
	private double priceOrigin;

	public double getPriceOrigin() {
		return priceOrigin;
	}

	public void setPriceOrigin(double priceOrigin) {
		this.priceOrigin = priceOrigin;
	}
	
	@Override
	public boolean equals(Object o) {
		
		if(!(o instanceof ProductOrderDetailBean)){
			return false;
		}
		
		ProductOrderDetailBean order = (ProductOrderDetailBean)o;

		// A detail is identified by order number plus product id; detailIdNo and stockIdNo are
		// ignored. Two details with no order number compare equal on that part.
		return (orderIdNo == null ? order.orderIdNo == null : orderIdNo.equals(order.orderIdNo))
				&& order.productIdNo == productIdNo;
	}

	/**
	 * Combines the two fields equals uses. For example, a null order number and product 7 give 31
	 * * 0 + 7 = 7. The multiply wraps on overflow, which changes only the hash and not equality.
	 */
	@Override
	public int hashCode() {
		int result = orderIdNo == null ? 0 : orderIdNo.hashCode();
		return 31 * result + productIdNo;
	}
}
