package com.hk1949.gdp.bean;

/**
 * 药品字典项 as cached in the local drug database. Same fields as the medicine module's drug.
 */
public class DrugBean extends com.hk1949.gdp.home.medicine.data.model.DrugBean {
}
