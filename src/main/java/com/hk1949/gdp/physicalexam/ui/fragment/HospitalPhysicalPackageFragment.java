/*
 * Lists one hospital's physical exam packages, with a type list on one side and a package list on
 * the other, kept in step both ways. requestPhysicalPackages fetches every package in a single
 * page, derives one type entry per physical type, fills both lists and selects the first type.
 * Tapping a type selects it and smooth-scrolls the package list to that type's first position.
 * Dragging the package list re-selects the type of the topmost visible package. The
 * manualClickType flag stops the scroll from a tap from changing the selection until the user
 * drags again.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.gdp.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalPackageSimpleAdapter;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalPackageTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class HospitalPhysicalPackageFragment extends NewBaseFragment{

    /**
     * Both lists are shared with their adapters and changed only in place (clear then addAll), so
     * notifyDataSetChanged shows the new contents.
     */
    private List<PhysicalExamService>unclassifyPackages,physicalTypes;
    private ListView physicalPackageListView,typeListView;
    private PhysicalPackageSimpleAdapter physicalPackageAdapter;
    private Hospital hospital;
    /**
     * Null until the first select call; onScroll reads its type, so it relies on a type having
     * been selected once data is present.
     */
    private PhysicalExamService selectedType;
    private PhysicalPackageTypeAdapter typeAdapter;
    private PhysicalPackageRequester physicalPackageRequester;
    /**
     * The last first-visible index seen, so selection is rechecked only when the top row changes,
     * not on every scroll callback.
     */
    private int currentFirstVisibleItem;
    /**
     * True from a type tap until the user starts a finger drag; while true, onScroll leaves the
     * selection alone.
     */
    private boolean manualClickType=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View  view=inflater.inflate(R.layout.fragment_hospital_physical_package,container,false);
        initView(view);
        initValue();
        initEvent();
        initRequest();
        // Runs after initRequest because it needs the requester created there.
        requestPhysicalPackages();
        return view;
    }

    @Override
    protected void initView(View view) {
        physicalPackageListView=(ListView)view.findViewById(R.id.physical_packages);
        typeListView=(ListView)view.findViewById(R.id.physical_types);

    }

    @Override
    protected void initValue() {
        hospital=(Hospital) getArguments().getSerializable("key_hospital");
        unclassifyPackages=new ArrayList<>();
        physicalPackageAdapter=new PhysicalPackageSimpleAdapter(getActivity(),unclassifyPackages);
        physicalPackageListView.setAdapter(physicalPackageAdapter);
        physicalTypes=new ArrayList<>();
        typeAdapter=new PhysicalPackageTypeAdapter(getActivity(),physicalTypes);
        typeListView.setAdapter(typeAdapter);
    }

    @Override
    protected void initEvent() {
        physicalPackageAdapter.setOnPackagesListener(new PhysicalPackageSimpleAdapter.OnPackagesListener() {
            @Override
            public void onPackagesClick(PhysicalExamService physicalExamService) {
                Intent intent=new Intent(getActivity(),PhysicalExamDetailActivity.class);
                intent.putExtra("phyHosInfo",physicalExamService);
                if(physicalExamService.getHospitalBasicInfo()!=null){
                    intent.putExtra("postAge",physicalExamService.getHospitalBasicInfo().getPostage());
                }
                startActivity(intent);
            }
        });
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before scrolling, so the onScroll calls fired by the smooth scroll do not
                // select the type of some passing row.
                manualClickType=true;
                select(physicalTypes.get(position));
                scrollToCurrentType();
            }
        });
        physicalPackageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(manualClickType){
                    // Only a touch drag clears the flag; fling and idle states keep it, so the
                    // tapped type stays selected through the programmatic scroll.
                    if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                        manualClickType=false;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(!manualClickType){
                    if(currentFirstVisibleItem!=firstVisibleItem){
                        currentFirstVisibleItem=firstVisibleItem;
                        if(physicalPackageAdapter.getClassifyPackages()!=null&&!physicalPackageAdapter.getClassifyPackages().isEmpty()){
                            // The list view position is used directly as an index into the
                            // adapter's classified list, so rows are expected to line up
                            // one-to-one with that list.
                            PhysicalExamService firstItem=physicalPackageAdapter.getClassifyPackages().get(firstVisibleItem);
                            // The search runs only when the top row's type differs from the
                            // current one. For example, if type "A" is selected and a "B" package
                            // reaches the top, the loop finds the "B" entry and selects it.
                            if(!TextUtils.equals(firstItem.getPhysicalType(),selectedType.getPhysicalType())){
                                for(int i=0;i<physicalTypes.size();i++){
                                    if(TextUtils.equals(physicalTypes.get(i).getPhysicalType(),firstItem.getPhysicalType())){
                                        select(physicalTypes.get(i));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    private void scrollToCurrentType(){
        // Rebuilds the classified order from unclassifyPackages, finds where selectedType begins
        // in it, and scrolls that position to the top edge (offset 0).
        physicalPackageListView.smoothScrollToPositionFromTop(PhysicalExamProcessor.getTypeIndexOfClassifyPackages(
                        selectedType,PhysicalExamProcessor.getClassifyPackages(unclassifyPackages)),0);
    }

    @Override
    protected void initRequest() {
        physicalPackageRequester=new PhysicalPackageRequester();
    }

    @Override
    public String getTitle() {
        return "套餐信息";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(physicalPackageRequester!=null){
            // Cancels requests still pending with the requester when the fragment is destroyed.
            physicalPackageRequester.cancelAllRequest();
        }
    }

    private void requestPhysicalPackages(){
        showProgressDialog("加载中...");
        physicalPackageRequester.querySelectTypePackage(mUserManager.getToken(), getQueryParams(), new OnGetAllPackageListener() {
            @Override
            public void onGetAllPackageSuccess(long totalCount, List<PhysicalExamService> physicalExamServices) {
                hideProgressDialog();
                physicalTypes.clear();
                // Type entries come from the returned packages through PhysicalExamProcessor, one
                // per physical type.
                physicalTypes.addAll(PhysicalExamProcessor.getPhysicalTypes(physicalExamServices));
                typeAdapter.notifyDataSetChanged();
                unclassifyPackages.clear();
                unclassifyPackages.addAll(physicalExamServices);
                physicalPackageAdapter.notifyDataSetChanged();
                // Selects the first type only after both lists are filled. An empty result selects
                // nothing, so selectedType keeps its earlier value.
                defaultSelectType();
            }

            @Override
            public void onGetAllPackageFail(Exception ex) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),ex.getMessage());
            }
        });
    }

    private PhysicalPackageQueryParam getQueryParams(){
        PhysicalPackageQueryParam queryParam=new PhysicalPackageQueryParam();
        queryParam.setHospitalIdNo(hospital.getHospitalIdNo());
        // Page 1 with a page size of Integer.MAX_VALUE asks for every package in one response;
        // there is no paging here.
        queryParam.setPageNo(1);
        queryParam.setPageCount(Integer.MAX_VALUE);
        return queryParam;
    }
    private void defaultSelectType(){
        if(physicalTypes!=null&&physicalTypes.size()!=0){
            select(physicalTypes.get(0));
        }
    }
    private void select(PhysicalExamService type){
        // Clearing every flag first keeps at most one type marked selected.
        unselectAllType();
        selectedType=type;
        selectedType.setSelected(true);
        typeAdapter.notifyDataSetChanged();
    }
    private void unselectAllType(){
        for(int i=0;i<physicalTypes.size();i++){
            physicalTypes.get(i).setSelected(false);
        }
    }
}
