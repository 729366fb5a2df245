/*
 * Sends an amount of the virtual currency to a chosen member. The user picks the recipient through
 * ChooseMemberActivity and sets the amount in etCount by typing or with add and reduce. The amount
 * allows at most two decimals. Each onResume refreshes the balance through GetCloudBusiness.
 * Confirm runs vertifyInfo and then a confirmation dialog, and only the dialog's confirm button
 * calls rqGive. A successful reply shows a toast and closes the screen.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.mine.member.activity.ChooseMemberActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.KeyboardPatch;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONObject;

public class WithDrawalsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key the picker's result uses to return the recipient type, read in onActivityResult.
     */
    public static final String KEY_DISPATCH_PERSON_TYPE = "key_dispatch_person_type";

    private RelativeLayout layoutGive;
    private TextView tvAdd, tvReduce, tvName, tvCloudCount;
    private EditText etCount;
    private Button btnConfirm;
    private UserManager mUserManager;
    /**
     * Working value for add and reduce; rqGive sends the etCount text instead.
     */
    private double count = 1d;
    /**
     * Balance from the last non-negative GetCloudBusiness callback. It is 0 until then, so
     * vertifyInfo rejects any positive amount before the first reply.
     */
    private double cloudCount; //我的彩朵个数

    private GetCloudBusiness mGetCloudBusiness;
    private JsonRequestProxy rq_give;
    /**
     * -1 means no recipient is picked yet; vertifyInfo refuses to send while it is -1.
     */
    private int memberIdNo = -1; //联系人id
    private int linkmanIdNo = 0; //联系人id
    /**
     * Only set here, so rqGive always sends 0 as personType.
     */
    private int personType = 0;

    private int dispatchPersonType = 0;
    KeyboardPatch patch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_drawals);
        mUserManager = UserManager.getInstance();
        initView();
        initValue();
        initEvent();
        setListeners();
        // initRQs creates mGetCloudBusiness, and onCreate finishes before onResume, so
        // sendDefaultRQ never meets a null field.
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("赠送彩云");
        layoutGive = (RelativeLayout) findViewById(R.id.layout_give);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvReduce = (TextView) findViewById(R.id.tv_reduce);
        etCount = (EditText) findViewById(R.id.et_count);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCloudCount = (TextView) findViewById(R.id.tv_cloud_count);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        patch = new KeyboardPatch(getActivity(), findViewById(R.id.scroll_view));
        patch.enable();
    }

    private void initValue() {
        // Seeds the amount with "1.00" only when the field starts empty, then moves the cursor to
        // the end.
        if (StringUtil.isNull(etCount.getText().toString()))
            etCount.setText("1.00");
        setCursorPos();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.layout_give:
                intent = new Intent(getActivity(), ChooseMemberActivity.class);
                // The current memberIdNo and linkmanIdNo are passed to the picker; selfEnable
                // false tells it the user may not pick themself.
                intent.putExtra("memberIdNo", memberIdNo);
                intent.putExtra("selfEnable", false); //不能选择自己
                intent.putExtra("linkmanIdNo", linkmanIdNo);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_add:
                // The typed text goes through NumberUtil.formatValue before parsing; the sum is
                // formatted again for display, and the cursor moves to the end.
                count = Double.parseDouble(NumberUtil.formatValue(etCount.getText().toString())) + 1;
                etCount.setText(NumberUtil.formatValue(count));
                setCursorPos();
                break;
            case R.id.tv_reduce:
                // The guard and the new value both use the typed value; text that is no number
                // is left as it is.
                try {
                    count = Double.parseDouble(etCount.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                if (count == 1)
                    return;
                // Any value above 1 drops by exactly one. For example, 3.00 becomes 2.00, and 1.5
                // becomes 0.5.
                if (count > 1) {
                    count = count - 1;
                    etCount.setText(NumberUtil.formatValue(count));
                    setCursorPos();
                }
                break;
            case R.id.btn_confirm:
                if (vertifyInfo())
                    showConfirmDialog();
                break;
        }
    }

    private void initEvent() {
        etCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text is left alone, so the user can clear the field; vertifyInfo rejects
                // it later.
                if (!s.toString().equals("")) {
                    setCursorPos();
                    int pointIndex = s.toString().indexOf(".");
                    // pointIndex > 0 skips text with no point, and also text that starts with one.
                    if (pointIndex > 0) {
                        // Example "12.345": the point is at 2 and the length is 6, so 6 - 2 = 4 >
                        // 3 and the character at 5 is deleted. The edit calls this watcher again,
                        // and "12.34" gives 3, which stops it. Longer tails lose one digit per
                        // pass.
                        if (s.toString().length() - pointIndex > 3)//小数点后最多两位
                            s.delete(pointIndex + 3, pointIndex + 4);
                    }
                }
            }
        });
    }

    private void setCursorPos() {
        // Keeps the cursor after the last character, so typed digits append and the watcher's trim
        // acts at the end.
        etCount.setSelection(etCount.getText().toString().length());
    }

    private void setListeners() {
        tvAdd.setOnClickListener(this);
        tvReduce.setOnClickListener(this);
        layoutGive.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void initRQs() {
        mGetCloudBusiness = new GetCloudBusiness(getActivity());
        mGetCloudBusiness.setListener(new GetCloudBusiness.IGetCloudCount() {
            @Override
            public void getCloudCount(double count) {
                // A negative count is ignored, keeping the previous balance and label.
                if (count < 0) {
                    return;
                }
                cloudCount = count;
                tvCloudCount.setText("我目前的彩云：" + NumberUtil.formatValue(cloudCount) + "朵");
            }
        });

        rq_give = new JsonRequestProxy(URL.giveCloud(mUserManager.getToken()));
        rq_give.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                // Server error text is shown as a toast as it is.
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                JSONObject success = JsonUtil.getSuccess(getActivity(), response);
                // The screen stays open when getSuccess yields null.
                if (success != null) {
                    ToastFactory.showToast(getActivity(), "赠送成功");
                    finish();
                }
            }
        });
    }

    private void rqGive() {
        rq_give.cancel();
        HashMap<String, String> params = new HashMap<>();
        params.put("personIdNo", "" + mUserManager.getPersonId());
        // Sends the raw field text, already checked by vertifyInfo, not the count field.
        params.put("dispatchCloudNumber", etCount.getText().toString());
        // The recipient label may hold the phone number when the picker returned no name.
        params.put("dispatchPersonName", tvName.getText().toString());
        params.put("dispatchPersonIdNo", "" + memberIdNo);
        params.put("dispatchPersonType", "" + dispatchPersonType);
        params.put("dispatchCloudTime", "" + System.currentTimeMillis());
        params.put("personType", "" + personType);
        rq_give.post(params);
    }

    private void showConfirmDialog() {
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认赠送彩云？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request; cancel only dismisses, so nothing is sent.
                dialog.dismiss();
                rqGive();
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Runs only for request code 1 with RESULT_OK; on any other result the previous
                // recipient stays.
                String name = data.getStringExtra("name");
                String phone = data.getStringExtra("phone");
                linkmanIdNo = data.getIntExtra("linkmanIdNo", 0);
                // Shows the phone instead when StringUtil.isNull reports the name as missing.
                tvName.setText(StringUtil.isNull(name) ? phone : name);
                // Defaults to -1 when the extra is absent, which keeps vertifyInfo blocking.
                memberIdNo = data.getIntExtra("memberIdNo", -1);
                dispatchPersonType = data.getIntExtra(KEY_DISPATCH_PERSON_TYPE, 0);
            }
        }
    }

    private boolean vertifyInfo() {
        // A recipient needs both a shown name and a memberIdNo other than -1.
        if (TextUtils.isEmpty(tvName.getText().toString()) || memberIdNo == -1) {
            ToastFactory.showToast(getActivity(), "请选择赠送的人员");
            return false;
        }
        // A lone "." is rejected here, because Double.parseDouble would throw on it below.
        if (etCount.getText().toString().equals("") || etCount.getText().toString().equals(".")) {
            Toast.makeText(getActivity(), "赠送的彩云个数不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The amount may equal the balance but not exceed it. For example, 5.50 against a balance
        // of 5 is refused.
        if (Double.parseDouble(etCount.getText().toString()) > cloudCount) {
            Toast.makeText(getActivity(), "您的彩云个数不够，请再次购买", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen comes forward, including on return from the
        // member picker.
        mGetCloudBusiness.sendDefaultRQ();
    }
}
