package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for one Bluetooth meter the app talks to: its
 * name, address, advertisement and GATT services, and the protocol: onWrite receives what the app
 * writes, notifyApp sends the meter's answers, in order, on the main looper. A meter is found by
 * the app once switched on in MeterRegistry.
 */
public abstract class Meter {
    /** Client characteristic configuration descriptor. */
    public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Where a connected meter's notifications go (a GattLink). */
    public interface Link {
        void onNotify(UUID characteristic, byte[] value);

        void onDisconnect();
    }

    private final String name;
    private final String address;
    private List<BluetoothGattService> services;
    private Link link;
    private Handler handler;

    protected Meter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The advertisement: flags, then the complete local name.
     */
    public byte[] getScanRecord() {
        byte[] nameBytes = name.getBytes();
        byte[] record = new byte[3 + 2 + nameBytes.length];
        record[0] = 0x02;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        return record;
    }

    /**
     * Built once, so the app and the meter share the same characteristic objects.
     */
    public synchronized List<BluetoothGattService> getServices() {
        if (services == null) {
            services = Collections.unmodifiableList(buildServices());
        }
        return services;
    }

    protected List<BluetoothGattService> buildServices() {
        return new ArrayList<BluetoothGattService>();
    }

    public synchronized void connect(Link link) {
        this.link = link;
    }

    public synchronized void disconnect() {
        Link old = link;
        link = null;
        onDisconnected();
        if (old != null) {
            old.onDisconnect();
        }
    }

    /**
     * The link reports the connection closed from the app's side.
     */
    public synchronized void unlink(Link old) {
        if (link == old) {
            link = null;
            onDisconnected();
        }
    }

    public synchronized boolean isConnected() {
        return link != null;
    }

    /** The app wrote value to the characteristic. */
    public abstract void onWrite(UUID characteristic, byte[] value);

    /** The app enabled notifications on the characteristic. */
    public void onNotificationsEnabled(UUID characteristic) {
    }

    protected void onDisconnected() {
    }

    /**
     * Sends one notification to the connected app, after everything sent before it.
     */
    protected void notifyApp(final UUID characteristic, final byte[] value) {
        final Link target;
        synchronized (this) {
            target = link;
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onNotify(characteristic, value);
            }
        });
    }

    /**
     * Sends data in notifications of at most 20 bytes.
     */
    protected void notifyAppChunked(UUID characteristic, byte[] data) {
        for (int i = 0; i < data.length; i += 20) {
            byte[] chunk = new byte[Math.min(20, data.length - i)];
            System.arraycopy(data, i, chunk, 0, chunk.length);
            notifyApp(characteristic, chunk);
        }
    }

    protected static BluetoothGattService service(UUID uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /**
     * A notifying characteristic gets a readable and writable configuration descriptor.
     */
    protected static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(CCC_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            characteristic.addDescriptor(descriptor);
        }
        return characteristic;
    }

    protected static UUID uuid16(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }
}
