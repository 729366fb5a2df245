/*
 * Lists the physical-exam packages handed in by the launching screen and opens the detail screen
 * for the tapped one as a group booking. onCreate checks the launch extras first. Only if they
 * pass are the views, adapter and click handling set up; otherwise it shows a toast and closes.
 * When the package list has no items, an empty-state layout is shown instead.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalPackageAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.List;

public class GroupPhysicalPackageActivity extends NewBaseActivity {

    public static final String KEY_PHYSICAL_SERVICE = "key_physical_service";
    public static final String KEY_GROUP_ID_NO = "key_group_id_no";
    private CommonTitle title;
    private ListView lvGroupPackage;

    private PhysicalPackageAdapter physicalPackageAdapter;
    private List<PhysicalExamService> physicalPackages;
    private int groupIdNo;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivShow;
    private View layEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_physical_package);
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
        physicalPackages = (List<PhysicalExamService>) getIntent().getSerializableExtra(KEY_PHYSICAL_SERVICE);
        groupIdNo = getIntent().getIntExtra(KEY_GROUP_ID_NO, 0);
        boolean verifyFlag = true;
        verifyFlag &= physicalPackages != null;
        verifyFlag &= groupIdNo != 0;
        return verifyFlag;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        lvGroupPackage = (ListView) findViewById(R.id.lv_group_package);
        layEmpty=findViewById(R.id.layEmpty);
        tvTitle= (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        tvContent= (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow= (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        // With an empty package list, the ListView shows layEmpty in its place, with its own image
        // and message.
        lvGroupPackage.setEmptyView(layEmpty);
        tvTitle.setText("");
        tvContent.setText("无评估体检套餐列表");
        ivShow.setImageResource(R.drawable.no_group_exam);
    }

    @Override
    protected void initValue() {
        // The adapter is built on the list from the intent, and the click handler indexes that
        // same list.
        physicalPackageAdapter = new PhysicalPackageAdapter(this, physicalPackages);
        lvGroupPackage.setAdapter(physicalPackageAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        lvGroupPackage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the smaller of the row position and the adapter's row id as the index into
                // physicalPackages.
                int posi = Math.min(position, (int) id);
                Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                // The detail screen receives the package id as a string, the GROUP business type
                // and the group id passed through unchanged.
                intent.putExtra("key_physical_package_id",
                        physicalPackages.get(posi).getServiceIdNo() + "");
                intent.putExtra("key_physical_business_type", PhysicalBusinessType.GROUP);
                intent.putExtra(KEY_GROUP_ID_NO, groupIdNo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {

    }

}
