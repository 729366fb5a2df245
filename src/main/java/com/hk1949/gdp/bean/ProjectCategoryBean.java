/*
 * Groups exam project entries under one category: the category's code, name, level and parent
 * code, plus a list of ProjectInfoBean entries, each holding its own code and name.
 */
package com.hk1949.gdp.bean;

import java.util.ArrayList;

public class ProjectCategoryBean {
	public String physicalClassCode;
	public String physicalClassName;
	public int codeLevel;	
	public String parentCode;
	/**
	 * Starts as an empty list, so getInfoLists is non-null unless null is set. codeLevel and
	 * parentCode have no accessors and are reached only as public fields.
	 */
	public ArrayList<ProjectInfoBean> infoLists =new ArrayList<ProjectInfoBean>();

	public String getPhysicalClassCode() {
		return physicalClassCode;
	}

	public void setPhysicalClassCode(String physicalClassCode) {
		this.physicalClassCode = physicalClassCode;
	}

	public String getPhysicalClassName() {
		return physicalClassName;
	}

	public void setPhysicalClassName(String physicalClassName) {
		this.physicalClassName = physicalClassName;
	}

	public ArrayList<ProjectInfoBean> getInfoLists() {
		return infoLists;
	}

	public void setInfoLists(ArrayList<ProjectInfoBean> infoLists) {
		this.infoLists = infoLists;
	}

	/**
	 * Code-and-name pair for one entry in infoLists.
	 */
	public static class ProjectInfoBean {
		public String physicalClassCode;
		public String physicalClassName;

		public String getPhysicalClassCode() {
			return physicalClassCode;
		}

		public void setPhysicalClassCode(String physicalClassCode) {
			this.physicalClassCode = physicalClassCode;
		}

		public String getPhysicalClassName() {
			return physicalClassName;
		}

		public void setPhysicalClassName(String physicalClassName) {
			this.physicalClassName = physicalClassName;
		}
	}
}
