package com.hk1949.gdp.device.electrocardio.business.request;

/**
 * Why the detail of a record could not be loaded: type 1 no such record, 2 no section data, 3 no
 * raw data file.
 */
public class QueryEcgDetailException extends Exception {
    private final int type;

    public QueryEcgDetailException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
