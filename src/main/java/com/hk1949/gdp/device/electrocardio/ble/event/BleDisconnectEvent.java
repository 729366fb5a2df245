/*
 * Carries no data; its type alone signals a Bluetooth disconnection.
 */
package com.hk1949.gdp.device.electrocardio.ble.event;

public class BleDisconnectEvent {
    /**
     * 蓝牙断开了
     */

    public BleDisconnectEvent() {
        super();
    }

}
