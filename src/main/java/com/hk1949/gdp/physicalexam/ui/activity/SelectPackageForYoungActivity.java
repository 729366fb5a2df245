/*
 * Second step of the young-student exam flow. It reads the county, school, grade and class that
 * SelectSchoolInfoForYoungActivity put in the launch extras, and it closes with a toast if any of
 * them is missing. It then shows the school header and requests the exam packages for the county's
 * city and the school's id. The result fills a list that the adapter shares. Tapping a package
 * opens PhysicalExamDetailActivity with the package and the school, grade and class. The
 * change-school button reopens the selection screen, and pending requests are cancelled in
 * onDestroy.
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
import com.hk1949.gdp.bean.County;
import com.hk1949.gdp.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.gdp.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.School;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalPackageAdapter;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectPackageForYoungActivity extends NewBaseActivity {

    // UI references.
    private CommonTitle title;
    private ListView packagesListview;
    private View changeSchoolButton;
    private ImageView schoolImage;
    private TextView schoolName;
    private TextView gradeAndClass;

    // Data
    private County county;
    private School school;
    private int grade;
    private int classNo;
    private List<PhysicalExamService> physicalPackages = new ArrayList<>();

    // Adapter
    private PhysicalPackageAdapter physicalPackageAdapter;

    // Request
    private PhysicalPackageRequester physicalPackageRequester;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_package_for_young_physical);
        // The order matters: initValue fills views that initView found, and requestPackages uses
        // the requester that initRequest creates.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestPackages();
        } else {
            Toast.makeText(this, "缺失启动参数", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Shows a progress dialog until the reply arrives. On success the shown list is replaced; on
     * failure the old list stays and the exception message is toasted.
     */
    private void requestPackages() {
        showProgressDialog("加载中...");
        physicalPackageRequester.queryYoungPackage(
                county.getCity(), school.getSchoolIdNo(), new OnGetAllPackageListener() {

                    @Override
                    public void onGetAllPackageSuccess(long total, List<PhysicalExamService> packages) {
                        hideProgressDialog();
                        // Clearing and refilling keeps the same list object the adapter was built
                        // with in initValue, so notifyDataSetChanged is enough to redraw it;
                        // assigning a new list would leave the adapter showing the old one.
                        physicalPackages.clear();
                        physicalPackages.addAll(packages);
                        physicalPackageAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetAllPackageFail(Exception e) {
                        hideProgressDialog();
                        Toast.makeText(SelectPackageForYoungActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();

        county = (County) intent.getSerializableExtra(SelectSchoolInfoForYoungActivity.KEY_COUNTY);
        school = (School) intent.getSerializableExtra(SelectSchoolInfoForYoungActivity.KEY_SCHOOL);
        grade = intent.getIntExtra(SelectSchoolInfoForYoungActivity.KEY_GRADE, 0);
        classNo = intent.getIntExtra(SelectSchoolInfoForYoungActivity.KEY_CLASS, 0);

        // 0 is the default when a grade or class extra is absent, so 0 counts as missing. For
        // example, if no KEY_CLASS extra is present, classNo is 0, the method returns false, and
        // onCreate toasts and finishes.
        return county != null && school != null && grade != 0 && classNo != 0;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        changeSchoolButton = findViewById(R.id.change_school);
        schoolImage = (ImageView) findViewById(R.id.school_image);
        schoolName = (TextView) findViewById(R.id.school_name);
        gradeAndClass = (TextView) findViewById(R.id.grade_and_class);
        packagesListview = (ListView) findViewById(R.id.physical_packages);
    }

    @Override
    protected void initValue() {
        // school is non-null here because initValue only runs after getAndVerifyLaunchParams
        // returned true.
        ImageLoader.displayImage(school.getPicPath(), schoolImage, R.drawable.default_liebiao_fuwu);
        schoolName.setText(school.getSchoolName());
        // For example, grade 3 and class 2 display as "3年级 2班".
        gradeAndClass.setText(grade + "年级 " + classNo + "班");
        physicalPackageAdapter = new PhysicalPackageAdapter(this, physicalPackages);
        packagesListview.setAdapter(physicalPackageAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        changeSchoolButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectPackageForYoungActivity.this, SelectSchoolInfoForYoungActivity.class);
                startActivity(intent);
                // Finishing means the selection screen starts fresh, and confirming there launches
                // a new instance of this activity with the new extras.
                finish();
            }
        });
        packagesListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到套餐详情界面
                Intent intent = new Intent(getActivity(),
                        PhysicalExamDetailActivity.class);
                // position indexes physicalPackages, the same list the adapter displays, so the
                // tapped row and the package match.
                intent.putExtra("phyHosInfo", (Serializable) physicalPackages.get(position));

                if (physicalPackages.get(position).getHospitalBasicInfo() != null) {
                    // "postAge" is only added when the package carries hospital info, so the
                    // detail screen may receive no postage extra.
                    intent.putExtra("postAge", physicalPackages.get(position).getHospitalBasicInfo().getPostage());
                }
                intent.putExtra("key_physical_business_type", PhysicalBusinessType.YOUNG_LYG);

                intent.putExtra("school", school);
                intent.putExtra("grade", grade);
                intent.putExtra("class", classNo);

                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        physicalPackageRequester = new PhysicalPackageRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check is needed because initRequest is skipped when the launch params fail, yet
        // onDestroy still runs after finish().
        if (physicalPackageRequester != null) {
            physicalPackageRequester.cancelAllRequest();
        }
    }
}
