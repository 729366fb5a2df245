/*
 * Lazily created, process-wide holder that carries one EcgMeasureRecord between screens; the
 * detail screen stores it before opening the report screen. recycle drops the instance, so the
 * next getInstance makes a new, empty one and the stored record is gone.
 */
package com.hk1949.gdp.device.electrocardio;

import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;

public final class EcgDataHolder {

    private static EcgDataHolder ecgDataHolder = null;

    private EcgMeasureRecord sessionGlobalEcgData;

    public static EcgDataHolder getInstance() {
        if (null == ecgDataHolder) {
            synchronized (EcgDataHolder.class) {
                if (null == ecgDataHolder) {
                    ecgDataHolder = new EcgDataHolder();
                }
            }

        }
        return ecgDataHolder;
    }

    public static void recycle() {
        ecgDataHolder = null;
    }

    public void setSessionGlobalEcgData(EcgMeasureRecord sessionGlobalEcgData) {
        this.sessionGlobalEcgData = sessionGlobalEcgData;
    }

    public EcgMeasureRecord getSessionGlobalEcgData() {
        return sessionGlobalEcgData;
    }
}
