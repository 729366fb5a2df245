/*
 * Shows the summary tab of a hospital physical exam report: summary text, advice, a recheck hint
 * and the abnormal items grouped under their item group in a two-level list. onActivityCreated
 * takes the report and the flat item list from the hosting HospitalReportActivity and fills each
 * section, relying on initViews having already bound the view fields. setExceptionListView
 * rebuilds mDatas, the list the outer adapter reads. Each outer row then builds a
 * SubListViewAdapter for that group's items. An item row that has an item code gets an entry that
 * opens the item's detail page in WebViewerActivity.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalReportActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;

/**
 * 综述
 */
public class HospitalReportSummaryFragment extends BaseFragment {
    /**
     * Host activity, cast in onActivityCreated; it supplies both the report and the item list.
     */
    HospitalReportActivity mActivity;
    View laySummary, layAdvice, layExceptions;
    TextView tvSummary, tvAdvice, tvRecheckHint;
    ListView parentListView;
    /**
     * Groups shown by the outer list, in order of first appearance; each one owns the items
     * collected under it by setExceptionListView.
     */
    ArrayList<DictPhysicalGroup> mDatas = new ArrayList<DictPhysicalGroup>();
    /**
     * Outer adapter: one row per group, showing the group name above a nested ListView of that
     * group's items.
     */
    private BaseAdapter parentListViewAdapter = new BaseAdapter() {
        class ViewHolder {
            public TextView textView;
            public ListView subListView;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public DictPhysicalGroup getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the adapter offers no distinct item ids.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (null == convertView) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_hospital_report_summary, null, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.subListView = (ListView) convertView.findViewById(R.id.subListView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A fresh adapter is set on every bind, including recycled rows, so the nested list
            // always shows the group at this position rather than the one the row showed before.
            SubListViewAdapter adapter = new SubListViewAdapter(getItem(position));
            holder.subListView.setAdapter(adapter);

            final DictPhysicalGroup item = getItem(position);
            holder.textView.setText(item.getItemGroupName());
            return convertView;
        }

        // Renders the items of one group; getCount and getItem read getLocalItems() directly, so
        // the group's list must be non-null, which setExceptionListView ensures for the groups it
        // creates.
        class SubListViewAdapter extends BaseAdapter {
            DictPhysicalGroup mGroup;

            public SubListViewAdapter(DictPhysicalGroup group) {
                mGroup = group;
            }

            @Override
            public int getCount() {
                return mGroup.getLocalItems().size();
            }

            @Override
            public DictPhysicalItem getItem(int position) {
                return mGroup.getLocalItems().get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ViewHolder holder;
                if (null == convertView) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_hospital_report_summary_sublistview, null, false);
                    holder = new ViewHolder();
                    // Setting the tag before filling the holder is fine because the tag holds the
                    // same holder object that is filled next.
                    convertView.setTag(holder);
                    holder.tvItemName = (TextView) convertView.findViewById(R.id.tvItemName);
                    holder.tvItemUnit = (TextView) convertView.findViewById(R.id.tvItemUnit);
                    holder.ivMark = (ImageView) convertView.findViewById(R.id.ivMark);
                    holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
                    holder.tvEnter = (TextView) convertView.findViewById(R.id.tvEnter);
                    holder.tvRange = (TextView) convertView.findViewById(R.id.tvRange);
                    holder.tvQualititiveResult = (TextView) convertView.findViewById(R.id.tvQualititiveResult);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                final DictPhysicalItem item = getItem(position);

                holder.tvItemName.setText(item.getItemName());
                // The unit is wrapped in parentheses, e.g. units "mmol/L" become "(mmol/L)"; a
                // missing unit leaves the text empty so a recycled row does not keep an old unit.
                if (StringUtil.isNull(item.getUnits())) {
                    holder.tvItemUnit.setText("");
                } else {
                    holder.tvItemUnit.setText("(" + item.getUnits() + ")");
                }

                // Qualitative branch: shows the reference text only when present and a diagnosis
                // line, and hides the numeric value and the high/low mark.
                if (!item.getResultType()) { // 为定性项目
                    if (!StringUtil.isNull(item.getReferenceScope())) {
                        holder.tvRange.setVisibility(View.VISIBLE);
                        holder.tvRange.setText("参考结果:" + item.getReferenceScope());
                    } else {
                        holder.tvRange.setVisibility(View.GONE);
                    }
                    holder.tvQualititiveResult.setVisibility(View.VISIBLE);
                    holder.ivMark.setVisibility(View.GONE);
                    holder.tvValue.setVisibility(View.GONE);
                    holder.tvQualititiveResult.setText("诊断:" + item.getQualitativeResult());
                } else {
                    // Quantitative branch: shows the number through String.valueOf, the reference
                    // range, and a mark chosen from the result prompt.
                    holder.tvRange.setVisibility(View.VISIBLE);
                    holder.tvQualititiveResult.setVisibility(View.GONE);
                    holder.ivMark.setVisibility(View.VISIBLE);
                    holder.tvValue.setVisibility(View.VISIBLE);
                    holder.tvValue.setText(String.valueOf(item.getQuantityResult()));
                    holder.tvRange.setVisibility(View.VISIBLE);
                    holder.tvRange.setText("参考范围:" + item.getReferenceScope());
                    // Prompt "1" shows the high icon and "2" the low icon; any other value makes
                    // the mark INVISIBLE rather than GONE, so the row keeps its layout.
                    if ("1".equals(item.getResultPrompt())) {
                        holder.ivMark.setImageResource(R.drawable.report_high);
                        holder.ivMark.setVisibility(View.VISIBLE);
                    } else if ("2".equals(item.getResultPrompt())) {
                        holder.ivMark.setImageResource(R.drawable.report_low);
                        holder.ivMark.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivMark.setVisibility(View.INVISIBLE);
                    }
                }

                // The entry link appears only when the item has a code; INVISIBLE keeps its space
                // so rows line up.
                if (StringUtil.isNull(item.getItemCode())) {
                    holder.tvEnter.setVisibility(View.INVISIBLE);
                } else {
                    holder.tvEnter.setVisibility(View.VISIBLE);
                    // The listener is replaced on every bind and captures this item, so a recycled
                    // row opens the page of the item it now shows.
                    holder.tvEnter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The extras carry the item code as id, the item name as title, a URL
                            // built from the code, and notShare set to "1".
                            Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                            intent.putExtra("id", item.getItemCode());
                            intent.putExtra("title", item.getItemName());
                            intent.putExtra("URL", URL.queryDetailExams(item.getItemCode()));
                            intent.putExtra("notShare", "1");
                            startActivity(intent);
                        }
                    });
                }

