/*
 * Shows the signed-in user's stored blood-pressure readings for a chosen date range as a
 * pull-to-refresh list. Rows are read from the local database 20 at a time, and a full page turns
 * on pull-up loading of the next one. Each row can be deleted, marked with symptoms or used to
 * open the reminder screen. Deletes and symptom edits update the local row and then either start
 * the sync service, post a refresh event or send an update request. The fields pageNo, startTime,
 * endTime and mDatas are shared by every reload path, and updateBean/updateSyms carry the edited
 * record from the symptom dialog to the update response. Tapping a row that has an AFib result and
 * an ECG path downloads that file and shows its waveform.
 */
package com.hk1949.gdp.device.bloodpressure.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.utils.HexUtil;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.gdp.device.bloodpressure.data.file.AFibFileHelper;
import com.hk1949.gdp.device.bloodpressure.data.model.AFibDataFilter;
import com.hk1949.gdp.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BPStep1Activity;
import com.hk1949.gdp.device.bloodpressure.ui.dialog.AFibDataDialog;
import com.hk1949.gdp.device.bloodpressure.ui.service.BloodPressureSynchronizeService;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.remind.RemindManageActivity;
import com.hk1949.gdp.event.RefreshBP;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.DownloadUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseSymptomsDialog;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener only for the measure button, which initViews registers.
 */
