/*
 * Serializable holder for a list of removed doctor ids, starting empty; duplicate ids are not
 * prevented.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RemovedDoctors implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * 已删除的医生id
	 */
	public ArrayList<Integer> doctorIds = new ArrayList<Integer>();
}
