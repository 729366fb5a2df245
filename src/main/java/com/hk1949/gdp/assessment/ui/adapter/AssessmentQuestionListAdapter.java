/*
 * Shows the possible answers of one assessment question as lettered rows and reports the one the
 * user taps. Row order follows the iteration order of the answers map, and the letter for each row
 * comes from the letters list at the same index. The question's current answer id, held in the
 * shared AssessFactor, decides which row is highlighted. A tap clears that id, asks for a redraw,
 * hands the chosen key and value to the listener, and highlights the tapped row.
 */
package com.hk1949.gdp.assessment.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.data.model.AssessFactor;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssessmentQuestionListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Indexed by row position, so it needs at least as many entries as answers has.
     */
    private List<String> letters = new ArrayList<>();

    /**
     * Keys are answer ids compared against the factor's answer id. Values are the texts shown on
     * the rows.
     */
    private Map<String, String> answers;

    private AssessFactor assessFactor;

    /**
     * When it is null, taps on rows do nothing.
     */
    private OnSelectAnswer onSelectAnswer;

    public void setOnSelectAnswer(OnSelectAnswer onSelectAnswer) {
        this.onSelectAnswer = onSelectAnswer;
    }

    public AssessmentQuestionListAdapter(Context context, Map<String, String> answers, List<String> letters, AssessFactor assessFactor) {
        this.context = context;
        this.answers = answers;
        this.letters = letters;
        this.assessFactor = assessFactor;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One row per map entry. Duplicate texts still give separate rows as long as their keys
        // differ.
        return answers.size();
    }

    @Override
    public String getItem(int position) {
        // Always null. Row data is read straight from the map in initValue instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_assessment_question_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initValue(viewHolder, position);
        return convertView;
    }

    /**
     * The map has no index access, so it is walked from the start until the entry at this position
     * is found. Showing n rows costs about n²/2 steps in total.
     */
    private void initValue(final ViewHolder viewHolder, final int position) {
        int index = 0;
        for (final Map.Entry<String, String> entry : answers.entrySet()) {
            if (index != position) {
                index++;
                continue;
            }
            String answer = letters.get(position) + "、" + entry.getValue();
            viewHolder.tvSelectQuestion.setText(answer);
            viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.gray_text));
            // A row is blue only when the factor has a non-null answer id equal to this entry's
            // key. Every other row is set back to gray, because a recycled view may still be blue
            // from an earlier row.
            if (!StringUtil.isNull(assessFactor.getAnswerId()) && assessFactor.getAnswerId().equals(entry.getKey())) {
                viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.blue_1));
            } else {
                viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.gray_text));
            }

            viewHolder.tvSelectQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSelectAnswer != null) {
                        // Clearing the id before notifyDataSetChanged makes the next rebind draw
                        // every row gray unless the listener stores a new id. The direct color
                        // change afterwards marks the tapped row right away.
                        assessFactor.setAnswerId(null);
                        notifyDataSetChanged();
                        onSelectAnswer.select(position, entry.getKey(), entry.getValue());
                        viewHolder.tvSelectQuestion.setTextColor(context.getResources().getColor(R.color.blue_1));
                    }
                }
            });
            break;
        }

    }

    private class ViewHolder {

        private TextView tvSelectQuestion;

        public ViewHolder(View view) {
            tvSelectQuestion = (TextView) view.findViewById(R.id.tv_select_question);
        }
    }

    public interface OnSelectAnswer {
        void select(int position, String answerKey, String answerValue);
    }

}
