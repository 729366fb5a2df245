/*
 * Lists hospitals offering physical-exam services in a chosen city and opens the detail screen for
 * a tapped hospital. The city starts from the static code and name in HomeFragment and can be
 * changed through ChooseCityActivity. The initial load and each city change call requestHospital,
 * which replaces the contents of the shared hospitals list and notifies the adapter. The right
 * title button replaces this screen with the package list.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.ui.activity.ChooseCityActivity;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamHospitalRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetHospitalListener;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalHospitalAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhysicalHospitalActivity extends NewBaseActivity {
    private CommonTitle title;
    private PhysicalExamHospitalRequester phyExamHospitalRequester;
    /**
     * Lets onActivityResult recognise the reply from the city picker.
     */
    private static final int REQ_CODE_CHANGE_CITY = 100;

    private TextView cityNameTextView;
    private TextView changeCityButton;
    private ListView physicalHospitalListView;

    /**
     * Sent with every hospital request, and replaced by the city returned from the picker.
     */
    private City city;
    /**
     * The adapter holds this same list instance, so it is changed in place rather than reassigned.
     */
    private List<Hospital> hospitals;
    private PhysicalHospitalAdapter physicalHospitalAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_hospital);
        initView();
        // Must run before requestHospital, because it creates the city, list and adapter that the
        // request and its callback use. initRequest must also run before the request, because it
        // creates the requester.
        initValue();
        initEvent();

        initRequest();
        requestHospital();
    }

    @Override
    protected void initView() {
        title = findViewById(R.id.ct_title);
        physicalHospitalListView = findViewById(R.id.physical_hospitals);
        cityNameTextView = findViewById(R.id.city_name);
        changeCityButton = findViewById(R.id.change_city);
    }

    @Override
    protected void initValue() {
        city = new City();
        // Copies the static values once at creation, so later changes to those HomeFragment fields
        // are not seen here.
        city.setCityCode(HomeFragment.cityCode);
        city.setCityName(HomeFragment.cityName);
        cityNameTextView.setText(city.getCityName());
        hospitals = new ArrayList<>();
        physicalHospitalAdapter = new PhysicalHospitalAdapter(this, hospitals);
        physicalHospitalListView.setAdapter(physicalHospitalAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(PhysicalHospitalActivity.this, PhysicalPackageActivity.class);
                startActivity(intent);
                // Finishing after the launch means Back from the package list does not return to
                // this screen.
                finish();
            }
        });
        changeCityButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(PhysicalHospitalActivity.this, ChooseCityActivity.class);
                                                    startActivityForResult(intent, REQ_CODE_CHANGE_CITY);
                                                }
                                            }
        );
        physicalHospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhysicalHospitalActivity.this, PhysicalHospitalDetailActivity.class);
                // The whole Hospital object is passed to the detail screen as a Serializable
                // extra.
                intent.putExtra("key_hospital", (Serializable) hospitals.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        phyExamHospitalRequester = new PhysicalExamHospitalRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phyExamHospitalRequester != null) {
            phyExamHospitalRequester.cancelAllRequest();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored. On RESULT_OK the reply is expected
        // to carry a "city" extra, and that city triggers a fresh load.
        if (requestCode == REQ_CODE_CHANGE_CITY && resultCode == RESULT_OK) {
            city = (City) data.getSerializableExtra("city");
            cityNameTextView.setText(city.getCityName());
            requestHospital();
        }
    }

    private void requestHospital() {
        showProgressDialog("加载中");
        phyExamHospitalRequester.queryOpenedServiceHospital(mUserManager.getToken(), city, new OnGetHospitalListener() {
            @Override
            public void onGetHospitalSuccess(List<Hospital> data) {
                hideProgressDialog();
                // The list is cleared and refilled in place so the adapter keeps seeing it, then
                // notified to redraw.
                hospitals.clear();
                hospitals.addAll(data);
                physicalHospitalAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetHospitalFail(Exception exception) {
                hideProgressDialog();
                // On failure the previously loaded hospitals stay on screen and only a toast is
                // shown.
                Toast.makeText(PhysicalHospitalActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
