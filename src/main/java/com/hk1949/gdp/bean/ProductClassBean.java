/*
 * Describes one node of a product category tree: its code, level, parent code, name and pictures,
 * with child nodes in childList and an attached ProductBean. Nodes link downward only through
 * childList; parentCode is a plain value, not a reference to the parent object.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商品分类信息
 */
public class ProductClassBean implements Serializable{
	
	/**
	 * 商品类型编码
	 */
	int classCode;
	public int getClassCode() {
		return classCode;
	}

	public void setClassCode(int classCode) {
		this.classCode = classCode;
	}
	
	/**
	 * 编码层级
	 */
	int codeLevel;
	public int getCodeLevel() {
		return codeLevel;
	}

	public void setCodeLevel(int codeLevel) {
		this.codeLevel = codeLevel;
	}
	
	/**
	 * 上级类型编码
	 */
	int parentCode;
	public int getParentCode() {
		return parentCode;
	}
	
	public void setParentCode(int parentCode) {
		this.parentCode = parentCode;
	}
	
	/**
	 * 类型描述，中文
	 */
	String className;
	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	/**
	 * 图片文件路径
	 */
	String picPath;
	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	boolean endSign;
	public boolean isEndSign() {
		return endSign;
	}

	public void setEndSign(boolean endSign) {
		this.endSign = endSign;
	}

	/**
	 * 子集
	 */
	ArrayList<ProductClassBean> childList;
	/**
	 * Has no default and may be null, so code walking the tree must check before iterating.
	 */
	public ArrayList<ProductClassBean> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<ProductClassBean> childList) {
		this.childList = childList;
	}
	
	/**
	 * Starts as a fresh ProductBean, so getProductInfo returns non-null unless null is set
	 * explicitly.
	 */
	ProductBean productInfo = new ProductBean();
	public ProductBean getProductInfo() {
		return productInfo;
	}

	public void setProductInfo(ProductBean productInfo) {
		this.productInfo = productInfo;
	}
	
	/**
	 * 应用首页 图片
	 */
	String appHomepagePic;
	
	public String getAppHomepagePic() {
		return appHomepagePic;
	}

	public void setAppHomepagePic(String appHomepagePic) {
		this.appHomepagePic = appHomepagePic;
	}
}
