/*
 * Shows a hospital's introduction page from the Hospital passed in the arguments under
 * "key_hospital". The page holds a level/type line, a fixed grade, an HTML summary, address and
 * phone rows, a horizontal picture strip and a service list. onCreateView runs initView,
 * initValue, initEvent and initRequest in that order. initValue needs the views found by initView,
 * and the click handler in initEvent reads the hospital set by initValue. Tapping a picture opens
 * HospitalPicDisplayActivity with the tapped position and the full picture list.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.data.model.DetailHospialInfo;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalPicDisplayActivity;
import com.hk1949.gdp.physicalexam.ui.adapter.HospitalInfoAdapter;
import com.hk1949.gdp.physicalexam.ui.adapter.HospitalPicAdapter;
import com.hk1949.gdp.physicalexam.ui.adapter.HospitalServiceAdapter;
import com.hk1949.gdp.widget.HorizontalListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HospitalDetailFragment extends NewBaseFragment {

    private TextView tvLevelType,tvGrade,tvHospitalIntroduce;
    private HorizontalListView horizonListView;
    private ListView lvService,lvHospitalInfo;
    private HospitalInfoAdapter hospitalInfoAdapter;
    private HospitalPicAdapter hospitalPicAdapter;
    private HospitalServiceAdapter hospitalServiceAdapter;
    private Hospital hospital;
    /**
     * Rows shown by hospitalInfoAdapter; initDatas refills this same list in place, so the
     * adapter's reference stays valid.
     */
    private List<DetailHospialInfo>detailInfos=new ArrayList<>();
    private DetailHospialInfo detailHospialInfo;
    private View layoutService,layoutPic,layoutHospitalInfo,layoutHospitalIntroduce;
    /**
     * Icons paired by index with the rows built in initDatas: index 0 goes with the address row,
     * index 1 with the phone row.
     */
    private int[]pics=new int[]{
        R.drawable.location_icon,R.drawable.contact_phone
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.fragment_physical_hospital_detail,container,false);
        initView(view);
        initValue();
        initEvent();
        initRequest();
        return view;
    }

    @Override
    protected void initView(View view) {
        tvLevelType=(TextView)view.findViewById(R.id.tv_level_type);
        tvGrade=(TextView)view.findViewById(R.id.tv_grade);
        tvHospitalIntroduce=(TextView)view.findViewById(R.id.tv_introduce);
        lvService=(ListView)view.findViewById(R.id.lv_service);
        lvHospitalInfo=(ListView)view.findViewById(R.id.lv_hospital_info);
        horizonListView=(HorizontalListView)view.findViewById(R.id.horizon_listview);
        layoutService=view.findViewById(R.id.layout_service);
        layoutPic=view.findViewById(R.id.layout_pic);
        layoutHospitalInfo=view.findViewById(R.id.layout_hospital_info);
        layoutHospitalIntroduce=view.findViewById(R.id.layout_hospital_introduce);
    }

    @Override
    protected void initValue() {
        // The arguments must carry a Hospital under "key_hospital". Without it hospital is null,
        // and the next line throws a NullPointerException.
        hospital=(Hospital) getArguments().getSerializable("key_hospital");
        tvLevelType.setText(hospital.getHospitalLevelLabel()+" "+hospital.getHospitalTypeLabel()
        );
        // The grade is the fixed text "5.0"; nothing in the hospital data sets it.
        tvGrade.setText("5.0");
        // With no summary object the whole introduction section is hidden, not left empty.
        if(hospital.getHospitalSummary()!=null){
            layoutHospitalIntroduce.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the summary's markup into styled text, so tags are rendered
            // rather than shown raw.
            tvHospitalIntroduce.setText(Html.fromHtml(hospital.getHospitalSummary().getSummary()));
        }else{
            layoutHospitalIntroduce.setVisibility(View.GONE);
        }
        // Fills detailInfos first so the adapter built next starts with the two rows.
        initDatas();
        hospitalInfoAdapter=new HospitalInfoAdapter(getActivity(),detailInfos);
        lvHospitalInfo.setAdapter(hospitalInfoAdapter);
        if(hospital.getHospitalPics()!=null){
            // An empty picture list hides the section. A null list leaves the section as the
            // layout declares it and sets no adapter; services at 289 work the same way.
            layoutPic.setVisibility(hospital.getHospitalPics().isEmpty()? View.GONE:View.VISIBLE);
            hospitalPicAdapter=new HospitalPicAdapter(getActivity(),hospital.getHospitalPics());
            horizonListView.setAdapter(hospitalPicAdapter);
        }
        if(hospital.getHospitalServices()!=null){
            layoutService.setVisibility(hospital.getHospitalServices().isEmpty()? View.GONE:View.VISIBLE);
            hospitalServiceAdapter=new HospitalServiceAdapter(getActivity(),hospital.getHospitalServices());
            lvService.setAdapter(hospitalServiceAdapter);
        }
    }

    @Override
    protected void initEvent() {
        horizonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(), HospitalPicDisplayActivity.class);
                intent.putExtra("key_pic_pos",position);
                // The list is cast to Serializable for the extra, so its runtime type must
                // implement Serializable or the cast throws.
                intent.putExtra("key_hospital_pic",(Serializable)hospital.getHospitalPics());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    private void initDatas(){
        // Clearing first keeps repeated calls at exactly two rows instead of appending duplicates.
        detailInfos.clear();
        detailHospialInfo=new DetailHospialInfo();
        detailHospialInfo.setDrawableId(pics[0]);
        detailHospialInfo.setHospitalContent("医院地址："+hospital.getAddress());
        detailInfos.add(detailHospialInfo);
        // A fresh object is needed for the second row; reusing the first would leave both list
        // entries pointing at one object showing the phone.
        detailHospialInfo=new DetailHospialInfo();
        detailHospialInfo.setDrawableId(pics[1]);
        detailHospialInfo.setHospitalContent("联系电话："+hospital.getPhone());
        detailInfos.add(detailHospialInfo);
    }

    @Override
    public String getTitle() {
        return "医院简介";
    }
}
