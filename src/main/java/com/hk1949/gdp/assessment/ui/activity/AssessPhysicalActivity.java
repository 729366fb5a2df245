/*
 * Lists the physical-exam packages recommended by an assessment and opens a package's detail when
 * a row is tapped. The packages come straight from the launch intent; nothing is fetched. The same
 * list object is the adapter's data and the source for the detail extras, so the tapped index must
 * match the row the adapter shows. A missing list shows a toast and finishes without binding
 * views.
 */
package com.hk1949.gdp.assessment.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalPackageAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.List;

public class AssessPhysicalActivity extends NewBaseActivity {

    /**
     * Key for a serialized List of PhysicalExamService; the sender must put in a list
     * implementation that is Serializable.
     */
    public static final String KEY_ASSESS_RESULT_PACKAGE = "key_assess_result_package";

    private List<PhysicalExamService> physicalPackages;

    private CommonTitle title;
    private PullToRefreshListView physicalPackageListView;
    private PhysicalPackageAdapter physicalPackageAdapter;

    private PhysicalPackageQueryParam queryParams = new PhysicalPackageQueryParam();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_physical);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        // The cast is unchecked and only nullness is verified, so an empty list passes and simply
        // shows no rows.
        physicalPackages = (List<PhysicalExamService>) getIntent().getSerializableExtra(KEY_ASSESS_RESULT_PACKAGE);
        return physicalPackages != null;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        physicalPackageListView = (PullToRefreshListView) findViewById(R.id.physical_packages);
    }

    @Override
    protected void initValue() {
        queryParams.setPageCount(Integer.MAX_VALUE);
        queryParams.setPageNo(1);

        // The adapter is given the same list that onItemClick indexes into.
        physicalPackageAdapter = new PhysicalPackageAdapter(this, physicalPackages);
        physicalPackageListView.setAdapter(physicalPackageAdapter);

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        physicalPackageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int tempId = (int) id;
                // The index is the smaller of the row position and the row id; e.g. position 3
                // with id 2 reads element 2, and equal values read that element.
                int pos = Math.min(position, tempId);
                Intent it = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                // The detail screen receives the whole package under "phyHosInfo"; "postAge" is
                // added only when the package has hospital info, so the detail side must handle
                // its absence.
                it.putExtra("phyHosInfo", (Serializable) physicalPackages.get(pos));
                if (physicalPackages.get(pos).getHospitalBasicInfo() != null)
                    it.putExtra("postAge", physicalPackages.get(pos).getHospitalBasicInfo().getPostage());
                startActivity(it);
            }
        });
    }

    /**
     * No request is made here; all data comes from the intent.
     */
    @Override
    protected void initRequest() {

    }

}
