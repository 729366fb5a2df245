package com.hk1949.gdp.device.electrocardio.ble.comm;

import com.clj.fastble.data.BleDevice;

/**
 * 目标
 */

public interface Observable {
    /**
     * 增加观察者
     */
    void addObserver(Observer observer);

    /**
     * 删除观察者
     */
    void deleteObserver(Observer observer);

    /**
     * 通知所有观察者
     */
    void notifyObserver(BleDevice device);
}
