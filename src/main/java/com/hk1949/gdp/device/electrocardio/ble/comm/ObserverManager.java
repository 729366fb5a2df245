package com.hk1949.gdp.device.electrocardio.ble.comm;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The one Observable of the BLE ECG screens: screens register as observers and are told when the
 * recorder's connection drops.
 */
public class ObserverManager implements Observable {
    private static final ObserverManager INSTANCE = new ObserverManager();

    private final List<Observer> observers = new ArrayList<>();

    private ObserverManager() {
    }

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    @Override
    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    @Override
    public void notifyObserver(BleDevice device) {
        for (Observer observer : new ArrayList<>(observers)) {
            observer.disConnected(device);
        }
    }
}
