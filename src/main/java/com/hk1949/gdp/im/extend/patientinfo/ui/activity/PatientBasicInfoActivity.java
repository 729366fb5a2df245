/*
 * Shows the basic-information sections for the person id held by mUserManager. onCreate binds
 * views, sets up the title bar, builds one JSON GET request and fires it. onResult then parses the
 * reply into PatientInfoBean items for the list adapter. When the screen is opened from a message,
 * the title's right area is hidden; otherwise its right click returns the person id as a result
 * and closes the screen.
 */
package com.hk1949.gdp.im.extend.patientinfo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.im.extend.patientinfo.data.model.PatientInfoBean;
import com.hk1949.gdp.im.extend.patientinfo.data.net.PatientInfoUrl;
import com.hk1949.gdp.im.extend.patientinfo.ui.adapter.PatientInfoAdapter;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

public class PatientBasicInfoActivity extends NewBaseActivity {

    public static final String KEY_PATIENT_ID = "key_patient_id";
    public static final String KEY_IS_FROM_MESSAGE = "key_is_from_message";

    CommonTitle ctTitle;
    ListView lvPatientInfo;

    private List<PatientInfoBean> patientInfos;
    private PatientInfoAdapter patientInfoAdapter;

    JsonRequestProxy rq_info;

    private boolean isFromMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_basic_info);
        // Binding must come before initView, which dereferences ctTitle; without it both view
        // fields stay null.
        ButterKnife.bind(this);

        // Defaults to false when the extra is absent, leaving the title's right area as the layout
        // defines it.
        isFromMessage = getIntent().getBooleanExtra(KEY_IS_FROM_MESSAGE, false);

        initView();
        initValue();
        initEvent();
        initRequest();

        // rq_info is assigned only in initRequest, so this call depends on the init order above.
        rq_info.get();
    }

    @Override
    protected void initView() {
        if (isFromMessage) {
            ctTitle.showRightLay(false);
        }

        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent();
                intent.putExtra("title", "基本情况");
                // Concatenating with an empty string sends the id as a String extra, so 42 becomes
                // "42".
                intent.putExtra("content", mUserManager.getPersonId() + "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initRequest() {
        // The URL is built once here from the current person id and token; the request reuses that
        // string each time it is sent.
        rq_info = new JsonRequestProxy(
                getActivity(),
                PatientInfoUrl.queryPatientInfo(mUserManager.getPersonId(), mUserManager.getToken(getActivity()))
        );
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String msg) {

            }

            @Override
            public void onResponseError(String msg) {

            }

            @Override
            public void onResponseLocal(String url) {

            }

            @Override
            public void onResult(String result) {
                String resultStr = mDataParser.getValue(
                        result,
                        "result",
                        String.class
                );
                // Comparing from the literal side tolerates a null resultStr; any value other than
                // "success" leaves the list untouched.
                if ("success".equals(resultStr)) {
                    String data = mDataParser.getValue(
                            result,
                            "data",
                            String.class
                    );
                    patientInfos = mDataParser.parseList(data, PatientInfoBean.class);

                    // A null or empty parse sets no new adapter, so whatever the list already
                    // shows stays in place.
                    if (patientInfos != null && patientInfos.size() > 0) {
                        patientInfoAdapter = new PatientInfoAdapter(getActivity(), patientInfos);
                        lvPatientInfo.setAdapter(patientInfoAdapter);
                    }
                }
            }
        });
    }

    @Override
    protected void initEvent() {

    }
}
