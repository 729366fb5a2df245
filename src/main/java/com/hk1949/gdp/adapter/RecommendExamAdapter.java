package com.hk1949.gdp.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.utils.NumberUtil;

import java.util.List;

/**
 * Binds PhysicalItem exams to checkable rows that show the group name, clinical meaning, promoted
 * price and struck-through original price, using the context and data list held by
 * BaseListAdapter. Each bind runs initValue and then initEvent. initValue detaches the old
 * checkbox listener and fills the row. initEvent attaches a listener that writes the checked state
 * back into the item and reports select or unSelect through the optional CallBack. The selection
 * therefore lives in the PhysicalItem objects and survives row recycling.
 */
public class RecommendExamAdapter extends BaseListAdapter<PhysicalItem> {

    private CallBack callBack;

    public RecommendExamAdapter(Context context, List<PhysicalItem> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_exam, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Order matters: initValue must run before initEvent so that setChecked happens while no
        // listener is attached.
        initValue(holder, position);
        initEvent(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        PhysicalItem physicalItem = mDatas.get(position);
        // Without this, setChecked on a recycled row would fire the listener bound to its previous
        // item. For example, a row moving from item 3 to item 7 would flip item 3's selection and
        // call the callback with position 3.
        holder.cbSelected.setOnCheckedChangeListener(null);
        if (physicalItem.isSelected())
            holder.cbSelected.setChecked(true);
        else
            holder.cbSelected.setChecked(false);
        holder.tvTitle.setText(physicalItem.getItemGroupName());
        holder.tvContent.setText(physicalItem.getClinicalMeaning());
        // The promoted price is converted to double before formatting, and both prices get a ¥
        // prefix.
        holder.tvActualPrice.setText("¥" + NumberUtil.formatValue(physicalItem.getPricePromote().doubleValue()));
        holder.tvOrginPrice.setText("¥" + NumberUtil.formatValue(physicalItem.getPriceOrigin()));
        // setFlags replaces every paint flag with strike-through alone, so anti-aliasing is
        // switched back on in the next line.
        holder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvOrginPrice.getPaint().setAntiAlias(true);
    }

    private void initEvent(ViewHolder holder, final int position) {
        final PhysicalItem exam = mDatas.get(position);
        holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    exam.setSelected(true);
                } else {
                    exam.setSelected(false);
                }
                if (null != callBack) {
                    if (isChecked) {
                        callBack.select(position, exam);
                    } else {
                        callBack.unSelect(position, exam);
                    }
                }
            }
        });
    }

    private class ViewHolder {
        private CheckBox cbSelected;
        private TextView tvTitle;
        private TextView tvContent;
        private TextView tvActualPrice;
        private TextView tvOrginPrice;

        public ViewHolder(View itemView) {
            cbSelected = (CheckBox) itemView.findViewById(R.id.cbSelected);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvActualPrice = (TextView) itemView.findViewById(R.id.tvActualPrice);
            tvOrginPrice = (TextView) itemView.findViewById(R.id.tvOrginPrice);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    public interface CallBack {
        void select(int position, PhysicalItem exam);

        void unSelect(int position, PhysicalItem exam);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}
