package com.hk1949.gdp.bean;

/**
 * 药品类型
 *
 */
public class MedicineBean {

	/**
	 * 药品分类
	 */
	public String className;

	/**
	 * 当前层级
	 */
	public int codeLevel;

	/**
	 * 当前sort
	 */
	public String classCode;
	
	/**
	 * 父级sort
	 */
	public String parentCode;
	
	/**
	 * 是否为最末级  如是true  false
	 */
	public boolean endSign;
	
}
