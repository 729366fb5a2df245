/*
 * Receives the outcome of a family-member delete: success, or the failure cause.
 */
package com.hk1949.gdp.familymember.business.response;

public interface OnDeleteFamilyMemeberListener {
    void onDeleteFamilyMemeberSuccess();

    void onDeleteFamilyMemeberFail(Exception e);
}
