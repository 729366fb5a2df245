/*
 * Callbacks for loading the default receiving address; success passes one AddressEntity, failure
 * the Exception that occurred.
 */
package com.hk1949.gdp.physicalexam.business.response;

import com.hk1949.gdp.bean.AddressEntity;

/**
 * 获取默认接收的地址监听器
 */
public interface OnGetDefaultReceiveAddressListener {
    void onGetDefaultReceiveAddressSuccess(AddressEntity addressEntity);

    void onGetDefaultReceiveAddressFail(Exception e);
}
