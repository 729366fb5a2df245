package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the classic-Bluetooth ECG recorder, name
 * "Dual-SPP-BT18-BT12", spoken to over an RFCOMM (SPP) socket: the start command
 * F0 81 82 71 01 mode chk is answered with the marker F0 81 82 EF 18 ED, after which the recorder
 * streams 198-byte frames: F0 81 82, lead status (0 = leads on), a sequence number, 64 samples of
 * two 12-bit channels in 3 bytes each (high nibbles, channel 1 low byte, channel 2 low byte) and a
 * pad byte, at 500 samples per second. The stop command F0 81 82 70 00 8F ends the stream. The
 * samples are a synthetic ECG at the heart rate the test sets (R peak about 1.3 mV on a 2048
 * baseline). attach(socket) links it to the RFCOMM socket the app opened (answer() handles what
 * the app writes, nextFrames() makes what it reads). Over BLE (FastBLE, the name holds "BT18") it
 * offers service ffe0 with notify characteristic ffe1 and write characteristic ffe2: the same
 * commands are written to ffe2, the marker and the frames come as ffe1 notifications of at most
 * 20 bytes, at the same pace, while the app stays connected.
 */
public class EcgRecorderStandIn extends Meter {
    private static final int SAMPLING = 500;
    private static final int BASELINE = 2048;

    private int heartRate = 72;
    private boolean recording = false;
    private long sampleIndex = 0;
    private int sequence = 0;

    private static final UUID BLE_SERVICE = uuid16("ffe0");
    private static final UUID BLE_NOTIFY = uuid16("ffe1");
    private static final UUID BLE_WRITE = uuid16("ffe2");
    private Thread bleStream;

    public EcgRecorderStandIn() {
        super("Dual-SPP-BT18-BT12", "00:11:22:33:44:06");
    }

    public synchronized void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    /**
     * The bytes the recorder sends back for a command the app wrote (empty when none).
     */
    public synchronized byte[] answer(byte[] command) {
        if (command.length >= 6 && (command[0] & 0xFF) == 0xF0 && (command[1] & 0xFF) == 0x81 && (command[2] & 0xFF) == 0x82) {
            if (command[3] == 0x71) {
                recording = true;
                sampleIndex = 0;
                return new byte[]{(byte) 0xF0, (byte) 0x81, (byte) 0x82, (byte) 0xEF, 0x18, (byte) 0xED};
            } else if (command[3] == 0x70) {
                recording = false;
            }
        }
        return new byte[0];
    }

    /**
     * The next count frames of the stream (empty when not recording).
     */
    public synchronized byte[] nextFrames(int count) {
        if (!recording) {
            return new byte[0];
        }
        byte[] data = new byte[count * 198];
        for (int f = 0; f < count; f++) {
            int offset = f * 198;
            data[offset] = (byte) 0xF0;
            data[offset + 1] = (byte) 0x81;
            data[offset + 2] = (byte) 0x82;
            data[offset + 3] = 0;
            data[offset + 4] = (byte) sequence++;
            for (int s = 0; s < 64; s++) {
                int value = sample(sampleIndex++);
                int p = offset + 5 + s * 3;
                data[p] = (byte) (((value >> 8) << 4) | (value >> 8));
                data[p + 1] = (byte) value;
                data[p + 2] = (byte) value;
            }
        }
        return data;
    }

    /**
     * P, QRS and T waves as Gaussian bumps within each beat.
     */
    private int sample(long index) {
        double beat = 60.0 * SAMPLING / heartRate;
        double t = (index % Math.round(beat)) / (double) SAMPLING;
        double r = 0.25;
        double mv = 0.15 * bump(t, r - 0.16, 0.025)
                - 0.1 * bump(t, r - 0.03, 0.008)
                + 1.3 * bump(t, r, 0.01)
                - 0.2 * bump(t, r + 0.03, 0.008)
                + 0.3 * bump(t, r + 0.25, 0.04);
        int value = BASELINE + (int) Math.round(mv * 12288 / 33);
        return Math.max(0, Math.min(4095, value));
    }

    private static double bump(double t, double center, double width) {
        double d = (t - center) / width;
        return Math.exp(-d * d / 2);
    }

    /**
     * Speaks over the RFCOMM socket the app opened to this recorder: the commands the app writes
     * are answered, and while recording the frames stream at the recorder's pace (64 samples per
     * frame at 500 Hz, about 128 ms a frame), until the app stops or closes the socket.
     */
    public void attach(android.bluetooth.BluetoothSocket socket) {
        Object[] ends = RobolectricBluetooth.socketEnds(socket);
        if (ends == null) {
            return;
        }
        final java.io.OutputStream toApp = (java.io.OutputStream) ends[0];
        final java.io.InputStream fromApp = (java.io.InputStream) ends[1];
        Thread commands = new Thread("ecg recorder commands") {
            @Override
            public void run() {
                byte[] buffer = new byte[64];
                try {
                    int n;
                    while ((n = fromApp.read(buffer)) > 0) {
                        byte[] reply = answer(java.util.Arrays.copyOf(buffer, n));
                        if (reply.length > 0) {
                            synchronized (toApp) {
                                toApp.write(reply);
                                toApp.flush();
                            }
                        }
                    }
                } catch (java.io.IOException e) {
                    // the app closed the socket
                }
            }
        };
        Thread stream = new Thread("ecg recorder stream") {
            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        byte[] frame = nextFrames(1);
                        if (frame.length > 0) {
                            synchronized (toApp) {
                                toApp.write(frame);
                                toApp.flush();
                            }
                        }
                        Thread.sleep(64 * 1000 / SAMPLING);
                    }
                } catch (Exception e) {
                    // the app closed the socket
                }
            }
        };
        commands.setDaemon(true);
        stream.setDaemon(true);
        commands.start();
        stream.start();
    }

    @Override
    protected List<BluetoothGattService> buildServices() {
        List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
        services.add(service(BLE_SERVICE,
                characteristic(BLE_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                characteristic(BLE_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)));
        return services;
    }

    /**
     * A command written over BLE: the marker goes back as a notification of its own and the
     * frames stream while the app stays connected.
     */
    @Override
    public void onWrite(UUID characteristic, byte[] value) {
        if (!BLE_WRITE.equals(characteristic)) {
            return;
        }
        byte[] reply = answer(value);
        if (reply.length == 0) {
            return;
        }
        notifyApp(BLE_NOTIFY, reply);
        synchronized (this) {
            if (bleStream != null && bleStream.isAlive()) {
                return;
            }
            bleStream = new Thread("ecg recorder ble stream") {
                @Override
                public void run() {
                    try {
                        while (isConnected()) {
                            byte[] frame = nextFrames(1);
                            if (frame.length > 0) {
                                notifyAppChunked(BLE_NOTIFY, frame);
                            }
                            Thread.sleep(64 * 1000 / SAMPLING);
                        }
                    } catch (InterruptedException e) {
                        // switched off
                    }
                }
            };
            bleStream.setDaemon(true);
            bleStream.start();
        }
    }
}
