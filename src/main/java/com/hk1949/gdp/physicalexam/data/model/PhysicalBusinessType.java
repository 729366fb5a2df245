/*
 * Fixed set of four exam business kinds used to tell flows apart.
 */
package com.hk1949.gdp.physicalexam.data.model;

public enum PhysicalBusinessType {
	NORMAL, YOUNG, YOUNG_LYG, GROUP

}
