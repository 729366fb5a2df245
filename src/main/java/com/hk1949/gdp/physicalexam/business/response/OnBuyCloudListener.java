/*
 * Callbacks for a cloud lookup; success delivers one CloudDetailBean, failure the Exception.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.bean.CloudDetailBean;

public interface OnBuyCloudListener {
    void onGetCloudSuccess(CloudDetailBean bean);

    void onGetCloudFail(Exception e);
}
