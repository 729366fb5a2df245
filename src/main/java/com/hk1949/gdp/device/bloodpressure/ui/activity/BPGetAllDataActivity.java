/*
 * Reads every stored reading from the current blood pressure device. onCreate connects, sends a
 * time sync and waits one second before requesting all records. The returned readings replace
 * mDatas, are sorted newest first and shown through MyAdapter, then the device is disconnected.
 * Tapping a row opens AddBPDataActivity with that reading's values. The activity listens on
 * EventBus for FinishBPMeasure so it closes when a measurement flow ends. onBackPressed can stop
 * an unfinished record download before leaving.
 */
package com.hk1949.gdp.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.device.BloodPressureDevice;
import com.hk1949.gdp.device.bloodpressure.device.BloodPressureDeviceManager;
import com.hk1949.gdp.device.bloodpressure.device.OnDeviceStatusListener;
import com.hk1949.gdp.device.bloodpressure.device.OnGetAllBloodPressureListener;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.event.FinishBPMeasure;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BlueToothDeviceConnection;
import com.norvefen.android.bt.command.bpm.CommandGetDeviceAllRecords;
import com.norvefen.android.bt.command.bpm.CommandRemoteStop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//蓝牙读取历史数据
public class BPGetAllDataActivity extends BaseActivity {
    CommandGetDeviceAllRecords aCommandGetDeviceAllRecords;
    ListView listView;
    JsonRequestProxy rqAll;
    BloodPressureDevice bloodPressureDevice;

    protected static final String TAG = "HL-Lib-Sample-Bluetooth-Full";
    BlueToothDeviceConnection aCurrentBlueToothDeviceConnection = null;
    BTInfo aBTInfo = null;

    int iUserZone = 0;
    int iLastUserZone = 0;
    boolean bDiscoveryFinish = false;
    int iTotalUserZone = 1;
    int iCurrentConnectedDeviceType = DeviceType.NONE;  //last connected or current connected device type

