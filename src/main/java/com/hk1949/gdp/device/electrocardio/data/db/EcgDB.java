/*
 * Holds the database file name plus the table and column names that EcgDBHelper builds the schema
 * from and the storage classes query with. It is package-private, so only this package can use
 * these names.
 */
package com.hk1949.gdp.device.electrocardio.data.db;

final class EcgDB {

    /**
     * File name passed to SQLiteOpenHelper by EcgDBHelper's single-argument constructor.
     */
    public static final String DB = "ecg_data.db";

    /**
     * Table names; each one has a matching nested class of column names below.
     */
    public static final String TABLE_RECORD = "record";
    public static final String TABLE_SECTION = "section";
    public static final String TABLE_PERSON = "person";

    /**
     * Columns of the record table. EcgDBStorage.deleteMeasureRecord sets the delete and sync flags
     * and updates the row rather than removing it.
     */
    static final class TableRecord {

        public static final String ECG_ID = "ecg_id";

        public static final String PERSON_ID_NO = "person_id_no";

        public static final String HEART_RATE = "heart_rate";

        public static final String PR_INTERVAL = "pr_interval";

        public static final String QRS_WIDTH = "qrs_width";

        public static final String QT_INTERVAL = "qt_interval";

        public static final String ST_HEIGHT = "st_height";

        public static final String INFO = "info";

        public static final String MEASURE_DURATION = "measure_duration";

        public static final String MEASURE_MODE = "measure_mode";

        public static final String ECG_FILE_URL = "ecg_file_url";

        public static final String MEASURE_DATE_TIME = "measure_date_time";

        public static final String RAW_DATA_PATH = "raw_data_path";

        public static final String DELETE_FLAG = "delete_flag";

        public static final String MODIFY_DATE_TIME = "modify_date_time";

        /**
         * Stored as INTEGER, unlike most columns here, which use NUMERIC affinity.
         */
        public static final String SYNC = "sync";

        public static final String FS = "fs";

        public static final String VBASE = "vbase";

        public static final String GD = "gd";
    }

    /**
     * Columns of the section table. It repeats ecg_id and person_id_no from the record table and
     * adds part_id and serial_no, plus three VARCHAR data columns.
     */
    static final class TableSection {

        public static final String ECG_ID = "ecg_id";

        public static final String PERSON_ID_NO = "person_id_no";

        public static final String PART_ID = "part_id";

        public static final String SERIAL_NO = "serial_no";

        public static final String HEART_RATE = "heart_rate";

        public static final String PR_INTERVAL = "pr_interval";

        public static final String QRS_WIDTH = "qrs_width";

        public static final String QT_INTERVAL = "qt_interval";

        public static final String ST_HEIGHT = "st_height";
        public static final String INFO = "info";
        public static final String RR_DATA = "rr_data";
        public static final String ST_DATA = "st_data";
        public static final String HEART_DATA = "heart_data";
        public static final String MEASURE_DATE_TIME = "measure_date_time";

        public static final String MODIFY_DATE_TIME = "modify_date_time";
    }

    /**
     * Columns of the person table; EcgPersonStorage reads and writes each of them and matches rows
     * on person_id_no.
     */
    static final class TablePerson {

        public static final String PERSON_ID_NO = "person_id_no";

        public static final String FAMILY_ID_NO = "family_id_no";

        public static final String PERSON_NAME = "person_name";

        public static final String SEX = "sex";

        public static final String DATE_OF_BIRTH = "date_of_birth";

        public static final String MOBILEPHONE = "mobilephone";

        public static final String PIC_PATH = "pic_path";
    }
}
