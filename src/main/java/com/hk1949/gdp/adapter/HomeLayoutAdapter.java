package com.hk1949.gdp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.mine.bean.ModuleMineBean;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

/**
 * 首页功能入口格子：每格显示服务器配置的入口图标（detailPic），点击由首页按 detailTypeDesc 处理。
 */
public class HomeLayoutAdapter extends BaseListAdapter<ModuleMineBean.ObjectListBean.DetailsBean> {

    public HomeLayoutAdapter(Context context, List<ModuleMineBean.ObjectListBean.DetailsBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DensityUtil.fromDpToPx(80)));
        }
        ImageLoader.displayImage(getItem(position).getDetailPic(), imageView, R.drawable.default_liebiao_fuwu);
        return imageView;
    }
}
