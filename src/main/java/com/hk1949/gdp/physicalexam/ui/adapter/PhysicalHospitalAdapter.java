/*
 * Binds hospitals into rows with a picture, name, optional level and type labels and a disabled
 * nested list of up to two services. Each row keeps its views in a ViewHolder in the tag, and
 * every bind sets each field for both its filled and its empty case, so recycled rows show nothing
 * from the previous hospital. The services are copied into a new list and handed to a fresh
 * HospitalServiceAdapter on every bind.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhysicalHospitalAdapter extends BaseListAdapter<Hospital> {

    public PhysicalHospitalAdapter(Context context, List<Hospital> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_physical_hospital, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initValue(viewHolder, position);
        return convertView;
    }

    private void initValue(ViewHolder viewHolder, int position) {
        Hospital hospital = mDatas.get(position);

        // The picture path is handed to ImageLoader together with a single drawable repeated for
        // each of its three resource arguments.
        ImageLoader.displayImage(hospital.getPicPath(), viewHolder.imageView, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,
                R.drawable.default_liebiao_fuwu,R.drawable.default_liebiao_fuwu));
        viewHolder.tvHosName.setText(hospital.getHospitalName());
        // A null or empty label hides the view and clears its text; a non-empty one shows it, so
        // recycled rows never keep an old label.
        if (hospital.getHospitalLevelLabel() == null || hospital.getHospitalLevelLabel().length() == 0) {
            viewHolder.hospitalLevel.setText("");
            viewHolder.hospitalLevel.setVisibility(View.GONE);
        } else {
            viewHolder.hospitalLevel.setVisibility(View.VISIBLE);
            viewHolder.hospitalLevel.setText(hospital.getHospitalLevelLabel());
        }
        if (hospital.getHospitalTypeLabel() == null || hospital.getHospitalTypeLabel().length() == 0) {
            viewHolder.hospitalType.setText("");
            viewHolder.hospitalType.setVisibility(View.GONE);
        } else {
            viewHolder.hospitalType.setVisibility(View.VISIBLE);
            viewHolder.hospitalType.setText(hospital.getHospitalTypeLabel());
        }

        // show at most the first two services
        List services = new ArrayList<>(2);
        // A null or empty service list leaves the copy empty, so the nested adapter is given an
        // empty list rather than null.
        if (hospital.getHospitalServices() != null && !hospital.getHospitalServices().isEmpty()) {

            // The loop visits every service but copies only indices 0 and 1; for example five
            // services give a list of two.
            for (int i = 0; i < hospital.getHospitalServices().size(); i ++) {

               if (i < 2) {
                   services.add(hospital.getHospitalServices().get(i));
               }
            }
        }
        // A new adapter per bind replaces the one left by the previous item on this recycled row.
        viewHolder.lvService.setAdapter(new HospitalServiceAdapter(mContext, services));
        viewHolder.lvService.setEnabled(false);
    }

    private class ViewHolder {

        private ImageView imageView;
        private TextView tvHosName;
        private TextView hospitalLevel;
        private TextView hospitalType;
        private ListView lvService;

        private ViewHolder(View root) {
            imageView = (ImageView) root.findViewById(R.id.imageView);
            tvHosName = (TextView) root.findViewById(R.id.tvHosName);
            hospitalLevel = (TextView) root.findViewById(R.id.hospital_level);
            hospitalType = (TextView) root.findViewById(R.id.hospital_type);
            lvService = (ListView) root.findViewById(R.id.lv_service);
        }

    }
}
