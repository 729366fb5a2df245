/*
 * Serializable holder of a report type's id and name in public fields.
 */
package com.hk1949.gdp.physicalexam.data.model;

import java.io.Serializable;

public class ReportType implements Serializable {
    private static final long serialVersionUID = 1l;
    public String typeId;
    public String typeName;

}
