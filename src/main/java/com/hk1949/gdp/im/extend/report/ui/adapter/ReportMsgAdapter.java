/*
 * Renders each HealthReport as a list row showing the exam date, the name with optional sex, the
 * hospital, and the company or a personal-exam label. Taps on the row's look-report text go to the
 * listener registered through setOnLookReportListener. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag and binds fresh data on every call, setting each field on both
 * branches so stale values are overwritten. The click handler turns the report's data source and
 * assess type into a numeric type code, which it passes along with the visit id.
 */
package com.hk1949.gdp.im.extend.report.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

/**
 * 功能：体检报告消息适配器
 */

public class ReportMsgAdapter extends BaseListAdapter<HealthReport> {
    /**
     * Set through setOnLookReportListener and read only when a tap happens, not at bind time, so
     * it can be set after rows are already shown.
     */
    private OnLookReportListener onLookReportListener;

    public ReportMsgAdapter(Context mContext, List<HealthReport> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflating with the parent and false takes layout params from the parent without
        // attaching the view; caching the holder in the tag means findViewById runs once per row
        // view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_report_msg, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the anonymous click listener captures this row's report; a new listener is set
        // on every bind, so a recycled row does not keep the previous report's click.
        final HealthReport healthReport = mDatas.get(position);
        String sex=healthReport.getSex();
        holder.tv_date.setText(DateUtil.getFormatDate(healthReport.getPhysicalDateTime(), "yyyy-MM-dd"));
        // Example: personName "A" with sex "F" shows "A (F)"; a sex that StringUtil.isNull rejects
        // shows just the name.
        if(StringUtil.isNull(sex)) {
            holder.tv_name_and_sex.setText(healthReport.getPersonName());
        }else {
            holder.tv_name_and_sex.setText(healthReport.getPersonName() + " (" + sex + ")");
        }
        holder.tv_hospital.setText(healthReport.getHospitalName());
        String company=healthReport.getCompany();
        // With no company the row is labelled 个人体检 (personal exam); otherwise it shows the company
        // name.
        if(StringUtil.isNull(company)){
            holder.tv_belong.setText("个人体检");
        }else {
            holder.tv_belong.setText(company);
        }
        holder.tv_look_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type codes: source "1" gives 1, "2" gives 2, "0" with assess type 1 or 2 gives
                // 3, and any other "0" gives 4; any other source, including null, fires no
                // callback, since equals is called on the literal. The assess-type branch must
                // come before the plain "0" branch, or type 3 would never be reached.
                if ("1".equals(healthReport.getDataSource())) {
                    onLookReportListener.onLookReport(1, healthReport.getVisitIdNo());
                } else if ("2".equals(healthReport.getDataSource())) {
                    onLookReportListener.onLookReport(2, healthReport.getVisitIdNo());
                } else if("0".equals(healthReport.getDataSource()) && (healthReport.getAssessType()==1 || healthReport.getAssessType()==2)) {
                    onLookReportListener.onLookReport(3, healthReport.getVisitIdNo());
                }else if("0".equals(healthReport.getDataSource()) && onLookReportListener!=null){
                    onLookReportListener.onLookReport(4, healthReport.getVisitIdNo());
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tv_date;
        TextView tv_look_report;
        TextView tv_name_and_sex;
        TextView tv_hospital;
        TextView tv_belong;

        public ViewHolder(View view) {
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_look_report = (TextView) view.findViewById(R.id.tv_look_report);
            tv_name_and_sex = (TextView) view.findViewById(R.id.tv_name_and_sex);
            tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
            tv_belong=(TextView)view.findViewById(R.id.tv_belong);
        }
    }

    public void setOnLookReportListener(OnLookReportListener onLookReportListener) {
        this.onLookReportListener = onLookReportListener;
    }

    /**
     * type is the code chosen in the click handler; physicalExamIdNo receives the report's visit
     * id.
     */
    public interface OnLookReportListener {
        void onLookReport(int type, int physicalExamIdNo);
    }
}
