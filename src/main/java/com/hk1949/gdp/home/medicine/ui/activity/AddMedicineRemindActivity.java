/*
 * Lets the user build or edit a medicine reminder, made of a list of drugs plus up to three daily
 * reminder times, and posts it to the server. onCreate reads an optional MedicineRemindBean extra:
 * with one the screen starts in edit mode and is filled from it, without one it starts in add
 * mode. Drugs arrive from MedicineDictionaryActivity through onActivityResult, times come from a
 * RemindTimesPickerPopWindow, and save() turns medicAddLists and the shown times into JSON for
 * rq_add or rq_edit. initRequest must run before save can post, and a success reply sets RESULT_OK
 * and closes the screen.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.gdp.home.medicine.data.net.MedicineURL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.DatePickerPopWindow2;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.gdp.widget.RemindTimesPickerPopWindow;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicineRemindActivity extends NewBaseActivity {

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.lv_listView)
    NoScrollListView lvListView;
    @BindView(R.id.tv_addMedic)
    TextView tvAddMedic;
    @BindView(R.id.layout_AddMedic)
    LinearLayout layoutAddMedic;
    @BindView(R.id.tv_eat_time)
    TextView tvEatTime;
    @BindView(R.id.tv_edit_time)
    TextView tvEditTime;
    @BindView(R.id.tv_chooseMedTime)
    TextView tvChooseMedTime;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.layout_add_time)
    RelativeLayout layoutAddTime;
    @BindView(R.id.layout_root)
    LinearLayout layoutRoot;
    @BindView(R.id.lay_times)
    LinearLayout layTimes;
    @BindView(R.id.btn_save)
    Button btnSave;

    /**
     * Request code for the drug picker; onActivityResult only accepts a result carrying this code
     * together with RESULT_OK.
     */
    private static final int CHOOSE_DRUG = 1;

    private MedicineRemindBean medicineRemindBean;
    private DrugsAdapter mMyAdapter;
    /**
     * Shared by the activity and DrugsAdapter: the adapter reads this field directly, so whichever
     * list it currently points to is what the ListView shows and what save() sends.
     */
    private List<MedicineRemindBean.MonitorDrugUseBeansBean> medicAddLists = new ArrayList<>();
    private JsonRequestProxy rq_add;
    private JsonRequestProxy rq_edit;
    /**
     * 0  不知道
     * 1  编辑
     * 2  添加
     */
    private int fromWay;

    private DatePickerPopWindow2.DatePickBean dateBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medicine_remind);
        ButterKnife.bind(this);

        // The presence of the extra alone selects the mode; initView is only called in edit mode
        // because it dereferences medicineRemindBean.
        medicineRemindBean = (MedicineRemindBean) getIntent().getSerializableExtra("medicineRemindBean");
        if (medicineRemindBean != null) {
            fromWay = 1;
            initView();
        } else {
            fromWay = 2;
        }
        // These run in both modes; initRequest comes last and creates the two request proxies that
        // save() and onDestroy rely on.
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        // Stored times use '|' as separator while the screen shows '、', e.g. "08:00|12:00" is
        // shown as "08:00、12:00"; when a time exists the times row is shown and the add-time row
        // hidden.
        if (!StringUtil.isEmpty(medicineRemindBean.getRemindTime())) {
            layTimes.setVisibility(View.VISIBLE);
            layoutAddTime.setVisibility(View.GONE);
            String times = medicineRemindBean.getRemindTime();
            tvEatTime.setText(times.replace("|", "、"));
        }
        // The bean's drug list replaces the empty default list, so later additions and deletions
        // change that list in place.
        medicAddLists = medicineRemindBean.getMonitorDrugUseBeans();
        mMyAdapter = new DrugsAdapter(getActivity(), medicAddLists);
        lvListView.setAdapter(mMyAdapter);
    }

    @Override
    protected void initValue() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }


            @Override
            public void onRightClick() {
                save();
            }
        });
    }


    /**
     * 提交保存提醒requestBody格式
     * <p>
     * * {  "monitorDrugUseBeans":[{"drugIdNo":"0","drugName":"0","drugUseAmount":0,"drugUseUnit":"0"}],"remindTime":"0|0|0"
     */
    private void save() {

        // Both at least one drug and at least one time are required; the times text is only filled
        // by the picker or by initView, so empty text means no time was chosen.
        if (medicAddLists.size() == 0 || StringUtil.isNull(tvEatTime.getText().toString())) {
            Toast.makeText(this, "请将信息填写完整！", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject requestParams = new JSONObject();
        JSONArray monitorDrugParams = new JSONArray();
        // A drug whose fields fail to serialize is logged and left out while the remaining drugs
        // are still sent.
        for (MedicineRemindBean.MonitorDrugUseBeansBean userBean : medicAddLists) {
            JSONObject drugParams = new JSONObject();
            try {
                drugParams.put("drugIdNo", userBean.getDrugIdNo());
                drugParams.put("drugName", userBean.getDrugName());
                drugParams.put("drugUseAmount", userBean.getDrugUseAmount());
                drugParams.put("drugUseUnit", userBean.getDrugUseUnit());
                monitorDrugParams.put(drugParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            requestParams.put("monitorDrugUseBeans", monitorDrugParams);
            // Converts the display separator back to the stored one, e.g. "08:00、12:00" becomes
            // "08:00|12:00".
            requestParams.put("remindTime", tvEatTime.getText().toString().replace("、", "|"));
            // The dialog is shown before posting and hidden only in the response callbacks, so
            // every post has to end in one of them.
            showProgressDialog("请稍等");
            // Edit requests also carry the existing adviceIdNo so the server updates that record;
            // add requests leave it out.
            if (fromWay == 1) {
                requestParams.put("adviceIdNo", medicineRemindBean.getAdviceIdNo());
                rq_edit.post(requestParams);
            } else if (fromWay == 2) {
                rq_add.post(requestParams);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both proxies are created in onCreate, so both exist here; any pending request is
        // cancelled before the activity goes away.
        rq_add.cancel();
        rq_edit.cancel();
    }

    @Override
    protected void initRequest() {
        rq_add = new JsonRequestProxy(MedicineURL.getAddRemindURL(mUserManager.getToken(getActivity())));

        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                // A null from JsonUtil.getSuccess leaves the screen open; only a reply whose
                // "result" is "success" sets RESULT_OK and finishes.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);

                if (jsonObject != null) {
                    try {
                        String s = jsonObject.getString("result");
                        if ("success".equals(s)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached on every successful response, including rejected or malformed replies,
                // so the progress dialog is always hidden.
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String error) {
                Toast.makeText(AddMedicineRemindActivity.this, "网络状况较差，稍后再试", Toast.LENGTH_SHORT)
                        .show();
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResult(String result) {
            }

        });

        // Same handling as rq_add with only the URL differing; keep both listeners in step when
        // changing one.
        rq_edit = new JsonRequestProxy(MedicineURL.getEditRemindURL(mUserManager.getToken(getActivity())));

        rq_edit.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), result);

                if (jsonObject != null) {
                    try {
                        String s = jsonObject.getString("result");
                        if ("success".equals(s)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String error) {
                Toast.makeText(AddMedicineRemindActivity.this, "网络状况较差，稍后再试", Toast.LENGTH_SHORT)
                        .show();
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResult(String result) {
            }

        });

    }

    @Override
    protected void initEvent() {

    }

    /**
     * tv_edit_time passes 1 and layout_add_time passes 2 to chooseRemindTimes; only 2 swaps the
     * add-time row for the times row after a valid choice.
     */
    @OnClick({R.id.layout_AddMedic, R.id.layout_add_time, R.id.tv_edit_time, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.layout_AddMedic:
                Intent it = new Intent();
                it.setClass(getActivity(), MedicineDictionaryActivity.class);
                startActivityForResult(it, CHOOSE_DRUG);
                break;
            case R.id.layout_add_time:
                chooseRemindTimes(2);
                break;
            case R.id.tv_edit_time:
                chooseRemindTimes(1);
                break;
            case R.id.btn_save:
                save();
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_DRUG && resultCode == RESULT_OK) {
            // The picked drug is appended and a fresh adapter is set, which also covers add mode,
            // where no adapter exists until the first drug arrives.
            MedicineRemindBean.MonitorDrugUseBeansBean medic = (MedicineRemindBean.MonitorDrugUseBeansBean) data.getSerializableExtra("medic");
            medicAddLists.add(medic);
            Logger.e("onActivityResult", " medicAddLists size value " + medicAddLists.size());
            mMyAdapter = new DrugsAdapter(getActivity(), medicAddLists);
            lvListView.setAdapter(mMyAdapter);
        }
    }

    /**
     * 选择时间段
     */
    private void chooseRemindTimes(final int index) {
        // The start offset passed here, -1000 * 60 * 130 ms, is repeated as am in yes(), so
        // changing one requires changing the other.
        final RemindTimesPickerPopWindow mPopWindow = new RemindTimesPickerPopWindow(getActivity(),
                -1000 * 60 * 130, -1000 * 60 * 130, 60 * 60 * 14 * 1000);

        // The window is dimmed to half opacity while the picker is open; yes(), cancel() and the
        // dismiss listener each restore it to 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new RemindTimesPickerPopWindow.Callback() {
            @Override
            public void yes() {


                // Each entry is a picker index, and 0 means that slot was left empty.
                int[] times = mPopWindow.getTimeItemArray();
                // each picker step is ten minutes, counted from the picker's start offset
                int am = -1000 * 60 * 130;
                // Worked example: index 3 gives am + 3 * 600,000 = am + 1,800,000 ms, i.e. 30
                // minutes after the picker's start offset.
                int time1 = am + times[0] * 1000 * 60 * 10;
                int time2 = am + times[1] * 1000 * 60 * 10;
                int time3 = am + times[2] * 1000 * 60 * 10;
                String time_1 = DateUtil.getFormatDate(time1, "HH:mm");
                String time_2 = DateUtil.getFormatDate(time2, "HH:mm");
                String time_3 = DateUtil.getFormatDate(time3, "HH:mm");

                String time = time_1;

                // Accepted choices are the first slot alone, the first two, or all three, each in
                // non-decreasing index order; a gap or a later slot before an earlier one shows a
                // toast and keeps the picker open. E.g. {6, 0, 0} gives one time, while {6, 12, 9}
                // is rejected because 12 > 9.
                if (times[0] == 0) {
                    Toast.makeText(AddMedicineRemindActivity.this, "请选择第1次提醒时间", Toast.LENGTH_SHORT).show();
                    return;
                } else if (times[1] == 0) {
                    if (times[2] != 0) {
                        Toast.makeText(AddMedicineRemindActivity.this, "请选择第2次提醒时间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (times[2] == 0) {
                        // Equal indexes pass this check, so the same time can appear twice.
                        if (times[0] > times[1]) {
                            Toast.makeText(AddMedicineRemindActivity.this, "请按照正确的时间顺序选择提醒时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        time += "、" + time_2;

                    } else {
                        if (times[0] > times[1] || times[1] > times[2]) {
                            Toast.makeText(AddMedicineRemindActivity.this, "请按照正确的时间顺序选择提醒时间", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        time += "、" + time_2 + "、" + time_3;

                    }

                }
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                // Only a valid choice reaches here; the shown text replaces any earlier times
                // instead of adding to them.
                mPopWindow.dismiss();
                tvEatTime.setText(time);
                if (index == 2) {
                    layoutAddTime.setVisibility(View.GONE);
                    layTimes.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void cancel() {

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);

                mPopWindow.dismiss();
            }
        });
    }


    private class DrugsAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;

        public DrugsAdapter(Context context, List<MedicineRemindBean.MonitorDrugUseBeansBean> famliyHealthBeans) {
            this.context = context;
            mInflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            // Counts medicAddLists rather than the list handed to the constructor, so
            // notifyDataSetChanged after a removal reflects the shared list.
            return medicAddLists.size();
        }

        @Override
        public MedicineRemindBean.MonitorDrugUseBeansBean getItem(int position) {
            return medicAddLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a row is inflated and its holder cached in the tag only when no
            // convertView is offered.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_drug_name, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MedicineRemindBean.MonitorDrugUseBeansBean addBean = getItem(position);

            String ylxdw = addBean.getDrugName();

            String useUnit = addBean.getDrugUseUnit();

            // E.g. drug name X, amount 2, unit mg is shown as "X(2mg)".
            String str = ylxdw + "(" + addBean.getDrugUseAmount() + useUnit + ")";

            holder.tvDrugInfo.setText(str);
            // The listener is rebound on every getView so a recycled row deletes the drug it
            // currently shows; remove(Object) drops the first element equal to addBean.
            holder.tvDeleteDrug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    medicAddLists.remove(addBean);
                    mMyAdapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ViewHolder {

            private TextView tvDrugInfo;
            private TextView tvDeleteDrug;

            private void initView(View convertView) {
                tvDrugInfo = (TextView) convertView.findViewById(R.id.tv_drug_info);
                tvDeleteDrug = (TextView) convertView.findViewById(R.id.tv_delete_drug);
            }
        }
    }
}
