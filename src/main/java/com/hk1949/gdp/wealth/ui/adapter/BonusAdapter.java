/*
 * Renders each Bonus as a list row in one of three styles (available, expired or used), chosen
 * from the bonus's status code and a text comparison between the current time and its use-end
 * date. Rows are recycled through a ViewHolder kept in the view's tag, and each style method sets
 * the row's texts, colours, icons and status-icon visibility. The summary and condition lines are
 * the first and second lines of the bonus detail text, taken by splitting it on newlines.
 */
package com.hk1949.gdp.wealth.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.wealth.data.model.Bonus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BonusAdapter extends BaseListAdapter<Bonus> {

    public BonusAdapter(Context context, List<Bonus> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled row; otherwise reuses the ViewHolder stored in
        // the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.lv_bonus, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        Bonus bonus = mDatas.get(position);
        Calendar c = Calendar.getInstance();
        // The current time uses the same zero-padded year-to-second pattern that is used to parse
        // the end date below, so comparing the two strings character by character orders them in
        // time.
        String curTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(c.getTimeInMillis());
        Log.e("WR curTime", curTime);
        Log.e("WR UseEndDate", bonus.getUseEndDate());
        // Branch order matters: status "0" with an end time not yet passed (an equal string
        // counts) is available; any passed end time is expired even if the status is "1"; only
        // then is status "1" shown as used. A status that is neither "0" nor "1" with an end time
        // not yet passed matches no branch, so a recycled row keeps its previous content.
        if (bonus.getCurrentStatus().equals("0")&&curTime.compareTo(bonus.getUseEndDate()) <= 0) {
            // 未使用,未过期(可用状态)
            showAvaliableStatusBonus(holder, bonus);
        } else if (curTime.compareTo(bonus.getUseEndDate())>0) {
            // 已过期
            showOutOfDateStatusBonus(holder, bonus);
        } else if ("1".equals(bonus.getCurrentStatus())) {
            //已使用
            showUsedStatusBonus(holder, bonus);
        }
    }

    /**
     * 显示 已使用 状态的优惠券
     *
     * @param holder
     * @param bonus
     */
    private void showUsedStatusBonus(final ViewHolder holder, Bonus bonus) {
        // 设置金额
        holder.amount.setText("¥"
                + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(
                R.color.gray_4));
        // Bold is faked on the paint, so the view's typeface is left as it is.
        holder.amount.getPaint().setFakeBoldText(true);

        // 设置标题
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources()
                .getColor(R.color.black_text));

        // 设置摘要
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(
                R.color.gray_4));

        // 设置适用范围
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(
                R.color.gray_4));

        // 设置红包有效期
        holder.date.setText("有效期至\n"
                + DateUtil.getFormatDate(bonus.getUseEndDate(),
                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources()
                .getColor(R.color.white));
        // Used and expired rows share the same date background and bonus icon; they differ only in
        // the status icon.
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);

        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        // Status icon is made visible here because an available row may have hidden it on this
        // recycled view.
        holder.status.setImageResource(R.drawable.bonus_status_used);
    }

    /**
     * 显示 已过期 状态的优惠券
     *
     * @param holder
     * @param bonus
     */
    private void showOutOfDateStatusBonus(final ViewHolder holder, Bonus bonus) {
        // 设置金额
        holder.amount.setText("¥"
                + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(
                R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);

        // 设置标题
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources()
                .getColor(R.color.black_text));

        // 设置摘要
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(
                R.color.gray_4));

        // 设置适用范围
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(
                R.color.gray_4));

        // 设置红包有效期
        holder.date.setText("有效期至\n"
                + DateUtil.getFormatDate(bonus.getUseEndDate(),
                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources()
                .getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);

        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        // Only this image distinguishes an expired row from a used one.
        holder.status.setImageResource(R.drawable.bonus_status_out_of_date);
    }

    /**
     * 显示 未使用且未过期 的优惠券
     *
     * @param holder
     * @param bonus
     */
    private void showAvaliableStatusBonus(final ViewHolder holder, Bonus bonus) {
        // 设置金额
        holder.amount.setText("¥"
                + NumberUtil.formatValue(bonus.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(
                R.color.red_1));
        holder.amount.getPaint().setFakeBoldText(true);

        // 设置标题
        holder.title.setText(bonus.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(
                R.color.black_text));

        // 设置摘要
        holder.summary.setText(getSummary(bonus));
        holder.summary.setTextColor(mContext.getResources().getColor(
                R.color.gray_4));

        // 设置适用范围
        holder.condition.setText(getCondition(bonus));
        holder.condition.setTextColor(mContext.getResources().getColor(
                R.color.yellow_1));

        // 设置红包有效期
        holder.date.setText("有效期至\n"
                + DateUtil.getFormatDate(bonus.getUseEndDate(),
                "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources()
                .getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_normal);
        holder.bonus.setImageResource(R.drawable.bonus_normal);
        // Hiding the status icon also clears a used or expired marker left on a recycled row.
        holder.status.setVisibility(View.GONE);
    }

    /**
     * 得到红包摘要，即 详情的第一行
     *
     * @param bonus
     * @return
     */
    private String getSummary(Bonus bonus) {
        // Splitting a detail with no newline gives a one-element array, so the summary is the
        // whole detail; an empty detail yields "".
        String[] bonusDetails = bonus.getBonusDetail().split("\n");
        return bonusDetails.length > 0 ? bonusDetails[0] : "";
    }

    /**
     * 得到红包使用条件，即 详情的第二行
     *
     * @param bonus
     * @return
     */
    private String getCondition(Bonus bonus) {
        String[] bonusDetails = bonus.getBonusDetail().split("\n");
        // When the detail has no second line, the condition is "", so the condition view shows
        // nothing.
        return bonusDetails.length > 1 ? bonusDetails[1] : "";

    }

    /**
     * Caches the row's views once per inflated row; its field names follow the ids in lv_bonus.
     */
    private class ViewHolder {
        private TextView amount;
        private TextView title;
        private TextView summary;
        private TextView condition;
        private TextView date;
        private ImageView bonus;
        private ImageView status;

        public ViewHolder(View view) {
            amount = (TextView) view.findViewById(R.id.amount);
            title = (TextView) view.findViewById(R.id.title);
            summary = (TextView) view.findViewById(R.id.summary);
            condition = (TextView) view.findViewById(R.id.condition);
            date = (TextView) view.findViewById(R.id.date);
            bonus = (ImageView) view.findViewById(R.id.bonus_icon);
            status = (ImageView) view.findViewById(R.id.status_icon);
        }
    }

}
