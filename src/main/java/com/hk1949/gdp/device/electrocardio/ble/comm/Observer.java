package com.hk1949.gdp.device.electrocardio.ble.comm;

import com.clj.fastble.data.BleDevice;

/**
 * 观察者
 */

public interface Observer {
    /**
     * 连接断开了
     */
    void disConnected(BleDevice device);
}
