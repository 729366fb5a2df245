/*
 * Shows a list of health reports as rows with the exam date, hospital, a type icon, a title and
 * action buttons. The icon, title and Edit button visibility come from the report's data source
 * and, for source "0", its assessment type. Each bind attaches new listeners. Authorise opens a
 * doctor chooser, and Delete asks for confirmation and then passes the visit id to
 * CallBack.select. Edit and a tap on the row open a screen chosen by data source, or, for a plain
 * hospital report, hand the visit id and position to CallBack.look. The host must call setCallBack
 * first, or delete and hospital-report taps do nothing.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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

public class ReportListAdapter1 extends BaseAdapter {

    /**
     * Created from the activity in the constructor and reused for every row inflation.
     */
    private LayoutInflater inflater;
    private Person person;
    /**
     * The constructor replaces this default with the caller's list, keeping that same reference. A
     * null list would make getCount throw.
     */
    private List<HealthReport> recordLists = new ArrayList<>();

    private Activity context;
    /**
     * Only passed on to AddReportActivity as the "personName" extra.
     */
    private String name;
    /**
     * May stay null. Every use checks it first, so delete confirmations and hospital-report taps
     * are then ignored.
     */
    private CallBack callBack;

    /**
     * person must be non-null by the time a source "1" row is edited or tapped, because both
     * handlers call getPersonIdNo on it.
     */
    public ReportListAdapter1(Activity context, List<HealthReport> recordLists, Person person,String name) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.recordLists = recordLists;
        this.person = person;
        this.name = name;
    }

    @Override
    public int getCount() {
        return recordLists.size();
    }

    @Override
    public HealthReport getItem(int position) {
        return recordLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new view gets a fresh holder stored as its tag, and a recycled view reuses the holder
        // found in its tag.
        final ViewHolder mViewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params from the item's root are not applied
            // by the parent.
            convertView = inflater.inflate(R.layout.item_file_1, null);
            mViewHolder = new ViewHolder();
            mViewHolder.initView(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners below capture this row's report.
        final HealthReport bean = getItem(position);


        //体检日期
        try {
            // The value is taken as milliseconds since the epoch and formatted as yyyy-MM-dd in
            // the device's default time zone.
            long physicalDateTime = bean.physicalDateTime;
            Date date = new Date(physicalDateTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String format = sdf.format(date);
            mViewHolder.tvDate.setText(format);
        } catch (Exception e) {
            // Any failure while formatting leaves the date blank instead of showing a recycled
            // row's old date.
            mViewHolder.tvDate.setText("");
        }

        //体检医院
        if (!StringUtil.isNull(bean.hospitalName)) {
            // The else branch writes an empty string so a reused row never keeps the previous
            // report's hospital.
            mViewHolder.tvHospital.setText(bean.hospitalName);
        } else {
            mViewHolder.tvHospital.setText("");
        }

        //        0表示医院的报告，1表示手动上传报告，2表示手动填写指标。
        final String dataSource = bean.getDataSource();
        Logger.e("mViewHolder.ivType == null " + (mViewHolder.ivType == null));
        // Every branch sets the title, the icon and the Edit visibility, so nothing carries over
        // from a recycled row. Null or empty and unknown sources both show an empty row with no
        // Edit button.
        if (StringUtil.isNull(dataSource)) {
            mViewHolder.tvTitle.setText("");
            mViewHolder.ivType.setImageDrawable(null);
            mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
        } else if ("0".equals(dataSource) && bean.getAssessType() == 1) {
            mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
            mViewHolder.tvTitle.setText(StringUtil.isNull(bean.physicalPackage) ? "心脑血管评估" : bean.physicalPackage);
            mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
        } else if ("0".equals(dataSource) && bean.getAssessType() == 2) {
            mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
            mViewHolder.tvTitle.setText(StringUtil.isNull(bean.physicalPackage) ? "糖尿病评估" : bean.physicalPackage);
            mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
        } else if ("0".equals(dataSource)) {
            mViewHolder.ivType.setImageResource(R.drawable.file_from_hospital_white);
            mViewHolder.tvTitle.setText(StringUtil.isNull(bean.physicalPackage) ? "体检报告" : bean.physicalPackage);
            mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
        } else if ("1".equals(dataSource)) {
            mViewHolder.ivType.setImageResource(R.drawable.file_add_paper_white);
            mViewHolder.tvTitle.setText(!StringUtil.isNull(bean.physicalPackage) ? bean.physicalPackage : "");
            mViewHolder.btnEdit.setVisibility(View.VISIBLE);
        } else if ("2".equals(dataSource)) {
            mViewHolder.ivType.setImageResource(R.drawable.file_write_paper_white);
            mViewHolder.tvTitle.setText(!StringUtil.isNull(bean.physicalPackage) ? bean.physicalPackage : "");
            mViewHolder.btnEdit.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.tvTitle.setText("");
            mViewHolder.ivType.setImageDrawable(null);
            mViewHolder.btnEdit.setVisibility(View.INVISIBLE);
        }

        // Listeners are re-set on every bind because a recycled view would otherwise keep handlers
        // bound to an older report.
        mViewHolder.btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChooseDoctorActivity.class);
                intent.putExtra("visitIdNo", bean.getVisitIdNo());
                context.startActivity(intent);
            }
        });

        mViewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "No" only dismisses the dialog. Only "Yes" reaches the callback.
                final NormalDialog dialog = new NormalDialog(context, R.style.dialog_warn);
                dialog.setTextViewContent("是否要删除报告?");
                dialog.setChoiceOneButton("否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setChoiceTwoListener("是", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callBack != null) {
                            // The int visit id becomes a String by concatenation. Nothing is
                            // removed from the list here, so the host performs and refreshes the
                            // deletion.
                            callBack.select(bean.getVisitIdNo()+"");
                        }
                    }
                });
                dialog.show();
            }
        });

        // Edit is visible only for sources "1" and "2", and any other source makes this handler a
        // no-op.
        mViewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("1".equals(bean.getDataSource())) {
                    //手动上传报告
                    Intent intent = new Intent(context,AddReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    intent.putExtra("phyDateTime", bean.getPhysicalDateTime());
                    intent.putExtra("personName",name);
                    intent.putExtra("personIdNo",person.getPersonIdNo());
                    // Request code 5 is also used when a source "1" row is tapped, so the host's
                    // onActivityResult cannot tell edit from browse by code.
                    context.startActivityForResult(intent,5);
                } else if ("2".equals(bean.getDataSource())) {
                    //手动填写指标
                    Intent intent = new Intent(context, WriteReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    // The indicator-entry screen is opened with browseMode true even from the Edit
                    // button.
                    intent.putExtra("browseMode", true);
                    context.startActivityForResult(intent,6);
                }

            }
        });

        // A row tap opens the same upload screen as Edit for source "1", but in browse mode. For
        // source "2" it opens a read-only display screen without expecting a result.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("1".equals(bean.getDataSource())) {
                    //手动上传报告
                    Intent intent = new Intent(context,AddReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    intent.putExtra("browseMode", true);
                    intent.putExtra("phyDateTime", bean.getPhysicalDateTime());
                    intent.putExtra("personName",name);
                    intent.putExtra("personIdNo",person.getPersonIdNo());
                    Logger.e("", " intent tvName value " + name);
                    context.startActivityForResult(intent,5);
                } else if ("2".equals(bean.getDataSource())) {
                    //手动填写指标
                    Intent intent = new Intent(context, DisplayPaperReportActivity.class);
                    intent.putExtra("visitIdNo", bean.getVisitIdNo());
                    context.startActivity(intent);
                } else if ("0".equals(dataSource) &&
                        (bean.getAssessType() == 1 || bean.getAssessType() == 2)) {
                    //评估报告
                    Intent intent = new Intent(context, AssessReportActivity.class);
                    // This branch tests the dataSource captured at bind time, while the others
                    // re-read it from the report. Assessment reports pass their visit id under the
                    // "key_assess_report_id" key.
                    intent.putExtra("key_assess_report_id", bean.getVisitIdNo());
                    context.startActivity(intent);
                } else if ("0".equals(bean.getDataSource())) {
                    //来自医院的报告
                    if (callBack != null) {
                        // Plain hospital reports are opened by the host, which also receives the
                        // row position.
                        callBack.look(bean.getVisitIdNo(), position);
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Must be called before the user taps Delete or a hospital report for those actions to take
     * effect.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * look receives a tapped hospital report's visit id and row position, and select receives the
     * visit id, as text, of a report whose deletion was confirmed.
     */
    public interface CallBack {

        void look(int visitIdNo, int position);

        void select(String s);
    }

    public class ViewHolder {

        private TextView tvTitle, tvDate, tvHospital;

        private ImageButton btnEdit,btnAuth,btnDelete;

        private ImageView ivType;

        private void initView(View view) {
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            // The date text view is looked up by the tvTime id.
            tvDate = (TextView) view.findViewById(R.id.tvTime);
            tvHospital = (TextView) view.findViewById(R.id.tvHospitalName);
            btnEdit = (ImageButton) view.findViewById(R.id.btnEdit);
            btnAuth = (ImageButton) view.findViewById(R.id.btnAuth);
            btnDelete = (ImageButton) view.findViewById(R.id.btnDelete);
            ivType = (ImageView) view.findViewById(R.id.ivType);
        }
    }
}
