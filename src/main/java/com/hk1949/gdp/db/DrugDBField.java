/*
 * Table and column names for the local drug table used by DrugDBHelper and DrugDBManager.
 * DrugDBHelper's table has no produce-corporation or picture column, so DrugDBManager reads those
 * only when a result contains them.
 */
package com.hk1949.gdp.db;

/**
 * 药品数据库字段
 */
public class DrugDBField {

    public final static String DRUG_TABLE_NAME = "drug_table";

    public static final String DRUG_NAME = "drug_name";
    public static final String DRUG_ID = "drug_id";
    public static final String ProduceCorporation = "produce_corporation";
    public static final String DRUG_PIC = "drug_pic";

    public static final String DRUG_PINYIN = "drug_pinyin";
    public static final String DRUG_INDEX = "drug_index";
    public static final String DRUG_FLAG = "drug_flag";
}
