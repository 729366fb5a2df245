/*
 * Serializable holder of a Hospital list; mHistory stays null until assigned.
 */
package com.hk1949.gdp.bean;

import com.hk1949.gdp.global.data.model.Hospital;

import java.io.Serializable;
import java.util.LinkedList;

public class HospitalHistory implements Serializable {
    public LinkedList<Hospital> mHistory;
    private static final long serialVersionUID = 1L;
}
