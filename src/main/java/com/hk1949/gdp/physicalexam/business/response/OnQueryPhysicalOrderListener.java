/*
 * Callbacks for querying a physical exam order: one NewPhysicalExamOrder on success, an Exception
 * on failure.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;

public interface OnQueryPhysicalOrderListener {
    void onQuerySuccess(NewPhysicalExamOrder order);

    void onQueryFail(Exception e);
}
