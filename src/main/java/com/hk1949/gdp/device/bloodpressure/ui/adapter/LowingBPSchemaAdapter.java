/*
 * Lists blood-pressure-lowering plans and lets the host react when one is added or opened. Each
 * row shows a plan's title, its overview and its registration and comment counts. The row's button
 * is styled as added or not added according to whether getRegInfo() returns non-null. Clicks reach
 * the host only through OnLowingBPSchemaListener, set with setOnLowingBPSchemaListener, and taps
 * do nothing while no listener is set. The adapter reads the caller's list directly, so the caller
 * has to call notifyDataSetChanged after changing the list or a plan's registration before rows
 * show the new state.
 */
package com.hk1949.gdp.device.bloodpressure.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.LowingBPBean;
import com.hk1949.gdp.bean.MyPlanBean;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

public class LowingBPSchemaAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Source of the rows; it may be null, and getCount then reports 0.
     */
    private List<LowingBPBean> mAllPlans;
    private List<MyPlanBean> mMyPlans;

    public LowingBPSchemaAdapter(Context context, List<LowingBPBean> allPlans,
                                 List<MyPlanBean> myPlans) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mAllPlans = allPlans;
        mMyPlans = myPlans;
    }

    @Override
    public int getCount() {
        return mAllPlans == null ? 0 : mAllPlans.size();
    }

    @Override
    public LowingBPBean getItem(int position) {
        // No null check here: the list view asks only for positions below getCount, which is 0
        // when the list is null.
        return mAllPlans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with the parent but without attaching applies the root's XML layout
            // params; the list view attaches the row itself.
            convertView = mInflater.inflate(
                    R.layout.lowing_blood_pressure_scheme, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        initEvent(holder, position);
        return convertView;
    }

    /**
     * Null until the host registers one; every click path below checks it before calling.
     */
    private OnLowingBPSchemaListener mOnLowingBPSchemaListener;

    public void setOnLowingBPSchemaListener(OnLowingBPSchemaListener
                                                    onLowingBPSchemaListener) {
        this.mOnLowingBPSchemaListener = onLowingBPSchemaListener;
    }

    /**
     * onAddLowingBPSchema comes only from the button of a plan not yet added. The other two come
     * from tapping the whole row, and which one is called depends on getRegInfo().
     */
    public interface OnLowingBPSchemaListener {

        void onAddLowingBPSchema(int position);

        void onClickNotAddedLowingBPSchema(int position);

        void onClickAddedLowingBPSchema(int position);
    }

    private void initValue(ViewHolder holder, int position) {
        LowingBPBean bean = getItem(position);
        holder.tvTitle.setText(bean.title);
        // A null or empty overview is cleared explicitly, so a recycled row does not keep another
        // plan's text.
        if (!StringUtil.isNull(bean.overview)) {
            holder.tvContent.setText(bean.overview);
        } else {
            holder.tvContent.setText("");
        }
        // For example, registerCount 12 and commentCount 3 give "已有12人添加计划，共3条评论", meaning 12
        // people added the plan and there are 3 comments.
        holder.tvComment.setText("已有" + bean.registerCount + "人添加计划，" + "共"
                + bean.commentCount + "条评论");

        // Both branches set background, text and colour, so a recycled row never keeps the other
        // state's styling.
        if (bean.getRegInfo() != null) {
            holder.btnEvent.setBackgroundResource(R.drawable.gray_corner_retangle);
            holder.btnEvent.setText("已添加");
            holder.btnEvent.setTextColor(mContext.getResources().getColor(
                    R.color.gray_text));
        } else {
            holder.btnEvent.setText("添加计划");
            holder.btnEvent.setTextColor(mContext.getResources().getColor(
                    R.color.blue_1));
            holder.btnEvent.setBackgroundResource(R.drawable.blue_corner_retangle);
        }
    }

    private void initEvent(ViewHolder holder, final int position) {

        final LowingBPBean bean = getItem(position);
        holder.btnEvent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An already added plan or a missing listener falls into the empty branch, so the
                // button then ignores the tap.
                if (bean.getRegInfo() != null
                        || mOnLowingBPSchemaListener == null) {
                } else {
                    mOnLowingBPSchemaListener.onAddLowingBPSchema(position);
                }
            }
        });
        // The row-wide listener goes on the holder's root view; the button keeps its own handler,
        // so a button tap does not reach this one.
        holder.convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnLowingBPSchemaListener != null) {
                    if (bean.getRegInfo() != null) {
                        mOnLowingBPSchemaListener.onClickAddedLowingBPSchema(position);
                    } else {
                        mOnLowingBPSchemaListener
                                .onClickNotAddedLowingBPSchema(position);
                    }
                }
            }
        });
    }

    private boolean isAdd(LowingBPBean bean) {
        if (null == mMyPlans || mMyPlans.size() == 0) {
            return false;
        }
        for (int i = 0; i < mMyPlans.size(); i++) {
            if (mMyPlans.get(i).planIdNo == bean.planIdNo) {
                return true;
            }
        }
        return false;
    }

    private class ViewHolder {
        private TextView tvTitle;
        private TextView tvComment;
        private TextView tvContent;
        private Button btnEvent;
        /**
         * The row's root view, kept so initEvent can make the whole row clickable.
         */
        public View convertView;

        public ViewHolder(View layout) {
            convertView = layout;
            this.tvTitle = (TextView) layout.findViewById(R.id.tv_title);
            this.tvComment = (TextView) layout.findViewById(R.id.tv_comment);
            this.tvContent = (TextView) layout.findViewById(R.id.tv_content);
            this.btnEvent = (Button) layout.findViewById(R.id.btn_event);
        }
    }
}
