/*
 * Receives a relation-dictionary query's outcome: the parsed Relation list, or the exception that
 * stopped it.
 */
package com.hk1949.gdp.familymember.business.response;

import com.hk1949.gdp.familymember.data.model.Relation;

import java.util.List;

public interface OnGetRelationsListener {
    void onGetRelationsSuccess(List<Relation> relations);

    void onGetRelationsFail(Exception e);
}
