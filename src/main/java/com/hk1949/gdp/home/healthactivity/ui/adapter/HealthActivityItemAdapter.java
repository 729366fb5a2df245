/*
 * Builds one list row per health activity by inflating a row layout and caching its child views in
 * a holder kept as the row's tag. Each time a row is shown, it fills in the picture, name, date
 * range and summary. It then picks between a join button and a status image, based on whether the
 * end time has passed and whether registration data is present. Taps on the button and on the
 * whole row are passed on by position to a JoinListener if one has been set; with none set, taps
 * do nothing.
 */
package com.hk1949.gdp.home.healthactivity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.home.healthactivity.data.model.HealthActivity;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

public class HealthActivityItemAdapter extends BaseListAdapter<HealthActivity> {

    /**
     * Can be set after rows exist, because the click handlers read the field only when a tap
     * happens.
     */
    public void setJoinListener(JoinListener joinListener) {
        this.joinListener = joinListener;
    }

    private JoinListener joinListener;

    public HealthActivityItemAdapter(Context context, List<HealthActivity> values) {
        super(context, values);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder stored as its tag, so the view lookups run once per
        // inflated row, not once per bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_health_activity_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Values and handlers are applied again on every call because a recycled row still shows
        // the previous item's state and visibilities.
        initValue(holder, position);
        initEvent(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        HealthActivity activity = mDatas.get(position);
        ImageLoader.displayImage(activity.getActivityInfo().getActivityPic(), holder.ivAcitivtyPic, ImageLoader.getCommon(R.drawable.default_baogao_tupian));

        holder.tvActivityName.setText(activity.getActivityInfo().getActivityName());

        // Both ends are parsed with the full date-time pattern and rewritten date-only with dots,
        // then joined by a hyphen after the label, so the hours and minutes are dropped from the
        // display.
        String activityTime = "活动时间：" + DateUtil.getFormatDate(activity.getActivityInfo().getActivityStartDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd")
                + "-" + DateUtil.getFormatDate(activity.getActivityInfo().getActivityEndDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd");
        holder.tvActivityTime.setText(activityTime);

        holder.tvActivityDes.setText(activity.getActivityInfo().getSummary());

        // The end time becomes epoch milliseconds so it can be compared with the system clock; the
        // comparison is strict, so an activity ending at this exact millisecond still counts as
        // open.
        long endTime = DateUtil.getTimeInMills(activity.getActivityInfo().getActivityEndDateTime(), "yyyy-MM-dd HH:mm:ss");

        long currentTime = System.currentTimeMillis();
        if (endTime < currentTime) {
            // Once the activity is over, the "over" image replaces the button whether or not the
            // user registered.
            holder.btnActivity.setVisibility(View.GONE);
            holder.ivCondition.setVisibility(View.VISIBLE);
            holder.ivCondition.setImageResource(R.drawable.p_activity_over);
        } else {
            //活动注册
            if (activity.getPersonActivityRegisters() == null) {
                // Only a null registration value shows the join button; any non-null value selects
                // the already-joined image.
                holder.btnActivity.setVisibility(View.VISIBLE);
                holder.ivCondition.setVisibility(View.GONE);
            } else {
                holder.btnActivity.setVisibility(View.GONE);
                holder.ivCondition.setVisibility(View.VISIBLE);
                holder.ivCondition.setImageResource(R.drawable.p_activity_has_join);
            }
        }
    }

    private void initEvent(ViewHolder holder, final int position) {
        holder.btnActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinListener != null) {
                    // The position is the one captured when this row was last bound; because
                    // handlers are replaced on each getView, it matches the item the row currently
                    // shows.
                    joinListener.joinActivity(position);
                }
            }
        });
        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinListener != null) {
                    joinListener.lookDetail(position);
                }
            }
        });
    }

    /**
     * Both visibility branches set btnActivity and ivCondition, so the holder never carries a
     * stale pairing into a reused row.
     */
    private class ViewHolder {
        private View layoutItem;
        private ImageView ivAcitivtyPic;
        private TextView tvActivityName;
        private TextView tvActivityDes;
        private TextView tvActivityTime;
        private Button btnActivity;
        private ImageView ivCondition;

        public ViewHolder(View view) {
            layoutItem = view.findViewById(R.id.layout_item);
            ivAcitivtyPic = (ImageView) view.findViewById(R.id.iv_acitivty_pic);
            tvActivityName = (TextView) view.findViewById(R.id.tv_activity_name);
            tvActivityDes = (TextView) view.findViewById(R.id.tv_activity_des);
            tvActivityTime = (TextView) view.findViewById(R.id.tv_activity_time);
            btnActivity = (Button) view.findViewById(R.id.btn_activity);
            ivCondition = (ImageView) view.findViewById(R.id.iv_condition);

        }
    }

    /**
     * Both callbacks receive only the adapter position, so the implementer must resolve the item
     * from the same list the adapter was built with.
     */
    public interface JoinListener {
        void joinActivity(int position);

        void lookDetail(int position);
    }

}
