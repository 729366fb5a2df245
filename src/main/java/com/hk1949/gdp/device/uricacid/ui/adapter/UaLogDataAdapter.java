/*
 * Renders one uric acid reading per row for the nested list inside a log group: a source icon, the
 * measuring time as HH:mm, and the value colored by its exception flag. Views are recycled through
 * a ViewHolder kept in the view tag.
 */
package com.hk1949.gdp.device.uricacid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.device.uricacid.data.model.UricAcidBean;
import com.hk1949.gdp.utils.DateUtil;

import java.util.List;

public class UaLogDataAdapter extends BaseListAdapter<UricAcidBean> {

  public UaLogDataAdapter(Context context, List<UricAcidBean> datas) {
    super(context, datas);
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    if (view == null) {
      view = LayoutInflater.from(mContext).inflate(R.layout.item_ua_log_data, viewGroup, false);
      holder = new ViewHolder(view);
      view.setTag(holder);
    } else {
      holder = (ViewHolder) view.getTag();
    }
    initValue(holder, i);

    return view;
  }

  private void initValue(ViewHolder holder, int position) {
    UricAcidBean uricAcidBean = mDatas.get(position);
    // A data source of 0 selects the shoudong icon. Every other value, including any unlisted
    // code, falls to the shebei icon.
    if (uricAcidBean.getDataSource() == 0) {
      holder.ivDateType.setImageResource(R.drawable.icon_ua_type_shoudong);
    } else {
      holder.ivDateType.setImageResource(R.drawable.icon_ua_type_shebei);
    }
    // Only hours and minutes are shown, because the enclosing group row already carries the day
    // label.
    holder.tvUaTime.setText(DateUtil.getFormatDate(uricAcidBean.getMeasureDatetime(),"HH:mm"));
    holder.tvUaValue.setText(uricAcidBean.getUricAcidValue()+"");
    // Only an exception sign of exactly 0 draws the value in black; any nonzero sign turns it red.
    if(uricAcidBean.getExceptionSign() == 0){
      holder.tvUaValue.setTextColor(mContext.getResources().getColor(R.color.black));
    }else{
      holder.tvUaValue.setTextColor(mContext.getResources().getColor(R.color.red));
    }


  }

  private class ViewHolder {
    public ImageView ivDateType;
    public TextView tvUaTime;
    public TextView tvUaValue;

    public ViewHolder(View view) {
      ivDateType = (ImageView) view.findViewById(R.id.iv_date_type);
      tvUaTime = (TextView) view.findViewById(R.id.tv_ua_time);
      tvUaValue = (TextView) view.findViewById(R.id.tv_ua_value);
    }
  }
}
