/*
 * Lists medication records as rows showing the drug name, the amount with its unit, and the time
 * taken as hours and minutes. A long press turns the row gray and opens a confirmation dialog.
 * Confirming passes the record id to the delete listener and posts a RefreshMedicRecord event on
 * the default EventBus; cancelling, or closing the dialog any other way, restores the white
 * background. Rows are recycled through a ViewHolder kept in the view tag, and each bind resets
 * the background to white, so a recycled row does not carry an earlier highlight.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.MedicRecordBean;
import com.hk1949.gdp.event.RefreshMedicRecord;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MedicRecordItemAdapter extends BaseAdapter {

    private ArrayList<MedicRecordBean> recordLists;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The "HH:mm" pattern gives 24-hour hours and minutes in the default time zone and drops the
     * date. For example, a record eaten at 15:05 on any day shows "15:05".
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private OnDeleteListener mOnDeleteListener;
    /**
     * The inflater is derived from the given context, and the context is also kept for building
     * the confirmation dialog. The record list is held by reference.
     */
    public MedicRecordItemAdapter(Context context, ArrayList<MedicRecordBean> recordLists) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.recordLists = recordLists;
    }

    @Override
    public int getCount() {
        return recordLists.size();
    }

    @Override
    public MedicRecordBean getItem(int position) {
        return recordLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.medic_add_record_item, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MedicRecordBean record = getItem(position);
        holder.tvMedicName.setText(record.getDrugName());
        holder.tvNum.setText(record.getDrugUseAmount() + record.getDrugUseUnit());
        // The eat time goes through Long.valueOf and is formatted as a millisecond timestamp, so
        // only its hour and minute reach the view.
        holder.tvTime.setText(sdf.format(Long.valueOf(record.getEatTime())));
        // Held as a final local so the listeners below change this row's info layout, not
        // whichever row the holder is later recycled into.
        final View viewInfo = holder.layoutInfo;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // highlight the row while the delete confirmation is shown
                viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.GRAY, Color.parseColor("#FFA9A9A9")));
                // A new dialog is built on each long press and holds this row's record through the
                // captured final local.
                final NormalDialog dialog = DialogFactory.showNormalDialog(context, "确认删除该条记录！");
                dialog.setTitle("提示");
                dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is closed before the delete listener runs.
                        dialog.dismiss();
                        Logger.e("onLongClick"," recordIdNo value "+record.recordIdNo);
                        // setDeleteListener must have been called before a confirm. The listener
                        // gets only the record id, not the row position, and this adapter does not
                        // remove the record from its own list.
                        mOnDeleteListener.delete(record.recordIdNo);
                        // Posted after the delete listener returns, so subscribers refreshing the
                        // records see the deletion request already made.
                        EventBus.getDefault().post(new RefreshMedicRecord());

                    }
                });
                dialog.setChoiceOneButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Cancel closes the dialog and puts the row back to white.
                        viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE, Color.parseColor("#FFFFFF")));
                    }
                });
                // Covers any other way the dialog closes, so the gray highlight is cleared in
                // every case.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE, Color.parseColor("#FFFFFF")));
                    }
                });
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        // Runs on every bind, so a recycled view that was last highlighted starts out white again.
        viewInfo.setBackgroundDrawable(DrawableFactory.makeReserveBackground(Color.WHITE, Color.parseColor("#FFFFFF")));
        return convertView;
    }

    public void setDeleteListener(OnDeleteListener mOnDeleteListener) {
        this.mOnDeleteListener = mOnDeleteListener;
    }

    /**
     * Implemented by the owner of the list; it receives the recordIdNo of the confirmed record.
     */
    public interface OnDeleteListener{
        void delete(int recordIdNo);
    }
    /**
     * Caches the row's views once per inflated row so rebinding avoids findViewById; layoutInfo is
     * the part whose background the long-press highlight changes.
     */
    public class ViewHolder {
        public TextView tvMedicName;
        public TextView tvNum;
        public TextView tvTime;
        public View layoutInfo;

        public void initView(View v) {
            tvMedicName = (TextView) v.findViewById(R.id.tv_medicName);
            tvNum = (TextView) v.findViewById(R.id.tv_num);
            tvTime = (TextView) v.findViewById(R.id.tv_time);
            layoutInfo = v.findViewById(R.id.layout_info);
        }
    }
}
