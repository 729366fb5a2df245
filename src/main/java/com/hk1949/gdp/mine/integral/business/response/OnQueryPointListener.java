/*
 * Receives the result of a balance query: the parsed Point or the failure.
 */
package com.hk1949.gdp.mine.integral.business.response;

import com.hk1949.gdp.mine.integral.data.model.Point;

public interface OnQueryPointListener {

    void onQueryPointSuccess(Point point);

    void onQueryPointFail(Exception e);

}
