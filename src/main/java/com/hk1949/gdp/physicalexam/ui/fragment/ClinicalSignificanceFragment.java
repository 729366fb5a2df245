/*
 * Lists clinical-significance items for a PhysicalExamService passed in the fragment arguments,
 * using ClinicalSignificeAdapter over the result of PhysicalItemProcessor.getNonRecommentItems.
 * onCreate reads and checks the argument. onCreateView then inflates the layout and runs initView,
 * initValue, initEvent and initRequest in that order; the last two do nothing.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.physicalexam.business.process.PhysicalItemProcessor;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.ui.adapter.ClinicalSignificeAdapter;

public class ClinicalSignificanceFragment extends NewBaseFragment {

    public final static String KEY_PHYSICAL_EXAM_SERVICE = "key_physical_exam_service";

    private ListView lvClinicalItem;

    private PhysicalExamService examService;

    private ClinicalSignificeAdapter clinicalSignificeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument only shows a toast; creation continues with examService still null.
        if (!getAndVerifyLaunchParams()) {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with attachToRoot false, so the fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_clinical_significance, container, false);
        initView(view);
        initValue();
        initEvent();
        initRequest();
        return view;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        if (getArguments() == null) {
            return false;
        }
        examService = (PhysicalExamService) getArguments().getSerializable(KEY_PHYSICAL_EXAM_SERVICE);
        if (examService == null) {
            return false;
        }
        return true;
    }

    @Override
    protected void initView(View view) {
        lvClinicalItem = (ListView) view.findViewById(R.id.lv_items);
    }

    @Override
    protected void initValue() {
        // Needs initView to have set lvClinicalItem first; the items come from examService as read
        // in onCreate.
        clinicalSignificeAdapter = new ClinicalSignificeAdapter(getActivity(), PhysicalItemProcessor.getNonRecommentItems(examService));
        lvClinicalItem.setAdapter(clinicalSignificeAdapter);
    }

    private void createAdapter() {
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {
    }

    @Override
    public String getTitle() {
        // Fixed page title, "临床意义", for whatever hosts this fragment.
        return "临床意义";
    }
}
