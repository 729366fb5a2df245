package com.hk1949.gdp.home.task.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.home.task.data.model.DailyTask;
import com.hk1949.gdp.home.task.data.model.MissionDict;

import java.util.List;

public class DailyTaskItemAdapter extends BaseListAdapter<DailyTask> {
    /**
     * Stays null until setTaskClickListener is called; clicks made before then are ignored by the
     * null check in initEvent.
     */
    public TaskClickListener taskClickListener;

    public void setTaskClickListener(TaskClickListener taskClickListener) {
        this.taskClickListener = taskClickListener;
    }

    /**
     * Both callbacks receive only the row position, not the task, so the receiver has to look the
     * task up itself.
     */
    public interface TaskClickListener {
        void toDoTask(int position);

        void toDoReward(int position);
    }


    public DailyTaskItemAdapter(Context context, List<DailyTask> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its views looked up once; recycled rows reuse the holder
        // stored in the tag, so initValue must reset every view it touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_daily_task_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(viewHolder,position);

        initEvent(viewHolder,position);
        return convertView;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        MissionDict bean = mDatas.get(position).getMissionDict();
        viewHolder.tvTaskName.setText(bean.getMissionName());
        // With 20 mission points this reads 奖励：20积分 and tvGrade shows 20.
        viewHolder.tvAwardGrade.setText("奖励：" + bean.getMissionPoints() + "积分");
        viewHolder.tvGrade.setText("" + bean.getMissionPoints());
        // 如果记录为空:去完成
        // 如果记录为领奖:没领奖->领奖 已经领奖显示已获。
        // 任务类型为1时特殊处理
        viewHolder.btnTask.setText(bean.getRecord() == null ? "去完成" : "领奖");
        // There are three states: no record shows 去完成 with the image hidden; a record with bonus
        // status "0" shows 领奖; any other status hides the button and shows the p_task_has image.
        // Each branch sets both visibilities because a recycled row may carry the previous row's
        // state.
        if (bean.getRecord() == null) {
            viewHolder.btnTask.setText("去完成");
            viewHolder.btnTask.setVisibility(View.VISIBLE);
            viewHolder.ivReward.setVisibility(View.GONE);
            if("1".equals(bean.getMissionType())){
                viewHolder.btnTask.setText("领奖");
                viewHolder.btnTask.setVisibility(View.VISIBLE);
                viewHolder.ivReward.setVisibility(View.GONE);
            }
        } else {
            if ("0".equals(bean.getRecord().getBonusStatus())) {
                viewHolder.btnTask.setText("领奖");
                viewHolder.btnTask.setVisibility(View.VISIBLE);
                viewHolder.ivReward.setVisibility(View.GONE);
            } else {
                viewHolder.btnTask.setVisibility(View.GONE);
                viewHolder.ivReward.setImageResource(R.drawable.p_task_has);
                viewHolder.ivReward.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initEvent(ViewHolder viewHolder, final int position) {
        viewHolder.btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskClickListener != null) {
                    // The record is read again at click time rather than captured at bind time, so
                    // the callback follows the task's state when the row is tapped.
                    if (mDatas.get(position).getMissionDict().getRecord() == null) {
                        taskClickListener.toDoTask(position);
                    } else {
                        taskClickListener.toDoReward(position);
                    }
                }
            }
        });
    }

    private class ViewHolder {
        private View layoutItem;
        private TextView tvTaskName;
        private TextView tvAwardGrade;
        private TextView tvGrade;
        private Button btnTask;
        private ImageView ivReward;

        public ViewHolder(View convertView) {
            layoutItem = convertView.findViewById(R.id.layout_item);
            tvTaskName = (TextView) convertView.findViewById(R.id.tv_task_name);
            tvAwardGrade = (TextView) convertView.findViewById(R.id.tv_award_grade);
            tvGrade = (TextView) convertView.findViewById(R.id.tv_grade);
            btnTask = (Button) convertView.findViewById(R.id.btn_task);
            ivReward = (ImageView) convertView.findViewById(R.id.iv_reward);

        }
    }
}
