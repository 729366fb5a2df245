/*
 * Runs two asynchronous queries against the points service: the paged record list as a POST and
 * the balance as a GET, with the token in each URL. Both use the inherited dataParser and
 * asyncBusinessRequester. A "success" result field leads to the "data" field being parsed into
 * models and passed to the success callback. Any other result wraps a server text through
 * getErrorException and calls the fail callback. Transport failures reach the fail callback
 * unchanged.
 */
package com.hk1949.gdp.mine.integral.business.request;

import com.hk1949.gdp.global.business.request.impl.BusinessRequester;
import com.hk1949.gdp.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.gdp.mine.integral.business.params.PointParamCreator;
import com.hk1949.gdp.mine.integral.business.response.OnQueryPointListener;
import com.hk1949.gdp.mine.integral.business.response.OnQueryPointRecordListener;
import com.hk1949.gdp.mine.integral.data.model.Point;
import com.hk1949.gdp.mine.integral.data.model.PointRecord;
import com.hk1949.gdp.mine.integral.data.net.PointUrl;
import com.hk1949.gdp.physicalexam.data.model.PageQueryParam;

import java.util.List;

public class PointRequester extends BusinessRequester {

    /**
     * The query goes out as a POST whose body carries the page (pageNo, pageCount). The listener is
     * called without a null check, so it must be non-null.
     */
    public String queryPointRecord(PageQueryParam pageQueryParam, String token,
                                   final OnQueryPointRecordListener onQueryPointRecordListener) {
        String params = dataParser.toDataStr(PointParamCreator.createPointParams(pageQueryParam));

        return asyncBusinessRequester.postViaHttp(
                PointUrl.queryPointRecord(token),
                params,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // Comparing as "success".equals(...) sends a missing or null result field
                        // to the failure branch instead of throwing.
                        if ("success".equals(dataParser.getValue(response, "result", String.class))) {
                            String data = dataParser.getValue(response, "data", String.class);
                            // The data field is a JSON string holding an array, parsed into one
                            // PointRecord per element.
                            List<PointRecord> pointRecords =
                                    dataParser.parseList(data, PointRecord.class);
                            onQueryPointRecordListener.onQueryPointRecordSuccess(pointRecords);
                        } else {
                            // The error text for record queries comes from the "message" field.
                            onQueryPointRecordListener.onQueryPointRecordFail(
                                    getErrorException(
                                            dataParser.getValue(response, "message", String.class)
                                    )
                            );
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onQueryPointRecordListener.onQueryPointRecordFail(e);
                    }
                });
    }

    /**
     * Sends a GET with no parameters; the token in the URL is the only input. The listener is
     * called without a null check here as well.
     */
    public String queryPoint(String token, final OnQueryPointListener onQueryPointListener) {
        return asyncBusinessRequester.getViaHttp(
                PointUrl.queryPoint(token),
                null,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        if ("success".equals(dataParser.getValue(response, "result", String.class))) {
                            String data = dataParser.getValue(response, "data", String.class);
                            // The data field is parsed as a single object instead of a list.
                            Point point = dataParser.parseObject(data, Point.class);
                            onQueryPointListener.onQueryPointSuccess(point);
                        } else {
                            // Unlike the record query, the balance query reads its error text from
                            // the "error" field.
                            onQueryPointListener.onQueryPointFail(
                                    getErrorException(
                                            dataParser.getValue(response, "error", String.class)
                                    )
                            );
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onQueryPointListener.onQueryPointFail(e);
                    }
                });
    }

}
