package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the BLE blood pressure meter with AFib detection: name "BPM",
 * service fff0, the app writes to fff5 and hears fff4. Commands are 6C cmd len payload XOR:
 * 53 sync time (answers 33 53 03 00 00 baseYear), 54 start (the first start of a session is
 * answered 33 54 00 only; the second measures: 33 54 00, live pressures 33 35 00 hi lo, then the
 * 14-byte result 33 33 0A, or 56 code / 3C 55 03 for an error / low battery), 55 stop (3C 55 01),
 * 59 AFib waveform (93 59, 9F 5A packets of 16 samples, 9F 5B) and 37 get all (33 37 02 00 count,
 * then the stored results with byte 3 = 1..count). A result or record is:
 * 33 33|37 0A seq, then [4] years after 2000 + baseYear (high nibble) and month, [5] day,
 * [6] bit 7 PM + hour (12-hour clock, 12 sent as 0), [7] minute, [8] hundreds of SBP/DBP, [9] SBP
 * BCD, [10] DBP BCD, [11] pulse, [12] AFib flag, [13] XOR of bytes 0..12.
 */
public class BpMeterStandIn extends Meter {
    public static final UUID SERVICE = uuid16("fff0");
    public static final UUID NOTIFY = uuid16("fff4");
    public static final UUID WRITE = uuid16("fff5");

    private int baseYear = 20;
    private int[] reading;
    private int errorCode = -1;
    private boolean lowBattery = false;
    private boolean armed = false;
    private final List<byte[]> stored = new ArrayList<byte[]>();

    public BpMeterStandIn() {
        super("BPM", "00:11:22:33:44:01");
    }

    /**
     * The next measurement gives these values, taken at the moment of measuring. afib: the meter's
     * AFib flag.
     */
    public synchronized void setReading(int sbp, int dbp, int pulse, int afib) {
        reading = new int[]{sbp, dbp, pulse, afib};
        errorCode = -1;
    }

    /**
     * A result kept in the meter's memory (for "get all"), measured at timeMillis.
     */
    public synchronized void addStoredReading(int sbp, int dbp, int pulse, int afib, long timeMillis) {
        stored.add(record(0x37, 0, new int[]{sbp, dbp, pulse, afib}, timeMillis));
    }

    /**
     * The next measurement fails with this code (0 low pressure or heart rate, 1 inflating too
     * long, 2 pressure too high, 3 cannot measure).
     */
    public synchronized void setError(int code) {
        errorCode = code;
    }

    public synchronized void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

    /**
     * Years after 2000 that record years count from (sent to the app after a time sync).
     */
    public synchronized void setBaseYear(int baseYear) {
        this.baseYear = baseYear;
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
        if (!WRITE.equals(characteristic) || value.length < 4 || value[0] != 0x6C || !checksumOk(value)) {
            return;
        }
        switch (value[1]) {
            case 0x53:
                send(0x33, 0x53, 0x03, 0x00, 0x00, baseYear);
                break;
            case 0x54:
                send(0x33, 0x54, 0x00);
                if (!armed) {
                    armed = true;
                } else {
                    armed = false;
                    measure();
                }
                break;
            case 0x55:
                armed = false;
                send(0x3C, 0x55, 0x01);
                break;
            case 0x59:
                sendWaveform();
                break;
            case 0x37:
                send(0x33, 0x37, 0x02, 0x00, stored.size());
                for (int i = 0; i < stored.size(); i++) {
                    byte[] record = stored.get(i).clone();
                    record[3] = (byte) (i + 1);
                    record[13] = xor(record, 13);
                    notifyApp(NOTIFY, record);
                }
                break;
        }
    }

    private void measure() {
        if (lowBattery) {
            send(0x3C, 0x55, 0x03);
            return;
        }
        if (errorCode >= 0) {
            send(0x56, errorCode);
            return;
        }
        if (reading == null) {
            send(0x56, 0x03);
            return;
        }
        int top = reading[0] + 30;
        for (int pressure = 20; pressure <= top; pressure += 40) {
            send(0x33, 0x35, 0x00, pressure / 255, pressure % 255);
        }
        long time = System.currentTimeMillis();
        byte[] result = record(0x33, 0, reading, time);
        notifyApp(NOTIFY, result);
        stored.add(record(0x37, 0, reading, time));
    }

    private void sendWaveform() {
        send(0x93, 0x59, 0x00);
        int afib = reading == null ? 0 : reading[3];
        for (int packet = 0; packet < 32; packet++) {
            byte[] data = new byte[19];
            data[0] = (byte) 0x9F;
            data[1] = 0x5A;
            data[2] = (byte) packet;
            for (int i = 0; i < 16; i++) {
                int n = packet * 16 + i;
                // cuff pulsations: one beat every ~50 samples, irregular spacing when afib is set
                double period = afib == 1 ? 40 + 20 * Math.abs(Math.sin(n / 97.0)) : 50;
                data[3 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * n / period));
            }
            notifyApp(NOTIFY, data);
        }
        send(0x9F, 0x5B, 0x00);
    }

    private byte[] record(int kind, int seq, int[] values, long timeMillis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMillis);
        int years = Math.max(0, time.get(Calendar.YEAR) - 2000 - baseYear) & 0x0F;
        int hour = time.get(Calendar.HOUR_OF_DAY);
        byte[] data = new byte[14];
        data[0] = 0x33;
        data[1] = (byte) kind;
        data[2] = 0x0A;
        data[3] = (byte) seq;
        data[4] = (byte) ((years << 4) | (time.get(Calendar.MONTH) + 1));
        data[5] = (byte) time.get(Calendar.DAY_OF_MONTH);
        data[6] = (byte) ((hour >= 12 ? 0x80 : 0) | (hour % 12));
        data[7] = (byte) time.get(Calendar.MINUTE);
        data[8] = (byte) (((values[0] / 100) << 4) | (values[1] / 100));
        data[9] = bcd(values[0] % 100);
        data[10] = bcd(values[1] % 100);
        data[11] = (byte) values[2];
        data[12] = (byte) values[3];
        data[13] = xor(data, 13);
        return data;
    }

    private void send(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        notifyApp(NOTIFY, data);
    }

    private static byte bcd(int value) {
        return (byte) (((value / 10) << 4) | (value % 10));
    }

    private static byte xor(byte[] data, int length) {
        byte checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum ^= data[i];
        }
        return checksum;
    }

    /**
     * The last byte is the XOR of all bytes before it.
     */
    private static boolean checksumOk(byte[] value) {
        return xor(value, value.length - 1) == value[value.length - 1];
    }

    @Override
    protected void onDisconnected() {
        armed = false;
    }
}
