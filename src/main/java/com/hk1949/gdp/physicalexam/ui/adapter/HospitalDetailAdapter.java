/*
 * Lists physical-exam packages, each with a picture, suitable-crowd text, package name, hospital
 * name, a struck-through original price and the promotional price. The crowds map passed to the
 * four-argument constructor turns each package's appropriate-crowd code into display text. That
 * constructor is the one that sets the inflater getView uses.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HospitalDetailAdapter extends BaseAdapter {

    private Context context;
    private List<PhysicalExamService> serviceDatas = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Maps crowd code to display text. While this map is empty, getView leaves the crowd line
     * untouched.
     */
    Map<String, String> crowds = new HashMap<>();
    double postAge;

    public HospitalDetailAdapter(Context context) {
        this.context = context;
    }

    public HospitalDetailAdapter(Context context, List<PhysicalExamService> serviceDatas, Map<String, String> crowds, double postAge) {
        this.context = context;
        this.serviceDatas = serviceDatas;
        mInflater = LayoutInflater.from(context);
        this.crowds = crowds;
        this.postAge = postAge;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_phy_exam_detail_item,
                    null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PhysicalExamService service = getItem(position);
        ImageLoader.displayImage(service.getPackagePic(), holder.imageView,
                ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,
                        R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
        // A code with no entry, or an entry StringUtil treats as null, still gets the bare label
        // prefix, so the line is always rewritten rather than keeping a recycled row's text.
        if (!crowds.isEmpty()) {
            if (!StringUtil.isNull(crowds.get(service.getAppropriateCrowd()))) {
                holder.tvMemRange.setText("适宜人群：" + crowds.get(service.getAppropriateCrowd()));
            } else {
                holder.tvMemRange.setText("适宜人群：");
            }
        }
        holder.tvExamName.setText(service.getPackageName());
        // The hospital name is cleared when the package has no hospital info, for the same reason.
        if (service.getHospitalBasicInfo() != null) {
            holder.tvHosName.setText(service.getHospitalBasicInfo().getHospitalName());
        } else {
            holder.tvHosName.setText("");
        }

        // Both prices go through NumberUtil.formatValue. The original price gets a currency sign
        // in front, and the promotional price gets a yuan suffix.
        String originPrice = NumberUtil.formatValue(service.getPriceOrigin());
        holder.tvOrginPrice.setText("¥" + originPrice);

        String actualPrice = NumberUtil
                .formatValue(service.getPricePromote().doubleValue());
        // setFlags replaces every paint flag with strike-through, which drops anti-aliasing, so
        // the next line turns anti-aliasing back on.
        holder.tvOrginPrice.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvOrginPrice.getPaint().setAntiAlias(true);
        holder.tvActualPrice.setText(actualPrice + "元");
        return convertView;
    }

    private class ViewHolder {
        private ImageView imageView;
        private TextView tvOrginPrice;
        private TextView tvHosName;
        private TextView tvExamName;
        private TextView tvMemRange;
        private TextView tvActualPrice;

        private void initViews(View view) {
            imageView = (ImageView) view.findViewById(R.id.imageView);
            tvHosName = (TextView) view
                    .findViewById(R.id.tvHosName);
            tvExamName = (TextView) view
                    .findViewById(R.id.tvExamName);
            tvMemRange = (TextView) view
                    .findViewById(R.id.tvMemRange);
            tvOrginPrice = (TextView) view
                    .findViewById(R.id.tvOrginPrice);
            tvActualPrice = (TextView) view
                    .findViewById(R.id.tvActualPrice);
        }

    }
}
