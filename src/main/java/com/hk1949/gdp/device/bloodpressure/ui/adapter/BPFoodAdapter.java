/*
 * Binds RecipeBean items to list rows, using a view holder stored as each row's tag, and fills in
 * the name, nutrition text, view and favorite counts, favorite styling and a picture. Tapping a
 * row opens SharedWebViewer with the recipe's name, id, picture, text and detail URL. Every text,
 * color and icon is set on each bind, in all three styling branches, so a recycled row never keeps
 * values from the item it showed before.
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
import com.hk1949.gdp.bean.RecipeBean;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;

import java.util.List;

/**
 * 药食同源Adapter
 */

public class BPFoodAdapter extends BaseListAdapter<RecipeBean> {
    public BPFoodAdapter(Context mContext, List<RecipeBean> datas) {
        super(mContext, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // holder saved in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_bf_food, null);
            viewHolder = new ViewHolder();
            viewHolder.initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final RecipeBean bean = mDatas.get(position);

        viewHolder.tvTitle.setText(bean.getFoodName());
        // When StringUtil.isNull reports no text, "" is written rather than skipping the call, so
        // a recycled row's old summary is overwritten.
        if (!StringUtil.isNull(bean.getNutritionFunc())) {
            viewHolder.tvOverview.setText(bean.getNutritionFunc());
        } else {
            viewHolder.tvOverview.setText("");
        }
        // Counts that StringUtil.isNull reports as missing are shown as "0"; otherwise the string
        // from the bean is shown unchanged.
        if (StringUtil.isNull(bean.getViewCount())) {
            viewHolder.tvView.setText("0");
        } else {
            viewHolder.tvView.setText(bean.getViewCount());
        }
        if (StringUtil.isNull(bean.getFavoriteCount())) {
            viewHolder.tvFavorite.setText("0");
        } else {
            viewHolder.tvFavorite.setText(bean.getFavoriteCount());
        }

        // 制作指南模式去掉
        if (!AppConfig.isGuideMode()) {
            // 收藏
            if (!StringUtil.isNull(bean.getFavoriteIdNo())) {
                // A non-null favoriteIdNo marks the recipe as a favorite: both counters turn
                // orange and get the "on" icons. Otherwise they fall back to gray text and the
                // "off" icons.
                viewHolder.tvFavorite.setTextColor(mContext
                        .getResources().getColor(R.color.orange));
                viewHolder.tvView.setTextColor(mContext.getResources()
                        .getColor(R.color.orange));
                viewHolder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_on), null, null, null);
                viewHolder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_on), null, null, null);
            } else {
                viewHolder.tvFavorite.setTextColor(mContext.getResources()
                        .getColor(R.color.gray_text));
                viewHolder.tvView.setTextColor(mContext.getResources()
                        .getColor(R.color.gray_text));
                viewHolder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_off), null, null, null);
                viewHolder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_off), null, null, null);
            }
        } else {
            // In guide mode both counters are always gray with the "off" icons, whatever the
            // favorite state is.
            viewHolder.tvFavorite.setTextColor(mContext.getResources()
                    .getColor(R.color.gray_text));
            viewHolder.tvView.setTextColor(mContext.getResources()
                    .getColor(R.color.gray_text));
            viewHolder.tvFavorite.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_favorite_off), null, null, null);
            viewHolder.tvView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.food_view_off), null, null, null);
        }

        // Concatenating with "" passes a String even when the path is null, in which case the
        // string is "null". The same placeholder drawable is given for all three getCommon
        // arguments.
        ImageLoader.displayImage("" + bean.getFoodPicPath(), viewHolder.ivFood,
                ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));

        // The listener is set again on every bind and captures this position's bean, so a recycled
        // row opens the recipe it shows now, not the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SharedWebViewer.class);
                intent.putExtra("title", bean.getFoodName());
                intent.putExtra("type",
                        CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
                intent.putExtra("id", bean.getRecipeIdNo());
                intent.putExtra("image", bean.getFoodPicPath());
                intent.putExtra("func",
                        bean.getNutritionFunc());
                // style 2 and the Food value from CollectionHelper are passed to SharedWebViewer,
                // along with the detail URL built from the recipe id.
                intent.putExtra("style", 2);
                intent.putExtra("URL",
                        URL.queryRecipeDetail(bean.getRecipeIdNo()));
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Keeps the row's child views so that getView does not call findViewById again each time the
     * row is rebound.
     */
    public class ViewHolder {
        public View layoutRecipe;// 药食同源布局
        public TextView tvTitle;// 药食同源标题
        public TextView tvOverview;// 药食同源标概述
        public ImageView ivFood;// 药食同源图标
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
