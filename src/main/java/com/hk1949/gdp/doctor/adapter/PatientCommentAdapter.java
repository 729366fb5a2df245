/*
 * Feeds a list widget with patient reviews, one row per PatientCommentBean in the list held by the
 * BaseListAdapter superclass. getView inflates a row only when the list offers no recycled view,
 * caches the row's child views in a ViewHolder stored as the view tag, and then initValue copies
 * one bean into those views. Every field is rewritten on each call, so a recycled row never keeps
 * the text of the review it showed before.
 */
package com.hk1949.gdp.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.doctor.data.model.PatientCommentBean;
import com.hk1949.gdp.utils.DateUtil;

import java.util.List;

/**
 * 患者评价列表
 */

public class PatientCommentAdapter extends BaseListAdapter<PatientCommentBean> {

    public PatientCommentAdapter(Context context, List<PatientCommentBean> list) {
        super(context, list);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created once per inflated row and found again through the tag, so
        // findViewById runs only for new rows.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_patient_comment, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            // Only views inflated by this method reach here, so the tag is always the ViewHolder
            // set when the row was made.
            holder = (ViewHolder) convertView.getTag();
        }

        initValue(holder, position);

        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        // position indexes mDatas directly, so the list must not change between the count the list
        // widget last saw and this call.
        PatientCommentBean item = mDatas.get(position);
        holder.ratingBarDoctorComment.setRating(item.getSatisfactionDegree());
        // The same integer drives the star count and the score label, e.g. 4 gives four stars and
        // "4分".
        holder.tvCommentScore.setText(item.getSatisfactionDegree() + "分");
        holder.tvCommentContent.setText(item.getAppraiseContent());
        // Only the first character of the name is shown, followed by "**". A null or empty name is
        // shown as "匿名".
        if (item.getPersonName() != null && !item.getPersonName().isEmpty()) {
            holder.tvPatientName.setText( item.getPersonName().substring(0, 1) + "**");
        } else {
            holder.tvPatientName.setText( "匿名");
        }
        // The review time is a long passed to DateUtil and shown as a date only, in the pattern
        // "yyyy-MM-dd".
        holder.tvPatientTime.setText(DateUtil.getFormatDate(item.getApprasieDateTime(), "yyyy-MM-dd"));


    }

    /**
     * Holds the five child views of one row so initValue can fill them without another lookup.
     */
    private class ViewHolder {
        private RatingBar ratingBarDoctorComment;
        private TextView tvCommentScore;
        private TextView tvCommentContent;
        private TextView tvPatientName;
        private TextView tvPatientTime;

        private void initView(View convertView) {
            ratingBarDoctorComment = (RatingBar) convertView.findViewById(R.id.ratingBar_doctor_comment);
            tvCommentScore = (TextView) convertView.findViewById(R.id.tv_comment_score);
            tvCommentContent = (TextView) convertView.findViewById(R.id.tv_comment_content);
            tvPatientName = (TextView) convertView.findViewById(R.id.tv_patient_name);
            tvPatientTime = (TextView) convertView.findViewById(R.id.tv_patient_time);

        }
    }
}
