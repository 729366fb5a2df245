/*
 * Receives the result of a points record query: one page of parsed records or the failure.
 */
package com.hk1949.gdp.mine.integral.business.response;

import com.hk1949.gdp.mine.integral.data.model.PointRecord;

import java.util.List;

public interface OnQueryPointRecordListener {

    void onQueryPointRecordSuccess(List<PointRecord> pointRecords);

    void onQueryPointRecordFail(Exception e);

}
