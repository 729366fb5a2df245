/*
 * Binds PhysicalExamService items to lv_physical_package_type rows, each showing its type label
 * and a highlight when the item is selected. getView reuses a recycled row through the ViewHolder
 * stored in its tag, then initValue reads the item at that position and styles the row. Selection
 * comes only from each item's isSelected flag, and the adapter itself never changes it. To move
 * the highlight, the owner updates the flags and refreshes the list.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;

import java.util.List;

public class PhysicalPackageTypeAdapter extends BaseListAdapter<PhysicalExamService> {

    public PhysicalPackageTypeAdapter(Context context, List<PhysicalExamService> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated and its holder created only when the list has no recycled view to
        // offer; otherwise the holder cached in the tag is reused.
        if (convertView == null){
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.lv_physical_package_type, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        initValue(holder, position);
        return convertView;
    }

    /**
     * Called on every bind, including recycled rows, so it must fully restyle the row from the
     * item at this position.
     */
    private void initValue(ViewHolder holder, int position) {
        PhysicalExamService physicalExamService = mDatas.get(position);
        holder.type.setText(physicalExamService.getPhysicalTypeLabel());

        // Both branches set text colour, bold, indicator visibility and background, so a recycled
        // row never keeps the styling of the item it showed before.
        if (physicalExamService.isSelected()){
            holder.type.setTextColor(mContext.getResources().getColor(R.color.blue_3));
            holder.type.getPaint().setFakeBoldText(true);
            holder.indicator.setVisibility(View.VISIBLE);
            holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.gray_1));
        }else{
            holder.type.setTextColor(mContext.getResources().getColor(R.color.black_2));
            holder.type.getPaint().setFakeBoldText(false);
            // INVISIBLE rather than GONE keeps the indicator's space, so the label does not shift
            // between selected and unselected rows.
            holder.indicator.setVisibility(View.INVISIBLE);
            holder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Caches the root, label and indicator views once per inflated row so binding skips
     * findViewById.
     */
    private class ViewHolder{
        View rootView;
        View indicator;
        TextView type;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.type = (TextView) rootView.findViewById(R.id.type);
            this.indicator = rootView.findViewById(R.id.select_indicator);
        }
    }
}