    /**
     * The list backing both MyAdapter and the item click handler. Each successful read replaces
     * its contents in full.
     */
    ArrayList<BloodPressure> mDatas = new ArrayList<BloodPressure>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the early return below, so the unregister in onDestroy
        // always has a matching register.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_bp_getalldata);
        initView();
        bloodPressureDevice = BloodPressureDeviceManager.get();
        // With no device, the screen stays open with an empty list and no progress dialog.
        if (bloodPressureDevice == null) {
            return;
        }
        showProgressDialog("加载中...");
        bloodPressureDevice.connect(this, new OnDeviceStatusListener() {
            @Override
            public void onConnect() {
                // The time sync is sent first, and the read request goes out 1000 ms later through
                // mHandler.
                bloodPressureDevice.syncTimeCommand();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bloodPressureDevice.getAllData(new OnGetAllBloodPressureListener() {
                            @Override
                            public void onGetAllBloodPressure(List<BloodPressure> bloodPressures) {
                                Log.e("O_O", "onGetAllBloodPressure");
                                hideProgressDialog();
                                // A null list means no data: a toast is shown and the old rows are
                                // kept. A non-null empty list clears the rows and shows no toast.
                                if (bloodPressures != null) {
                                    mDatas.clear();
                                    mDatas.addAll(bloodPressures);
                                    // Sorting happens before notifyDataSetChanged, so the list
                                    // never draws in the device's order.
                                    Collections.sort(mDatas, comparator);
                                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                                } else {
                                    ToastFactory.showToast(getActivity(), "设备中没有测量数据，请先进行测量");
                                }
                                // Disconnects whatever the outcome, so the connection is held only
                                // for this one read.
                                bloodPressureDevice.disconnect();
                            }
                        });
                    }
                }, 1000);
            }

            @Override
            public void onDisconnect() {

            }
        });
    }

    private void initView() {
        setTitle("历史数据");
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new MyAdapter());
        //跳转添加 血压记录
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), AddBPDataActivity.class);
                intent.putExtra("gaoya", mDatas.get(i).getSbp());
                intent.putExtra("diya", mDatas.get(i).getDbp());
                intent.putExtra("xinlv", mDatas.get(i).getPulseRate());
                intent.putExtra("afib",mDatas.get(i).getAfib());
                intent.putExtra("dataSource",1);
                intent.putExtra("measureDatetime",mDatas.get(i).getMeasureDatetime());
                intent.putExtra("fromData", true);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void enable(String message) {
        if (iCurrentConnectedDeviceType == 1) {
            enableBpmFunction();
        }
        if (iCurrentConnectedDeviceType == 2) {
            enableBgmFunction();
        }
    }

    private static void enableBpmFunction() {

    }

    private static void enableBpmBleFunction() {

    }

    private static void enableBgmFunction() {

    }

    @Override
    public void onDestroy() {
        hint = false;
        // Unregistering before super.onDestroy stops FinishBPMeasure from reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so finish() can be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishBPMeasure(FinishBPMeasure event) {
        finish();
    }

    boolean getData = false;
    boolean hint = true;
    /**
     * These are atomic because onBackPressed reads them from a background thread while the UI
     * thread may write them.
     */
    AtomicBoolean bpmStart = new AtomicBoolean(false);
    AtomicBoolean stopBpm = new AtomicBoolean(false);

    /**
     * If a record download exists and is not finished, the first press sets stopBpm and shows a
     * progress dialog. Later presses do nothing. A worker thread waits for bpmStart, then sends
     * CommandRemoteStop one second later. The activity is not finished on this path; it only
     * finishes when no unfinished download exists.
     */
    @Override
    public void onBackPressed() {
        if (aCommandGetDeviceAllRecords != null && !aCommandGetDeviceAllRecords.getFinished()) {//并且还未发最后结束的发送,点击返回键发送最后的结束
            Logger.e("onBackPressed CommandRemoteStop");
            if (!stopBpm.get()) {
                Logger.e("onBackPressed CommandRemoteStop2");
                stopBpm.set(true);
                showProgressDialog("正在断开连接...");
                new Thread() {
                    @Override
                    public void run() {
                        // Polls every 500 ms until bpmStart is true. An interrupted sleep is
                        // printed and the loop goes on.
                        while (!bpmStart.get()) {  //等待开始后才可以发送结束
                            try {
                                sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The stop command is posted from the worker thread onto mHandler and sent
                        // 1000 ms later through the running records command's sendExtraCommands.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aCommandGetDeviceAllRecords.sendExtraCommands(new CommandRemoteStop());
                                Logger.e("onBackPressed CommandRemoteStop3");
                            }
                        }, 1000);
                        Logger.e("onBackPressed CommandRemoteStop4");
                    }
                }.start();
            }
        } else {
            Logger.e("onBackPressed finish");
            finish();
        }
    }

    /**
     * Reads mDatas live, so a notifyDataSetChanged after mDatas changes is enough to refresh the
     * rows.
     */
    class MyAdapter extends BaseAdapter {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy年MM月dd日");

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public BloodPressure getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Rows are identified only by position, so every id is 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given. Its child views are
            // cached in a ViewHolder tag, so recycled rows skip findViewById.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_bp_getalldata, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
                viewHolder.tvBPM = (TextView) view.findViewById(R.id.tvBPM);
                viewHolder.tvDBP = (TextView) view.findViewById(R.id.tvDBP);
                viewHolder.tvSBP = (TextView) view.findViewById(R.id.tvSBP);
                viewHolder.tvAFib = (TextView) view.findViewById(R.id.tvAFib);
                viewHolder.layout_afib = (LinearLayout) view.findViewById(R.id.layout_afib);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            BloodPressure data = getItem(i);
            viewHolder.tvTime.setText(DateUtil.getFormatDate(data.getMeasureDatetime(), "yyyy-MM-dd HH:mm"));
            viewHolder.tvSBP.setText(String.valueOf(data.getSbp()));
            viewHolder.tvDBP.setText(String.valueOf(data.getDbp()));
            viewHolder.tvBPM.setText(String.valueOf(data.getPulseRate()));


            // afib -1 hides the AFib row. Otherwise 0 shows "无" (none), 1 shows "异常" (abnormal),
            // and any other value shows "-".
            int afib = data.getAfib();

            if (afib == -1) {
                viewHolder.layout_afib.setVisibility(View.GONE);
            } else {
                viewHolder.layout_afib.setVisibility(View.VISIBLE);
                if (afib == 0) {
                    viewHolder.tvAFib.setText("无");
                } else if (afib == 1) {
                    viewHolder.tvAFib.setText("异常");
                } else {
                    viewHolder.tvAFib.setText("-");
                }
            }

            return view;
        }

        class ViewHolder {
            public TextView tvTime;
            public TextView tvSBP;
            public TextView tvDBP;
            public TextView tvBPM;
            public TextView tvAFib;
            public LinearLayout layout_afib;
        }
    }

    /**
     * Sorts by measureDatetime with the larger value first. For example, comparing 100 with 200
     * returns 1, so 200 is placed before 100; equal times return 0.
     */
    Comparator comparator = new Comparator<BloodPressure>() {
        @Override
        public int compare(BloodPressure bloodPressure, BloodPressure t1) {
            return bloodPressure.getMeasureDatetime() < t1.getMeasureDatetime() ? 1
                    : (bloodPressure.getMeasureDatetime() > t1.getMeasureDatetime() ? -1 : 0);
        }
    };


    private class SugarComparator implements Comparator<BloodSugar> {
        @Override
        public int compare(BloodSugar arg0, BloodSugar arg1) {
            if (arg0.getMeasureDatetime() < arg1.getMeasureDatetime()) {
                return -1;
            } else {
                return 1;
            }
        }
    }

}
