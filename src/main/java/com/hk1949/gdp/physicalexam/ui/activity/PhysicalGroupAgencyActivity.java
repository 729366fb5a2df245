/*
 * Lists the hospitals of one group exam handed over by the launching screen, and opens the package
 * list for the tapped hospital. onCreate validates the launch extras first. Only with a nonzero
 * group id and a non-null hospital list does it build the views, bind the adapter and hook up
 * clicks; otherwise it shows a toast and finishes. No network requests are made here.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.ui.adapter.GroupHospitalAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.List;

public class PhysicalGroupAgencyActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private ListView lvPhysicalHospital;
    /**
     * Extra keys written by PhysicalGroupActivity when a group has zero hospitals or two or more.
     */
    public static final String KEY_PHYSICAL_GROUP_ID = "key_physical_group_id";
    public static final String KEY_HOSPITAL = "key_hospital";

    private GroupHospitalAdapter groupHospitalAdapter;
    private int groupId;
    private List<Hospital> hospitalLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_group_agency);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        // A default of 0 stands for "missing", so a group id of 0 is rejected.
        groupId = getIntent().getIntExtra(KEY_PHYSICAL_GROUP_ID, 0);
        hospitalLists = (List<Hospital>) getIntent().getSerializableExtra(KEY_HOSPITAL);
        // An empty hospital list passes this check and simply shows an empty list.
        return groupId != 0 && hospitalLists != null;
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        lvPhysicalHospital = findViewById(R.id.lv_physical_hospital);
    }

    @Override
    protected void initValue() {
        groupHospitalAdapter = new GroupHospitalAdapter(getActivity(), hospitalLists);
        lvPhysicalHospital.setAdapter(groupHospitalAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        lvPhysicalHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Intent intent=new Intent(getActivity(), GroupPhysicalPackageActivity.class);
               // Sends only the tapped hospital's services together with the group id. These are
               // the same extras PhysicalGroupActivity sends when a group has a single hospital.
               intent.putExtra("key_physical_service",(Serializable) hospitalLists.get(position).getServices());
               intent.putExtra("key_group_id_no",groupId);
               startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {

    }


}
