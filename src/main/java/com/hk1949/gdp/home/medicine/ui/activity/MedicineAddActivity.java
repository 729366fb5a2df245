/*
 * Records one medication intake. The user picks drugs on a dictionary screen, picks a take time in
 * a popup picker and may pick adverse reactions in a grid; save() then posts all of this as JSON.
 * Reaction labels come from the launching intent, or, when it carries none, from a dictionary
 * request whose reply fills the grid through showUE. Picked drugs live in medicAddLists, which
 * both the list adapter and save() read. Picked reactions live in chooseUe, keyed by grid
 * position. onCreate must bind the views and create both requests before any click or request can
 * run.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.gdp.home.medicine.data.model.UntowardEffectBean;
import com.hk1949.gdp.home.medicine.data.net.MedicineURL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.DatePickerPopWindow3;
import com.hk1949.gdp.widget.NoScrollGridView;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加服药详情
 */
public class MedicineAddActivity extends NewBaseActivity {

    /**
     * These fields are filled by ButterKnife.bind through the view binder and are set back to null
     * when it unbinds.
     */
    CommonTitle ctTitle;
    NoScrollListView lvListView;
    LinearLayout layoutAddMedic;
    LinearLayout layoutRoot;
    TextView tvEatDate;
    RelativeLayout layEatDate;
    NoScrollGridView gvChoose;
    EditText etInport;
    Button btnSave;

