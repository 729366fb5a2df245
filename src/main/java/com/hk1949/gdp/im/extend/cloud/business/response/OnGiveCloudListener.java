/*
 * Callback pair for a cloud gift: the saved record on success, otherwise an exception.
 */
package com.hk1949.gdp.im.extend.cloud.business.response;

import com.hk1949.gdp.im.extend.cloud.data.model.CloudRecord;

public interface OnGiveCloudListener {
    void onGiveCloudSuccess(CloudRecord cloudRecord);
    void onGiveCloudFail(Exception e);
}
