/*
 * Shows one group's filter options as radio buttons and keeps at most one of them checked by
 * storing the chosen index in choice and rebinding all rows. choice starts at 0, so the first
 * option appears checked before any tap. A tap that checks a button updates choice, refreshes the
 * grid and reports the option through CallBack.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.FilterType;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamFilterItemAdapter extends BaseAdapter{

    private List<FilterType.Child> datas = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    Context context;
    /**
     * Index of the checked option; every row compares its position against it on each bind.
     */
    int choice = 0;
    private CallBack callBack;

    public PhysicalExamFilterItemAdapter(List<FilterType.Child> datas, Context context) {
        super();
        this.datas = datas;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public FilterType.Child getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.phy_exam_filter_item2, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FilterType.Child child = getItem(position);
        holder.rbSelected.setText(child.getLabel());
        // The listener is cleared before setChecked so that checking a recycled button in code
        // does not fire the old listener, report a pick or move choice.
        holder.rbSelected.setOnCheckedChangeListener(null);
        if (position == choice) {
            holder.rbSelected.setChecked(true);
        } else {
            holder.rbSelected.setChecked(false);
        }

        holder.rbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition counts; uncheck events caused by rebinding other
                // rows are ignored.
                if (isChecked) {
                    choice = position;
                    // Rebinding unchecks whichever button held the old choice, since getView
                    // checks only the row where position == choice.
                    notifyDataSetChanged();
                    if(callBack != null) {
                        callBack.select(position,child);
                    }
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public RadioButton rbSelected;

        public void initViews(View root) {
            rbSelected = (RadioButton)root.findViewById(R.id.rbSelected);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void select(int pos, FilterType.Child child);
    }
}