    /**
     * Labels for the reaction grid. They come from the intent extra or are appended by the
     * dictionary reply.
     */
    List<String> untowardEffectLists;
    private SimpleAdapter adapter;
    /**
     * Grid rows, one map per row under the key "text". showUE always appends the custom-entry row
     * last.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Selected grid positions mapped to their labels. A key being present is what marks a cell as
     * highlighted and included in the save.
     */
    private Map<Integer, String> chooseUe = new HashMap<>();
    private JsonRequestProxy rq_add;
    private JsonRequestProxy rq_untowardEffect;
    /**
     * Request code that ties the drug dictionary result back to onActivityResult.
     */
    private static final int CHOOSE_DRUG = 1;
    private DrugsAdapter mMyAdapter;
    /**
     * Drugs added so far. Entries are appended in onActivityResult, removed by the delete button
     * in DrugsAdapter, and serialized in save().
     */
    private List<MedicineRemindBean.MonitorDrugUseBeansBean> medicAddLists = new ArrayList<MedicineRemindBean.MonitorDrugUseBeansBean>();
    /**
     * Holds -1 when the intent has no key_person_id; save() then sends the logged-in user's id
     * instead.
     */
    private int personId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_add);
        // Binding has to come before initView, because initView uses ctTitle.
        ButterKnife.bind(this);
        untowardEffectLists = getIntent().getStringArrayListExtra("untowardEffect");
        personId = getIntent().getIntExtra("key_person_id", -1);
        initView();
        initValue();
        initEvent();
        // initRequest has to run before rqUntowardEffect, because it creates rq_untowardEffect.
        initRequest();
        if (untowardEffectLists != null) {
            showUE();
        } else {
            untowardEffectLists = new ArrayList<>();
            rqUntowardEffect();
        }
    }

    @Override
    protected void initView() {
        // The title's right button submits the form in the same way as btn_save.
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
     * Requires at least one drug and a chosen time, then builds the request JSON and posts it. The
     * outcome is handled by the rq_add listener.
     */
    private void save() {
        if (medicAddLists.size() == 0) {
            Toast.makeText(MedicineAddActivity.this, "请至少添加一种药品！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The placeholder text or an empty field both mean no time was picked yet.
        if ("请选择".equals(tvEatDate.getText().toString()) || StringUtil.isEmpty(tvEatDate.getText().toString())) {
            Toast.makeText(MedicineAddActivity.this, "请选择服药时间！", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // If putting a drug's fields fails, only that drug is left out of the array; the loop
        // carries on with the rest.
        for (MedicineRemindBean.MonitorDrugUseBeansBean addBean : medicAddLists) {
            JSONObject object = new JSONObject();
            try {
                object.put("drugIdNo", addBean.getDrugIdNo());
                object.put("drugName", addBean.getDrugName());
                object.put("drugUseAmount", addBean.getDrugUseAmount());
                object.put("drugUseUnit", addBean.getDrugUseUnit());
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            jsonObject.put("monitorDrugUseBeans", jsonArray);
            // The displayed text, set by chooseDate in "yyyy-MM-dd HH:mm" form, is parsed back
            // into epoch milliseconds.
            jsonObject.put("factExcuteTime", DateUtil.getTimeInMills(tvEatDate.getText().toString(), "yyyy-MM-dd HH:mm"));
            if (chooseUe.size() > 0) {
                String data = "";
                // The loop walks grid order rather than map order, so reactions are joined in
                // display order whatever order they were tapped in.
                for (int i = 0; i < dataList.size(); i++) {
                    if (chooseUe.get(i) != null) {
                        // The last position is the custom row: its typed text replaces the label.
                        // If that text is empty, the save stops before any progress dialog or
                        // request.
                        if (i == dataList.size() - 1) {
                            if (StringUtil.isEmpty(etInport.getText().toString())) {
                                Toast.makeText(MedicineAddActivity.this, "请填写其他不良反应！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            data = data + etInport.getText().toString() + "|";
                        } else {
                            data = data + chooseUe.get(i) + "|";
                        }
                    }
                }
                // This strips the trailing "|". For example, with positions 0 and 2 picked from
                // [A, B, C, custom], data is "A|C|" and becomes "A|C". Every key in chooseUe is a
                // valid grid position, so data is not empty when this runs.
                jsonObject.put("adverseReaction", data.substring(0, data.length() - 1));
            }
            jsonObject.put("personIdNo", personId == -1 ? mUserManager.getPersonId() : personId);
            // The rq_add listener hides this dialog on both success and error.
            showProgressDialog("请稍等");
            rq_add.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initEvent() {

    }

    /**
     * Builds dataList from the labels and adds the custom row. It then installs a tap listener
     * that toggles each cell's selection, highlight and text colour.
     */
    private void showUE() {
        for (int i = 0; i < untowardEffectLists.size(); i++) {
            Map<String, String> item = new HashMap<>();
            item.put("text", untowardEffectLists.get(i));
            dataList.add(item);
        }
        String[] from = {"text"};
        int[] to = {R.id.tv_ue_name};
        // the last item "其他" lets the user type a custom reaction
        Map<String, String> item = new HashMap<>();
        item.put("text", "其他");
        dataList.add(item);
        adapter = new SimpleAdapter(getActivity(), dataList, R.layout.item_gv_text, from, to);
        gvChoose.setAdapter(adapter);
        gvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This assumes the item_gv_text root is a LinearLayout whose first child is the
                // label TextView.
                LinearLayout linearLayout = (LinearLayout) view;
                TextView textView = (TextView) linearLayout.getChildAt(0);
                if (chooseUe.get(position) != null) {
                    chooseUe.remove(position);
                    view.setBackground(null);
                    textView.setTextColor(getResources().getColor(R.color.black_text));
                } else {
                    view.setBackgroundResource(R.drawable.bg_blue_4);
                    textView.setTextColor(getResources().getColor(R.color.white));
                    chooseUe.put(position, dataList.get(position).get("text"));
                }
                // Tapping the last row also toggles the custom input. Hiding the input clears its
                // text, so text typed earlier is not sent after the row is deselected.
                if (dataList.size() == position + 1) {
                    if (etInport.getVisibility() == View.GONE) {
                        etInport.setVisibility(View.VISIBLE);
                    } else {
                        etInport.setVisibility(View.GONE);
                        etInport.setText(null);
                    }
                }
            }
        });

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initRequest() {
        // The token is read once here, so every later save uses the URL built at creation.
        rq_add = new JsonRequestProxy(MedicineURL.getAddRecordURL(mUserManager.getToken(getActivity())));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String originalResult) {

            }

            @Override
            public void onResponseSuccess(String originalResult) {
                // When the result is null or its value is not "success", the screen stays open.
                // The dialog is hidden in every case.
                JSONObject result = JsonUtil.getSuccess(getActivity(), originalResult);
                if (result != null) {
                    try {
                        if ("success".equals(result.getString("result"))) {
                            Toast.makeText(MedicineAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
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
            public void onResponseError(String originalResult) {
                Toast.makeText(MedicineAddActivity.this, "添加失败，请重试", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String originalResult) {

            }
        });
        rq_untowardEffect = new JsonRequestProxy(MedicineURL.getUntowardEffectURL());
        // The dictionary reply is handled in onResult rather than onResponseSuccess.
        rq_untowardEffect.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String originalResult) {
                String result = mDataParser.getValue(originalResult, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(originalResult, "data", String.class);
                    // The label list sits under data.monitor_adverse_reaction_dict in the reply.
                    String valueItems = mDataParser.getValue(data, "monitor_adverse_reaction_dict", String.class);
                    if (!StringUtil.isEmpty(data)) {
                        List<UntowardEffectBean> list = mDataParser.parseList(valueItems, UntowardEffectBean.class);
                        if (list != null) {
                            for (UntowardEffectBean item : list) {
                                untowardEffectLists.add(item.getLabel());
                            }
                        }
                    }
                    // showUE runs even when no labels arrived, so the grid still offers the custom
                    // row.
                    showUE();
                }
            }

            @Override
            public void onResponseSuccess(String originalResult) {

            }

            @Override
            public void onResponseError(String originalResult) {
                ToastFactory.showToast(getActivity(), originalResult, "请求失败!");
            }

            @Override
            public void onResponseLocal(String originalResult) {

            }
        });

    }

    /**
     * The request body is a JSON array naming the one dictionary key to fetch.
     */
    private void rqUntowardEffect() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("monitor_adverse_reaction_dict");
        rq_untowardEffect.post(jsonArray.toString());

    }

    /**
     * Shared target for the three debounced listeners set up by the view binder, told apart by
     * view id.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.lay_eat_date:
                chooseDate();
                break;
            case R.id.btn_save:
                save();
                break;
            case R.id.layout_AddMedic: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MedicineDictionaryActivity.class);
                // The chosen drug comes back to onActivityResult under CHOOSE_DRUG.
                startActivityForResult(intent, CHOOSE_DRUG);
            }
            break;
            default:
                break;
        }
    }

    //  接受返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_DRUG && resultCode == RESULT_OK) {
            // The dictionary screen is expected to return the chosen drug as the Serializable
            // extra "medic".
            MedicineRemindBean.MonitorDrugUseBeansBean medicineAddRequestBean = (MedicineRemindBean.MonitorDrugUseBeansBean) data.getSerializableExtra("medic");
            medicAddLists.add(medicineAddRequestBean);
            Logger.e("onActivityResult", " medicAddLists size value " + medicAddLists.size());
            // A new adapter is built on each result. Because the adapter reads medicAddLists
            // directly, it always shows the whole list.
            mMyAdapter = new DrugsAdapter(getActivity(), medicAddLists);
            lvListView.setAdapter(mMyAdapter);
        }
    }

    private void chooseDate() {
        Calendar cal = Calendar.getInstance();
        long calendarMills = cal.getTimeInMillis();
        cal.setTime(new Date(calendarMills));
        int year = cal.get(cal.YEAR);
        int month = cal.get(cal.MONTH) + 1;
        int day = cal.get(cal.DATE);

        int hour = cal.get(cal.HOUR_OF_DAY);
        int minute = cal.get(cal.MINUTE);
        // Seeds the picker with the current time as a zero-padded yyyyMMddHHmm string. MONTH is
        // zero-based, so for example index 2 becomes 3 and is written "03".
        String selectDate = year + (month < 10 ? "0" + month : "" + month) + (day < 10 ? "0" + day : "" + day)
                + (hour < 10 ? "0" + hour : "" + hour) + (minute < 10 ? "0" + minute : "" + minute);

        Logger.e("selectDate " + selectDate);
        final DatePickerPopWindow3 mPopWindow = new DatePickerPopWindow3(getActivity(), selectDate);
        //设置背景是半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is dimmed while the picker is shown. The dismiss listener and both callbacks
        // restore alpha 1.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopWindow.showAtLocation((View) findViewById(R.id.layout_root), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                //设置背景颜色变化
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        mPopWindow.setCallBack(new DatePickerPopWindow3.Callback() {
            @Override
            public void yes() {
                //设置背景颜色变化
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                long selectTime = mPopWindow.getCurrentTime().getTime().getTime();

                // A future time is refused with a toast and the picker stays open. Alpha was
                // already restored above, so the window is no longer dimmed while the picker
                // remains open.
                if (selectTime > System.currentTimeMillis()) {
                    Toast.makeText(MedicineAddActivity.this, "请选择正确的测量时间", Toast.LENGTH_SHORT).show();
                } else {
                    mPopWindow.dismiss();
                    // This format matches the pattern that save() parses back with
                    // DateUtil.getTimeInMills.
                    String time = DateUtil.getFormatDate(selectTime, "yyyy-MM-dd HH:mm");
                    tvEatDate.setText(time);
                }

            }

            @Override
            public void cancel() {
                //设置背景颜色变化
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending save and dictionary requests when the screen goes away.
        rq_add.cancel();
        rq_untowardEffect.cancel();
    }


    /**
     * Shows each picked drug as "name(amountunit)" with a delete control.
     */
    private class DrugsAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;

        /**
         * The list argument is not stored. Count and items come from the activity's medicAddLists,
         * so adding or removing items there is enough for notifyDataSetChanged.
         */
        public DrugsAdapter(Context context, List<MedicineRemindBean.MonitorDrugUseBeansBean> list) {
            this.context = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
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
            final MedicineAddActivity.DrugsAdapter.ViewHolder viewHolder;
            // Rows are inflated once and their child views are cached in a ViewHolder tag, which
            // recycled rows reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_drug_name, null);
                viewHolder = new MedicineAddActivity.DrugsAdapter.ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MedicineAddActivity.DrugsAdapter.ViewHolder) convertView.getTag();
            }
            final MedicineRemindBean.MonitorDrugUseBeansBean addBean = getItem(position);
            viewHolder.tvDrugInfo.setText(addBean.getDrugName() + "(" + addBean.getDrugUseAmount() + addBean.getDrugUseUnit() + ")");

            // The listener is set again on every bind, so a recycled row deletes the drug at its
            // current position, not the one it showed before.
            viewHolder.tvDeleteDrug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // List.remove(Object) removes the first element equal to this bean, and the
                    // adapter then redraws from the shortened list.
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
