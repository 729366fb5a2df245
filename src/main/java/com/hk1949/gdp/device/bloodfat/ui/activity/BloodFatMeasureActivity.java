/*
 * Reads a blood-fat measurement from a Bluetooth LE meter and hands it to the analyze screen. A
 * tap on the data button scans by device name, connects to the first match, subscribes to a notify
 * characteristic and writes a time command in two packets. Replies are gathered as hex text in sb
 * until a complete block arrives. That block either triggers a data request or is parsed into a
 * GoalBean and a time and passed to BloodFatAnalyzeActivity. gatt, writeCharacteristic and sb are
 * shared across these callbacks, so each step relies on the earlier one having set them.
 */
package com.hk1949.gdp.device.bloodfat.ui.activity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.bloodfat.data.model.BFCommand;
import com.hk1949.gdp.device.uricacid.data.model.GoalBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BloodFatMeasureActivity extends NewBaseActivity {


    CommonTitle ctTitle;

    Button btnData;
    /**
     * Set by the first matching scan result so later results are ignored; reset when the scan
     * finishes so the next tap can match again.
     */
    private boolean isHaveDevice;
    /**
     * The device most recently passed to connect; onDestroy uses it to drop the link.
     */
    private BleDevice device;
    /**
     * Collects the hex text of every notification packet so that a reply split across packets can
     * be examined as a whole.
     */
    StringBuilder sb;
    Handler mHandler = new Handler();
    private BluetoothGatt gatt;
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Request code for the analyze screen; onActivityResult closes this activity when that request
     * returns RESULT_OK.
     */
    private static final int FINISHN_UI = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_fat_measure);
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
        // Initializes the shared BLE manager, then allows one reconnect attempt after 5000 ms, a
        // 20000 ms connect timeout and a 5000 ms timeout per operation.
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan();
            }
        });
    }

    @Override
    protected void initRequest() {

    }


    private void startScan() {

        // A fresh buffer per scan keeps bytes from an earlier session out of the next parse.
        sb = new StringBuilder();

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
            public void onScanning(BleDevice result) {
                // A name matches when it contains "iGate" or is itself part of "iGate"; devices
                // without a name are skipped.
                if (result.getName() != null && ("iGate".contains(result.getName()) || result.getName().contains("iGate"))) {
                    // Only the first match connects: the flag blocks further results, and scanning
                    // is cancelled before the connect starts.
                    if (!isHaveDevice) {
                        isHaveDevice = true;
                        BleManager.getInstance().cancelScan();
                        connect(result);
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // When a device was found the dialog stays up, because connect shows its own
                // progress messages.
                if (!isHaveDevice) {
                    hideProgressDialog();
                    ToastFactory.showToast(getActivity(), "未扫描到心电设备，请检查是否打开设备开关或者重新开启设备");
                }
                isHaveDevice = false;
            }
        });
    }


    private void connect(final BleDevice bleDevice) {


        device = bleDevice;

        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                showProgressDialog("正在建立连接...");
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),"连接失败，请重新连接");

            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The connection is checked again before subscribing; if the manager no longer
                // reports it as connected, the dialog is just dismissed.
                if (BleManager.getInstance().isConnected(bleDevice)) {

                    notifyData(bleDevice);
                    showProgressDialog("正在获取测量数据，请稍等...");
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


    private void notifyData(final BleDevice bleDevice) {

        // notifyCharacteristic is cleared first, so a null gatt or no matching characteristic
        // leads to the disconnect below instead of reusing an earlier value.
        gatt = BleManager.getInstance().getBluetoothGatt(bleDevice);
        notifyCharacteristic = null;

        if (gatt != null) {


            // Without this service nothing can be read, so the dialog closes and the link is
            // dropped.
            bluetoothGattService = gatt.getService(UUID.fromString("C14D2C0A-401F-B7A9-841F-E2E93B80F631"));
            if (bluetoothGattService == null) {
                hideProgressDialog();
                stopConnect(bleDevice);
                return;
            }

            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();

            for (BluetoothGattCharacteristic characteristic : characteristics) {

                // The write and notify characteristics share one UUID and are told apart by their
                // properties: one allowing write without response becomes writeCharacteristic, any
                // other becomes notifyCharacteristic, and if several qualify the last of each kind
                // wins.
                if (UUID.fromString("81EB77BD-89B8-4494-8A09-7F83D986DDC7").equals(characteristic.getUuid())) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        writeCharacteristic = characteristic;
                    } else {
                        notifyCharacteristic = characteristic;
                    }
                }
            }

        }

        if (notifyCharacteristic == null) {
            hideProgressDialog();
            stopConnect(bleDevice);
            return;
        }

        // Commands are written only from onNotifySuccess, so the subscription is in place before
        // any reply can arrive.
        BleManager.getInstance().notify(
                bleDevice,
                notifyCharacteristic.getService().getUuid().toString(),
                notifyCharacteristic.getUuid().toString(),
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {

                        Log.e("WR N", "onNotifySuccess");

                        final byte[] dataCommand = BFCommand.getCurrentTimeCmd();

                        Log.e("WR N", "dataCommand" + Arrays.toString(dataCommand));
                        // Example: a 27-byte command gives R = 7, so the first 20 bytes are
                        // written now and the last 7 follow 300 ms later on the handler, spacing
                        // the two writes apart.
                        int R = (dataCommand.length % 20);
                        final byte[] first = new byte[20];
                        final byte[] second = new byte[R];
                        // the command is sent in two packets: the first 20 bytes, then the rest
                        System.arraycopy(dataCommand, 0, first, 0, first.length);
                        System.arraycopy(dataCommand, first.length, second, 0, second.length);
                        writeCharacteristic.setValue(first);
                        // The write type is set once on the shared characteristic and stays in
                        // effect for every later write.
                        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        gatt.writeCharacteristic(writeCharacteristic);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                writeCharacteristic.setValue(second);
                                gatt.writeCharacteristic(writeCharacteristic);

                            }
                        }, 300);
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        hideProgressDialog();
                        stopConnect(bleDevice);
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {

                        // Each packet is appended to sb, so a reply spread over many notifications
                        // is rebuilt before it is examined.
                        String hexData = HexUtil.formatHexString(data);

                        sb.append(hexData);

                        // Nothing is acted on until the buffer contains "2006" and ends with "0d";
                        // partial replies just keep accumulating.
                        if (sb.toString().contains("2006") && sb.toString().endsWith("0d")) {

                            showProgressDialog("正在解析数据，请稍等...");

                            if (sb.toString().contains("0d0a0d0a0d0a20")) {

                                String[] values = sb.toString().split("0d0a0d0a0d0a20");
                                String result = values[values.length - 2];
                                String[] array = result.split("0d0a");
                                Log.e("WR", convertHexToString(result));

                                // The time line is turned into text and its label pieces are
                                // stripped; what remains is passed on as measureTime.
                                String time = convertHexToString(array[0]);
                                time = time.replace("(Y-M-D)", "");
                                time = time.replace("&DZ ", "");
                                time = time.replace("&DL ", "");
                                time = time.replace("&DC ", "");

                                GoalBean goalBean = new GoalBean();
                                goalBean.setDeviceType(0);
                                goalBean.setCholesterolTotalGoal(getBFValue(array[2], 2));
                                goalBean.setTriglycerideGoal(getBFValue(array[4], 4));
                                goalBean.setHdlGoal(getBFValue(array[3], 3));
                                goalBean.setLdlGoal(getBFValue(array[6], 6));

                                Intent intent = new Intent(getActivity(), BloodFatAnalyzeActivity.class);
                                intent.putExtra("measureTime", time);
                                intent.putExtra("value", goalBean);
                                // This activity finishes when the analyze screen returns
                                // RESULT_OK; the device is disconnected at once because the
                                // readings are already parsed, and RESULT_OK is also set for
                                // whoever started this screen.
                                startActivityForResult(intent, FINISHN_UI);
                                hideProgressDialog();
                                stopConnect(bleDevice);
                                setResult(RESULT_OK);

                            } else {
                                // Either of these markers triggers writing the data command 300 ms
                                // later; any other complete reply is treated as an empty meter,
                                // shown by a toast, and the link is dropped.
                                if (sb.toString().contains("2644432031")) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            writeCharacteristic.setValue(BFCommand.getDataCommand());
                                            gatt.writeCharacteristic(writeCharacteristic);
                                        }
                                    }, 300);
                                } else if (sb.toString().contains("2644432030")) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            writeCharacteristic.setValue(BFCommand.getDataCommand());
                                            gatt.writeCharacteristic(writeCharacteristic);
                                        }
                                    }, 300);
                                } else {
                                    ToastFactory.showToast(getActivity(), "血脂设备中没有数据，请测量后重新获取");
                                    hideProgressDialog();
                                    stopConnect(bleDevice);
                                }
                                // Clearing the buffer lets the reply to the next command be
                                // matched and parsed on its own.
                                sb = new StringBuilder();
                            }
                        }
                    }
                });
    }

    /**
     * Turns one reading line into a number: the line is converted to text, then its label, spaces,
     * > and < and the unit are removed, and text containing "NA" becomes 0.00. Values in mmol/L
     * are returned unchanged; any other value is divided by 88.6 at position 4 and by 38.66
     * otherwise. For example "CHOL: 5.20 mmol/L" gives 5.2, a position 4 line reading 177.2 gives
     * 2.0, and "HDL: 38.66" gives 1.0. Any other text left after stripping makes parseDouble
     * throw.
     */
    private double getBFValue(String str, int position) {

        String input = convertHexToString(str);
        input = input.replace("CHOL:", "");
        input = input.replace("HDL:", "");
        input = input.replace("TRIG:", "");
        input = input.replace("LDL:", "");
        input = input.replace(" ", "");
        input = input.replace(">", "");
        input = input.replace("<", "");
        input = input.replace("mmol/L", "");
        if (input.contains("NA")) {
            input = "0.00";
        }
        // The unit is checked on freshly converted text, because input has already had it removed.
        if (convertHexToString(str).contains("mmol/L")) {
            return Double.parseDouble(input);
        } else {
            if (position == 4) {
                return Double.parseDouble(input) / 88.6;
            } else {
                return Double.parseDouble(input) / 38.66;
            }
        }
    }


    /**
     * Does nothing for null or for a device that is no longer connected, so every failure path and
     * onDestroy can call it.
     */
    private void stopConnect(BleDevice bleDevice) {
        if (bleDevice != null) {
            if (BleManager.getInstance().isConnected(bleDevice)) {
                BleManager.getInstance().disconnect(bleDevice);
            }
        }
    }


    /**
     * Reads two hex digits at a time and appends each byte as one char, so "4869" gives "Hi"; an
     * odd final digit is dropped, and a non-hex pair throws NumberFormatException.
     */
    public static String convertHexToString(String hex) {

        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();
        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {
            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);
            temp.append(decimal);
        }
        return sb.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any link still open when the screen is destroyed, for example if it closes during
        // a transfer.
        stopConnect(device);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An analyze screen that finishes with RESULT_OK closes this measure screen as well.
        if (resultCode == RESULT_OK && requestCode == FINISHN_UI ) {
            finish();
        }
    }
}
