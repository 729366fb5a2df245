/*
 * Shows the signed-in person's blood sugar records as a paged, pull-to-refresh list read from the
 * local BSDBManager store, 20 rows per page. rqBSugar is the main loader: it fills the shared
 * beans list that mListAdapter renders, and every delete, symptom update or activity result resets
 * pageNo to 1 and calls it again. Each row offers delete, symptom marking and a reminder shortcut.
 * Deleting edits the local database first, then starts BloodSugarSynchronizeService or posts a
 * RefreshBS event, depending on the network. Symptom marks and server-side deletes go through
 * JsonRequestProxy requests whose handlers update the database and refresh the list.
 */
package com.hk1949.gdp.device.bloodsugar.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.ui.activity.PrepareConnectBSDeviceActivity;
import com.hk1949.gdp.device.bloodsugar.ui.service.BloodSugarSynchronizeService;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.remind.RemindManageActivity;
import com.hk1949.gdp.event.RefreshBS;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseSymptomsDialog;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSLogFragment extends BaseFragment {

    /**
     * Backing list for mListAdapter; both the local loader and the server query handler clear and
     * refill it before calling notifyDataSetChanged.
     */
    ArrayList<BloodSugar> beans = new ArrayList<BloodSugar>();
    private PullToRefreshListView listView;
    private JsonRequestProxy rqBS, rqDeleteData;
    /**
     * pageCount is the page size for both the local query and the server page-total math; pageNo
     * is the next page to load and is advanced only when more rows are expected.
     */
    private int pageCount = 20;
    private int pageNo = 1;
    private View layEmpty;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load happens here, after the host activity exists, because rqBSugar needs
        // getActivity() for the database and the handler-posted refresh.
        rqBSugar();
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bs_grid);
        listView = (PullToRefreshListView) findViewById(R.id.lv_listView);
        layEmpty = findViewById(R.id.layEmpty);
        // The measure button opens the device-connection screen and closes the host activity, so
        // the user does not come back to this list with the back key.
        findViewById(R.id.btnMeasure1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnMeasure1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), PrepareConnectBSDeviceActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        listView.setAdapter(mListAdapter);
        // OnRefreshListener2 splits pull-down (restart from page 1) and pull-up (load the page
        // pageNo already points at); pull-up is only possible while the mode is BOTH.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting pageNo makes rqBSugar clear beans before adding the first page again.
                pageNo = 1;
                rqBSugar();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqBSugar();
            }
        });
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric id; the parsed value is kept
     * in tempDeleteId so the response handler knows which local row to remove.
     */
    private void rqDeleteData(String id) {
        tempDeleteId = Integer.parseInt(id);
        rqDeleteData.setURL(URL.deleteBS(id, mUserManager.getToken()));
        sendRQ(rqDeleteData, new JSONObject());
    }

    /**
     * Read by the delete response handler, so it holds the id of the most recent rqDeleteData
     * call.
     */
    int tempDeleteId;

    @Override
    public void initRQs() {
        // Created with an empty id; rqDeleteData sets the URL with the real id and current token
        // before each send.
        rqDeleteData = new JsonRequestProxy(URL.deleteBS("", mUserManager.getToken()));
        rqDeleteData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String result) {
                hideProgressDialog();

                // JsonUtil.getSuccess returns null when the response is not a success, which leads
                // to the parse-error toast.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if (jsonObject != null) {
                    // The local row is removed only after the server confirms, then the list
                    // reloads from page 1 of the database.
                    BSDBManager.getInstance(getActivity()).delete(tempDeleteId);
                    pageNo = 1;
                    rqBSugar();

                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }

            }

            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResponseError(String result) {
                ToastFactory.showToast(getActivity(), result);
            }
        });


        // 修改标记
        rqUpdateBs = new JsonRequestProxy(URL.updateBS(mUserManager.getToken()));
        // The cast needs the host activity to be a BaseActivity, or a ClassCastException is thrown
        // when the requests are set up.
        rqUpdateBs.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String result) {
                hideProgressDialog();
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if (jsonObject != null) {
                    ToastFactory.showToast(getActivity(), "保存成功");
                    // The first update stores the synced flag. The symptom from updateSyms is then
                    // set on the same object and saved in a second update. The adapter refresh
                    // shows the new symptom text because the row holds this same object.
                    updateBean.setSync(LightDeviceData.SYNC_FLAG_SYNCED);
                    BSDBManager.getInstance(getActivity()).updateBean(updateBean);
                    updateBean.setSymptom(updateSyms);
                    BSDBManager.getInstance(getActivity()).updateBean(updateBean);
                    mListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseError(String result) {
                // The superclass handles the error report; the progress dialog still has to be
                // hidden here.
                super.onResponseError(result);
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });


        // Server query for blood sugar pages; its handler replaces beans with the records in the
        // response.
        rqBS = new JsonRequestProxy(URL.queryBS(mUserManager.getToken()));
        rqBS.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseLocal(String result) {

            }

            // Success arrives through onResult here, while onResponseSuccess is left empty.
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                onResponse(result);
            }

            @Override
            public void onResponseError(String result) {
                hideProgressDialog();
                listView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), result);
            }

            private void onResponse(String result) {
                listView.onRefreshComplete();
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);
                if (jsonObject != null) {
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Page total is a ceiling division, e.g. totalRecord 45 with pageCount 20
                        // gives ceil(2.25) = 3.
                        int pageTotal = (int) (Math.ceil((double) data.getInt("totalRecord") / (double) pageCount));

                        if (pageNo == 1) {
                            beans.clear();
                        }
                        // While the current page is below the total, pageNo moves forward and
                        // pull-up is enabled; on the last page only pull-down remains. With 45
                        // records: page 1 → pageNo 2, page 2 → pageNo 3, page 3 stays 3.
                        if (pageNo < pageTotal) {
                            pageNo++;
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        JSONArray objectList = data.getJSONArray("objectList");
                        Logger.e("gjj OO_OO 1", " beans size value:" + beans.size());
                        // beans is cleared again here regardless of pageNo, so after this handler
                        // beans holds only the records in objectList.
                        beans.clear();
                        Logger.e("gjj OO_OO 2", " beans size value:" + beans.size());

                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject sugarObject = objectList.getJSONObject(i);
                            // Each array element is re-serialized and mapped by Gson onto
                            // BloodSugar field names.
                            BloodSugar bean = gson.fromJson(sugarObject.toString(), BloodSugar.class);
                            beans.add(bean);
                            Logger.e("gjj for 从后台获取数据集合：", " beans size value:" + beans.size());
                        }
                        Logger.e("gjj 日志中从后台获取数据集合：", " beans size value:" + beans.size());

                        // The empty layout and the list swap visibility, so an empty result shows
                        // layEmpty instead of a blank list.
                        if (beans.isEmpty()) {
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
        });
    }


    /**
     * State shared with the rqUpdateBs handler: updateBean is the row being marked and updateSyms
     * the symptom string last sent, read when the response arrives.
     */
    BloodSugar updateBean;
    String updateSyms;

    /**
     * The dialog gets the fixed symptoms array and the row's current symptom string as its
     * starting selection.
     */
    private void showChooseSymptomsDialog(final BloodSugar bean) {

        ChooseSymptomsDialog dialog = new ChooseSymptomsDialog(getActivity(),
                R.style.dialog_warn, symptoms, bean.getSymptom());
        dialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String syms) {
                try {
                    // updateBean is assigned before rqUpdate runs, so it changes even when
                    // rqUpdate sends nothing for an empty selection.
                    updateBean = bean;
                    rqUpdate(bean.getBsIdNo(), syms);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }


    // 修改标记
    private JsonRequestProxy rqUpdateBs;

    private void rqUpdate(int bsIdNo, String syms) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("bsIdNo", bsIdNo);
        // A null or empty selection sends no request and leaves updateSyms unchanged; the body
        // carries bsIdNo plus the symptom string.
        if (syms != null && syms.length() > 0) {
            jsonObject.put("symptom", syms);
            updateSyms = syms;
            sendRQ(rqUpdateBs, jsonObject);
        }
    }

    /**
     * Options offered by ChooseSymptomsDialog; stored selections are read back as a "|"-separated
     * string in getView.
     */
    String[] symptoms = new String[]{"无不适", "头痛", "抽搐", "头晕",
            "记忆力衰退", "肢体麻木", "夜尿增多", "心悸", "胸闷", "呕吐", "乏力", "神志不清", "注意力不集中"};

    /**
     * Renders beans with recycled row views; the list index is the only link between a row and its
     * record.
     */
    BaseAdapter mListAdapter = new BaseAdapter() {

        // The formatters are per adapter and used only from getView on the UI thread.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy年MM月dd日");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public BloodSugar getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; no code here relies on stable ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // ViewHolder pattern: a new row is inflated and its child views are looked up once,
            // then reused through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.item_bs_log, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final BloodSugar mBean = getItem(position);
            holder.tv_date.setText(dateFormat.format(new Date(mBean.getMeasureDatetime())));
            // DateFormat.format(Object) also accepts a Number and treats it as epoch milliseconds,
            // so the raw measure time is passed in directly.
            holder.tvMeasureTime.setText(timeFormat.format(mBean
                    .getMeasureDatetime()));
            holder.tvSugarValue.setText(mBean.getBloodGlucose() + "");


            Logger.e("Adapter", " getMeasureCondition " + mBean.getMeasureCondition() + " getConditionDes " + mBean.getConditionDes());
            // A null or blank condition description shows "--".
            if (!StringUtil.isNull(mBean.getConditionDes())) {
                holder.tvCondition.setText(mBean.getConditionDes());
            } else {
                holder.tvCondition.setText("--");
            }

            // The icon depends on both the value and the condition code; see showImageView.
            showImageView(holder.iv_des, mBean.getBloodGlucose(),
                    mBean.getMeasureCondition());

            holder.tv_delete.setText(Html.fromHtml("<u>删除</u>"));
            holder.tv_remark.setText(Html.fromHtml("<u>标记</u>"));
            holder.tv_remind.setText(Html.fromHtml("<u>提醒</u>"));

            // Listeners are set on every bind because a recycled view would otherwise still act on
            // the record it showed before.
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(mBean);
                }
            });

            holder.tv_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), RemindManageActivity.class);
                    // Opens reminder management with the extra type=2.
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
            });

            holder.tv_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChooseSymptomsDialog(mBean);
                }
            });

            String symptom = mBean.getSymptom();
            // Clearing first is required because the text is built with append and a recycled view
            // keeps its earlier content.
            holder.tv_content.setText("");
            if (!TextUtils.isEmpty(symptom)) {
                // Stored symptoms are "|"-separated and shown comma-joined, e.g. "头痛|心悸" becomes
                // "头痛,心悸" with no trailing comma.
                String[] syms = symptom.split("\\|");
                if (syms.length > 0) {
                    for (int i = 0; i < syms.length; i++) {
                        holder.tv_content.append(syms[i] + (i == syms.length - 1 ? "" : ","));
                    }
                }
            }
            return convertView;
        }


        // The confirm button chooses how to delete based on whether the record has a server id
        // (bsIdNo).
        private void showDeleteDialog(final BloodSugar bean) {

            final NormalDialog dialog = new NormalDialog(getActivity(),
                    R.style.dialog_warn);
            dialog.setTextViewContent("请确认删除血糖数据");
            dialog.setChoiceOneButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Log.e("O_O", "delete sugar : " + bean.getUuid());

                    boolean isSuccess = false;
                    // Records with a server id are flagged deleted and unsynced and kept, so a
                    // later sync can send the deletion; success means updateBean changed a nonzero
                    // count.
                    if (bean.getBsIdNo() != null) {
                        bean.setDeleteFlag(LightDeviceData.DELETE_FLAG_DELETED);
                        bean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
                        isSuccess = BSDBManager.getInstance(getActivity()).updateBean(bean) != 0;
                    } else {
                        // Records without a server id are removed from the database outright by
                        // uuid.
                        isSuccess = BSDBManager.getInstance(getActivity()).deleteByUuid(bean.getUuid());
                    }

                    // After any successful local change the list reloads from page 1. Then, only
                    // with a network connection and outside guide mode, the sync service is
                    // started with its sync action.
                    if (isSuccess) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        pageNo = 1;
                        rqBSugar();
                        if (NetworkUtil.hasNetwork(getActivity())) {
                            if (!AppConfig.isGuideMode()) {
                                Log.i("O_O", "启动同步服务");
                                Intent intent = new Intent(getActivity(), BloodSugarSynchronizeService.class);
                                intent.setAction("com.hk1949.anycare.device.bloodsugar.ui.service.ACTION_BLOOD_SUGAR_SYNC");
                                getActivity().startService(intent);

                            }
                        } else {
                            // Without a network connection a RefreshBS event is posted on the
                            // default EventBus.
                            EventBus.getDefault().post(new RefreshBS());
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


        // Picks the status icon by value band. Condition 2 uses three bands split at 3.9 and 10;
        // every other condition uses four bands split at 3.9, 6.1 and 10.
        private void showImageView(ImageView image, double sugarValue, int measureCondition) {
            // Example: a value of 7.0 shows biao under condition 2 but biao3 under any other
            // condition, since 7.0 is below 10 but not below 6.1.
            if (measureCondition == 2) {
                if (sugarValue < 3.9) {
                    image.setImageResource(R.drawable.biao2);
                } else if (sugarValue < 10) {
                    image.setImageResource(R.drawable.biao);
                } else {
                    image.setImageResource(R.drawable.biao3);
                }
            } else {
                if (sugarValue < 3.9) {
                    image.setImageResource(R.drawable.biao2);
                } else if (sugarValue < 6.1) {
                    image.setImageResource(R.drawable.biao);
                } else if (sugarValue < 10) {
                    image.setImageResource(R.drawable.biao3);
                } else {
                    image.setImageResource(R.drawable.biao4);
                }
            }
        }

        // Holds the row's child views, looked up once per inflated row in initView and reused on
        // each bind.
        class ViewHolder {
            private TextView tvSugarValue, tvMeasureTime, tvCondition, tv_date;
            private ImageView iv_des;
            private TextView tv_delete, tv_remark, tv_remind, tv_content;

            private void initView(View convertView) {
                tvMeasureTime = (TextView) convertView
                        .findViewById(R.id.tvMeasureTime);
                tvCondition = (TextView) convertView
                        .findViewById(R.id.tvCondition);
                tvSugarValue = (TextView) convertView
                        .findViewById(R.id.tvSugarValue);

                iv_des = (ImageView) convertView.findViewById(R.id.iv_des);
                tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
                tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
                tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
                tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            }

        }
    };

    /**
     * Loads the next page from the local database into beans and decides from the page size
     * whether more pages may exist.
     */
    private void rqBSugar() {

        // The work is posted to mHandler rather than run inline, so it runs after the current
        // callback, e.g. after the pull-to-refresh gesture returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Ends any running refresh animation before new data is shown.
                listView.onRefreshComplete();
                if (pageNo == 1) {
                    beans.clear();
                }

                ArrayList<BloodSugar> newData = BSDBManager.
                        getInstance(getActivity()).queryByPage(mUserManager.getPersonId(), pageNo, pageCount);

                Logger.e("pageNo " + pageNo + " pageCount " + pageCount + " newData size " + newData.size());

                // A full page (exactly pageCount rows) is taken to mean more may follow, so pageNo
                // advances and pull-up is enabled. A short page keeps pageNo and allows only
                // pull-down. With exactly 40 rows, page 3 comes back empty and turns pull-up off.
                if (newData.size() == pageCount) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    pageNo++;
                } else {
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // New rows are appended; on page 1 beans was cleared above, so the list is rebuilt
                // rather than duplicated.
                beans.addAll(newData);
                Logger.e("================================================");
                Logger.e("gjj 日志中从后台获取数据集合：", " beans size value:" + beans.size());
                if (beans.isEmpty()) {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK triggers a reload from page 1; other results are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                pageNo = 1;
                rqBSugar();
            }
        }
    }
}
