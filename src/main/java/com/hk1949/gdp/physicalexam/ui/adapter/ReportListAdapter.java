/*
 * Lists HealthReport records, both hospital electronic reports and paper reports entered or
 * photographed by the user, each row with read marker, person, date, hospital, title and type
 * icon. For each row getView reads the report's data source ("0", "1" or "2") and assess type to
 * choose the icon, title and whether editing is shown. It then attaches authorise, delete, edit
 * and open handlers that launch other activities or hand the report to the optional CallBack. The
 * edit and open handlers for entered reports pass the person and name given to the constructor.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.ui.activity.AssessReportActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.doctor.ChooseDoctorActivity;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.activity.AddReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.DisplayPaperReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.WriteReportActivity;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 纸质健康报告和电子体检报告的适配器
 * ReportListAdapter
 */
public class ReportListAdapter extends BaseAdapter {
    /**
     * Receives confirmed deletions and requests to open electronic reports; either is skipped
     * while null.
     */
    private CallBack callBack;
    private LayoutInflater inflater;
    /**
     * An Activity rather than a plain Context because startActivityForResult is needed for edit
     * and view.
     */
    private Activity context;
    private List<HealthReport> recordLists = new ArrayList<HealthReport>();
    private Person person;
    private String name;

    /**
     * The list is kept by reference, so changes made to it show after notifyDataSetChanged.
     */
    public ReportListAdapter(Activity context, List<HealthReport> recordLists, Person person, String name) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.recordLists = recordLists;
        this.person = person;
        this.name = name;
    }

    public int getCount() {
        return recordLists.size();
    }

    public HealthReport getItem(int position) {
        return recordLists.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable across list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A new row is inflated and its views looked up only when no recycled view is given;
        // otherwise the holder from the tag is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_file, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initView(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so every click handler below captures the report for this position.
        final HealthReport bean = getItem(position);

        // The marker is shown unless the read flag equals HealthReport.FLGA_READ, so a null flag
        // also counts as unread.
        mViewHolder.alreadyRead.setVisibility(HealthReport.FLGA_READ.equals(bean.getReadFlag()) ? View.GONE :  View.VISIBLE);
        mViewHolder.personName.setText(bean.getPersonName());
        // Any exception while converting or formatting the time leaves the date text empty instead
        // of failing the row.
        try {
            long i = bean.physicalDateTime;
            Date d = new Date(i);
            SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
            String time = sd.format(d);
            mViewHolder.tvDate.setText(time);
        } catch (Exception e) {
            mViewHolder.tvDate.setText("");
        }
        // Cleared explicitly so a recycled row does not keep the previous report's hospital.
        if (!StringUtil.isNull(bean.hospitalName)) {
            mViewHolder.tvHospital.setText(bean.hospitalName);
        } else {
            mViewHolder.tvHospital.setText("");
        }

        final String dataSource = bean.getDataSource();
        Logger.e("mViewHolder.ivType == null " + (mViewHolder.ivType == null));

        // An empty or unknown source clears the title and the icon and hides editing.
        if (StringUtil.isNull(dataSource)) {
            mViewHolder.tvTitle.setText("");
            mViewHolder.ivType.setImageDrawable(null);
            mViewHolder.btnEdit.setVisibility(View.GONE);
        } else if ("0".equals(dataSource) && bean.getAssessType() == 1) {//评估
            mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
            // Uses the report's package name as the title and a fixed default when that is empty;
            // the next two branches follow the same pattern.
            mViewHolder.tvTitle.setText(StringUtil.isNull(bean.physicalPackage) ? "\u5fc3\u8111\u8840\u7ba1\u8bc4\u4f30" : bean.physicalPackage);
            mViewHolder.btnEdit.setVisibility(View.GONE);
        } else if ("0".equals(dataSource) && bean.getAssessType() == 2) {//糖尿病评估
            mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
            mViewHolder.tvTitle.setText(StringUtil.isNull(bean.physicalPackage) ? "\u7cd6\u5c3f\u75c5\u8bc4\u4f30" : bean.physicalPackage);
            mViewHolder.btnEdit.setVisibility(View.GONE);
        } else if ("0".equals(dataSource)) {//电子报告
            mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
            mViewHolder.tvTitle.setText(StringUtil.isNull(bean.physicalPackage) ? "\u4f53\u68c0\u62a5\u544a" : bean.physicalPackage);
            mViewHolder.btnEdit.setVisibility(View.GONE);
        } else if ("1".equals(dataSource)) {//录入
            mViewHolder.ivType.setImageResource(R.drawable.file_add_paper_white);
            mViewHolder.tvTitle.setText(!StringUtil.isNull(bean.physicalPackage) ? bean.physicalPackage : "");
            mViewHolder.btnEdit.setVisibility(View.VISIBLE);
        } else if ("2".equals(dataSource)) {//拍照
            mViewHolder.ivType.setImageResource(R.drawable.file_write_paper_white);
            mViewHolder.tvTitle.setText(!StringUtil.isNull(bean.physicalPackage) ? bean.physicalPackage : "");
            mViewHolder.btnEdit.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.tvTitle.setText("");
            mViewHolder.ivType.setImageDrawable(null);
            mViewHolder.btnEdit.setVisibility(View.GONE);
        }


        // 授权
        mViewHolder.btnAuth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the doctor chooser with this report's visitIdNo; this handler is set on
                // every row whatever its source.
                Intent intent = new Intent(context, ChooseDoctorActivity.class);
                intent.putExtra("visitIdNo", bean.getVisitIdNo());
                context.startActivity(intent);

            }
        });


        // 删除
        mViewHolder.btnDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Deletion asks first: 否 just closes the dialog, 是 closes it and hands the report
                // to the callback.
                final NormalDialog dialog = new NormalDialog(context,
                        R.style.dialog_warn);
                dialog.setTextViewContent("是否要删除报告?");
                dialog.setChoiceOneButton("否", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                    }
                });
                dialog.setChoiceTwoListener("是", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        dialog.dismiss();
                        // The deletion goes to select, with visitIdNo turned into a string; the
                        // adapter does not remove the item itself.
                        if (callBack != null) {
                            callBack.select(bean, "" + bean.getVisitIdNo());
                        }
                    }
                });

                dialog.show();

            }
        });


        // 录入和拍照可以修改
        mViewHolder.btnEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Entered reports open AddReportActivity for editing with request code 5;
                // photographed ones open WriteReportActivity in browse mode with request code 6.
                // Other sources do nothing.
                if ("1".equals(bean.getDataSource())) {
                    Intent intent = new Intent(context, AddReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    intent.putExtra("phyDateTime", bean.getPhysicalDateTime());
                    intent.putExtra("personName", name);
                    intent.putExtra("personIdNo",person.getPersonIdNo());
                    // Started for a result so the hosting activity can reload after the edit.
                    context.startActivityForResult(intent, 5);
                } else if ("2".equals(bean.getDataSource())) {
                    Intent intent = new Intent(context, WriteReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    intent.putExtra("browseMode", true);
                    context.startActivityForResult(intent, 6);
                }
            }
        });

        // 查看
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening depends on the source: "1" opens AddReportActivity in browse mode, "2"
                // shows the paper report, "0" with assess type 1 or 2 opens the assessment report,
                // and any other "0" goes to the callback.
                if ("1".equals(bean.getDataSource())) {
                    Intent intent = new Intent(context, AddReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    intent.putExtra("browseMode", true);
                    intent.putExtra("phyDateTime", bean.getPhysicalDateTime());
                    intent.putExtra("personName", name);
                    intent.putExtra("personIdNo",person.getPersonIdNo());
                    Logger.e("", " intent tvName value " + name);
                    context.startActivityForResult(intent, 5);
                } else if ("2".equals(bean.getDataSource())) {
                    Intent intent = new Intent(context,
                            DisplayPaperReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    context.startActivity(intent);

                } else if ("0".equals(dataSource) && (bean.getAssessType() == 1 || bean.getAssessType() == 2)) { //查看某个评估报告
                    Intent intent = new Intent(context, AssessReportActivity.class);
                    intent.putExtra("key_assess_report_id", bean.getVisitIdNo());
                    context.startActivity(intent);
                } else if ("0".equals(bean.getDataSource())) {//电子报告
                    if (callBack != null) {
                        callBack.look(bean, bean.getVisitIdNo());
                    }
                }
            }
        });


        return convertView;
    }


    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        /**
         * Called only after the user confirms a deletion, with the report and its visitIdNo as a
         * string.
         */
        void select(HealthReport bean, String id);

        /**
         * 查看
         *
         * @param id visitIdNo
         */
        void look(HealthReport bean, int id);

    }


    /**
     * Holds the row's views, looked up once by initView when the row is inflated.
     */
    public class ViewHolder {
        private View alreadyRead;
        // 体检人姓名
        private TextView personName;
        private TextView tvTitle;
        // 体检日期
        private TextView tvDate;
        // 医院名称
        private TextView tvHospital;
        // 授权
        private ImageButton btnAuth;
        // 删除
        private ImageButton btnDelete;
        //编辑
        private ImageButton btnEdit;
        //类型
        private ImageView ivType;

        /**
         * 找到控件
         *
         * @param convertView
         */
        private void initView(View convertView) {
            // tvDate and tvHospital are bound to the layout ids tvTime and tvHospitalName.
            tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            tvDate = (TextView) convertView.findViewById(R.id.tvTime);
            tvHospital = (TextView) convertView.findViewById(R.id.tvHospitalName);
            btnEdit = (ImageButton) convertView.findViewById(R.id.btnEdit);
            btnAuth = (ImageButton) convertView.findViewById(R.id.btnAuth);
            btnDelete = (ImageButton) convertView.findViewById(R.id.btnDelete);
            ivType = (ImageView) convertView.findViewById(R.id.ivType);
            alreadyRead = convertView.findViewById(R.id.already_read);
            personName = (TextView) convertView.findViewById(R.id.person_name);
        }

    }

}
