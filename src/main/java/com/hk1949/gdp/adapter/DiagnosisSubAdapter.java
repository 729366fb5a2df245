/*
 * Lists Symptom names, one row each. Tapping a row stores its position and symptom and passes them
 * to the registered CallBack. Unlike DiagnosisAdapter, it draws no highlight and does not redraw
 * the list on tap.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Symptom;

import java.util.ArrayList;

public class DiagnosisSubAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Symptom> sysptomLists;
    private int choice = 0;
    private CallBack callBack;
    private Symptom sysptom;

    /**
     * Stores the given symptom, but does not look it up in the list, so choice starts at 0
     * whatever is passed.
     */
    public DiagnosisSubAdapter(Activity activity, ArrayList<Symptom> sysptom,Symptom symptom) {
        inflater = LayoutInflater.from(activity);
        this.sysptom = symptom;
        this.sysptomLists = sysptom;
    }

    @Override
    public int getCount() {
        return sysptomLists.size();
    }

    @Override
    public Symptom getItem(int position) {
        return sysptomLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The view is inflated only when none can be recycled; otherwise the holder is read back
        // from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sysptom_item, null);
            holder = new ViewHolder();
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvTitle.setText(getItem(position).symptomName);
        // The listener is set again on each bind so that a recycled view reports its current
        // position and item.
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choice = position;
                sysptom = getItem(position);
                if (callBack != null) {
                    callBack.select(position, sysptom);
                }
            }
        });
        return convertView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        public void select(int position, Symptom body);
    }

    private class ViewHolder {
        private TextView tvTitle;
        private View layoutRoot;

        private void initView(View convertView) {
            tvTitle = (TextView) convertView.findViewById(R.id.tv_name);
            layoutRoot =  convertView.findViewById(R.id.lay_itemroot);
        }
    }

}
