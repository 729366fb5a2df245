/*
 * Lists UnBindExamReport entries, each row showing the examinee with sex, exam institution,
 * employer, exam date and a chosen family relation. getView recycles rows through a static
 * ViewHolder filled when the row is first inflated, then initValue fills the texts and initEvent
 * attaches the relation click. Choosing a relation is left to the registered
 * OnReportEventListener, which gets only the row position. The relation text shown comes from the
 * item's Relation, so the listener must set it on the item and refresh the list to show a new
 * choice.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.familymember.data.model.Relation;
import com.hk1949.gdp.physicalexam.data.model.UnBindExamReport;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

public class ReportAdapter extends BaseListAdapter<UnBindExamReport>{

    /**
     * May stay null; relation taps are then ignored.
     */
    private OnReportEventListener onReportEventListener;

    public ReportAdapter(Context mContext, List<UnBindExamReport> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        if(convertView == null){
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_get_report, parent, false);
            mViewHolder.examPeople = (TextView) convertView.findViewById(R.id.tv_exam_people);
            mViewHolder.examHospital = (TextView) convertView.findViewById(R.id.tv_exam_hospital);
            mViewHolder.peopleOrganization = (TextView) convertView.findViewById(R.id.tv_people_organization);
            mViewHolder.examDate = (TextView) convertView.findViewById(R.id.tv_exam_date);
            mViewHolder.relationLayout = (RelativeLayout)convertView.findViewById(R.id.layout_relation);
            mViewHolder.relation = (TextView)convertView.findViewById(R.id.tv_relation);
            convertView.setTag(mViewHolder);
        }else{
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Both run on every bind so a recycled row shows this position's data and its click
        // reports this position.
        initValue(mViewHolder, position);
        initEvent(mViewHolder, position);

        return convertView;
    }

    private void initValue(ViewHolder mViewHolder, int position) {
        UnBindExamReport mData = mDatas.get(position);
        mViewHolder.examPeople.setText(getDisplayName(mData));
        // Each labelled field keeps its prefix and shows an empty value when the data is null or
        // empty, so a recycled row never keeps old text.
        mViewHolder.examHospital.setText("体检机构：" + (StringUtil.isNull(mData.getHospitalName()) ? "" : mData.getHospitalName()));
        mViewHolder.peopleOrganization.setText("所属单位：" + (StringUtil.isNull(mData.getCompany()) ? "" : mData.getCompany()));
        // The date is formatted only when present; for example a time on the first of March
        // appears after the prefix as its year, then 03月01日.
        mViewHolder.examDate.setText("体检时间：" + (mData.getPhysicalDateTime() != null ? DateUtil.getFormatDate(mData.getPhysicalDateTime(), "yyyy年MM月dd日") : "") );

        Relation relation = mData.getRelation();
        // With no relation the text is set to null, clearing whatever the recycled row showed
        // before.
        if(relation != null){
            mViewHolder.relation.setText(relation.getLabel());
        }else{
            mViewHolder.relation.setText(null);
        }
    }

    /**
     * Joins the prefix, the name and the sex in parentheses; name "A" with sex "M" gives 体检人：A(M),
     * and an empty sex adds no parentheses.
     */
    private String getDisplayName(UnBindExamReport data) {
        return "体检人：" + (StringUtil.isNull(data.getPersonName()) ? "" : data.getPersonName())
                + (StringUtil.isNull(data.getSex()) ? "" : "(" + data.getSex() + ")");
    }

    /**
     * The listener is replaced on each bind so the position it reports matches the item now shown.
     */
    private void initEvent(ViewHolder mViewHolder, final int position) {
        mViewHolder.relationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onReportEventListener != null){
                    onReportEventListener.onChooseRelation(position);
                }
            }
        });
    }

    public void setOnReportEventListener(OnReportEventListener onReportEventListener) {
        this.onReportEventListener = onReportEventListener;
    }

    /**
     * Static because it holds only view references, filled once in getView when the row is
     * inflated.
     */
    private static class ViewHolder{

        /**
         * 体检人姓名、性别
         */
        TextView examPeople;
        /**
         * 体检机构
         */
        TextView examHospital;

        /**
         * 所属单位
         */
        TextView peopleOrganization;
        /**
         * 体检日期
         */
        TextView examDate;

        /**
         * 被选择的与家庭成员的关系
         */
        TextView relation;

        /**
         * 被选择的与家庭成员的关系布局
         */
        RelativeLayout relationLayout;
    }

    public interface OnReportEventListener{

        /**
         * 选择与家庭成员的关系事件
         * @param position
         */
        void onChooseRelation(int position);
    }
}
