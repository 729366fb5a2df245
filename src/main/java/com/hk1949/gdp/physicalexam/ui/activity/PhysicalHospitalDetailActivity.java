/*
 * Shows one hospital's detail page from a Hospital object passed in the launch intent under
 * KEY_HOSPITAL. onCreate reads and checks that extra first; when it is missing, the screen shows a
 * toast and closes without building anything. Otherwise initView finds the views and creates the
 * call dialog, initValue fills the header and builds two fragment tabs plus a short service list,
 * and initEvent wires the title buttons to that dialog. The hospital field is set once and then
 * read by every later step and by the fragments through their arguments.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.ui.adapter.HospitalServiceAdapter;
import com.hk1949.gdp.physicalexam.ui.fragment.HospitalDetailFragment;
import com.hk1949.gdp.physicalexam.ui.fragment.HospitalPhysicalPackageFragment;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.PhoneCallUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class PhysicalHospitalDetailActivity extends NewBaseActivity {
    public static final String KEY_HOSPITAL = "key_hospital";

    private CommonTitle title;
    private ImageView hospitalPic;
    private TextView tvLevelType;
    private ViewPager viewPager;
    private TabLayout tabPageIndicator;
    private ListView lvService;

    private Hospital hospital;
    private List<NewBaseFragment> fragments;
    private List<Hospital.HospitalService> services = new ArrayList<>();

    private HospitalServiceAdapter hospitalIntroduceAdapter;
    private TextView hospitalNameTextView;
    private CommonTipDialog callHospitalTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_hospital_detail);
        // The init calls run in this order because initValue and initEvent both use the views and
        // the dialog that initView creates.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "启动参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // getSerializableExtra returns null when the extra is absent, and the null check below
        // turns that into a failed launch.
        hospital = (Hospital) getIntent().getSerializableExtra(KEY_HOSPITAL);
        return hospital != null;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        hospitalPic = (ImageView) findViewById(R.id.hospital_pic);
        tvLevelType = (TextView) findViewById(R.id.tv_level_type);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabPageIndicator = (TabLayout) findViewById(R.id.indicator);
        lvService = (ListView) findViewById(R.id.lv_service);
        callHospitalTipDialog = new CommonTipDialog(this, R.style.dialog_warn);
    }

    @Override
    protected void initValue() {
        callHospitalTipDialog.setTitle("医院电话：" + hospital.getPhone());
        callHospitalTipDialog.setPositiveButton("拨号");
        title.setTitle(hospital.getHospitalName());
        ImageLoader.displayImage(hospital.getPicPath(), hospitalPic, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
        // At most the first two characters of the type label are shown, or nothing when the label is
        // null.
        String types = StringUtil.isNull(hospital.getHospitalTypeLabel()) ? "" : hospital.getHospitalTypeLabel().substring(0, Math.min(2, hospital.getHospitalTypeLabel().length()));
        String level = StringUtil.isNull(hospital.getHospitalLevelLabel()) ? "" : hospital.getHospitalLevelLabel();
        tvLevelType.setText(level + " " + types);
        // Derived text example: level "三级甲等" and type label "综合医院" give "三级甲等 综合", length 7. The
        // span named yellow covers 0..4, the level, and the span named red covers 5..7, the last
        // two characters.
        int length = tvLevelType.getText().toString().length();
        SpannableStringBuilder builder = new SpannableStringBuilder(tvLevelType.getText().toString());
        BackgroundColorSpan yellow = new BackgroundColorSpan(Color.rgb(44, 183, 116));
        BackgroundColorSpan red = new BackgroundColorSpan(Color.rgb(246, 124, 58));
        builder.setSpan(yellow, 0, level.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The red span always covers the last two characters, not the type itself. With an empty
        // type and level "三甲", the text is "三甲 " of length 3, so it covers 1..3, the last level
        // character and the space. Math.max keeps the start at 0 or above.
        builder.setSpan(red, Math.max(0, length - 2), length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvLevelType.setText(builder);
        fragments = new ArrayList<>();
        fragments.add(new HospitalPhysicalPackageFragment());
        fragments.add(new HospitalDetailFragment());
        // Each fragment gets its own Bundle carrying the same hospital under KEY_HOSPITAL. List
        // order sets tab order: packages first, details second.
        for (int i = 0; i < fragments.size(); i++) {
            Bundle args = new Bundle();
            args.putSerializable(KEY_HOSPITAL, hospital);
            fragments.get(i).setArguments(args);
        }
        // Only the first two services are copied into services, the list the adapter shows. A null
        // or empty service list leaves it empty.
        if (hospital.getHospitalServices() != null
                && !hospital.getHospitalServices().isEmpty()) {
            for (int i = 0; i < hospital.getHospitalServices().size(); i++) {
                if (i < 2) {
                    services.add(hospital.getHospitalServices().get(i));
                }
            }
        }
        hospitalIntroduceAdapter = new HospitalServiceAdapter(getActivity(), services);
        lvService.setAdapter(hospitalIntroduceAdapter);
        // The pager hands back the prebuilt fragment instances and takes each tab title from the
        // fragment's getTitle.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return fragments.get(position).getTitle();
            }
        });
        // Runs after setAdapter so the tabs are built from the pager's page titles.
        tabPageIndicator.setupWithViewPager(viewPager);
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
                // The dialog opens only for a non-null, non-empty phone. Its title, with that
                // number, was set in initValue.
                if (hospital.getPhone() != null && hospital.getPhone().length() != 0) {
                    callHospitalTipDialog.show();
                } else {
                    Toast.makeText(PhysicalHospitalDetailActivity.this, "当前医院的电话号码无效", Toast.LENGTH_SHORT).show();
                }
            }
        });
        callHospitalTipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                // The number is read from hospital again when the user confirms.
                PhoneCallUtil.dial(PhysicalHospitalDetailActivity.this, hospital.getPhone());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void initRequest() {

    }
}
