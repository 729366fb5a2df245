package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the BLE glucose meter: name "HL568", service fff0, the app
 * writes ASCII to fff5 and hears fff4. "BT:9" is answered with a FA 5A packet (ignored by the
 * app), the 16-byte memory header (byte 0 = 1, bytes 2-3 record count, byte 7 bit 0 unit, bytes
 * 11-12 ring offset, here 0) and F5 A5; "BT:0" with the stored readings, oldest first, 6 bytes
 * each, three to a packet, then F5 A5. A reading: [0] bit 7 PM + years since 2000, [1] month
 * (high nibble) and hour on the 12-hour clock (low nibble), [2] day, [3] mode (bits 6-7: 0 fasting,
 * 1 before a meal, 2 after a meal, 3 before sleep) + minute, [4-5] mg/dL big-endian.
 */
public class BsMeterStandIn extends Meter {
    public static final UUID SERVICE = uuid16("fff0");
    public static final UUID NOTIFY = uuid16("fff4");
    public static final UUID WRITE = uuid16("fff5");

    private final List<byte[]> readings = new ArrayList<byte[]>();
    private int unit = 0;

    public BsMeterStandIn() {
        super("HL568", "00:11:22:33:44:02");
    }

    /**
     * A reading kept in the meter's memory: mg/dL, meal mode 0 to 3, measured at timeMillis.
     */
    public synchronized void addReading(int mgPerDl, int mode, long timeMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int hour12 = hour % 12 == 0 ? 12 : hour % 12;
        byte[] data = new byte[6];
        data[0] = (byte) ((hour >= 12 ? 0x80 : 0) | ((time.get(Calendar.YEAR) - 2000) & 0x7F));
        data[1] = (byte) (((time.get(Calendar.MONTH) + 1) << 4) | hour12);
        data[2] = (byte) time.get(Calendar.DAY_OF_MONTH);
        data[3] = (byte) (((mode & 0x03) << 6) | time.get(Calendar.MINUTE));
        data[4] = (byte) (mgPerDl >> 8);
        data[5] = (byte) mgPerDl;
        readings.add(data);
    }

    public synchronized void clearReadings() {
        readings.clear();
    }

    /**
     * 0 mg/dL, 1 mmol/L (what the meter displays; readings are always stored in mg/dL).
     */
    public synchronized void setUnit(int unit) {
        this.unit = unit;
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        services.add(service(SERVICE,
                characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ),
                characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)));
        return services;
    }

    @Override
    public synchronized void onWrite(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        String command = new String(value);
        if ("BT:9".equals(command)) {
            notifyApp(NOTIFY, new byte[]{(byte) 0xFA, 0x5A, 0x00});
            byte[] header = new byte[16];
            header[0] = 0x01;
            header[2] = (byte) ((readings.size() >> 8) & 0x0F);
            header[3] = (byte) readings.size();
            header[7] = (byte) (unit & 0x01);
            notifyApp(NOTIFY, header);
            notifyApp(NOTIFY, new byte[]{(byte) 0xF5, (byte) 0xA5});
        } else if ("BT:0".equals(command)) {
            for (int i = 0; i < readings.size(); i += 3) {
                int count = Math.min(3, readings.size() - i);
                byte[] packet = new byte[count * 6];
                for (int j = 0; j < count; j++) {
                    System.arraycopy(readings.get(i + j), 0, packet, j * 6, 6);
                }
                notifyApp(NOTIFY, packet);
            }
            notifyApp(NOTIFY, new byte[]{(byte) 0xF5, (byte) 0xA5});
        }
    }
}
