/*
 * Test screen for a Bluetooth LE blood pressure monitor: a scan picks the first device whose name
 * passes the BPM check, connects to it, then writes a clock sync command and subscribes to its
 * notifications. Button clicks write fixed command frames (start, stop, latest record, all
 * records) to the write characteristic, and each frame ends with an XOR checksum of its other
 * bytes. Notified frames holding a record are decoded from BCD pressure bytes and packed date bits
 * and only logged. The device and GATT characteristics are shared fields filled during connection;
 * until then every command button just shows a toast.
 */
package com.hk1949.gdp.device.bpaf.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.DateUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class AtrialFibrillationBPTestActivity extends NewBaseActivity {

    Button btnScanConnect;
    Button btnMeasure;
    Button btnStopMeasure;
    Button btnGetOneData;
    Button btnGetAllData;
    TextView tvContent;
    private BleDevice bleDevice;
    private BluetoothGatt gatt;
    private BluetoothGattService bluetoothGattService;
    /**
     * Filled only by notifyData after a connection; onViewClicked treats it being null as not
     * connected.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Set by the first matching scan result so later results in the same scan do not start a
     * second connection; cleared one second after the scan finishes.
     */
    private boolean isHaveDevice;
    /**
     * Created with the activity on the main thread and used only to clear isHaveDevice after a
     * delay.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atrial_fibrillation_bptest);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {
        // The client is initialised before configuration: one reconnect attempt 5000 ms apart, a
        // 20000 ms connect timeout and a 5000 ms timeout for each operation.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                showProgressDialog("正在扫描，请耐心等待...");
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // Matches names containing BPM, and also names that are a substring of BPM, such
                // as PM or B; a device with no name is skipped.
                if (bleDevice.getName() != null && ("BPM".contains(bleDevice.getName()) || bleDevice.getName().contains("BPM"))) {
                    if (!isHaveDevice) {
                        // The flag is set before cancelling so any further onScanning callbacks
                        // are ignored.
                        isHaveDevice = true;
                        //停止扫描
                        BleManager.getInstance().cancelScan();
                        connect(bleDevice);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // The failure toast appears only when no matching device was seen during this
                // scan.
                if (!isHaveDevice) {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(), "未扫描到心电设备，请检查是否打开设备开关或者重新开启设备");
                }

                // The reset is delayed by one second rather than done at once, so the flag stays
                // set briefly after the scan ends; the next scan can then match again.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isHaveDevice = false;
                    }
                }, 1000);
            }
        });
    }

    private void connect(BleDevice bleDevice) {
        // Stored so command writes and the disconnect in onDestroy address this device.
        this.bleDevice = bleDevice;
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                showProgressDialog("正在建立连接...");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "连接失败，请重新连接");
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Subscribing and the time sync start only when the manager confirms the link;
                // otherwise the progress dialog is simply dismissed.
                if (BleManager.getInstance().isConnected(bleDevice)) {
                    notifyData(bleDevice);
                    showProgressDialog("请稍等...");
                } else {
                    hideProgressDialog();
                }
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                hideProgressDialog();
                if (isActiveDisConnected) {
                    Toast.makeText(getActivity(), "已断开连接", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "设备连接已断开", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void notifyData(BleDevice bleDevice) {
        // The service and both characteristics are looked up by fixed UUIDs; the write and notify
        // calls below dereference those characteristics, so they rely on the gatt exposing that
        // service.
        gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        if (gatt != null) {
            bluetoothGattService = gatt.getService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            writeCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb"));
            notifyCharacteristic = bluetoothGattService.getCharacteristic(UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"));
        }

        // The first frame written after connecting sets the device clock to the phone's current
        // time; its success callback dismisses the progress dialog.
        BleManager.getInstance().write(
                bleDevice,
                writeCharacteristic.getService().getUuid().toString(),
                writeCharacteristic.getUuid().toString(),
                getSyncTimeCommand(),
                new BleWriteCallback() {
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        hideProgressDialog();
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), "同步时间失败，请重新连接");
                    }
                });

        BleManager.getInstance().notify(
                bleDevice,
                notifyCharacteristic.getService().getUuid().toString(),
                notifyCharacteristic.getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        Log.e("WR", " onNotifySuccess");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {

                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        String bytes = HexUtil.formatHexString(data);
                        Log.e("WR", " bytes:" + bytes + "  " + Arrays.toString(data));
                        // Only frames whose hex form contains this byte sequence are decoded as a
                        // record; the decoded values go to the log and nowhere else.
                        if (bytes.contains("33380a")) {
                            int sbp = getSbpForAllDataFormat(data);
                            int dbp = getDbpForAllDataFormat(data);
                            int pr = getPulseRateForAllDataFormat(data);
                            long date = getMeasureDateTimeForAllDataFormat(data);
                            Log.e("WR", " data:" + DateUtil.getFormatDate(date, "yyyy-MM-dd HH:mm") + " 高压：" + sbp + " 低压:" + dbp + " 心率：" + pr);
                        }
                    }
                });
    }

    // Pressure values are BCD encoded; byte 8 carries the hundreds digits of both values
    private static int getSbpForAllDataFormat(byte[] data) {
        // Hundreds come from the high nibble of byte 8, tens and units from the two nibbles of
        // byte 9; byte 8 = 0x10 and byte 9 = 0x35 give 1*100 + 3*10 + 5 = 135.
        return ((data[8] & 0xff) / 16) * 100 + ((data[9] & 0xff) / 16) * 10 + (data[9] & 0xff) % 16;
    }

    private static int getDbpForAllDataFormat(byte[] data) {
        // Same scheme with the low nibble of byte 8 as hundreds and byte 10 for tens and units;
        // byte 8 = 0x10 and byte 10 = 0x82 give 0*100 + 8*10 + 2 = 82.
        return ((data[8] & 0xff) % 16) * 100 + ((data[10] & 0xff) / 16) * 10 + (data[10] & 0xff) % 16;
    }

    private static int getPulseRateForAllDataFormat(byte[] data) {
        // Pulse rate is a plain unsigned byte, not BCD, so 0x48 reads as 72.
        return data[11] & 0xff;
    }

    private static long getMeasureDateTimeForAllDataFormat(byte[] data) {
        // Byte 4 packs a year offset from 2015 in its high nibble and the month in its low nibble.
        int year = 2015 + ((data[4] & 0xff) >>> 4);
        int month = (data[4] & 0x0f);
        int day = data[5];
        // Byte 6 is widened with sign extension, so when its top bit is set the shift yields a
        // large positive number rather than 1, which is why the test below checks for greater than
        // zero; 0x85 gives PM with hour 5, 0x05 gives AM with hour 5.
        int amPmFlag = data[6] >>> 7;
        int hour = data[6] & 0x0f;
        int minute = data[7];
        // The calendar starts from the current moment, so the seconds and milliseconds not set
        // below keep their current values.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.AM_PM, amPmFlag > 0 ? 1 : 0);
        cal.set(Calendar.HOUR, hour);
        cal.set(Calendar.MINUTE, minute);
        return cal.getTimeInMillis();
    }

    private void stopConnect(BleDevice bleDevice) {
        // Handles being called before any device was found, when bleDevice is still null.
        if (null != bleDevice && BleManager.getInstance().isConnected(bleDevice)) {
            BleManager.getInstance().disconnect(bleDevice);
        }
    }

    public static byte[] getSyncTimeCommand() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        Log.e("WR", "Time:" + year + "/" + month + "/" + day + " " + hour + ":" + min + ":" + second);

        // Frame layout: two header characters, the value 6 matching the six time bytes at indexes
        // 3 to 8, then those bytes and a trailing XOR checksum.
        byte[] syncTime = new byte[10];
        syncTime[0] = 'l';
        syncTime[1] = 'S';
        syncTime[2] = 6;
        // 0x07D0 is 2000, so only the two-digit year is sent.
        syncTime[3] = (byte) (year - 0x07D0);
        syncTime[4] = (byte) month;
        syncTime[5] = (byte) day;
        syncTime[6] = (byte) hour;
        syncTime[7] = (byte) min;
        syncTime[8] = (byte) second;
        // Computed while the last byte is still 0, and xorChecksum skips that slot anyway.
        byte checksum = xorChecksum(syncTime);
        syncTime[syncTime.length - 1] = checksum;
        Log.e("WR", " syncTime:" + HexUtil.formatHexString(syncTime) + "  " + Arrays.toString(syncTime));
        return syncTime;
    }

    public static byte[] getLastestDataCommand() {
        byte[] bytes = new byte[4];
        bytes[0] = 'l';
        bytes[1] = '1';
        bytes[2] = 0;
        // 93 is the XOR of the preceding bytes: 0x6C ('l') ^ 0x31 ('1') ^ 0 = 0x5D.
        bytes[3] = 93;
        return bytes;
    }

    public static byte[] getStartMeasureCommand() {
        byte[] bytes = new byte[4];
        bytes[0] = 'l';
        bytes[1] = 'T';
        bytes[2] = 0;
        // Precomputed checksum: 0x6C ^ 0x54 ('T') ^ 0 = 0x38 = 56.
        bytes[3] = 56;
        return bytes;
    }

    public static byte[] getStopMeasureCommand() {
        byte[] bytes = new byte[4];
        bytes[0] = 'l';
        bytes[1] = 'U';
        bytes[2] = 0;
        // Precomputed checksum: 0x6C ^ 0x55 ('U') ^ 0 = 0x39 = 57.
        bytes[3] = 57;
        return bytes;
    }

    public static byte[] getAllDataCommand(int dataFormat) {
        byte[] cmd;
        // The fourth byte carries the format value and the last byte its checksum, e.g. 0x6C ^
        // 0x37 ('7') ^ 1 ^ 2 = 0x58 = 88 for format 2; any value other than 2 or 3 falls back to
        // the format 1 frame.
        switch (dataFormat) {
            case 1:
                cmd = new byte[5];
                cmd[0] = 'l';
                cmd[1] = '7';
                cmd[2] = 1;
                cmd[3] = 1;
                cmd[4] = 91;
                break;
            case 2:
                cmd = new byte[5];
                cmd[0] = 'l';
                cmd[1] = '7';
                cmd[2] = 1;
                cmd[3] = 2;
                cmd[4] = 88;
                break;
            case 3:
                cmd = new byte[5];
                cmd[0] = 'l';
                cmd[1] = '7';
                cmd[2] = 1;
                cmd[3] = 3;
                cmd[4] = 89;
                break;
            default:
                cmd = new byte[5];
                cmd[0] = 'l';
                cmd[1] = '7';
                cmd[2] = 1;
                cmd[3] = 1;
                cmd[4] = 91;
                break;
        }
        return cmd;
    }

    // XOR of all bytes except the last one, which holds the checksum
    public static byte xorChecksum(byte[] a) {
        // Seeds with the first byte and stops before the last, so a one-byte array returns that
        // byte and an empty array throws.
        byte result = a[0];
        for (int i = 1; i < a.length - 1; i++) {
            result ^= a[i];
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disconnects only when a device was picked and is still connected.
        stopConnect(bleDevice);
    }

    public void onViewClicked(View view) {
        // Every button other than scan needs writeCharacteristic, which only notifyData sets, so
        // commands before a connection stop here with a toast.
        if (view.getId() != R.id.btn_scan_connect && writeCharacteristic == null) {
            ToastFactory.showToast(getActivity(), "请先连接设备");
            return;
        }
        switch (view.getId()) {
            case R.id.btn_scan_connect:
                startScan();
                break;
            case R.id.btn_measure:
                // The four command writes differ only in the frame sent; their failure callbacks
                // do nothing.
                BleManager.getInstance().write(
                        bleDevice,
                        writeCharacteristic.getService().getUuid().toString(),
                        writeCharacteristic.getUuid().toString(),
                        getStartMeasureCommand(),
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {

                            }
                        });
                break;
            case R.id.btn_stop_measure:
                BleManager.getInstance().write(
                        bleDevice,
                        writeCharacteristic.getService().getUuid().toString(),
                        writeCharacteristic.getUuid().toString(),
                        getStopMeasureCommand(),
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {

                            }
                        });
                break;
            case R.id.btn_get_one_data:
                BleManager.getInstance().write(
                        bleDevice,
                        writeCharacteristic.getService().getUuid().toString(),
                        writeCharacteristic.getUuid().toString(),
                        getLastestDataCommand(),
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {

                            }
                        });
                break;
            case R.id.btn_get_all_data:
                // Always requests the format 1 frame.
                BleManager.getInstance().write(
                        bleDevice,
                        writeCharacteristic.getService().getUuid().toString(),
                        writeCharacteristic.getUuid().toString(),
                        getAllDataCommand(1),
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                hideProgressDialog();
                            }

                            @Override
                            public void onWriteFailure(BleException exception) {

                            }
                        });
                break;
        }
    }
}
