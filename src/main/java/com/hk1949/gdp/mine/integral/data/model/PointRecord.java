/*
 * Holds one points history entry, parsed from the list in the record query's data field and shown
 * in MyIntegralActivity's list through PointItemAdapter. Fields are filled through the setters by
 * dataParser.
 */
package com.hk1949.gdp.mine.integral.data.model;

import com.hk1949.gdp.global.data.model.DataModel;

public class PointRecord extends DataModel {

    private int recordId;
    /**
     * The numeric type is stored next to recordTypeDesc, the text the server sends with it.
     */
    private int recordType;
    private String recordTypeDesc;
    private int recordValue;
    /**
     * Kept as a long as received; this class does no date conversion.
     */
    private long recordDatetime;
    private int personIdNo;

    public int getRecordId() {
        return recordId;
    }

    public void setRecordId(int recordId) {
        this.recordId = recordId;
    }

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getRecordValue() {
        return recordValue;
    }

    public void setRecordValue(int recordValue) {
        this.recordValue = recordValue;
    }

    public long getRecordDatetime() {
        return recordDatetime;
    }

    public void setRecordDatetime(long recordDatetime) {
        this.recordDatetime = recordDatetime;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getRecordTypeDesc() {
        return recordTypeDesc;
    }

    public void setRecordTypeDesc(String recordTypeDesc) {
        this.recordTypeDesc = recordTypeDesc;
    }
}
