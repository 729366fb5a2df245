/*
 * Connects to a BLE wristband whose advertised name contains a fixed string, pulls its stored
 * sleep records and shows today's active, light-sleep and deep-sleep time plus a quality rating.
 * Startup checks BLE support and, on API 23 and later, location permissions, then makes sure the
 * adapter is on and starts a scan capped at ten seconds. The first matching device stops the scan
 * and a GATT connection follows: service discovery finds a write and a notify characteristic,
 * notifications are enabled, and two writes are chained from the descriptor and write callbacks.
 * Each notification is decoded into records appended to mDatas until an end marker closes the
 * connection and caculatemDatas, posted through mHandler, fills the text views.
 */
package com.hk1949.gdp.device.sleep;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.SleepDataBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class SleepPeroidActivity extends BaseActivity {

    /**
     * Assigned from the BluetoothManager in each init path; scanLeDevice and the scan callback
     * dereference it directly.
     */
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult ignores results with any
     * other code.
     */
    int REQUEST_ENABLE_BT = 1;
    /**
     * Created by connectGatt in the scan callback; the GATT callback uses this field rather than
     * its gatt argument, and onDestroy closes and clears it.
     */
    BluetoothGatt mBluetoothGatt;

    /**
     * True only while a scan is running; both the scan callback and the timeout check it, so
     * whichever acts first stops the scan and the other does nothing.
     */
    private boolean mScanning;
    /**
     * Scan timeout in milliseconds, ten seconds.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Matched as a substring of the advertised name, so any name containing it qualifies.
     */
    private static final String DEVICE_NAME = "Smart Wristlet";

    TextView tv_active;// 活动时间
    TextView tv_low;// 浅睡时间
    TextView tv_deep;// 深睡时间
    TextView tv_quality;// 睡眠质量

    /**
     * Devices without the BLE feature or below API 18 get a toast and the activity finishes before
     * any Bluetooth call. On API 23 and later, a missing coarse or fine location permission defers
     * initialization to onRequestPermissionsResult; otherwise, and on older APIs, initialization
     * runs at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_peroid);
        initView();

        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Toast.makeText(this, "本设备不支持蓝牙BLE", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限判断
            List<String> permissionsNeeded = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
                permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!permissionsNeeded.isEmpty()) {
                // Request code 5 must match the case handled in onRequestPermissionsResult.
                requestPermissions(permissionsNeeded.toArray(
                        new String[permissionsNeeded.size()]), 5);
            } else {
                //初始化
                final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();

                // Progress is shown before the adapter check, so it covers both the scan and the
                // enable-prompt path.
                showProgressDialog("正在搜索设备", true);
                if (mBluetoothAdapter != null
                        && mBluetoothAdapter.isEnabled()) {
                    scanLeDevice(true);
                } else {
                    // A missing or disabled adapter leads to the system enable prompt; scanning
                    // then resumes from onActivityResult with REQUEST_ENABLE_BT.
                    Intent enableBtIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
            }
        } else {
            //初始化
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();

            showProgressDialog("正在搜索设备", true);
            if (mBluetoothAdapter != null
                    && mBluetoothAdapter.isEnabled()) {
                scanLeDevice(true);
            } else {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    /**
     * Only an explicit denial clears allPermission; with empty arrays the loop does nothing and
     * the flag stays true. If any listed permission is denied the user is told and the activity
     * finishes, otherwise the same initialization as in onCreate runs. Other request codes go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean allPermission = true;
        switch (requestCode) {
            case 5: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        allPermission = false;
                    }
                }

                if(allPermission){
                    //初始化
                    final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();

                    showProgressDialog("正在搜索设备", true);
                    if (mBluetoothAdapter != null
                            && mBluetoothAdapter.isEnabled()) {
                        scanLeDevice(true);
                    } else {
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                }else{
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }
    }

    /**
     * Only RESULT_OK for the enable prompt starts a scan; a refusal finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                scanLeDevice(true);
            } else {
                ToastFactory.showToast(getActivity(), "无法开启蓝牙");
                finish();
            }
        }
    }

    /**
     * Binds the four result views that caculatemDatas fills; it runs before the BLE checks, so the
     * views exist even when the activity finishes early.
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("睡眠");

        tv_active = (TextView) findViewById(R.id.tv_active);
        tv_low = (TextView) findViewById(R.id.tv_low);
        tv_deep = (TextView) findViewById(R.id.tv_deep);
        tv_quality = (TextView) findViewById(R.id.tv_quality);
    }

    /**
     * Called for each advertisement during the scan, off the UI thread. The first device whose
     * non-empty name contains DEVICE_NAME clears mScanning and stops the scan; later matches see
     * mScanning false and return, so only one connection is started.
     */
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            Logger.e("搜索到BLE设备 " + device.getName() + " " + device.getAddress() + " " + device.getUuids());
            if (!TextUtils.isEmpty(device.getName()) && device.getName().contains(DEVICE_NAME)) {
                if (mScanning) {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    Logger.e("找到手环");
                } else {
                    return;
                }
                // connectGatt is posted to the UI thread together with the progress update;
                // autoConnect is false, so a direct connection is attempted.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showProgressDialog("正在连接设备...", true);
                        Logger.e("正在连接设备...");
                        mBluetoothGatt = device.connectGatt(getActivity(), false,
                                mBluetoothGattCallback);
                    }
                });
            }
        }
    };

    /**
     * With true, posts a timeout that runs after SCAN_PERIOD and then starts the scan; with false,
     * stops it at once. Posting the timeout before mScanning is set is harmless because it runs
     * later through mHandler.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Reports failure only if no device was found in time; once the scan callback
                    // has cleared mScanning this does nothing.
                    if (mScanning) {
                        ToastFactory.showToast(getActivity(), "未找到智能手环");
                        hideProgressDialog();
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Reconnects the existing GATT client; it requires mBluetoothGatt to have been created by the
     * scan callback.
     */
    private void connect() {
        mBluetoothGatt.connect();
    }

    /**
     * Stops any running scan and closes the GATT client so the connection does not outlive the
     * activity; clearing the field lets a repeated call skip the close.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /**
     * Drives the transfer: connect, discover services, enable notifications, send two writes, then
     * collect notifications until the end marker. write and notify are set during discovery and
     * reused by the later callbacks, which run off the UI thread, so toasts and the summary go
     * through mHandler.
     */
    BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        BluetoothGattCharacteristic write = null;
        BluetoothGattCharacteristic notify = null;
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Discovery is started through mBluetoothGatt; its boolean result is only logged.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Attempts to discover services after successful connection.
                Logger.e("Attempting to start service discovery:"
                        + mBluetoothGatt.discoverServices());
                Logger.e("设备已连接");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Any disconnect, including one before data arrives, hides progress and posts a
                // toast.
                Logger.e("设备已断开");
                hideProgressDialog();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "设备已断开");
                    }
                });
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Reads are only logged; the data itself arrives as notifications.
            hideProgressDialog();
            Logger.e("onCharacteristicRead 返回数据 "
                    + bytes2HexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Second handshake step: when the value just written equals the fixed hex constant,
            // the single byte 0x91 is written next to the same characteristic. Any other completed
            // write, including that byte, ends the chain.
            Logger.e("onCharacteristicWrite 写入数据 " + SdkUtils.byteArrayToHexString(characteristic.getValue()));

            if(SdkUtils.byteArrayToHexString(characteristic.getValue()).equals("34736d61727462616e64")){
                byte[] returnData = new byte[1];
                returnData[0] = (byte)0x91;
                write.setValue(returnData);

                Logger.e("写入 "+SdkUtils.byteArrayToHexString(write.getValue()) + " " + mBluetoothGatt.writeCharacteristic(write));
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // First handshake step, reached once the notification descriptor write completes,
            // whatever its status; it relies on write having been found during discovery and sends
            // a fixed text value.
            write.setValue("4smartband");

            Logger.e("写入 "+SdkUtils.byteArrayToHexString(write.getValue()) + " " + mBluetoothGatt.writeCharacteristic(write));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // A notification whose whole value is the single byte 0x97 marks the end: the client
            // is closed and the summary is computed and shown through mHandler. Any other value
            // has its first byte dropped and the rest split into 8-byte records.
            Logger.e("onCharacteristicChanged 返回数据 string "
                    + bytes2HexString(characteristic.getValue()));

            if("97".equals(bytes2HexString(characteristic.getValue()))){
                Logger.e("已得到全部数据");
                mBluetoothGatt.close();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        caculatemDatas();
                        hideProgressDialog();
                    }
                });
            }else {
                // Example: a 17-byte notification gives 34 hex characters, 32 after dropping the
                // first byte, hence two 16-character records; a 9-byte one gives a single record.
                // Other lengths are not parsed.
                String re1String = bytes2HexString(characteristic.getValue()).substring(2);
                if(re1String.length() == 32){
                    String subString1 = re1String.substring(0, 16);
                    String subString2 = re1String.substring(16);
                    addData(subString1);
                    addData(subString2);
                }else if(re1String.length() == 16){
                    addData(re1String);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Walks every characteristic of every service by UUID; a match on the write UUID
            // stores write, and a match on the notify UUID stores notify and enables notifications
            // right away.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.e("onServicesDiscovered success");
                ArrayList<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
                services.addAll(gatt.getServices());
                for (BluetoothGattService mBluetoothGattService : services) {
                    mBluetoothGattService.getUuid().toString();

                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            mBluetoothGattService.getCharacteristics();
                    // looks for write characteristic
                    for (BluetoothGattCharacteristic gattCharacteristic :
                            gattCharacteristics) {
                        if ("7b390002-c5b3-d783-f2a8-001421370523".equals(
                                gattCharacteristic.getUuid().toString())) {
                            write = gattCharacteristic;
                            Logger.e("找到写入串口");
                        }

                        // looks for notify characteristic
                        if ("7b390003-c5b3-d783-f2a8-001421370523".equals(
                                gattCharacteristic.getUuid().toString())) {
                            notify = gattCharacteristic;
                            Logger.e("找到监听串口");

                            List<BluetoothGattDescriptor> descriptors = gattCharacteristic.getDescriptors();
                            for(BluetoothGattDescriptor des : descriptors){
                                Logger.e("des " + (des.getUuid() == null ? "null" : des.getUuid().toString()) + " permission " + des.getPermissions() + " ");
                            }

                            // Notifications need both the local setCharacteristicNotification and
                            // writing ENABLE_NOTIFICATION_VALUE to the standard Client
                            // Characteristic Configuration descriptor 0x2902, after which the peer
                            // may notify; completion of this write triggers onDescriptorWrite.
                            mBluetoothGatt.setCharacteristicNotification(notify, true);
                            BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));

                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            mBluetoothGatt.writeDescriptor(descriptor);
                        }
                    }
                }
            } else {
                // Failed discovery is only logged, so no handshake starts.
                System.out.println("onServicesDiscovered received: " + status);
            }

        }
    };

    /**
     * Uppercase, two characters per byte with zero padding; masking with 0xFF turns negative bytes
     * into 0 to 255. Example: {0x0A, (byte)0xFF} gives "0AFF".
     */
    public static String bytes2HexString(byte[] b) {
        String ret = "";
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret += hex.toUpperCase();
        }
        return ret;
    }

    /**
     * 十六进制字符串转二进制字符串
     */
    public static String hexString2binaryString(String str) {
        // Each hex digit becomes exactly four bits: its binary form is left-padded with four zeros
        // and the last four characters kept. Example: "8005" gives "1000000000000101". Null or
        // odd-length input returns null.
        String binaryString = "";
        String tmp = "";
        if (str != null && str.length() % 2 == 0) {
            for (int i = 0; i < str.length(); i++) {
                tmp = "0000" + Integer.toBinaryString(Integer.parseInt(str.substring(i, i + 1), 16));
                binaryString += tmp.substring(tmp.length() - 4);
            }
            return binaryString;

        } else {
            return null;
        }
    }

    /**
     * Shared formatter for logging record times in printAll and caculatemDatas.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Logs the time of every stored record in list order, for diagnostics.
     */
    protected void printAll(){
        StringBuffer stringBuffer = new StringBuffer();
        for (SleepDataBean bean : mDatas){
            stringBuffer.append(sdf.format(bean.getTime()) + "|");
        }
        Logger.e("printAll " +stringBuffer.toString());
    }

    /**
     * Counts today's records by sleep type and turns each count into minutes at three minutes per
     * record, then fills the four views.
     */
    protected void caculatemDatas(){
        Logger.e("caculatemDatas total " + mDatas.size());
        int deep_nums = 0, low_nums = 0, act_nums = 0;

        //显示当天00:00至23:59的睡眠质量
        Calendar now = Calendar.getInstance();
        // start and end are cloned from now so they fall on the current local day, spanning
        // 00:00:00.000 to 23:59:59.999.
        Calendar start = (Calendar)now.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar)now.clone();
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);

        StringBuffer stringBuffer = new StringBuffer();
        for (SleepDataBean bean : mDatas){
            // Only type 1 records are counted, matching what addData stores.
            if(bean.getType() == 1){
                stringBuffer.append(sdf.format(bean.getTime()) + "|");

                Calendar temp = (Calendar)now.clone();
                temp.setTime(bean.getTime());
                // The not-after and not-before tests make both bounds inclusive, so a record at
                // exactly midnight or 23:59:59.999 is counted.
                if(!temp.after(end) && !temp.before(start)) {
                    Logger.e("时间 " + sdf.format(bean.getTime()) + " sleepType " + bean.getSleepType());
                    if (bean.getSleepType() == 1) {//浅睡
                        low_nums ++;
                    } else if (bean.getSleepType() == 2) {//活动
                        act_nums++;
                    }else if (bean.getSleepType() == 0) {//深睡
                        deep_nums++;
                    }
                }else{
                    Logger.e("不在范围 " + sdf.format(start.getTime())+ "-" + sdf.format(end.getTime())+ " 时间 " + sdf.format(bean.getTime()) + " sleepType " + bean.getSleepType());
                }
            }
        }
        Logger.e(stringBuffer.toString());
        Logger.e("深度睡眠 " + deep_nums + " 浅度睡眠 " + low_nums + " 活动 " + act_nums);
        // Example: 45 deep records give 135 minutes, shown as 2小时15分钟 and rated 好.
        int deep_min = deep_nums*3;
        int low_min = low_nums*3;
        int act_min = act_nums*3;

        tv_active.setText((act_min/60)+"小时"+(act_min%60)+"分钟");
        tv_deep.setText((deep_min/60)+"小时"+(deep_min%60)+"分钟");
        tv_low.setText((low_min/60)+"小时"+(low_min%60)+"分钟");
        // The rating uses deep sleep alone: 120 minutes or more is 好, 61 to 119 is 一般, 60 or less,
        // including none, is 差. Since minutes come in steps of three, 63 is the smallest 一般 value.
        if(deep_min >= 120){
            tv_quality.setText("好");
        }else if(deep_min < 120 && deep_min > 60){
            tv_quality.setText("一般");
        }else{
            tv_quality.setText("差");
        }
    }

    /**
     * Records accumulate here across notifications in arrival order; nothing in this class clears
     * the list.
     */
    ArrayList<SleepDataBean> mDatas = new ArrayList<SleepDataBean>();
    /**
     * Parses one 16-hex-character record: four characters of year, then two each of month, day,
     * hour and minute, then four characters holding a 1-bit type and a 15-bit value. Shorter input
     * throws from substring.
     */
    protected void addData(String paramString){
        int year = Integer.parseInt(paramString.substring(0, 4), 16);
        int month = Integer.parseInt(paramString.substring(4, 6), 16);
        int day = Integer.parseInt(paramString.substring(6, 8), 16);
        int hour = Integer.parseInt(paramString.substring(8, 10), 16);
        int min = Integer.parseInt(paramString.substring(10, 12), 16);

        // Example: a final group "8005" becomes "1000000000000101", so type is 1 and value is 5.
        String type_vale_binary = hexString2binaryString(paramString.substring(12, 16));
        int type = Integer.parseInt(type_vale_binary.substring(0, 1), 2);
        int value = Integer.parseInt(type_vale_binary.substring(1, 16), 2);
        SleepDataBean sleepDataBean = new SleepDataBean();
        sleepDataBean.setYear(year);
        sleepDataBean.setMonth(month);
        sleepDataBean.setDay(day);
        sleepDataBean.setHour(hour);
        sleepDataBean.setMin(min);
        sleepDataBean.setType(type);
        sleepDataBean.setValue(value);

        // Only type 1 records are kept; both branches log the record the same way.
        if(sleepDataBean.getType() == 1){
            mDatas.add(sleepDataBean);
            Logger.e("smart", sleepDataBean.getYear() +"年" + sleepDataBean.getMonth() + "月"+
                    sleepDataBean.getDay() + "日" + sleepDataBean.getHour() + "时" +
                    sleepDataBean.getMin() + "分" + "  类型" + sleepDataBean.getType() +
                    " 数值" + sleepDataBean.getValue() +"sleepType " + sleepDataBean.getSleepType());
        }else{
            Logger.e("smart", sleepDataBean.getYear() +"年" + sleepDataBean.getMonth() + "月"+
                    sleepDataBean.getDay() + "日" + sleepDataBean.getHour() + "时" +
                    sleepDataBean.getMin() + "分" + "  类型" + sleepDataBean.getType() +
                    " 数值" + sleepDataBean.getValue() +"sleepType " + sleepDataBean.getSleepType());
        }
    }

    /**
     * onStart and onStop only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Splits an int into four bytes, least significant first. Example: 0x01020304 gives {0x04,
     * 0x03, 0x02, 0x01}; the cast keeps the low eight bits, so sign extension in the last shift
     * has no effect.
     */
    public static byte[] intToByte(int paramInt) {
        return new byte[]{
                (byte) (paramInt & 0xff),
                (byte) ((paramInt & 0xff00) >> 8),
                (byte) ((paramInt & 0xff0000) >> 16),
                (byte) ((paramInt & 0xff000000) >> 24)
        };
    }
}
