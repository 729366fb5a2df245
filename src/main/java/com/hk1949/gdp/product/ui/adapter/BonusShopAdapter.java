/*
 * Binds a list of shop bonus records into rows of the lv_bonus layout, each showing amount, title,
 * two lines of detail and an end date. A row's style is picked by comparing the current time with
 * the bonus end date and by its status string. A bonus that is not locally selected is then
 * greyed, and isEnabled makes its row unclickable. Rows are recycled through a ViewHolder kept in
 * the view's tag.
 */
package com.hk1949.gdp.product.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.product.data.mode.BounsShopBean;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.NumberUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class BonusShopAdapter extends BaseListAdapter<BounsShopBean> {

    public BonusShopAdapter(Context context, List<BounsShopBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Reuses the tagged ViewHolder when the list hands back a recycled row, so id lookups
        // happen only on first inflation; binding still runs every time because the row may have
        // shown another bonus.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_bonus, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        BounsShopBean.BonusBean bonusBean = mDatas.get(position).getBonus();
        Calendar curTime = Calendar.getInstance();
        // Both sides use the fixed-width pattern yyyy-MM-dd HH:mm:ss, so comparing the strings
        // character by character orders them the same way as the times, as long as the end date
        // arrives in exactly that form.
        String current = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(curTime.getTimeInMillis());
        Log.e("WR curTime", current);
        Log.e("WR UseEndDate", bonusBean.getUseEndDate());

        // The three checks are independent and run in order, so a later one overwrites fields set
        // by an earlier one: a bonus with status 1 shows as used even when it is also past its end
        // date, because showUsedStatusBonus runs last. An end date equal to now, to the second,
        // still counts as available because of the <= test.
        if (bonusBean.getCurrentStatus().equals("0") && current.compareTo(bonusBean.getUseEndDate()) <= 0) {
            showAvaliableStatusBonus(holder, bonusBean);
        }
        if (current.compareTo(bonusBean.getUseEndDate()) > 0) {
            showOutOfDateStatusBonus(holder, bonusBean);
        }
        if ("1".equals(bonusBean.getCurrentStatus())) {
            showUsedStatusBonus(holder, bonusBean);
        }

        // Greying runs after the status styling so it overrides those colours and icons while
        // keeping the texts already set.
        if (!bonusBean.isLocSelected()) {
            setGray(holder);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows whose bonus is not locally selected report as disabled, so the list does not treat
        // taps on the greyed rows as item clicks.
        return mDatas.get(position).getBonus().isLocSelected();
    }

    /**
     * Changes only colours, the date background and the bonus icon, never text or the status
     * badge, so whatever the status method showed stays visible.
     */
    private void setGray(ViewHolder holder) {
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
    }

    /**
     * Available styling hides the status badge, while the two styles below show it with an
     * out-of-date or used image and grey colours. Each style turns the end date from yyyy-MM-dd
     * HH:mm:ss into yyyy.MM.dd under a fixed label.
     */
    private void showAvaliableStatusBonus(ViewHolder holder, BounsShopBean.BonusBean bonusBean) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonusBean.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.red_1));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonusBean.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonusBean));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonusBean));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.yellow_1));
        holder.date.setText("有效期至\n" + DateUtil.getFormatDate(bonusBean.getUseEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_normal);
        holder.bonus.setImageResource(R.drawable.bonus_normal);
        holder.status.setVisibility(View.GONE);
    }

    private void showOutOfDateStatusBonus(ViewHolder holder, BounsShopBean.BonusBean bonusBean) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonusBean.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonusBean.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonusBean));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonusBean));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setText("有效期至\n" + DateUtil.getFormatDate(bonusBean.getUseEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setImageResource(R.drawable.bonus_status_out_of_date);
    }

    private void showUsedStatusBonus(ViewHolder holder, BounsShopBean.BonusBean bonusBean) {
        holder.amount.setText("¥" + NumberUtil.formatValue(bonusBean.getBonusMoney()));
        holder.amount.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.amount.getPaint().setFakeBoldText(true);
        holder.title.setText(bonusBean.getBonusTitle());
        holder.title.setTextColor(mContext.getResources().getColor(R.color.black_text));
        holder.summary.setText(getSummary(bonusBean));
        holder.summary.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.condition.setText(getCondition(bonusBean));
        holder.condition.setTextColor(mContext.getResources().getColor(R.color.gray_4));
        holder.date.setText("有效期至\n" + DateUtil.getFormatDate(bonusBean.getUseEndDate(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
        holder.date.setTextColor(mContext.getResources().getColor(R.color.white));
        holder.date.setBackgroundResource(R.drawable.bg_bonus_date_out);
        holder.bonus.setImageResource(R.drawable.bonus_used);
        holder.status.setVisibility(View.VISIBLE);
        holder.status.setImageResource(R.drawable.bonus_status_used);
    }

    private String getSummary(BounsShopBean.BonusBean bonus) {
        // The detail text holds the summary on its first line and the condition on its second. For
        // a detail of "A\nB", getSummary returns "A" and getCondition returns "B"; a single-line
        // detail gives an empty condition, and an empty detail gives empty strings for both.
        String[] details = bonus.getBonusDetail().split("\n");
        return details.length > 0 ? details[0] : "";
    }

    private String getCondition(BounsShopBean.BonusBean bonus) {
        String[] details = bonus.getBonusDetail().split("\n");
        return details.length > 1 ? details[1] : "";
    }

    /**
     * Caches the seven child views of one inflated row so rebinding skips findViewById.
     */
    private class ViewHolder {
        private TextView amount;
        private TextView title;
        private TextView summary;
        private TextView condition;
        private TextView date;
        private ImageView bonus;
        private ImageView status;

        public ViewHolder(View rootView) {
            this.amount = (TextView) rootView.findViewById(R.id.amount);
            this.title = (TextView) rootView.findViewById(R.id.title);
            this.summary = (TextView) rootView.findViewById(R.id.summary);
            this.condition = (TextView) rootView.findViewById(R.id.condition);
            this.date = (TextView) rootView.findViewById(R.id.date);
            this.bonus = (ImageView) rootView.findViewById(R.id.bonus_icon);
            this.status = (ImageView) rootView.findViewById(R.id.status_icon);
        }
    }
}
