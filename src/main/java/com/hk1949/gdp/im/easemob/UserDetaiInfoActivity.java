/*
 * Shows a titled list of the doctors passed in the KEY_DOCTOR intent extra, using
 * GroupChatItemAdapter. onCreate runs the init steps only when getAndVerifyLaunchParams finds that
 * extra, so a launch without it shows only the bare layout, with no adapter or title listener.
 * initRequest loads nothing, so the list shows only the passed doctors.
 */
package com.hk1949.gdp.im.easemob;

import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.im.ui.adapter.GroupChatItemAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class UserDetaiInfoActivity extends NewBaseActivity {

    public static final String KEY_DOCTOR = "key_doctor";

    private List<DoctorBean> doctors = new ArrayList<>();
    private GroupChatItemAdapter mGroupChatItemAdapter;

    private CommonTitle commonTitle;
    private ListView lvMember;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detai_info);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // The cast assumes the sender put a List of DoctorBean. A missing extra gives null, which
        // stops onCreate's setup.
        doctors = (List<DoctorBean>) getIntent().getSerializableExtra(KEY_DOCTOR);
        if (doctors == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvMember = (ListView) findViewById(R.id.lv_member);
    }

    @Override
    protected void initValue() {
        mGroupChatItemAdapter = new GroupChatItemAdapter(getActivity(), doctors);
        lvMember.setAdapter(mGroupChatItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }

}
