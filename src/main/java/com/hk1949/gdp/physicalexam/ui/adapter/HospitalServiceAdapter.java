/*
 * Adapter for the services a hospital offers; each row shows an icon loaded from a URL and a
 * description. Rows are created in code and reused through convertView.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

/**
 * 体检机构提供的服务：每行为服务图标和服务说明。
 */
public class HospitalServiceAdapter extends BaseListAdapter<Hospital.HospitalService> {

    public HospitalServiceAdapter(Context context, List<Hospital.HospitalService> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes a reused view is this adapter's own row, with the icon at child 0 and
        // the text at child 1.
        LinearLayout layout = (LinearLayout) convertView;
        if (layout == null) {
            layout = new LinearLayout(mContext);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Rows get 4 dp of vertical padding, and the text is indented by twice that, 8 dp,
            // from the 16 dp icon.
            int padding = (int) DensityUtil.fromDpToPx(4);
            layout.setPadding(0, padding, 0, padding);
            int size = (int) DensityUtil.fromDpToPx(16);
            layout.addView(new ImageView(mContext), new LinearLayout.LayoutParams(size, size));
            TextView tvDesc = new TextView(mContext);
            tvDesc.setPadding(padding * 2, 0, 0, 0);
            layout.addView(tvDesc);
        }
        Hospital.HospitalService service = getItem(position);
        // The icon is loaded by ImageLoader from the service's icon URL, with the
        // default_liebiao_fuwu drawable passed as its default image.
        ImageLoader.displayImage(service.getIcoUrl(), (ImageView) layout.getChildAt(0), R.drawable.default_liebiao_fuwu);
        ((TextView) layout.getChildAt(1)).setText(service.getServiceDesc());
        return layout;
    }
}
