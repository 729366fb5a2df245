/*
 * Serializable wrapper around a LinkedList of City entries. The list is not created here and stays
 * null until assigned.
 */
package com.hk1949.gdp.bean;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * 常用城市 【历史记录】
 */
public class CityHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    public LinkedList<City> mHistory;

}
