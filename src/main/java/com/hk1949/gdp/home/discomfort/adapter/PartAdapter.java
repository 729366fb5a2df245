/*
 * Lists body parts, each row showing the part name in a colour picked by row position above a grid
 * of that part's discomfort labels. Tapping a grid cell flips the chosen flag on the matching
 * DiscomfortsBean in mDatas and restyles the cell, so selection state lives in the data list, not
 * in the views. getDiscomfort later walks the same list and joins the chosen labels with commas,
 * which is how the activity reads the user's choices.
 */
package com.hk1949.gdp.home.discomfort.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.home.discomfort.NewDiscomfortBean;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.NoScrollGridView;

import java.util.List;

public class PartAdapter extends BaseListAdapter<NewDiscomfortBean> {

    public PartAdapter(Context ctx, List<NewDiscomfortBean> data) {

        super(ctx, data);
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Otherwise the cached holder
        // is taken from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discomfort, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewDiscomfortBean newDiscomfortBean = mDatas.get(index);
        holder.tvPart.setText(newDiscomfortBean.getBodyPosition());
        // Colours cycle every five rows. For example, row 7 gives 7 % 5 = 2, so it uses the third
        // colour for both the text and the bar view.
        int key = index % 5;
        switch (key) {
            case 0:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_1_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_1_click));
                break;
            case 1:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_2_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_2_click));
                break;
            case 2:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_3_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_3_click));
                break;
            case 3:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_4_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_4_click));
                break;
            case 4:
                holder.tvPart.setTextColor(mContext.getResources().getColor(R.color.discomfort_5_click));
                holder.viewPart.setBackgroundColor(mContext.getResources().getColor(R.color.discomfort_5_click));
                break;
        }
        final List<NewDiscomfortBean.DiscomfortsBean> beans = newDiscomfortBean.getDiscomforts();
        // A new grid adapter and click listener are made on every bind, so a recycled row does not
        // keep the previous row's labels or captured index.
        final DiscomfortAdapter adpater = new DiscomfortAdapter(mContext, beans, index);
        holder.gvContent.setAdapter(adpater);
        holder.gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Expects each grid cell to be a LinearLayout whose first child is the label
                // TextView. Any other cell layout fails on these casts.
                LinearLayout layout = (LinearLayout) view;
                TextView tvLabel = (TextView) layout.getChildAt(0);

                // Choice state is read from and written to mDatas through the captured row index
                // and the clicked position, and getDiscomfort later scans that same list.
                if (mDatas.get(index).getDiscomforts().get(position).isChoose()) {
                    // A chosen cell becomes unchosen: it gets the plain background for the row's
                    // colour group and black text.
                    int key = index % 5;
                    switch (key) {
                        case 0:
                            view.setBackgroundResource(R.drawable.bg_discomfort_1);
                            break;
                        case 1:
                            view.setBackgroundResource(R.drawable.bg_discomfort_2);
                            break;
                        case 2:
                            view.setBackgroundResource(R.drawable.bg_discomfort_3);
                            break;
                        case 3:
                            view.setBackgroundResource(R.drawable.bg_discomfort_4);
                            break;
                        case 4:
                            view.setBackgroundResource(R.drawable.bg_discomfort_5);
                            break;
                    }
                    mDatas.get(index).getDiscomforts().get(position).setChoose(false);
                    tvLabel.setTextColor(Color.BLACK);
                } else {
                    // An unchosen cell becomes chosen: it gets the _click background for the row's
                    // colour group and white text.
                    int key = index % 5;
                    switch (key) {
                        case 0:
                            view.setBackgroundResource(R.drawable.bg_discomfort_1_click);
                            break;
                        case 1:
                            view.setBackgroundResource(R.drawable.bg_discomfort_2_click);
                            break;
                        case 2:
                            view.setBackgroundResource(R.drawable.bg_discomfort_3_click);
                            break;
                        case 3:
                            view.setBackgroundResource(R.drawable.bg_discomfort_4_click);
                            break;
                        case 4:
                            view.setBackgroundResource(R.drawable.bg_discomfort_5_click);
                            break;
                    }
                    mDatas.get(index).getDiscomforts().get(position).setChoose(true);
                    tvLabel.setTextColor(Color.WHITE);
                }
            }
        });

        return convertView;
    }

    public String getDiscomfort() {
        String result = "";
        String labels = "";
        // Labels are gathered in row order, then grid order, each followed by a comma. For
        // example, choosing "a" in row 0 and "b" in row 2 gives "a,b,".
        for (int i = 0; i < mDatas.size(); i++) {
            List<NewDiscomfortBean.DiscomfortsBean> beans = mDatas.get(i).getDiscomforts();
            for (int j = 0; j < beans.size(); j++) {
                NewDiscomfortBean.DiscomfortsBean bean = beans.get(j);
                if (bean.isChoose()) {
                    labels += bean.getLabel() + ",";
                }
            }
        }
        // Strips the trailing comma, so "a,b," (length 4) becomes substring(0, 3) = "a,b". When
        // nothing is chosen, labels stays empty and "" is returned.
        if (!StringUtil.isNull(labels)) {
            result = labels.substring(0, labels.length() - 1);
        }
        return result;
    }

    /**
     * Holds the three child views found once per inflated row and stored as its tag, so recycled
     * rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private TextView tvPart;
        private View viewPart;
        private NoScrollGridView gvContent;

        public ViewHolder(View view) {
            tvPart = (TextView) view.findViewById(R.id.tv_part);
            viewPart = view.findViewById(R.id.view_part);
            gvContent = (NoScrollGridView) view.findViewById(R.id.gv_content);

        }

    }
}
