package devices;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the radio between a GATT client and a meter stand-in: it sits in front of the
 * client's BluetoothGattCallback (the app's own, or the FastBLE stand-in's), forwards every
 * callback to it, passes what the client writes to the meter, tells the meter when the client
 * enables notifications, and delivers the meter's notifications as onCharacteristicChanged.
 */
public class GattLink extends BluetoothGattCallback implements Meter.Link {
    private final Meter meter;
    private final BluetoothGattCallback client;
    private BluetoothGatt gatt;

    public GattLink(Meter meter, BluetoothGattCallback client, BluetoothGatt gatt) {
        this.meter = meter;
        this.client = client;
        this.gatt = gatt;
        meter.connect(this);
    }

    public Meter getMeter() {
        return meter;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            meter.unlink(this);
        }
        client.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        client.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        client.onDescriptorRead(gatt, descriptor, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        client.onDescriptorWrite(gatt, descriptor, status);
        byte[] value = descriptor.getValue();
        if (status == BluetoothGatt.GATT_SUCCESS && Meter.CCC_UUID.equals(descriptor.getUuid()) && value != null
                && (Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE))) {
            meter.onNotificationsEnabled(descriptor.getCharacteristic().getUuid());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The value is read before the client's callback runs, so anything the client changes
        // there does not reach the meter. Unlike a real link, where the device already has the
        // write when onCharacteristicWrite arrives, the meter here receives it only after the
        // client's callback returns.
        byte[] value = characteristic.getValue();
        client.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS && value != null) {
            meter.onWrite(characteristic.getUuid(), value.clone());
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        client.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        client.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onNotify(UUID characteristicUuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = findNotifying(characteristicUuid);
        if (characteristic == null) {
            return;
        }
        characteristic.setValue(value);
        client.onCharacteristicChanged(gatt, characteristic);
    }

    /**
     * The meter went away (switched off): the connection drops as the stack reports it.
     */
    @Override
    public void onDisconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Among the meter's characteristics with this UUID, the one that notifies or indicates.
     */
    private BluetoothGattCharacteristic findNotifying(UUID uuid) {
        BluetoothGattCharacteristic any = null;
        for (BluetoothGattService service : meter.getServices()) {
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                if (uuid.equals(characteristic.getUuid())) {
                    if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                            | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        return characteristic;
                    }
                    any = characteristic;
                }
            }
        }
        return any;
    }
}
