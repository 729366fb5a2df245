/*
 * Holds the medicine reminder database's file name, table names and column names as constants, so
 * the helper's CREATE and ALTER statements and the manager's queries use the same spelling.
 */
package com.hk1949.gdp.db;

public class MedicRemindDBField {
	
	private static final String MEDICINE = "medicine";
	public final static String MEDICINE_TABLE_NAME = "MEDICINE_TABLE";
	
	/**
	 * Resolves to medicine.db. Both the helper and copyDB use it, so changing it points the app at
	 * a different file.
	 */
	public final static String DB_NAME = MEDICINE + ".db";
	
	public final static String MEDICINE_ID = "MEDICINE_ID";
	public final static String MEDICINE_HOUR = "MEDICINE_HOUR";
	public final static String MEDICINE_MINUS = "MEDICINE_MINUS";
	public final static String MEDICINE_TIME = "MEDICINE_TIME";
	public final static String MEDICINE_NAME = "MEDICINE_NAME";
	public final static String MEDICINE_PERSONID = "MEDICINE_PERSONID";
	public final static String MEDICINE_CYCLE = "MEDICINE_CYCLE";
	public final static String MEDICINE_REMIND_CONTENT = "MEDICINE_CONTENT";
	public final static String MEDICINE_REMIND_STATUS = "MEDICINE_STATUS";
	public final static String MEDICINE_NUMBER = "MEDICINE_NUMBER";
	public final static String MEDICINE_UNITE = "MEDICINE_UNITE";
	
	/**
	 * Same text as the alarm table name in MeasureRemindDBManager, but this table holds only an id
	 * column and a medicine id column.
	 */
	public final static String ALARM_TABLE_NAME = "ALARM_TABLE_NAME";
	public final static String ALARM_ID = "ALARM_ID";
	public final static String ALARM_MEDIC_ID = "ALARM_MEDIC_ID";
	
	
}
