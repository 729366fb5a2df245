/*
 * Binds exam packages from the list held by BaseListAdapter to rows showing the picture, name,
 * suitable crowd, hospital with level and type, a struck-through original price and a promotional
 * price. getView reuses row views through a ViewHolder in the view tag and hands each bind to
 * initValue. The package picture loads asynchronously. The ImageView is tagged with the bound
 * item, so a load that finishes after the view has been recycled for another item is dropped.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.PictureHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class PhysicalPackageAdapter extends BaseListAdapter<PhysicalExamService>{
    public PhysicalPackageAdapter(Context context, List<PhysicalExamService> mDatas) {
        super(context, mDatas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false applies the row's layout params for
            // the list without adding the view to it.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_physical_package,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        initValue(viewHolder, position);
        return convertView;
    }

    /**
     * Sets every field on each call, including blanking the hospital fields, because a recycled
     * view may still hold another package's values.
     */
    private void initValue(final ViewHolder viewHolder, int position) {
        final PhysicalExamService item = mDatas.get(position);
        // The placeholder stays if the load fails or is cancelled, since those callbacks do
        // nothing.
        viewHolder.pic.setImageResource(R.drawable.default_liebiao_fuwu);

        final ImageView imageView = viewHolder.pic;
        // The item itself is the tag under the imageView id key; a later bind of this view
        // replaces it, which is how a stale load is recognised.
        imageView.setTag(R.id.imageView, item);
        ImageLoader.loadImage(item.getPackagePic(), ImageLoader.getCommon(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Identity comparison: only a load for the item still bound here is applied. The
                // bitmap is passed to PictureHelper with 50dp converted to pixels as both size
                // arguments before display.
                if (null != bitmap && imageView.getTag(R.id.imageView) == item) {
                    Bitmap src = PictureHelper.getHalfImageFromRight(bitmap,(int) DensityUtil.fromDpToPx(50),(int)DensityUtil.fromDpToPx(50));
                    imageView.setImageBitmap(src);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

        viewHolder.target.setText("适宜人群：" + item.getAppropriateCrowdLabel());
        viewHolder.name.setText(item.getPackageName());
        // Without hospital info, the name is blanked and the level and type are removed from the
        // layout, so a recycled row shows no earlier hospital.
        if (null != item.getHospitalBasicInfo()) {
            viewHolder.hospital.setText(item.getHospitalBasicInfo().getHospitalName());
            viewHolder.hospitalLevel.setVisibility(View.VISIBLE);
            viewHolder.hospitalType.setVisibility(View.VISIBLE);
            viewHolder.hospitalLevel.setText(item.getHospitalBasicInfo().getHospitalLevelLabel());
            viewHolder.hospitalType.setText(item.getHospitalBasicInfo().getHospitalTypeLabel());
        }else{
            viewHolder.hospital.setText("");
            viewHolder.hospitalLevel.setVisibility(View.GONE);
            viewHolder.hospitalType.setVisibility(View.GONE);
        }

        String originPrice = NumberUtil.formatValue(item.getPriceOrigin());
        viewHolder.originPrice.setText("¥" + originPrice);
        // setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing has to be
        // turned back on right after.
        viewHolder.originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // 抗锯齿
        viewHolder.originPrice.getPaint().setAntiAlias(true);
        // The promotional price is a boxed number, unwrapped to double before formatting; both
        // prices get the yuan sign.
        String actualPrice = NumberUtil.formatValue(item.getPricePromote().doubleValue());
        viewHolder.actualPrice.setText("¥" + actualPrice);
    }



    private class ViewHolder{
        ImageView pic;
        TextView name;
        TextView target;
        TextView hospital;
        TextView hospitalLevel;
        TextView hospitalType;
        TextView originPrice;
        TextView actualPrice;

        public ViewHolder(View convertView) {
            pic = (ImageView) convertView.findViewById(R.id.imageView);
            name = (TextView) convertView.findViewById(R.id.tvExamName);
            hospitalLevel = (TextView)convertView.findViewById(R.id.hospital_level);
            hospitalType = (TextView)convertView.findViewById(R.id.hospital_type);
            hospital = (TextView) convertView.findViewById(R.id.tvHosName);
            target = (TextView) convertView.findViewById(R.id.tvMemRange);
            originPrice = (TextView) convertView.findViewById(R.id.tvOrginPrice);
            actualPrice = (TextView) convertView.findViewById(R.id.tvActualPrice);
        }
    }
}
