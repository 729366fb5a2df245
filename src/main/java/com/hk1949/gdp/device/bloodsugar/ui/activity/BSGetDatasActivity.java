/*
 * Lists the blood sugar readings passed in through an intent extra. Each row shows the stored
 * value divided by 18 as mmol/L, a label for the measure mode, and the measure time. Tapping a row
 * opens AddBSDataActivity prefilled with that reading. The activity registers with EventBus in
 * onCreate, unregisters in onDestroy, and finishes when a FinishBPMeasure event is posted.
 * onCreate also gets the BSDBManager instance and calls copyDB with a path on external storage.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugarData;
import com.hk1949.gdp.event.FinishBPMeasure;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.norvefen.android.DeviceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BSGetDatasActivity extends BaseActivity
{

    protected static final String TAG = "HL-Lib-Sample-Bluetooth-Full";

    /**
     * enable() compares this value against 1 and 2. It keeps DeviceType.NONE unless it is assigned
     * somewhere else.
     */
    int iCurrentConnectedDeviceType = DeviceType.NONE;

    ListView listView;
    /**
     * Intent extra key. onCreate casts its serializable value to a collection of BloodSugarData.
     */
    public static final String KEY_ALL_BLOOD_SUGAR_DATA = "key_all_blood_sugar_data";
    /**
     * Backs the adapter, so list row positions index straight into this list.
     */
    List<BloodSugarData> bloodSugarDatas = new ArrayList<BloodSugarData>();

    boolean getData = false;

    BSDBManager mBSDBManager;

    private MyAdapter adapter = new MyAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        // The caller must supply this extra. A missing extra yields null, and addAll then throws.
        // The cast is unchecked, so wrong element types fail only when an item is used.
        bloodSugarDatas
                .addAll((Collection<? extends BloodSugarData>) intent
                        .getSerializableExtra(KEY_ALL_BLOOD_SUGAR_DATA));

        mBSDBManager = BSDBManager.getInstance(getActivity());
        // The copy target is the bs.db file in an hkanycare folder under the external storage
        // root.
        mBSDBManager.copyDB(Environment.getExternalStorageDirectory()
                + "/hkanycare/bs.db");
        setContentView(R.layout.activity_bs_getdatas);
        initView();
    }

    private void initView()
    {
        setTitle("获取血糖数据");
        setLeftImageButtonListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Intent intent = new Intent(getActivity(),
                        AddBSDataActivity.class);

                // Passes the value as a float divided by 18.0f, so a stored 108 becomes 6.0. The
                // mode goes under "condition" and the measure date under "date".
                intent.putExtra(
                        "bsValue",
                        (bloodSugarDatas.get(position).getValue() / 18.0f));
                intent.putExtra("condition",
                        bloodSugarDatas.get(position).getMode());
                intent.putExtra("date",
                        bloodSugarDatas.get(position).getMeasureDate());
                startActivity(intent);

            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Type 1 enables the BPM functions and type 2 the BGM functions. Any other type, including
     * DeviceType.NONE, enables nothing.
     */
    private void enable(String length)
    {
        if(iCurrentConnectedDeviceType==1)
        {
            enableBpmFunction();
        }
        if(iCurrentConnectedDeviceType==2)
        {
            enableBgmFunction();
        }
        
    }
    private static void enableBpmFunction()
    {
    }

    private static void enableBpmBleFunction()
    {
    }

    private static void enableBgmFunction()
    {
    }

    @Override
    public void onDestroy()
    {
        // hint is cleared before the activity unregisters from EventBus and is destroyed.
        hint = false;
        
        EventBus.getDefault().unregister(this);


        super.onDestroy();

        
        
    }

    boolean hint = true;

    AtomicBoolean bpmStart = new AtomicBoolean(false);
    AtomicBoolean stopBpm = new AtomicBoolean(false);

    

    @Override
    public void finish()
    {
        super.finish();
        // closeConnection runs after super.finish(), so it also runs when finish is triggered by a
        // FinishBPMeasure event.
        closeConnection();
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread whatever thread posted it, so finish is
     * called there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishBPMeasure(FinishBPMeasure event)
    {
        finish();
    }

    class MyAdapter extends BaseAdapter
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat format2 = new SimpleDateFormat(
                "yyyy年MM月dd日");
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy年MM月dd日HH:mm");

        @Override
        public int getCount()
        {
            return bloodSugarDatas.size();
        }

        @Override
        public BloodSugarData getItem(int position)
        {
            return bloodSugarDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A recycled convertView reuses the ViewHolder stored in its tag. A new row is
            // inflated and tagged once.
            ViewHolder holder = null;
            if (null == convertView)
            {
                convertView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_bs_getdatas, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            BloodSugarData data = getItem(position);

            String condition = "";
            // Divides by 18 as a double and formats with "#####0.0", which keeps one decimal and
            // at least one integer digit. So 126 shows "7.0 mmol/L" and 9 shows "0.5 mmol/L", both
            // in green through the Html font tag.
            holder.tvBSVaule.setText(Html
                    .fromHtml("<font color = '#2CB737'>"
                            + NumberUtil.formatValue(
                                    data.getValue() / (double) 18,
                                    "#####0.0") + " mmol/L</font>"));

            // Mode 0, 1 and 2 map to the fasting, before-meal and after-meal labels. Any other
            // value, including a negative one, shows 其它.
            if (data.getMode() == 0)
            {
                condition = "空腹";
            } else if (data.getMode() == 1)
            {
                condition = "餐前";
            } else if (data.getMode() == 2)
            {
                condition = "餐后";
            } else
            {
                condition = "其它";
            }
            holder.tvCondition.setText(condition);
            holder.tvMeasureTime.setText(DateUtil.getFormatDate(
                    data.getMeasureDate(), "yyyy年MM月dd日 HH:mm"));
            return convertView;
        }

        class ViewHolder
        {
            public TextView tvTime, tvSBP, tvDBP, tvMeasureTime, tvBSVaule,
                    tvCondition;

            /**
             * Only three views are looked up here, so tvTime, tvSBP and tvDBP stay null.
             */
            private void initView(View convertView)
            {
                tvMeasureTime = (TextView) convertView
                        .findViewById(R.id.tvMeasureTime);
                tvCondition = (TextView) convertView
                        .findViewById(R.id.tvCondition);
                tvBSVaule = (TextView) convertView.findViewById(R.id.tvBSVaule);
            }
        }

    }

    private void closeConnection()
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        
    }

}
