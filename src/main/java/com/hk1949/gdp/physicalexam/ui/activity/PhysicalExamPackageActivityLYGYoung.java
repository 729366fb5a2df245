/*
 * Shows a pull-to-refresh list of physical exam packages for one fixed location and a fixed type
 * value, and opens a package's detail screen when a row is tapped. Loading is a chain:
 * requestSelectTypePackage builds the query from pageNo through setDatas and stores the returned
 * services in serviceDatas. requestPackageByConditon then fetches filter, sort and crowd-type
 * data, and only after that, on success or failure, does initListView build a fresh adapter and
 * attach the refresh listeners. Pulling down resets pageNo to 1 and pulling up advances it, and
 * either one reruns the whole chain.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.data.model.Place;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamByConditionRequester;
import com.hk1949.gdp.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetByFilterTypeListener;
import com.hk1949.gdp.physicalexam.data.model.FilterType;
import com.hk1949.gdp.physicalexam.data.model.PackageType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.gdp.physicalexam.data.model.SortType;
import com.hk1949.gdp.physicalexam.ui.adapter.HospitalDetailAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalExamPackageActivityLYGYoung extends NewBaseActivity {
    private PullToRefreshListView pullListView;
    private CommonTitle title;
    /**
     * Holds the services of every loaded page in order; row taps index straight into it, so its
     * order must match the adapter's rows.
     */
    private ArrayList<PhysicalExamService> serviceDatas = new ArrayList<>();
    /**
     * Read from the first service's hospital info in initListView; it stays null until a non-empty
     * result has been shown.
     */
    private Double postAge;
    /**
     * 1-based page index: a result for page 1 replaces serviceDatas, a result for any higher page
     * is appended.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every package query.
     */
    private int pageCount = 20;
    private PhysicalExamByConditionRequester physicalExamByConditionRequester;
    private PhysicalPackageRequester physicalPackageRequester;
    /**
     * Rebuilt by setDatas before each package query, so it always carries the current pageNo.
     */
    private PhysicalPackageQueryParam select;
    private int hospitalIdNo;
    /**
     * Crowd-type map handed to the adapter; replaced wholesale by the filter response.
     */
    private Map<String,String> crowdTypeMaps = new HashMap<>();
    private List<PackageType> packageTypeLists = new ArrayList<>();
    private List<FilterType> filterTypeLists = new ArrayList<>();
    private List<SortType> orderTypeLists = new ArrayList<>();
    private View layEmpty;
    private HospitalDetailAdapter mHosDetailAdapter;
    /**
     * Reused across queries; setDatas writes the same codes into it on each call.
     */
    private Place lianyungang = new Place();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_package_young_lyg);
        // Falls back to -1 when the launching intent carries no such extra.
        hospitalIdNo= getActivity().getIntent().getIntExtra("hospitalIdNo",-1);
        initView();
        initValue();
        initEvent();
        // initRequest must run first, because the first package query needs
        // physicalPackageRequester to exist.
        initRequest();
        requestSelectTypePackage();
    }
    @Override
    protected void initView() {
        title = (CommonTitle)findViewById(R.id.ct_title);
        pullListView = (PullToRefreshListView)findViewById(R.id.listview);
        layEmpty = findViewById(R.id.layEmpty);
        ImageView emptyImage = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        TextView emptyInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView emptyInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        emptyImage.setImageResource(R.drawable.no_exam);
        emptyInfo.setText("暂无预约套餐");
        emptyInfo2.setText("暂时没有可供预约的体检套餐");
        pullListView.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        pullListView.getRefreshableView().setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position counts any header rows of the pull-to-refresh list, so the
                        // smaller of position and id is taken as the index into serviceDatas.
                        int i = Math.min(position, (int) id);
                        Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                        intent.putExtra("phyHosInfo",
                                (Serializable) serviceDatas.get(i));
                        intent.putExtra("postAge", postAge);
                        intent.putExtra("key_physical_business_type", PhysicalBusinessType.YOUNG_LYG);
                        startActivity(intent);
                    }
                }
        );
    }

    @Override
    protected void initRequest() {
        physicalExamByConditionRequester = new PhysicalExamByConditionRequester();
        physicalPackageRequester = new PhysicalPackageRequester();
    }
    /**
     * The old filter data is cleared first, so if the request fails, initListView builds the
     * adapter with an empty crowd map instead of stale entries.
     */
    private void requestPackageByConditon() {
        packageTypeLists.clear();
        filterTypeLists.clear();
        orderTypeLists.clear();
        crowdTypeMaps.clear();
        physicalExamByConditionRequester.queryPackageByFilter(
                mUserManager.getToken(),
                new OnGetByFilterTypeListener() {

                    @Override
                    public void onGetByFilterTypeSuccess(
                            List<PackageType> packageTypeData,
                            List<FilterType> filterTypeData,
                            List<SortType> getSortTypeDatas,
                            Map<String,String> crowdTypeData) {
                        // The fields now point at the response's own objects rather than copies of
                        // them.
                        packageTypeLists = packageTypeData;
                        filterTypeLists = filterTypeData;
                        orderTypeLists = getSortTypeDatas;
                        crowdTypeMaps = crowdTypeData;
                        initListView();
                    }

                    @Override
                    public void onGetByFilterTypeFail(Exception ex) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), ex.getMessage());
                        // The list is still built on failure, using the services that are already
                        // loaded.
                        initListView();
                    }
                });
    }
    /**
     * Each call builds a fresh query from the current pageNo. On success the result of page 1
     * replaces serviceDatas; later pages are appended to it.
     */
    private void requestSelectTypePackage() {
        showProgressDialog("加载中");
        // Must run before the request so that select reflects the pageNo just set by a pull.
        setDatas();
        physicalPackageRequester.querySelectTypePackage(
                mUserManager.getToken(),
                select,
                new OnGetAllPackageListener() {
                    @Override
                    public void onGetAllPackageSuccess(long total,
                                                       List<PhysicalExamService> getSortTypeDatas) {
                        hideProgressDialog();
                        if (pageNo == 1) {
                            serviceDatas.clear();
                        }
                        // Ends the pull animation on both pull directions.
                        pullListView.onRefreshComplete();
                        serviceDatas.addAll(getSortTypeDatas);
                        // Example: a pull-up from page 2 sets pageNo to 3, the 20 new services are
                        // appended, and the filter data is then fetched again before a new adapter
                        // wraps the longer list.
                        requestPackageByConditon();
                    }

                    @Override
                    public void onGetAllPackageFail(Exception ex) {
                        hideProgressDialog();
                        pullListView.onRefreshComplete();
                        // Undoes the increment from onPullUpToRefresh, so the next pull-up asks
                        // for the same page again; a failed request for page 3 leaves pageNo at 2.
                        if (pageNo > 1) {
                            pageNo--;
                        }
                        ToastFactory.showToast(getActivity(), ex.getMessage());
                    }
                });
    }
    private void setDatas() {
        select = new PhysicalPackageQueryParam();
        select.setPageCount(pageCount);
        select.setPageNo(pageNo);
        // Fixed type value sent with each query.
        select.setPhysicalTypeDictValue("05");
        lianyungang.setCityCode("320700");
        lianyungang.setProvinceCode("320000");
        lianyungang.setPhysicalServiceSign(true);//仅仅查询连云港支持体检服务特地设置为true
        select.setLocation(lianyungang);
    }
    /**
     * Creates a new adapter on each call instead of updating the old one; with no services the
     * adapter gets no data, and postAge keeps whatever value it last had.
     */
    private void initListView() {
        if(!serviceDatas.isEmpty()){
            postAge = serviceDatas.get(0).getHospitalBasicInfo().getPostage();
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity(),
                    serviceDatas, crowdTypeMaps,postAge);
        }else{
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity());
        }

        // Refresh listeners are only attached here, so pulling does nothing until the first load
        // chain has finished.
        pullListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pageNo = 1;
                        requestSelectTypePackage();

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        pageNo++;
                        requestSelectTypePackage();
                    }
                });
        pullListView.setAdapter(mHosDetailAdapter);
        mHosDetailAdapter.notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding work on both requesters when the screen goes away.
        if (physicalExamByConditionRequester != null)
            physicalExamByConditionRequester.cancelAllRequest();
        if (physicalPackageRequester != null)
            physicalPackageRequester.cancelAllRequest();
    }
}
