/*
 * Turns a PageQueryParam into the map that PointRequester serializes as the body of the points
 * record query, holding only pageCount and pageNo.
 */
package com.hk1949.gdp.mine.integral.business.params;

import com.hk1949.gdp.physicalexam.data.model.PageQueryParam;

import java.util.HashMap;
import java.util.Map;

public class PointParamCreator {

    public static Map<String, Object> createPointParams(PageQueryParam pageQueryParam) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageCount", pageQueryParam.getPageCount());
        params.put("pageNo", pageQueryParam.getPageNo());
        return params;
    }

}
