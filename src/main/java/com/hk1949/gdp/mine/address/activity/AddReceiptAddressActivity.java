/*
 * Creates a new delivery address, or edits one passed in as the "AddressEntity" extra; onCreate
 * picks the mode once, from whether that extra is present. In edit mode only rq_update is built
 * and init fills the form from the entity; in add mode only rq_add is built. The Save action in
 * the title bar runs validate and then posts a JSON body through the request that matches the
 * mode, so the other proxy is never touched. A successful reply sets RESULT_OK, finishes the
 * screen and posts RefreshAddress on the default EventBus for any subscribers.
 */
package com.hk1949.gdp.mine.address.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.event.RefreshAddress;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.ChooseCityDialog2;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class AddReceiptAddressActivity extends BaseActivity {
    private EditText etName;
    private EditText etPhone;
    private EditText etDetailAss;
    /**
     * Only one of these is ever created, the one matching the mode set by addressEntity.
     */
    private JsonRequestProxy rq_add, rq_update;
    private UserManager mUserManager;
    /**
     * The chosen region, filled by ChooseCityDialog2 or copied from the entity being edited; init
     * starts all three as empty strings.
     */
    private String sProvince, sCity, sZone;
    /**
     * Null in add mode and non-null in edit mode; every mode branch in this class tests this
     * field.
     */
    private AddressEntity addressEntity;
    private ChooseCityDialog2 dialog;
    private TextView tvSelectAddress;
    private ToggleButton btnSettingDefault;
    /**
     * flag holds the "defaultSign" extra and bool goes into the update result, while the default
     * switch itself is set from the entity in init.
     */
    private Boolean flag = false;
    private Boolean bool = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receipt_address);
        mUserManager = UserManager.getInstance(getActivity());
        // Read before initView, because both the title and the choice of request depend on it.
        addressEntity = (AddressEntity) getIntent().getSerializableExtra("AddressEntity");
        flag = getIntent().getBooleanExtra("defaultSign", false);
        Logger.e("rose", " getBooleanExtra== " + flag);
        initView();
        if (addressEntity != null) {
            updateRQs();
        } else {
            initRQs();
        }
        // Runs after initView because it writes into the views found there.
        init();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        if (addressEntity != null) {
            setTitle("编辑收货地址");
        } else {
            setTitle("添加收货地址");
        }
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        etName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDetailAss = (EditText) findViewById(R.id.et_detail_address);
        tvSelectAddress = (TextView) findViewById(R.id.tv_select_address);
        btnSettingDefault = (ToggleButton) findViewById(R.id.btn_setting_default);
        tvSelectAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog is built on the first tap and reused afterwards, so its choices
                // survive reopening; a tap while it is showing does nothing.
                if (dialog == null) {
                    dialog = new ChooseCityDialog2(getActivity(), R.style.dialog_warn);
                    dialog.setOnDataChangedListener(new ChooseCityDialog2.OnDataChangedListener() {

                        @Override
                        public void onDataChanged(String province, String city, String zone) {
                            // Each pick overwrites all three region fields and the label together;
                            // province A, city B and zone C show as "A B C".
                            tvSelectAddress.setText(province + " " + city + " " + zone);
                            sProvince = province;
                            sCity = city;
                            sZone = zone;
                            Logger.e("province " + sProvince + " city " + sCity + " zone " + sZone);
                        }

                        @Override
                        public void onCodeChanged(String province, String city, String zone) {
                        }
                    });
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    private boolean validate() {
        // Spaces are removed only for the emptiness check, so a name made only of blanks is
        // refused; the consignee actually sent keeps its spaces.
        String name = etName.getText().toString().replace(" ", "");
        String phone = etPhone.getText().toString().trim();
        String detail_address = etDetailAss.getText().toString().replace(" ", "");
        Logger.e(" validate province " + sProvince + " city " + sCity + " zone " + sZone);
        if (TextUtils.isEmpty(name)) {
            ToastFactory.showToast(getActivity(), "请填写收货人姓名");
            return false;
        } else if (TextUtils.isEmpty(phone) || !phone.matches("[1]\\d{10}")) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        } else if (TextUtils.isEmpty(sProvince) && TextUtils.isEmpty(sCity) && TextUtils.isEmpty(sZone)) {
            ToastFactory.showToast(getActivity(), "请选择省、市、区");
            return false;
        } else if (TextUtils.isEmpty(detail_address)) {
            ToastFactory.showToast(getActivity(), "请填写详细地址");
            return false;
        }
        return true;
    }

    /**
     * Nothing is sent unless validate passes. The same addressEntity test that decided which proxy
     * was built picks the request here.
     */
    private void save() {
        if (validate()) {
            if (addressEntity != null) {
                rqUpdateAddress();
            } else {
                rqAddAddress();
            }
        }
    }

    private void initRQs() {
        rq_add = new JsonRequestProxy(URL.addAddress(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errorMsg);
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // On a null result nothing more happens and the screen stays open.
                org.json.JSONObject jData = JsonUtil.getSuccess(getActivity(), result);
                if (jData != null) {
                    AddressEntity address = new AddressEntity();
                    try {
                        org.json.JSONObject data = jData.getJSONObject("data");
                        // If "data" is missing, the exception is caught and the empty
                        // AddressEntity created above goes back to the caller instead.
                        address = parse(data);
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    // The caller gets the saved address, parsed from the reply, under
                    // "key_choosed_address" along with RESULT_OK.
                    intent.putExtra("key_choosed_address", address);
                    setResult(RESULT_OK, intent);
                    finish();
                    // finish only schedules the close, so this event is still posted after it.
                    EventBus.getDefault().post(new RefreshAddress());
                }
            }
        });
    }

    private void updateRQs() {
        rq_update = new JsonRequestProxy(URL.updateAddress(mUserManager.getToken()));
        rq_update.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
                // The error text passed in is not shown; a fixed failure message replaces it,
                // unlike in the add request.
                ToastFactory.showToast(getActivity(), "更新失败");
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                org.json.JSONObject jData = JsonUtil.getSuccess(getActivity(), result);
                if (jData != null) {
                    // Unlike the add request, no address is parsed from this reply; the caller
                    // gets RESULT_OK and the "bool" extra only.
                    Intent intent = new Intent();
                    intent.putExtra("bool", bool);
                    Logger.e("rq_update bool ", " 更新保存返回 的 bool 值 " + String.valueOf(flag));
                    setResult(RESULT_OK, intent);
                    ToastFactory.showToast(getActivity(), "更新成功");
                    finish();
                    EventBus.getDefault().post(new RefreshAddress());
                }
            }
        });
    }

    private void init() {
        // Empty strings rather than null, so in add mode the region check in validate sees all
        // three as empty until the dialog is used.
        sProvince = "";
        sCity = "";
        sZone = "";
        if (addressEntity != null) {
            etName.setText(addressEntity.getName());
            etPhone.setText(addressEntity.getPhone());
            etDetailAss.setText(addressEntity.getAddress());
            sProvince = addressEntity.getProvince();
            sCity = addressEntity.getCity();
            sZone = addressEntity.getCounty();
            tvSelectAddress.setText(sProvince + " " + sCity + " " + sZone);
            // The default switch starts from the stored flag of the address being edited; in add
            // mode it keeps the state from the layout.
            btnSettingDefault.setChecked(addressEntity.isDefaultSign());
        }
    }

    private void rqUpdateAddress() {
        showProgressDialog("请稍等...");
        // Calls cancel on the proxy before posting again, so an earlier save is not left pending
        // on it.
        rq_update.cancel();
        org.json.JSONObject jsonData = new org.json.JSONObject();
        try {
            jsonData.put("personIdNo", mUserManager.getPersonId() + "");
            jsonData.put("consignee", etName.getText().toString());
            // Province, city and county come from the fields, not from the label text shown to the
            // user.
            jsonData.put("province", sProvince);
            jsonData.put("city", sCity);
            jsonData.put("county", sZone);
            jsonData.put("streetAddress", etDetailAss.getText().toString());
            jsonData.put("mobilePhone", etPhone.getText().toString());
            // addressIdNo identifies which stored address is changed; it is the only key the add
            // body does not have.
            jsonData.put("addressIdNo", addressEntity.id);
            Logger.e("rqUpdateAddress", " 更新地址获取默认 flag " + flag);
            // The switch state is sent as a JSON boolean; the "defaultSign" extra read into flag
            // is only logged.
            jsonData.put("defaultSign", btnSettingDefault.isChecked());
            rq_update.post(jsonData);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    private void rqAddAddress() {
        showProgressDialog("请稍等...");
        rq_add.cancel();
        // Built the same way as the update body, but without addressIdNo.
        org.json.JSONObject jsonData = new org.json.JSONObject();
        try {
            jsonData.put("personIdNo", mUserManager.getPersonId() + "");
            jsonData.put("consignee", etName.getText().toString());
            jsonData.put("province", sProvince);
            jsonData.put("city", sCity);
            jsonData.put("county", sZone);
            jsonData.put("streetAddress", etDetailAss.getText().toString());
            jsonData.put("mobilePhone", etPhone.getText().toString());
            jsonData.put("defaultSign", btnSettingDefault.isChecked());
            rq_add.post(jsonData);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every value is read before any is assigned, so a missing or mistyped key leaves the returned
     * entity wholly at its defaults rather than half-filled.
     */
    private AddressEntity parse(org.json.JSONObject data) {
        AddressEntity address = new AddressEntity();
        try {
            // The id arrives as a JSON number and is stored as a string, so 42 becomes "42".
            String addressIdNo = String.valueOf(data.getInt("addressIdNo"));
            String consignee = data.getString("consignee");
            String province = data.getString("province");
            String city = data.getString("city");
            String county = data.getString("county");
            String streetAddress = data.getString("streetAddress");
            // zipCode is required here: if the reply lacks it, getString throws and no field is
            // set.
            String zipCode = data.getString("zipCode");
            String mobilePhone = data.getString("mobilePhone");
            Boolean defaultSign = data.getBoolean("defaultSign");

            address.address = streetAddress;
            address.phone = mobilePhone;
            address.province = province;
            address.city = city;
            address.county = county;
            address.zipcode = zipCode;
            address.name = consignee;
            address.id = addressIdNo;
            address.defaultSign = defaultSign;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return address;
    }
}
