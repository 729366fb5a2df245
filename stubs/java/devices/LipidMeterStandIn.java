package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Stand-in for the iGate blood-lipid analyser: name "iGate", service
 * C14D2C0A-401F-B7A9-841F-E2E93B80F631 with two characteristics 81EB77BD-89B8-4494-8A09-7F83D986DDC7
 * (one write-without-response, one notifying). Frames are ASCII text, then 0x06, the
 * CRC-16/MODBUS of the text in decimal digits, and 0x0D. "&DC yy mm dd hh mm " (set clock) is
 * answered "&DC 1 " when a result is stored, "&DC 2 " when the memory is empty; "&DZ " (read) is
 * answered "&DZ 1", the result block and an empty block, separated by "\r\n\r\n\r\n ". The result
 * block's lines are the time "yyyy-MM-dd HH:mm(Y-M-D)", the panel name, CHOL, HDL, TRIG, TC/HDL
 * and LDL in mmol/L ("NA" when not measured). Answers go out in notifications of 20 bytes.
 */
public class LipidMeterStandIn extends Meter {
    public static final UUID SERVICE = UUID.fromString("C14D2C0A-401F-B7A9-841F-E2E93B80F631");
    public static final UUID CHARACTERISTIC = UUID.fromString("81EB77BD-89B8-4494-8A09-7F83D986DDC7");
    private static final String BLOCK_SEPARATOR = "\r\n\r\n\r\n ";

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private String time;
    private double chol, hdl, trig, ldl;

    public LipidMeterStandIn() {
        super("iGate", "00:11:22:33:44:04");
    }

    /**
     * The stored result: time "yyyy-MM-dd HH:mm", values in mmol/L (NaN for "NA").
     */
    public synchronized void setReading(String time, double chol, double hdl, double trig, double ldl) {
        this.time = time;
        this.chol = chol;
        this.hdl = hdl;
        this.trig = trig;
        this.ldl = ldl;
    }

    public synchronized void clearReading() {
        time = null;
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        services.add(service(SERVICE,
                characteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
                characteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY)));
        return services;
    }

    @Override
    public synchronized void onWrite(UUID characteristic, byte[] value) {
        if (!CHARACTERISTIC.equals(characteristic)) {
            return;
        }
        received.write(value, 0, value.length);
        if (value.length == 0 || value[value.length - 1] != 0x0D) {
            return;
        }
        byte[] frame = received.toByteArray();
        received.reset();
        int separator = indexOf(frame, (byte) 0x06);
        if (separator < 0) {
            return;
        }
        String text = new String(frame, 0, separator);
        String crc = new String(frame, separator + 1, frame.length - separator - 2);
        if (!crc.equals(String.valueOf(crc16(text.getBytes())))) {
            return;
        }
        if (text.startsWith("&DC ")) {
            send(time != null ? "&DC 1 " : "&DC 2 ");
        } else if (text.startsWith("&DZ") && time != null) {
            String block = time + "(Y-M-D)\r\nLIPID PANEL\r\n"
                    + "CHOL:" + value(chol) + "\r\n"
                    + "HDL:" + value(hdl) + "\r\n"
                    + "TRIG:" + value(trig) + "\r\n"
                    + "TC/HDL:" + (Double.isNaN(chol) || Double.isNaN(hdl) || hdl == 0 ? "NA" : String.format(Locale.US, "%.1f", chol / hdl)) + "\r\n"
                    + "LDL:" + value(ldl);
            send("&DZ 1" + BLOCK_SEPARATOR + block + BLOCK_SEPARATOR);
        }
    }

    private static String value(double mmol) {
        return Double.isNaN(mmol) ? "NA" : String.format(Locale.US, "%.2f mmol/L", mmol);
    }

    /**
     * text, 0x06, its CRC in decimal, 0x0D.
     */
    private void send(String text) {
        byte[] body = text.getBytes();
        byte[] crc = String.valueOf(crc16(body)).getBytes();
        byte[] frame = new byte[body.length + 1 + crc.length + 1];
        System.arraycopy(body, 0, frame, 0, body.length);
        frame[body.length] = 0x06;
        System.arraycopy(crc, 0, frame, body.length + 1, crc.length);
        frame[frame.length - 1] = 0x0D;
        notifyAppChunked(CHARACTERISTIC, frame);
    }

    private static int indexOf(byte[] data, byte value) {
        for (int i = 0; i < data.length; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * CRC-16/MODBUS: polynomial 0xA001 (reflected 0x8005), initial 0xFFFF.
     */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
