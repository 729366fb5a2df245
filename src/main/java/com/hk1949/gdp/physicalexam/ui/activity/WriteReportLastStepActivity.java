/*
 * Collects the last details of a physical-exam report (person, exam date, hospital and package
 * type) and posts them together with the indicator items handed over by the previous screen. When
 * the intent carries an existing report, the form is prefilled from it and submission goes to the
 * update endpoint with that report's visit id; otherwise the cached main account is preselected
 * and the save endpoint is used. Family members and report types are fetched on the first tap of
 * their rows, kept in lists, and offered in a popup or a single-choice dialog. The hospital comes
 * back through onActivityResult under request code 3, and either request's success posts
 * RefreshHealthRecord and finishes with RESULT_OK.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.HealthExamAdapter;
import com.hk1949.gdp.adapter.RecordTypeAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.bean.RecordTypeMap;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.event.RefreshMember;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.activity.AddFamilyMemeberActivity;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.data.model.ReportType;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseDateDialog;
import com.hk1949.gdp.widget.ChooseSingleDialog;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加报告
 */
public class WriteReportLastStepActivity extends BaseActivity implements
        View.OnClickListener {
    private View layoutName;// 人员姓名
    private TextView tvName;
    private View layDate;// 体检日期
    private TextView tvDate;
    private View layType;// 类型
    private TextView tvType;
    private Button btnOK;  // 完成填写
    private View layHospital;
    private EditText etHospitalName;
    /**
     * Filled by the type query response and read by the choice dialog; while it is empty, tapping
     * the type row fetches from the server instead of showing the dialog.
     */
    private List<ReportType> typeLists = new ArrayList<>();

    private int personIdNo;
    /**
     * The person the report is filed under; rqSave reads its personIdNo, name and sex. It is set
     * in onCreate (rebuilt from the edited report, or the cached main user) and replaced when a
     * row is picked in the member popup.
     */
    private Person person;
    /**
     * Set only by the popup type adapter callback; the single-choice dialog path writes just
     * tvType, and the payload reads the tvType text, not this field.
     */
    private ReportType type;

    /**
     * Last picked date as yyyyMMdd (via sdf); chooseDay opens the picker on it, or on today's date
     * while it is empty.
     */
    private String tranferTime;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    /**
     * rqSave parses tvDate back with this same pattern, so every writer of tvDate must keep the
     * year/month/day form with these separators.
     */
    private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");

    private int year;
    private int month;
    private int day;
    /**
     * Millis of the picked date, written by chooseDay and updateTime; the payload's times come
     * from parsing the tvDate text instead.
     */
    private long selectedTime;
    /**
     * Kept as a pair with mHospitalName so rqSave can tell whether the typed name still belongs to
     * this id.
     */
    private String mHospitalId;// 医院Id
    private String mHospitalName;// 医院Id对应的名称

    /**
     * Family members for the picker: the main account first, then the members returned by the
     * server. Empty means not fetched yet.
     */
    private List<Person> datas = new ArrayList<Person>();

    private JsonRequestProxy rqSave;

    private JsonRequestProxy rqUpdate;

    /**
     * Indicator items from the "items" extra; each becomes one entry of itemInfos, and judge
     * refuses to submit when this is null or empty.
     */
    private List<DictPhysicalItem> mItems = new ArrayList<DictPhysicalItem>();
    private String updateDateTime;

    // 查询家庭成员
    private JsonRequestProxy rq_query;
    // 查询类型
    private JsonRequestProxy rq_type;
    /**
     * Non-null means edit mode. It drives the prefill in onCreate, the choice of rqUpdate over
     * rqSave, the visitIdNo field, and whether items carry autoIdNo.
     */
    private HealthReport mEditBean;
    /**
     * Created empty in initView so it is never null; each picker change replaces it with the
     * dialog's current time, and updateTime renders it.
     */
    private MyDatePickerDialog.DatePickBean dateBean;

    private String physicalDateTime;// 体检时间
    private AtomicInteger leftTask = new AtomicInteger(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEditBean = (HealthReport) getIntent().getSerializableExtra("mEditBean");
        mItems = (ArrayList<DictPhysicalItem>) getIntent().getSerializableExtra("items");
        // Registered here so onRefreshMember receives RefreshMember events; onDestroy unregisters
        // the same instance.
        EventBus.getDefault().register(WriteReportLastStepActivity.this);
        setContentView(R.layout.activity_add_report2);
        // initView must run before the prefill below, which writes into the views it looks up. Its
        // default of today's date in tvDate is overwritten in edit mode.
        initView();
        setListeners();
        initRQs();
        // In edit mode a Person is rebuilt from the id, name and sex stored on the report, so the
        // update payload keeps the original subject unless another member is picked.
        if (null != mEditBean) {
            person = new Person();
            person.setPersonIdNo(mEditBean.getPersonIdNo());
            person.setPersonName(mEditBean.getPersonName());
            person.setSex(mEditBean.getSex());

            mHospitalId = mEditBean.getHospitalIdNo();
            mHospitalName = mEditBean.getHospitalName();
            Logger.e("展示信息");
            tvName.setText(StringUtil.isNull(mEditBean.getPersonName()) ? "" : mEditBean.getPersonName());
            // The stored package name is shown as the type and is sent back unchanged unless a new
            // type is chosen.
            tvType.setText(mEditBean.physicalPackage);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            // Read as epoch millis and rendered with the same pattern rqSave parses, for example a
            // time on month 3, day 5 shows as 03月05日 after the year.
            long dateTime = mEditBean.physicalDateTime;
            tvDate.setText(sdf.format(new Date(dateTime)));
            etHospitalName.setText(mEditBean.getHospitalName());
        } else {
            // 获取主账号
            person = mUserManager.getMainUserCached();
            // Prefilling the main user's name lets judge pass without opening the member picker.
            tvName.setText(person.getPersonName());
        }
    }

    /**
     * Builds one JSON payload from the form and posts it to rqUpdate in edit mode or rqSave
     * otherwise. A JSON or date-parse failure is only printed, and no request goes out.
     */
    private void rqSave() {
        showProgressDialog();
        JSONObject postData = new JSONObject();
        try {
            // 体检单信息
            postData.put("dataSource", "2");
            String dateStr = tvDate.getText().toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            // Parsing yields midnight of the shown day in the default time zone, and both
            // directDateTime and physicalDateTime get that same value.
            Date date = sdf.parse(dateStr);
            postData.put("directDateTime", date.getTime());// 建档时间
            postData.put("physicalDateTime", date.getTime());// 体检时间
            // A hospital id is sent only while the name still matches the picked or edited
            // hospital. A typed-in name is sent without an id.
            if (!StringUtil.isNull(mHospitalId)
                    && etHospitalName.getText().toString().equals(mHospitalName)) {
                postData.put("hospitalIdNo", mHospitalId);// 医院编码
            }
            postData.put("hospitalName", etHospitalName.getText().toString());// 医院名称
            // 体检人员

            postData.put("personIdNo", person.getPersonIdNo());
            postData.put("personName", person.getPersonName());
            postData.put("sex", person.getSex());

            // 体检详细信息
            JSONArray array = new JSONArray();
            JSONObject obj;
            // One JSON object per indicator item, in mItems order.
            for (DictPhysicalItem item : mItems) {
                obj = new JSONObject();
                // Local ids go out only when editing and only when positive, so a new report never
                // carries autoIdNo values.
                if (item.getLocalAutoIdNo() > 0 && mEditBean != null) {
                    obj.put("autoIdNo", item.getLocalAutoIdNo());
                }
                obj.put("itemName", item.getItemName());
                obj.put("itemCode", item.getItemCode());
                // The result field follows showStyle: "2" sends quantityResult, and any other
                // value, null included, sends qualitativeResult.
                if ("2".equals(item.getShowStyle())) {
                    obj.put("quantityResult", item.getQuantityResult());// 指标的值
                } else {
                    obj.put("qualitativeResult", item.getQualitativeResult());
                }
                obj.put("itemCode", item.getItemCode());
                obj.put("itemUnit", item.getUnits());
                obj.put("serialNo", item.getSerialNo());
                obj.put("clinicalType", item.getClinicalType());
                obj.put("clinicalName", item.getClinicalName());
                obj.put("itemGroupCode", item.getItemGroupCode());
                obj.put("itemGroupName", item.getItemGroupName());
                array.put(obj);
            }
            postData.put("itemInfos", array);
            postData.put("physicalPackage", tvType.getText().toString());
            // visitIdNo names the existing report for the update endpoint; a new report has none.
            if (null != mEditBean) {
                postData.put("visitIdNo", mEditBean.getVisitIdNo());
                rqUpdate.post(postData);
            } else {
                rqSave.post(postData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        dateBean = new MyDatePickerDialog.DatePickBean();
        setLeftImageButtonListener(finishActivity);
        setTitle("填写报告信息");
        btnOK = findButton(R.id.btnOK);
        btnOK.setOnClickListener(this);
        etHospitalName = (EditText) findViewById(R.id.etHospitalName);

        tvName = (TextView) findViewById(R.id.tvName);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvType = (TextView) findViewById(R.id.tvType);
        layoutName = findViewById(R.id.layoutName);
        layDate = findViewById(R.id.layDate);
        layType = findViewById(R.id.layType);
        layHospital = findViewById(R.id.layHospital);
        // sdf1 zero-pads, so on month 3, day 5 the default text reads 03月05日 after the year.
        tvDate.setText(sdf1.format(Long.valueOf(Calendar.getInstance().getTimeInMillis())));
    }

    // 判断报告信息是否都已填写完整
    private boolean judge() {
        if (TextUtils.isEmpty(tvName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择体检人员");
            return false;
        }
        if (TextUtils.isEmpty(etHospitalName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择医院名称");
            return false;
        }
        if (TextUtils.isEmpty(tvDate.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择体检日期");
            return false;
        }
        if (TextUtils.isEmpty(tvType.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择类型");
            return false;
        }
        if (mItems == null || mItems.isEmpty()) {
            ToastFactory.showToast(getActivity(), "请先录入检查指标");
            return false;
        }
        return true;
    }

    /**
     * Builds the four request proxies once; the token and main person id are read at this point
     * and reused for every later post.
     */
    private void initRQs() {
        rqUpdate = new JsonRequestProxy(URL.updateReport(mUserManager.getToken()));
        // An update shows a toast before finishing; a null response object leaves the screen open.
        rqUpdate.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    // 更新健康档案
                    EventBus.getDefault().post(new RefreshHealthRecord());
                    ToastFactory.showToast(getActivity(), "保存成功!");
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
        rqSave = new JsonRequestProxy(URL.saveReport(mUserManager.getToken()));
        // A save finishes with RESULT_OK and then posts RefreshHealthRecord, without the toast the
        // update path shows.
        rqSave.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
            @Override
            public void onResponse(JSONObject obj) {
                if (obj != null) {
                    setResult(RESULT_OK);
                    finish();
                    // 更新健康档案
                    EventBus.getDefault().post(new RefreshHealthRecord());
                }
            }
        });
        rq_query = new JsonRequestProxy(URL.queryFamilyMember(mUserManager.getPersonId(), mUserManager.getToken()));
        // Only onResult does work; onResponseSuccess and onResponseLocal are empty, and an error
        // just hides the progress dialog and toasts the message.
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            // Rebuilds datas from scratch (main account first, then each server member decoded by
            // Gson) and then opens the member popup anchored at tvName. A JSON failure after the
            // clear can leave datas holding only the main account, so the next tap shows the popup
            // without fetching again.
            private void queryResponse(String response) {
                hideProgressDialog();
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(),
                        response);
                if (jsonData != null) {
                    try {
                        datas.clear();
                        datas.add(mUserManager.getMainUserCached()); // 家庭成员列表的第一项为当前主账号
                        JSONArray jsonArray = jsonData.getJSONArray("data");

                        Gson gson = new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Person member = gson.fromJson(
                                    jsonObject.toString(), Person.class);
                            datas.add(member);
                        }
                        Logger.e(" datas.size() after ", "datas.size()" + datas.size());
                        chooseMember(tvName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onResult(String response) {
                queryResponse(response);
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String message) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }
        });
        rq_type = new JsonRequestProxy(getActivity(), URL.queryArchiveType(mUserManager.getToken()));
        // As with the member query, only onResult is handled; an error shows a toast and nothing
        // is cached.
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            // Clears and refills the static RecordTypeMap (type id to name), which other code can
            // read, and appends each type to typeLists before opening the choice dialog.
            private void typeResponse(String response) {
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(),
                        response);
                if (jsonData != null) {
                    try {
                        JSONArray jsonArray = jsonData.getJSONArray("data");
                        RecordTypeMap.recordTypeMap.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            String typeId = data.getString("typeId");
                            String typeName = data.getString("typeName");
                            ReportType mType = new ReportType();
                            mType.typeId = typeId;
                            mType.typeName = typeName;
                            RecordTypeMap.recordTypeMap.put(mType.typeId, mType.typeName);
                            typeLists.add(mType);
                        }
                        showChooseTypeDialog();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResult(String response) {
                typeResponse(response);
            }

            @Override
            public void onResponseSuccess(String message) {

            }

            @Override
            public void onResponseLocal(String message) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
            }
        });
    }

    /**
     * A pending query is cancelled before posting, so repeated taps or RefreshMember events do not
     * stack requests. The member id is preferred and the person id is the fallback: main account
     * with memberIdNo 0 and personIdNo 101 sends "101".
     */
    private void rqQuery() {
        showProgressDialog("请稍后...");
        rq_query.cancel();
        HashMap<String, String> postData = new HashMap<String, String>();
        String memberId = "";
        if (person.getMemberIdNo() == 0) {
            memberId = person.getPersonIdNo() + "";
        } else {
            memberId = person.getMemberIdNo() + "";
        }
        postData.put("personIdNo", memberId);
        rq_query.post(postData);
    }

    /**
     * The type query is posted with an empty body.
     */
    private void rqType() {
        rq_type.cancel();
        HashMap<String, String> postData = new HashMap<String, String>();
        rq_type.post(postData);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Request code 3 is the one onActivityResult matches to read back the picked hospital.
            case R.id.layHospital:
                // 选择医院
                Intent intent = new Intent(getActivity(), ChooseHospitalActivity.class);
                intent.putExtra("remoteMedicineSign", false);
                intent.putExtra("changeCityEnable", true);
                intent.putExtra("physicalServiceSign", true);
                intent.putExtra("provinceCode", HomeFragment.provinceCode);
                intent.putExtra("cityCode", HomeFragment.cityCode);
                getActivity().startActivityForResult(intent, 3);
                break;
            case R.id.btnOK:
                if (judge()) {
                    rqSave();
                }
                break;
            // First tap fetches members, and the response opens the popup; later taps reuse the
            // cached list.
            case R.id.layoutName:
                if (datas.isEmpty()) {
                    rqQuery();
                } else {
                    chooseMember(layoutName);
                }
                break;
            case R.id.layDate:
                chooseDay();
                break;
            // Same fetch-once pattern as the member row.
            case R.id.layType:
                if (typeLists.isEmpty()) {
                    rqType();
                } else {
                    showChooseTypeDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the date picker on the last picked date, or on today's date while none has been
     * picked; in edit mode that means today's date until a date is picked here. Calendar.MONTH is
     * zero-based, hence the +1, and month and day are zero-padded to build yyyyMMdd: month 3, day
     * 5 gives "0305" after the year.
     */
    private void chooseDay() {
        // 通过Calendar获取系统时间
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        String mMonth = month < 10 ? "0" + month : month + "";
        String mDay = day < 10 ? "0" + day : day + "";
        selectedTime = calendar.getTimeInMillis();
        final String defaultTime = year + mMonth + mDay;
        String dateTime;
        if (!StringUtil.isEmpty(tranferTime)) {
            dateTime = tranferTime;
        } else {
            dateTime = defaultTime;
        }
        final MyDatePickerDialog dialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, dateTime);
        dialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int startYear, int startMonth, int startDay) {
                // The callback arguments are not used; the values are read back from the dialog's
                // current time.
                MyDatePickerDialog.DatePickBean datePickBean = dialog.getCurrentTime();
                year = datePickBean.year;
                month = datePickBean.month;
                day = datePickBean.day;
                dateBean = dialog.getCurrentTime();
                updateTime();
            }
        });
        dialog.show();
    }

    /**
     * Writes tvDate without zero-padding (month 3, day 5 gives 3月5日). rqSave can still parse it
     * because SimpleDateFormat ignores the letter count of a number field that a non-digit
     * follows. Calendar months are zero-based, hence month - 1, and tranferTime is refreshed so
     * the next chooseDay starts on this date.
     */
    private void updateTime() {
        String date = dateBean.year + "年" + dateBean.month + "月" + dateBean.day
                + "日";
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.YEAR, dateBean.year);
        startCalendar.set(Calendar.MONTH, dateBean.month - 1);
        startCalendar.set(Calendar.DATE, dateBean.day);
        selectedTime = startCalendar.getTimeInMillis();
        tvDate.setText(date);
        tranferTime = sdf.format(dateBean.getTime());
    }

    /**
     * Converts the dialog's three strings to ints, so Integer.parseInt throws
     * NumberFormatException on non-numeric text. It writes tvDate zero-padded, in the same pattern
     * rqSave parses.
     */
    private void showChooseDateDialog() {
        ChooseDateDialog dialog = new ChooseDateDialog(getActivity());
        dialog.setOnDataChangedListener(new ChooseDateDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String year, String month, String day) {
                int yearInt = Integer.parseInt(year);
                int monthInt = Integer.parseInt(month);
                int dayInt = Integer.parseInt(day);
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, yearInt);
                calendar.set(Calendar.MONTH, monthInt - 1);
                calendar.set(Calendar.DATE, dayInt);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                tvDate.setText(sdf.format(new Date(calendar.getTimeInMillis())));
            }
        });
        dialog.show();
    }

    /**
     * btnOK gets its listener in initView; these four rows share the onClick switch.
     */
    private void setListeners() {
        layoutName.setOnClickListener(this);
        layHospital.setOnClickListener(this);
        layType.setOnClickListener(this);
        layDate.setOnClickListener(this);
    }

    /**
     * Names are copied by index so a dialog position maps straight back to typeLists; only the
     * tvType text is set here, not the type field.
     */
    private void showChooseTypeDialog() {
        final String[] types = new String[typeLists.size()];
        for (int i = 0; i < typeLists.size(); i++) {
            types[i] = typeLists.get(i).typeName;
        }
        final ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn, types);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int position) {
                String typeStr = types[position];
                tvType.setText(typeStr);
            }
        });
        dialog.show();
    }

    /**
     * 展示类型数据
     *
     * @param parent
     */
    private void chooseType(View parent) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.health_choice_type, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        PopupWindow mPopupWindow = new PopupWindow(view, dm.widthPixels / 2,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setContentView(view);
        initType(mPopupWindow, view);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(parent);
    }

    private void initType(final PopupWindow mPopupWindow, View contentView) {
        final ListView lv = (ListView) contentView.findViewById(R.id.listview);
        RecordTypeAdapter adapter = new RecordTypeAdapter(typeLists,
                getActivity());
        lv.setAdapter(adapter);
        adapter.setCallBack(new RecordTypeAdapter.CallBack() {

            @Override
            public void select(int position, ReportType type1) {
                // The chosen type is kept in the field and shown in tvType before the popup
                // closes.
                type = type1;
                tvType.setText(type.typeName);
                lv.setSelection(position);
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 展示家庭成员数据
     *
     * @param parent
     */
    private void chooseMember(View parent) {
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.health_choice_member, null);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        PopupWindow mPopupWindow = new PopupWindow(view, dm.widthPixels / 2,
                dm.heightPixels / 3, false);
        mPopupWindow.setContentView(view);
        initMember(mPopupWindow, view);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(parent);
    }

    private void initMember(final PopupWindow mPopupWindow, View contentView) {
        View layoutAdd = contentView.findViewById(R.id.layout_add);// 添加家庭成员
        final ListView ls = (ListView) contentView.findViewById(R.id.listview);
        final HealthExamAdapter adapter = new HealthExamAdapter(datas, getActivity());
        ls.setAdapter(adapter);
        adapter.setCallBack(new HealthExamAdapter.CallBack() {

            @Override
            public void select(int position, Person mPerson) {
                // The picked person replaces the current subject, so the next save uses this
                // person's id, name and sex.
                person = mPerson;
                tvName.setText(person.getPersonName());
                personIdNo = person.getMemberIdNo();
                // A family member's report is filed under the member id; the main account keeps
                // its own id. rqSave sends this value as personIdNo.
                if (personIdNo != 0) {
                    person.setPersonIdNo(personIdNo);
                }
                ls.setSelection(position);
                mPopupWindow.dismiss();
            }
        });
        // Opening the add screen closes the popup; the list is reloaded only when a RefreshMember
        // event reaches onRefreshMember.
        layoutAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
    }

    /**
     * 医院选择返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.e("onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        if (requestCode == 3
                && resultCode == RESULT_OK) {

            Hospital hospital = (Hospital) data.getSerializableExtra("hospital");
            if (hospital != null) {
                mHospitalId = hospital.getHospitalCode();
                mHospitalName = hospital.getHospitalName();
                etHospitalName.setText(hospital.getHospitalName());
                KeyBoardUtil.hideKeyBoard(etHospitalName);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember member) {
        // Reloads the member list, and the response then opens the member popup at tvName again.
        rqQuery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(WriteReportLastStepActivity.this);
    }
}
