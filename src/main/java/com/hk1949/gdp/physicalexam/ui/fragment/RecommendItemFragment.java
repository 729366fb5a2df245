/*
 * Lists recommended exam items that arrive in the fragment arguments and tells the host each time
 * the user selects or unselects one, so the host can refresh a price. onCreate validates the
 * arguments and builds the adapter, and onCreateView later inflates the list and attaches that
 * adapter. The host registers its OnPriceChangedMonitor through setOnPriceChangedMonitor. While no
 * monitor is set, selection changes are simply not reported.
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
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.adapter.RecommendExamAdapter;

import java.util.List;

public class RecommendItemFragment extends NewBaseFragment {
    /**
     * The value stored under this key must be a List of PhysicalItem, because
     * getAndVerifyLaunchParams casts it without checking the type.
     */
    public static final String KEY_RECOMMEND_ITEMS = "key_recommend_items";
    private List<PhysicalItem> recommendItems;

    private ListView lvRecommendItem;
    private RecommendExamAdapter itemAdapter;
    private PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取并验证启动参数
        boolean ok = getAndVerifyLaunchParams();
        if (ok) {
            createAdapter();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG)
                    .show();
        }
    }

    private void createAdapter() {
        itemAdapter = new RecommendExamAdapter(getActivity(), recommendItems);
        // Select and unselect both report the same price-changed event without passing the item or
        // position, so the host must work out the total itself.
        itemAdapter.setCallBack(new RecommendExamAdapter.CallBack() {
            @Override
            public void select(int position, PhysicalItem physicalItem) {
                // The null check lets selection work before a monitor is registered or when none
                // is registered.
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }

            @Override
            public void unSelect(int position, PhysicalItem physicalItem) {
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_recommend_item, container, false);
        initView(view);
        initValue();
        initEvent();
        initRequest();
        return view;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Bundle extras = getArguments();
        if (extras == null) {
            return false;
        }
        // A value of any other type under this key throws ClassCastException here; a missing key
        // yields null and makes the check fail.
        recommendItems= (List<PhysicalItem>) extras.get(KEY_RECOMMEND_ITEMS);
        return recommendItems!=null;
    }

    @Override
    protected void initView(View view) {
        lvRecommendItem = (ListView) view.findViewById(R.id.lv_items);

    }

    @Override
    protected void initValue() {
        // This attaches the adapter created in onCreate, which runs before onCreateView.
        lvRecommendItem.setAdapter(itemAdapter);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    @Override
    public String getTitle() {
        // This fragment supplies no title, unlike the notice fragment.
        return null;
    }

    /**
     * The monitor can be set or replaced at any time, because the adapter callbacks read this
     * field on each selection change.
     */
    public void setOnPriceChangedMonitor(PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor) {
        this.onPriceChangedMonitor = onPriceChangedMonitor;
    }
}
