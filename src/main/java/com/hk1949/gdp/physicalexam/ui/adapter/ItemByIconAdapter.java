/*
 * RecyclerView adapter for exam item search results; each row is a single TextView with the item
 * name. A tap calls PhysicalItemSeriesListAdapter.openItemDetail, so this list and the category
 * list open the same screen.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.gdp.physicalexam.data.model.CatesExamCode;
import com.hk1949.gdp.utils.DensityUtil;

import java.util.List;

/**
 * 体检项目搜索结果：每行为项目名称，点击打开该项目的解读页面。列表为调用方持有，改动后由调用方通知刷新。
 */
public class ItemByIconAdapter extends RecyclerView.Adapter<ItemByIconAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * The caller's list is kept by reference and is not copied.
     */
    private List<CatesExamCode> mDatas;

    public ItemByIconAdapter(Activity context, List<CatesExamCode> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tvName = new TextView(mContext);
        int padding = (int) DensityUtil.fromDpToPx(14);
        tvName.setPadding(padding, padding, padding, padding);
        tvName.setTextSize(16);
        tvName.setTextColor(Color.BLACK);
        // RecyclerView.LayoutParams at full width make the row, and with it the tap area, span the
        // whole list.
        tvName.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(tvName);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is final so the click listener can capture it; a new listener is set on each
        // bind and replaces the one left from the row's previous position.
        final CatesExamCode item = mDatas.get(position);
        holder.tvName.setText(item.getPhysicalName());
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhysicalItemSeriesListAdapter.openItemDetail(v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        ViewHolder(TextView itemView) {
            super(itemView);
            tvName = itemView;
        }
    }
}