public class BPLogFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Labels showing the current range as yyyy-MM-dd; tapping either one opens the matching date
     * picker.
     */
    private TextView tvStartDate, tvEndDate;

    /**
     * All three proxies are built in initRQs with the token read at that moment.
     */
    private JsonRequestProxy rqBloodPressure;
    private JsonRequestProxy rqUpdateBp;
    private JsonRequestProxy rqDeleteData;

    /**
     * Backing list for mListAdapter: a page-1 load clears it and later pages are appended, so
     * adapter positions are indexes into it.
     */
    private ArrayList<BloodPressure> mDatas = new ArrayList<>();
    private PullToRefreshListView listView;

    /**
     * Rows per page; the DB load treats a result of exactly this size as a sign that more pages
     * may follow.
     */
    private int pageCount = 20;//每页请求的数量
    /**
     * Next page to load: reset to 1 for a fresh load and incremented only after a full page, so a
     * pull-up asks for the following page.
     */
    private int pageNo = 1;//第几页

    /**
     * Millisecond bounds passed to the DB query; initValue sets them to midnight one month before
     * today and the end of today.
     */
    private long startTime, endTime;
    private View rootView;
    /**
     * Placeholder made visible, with the list hidden, whenever mDatas ends up empty after a load.
     */
    View layEmpty;
    private AFibDataDialog aFibDataDialog;

    @Override
    public void initRQs() {
        // Built with an empty id; rqDeleteData(String) replaces the URL with the real id before
        // every send.
        rqDeleteData = new JsonRequestProxy(URL.deleteBP("", mUserManager.getToken()));
        rqDeleteData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // getSuccess gives a non-null object only for a successful reply; the local row is
                // then removed by the stored server id and page 1 reloaded.
                JSONObject object = JsonUtil.getSuccess(getActivity(), result);
                if (object != null) {
                    BloodPressureDBManager.getInstance().deleteById(tempDeleteId);
                    pageNo = 1;
                    rqBloodPressure();
                }
            }

            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseError(String result) {
                hideProgressDialog();
                // Shows the error result, with a fixed connection-error text as the fallback.
                ToastFactory.showToast(getActivity(), result, "连接错误");
            }

            @Override
            public void onResponseLocal(String result) {
            }
        });

        // Server list query; a reply is handed to onResponse after the progress dialog closes.
        rqBloodPressure = new JsonRequestProxy(URL.queryBP(mUserManager.getToken()));
        rqBloodPressure.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                onResponse(result);
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String result) {
                hideProgressDialog();
                // Ends the pull indicator on failure too, otherwise the list stays in its
                // refreshing state.
                listView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), result);
            }

            @Override
            public void onResponseLocal(String result) {
            }

        });

        rqUpdateBp = new JsonRequestProxy(URL.updateBP(mUserManager.getToken()));
        // The cast requires the host activity to be a BaseActivity; any other host throws
        // ClassCastException when initRQs runs.
        rqUpdateBp.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String result) {
                hideProgressDialog();
                // On success the record is first saved as synced, then saved again with the
                // symptom text that rqUpdate sent.
                JSONObject data = JsonUtil.getSuccess(getActivity(), result);
                if (data != null) {
                    ToastFactory.showToast(getActivity(), "保存成功");
                    updateBean.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                    BloodPressureDBManager.getInstance().updateBean(updateBean);
                    updateBean.setSymptom(updateSyms);
                    BloodPressureDBManager.getInstance().updateBean(updateBean);
                    // updateBean is the same object held in mDatas, so this redraw shows the new
                    // symptoms in its row.
                    mListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseError(String result) {
                // Lets the shared listener handle the error before the progress dialog is closed.
                super.onResponseError(result);
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
    }

    /**
     * Server id of the record being deleted remotely, written by rqDeleteData and read in the
     * delete response.
     */
    int tempDeleteId;

    /**
     * Adapter over mDatas; it also owns the delete dialog for rows.
     */
    BaseAdapter mListAdapter = new BaseAdapter() {

        // Formatters for a row's time and date; getView runs on the UI thread, so sharing them
        // across rows is sequential.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");

        @Override
        public BloodPressure getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must rely on position, not item id.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: views are looked up once per inflated row and cached in its tag for
            // recycled rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_bp_log, null);
                holder = new ViewHolder();
                holder.btnShare = convertView.findViewById(R.id.btnShare);
                holder.tvDelete = convertView.findViewById(R.id.tvDelete);
                holder.tvMark = convertView.findViewById(R.id.tvMark);
                holder.tvNotify = convertView.findViewById(R.id.tvNotify);
                holder.tvBPM = convertView.findViewById(R.id.tvBPM);
                holder.tvDBP = convertView.findViewById(R.id.tvDBP);
                holder.tvSBP = convertView.findViewById(R.id.tvSBP);
                holder.tvAFib = convertView.findViewById(R.id.tvAFib);
                holder.layout_afib = convertView.findViewById(R.id.layout_afib);
                holder.tvTime = convertView.findViewById(R.id.tvTime);
                holder.tvDate = convertView.findViewById(R.id.tvDate);
                holder.tvSituations = convertView.findViewById(R.id.tvSituations);

                // Underline and antialias are set only at inflation; a recycled row keeps the
                // paint it already has.
                holder.tvDelete.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                holder.tvDelete.getPaint().setAntiAlias(true);//抗锯齿
                holder.tvMark.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                holder.tvMark.getPaint().setAntiAlias(true);//抗锯齿
                holder.tvNotify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                holder.tvNotify.getPaint().setAntiAlias(true);//抗锯齿
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listeners below capture this row's record; they are set again on
            // every bind because rows are recycled.
            final BloodPressure mBean = getItem(position);

            holder.tvTime.setText(sdf.format(new Date(mBean.getMeasureDatetime())));
            holder.tvDate.setText(sdf2.format(new Date(mBean.getMeasureDatetime())));
            holder.tvSBP.setText(String.valueOf(mBean.getSbp()));
            holder.tvDBP.setText(String.valueOf(mBean.getDbp()));
            holder.tvBPM.setText(String.valueOf(mBean.getPulseRate()));

            holder.tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(mBean);
                }
            });

            holder.tvMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseSymptomsDialog(mBean);
                }
            });
            holder.tvNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent arg = new Intent(getActivity(), RemindManageActivity.class);
                    arg.putExtra("type", 1);
                    // Request code 1 is the one onActivityResult checks before reloading page 1.
                    startActivityForResult(arg, 1);
                }
            });

            String temp = mBean.getSymptom();

            // Cleared first because a recycled row still holds the previous record's text, and the
            // loop only appends.
            holder.tvSituations.setText("");
            if (!TextUtils.isEmpty(temp)) {
                // The escaped pipe is a literal separator, so symptom text "a|b|c" shows as
                // "a,b,c"; a trailing empty piece is dropped by split.
                String[] split = temp.split("\\|");
                if (split.length > 0) {
                    for (int k = 0; k < split.length; k++) {
                        holder.tvSituations.append(split[k] + (k == split.length - 1 ? "" : ","));
                    }
                }
            }

            // -1 hides the AFib section; 0 and 1 show their two result labels, and any other value
            // shows a dash.
            int afib = mBean.getAfib();
            if (afib == -1) {
                holder.layout_afib.setVisibility(View.GONE);
            } else {
                holder.layout_afib.setVisibility(View.VISIBLE);
                if (afib == 0) {
                    holder.tvAFib.setText("无");
                } else if (afib == 1) {
                    holder.tvAFib.setText("异常");
                } else {
                    holder.tvAFib.setText("-");
                }
            }
            return convertView;
        }

        // Asks for confirmation, then deletes locally, reloads the list and either starts syncing
        // or posts a refresh event.
        private void showDeleteDialog(final BloodPressure mBean) {
            final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
            dialog.setTextViewContent("请确认删除血压数据");
            dialog.setChoiceOneButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    boolean delete;
                    // A record with a server id is only flagged deleted and unsynced, so it stays
                    // for the sync to send; updateBean succeeds when it returns a non-zero count.
                    if (mBean.getBpIdNo() != null) {
                        //已上传服务器,设置删除字段
                        mBean.setDeleteFlag(LightDeviceData.DELETE_FLAG_DELETED);//已被删除
                        mBean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);//未同步
                        delete = BloodPressureDBManager.getInstance().updateBean(mBean) != 0;
                    } else {
                        //未上传到服务器,本地直接删除
                        delete = BloodPressureDBManager.getInstance().deleteByUuid(mBean.getUuid());
                    }
                    if (delete) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        // Reloads from page 1 so the list is rebuilt after the change.
                        pageNo = 1;
                        rqBloodPressure();
                        //判断网络连接状态
                        NetworkUtil util = NetworkUtil.getInstance(getActivity());
                        // When connected and not in guide mode the sync service is started; when
                        // connected in guide mode neither the service nor the event is sent.
                        if (util.getNetworkState() == NetworkUtil.NETWORK_STATE.Connected) {
                            //发送同步信号
                            if (!AppConfig.isGuideMode()) {
                                //有网络连接，启动同步
                                Log.i("O_O", "启动同步服务");
                                Intent arg = new Intent(getActivity(), BloodPressureSynchronizeService.class);
                                arg.setAction("com.hk1949.anycare.bloodpressure.ui.service.ACTION_BLOOD_PRESSURE_SYNC");
                                getActivity().startService(arg);
                            }
                        } else {
                            //发送刷新血压表
                            EventBus.getDefault().post(new RefreshBP());
                        }
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.setChoiceTwoListener("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        class ViewHolder {
            public ImageButton btnShare;
            public TextView tvDelete;
            public TextView tvMark;
            public TextView tvNotify;
            public TextView tvSBP;
            public TextView tvDBP;
            public TextView tvBPM;
            public TextView tvAFib;
            public LinearLayout layout_afib;
            public TextView tvTime;
            public TextView tvDate;
            public TextView tvSituations;
        }

        @Override
        public int getCount() {
            // Row count follows mDatas, which every load rebuilds before notifying.
            return mDatas.size();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the reminder screen with RESULT_OK reloads page 1.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            pageNo = 1;
            rqBloodPressure();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the first measuring step and closes the hosting activity, so this list is not
            // returned to.
            case R.id.btnMeasure1:
                startActivity(new Intent(getActivity(), BPStep1Activity.class));
                getActivity().finish();
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load of the list for the initial range set in initValue.
        rqBloodPressure();
    }

    /**
     * Choices offered by the symptom dialog; the record's current symptom text is passed along for
     * preselection.
     */
    String[] symptoms = {"无不适", "头痛", "抽搐", "头晕", "记忆力衰退", "肢体麻木", "夜尿增多", "心悸", "胸闷", "呕吐", "乏力", "神志不清",
            "注意力不集中"};

    /**
     * Opens the symptom picker for a row and, when the choice changes, sends it to the server or
     * saves it locally.
     */
    private void showChooseSymptomsDialog(final BloodPressure mBean) {
        final ChooseSymptomsDialog chooseSymptomsDialog = new ChooseSymptomsDialog(getActivity(), R.style.dialog_warn, symptoms, mBean.getSymptom());
        chooseSymptomsDialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String str) {
                try {
                    // Stored before branching so the update response, which has no other
                    // reference, knows which record to save.
                    updateBean = mBean;
                    NetworkUtil util = NetworkUtil.getInstance(getActivity());
                    // Online, a record with a server id sends the change to the server. Offline, or
                    // for a record not yet uploaded, it is marked unsynced with a new modify time
                    // and saved locally.
                    if (util.getNetworkState() == NetworkUtil.NETWORK_STATE.Connected && mBean.getBpIdNo() != null) {
                        //有网络连接
                        rqUpdate(mBean.getBpIdNo(), str);
                    } else {
                        //没有网络连接，本地标识修改
                        updateBean.setSymptom(str);
                        // Unsynced flag plus a fresh modify time mark the local edit for a later
                        // sync.
                        updateBean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
                        updateBean.setModifyDatetime(System.currentTimeMillis());
                        //修改本地数据
                        BloodPressureDBManager.getInstance().updateBean(updateBean);
                    }
                } catch (JSONException e) {
                    // A JSONException can only come from building the request body in rqUpdate.
                    e.printStackTrace();
                }
            }
        });
        chooseSymptomsDialog.show();
    }

    String updateSyms;
    BloodPressure updateBean;

    /**
     * Builds the update body with id, current time and symptom; when the symptom is null or empty
     * nothing is sent and updateSyms keeps its old value.
     */
    private void rqUpdate(int bpIdNo, String symptom) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bpIdNo", bpIdNo);
        jsonObject.put("modifyDatetime", System.currentTimeMillis());
        if (symptom != null && symptom.length() > 0) {
            jsonObject.put("symptom", symptom);
            // Kept for the response handler, which copies it onto updateBean only after the server
            // confirms.
            updateSyms = symptom;
            sendRQ(rqUpdateBp, jsonObject);
        }
    }

    @Override
    public void initViews() {
        // Must run before any findViewById call, since those look up views inside this layout.
        setRootView(R.layout.fragment_bp_log);
        findViewById(R.id.btnMeasure1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMeasure1).setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        rootView = findViewById(R.id.rootView);
        listView.setAdapter(mListAdapter);
        // Pull-down restarts at page 1; pull-up loads whatever pageNo the previous full page
        // advanced it to.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqBloodPressure();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqBloodPressure();
            }
        });
        layEmpty = findViewById(R.id.layEmpty);
        // Range values are set before the listeners that read them are attached.
        initValue();
        initEvent();
    }

    /**
     * Midnight today moved back one calendar month; Calendar clamps the day, so day 31 following a
     * 30-day month becomes day 30.
     */
    private long initTime() {
        long startTime = CalendarUtil.getBeginOfDayInMills(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.add(Calendar.MONTH, -1);
        return calendar.getTimeInMillis();
    }

    private void initValue() {
        // Label and startTime come from two calls to initTime, each based on its own current time.
        tvStartDate.setText(DateUtil.getFormatDate(initTime(), "yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        startTime = initTime();
        // End of today, so readings taken later today fall inside the range.
        endTime = CalendarUtil.getEndOfDayInMills(System.currentTimeMillis());
    }

    private void initEvent() {
        tvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseStartDate();
            }
        });
        tvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseEndDate();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list counts a header row before the data, so position 1 maps
                // to mDatas index 0.
                final int pos = position - 1;
                BloodPressure bean = mDatas.get(pos);
                int afibRes = bean.getAfib();
                String ecgPath = bean.getEcgPath();
                // Only records with an AFib result of 0 or 1 and a non-empty ECG path have a
                // waveform to show.
                if ((afibRes == 0 || afibRes == 1) && !StringUtil.isNull(ecgPath)) {
                    String[] split = ecgPath.split("/");
                    // Local name is the last path segment without ".zip", e.g. ".../ab12.zip"
                    // becomes "ab12", then trimmed for the file path.
                    String fileName = split[split.length - 1].replace(".zip", "");
                    final String localPath = AFibFileHelper.getAFibRawDataFilePath(fileName.trim());

                    DownloadUtil.download(ecgPath, localPath, true, new DownloadUtil.DownloadCallBack() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onUpdateProgress(int progress) {

                        }

                        @Override
                        public void onFinished() {
                            // The raw bytes are read and logged as hex, then the waveform and
                            // dialog are built inside mHandler.post on the handler's thread.
                            byte[] aFibData = AFibFileHelper.readAFibDataBySection(localPath);
                            Log.e("WR AFIB","AFIB:" + HexUtil.encodeHexStr(aFibData));
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    double[] waveData = AFibDataFilter.getWaveData(aFibData);
                                    aFibDataDialog = new AFibDataDialog(getActivity(), R.style.dialog_warn, waveData);
                                    aFibDataDialog.show();
                                }
                            });

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Loads pageNo from the local database, not the server, inside mHandler.post after pending
     * messages. Example with 45 readings: pages 1 and 2 return 20 rows and advance pageNo to 3;
     * page 3 returns 5, leaving pull-down only.
     */
    private void rqBloodPressure() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Stops the pull indicator before the data changes, whether the load was started
                // by a pull or by code.
                listView.onRefreshComplete();
                if (pageNo == 1) {
                    mDatas.clear();
                }
                ArrayList<BloodPressure> newData = BloodPressureDBManager.getInstance().queryByDurationAndByPage
                        (mUserManager.getPersonId(), startTime, endTime, pageNo, pageCount);

                List newDatas = new ArrayList();
                for (BloodPressure bean : newData) {
                    if (!newDatas.contains(bean)) {
                        newDatas.add(bean);
                    }
                }

                Logger.e("pageNo " + pageNo + " pageCount " + pageCount + " newData size " + newData.size());
                // Exactly 40 readings also leaves pull-up on after page 2; page 3 then returns 0
                // rows and switches it off.
                if (newData.size() == pageCount) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    pageNo++;
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // Appends the full query result; on page 1 the list was just cleared, so it holds
                // only this range.
                mDatas.addAll(newData);
                // An empty list swaps in the placeholder; otherwise the list itself is shown
                // again.
                if (mDatas.isEmpty()) {
                    layEmpty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    layEmpty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The id must be a decimal integer, or parseInt throws NumberFormatException before anything
     * is sent.
     */
    private void rqDeleteData(String id) {
        tempDeleteId = Integer.parseInt(id);
        rqDeleteData.setURL(URL.deleteBP(id, mUserManager.getToken()));
        sendRQ(rqDeleteData, new JSONObject());
    }

    /**
     * Handles a server page reply: updates the page counter and pull mode from totalRecord, then
     * fills mDatas with the parsed objectList.
     */
    private void onResponse(String data) {
        listView.onRefreshComplete();
        JSONObject dataObject = JsonUtil.getSuccess(getActivity(), data);
        if (dataObject != null) {
            try {
                JSONObject object = dataObject.getJSONObject("data");
                int totalRecord = object.getInt("totalRecord");
                // Page count rounds up: 45 records at 20 per page give ceil(2.25) = 3; 0 records
                // give 0, so page 1 leaves pull-down only.
                int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);

                if (pageNo == 1) {
                    mDatas.clear();
                }
                if (pageNo < totalPage) {//当前第几页小于总页数，才能加载更多
                    pageNo++;
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }


                JSONArray objectList = object.getJSONArray("objectList");
                // The list is cleared again here, so after parsing it holds only the rows of this
                // reply.
                mDatas.clear();
                Gson gson = new Gson();
                for (int i = 0; i < objectList.length(); i++) {
                    // Each entry is mapped onto BloodPressure with Gson by field name.
                    BloodPressure bean = gson.fromJson(objectList.getJSONObject(i).toString(), BloodPressure.class);
                    mDatas.add(bean);
                }
                if (mDatas.isEmpty()) {
                    layEmpty.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    layEmpty.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                mListAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Dims the activity window to half opacity while the picker is shown; confirm, cancel and
     * dismiss each restore full opacity.
     */
    private void chooseStartDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView,
                Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {
            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();
                // The new start bound is the picked date's time in milliseconds.
                startTime = bean.getTime().getTime();
                CalendarUtil.getBeginOfDayInMills(startTime);
                tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
                // A changed range makes earlier pages meaningless, so loading restarts at page 1.
                pageNo = 1;
                rqBloodPressure();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Same picker flow as chooseStartDate, but the picked day is turned into the last second of
     * that day for endTime.
     */
    private void chooseEndDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System.currentTimeMillis(), "yyyyMMdd"));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView,
                Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();

                DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();

                Calendar tempCal = Calendar.getInstance();
                tempCal.setTime(new Date());
                tempCal.set(Calendar.YEAR, bean.year);
                // The picker's month is 1-based and Calendar's is 0-based, so month 3 is stored as
                // 2.
                tempCal.set(Calendar.MONTH, bean.month - 1);
                tempCal.set(Calendar.DAY_OF_MONTH, bean.day);
                tempCal.set(Calendar.HOUR_OF_DAY, 0);
                tempCal.set(Calendar.MINUTE, 0);
                tempCal.set(Calendar.SECOND, 0);
                tempCal.getTimeInMillis();
                // Midnight of the picked day plus one day minus one second gives 23:59:59 of that
                // day, so readings from the whole day are included.
                tempCal.add(Calendar.DAY_OF_MONTH, 1);
                tempCal.add(Calendar.SECOND, -1);

                endTime = tempCal.getTimeInMillis();

                tvEndDate.setText(DateUtil.getFormatDate(bean.getTime().getTime(), "yyyy-MM-dd"));
                // The label is taken from endTime, which still falls on the picked day.
                tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));
                pageNo = 1;
                rqBloodPressure();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

}