                return convertView;
            }

            class ViewHolder {
                public TextView tvItemName;
                public TextView tvItemUnit;
                public ImageView ivMark;
                public TextView tvValue;
                public TextView tvEnter;
                public TextView tvRange;
                public TextView tvQualititiveResult;
            }

        }
    };

    public HospitalReportSummaryFragment() {
        super();
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_hospital_report_summary);

        laySummary = findViewById(R.id.laySummary);
        layAdvice = findViewById(R.id.layAdvice);
        layExceptions = findViewById(R.id.layExceptions);
        parentListView = (ListView) findViewById(R.id.parentListView);
        // The adapter is attached once here; later changes to mDatas reach the list through
        // notifyDataSetChanged.
        parentListView.setAdapter(parentListViewAdapter);
        tvSummary = (TextView) findViewById(R.id.tvSummary);
        tvAdvice = (TextView) findViewById(R.id.tvAdvice);
        tvRecheckHint = (TextView) findViewById(R.id.tvRecheckHint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a HospitalReportActivity, otherwise this cast throws.
        mActivity = (HospitalReportActivity) getBaseActivity();
        HealthReport report = mActivity.getmEditBean();
        ArrayList<DictPhysicalItem> list = mActivity.getmDatas();
        Logger.e("mEditBean " + (report == null) + " mDatass " + (list == null));

        // With no report, no section is filled, so every section keeps the visibility set in the
        // layout.
        if (null != report) {
            setExceptionListView(list);
            setSummary(report.getPhysicalSummary());// 综述
            setAdvice(report.getPhysicalAdvice());
            // The hint is shown when either the recheck date or the recheck days is present, and
            // hidden only when both are empty.
            if (StringUtil.isNull(report.getRecheckDate()) && StringUtil.isNull(report.getRecheckDays())) {
                // 当建议复查的时间和日期都为空
                setRecheckHint(false);
            } else {
                setRecheckHint(true);
            }
        }

    }

    @Override
    public void initRQs() {
    }

    public void setRecheckHint(boolean isShow) {
        tvRecheckHint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setAdvice(String advice) {
        // Empty advice hides the whole advice block instead of showing an empty label.
        if (StringUtil.isNull(advice)) {
            layAdvice.setVisibility(View.GONE);
        } else {
            layAdvice.setVisibility(View.VISIBLE);
            tvAdvice.setText(advice);
        }
    }

    public void setSummary(String summary) {
        // Empty summary hides the whole summary block.
        if (StringUtil.isNull(summary)) {
            laySummary.setVisibility(View.GONE);
        } else {
            laySummary.setVisibility(View.VISIBLE);
            tvSummary.setText(summary);
        }
    }

    /**
     * 将异常值项目列表加入到界面中,并加以判断是否在异常项指标列表中
     */
    public void setExceptionListView(ArrayList<DictPhysicalItem> list) {
        // Clearing first lets the method be called again without duplicating groups.
        mDatas.clear();
        // Only items whose exception sign is "0" are kept, grouped by group name. E.g. A(group X,
        // "0"), B(Y, "0"), C(X, "0"), D(X, "1") gives [X: A, C], [Y: B], and D is dropped.
        for (DictPhysicalItem item : list) {
            if ("0".equals(item.getExceptionSign())) {
                Logger.e("找到异常项 " + item.getItemName() + " 二级名称 " + item.getItemGroupName());
                boolean already = false;
                for (DictPhysicalGroup group : mDatas) {
                    // Groups are matched by name, not code; a new group takes its code from the
                    // first item that creates it.
                    if (group.getItemGroupName().equals(item.getItemGroupName())) {
                        already = true;

                        if (null == group.getLocalItems()) {
                            group.setLocalItems(new ArrayList<DictPhysicalItem>());
                        }
                        group.getLocalItems().add(item);// 将item添加到二级名称分类下面
                        break;
                    }
                }
                if (!already) {// 第一次添加到显示数据集里面
                    DictPhysicalGroup groupTemp = new DictPhysicalGroup();
                    groupTemp.setItemGroupCode(item.getItemGroupCode());
                    groupTemp.setItemGroupName(item.getItemGroupName());
                    groupTemp.setLocalItems(new ArrayList<DictPhysicalItem>());
                    groupTemp.getLocalItems().add(item);
                    mDatas.add(groupTemp);
                }
            }
        }

        // When nothing matched, the whole exceptions section is hidden and the adapter is not
        // notified; otherwise the section is shown and the list refreshed.
        if (mDatas.isEmpty()) {
            layExceptions.setVisibility(View.GONE);
        } else {
            layExceptions.setVisibility(View.VISIBLE);
            parentListViewAdapter.notifyDataSetChanged();
        }

    }

}
