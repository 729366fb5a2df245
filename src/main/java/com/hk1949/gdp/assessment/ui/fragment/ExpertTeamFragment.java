/*
 * Shows an assessment's expert team: an introduction text above a list of doctors, and a tapped
 * doctor opens the doctor detail screen. The title and an AssessType are read from the fragment
 * arguments. onCreateView fills the views and click handling only after both values pass
 * validation; otherwise it shows a toast and returns no view. The list adapter and the click
 * handler both index the same doctor list from the AssessType.
 */
package com.hk1949.gdp.assessment.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.data.model.AssessType;
import com.hk1949.gdp.assessment.ui.adapter.ExpertTeamAdapter;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.doctor.DoctorDetailInfoActivity;

import java.io.Serializable;

public class ExpertTeamFragment extends NewBaseFragment {

    public static final String KEY_TEAM_TITLE = "key_team_title";
    public static final String KEY_ASSESS_TYPE = "key_assess_type";

    /**
     * 标题
     */
    private String sTitle;
    private AssessType assessType;

    private TextView tvIntroduce;
    private ListView lvTeam;
    private ExpertTeamAdapter teamAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_expert_team, container, false);
        if (getAndVerifyLaunchParams()) {
            initView(view);
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            view = null;
        }

        return view;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        if (getArguments() == null) return false;
        sTitle = getArguments().getString(KEY_TEAM_TITLE);
        // The AssessType must have been put into the Bundle as a Serializable under this key. A
        // value of another type makes this cast throw.
        assessType = (AssessType) getArguments().getSerializable(KEY_ASSESS_TYPE);
        // Both values are required. initValue and initEvent dereference assessType without any
        // further check.
        return sTitle != null && assessType != null;
    }

    @Override
    protected void initView(View view) {
        tvIntroduce = (TextView) view.findViewById(R.id.tv_introduce);
        lvTeam = (ListView) view.findViewById(R.id.lv_team);
    }

    @Override
    protected void initValue() {
        tvIntroduce.setText(assessType.getDoctorTeam());
        // The adapter gets the AssessType's doctor list itself, so list positions line up with
        // indexes into getDoctorList() in the click handler.
        teamAdapter = new ExpertTeamAdapter(getActivity(), assessType.getDoctorList());
        lvTeam.setAdapter(teamAdapter);
    }

    @Override
    protected void initEvent() {
        lvTeam.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DoctorDetailInfoActivity.class);
                // The cast picks the Serializable overload of putExtra, and throws at runtime if
                // the doctor element is not Serializable.
                intent.putExtra("bean", (Serializable) assessType.getDoctorList().get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    @Override
    public String getTitle() {
        // Taken from the arguments rather than sTitle, so it works before onCreateView and gives
        // "" without arguments.
        return getArguments() == null ? "" : getArguments().getString(KEY_TEAM_TITLE);
    }

}
