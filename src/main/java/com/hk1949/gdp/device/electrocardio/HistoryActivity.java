/*
 * Lists the user's ECG measurement records grouped by calendar day, with a list of dates (newest
 * first) beside a list of the records for the selected date. onCreate builds the views, adapters
 * and click handlers, then rqEcg fetches all records. On success, refreshData regroups them into
 * recordsDateMap and settles on a valid selected date, and selectDate copies that day's records
 * into recordsOfDate and redraws both lists. Tapping a record opens its detail screen, and a long
 * press offers deletion, which reloads every record once it succeeds. When the activity is
 * destroyed, it starts a sync service if there is a network and guide mode is off.
 */
package com.hk1949.gdp.device.electrocardio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.device.electrocardio.business.request.EcgDataRequester;
import com.hk1949.gdp.device.electrocardio.business.response.OnDeleteRecordListener;
import com.hk1949.gdp.device.electrocardio.business.response.OnQueryEcgMeasureRecordListener;
import com.hk1949.gdp.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.gdp.device.electrocardio.ui.service.EcgSynchronizeService;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class HistoryActivity extends NewBaseActivity {
    /**
     * Extra key under which the tapped record is passed, cast to Serializable, to
     * ECGDataDetailActivity.
     */
    public static final String KEY_ECGDATA = "KEY_ECGDATA";
    private CommonTitle title;

    private ListView lvDate;
    private ListView lvRecords;

    private List<String> dates = new ArrayList<>();
    /**
     * Key of recordsDateMap that is shown, or null when there are no records; it survives reloads,
     * so the same day stays selected if it still has records.
     */
    private String currentSelectedDate;
    /**
     * 当前日期的记录
     */
    private List<EcgMeasureRecord> recordsOfDate = new ArrayList<>();
    /**
     * 所有的记录
     */
    private List<EcgMeasureRecord> allRecords = new ArrayList<>();
    /**
     * 记录日期MAP
     */
    private TreeMap<String, List<EcgMeasureRecord>> recordsDateMap;

    private DateAdapter dateAdapter;
    private RecordAdapter recordAdapter;

    private EcgDataRequester ecgDataRequester = new EcgDataRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_electrocardio_history);

        initView();
        initValue();
        initEvent();
        initRequest();
        // rqEcg must come after initValue, because its callback uses recordsDateMap and both
        // adapters, which are created there.
        rqEcg();
    }


    @Override
    protected void initView() {
        title = findViewById(R.id.ct_title);
        lvDate = (ListView) findViewById(R.id.lvDate);
        lvRecords = (ListView) findViewById(R.id.lvRecords);
        // A long press on a record opens the menu built in onCreateContextMenu, and the row
        // position reaches onContextItemSelected through AdapterContextMenuInfo.
        registerForContextMenu(lvRecords);
    }

    @Override
    protected void initValue() {
        // 日期倒序排列
        recordsDateMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return rhs.compareTo(lhs);
            }
        });
        // The adapters hold these exact list objects, so dates and recordsOfDate must be cleared
        // and refilled in place, never reassigned, or the lists stop reflecting changes.
        dateAdapter = new DateAdapter(dates);
        lvDate.setAdapter(dateAdapter);

        recordAdapter = new RecordAdapter(recordsOfDate);
        lvRecords.setAdapter(recordAdapter);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Group 1, item id 1, order 1; onContextItemSelected deletes only when the chosen item id
        // is 1.
        menu.add(1, 1, 1, "删除");

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Position within lvRecords, which is an index into recordsOfDate, the list that
        // deleteData reads.
        int index = menuInfo.position;
        int itemId = item.getItemId();
        if (itemId == 1) {
            deleteData(index);
        }

        return true;
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ECGDataDetailActivity.class);
                // recordsOfDate backs lvRecords, so position picks the tapped record directly.
                intent.putExtra(KEY_ECGDATA, (Serializable) recordsOfDate.get(position));
                startActivity(intent);
            }
        });

        lvDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This only records the choice; selectDate does the highlighting, refills the
                // record list and notifies both adapters.
                currentSelectedDate = dates.get(position);
                selectDate();
            }
        });
    }

    /**
     * Rebuilds the day grouping from allRecords and refills dates in map order.
     * currentSelectedDate is kept if that day still has records; otherwise it falls back to the
     * newest date, or to null when there are none. It does not notify the adapters, so callers
     * follow it with selectDate.
     */
    private void refreshData() {
        //整理数据--按日期
        recordsDateMap.clear();
        for (int i = 0; i < allRecords.size(); i++) {
            EcgMeasureRecord record = allRecords.get(i);
            // Records measured on the same calendar day share one bucket, in the order they appear
            // in allRecords.
            String monitorDate = DateUtil.getFormatDate(record.getMeasureDatetime(), "yyyy-MM-dd");
            // This local shadows the field of the same name; inside the loop it is the per-day
            // bucket.
            List<EcgMeasureRecord> recordsOfDate = recordsDateMap.get(monitorDate);
            if (recordsOfDate == null) {
                recordsOfDate = new ArrayList<>();
                recordsDateMap.put(monitorDate, recordsOfDate);
            }
            recordsOfDate.add(record);

        }
        dates.clear();
        dates.addAll(recordsDateMap.keySet());
        // On first load currentSelectedDate is null, which no key equals, so the newest date gets
        // selected.
        if (!dates.contains(currentSelectedDate)) {
            if (dates.isEmpty()) {
                currentSelectedDate = null;
            } else {
                currentSelectedDate = dates.get(0);
            }
        }
        // Outside the loop the name refers to the field again; t is null only when
        // currentSelectedDate is null.
        recordsOfDate.clear();
        List<EcgMeasureRecord> t = recordsDateMap.get(currentSelectedDate);
        if (t != null) {
            recordsOfDate.addAll(t);
        }
    }

    private void rqEcg() {
        showProgressDialog("加载中...");
        // Both callbacks hide the progress dialog; on failure the lists keep their previous
        // contents and only a toast is shown.
        ecgDataRequester.queryAllMeasureRecord(this, mUserManager.getPersonId(), new OnQueryEcgMeasureRecordListener() {
            @Override
            public void onQueryEcgMeasureRecordSuccess(List<EcgMeasureRecord> measureRecords) {
                hideProgressDialog();
                allRecords.clear();
                allRecords.addAll(measureRecords);
                refreshData();
                selectDate();
            }

            @Override
            public void onQueryEcgMeasureRecordFail(Exception fault) {
                hideProgressDialog();
                Toast.makeText(HistoryActivity.this,fault.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Refills recordsOfDate from the map and moves the highlight to that date's index in dates, so
     * the two lists agree. When no date is selected, the record list is emptied and the highlight
     * position is left as it was.
     */
    private void selectDate() {
        recordsOfDate.clear();
        if (currentSelectedDate != null) {
            dateAdapter.setSelectedPos(dates.indexOf(currentSelectedDate));
            recordsOfDate.addAll(recordsDateMap.get(currentSelectedDate));
        }
        dateAdapter.notifyDataSetChanged();
        recordAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initRequest() {

    }

    private void deleteData(int pos) {
        showProgressDialog("加载中...");
        // pos indexes recordsOfDate, as it does for the tap handler. On success every record is
        // fetched again instead of removing one locally, so groups and dates are rebuilt from the
        // query result.
        ecgDataRequester.deleteMeasureRecord(this, recordsOfDate.get(pos), new OnDeleteRecordListener() {
            @Override
            public void onDeleteRecordSuccess() {
                hideProgressDialog();
                rqEcg();
            }

            @Override
            public void onDeleteRecordFail(Exception fault) {
                hideProgressDialog();
                Toast.makeText(HistoryActivity.this,fault.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs each time the activity is destroyed, so leaving the history screen can trigger
        // a sync.
        syncToNetwork();
    }

    private void syncToNetwork() {
        //如果有网络同时没有进入引导模式
        if (NetworkUtil.hasNetwork(this) && !AppConfig.isGuideMode()) {
            Log.e("EcgSync", "启动同步服务-心电");
            Intent sIntent = new Intent(this, EcgSynchronizeService.class);
            sIntent.setAction("com.hk1949.gdp.device.electrocardio.ui.service.ACTION_ECG_SYNC");
            startService(sIntent);
        }
    }


    /**
     * Renders the date strings and colours the row at selectedPos blue and every other row gray;
     * selectedPos starts at 0, which matches the newest date chosen by default.
     */
    private class DateAdapter extends BaseAdapter {

        List<String> data;

        private int selectedPos = 0;

        public DateAdapter(List<String> data) {
            this.data = data;
        }

        public int getSelectedPos() {
            return selectedPos;
        }

        public void setSelectedPos(int selectedPos) {
            this.selectedPos = selectedPos;
        }

        @Override
        public int getCount() {
            Log.e("XXX", "data.size() : " + data.size() + "   " + currentSelectedDate);
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_ecg_history_date, null);
                holder = new ViewHolder();
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String date = getItem(position);
            holder.tvDate.setText(date);
            // Rows are recycled, so both branches set a colour; otherwise a reused row could keep
            // an old highlight.
            if (selectedPos == position) {
                holder.tvDate.setTextColor(getResources().getColor(R.color.blue_1));
            } else {
                holder.tvDate.setTextColor(getResources().getColor(R.color.gray_4));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvDate;
        }
    }

    /**
     * Shows each record of the selected day as its measurement time plus a label for its
     * measurement mode.
     */
    private class RecordAdapter extends BaseAdapter {

        List<EcgMeasureRecord> data;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        public RecordAdapter(List<EcgMeasureRecord> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public EcgMeasureRecord getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_ecg_history_file, null);
                holder = new ViewHolder();
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EcgMeasureRecord ecgData = getItem(position);
            // getMeasureDatetime is handed to Date, so it is read as epoch milliseconds.
            holder.tvDate.setText(sdf.format(new Date(ecgData.getMeasureDatetime())));
            holder.tvDetail.setText(getMode(ecgData.getMeasureMode()));

            return convertView;
        }

        /**
         * Maps mode codes 0 to 3 to display labels; any other code shows empty text. The case
         * order does not matter.
         */
        private String getMode(int mode) {
            switch (mode) {
                case 0:
                    return "模拟胸导联";
                case 1:
                    return "模拟肢体导联";
                case 3:
                    return "简易肢体导联";
                case 2:
                    return "肢体导联";
                default:
                    return "";
            }
        }

        class ViewHolder {
            TextView tvDate;
            TextView tvDetail;
        }
    }
}
