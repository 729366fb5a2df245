package com.hk1949.gdp.device.electrocardio.business.request;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

/**
 * Why the last record could not be loaded: type 1 no record, 2 no section data (the record itself
 * rides along as the extra).
 */
public class QueryLastRecordException extends Exception {
    private final int type;
    private EcgMeasureRecord extra;

    public QueryLastRecordException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(EcgMeasureRecord extra) {
        this.extra = extra;
    }
}
