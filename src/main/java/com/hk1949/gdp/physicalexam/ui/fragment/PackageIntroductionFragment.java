/*
 * Shows the introduction of a physical exam package: its picture, description, suitable crowd,
 * hospital name and address, and a list of recommended items that can be selected. onCreate reads
 * the PhysicalExamService from the arguments and builds the recommended-item adapter from
 * PhysicalExamProcessor. onCreateView then inflates the layout, binds the views and fills them
 * from that service. Selecting or unselecting a recommended item signals the price monitor that
 * the host passes in through setOnPriceChangedMonitor.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.adapter.RecommendExamAdapter;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.ViewUtil;

public class PackageIntroductionFragment extends NewBaseFragment {
    /**
     * Argument key; its value must be a Serializable PhysicalExamService.
     */
    public static final String KEY_PHYSICAL_EXAM_SERVICE = "key_physical_exam_service";

    private View layoutRecommend;
    private ImageView ivPackage;
    private TextView tvPackageIntroduce;
    private TextView tvSuitableCrowd;
    private TextView tvServiceAgency;
    private ListView lvRecommendItem;

    private RecommendExamAdapter itemAdapter;
    private PhysicalExamService examService;
    /**
     * May stay null; each callback checks it, so changes made before it is set are not reported.
     */
    private PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created only when the arguments hold a service; otherwise only a toast is
        // shown.
        if (getAndVerifyLaunchParams()) {
            createAdapter();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_package_introduce, container, false);
        // Views are bound before initValue, which writes into them.
        initView(view);
        initValue();
        initEvent();
        initRequest();
        return view;
    }

    private void createAdapter() {
        // Both callbacks ignore the position and item and only signal that the price changed.
        itemAdapter = new RecommendExamAdapter(getActivity(), PhysicalExamProcessor.getRecommendItems(examService));
        itemAdapter.setCallBack(new RecommendExamAdapter.CallBack() {
            @Override
            public void select(int position, PhysicalItem examItem) {
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }

            @Override
            public void unSelect(int position, PhysicalItem examItem) {
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }
        });
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        if (getArguments() == null) {
            return false;
        }
        // A missing key or a value of another type makes examService null, and the check below
        // then fails.
        examService = (PhysicalExamService) getArguments().getSerializable(KEY_PHYSICAL_EXAM_SERVICE);
        return examService != null;
    }

    @Override
    protected void initView(View view) {
        layoutRecommend = view.findViewById(R.id.layout_recommend);
        ivPackage = (ImageView) view.findViewById(R.id.iv_package);
        tvPackageIntroduce = (TextView) view.findViewById(R.id.tv_package_introduce);
        tvSuitableCrowd = (TextView) view.findViewById(R.id.tv_suitable_crowd);
        tvServiceAgency = (TextView) view.findViewById(R.id.tv_service_agency);
        lvRecommendItem = (ListView) view.findViewById(R.id.lv_items);
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initValue() {
        // The recommended section is hidden when the processor returns no items for this service.
        if (PhysicalExamProcessor.getRecommendItems(examService).isEmpty()) {
            layoutRecommend.setVisibility(View.GONE);
        } else {
            layoutRecommend.setVisibility(View.VISIBLE);
        }

        lvRecommendItem.setAdapter(itemAdapter);
        ImageLoader.displayImage(examService.getPackagePic(), ivPackage, ImageLoader.getCommon());
        tvPackageIntroduce.setText(examService.getPackageDetail());
        tvSuitableCrowd.setText(examService.getAppropriateCrowdLabel());
        // Hospital name and address are shown on two lines.
        tvServiceAgency.setText(examService.getHospitalBasicInfo().getHospitalName() + "\n" +
                examService.getHospitalBasicInfo().getAddress());
    }

    @Override
    protected void initRequest() {
    }

    @Override
    public String getTitle() {
        return "套餐介绍";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The package image is resized on each resume, using the screen width, through
        // ViewUtil.setViewSize.
        ViewUtil.setViewSize(ivPackage, ScreenUtil.getScreenWidth(getActivity()), 1, 0.5f);
    }

    public void setOnPriceChangedMonitor(PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor) {
        this.onPriceChangedMonitor = onPriceChangedMonitor;
    }
}
