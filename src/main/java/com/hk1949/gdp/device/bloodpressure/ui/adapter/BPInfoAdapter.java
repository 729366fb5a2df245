/*
 * Binds HealthInfoBean articles to list rows, reusing the recipe row layout adapter_bf_food and
 * the same view holder pattern as the food list. Each row shows the title, summary, view count,
 * attention number and title picture. Tapping a row opens SharedWebViewer with type "Info" and a
 * detail URL built from contentIdNo.
 */
package com.hk1949.gdp.device.bloodpressure.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

/**
 * 健康教育Adapter
 */

public class BPInfoAdapter extends BaseListAdapter<HealthInfoBean> {
    public BPInfoAdapter(Context mContext, List<HealthInfoBean> datas) {
        super(mContext, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and looked up once; recycled rows get their holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bf_food, null);
            viewHolder = new ViewHolder();
            viewHolder.initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HealthInfoBean bean = mDatas.get(position);

        viewHolder.tvTitle.setText(bean.getTitle());
        // A summary that StringUtil.isNull reports as empty is shown as "", so a recycled row does
        // not keep the previous article's summary.
        viewHolder.tvOverview.setText(StringUtil.isNull(bean.getSummary()) ? "" : bean.getSummary());
        // Appending "" turns the view count into text before it is set.
        viewHolder.tvView.setText(bean.getViewCount() + "");

        viewHolder.tvFavorite.setText(bean.getAttentionNumber());

        // 制作指南模式去掉
        if (AppConfig.isGuideMode()) {
            // Only in guide mode are both counters forced to gray with the "off" icons. Outside
            // guide mode this adapter sets no color or icon, so rows keep what the layout
            // inflates.
            viewHolder.tvFavorite.setTextColor(mContext.getResources()
                    .getColor(R.color.gray_text));
            viewHolder.tvView.setTextColor(mContext.getResources()
                    .getColor(R.color.gray_text));
            viewHolder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_off), null, null, null);
            viewHolder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_off), null, null, null);
        }

        // A null picture path becomes the string "null" through concatenation; one placeholder
        // drawable fills all three getCommon arguments.
        ImageLoader.displayImage("" + bean.getTitlePic(), viewHolder.ivFood,
                ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));

        // Set again on every bind so that the tap uses the article now shown in this possibly
        // recycled row.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,
                        SharedWebViewer.class);
                intent.putExtra("type",
                        "Info");
                // Logs the content id, which the following lines use both as the "id" extra and as
                // the key of the detail URL.
                Logger.e("get content id ", "bean.contentIdNo value" + bean.contentIdNo);
                intent.putExtra("id", bean.contentIdNo);
                intent.putExtra("title", bean.getTitle());
                intent.putExtra("URL",
                        URL.getInfoDetailURL(bean.contentIdNo));
                intent.putExtra("image", bean.getTitlePic());
                intent.putExtra("func",
                        bean.getSummary());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the same child views as the food adapter's holder, looked up once per inflated row.
     */
    public class ViewHolder {
        public View layoutRecipe;
        public TextView tvTitle;
        public TextView tvOverview;
        public ImageView ivFood;
        public TextView tvFavorite;
        public TextView tvView;
        public void initView(View convertView) {
            layoutRecipe = convertView.findViewById(R.id.layout_recipe);
            tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvOverview = (TextView) convertView
                    .findViewById(R.id.tv_overview);
            ivFood = (ImageView) convertView.findViewById(R.id.iv_food);
            tvFavorite = (TextView) convertView.findViewById(R.id.tvFavorite);
            tvView = (TextView) convertView.findViewById(R.id.tvView);
        }
    }
}
