package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The host's side of the radio: under Robolectric (the app's host here) the Bluetooth classes are
 * shadows, and this reaches their test hooks by reflection, so the stand-ins need no test-only
 * library at compile time. Outside Robolectric every call does nothing.
 */
public final class RobolectricBluetooth {
    /** Called when the app opens a GATT connection to a device. */
    public interface GattListener {
        void onNewGatt(BluetoothGatt gatt);
    }

    private RobolectricBluetooth() {
    }

    private static Object shadowOf(Object instance) {
        try {
            Class<?> shadow = Class.forName("org.robolectric.shadow.api.Shadow");
            return shadow.getMethod("extract", Object.class).invoke(null, instance);
        } catch (Exception e) {
            return null;
        }
    }

    private static Object call(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            return target.getClass().getMethod(name, types).invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The two ends of an RFCOMM socket the app opened: what the device sends the app (index 0, an
     * OutputStream) and what the app sends the device (index 1, an InputStream); null outside
     * Robolectric.
     */
    public static Object[] socketEnds(android.bluetooth.BluetoothSocket socket) {
        Object shadow = shadowOf(socket);
        Object toApp = call(shadow, "getInputStreamFeeder", new Class<?>[0]);
        Object fromApp = call(shadow, "getOutputStreamSink", new Class<?>[0]);
        return toApp == null || fromApp == null ? null : new Object[]{toApp, fromApp};
    }

    public static boolean isAvailable() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()) != null;
    }

    public static void setName(BluetoothDevice device, String name) {
        call(shadowOf(device), "setName", new Class<?>[]{String.class}, name);
    }

    /**
     * Makes the services discoverable on the connection and swaps its callback.
     */
    public static void attach(BluetoothGatt gatt, List<BluetoothGattService> services, BluetoothGattCallback callback) {
        Object shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            call(shadow, "addDiscoverableService", new Class<?>[]{BluetoothGattService.class}, service);
        }
        call(shadow, "setGattCallback", new Class<?>[]{BluetoothGattCallback.class}, callback);
    }

    public static BluetoothGattCallback getCallback(BluetoothGatt gatt) {
        return (BluetoothGattCallback) call(shadowOf(gatt), "getGattCallback", new Class<?>[0]);
    }

    /**
     * The raw LE scans the app has running.
     */
    @SuppressWarnings("unchecked")
    public static List<BluetoothAdapter.LeScanCallback> getLeScanCallbacks() {
        Object callbacks = call(shadowOf(BluetoothAdapter.getDefaultAdapter()), "getLeScanCallbacks", new Class<?>[0]);
        List<BluetoothAdapter.LeScanCallback> result = new ArrayList<BluetoothAdapter.LeScanCallback>();
        if (callbacks != null) {
            result.addAll((Collection<BluetoothAdapter.LeScanCallback>) callbacks);
        }
        return result;
    }

    /**
     * listener hears every GATT connection the app opens to the device from now on.
     */
    public static void onNewGatt(BluetoothDevice device, final GattListener listener) {
        Object shadow = shadowOf(device);
        if (shadow == null) {
            return;
        }
        try {
            Class<?> type = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor",
                    true, shadow.getClass().getClassLoader());
            Object interceptor = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if ("onNewGattConnection".equals(method.getName())) {
                        listener.onNewGatt((BluetoothGatt) args[0]);
                        return null;
                    }
                    if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    return "GattListener";
                }
            });
            shadow.getClass().getMethod("setGattConnectionInterceptor", type).invoke(shadow, interceptor);
        } catch (Exception e) {
            // not under Robolectric
        }
    }
}
