/*
 * Lists the answered assessment factors. Each row shows its 1-based number, the factor's content
 * and the selected answer. The data list and context come from BaseListAdapter, and rows are
 * recycled through a tagged ViewHolder.
 */
package com.hk1949.gdp.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.assessment.data.model.AssessFactor;

import java.util.List;

public class AssessmentResultListAdapter extends BaseListAdapter<AssessFactor> {
    /**
     * Takes a raw List, so the element type is checked only when initValue reads an item as an
     * AssessFactor.
     */
    public AssessmentResultListAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_assessment_result_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        initValue(holder, position);

        return convertView;
    }

    private class ViewHolder {
        private TextView tvQuestionId;
        private TextView tvQuestionName;
        private TextView tvQuestionAnswer;
        private ImageView ivArrow;

        public ViewHolder(View view) {
            tvQuestionId = (TextView) view.findViewById(R.id.tv_question_id);
            tvQuestionName = (TextView) view.findViewById(R.id.tv_question_name);
            tvQuestionAnswer = (TextView) view.findViewById(R.id.tv_question_answer);
            ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        }
    }

    /**
     * Reads the factor at the same position the list asked for, so mDatas order is the display
     * order.
     */
    private void initValue(ViewHolder holder, int position) {
        AssessFactor assessFactor = mDatas.get(position);
        // Addition happens before string concatenation, so position 0 shows "1." and position 9
        // shows "10.".
        holder.tvQuestionId.setText(position + 1 + ".");
        holder.tvQuestionAnswer.setText(assessFactor.getSelectAnswer());
        holder.tvQuestionName.setText(assessFactor.getFactorContent());
    }
}
