/*
 * Prepares a Bluetooth scan that looks for a meter through BlueToothScan with the name "HL568".
 * When the scan reports a device, the screen opens BPStep2Activity with the device's BTInfo and
 * closes itself. On Android 6.0 and later it asks for any location permission not yet granted, and
 * it closes if the user denies one. onPause hides the progress dialog and stops the scan.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bl.BlueToothScan;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPStep2Activity;
import com.hk1949.gdp.factory.ToastFactory;
import com.norvefen.android.bt.BTInfo;

import java.util.ArrayList;
import java.util.List;

public class ConnectBSInstruActivity extends BaseActivity implements View.OnClickListener {
    private ImageView tv_left;
    private TextView tv_right, tv_title;
    private LinearLayout lay_right_text;
    private Intent intent;
    BlueToothScan mBlueToothScan;

    /**
     * Must run before onPause can be reached, since onPause calls stopScan on mBlueToothScan
     * without a null check.
     */
    private void initCommunication() {
        //初始化蓝牙扫描
        mBlueToothScan = new BlueToothScan(getActivity(), "HL568");
        //设置蓝牙监听
        mBlueToothScan.setBTInfoListener(new BlueToothScan.IGetBTInfo() {
            @Override
            public void stop() {
                // stop and outOfTime both close the progress dialog and only differ in the toast
                // text.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "扫描已停止");

            }

            @Override
            public void outOfTime() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "扫描设备超时，请打开设备重试");
            }

            @Override
            public void getBTInfo(BTInfo info, BluetoothDevice device) {
                Intent intent = new Intent(getActivity(), BPStep2Activity.class);
                // BTInfo goes into the intent as an extra. The activity finishes after the next
                // screen starts, so going back does not return here.
                intent.putExtra("BTInfo", info);
                startActivity(intent);
                finish();
            }

        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_bsinstru);
        initView();
        setListeners();
        initCommunication();
        //6.0及以上系统需要动态获取定位权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> mPermissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (!mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
                String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                // Request code 5 is the one matched in onRequestPermissionsResult.
                requestPermissions(permissions, 5);
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 5:
                // Any single denial clears the flag. An empty results array, which happens when
                // the request is interrupted, leaves it true and the screen stays open.
                boolean isGranted = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        isGranted = false;
                    }
                }
                if (!isGranted) {
                    ToastFactory.showToast(getActivity(), "您未获取与蓝牙设备通讯的权限，请退出后重试");
                    finish();
                }
                break;
            default:
                // Codes other than 5 are passed to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void initView() {
        tv_left = (ImageView) findViewById(R.id.iv_top_left);
        tv_right = (TextView) findViewById(R.id.tv_right_text);
        tv_title = (TextView) findViewById(R.id.tx_top_title);
        lay_right_text = (LinearLayout) findViewById(R.id.lay_right_text);
        lay_right_text.setVisibility(View.VISIBLE);
        tv_right.setText("校准");
        tv_title.setText("连接血糖仪");

    }

    private void setListeners() {
        // Only the left icon gets a listener, so onClick handles the back action alone.
        tv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_left:
                onBackPressed();
                break;
            default:
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
        mBlueToothScan.stopScan();
    }
}
