/*
 * Builds each row in code: a time label that takes the spare width, an enable CheckBox and a red
 * delete label. Ticking the box sets the bean's alarmEnable to 1 or 0 and saves it at once through
 * MeasureRemindDBManager. Delete only hands the bean to OnDeleteListener; the adapter itself never
 * changes mDatas, so the listener must remove the item and refresh the list.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.bean.MeasureAlarmBean;
import com.hk1949.gdp.db.MeasureRemindDBManager;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.ArrayList;

/**
 * 测量提醒列表：每行显示提醒时间、开关和删除。开关直接写入数据库的 ALARM_ENABLE
 * （到点时 MeasureDailyReveiver 只对开启的提醒发通知），删除交给 OnDeleteListener。
 */
public class MsRemindAdapter extends BaseListAdapter<MeasureAlarmBean> {

    /**
     * May stay null, in which case delete taps do nothing.
     */
    private OnDeleteListener mDeleteListener;

    public MsRemindAdapter(Context context, ArrayList<MeasureAlarmBean> datas) {
        super(context, datas);
    }

    public void setDeleteListener(OnDeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) DensityUtil.fromDpToPx(12);
            layout.setPadding(padding, padding, padding, padding);
            TextView tvTime = new TextView(mContext);
            tvTime.setTextSize(20);
            tvTime.setTextColor(Color.BLACK);
            // Width 0 with weight 1 gives the time label all the room the checkbox and delete
            // label leave.
            layout.addView(tvTime, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(new CheckBox(mContext));
            TextView tvDelete = new TextView(mContext);
            tvDelete.setText("删除");
            tvDelete.setTextColor(Color.RED);
            tvDelete.setPadding(padding, 0, 0, 0);
            layout.addView(tvDelete);
        }
        // Final so the listeners below capture this row's bean; each rebind of a recycled row
        // replaces them with listeners for its new bean.
        final MeasureAlarmBean bean = getItem(position);
        TextView tvTime = (TextView) layout.getChildAt(0);
        CheckBox cbEnable = (CheckBox) layout.getChildAt(1);
        TextView tvDelete = (TextView) layout.getChildAt(2);
        tvTime.setText(bean.getAlarmTimeStr());
        // The listener is cleared first so that binding a recycled row does not write to the database.
        cbEnable.setOnCheckedChangeListener(null);
        // Only 1 counts as enabled; any other value shows the box unticked.
        cbEnable.setChecked(bean.getAlarmEnable() == 1);
        cbEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This changes the shared bean in mDatas, so later rebinds show the new state
                // without a reload.
                bean.setAlarmEnable(isChecked ? 1 : 0);
                MeasureRemindDBManager.getInstance().updateMeasureAlarmEnable(bean);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    mDeleteListener.delete(bean);
                }
            }
        });
        return layout;
    }

    public interface OnDeleteListener {
        void delete(MeasureAlarmBean bean);
    }
}
