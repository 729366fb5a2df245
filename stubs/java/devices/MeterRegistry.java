package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The meters that are switched on and in range. The FastBLE stand-in scans and connects to them;
 * for the screens that use android.bluetooth directly, switching a meter on also links every GATT
 * connection the app opens to the meter's device, and advertise() lets the app's running LE scans
 * see the meters (a meter advertises when the test says so).
 */
public final class MeterRegistry {
    private static final List<Meter> METERS = new CopyOnWriteArrayList<Meter>();

    private MeterRegistry() {
    }

    public static void switchOn(final Meter meter) {
        if (METERS.contains(meter)) {
            return;
        }
        METERS.add(meter);
        BluetoothDevice device = deviceOf(meter);
        if (device == null) {
            return;
        }
        RobolectricBluetooth.setName(device, meter.getName());
        RobolectricBluetooth.onNewGatt(device, new RobolectricBluetooth.GattListener() {
            @Override
            public void onNewGatt(BluetoothGatt gatt) {
                if (METERS.contains(meter)) {
                    linkAppGatt(meter, gatt);
                }
            }
        });
    }

    public static void switchOff(Meter meter) {
        METERS.remove(meter);
        if (meter.isConnected()) {
            meter.disconnect();
        }
    }

    public static void switchOffAll() {
        for (Meter meter : new ArrayList<Meter>(METERS)) {
            switchOff(meter);
        }
    }

    public static List<Meter> getSwitchedOn() {
        return new ArrayList<Meter>(METERS);
    }

    /**
     * null when no switched-on meter has that address.
     */
    public static Meter find(String address) {
        for (Meter meter : METERS) {
            if (meter.getAddress().equalsIgnoreCase(address)) {
                return meter;
            }
        }
        return null;
    }

    public static BluetoothDevice deviceOf(Meter meter) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getRemoteDevice(meter.getAddress());
    }

    /**
     * Every switched-on meter sends its advertisement once to every LE scan the app has running.
     */
    public static void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : RobolectricBluetooth.getLeScanCallbacks()) {
            advertise(callback);
        }
    }

    /**
     * Every switched-on meter sends its advertisement once to this scan callback.
     */
    public static void advertise(BluetoothAdapter.LeScanCallback callback) {
        for (Meter meter : METERS) {
            BluetoothDevice device = deviceOf(meter);
            if (device != null) {
                callback.onLeScan(device, -60, meter.getScanRecord());
            }
        }
    }

    /**
     * A connection the app opened itself (connectGatt with its own callback): the meter's services
     * become discoverable, a GattLink goes in front of the app's callback, and the connection
     * comes up (onConnectionStateChange connected) on the main looper.
     */
    static void linkAppGatt(Meter meter, final BluetoothGatt gatt) {
        BluetoothGattCallback appCallback = RobolectricBluetooth.getCallback(gatt);
        if (appCallback == null || appCallback instanceof GattLink) {
            return;
        }
        final GattLink link = new GattLink(meter, appCallback, gatt);
        RobolectricBluetooth.attach(gatt, meter.getServices(), link);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                gatt.connect();
            }
        });
    }
}
