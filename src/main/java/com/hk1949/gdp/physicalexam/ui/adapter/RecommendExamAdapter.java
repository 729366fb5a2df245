/*
 * Shows screening items (PhysicalItem) as rows with a checkbox, title, HTML clinical meaning,
 * promoted price and struck-through original price. getView recycles rows through a ViewHolder,
 * and initValue then initEvent bind the item at that position in that order. Ticking a box writes
 * the new state into the item's selected flag and reports it through the optional CallBack, so the
 * item list is the single place where selection lives. Rows alternate between a transparent and a
 * faint background.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.utils.NumberUtil;

import java.util.List;

/**
 * 筛查项目的list适配器
 */
public class RecommendExamAdapter extends BaseListAdapter<PhysicalItem> {
    public RecommendExamAdapter(Context mContext, List<PhysicalItem> mDatas) {
        super(mContext, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_exam, parent,
                    false);
            mViewHolder = new ViewHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // initValue must run before initEvent: it detaches the old listener and sets the checkbox,
        // and only then is the listener for this position attached.
        initValue(mViewHolder, position);
        initEvent(mViewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder mViewHolder, int position) {
        PhysicalItem mData = mDatas.get(position);
        // Removes the listener left from the row's previous item; otherwise setChecked below would
        // fire it and flip that other item's selected flag.
        mViewHolder.cbSelected.setOnCheckedChangeListener(null);
        if (mData.isSelected()) {
            mViewHolder.cbSelected.setChecked(true);
        } else {
            mViewHolder.cbSelected.setChecked(false);
        }
        mViewHolder.tvTitle.setText(mData.getItemGroupName());
        mViewHolder.tvContent.setText(Html.fromHtml(mData.getClinicalMeaning()));
        // Both prices get a yuan sign in front of NumberUtil.formatValue's text.
        mViewHolder.tvActualPrice.setText("¥" + NumberUtil.formatValue(mData.getPricePromote()));
        mViewHolder.tvOrginPrice.setText("¥" + NumberUtil.formatValue(mData.getPriceOrigin()));
        // setFlags replaces the whole paint flag set, clearing anti-aliasing, which the next line
        // turns back on.
        mViewHolder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mViewHolder.tvOrginPrice.getPaint().setAntiAlias(true);//抗锯齿
        // Positions 0, 2, 4… get alpha 0 (transparent); positions 1, 3, 5… get alpha 40 out of
        // 255.
        if (position % 2 == 0) {//奇数行为透明
            // mutate() gives this row's background its own drawable state, so the alpha does not
            // spread to other rows sharing the same resource.
            mViewHolder.layoutContent.getBackground().mutate().setAlpha(0);
        } else {//偶数行为半透明
            mViewHolder.layoutContent.getBackground().mutate().setAlpha(40);
        }
    }


    /**
     * Captures the item for this position so a tap updates that item even though the row view is
     * later reused for another one.
     */
    private void initEvent(ViewHolder mViewHolder, int position) {
        final PhysicalItem exam = mDatas.get(position);
        mViewHolder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    exam.setSelected(true);
                } else {
                    exam.setSelected(false);
                }
                // The item's flag is updated before the callback, so a listener that reads the
                // list already sees the new state.
                if (callBack != null) {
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
        private View layoutContent;
        /**
         * 选中的View
         */
        private CheckBox cbSelected;
        /**
         * 项目内容信息
         */
        private TextView tvContent;
        /**
         * 实际价格
         */
        private TextView tvActualPrice;
        /**
         * 原始价格
         */
        private TextView tvOrginPrice;

        private TextView tvTitle;


        public ViewHolder(View v) {
            layoutContent = v.findViewById(R.id.layout_content);
            cbSelected = (CheckBox) v.findViewById(R.id.cbSelected);
            tvContent = (TextView) v.findViewById(R.id.tvContent);
            tvActualPrice = (TextView) v.findViewById(R.id.tvActualPrice);
            tvOrginPrice = (TextView) v.findViewById(R.id.tvOrginPrice);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
        }
    }

    /**
     * Optional listener for tick changes; null means changes only update the items.
     */
    private CallBack callBack;

    /**
     * 设置项目选中状态变化的回调
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void select(int position, PhysicalItem item);

        void unSelect(int position, PhysicalItem item);
    }
}
