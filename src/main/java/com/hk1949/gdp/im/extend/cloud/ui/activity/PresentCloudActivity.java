/*
 * Screen where the user enters an amount of clouds and a comment for a chat partner. onCreate
 * reads chatPerson and chatWithID from the intent, then runs initView, initValue, initEvent and
 * initRequest in that order, because the listeners use the views and the record set up before
 * them. The Next button is enabled only while the amount field is non-blank. Tapping it stores the
 * amount, rejects zero and asks for confirmation. Confirming fills the record and posts it through
 * MoneyRequester; on success the amount and the comment go back to the caller with RESULT_OK, and
 * the screen closes.
 */
package com.hk1949.gdp.im.extend.cloud.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.im.extend.cloud.business.request.MoneyRequester;
import com.hk1949.gdp.im.extend.cloud.business.response.OnGiveCloudListener;
import com.hk1949.gdp.im.extend.cloud.data.model.CloudRecord;
import com.hk1949.gdp.mine.setting.activity.TypeRuleDetailActivity;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.PublicUnOpenedDialog;
import com.hk1949.gdp.widget.WRDialog;

/**
 * 赠送彩云界面
 */
public class PresentCloudActivity extends NewBaseActivity {
    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        etCloudCount = (EditText) findViewById(R.id.et_cloud_count);
        etContent = (EditText) findViewById(R.id.et_content);
        caiyunGuize = (TextView)findViewById(R.id.caiyun_guize);
        btnNext = (Button) findViewById(R.id.btn_next);
        // Starts disabled until the text watcher sees a non-blank amount.
        btnNext.setEnabled(false);
    }

    @Override
    protected void initValue() {
        cloud = new CloudRecord();
        dialog = new PublicUnOpenedDialog(getActivity(), R.style.dialog_warn);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty text becomes "0.00", which parses to 0.0 and is then rejected by
                // vertifyInfo.
                cloud.setDispatchCloudNumber(Double.valueOf(StringUtil.isNull(etCloudCount.getText().toString()) ? "0.00":etCloudCount.getText().toString()));
                if (vertifyInfo()) {

                    // The message shows the field text as typed, not the parsed number.
                    final WRDialog dialog = DialogFactory.showNormalDialog(getActivity(), "彩云赠送",
                            "您将赠送" + etCloudCount.getText().toString() + "朵彩云给" + chatPerson.getNickname()+"\n"
                                    + "彩云赠送后将无法撤回！");
                    dialog.setChoiceOneButton("取消", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The remaining fields are filled only now, so the time stamp is the
                            // moment of confirmation.
                            presentCloud();
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        etCloudCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps the button disabled when the field holds only spaces.
                if (StringUtil.isNull(etCloudCount.getText().toString().trim())) {
                    btnNext.setEnabled(false);
                } else {
                    btnNext.setEnabled(true);
                }
            }
        });

        caiyunGuize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TypeRuleDetailActivity.class);
                intent.putExtra("key_type", 4);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        moneyRequester = new MoneyRequester();
    }

    private boolean vertifyInfo() {
        // Only exactly zero is rejected; this covers an empty field, since it was parsed from
        // "0.00".
        if (cloud.getDispatchCloudNumber() == 0.0) {
            Toast.makeText(getActivity(), "请输入赠送的彩云个数", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 赠送彩云
     */
    private void presentCloud() {
        // personType is private and is assigned nowhere in this class, so it holds the int default
        // 0.
        cloud.setPersonType(personType);
        cloud.setPersonIdNo(mUserManager.getPersonId());

        // The chat partner's ID must be a decimal integer string, or parseInt throws.
        cloud.setDispatchPersonIdNo(Integer.parseInt(chatPerson.getPersonId()));
        cloud.setDispatchPersonName(chatPerson.getNickname());
        // Requires chatWithID from the intent to be non-null.
        if (chatWithID.startsWith("doctor_")) {//对象是医生
            cloud.setDispatchPersonType(1);
        } else {
            cloud.setDispatchPersonType(0);
        }
        cloud.setDispatchCloudTime(System.currentTimeMillis());

        // 赠送彩云
        moneyRequester.giveCloud(mUserManager.getToken(getActivity()), cloud, new OnGiveCloudListener() {
            @Override
            public void onGiveCloudSuccess(CloudRecord cloudRecord) {
                Toast.makeText(getActivity(), "彩云赠送成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // The amount returned is the one echoed by the server, not the typed text.
                intent.putExtra("cloudNum", cloudRecord.getDispatchCloudNumber());
                // The comment goes back to the caller only through the result intent; it is not
                // set on the record sent to the server.
                intent.putExtra("content", etContent.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onGiveCloudFail(Exception e) {
                // Falls back to fixed text when the exception has no message.
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "彩云赠送失败" : e.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_present_cloud);
        // The caller must supply the extras "chatPerson" and "chatWithID"; both are read before
        // the init steps that use them.
        chatPerson = (ChatPerson) getIntent().getSerializableExtra("chatPerson");
        chatWithID= getIntent().getStringExtra("chatWithID");
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (moneyRequester != null) {
            moneyRequester.cancelAllRequest();
        }
    }


    public static final String KEY_PERSON = "key_person";

    private static int personType;// 赠送人类型
    private PublicUnOpenedDialog dialog;
    private CommonTitle commonTitle;
    private EditText etCloudCount;// 彩云个数
    private EditText etContent;//评论
    private TextView caiyunGuize;
    private Button btnNext;//确定赠送彩云

    /**
     * One record is reused across taps: each tap overwrites the amount, and presentCloud
     * overwrites the other fields before sending.
     */
    private CloudRecord cloud;

    private ChatPerson chatPerson;
    private String chatWithID;//聊天对象ID

    private MoneyRequester moneyRequester;

}
