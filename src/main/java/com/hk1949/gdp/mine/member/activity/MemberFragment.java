/*
 * Collects a contact's name, ID number, phone, region and street address in a form and submits
 * them as a new friend for the logged-in user. initViews inflates the layout, finds the fields,
 * builds the request proxy and wires the click handler. On confirm, the phone number is checked
 * and the field values are posted through one shared JsonRequestProxy. On a successful reply the
 * host activity is finished and a RefreshFriendBean event is broadcast. The region text comes from
 * a city-picker dialog that is created on first use and then reused.
 */
package com.hk1949.gdp.mine.member.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.event.RefreshFriendBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.ChooseCityDialog2;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class MemberFragment extends BaseFragment implements View.OnClickListener {
    private EditText etName;
    private EditText etId;
    private EditText etPhone;
    private EditText etDetailAddress;
    private TextView tvZone;
    private Button btnConfirm;
    private Button btnReset;
    private RelativeLayout layoutZone;
    /**
     * Created lazily on the first tap on the region row and kept for later taps, so the picker and
     * its listener are built only once per fragment.
     */
    private ChooseCityDialog2 dialog;
    private UserManager mUserManager;
    /**
     * Built once in initRQs with the token current at that moment; every submit reuses this proxy
     * and its response listener.
     */
    private JsonRequestProxy rq_add;

    @Override
    public void initViews() {
        mUserManager = UserManager.getInstance(getActivity());
        setRootView(inflate(R.layout.activity_add_friends));
        etName = (EditText) findViewById(R.id.et_name);
        etId = (EditText) findViewById(R.id.et_id);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDetailAddress = (EditText) findViewById(R.id.et_address);
        tvZone = (TextView) findViewById(R.id.tv_zone);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnReset = (Button) findViewById(R.id.btn_reset);
        layoutZone = (RelativeLayout) findViewById(R.id.layout_zone);
        // Requests are set up before listeners, so rq_add is never null when the confirm button is
        // tapped.
        initRQs();
        setListeners();
    }

    @Override
    public void initRQs() {
        rq_add = new JsonRequestProxy(URL.addFriends(mUserManager.getToken()));
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                addResponse(result);
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseLocal(String result) {

            }

            // Acts only when JsonUtil reports success; then it shows a toast, closes the host
            // activity and tells friend-list subscribers to reload.
            private void addResponse(String data) {

                // A null from getSuccess means the reply was not a success, so the form stays open
                // with its input intact.
                if (JsonUtil.getSuccess(getActivity(), data) == null) {
                    return;
                }
                ToastFactory.showToast(getActivity(), "添加好友成功");
                getActivity().finish();
                //通知刷新
                EventBus.getDefault().post(new RefreshFriendBean());
            }
        });
    }

    /**
     * Calls cancel on the shared proxy before posting, then sends all five fields as one form map.
     */
    private void rqAdd() {
        rq_add.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobilePhone", etPhone.getText().toString());
        params.put("personName", etName.getText().toString());
        // Region and street are joined with no separator, e.g. a picked region text of "AB" and
        // street "12 X Road" give "AB12 X Road"; an empty region yields just the street.
        params.put("address", tvZone.getText().toString() + etDetailAddress.getText().toString());
        // The logged-in user's person id goes as personIdNo, while the typed ID number goes
        // separately as idNo.
        params.put("personIdNo", mUserManager.getPersonId() + "");
        params.put("idNo", etId.getText().toString());

        rq_add.post(params);
    }

    /**
     * Only the phone field is validated; name, ID and address are read but any value, including
     * empty, passes.
     */
    private boolean vertifyInfo() {
        String name = etName.getText().toString();
        String id = etId.getText().toString();
        String phone = etPhone.getText().toString();
        String detailAddress = etDetailAddress.getText().toString();
        String zone = tvZone.getText().toString();
        // matches needs the whole string to fit, so the number must be exactly 11 digits starting
        // with 1; "12345678901" passes, while "2345678901" (10 digits) or "123-4567890" fails.
        if (TextUtils.isEmpty(phone) || !phone.matches("[1]\\d{10}")) {
            ToastFactory.showToast(getActivity(), "请填写正确的手机号码");
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                if (vertifyInfo()) {
                    rqAdd();
                }
                break;
            case R.id.btn_reset:
                // Reset empties every input, including the region text set by the picker, but
                // keeps the dialog instance and its last selection.
                etName.setText("");
                etId.setText("");
                etPhone.setText("");
                etDetailAddress.setText("");
                tvZone.setText("");
                break;
            case R.id.layout_zone:
                // First tap builds the dialog with its listener and shows it; later taps only call
                // show when it is not already visible, avoiding a second show on an open dialog.
                if (dialog == null) {
                    dialog = new ChooseCityDialog2((BaseActivity) getActivity(), R.style.dialog_warn);
                    dialog.setOnDataChangedListener(new ChooseCityDialog2.OnDataChangedListener() {
                        @Override
                        public void onDataChanged(String province, String city, String zone) {
                            // Province, city and zone names are concatenated with no spaces, and
                            // this text later becomes the start of the posted address.
                            tvZone.setText(province + city + zone);
                            Logger.e("onDataChanged province " + province + " city " + city + " zone " + zone);
                        }

                        @Override
                        public void onCodeChanged(String provinceCode, String cityCode, String zoneCode) {

                        }
                    });
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void setListeners() {
        btnConfirm.setOnClickListener(this);
        btnReset.setOnClickListener(this);
        layoutZone.setOnClickListener(this);
    }
}
