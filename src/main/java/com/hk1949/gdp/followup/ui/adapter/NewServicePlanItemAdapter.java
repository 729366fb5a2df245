/*
 * Binds each follow-up plan detail into a row of adapter_new_service_item and forwards taps on the
 * row to a PlanClickListener, passing the row's position. getView builds a row and its ViewHolder,
 * then initValue fills the text and end icon from the DetailsBean at that position, and initEvent
 * wires the click callbacks. The isFromMessage flag, fixed at construction, only chooses which
 * drawable the end icon shows. The listener is optional, and taps are ignored while it is null.
 */
package com.hk1949.gdp.followup.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.followup.data.model.FollowUpDetailBean;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

public class NewServicePlanItemAdapter extends BaseListAdapter<FollowUpDetailBean.DetailsBean> {
    /**
     * Read on every bind: true shows p_plan_start in the end icon, false shows p_plan_end.
     */
    private boolean isFromMessage;
    public NewServicePlanItemAdapter(Context context, List datas,boolean isFromMessage) {
        super(context, datas);
        this.isFromMessage = isFromMessage;
    }
    /**
     * The click handlers read this field when a tap happens, not when the row is bound, so a
     * listener set after rows are drawn still receives their taps.
     */
    public PlanClickListener planClickListener;

    /**
     * Each callback receives the adapter position of the tapped row, so the receiver looks up the
     * bean in its own list.
     */
    public interface PlanClickListener {

        void addPlan(int position);

        void deletePlan(int position);

        void choosePlanTheme(int position);

        void choosePlanDay(int position);
    }

    public void setPlanClickListener(PlanClickListener planClickListener) {
        this.planClickListener = planClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so the holder and the
        // click handlers always belong to this position.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_new_service_item, parent, false);
        final ViewHolder viewHolder = new ViewHolder(convertView);
        convertView.setTag(viewHolder);
        initValue(viewHolder,position);
        initEvent(viewHolder,position);
        return convertView;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        FollowUpDetailBean.DetailsBean bean = mDatas.get(position);
        viewHolder.tvPlanOrder.setText(bean.getFollowupStart());
        // The day text is set only when timeInterval is non-empty, and the interval and unit are
        // joined with no separator, e.g. "7" and "days" give "7days"; otherwise the view keeps the
        // layout's default text.
        if(!StringUtil.isNull(bean.getTimeInterval())){
            viewHolder.tvPlanDay.setText(bean.getTimeInterval()+bean.getIntervalUnits());
        }
        viewHolder.etPlanHint.setText(bean.getContent());
        if(isFromMessage){
            viewHolder.ivPlanEnd.setImageResource(R.drawable.p_plan_start);
        }else{
            viewHolder.ivPlanEnd.setImageResource(R.drawable.p_plan_end);
        }
    }

    /**
     * The parameters are final so that the anonymous listeners can capture the row's position.
     */
    private void initEvent(final ViewHolder viewHolder,final int position) {
        viewHolder.tvPlanDay.setOnClickListener(new View.OnClickListener() {//选择计划日期
            @Override
            public void onClick(View v) {
                if (planClickListener != null) {
                    planClickListener.choosePlanDay(position);
                }
            }
        });
        viewHolder.layoutMsg.setOnClickListener(new View.OnClickListener() {//选择服务计划
            @Override
            public void onClick(View v) {
                if (planClickListener != null) {
                    planClickListener.choosePlanTheme(position);
                }
            }
        });
        // A tap on the start icon asks for the plan to be deleted; the end icon gets no handler
        // here.
        viewHolder.ivPlanStart.setOnClickListener(new View.OnClickListener() {//删除计划
            @Override
            public void onClick(View v) {
                if (planClickListener != null) {
                    planClickListener.deletePlan(position);
                }
            }
        });
    }


    /**
     * Looks up the row's views once per inflated row; only some of them are read by initValue and
     * initEvent.
     */
    public class ViewHolder {
        private RelativeLayout layoutPlanTime;
        private LinearLayout layoutAddPlan;
        private RelativeLayout layoutMsg;
        private TextView tvPlanOrder,tvPlanTheme,tvPlanDay,tvHintTime;
        private TextView etPlanHint;
        private ImageView ivPlanStart,ivPlanEnd,ivImage1;
        private View view1;
        private LinearLayout  layoutInfo1;
        public ViewHolder(View view) {
            layoutPlanTime = (RelativeLayout) view.findViewById(R.id.layout_plan_time);
            layoutAddPlan = (LinearLayout) view.findViewById(R.id.layout_add_plan);
            layoutMsg = (RelativeLayout) view.findViewById(R.id.layout_msg);

            tvPlanOrder = (TextView) view.findViewById(R.id.tv_plan_order);
            tvPlanTheme = (TextView) view.findViewById(R.id.tv_plan_theme);
            tvPlanDay = (TextView) view.findViewById(R.id.tv_plan_day);
            tvHintTime = (TextView) view.findViewById(R.id.tv_hint_time);
            etPlanHint = (TextView) view.findViewById(R.id.et_plan_hint);

            ivPlanStart = (ImageView) view.findViewById(R.id.iv_plan_start);
            ivPlanEnd = (ImageView) view.findViewById(R.id.iv_plan_end);

            ivImage1 = (ImageView) view.findViewById(R.id.iv_image1);

            view1 = view.findViewById(R.id.view1);
            layoutInfo1 = (LinearLayout) view.findViewById(R.id.layout_info1);


        }
    }
}
