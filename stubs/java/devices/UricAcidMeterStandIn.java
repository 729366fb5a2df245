package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the BeneCheck uric acid meter: name "BeneCheck", service 1000,
 * notifying characteristic 1002. As soon as the app enables notifications the meter sends its
 * stored result as one 20-byte packet: [0] 0x55, [1] length 20, [4] 0x51 (uric acid), [12] year -
 * 2000, [13] month, [14] day, [15] hour, [16] minute, [17-18] the value in 0.1 mg/dL,
 * little-endian, [19] the sum of bytes 0..18.
 */
public class UricAcidMeterStandIn extends Meter {
    public static final UUID SERVICE = uuid16("1000");
    public static final UUID NOTIFY = uuid16("1002");
    public static final UUID WRITE = uuid16("1001");

    private byte[] packet;

    public UricAcidMeterStandIn() {
        super("BeneCheck", "00:11:22:33:44:05");
    }

    /**
     * mg/dL (0.1 resolution; the app shows µmol/L = mg/dL / 16.81 x 1000), measured at timeMillis.
     */
    public synchronized void setReading(double mgPerDl, long timeMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        int raw = (int) Math.round(mgPerDl * 10);
        byte[] data = new byte[20];
        data[0] = 0x55;
        data[1] = 20;
        data[4] = 0x51;
        data[12] = (byte) (time.get(Calendar.YEAR) - 2000);
        data[13] = (byte) (time.get(Calendar.MONTH) + 1);
        data[14] = (byte) time.get(Calendar.DAY_OF_MONTH);
        data[15] = (byte) time.get(Calendar.HOUR_OF_DAY);
        data[16] = (byte) time.get(Calendar.MINUTE);
        data[17] = (byte) raw;
        data[18] = (byte) (raw >> 8);
        int sum = 0;
        for (int i = 0; i < 19; i++) {
            sum += data[i] & 0xFF;
        }
        data[19] = (byte) sum;
        packet = data;
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        services.add(service(SERVICE,
                characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE),
                characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
        return services;
    }

    @Override
    public synchronized void onNotificationsEnabled(UUID characteristic) {
        if (NOTIFY.equals(characteristic) && packet != null) {
            notifyApp(NOTIFY, packet.clone());
        }
    }

    @Override
    public void onWrite(UUID characteristic, byte[] value) {
    }
}
