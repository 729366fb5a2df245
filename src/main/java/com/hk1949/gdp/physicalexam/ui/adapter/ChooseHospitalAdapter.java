/*
 * Shows each hospital's name in a single-line row, drawing checked hospitals in blue bold text and
 * the others in plain black text. The adapter only reads each hospital's check flag, so whoever
 * sets that flag has to refresh the list.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.global.data.model.Hospital;

import java.util.List;

public class ChooseHospitalAdapter extends BaseListAdapter<Hospital> {
    public ChooseHospitalAdapter(Context context, List<Hospital> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflating against the parent without attaching keeps the layout's own row
            // parameters.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_single_line, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvName.setText(mDatas.get(position).getHospitalName());
        // Colour and bold are both reset in the else branch, so a recycled row that showed a
        // checked hospital does not carry its highlight over.
        if (mDatas.get(position).isCheck()) {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.blue_3));
            holder.tvName.getPaint().setFakeBoldText(true);
        } else {
            holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black_text));
            holder.tvName.getPaint().setFakeBoldText(false);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;

        public ViewHolder(View parent) {
            tvName = (TextView) parent.findViewById(R.id.tv_name);
        }
    }
}
