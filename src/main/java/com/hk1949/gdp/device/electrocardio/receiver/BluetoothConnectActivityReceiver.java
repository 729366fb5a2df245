/*
 * Handles Bluetooth pairing-request broadcasts below Android O. For a device that is not yet
 * bonded, it aborts the broadcast and passes the fixed PIN "1234" to the device through
 * BluetoothDevice's setPin method, which it looks up by reflection.
 */
package com.hk1949.gdp.device.electrocardio.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * FileName: BluetoothConnectActivityReceiver
 * Description: 蓝牙配对连接的时候 接收用于配对的广播
 **/
public class BluetoothConnectActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")){
            // On Android O and above the receiver returns at once and leaves the broadcast
            // untouched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // A device that is already bonded needs no PIN, so the broadcast is left alone.
            if(device.getBondState()==BluetoothDevice.BOND_BONDED){
                return;
            }
            try {
                // The abort comes before the reflective call, so it still holds if setPin throws.
                abortBroadcast();

                // 通过反射设置配对PIN码
                Method m = BluetoothDevice.class.getDeclaredMethod("setPin",   byte[].class);
                // invoke returns an Object, which is cast to Boolean; the result is only logged.
                Boolean returnValue = (Boolean) m.invoke(device, "1234".getBytes());
                Log.e("WR","returnValue2:"+returnValue);
            } catch (Exception e) {
                // Any reflection or invocation failure is caught and printed here, and the
                // broadcast stays aborted.
                e.printStackTrace();
            }
        }

    }

}
