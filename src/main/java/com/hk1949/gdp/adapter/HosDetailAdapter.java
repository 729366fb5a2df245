/*
 * Renders physical-exam packages: image, package and hospital names, a suitable-crowd label looked
 * up in crowds, a struck-through original price, and a promotional price. Tapping a row opens
 * PhysicalExamDetailActivity with that package and postAge.
 */
package com.hk1949.gdp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HosDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    ArrayList<PhysicalExamService> serviceDatas =new ArrayList<>();
    private Context context;
    /**
     * Maps a package's appropriateCrowd value to the text shown after the suitable-crowd prefix.
     */
    HashMap<String,String> crowds =new HashMap<>();
    DecimalFormat df=new DecimalFormat("0.00");
    double postAge;
    public HosDetailAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list and map are stored as given, and only this constructor creates the inflater used by
     * getView. postAge is not shown in the row and is only forwarded to the detail screen.
     */
    public HosDetailAdapter(Context context, ArrayList<PhysicalExamService> serviceDatas, HashMap<String,String> crowds,double postAge) {
        this.context = context;
        this.serviceDatas = serviceDatas;
        mInflater = LayoutInflater.from(context);
        this.crowds = crowds;
        this.postAge=postAge;
    }

    @Override
    public int getCount() {
        return serviceDatas.size();
    }

    @Override
    public PhysicalExamService getItem(int position) {
        return serviceDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_phy_exam_detail_item, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PhysicalExamService bean = getItem(position);

        // The same default drawable is given for all three ImageLoader placeholder slots.
        ImageLoader.displayImage(bean.getPackagePic(), holder.imageView, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
        // The label is written only when the map has entries. A crowd value missing from the map,
        // or mapped to something StringUtil.isNull rejects, shows the bare prefix.
        if (!crowds.isEmpty()) {
            if (!StringUtil.isNull(crowds.get(bean.getAppropriateCrowd()))) {
                holder.tvMemRange.setText("适宜人群：" + crowds.get(bean.getAppropriateCrowd()));
            } else {
                holder.tvMemRange.setText("适宜人群：");
            }
        }
        holder.tvExamName.setText(bean.getPackageName());
        holder.tvHosName.setText(bean.getHospitalBasicInfo().getHospitalName());
        // The original price is formatted straight from getPriceOrigin. The promotional price is
        // unwrapped with doubleValue() first.
        String originPrice = NumberUtil.formatValue(bean.getPriceOrigin());
        holder.tvOrginPrice.setText("¥"+originPrice);
        String actualPrice = NumberUtil.formatValue(bean.getPricePromote().doubleValue());
        //给中划线加入
        holder.tvOrginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        holder.tvOrginPrice.getPaint().setAntiAlias(true);//抗锯齿

        holder.tvActualPrice.setText(actualPrice+"元");
        // The bean is final so the listener can capture it. Passing it to putExtra requires
        // PhysicalExamService to be Serializable or Parcelable.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, PhysicalExamDetailActivity.class);
                intent.putExtra("phyHosInfo",bean);
                intent.putExtra("postAge",postAge);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView imageView;
        private TextView tvHosName, tvExamName, tvMemRange, tvOrginPrice, tvActualPrice;

        private void initViews(View convertView) {
            imageView = (ImageView) convertView.findViewById(R.id.imageView);
            tvHosName = (TextView) convertView.findViewById(R.id.tvHosName);
            tvExamName = (TextView) convertView.findViewById(R.id.tvExamName);
            tvMemRange = (TextView) convertView.findViewById(R.id.tvMemRange);
            tvOrginPrice = (TextView) convertView.findViewById(R.id.tvOrginPrice);
            tvActualPrice=(TextView)convertView.findViewById(R.id.tvActualPrice);
        }


    }


}
