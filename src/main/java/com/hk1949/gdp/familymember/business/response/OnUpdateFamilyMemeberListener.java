/*
 * Receives the outcome of a family-member update: plain success, or the failure cause.
 */
package com.hk1949.gdp.familymember.business.response;

public interface OnUpdateFamilyMemeberListener {
    void onUpdateFamilyMemeberSuccess();

    void onUpdateFamilyMemeberFail(Exception e);
}
