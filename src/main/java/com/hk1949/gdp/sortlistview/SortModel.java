/*
 * Plain holder with public fields and no logic. Both fields stay null until assigned.
 */
package com.hk1949.gdp.sortlistview;

/**
 * 按字母排序的列表中的一项：名称和它的首字母（A 到 Z，其他为 #）。
 */
public class SortModel {
    public String name;
    public String sortLetters;
}
