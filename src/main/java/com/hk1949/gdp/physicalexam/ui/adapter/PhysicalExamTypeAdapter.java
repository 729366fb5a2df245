/*
 * Lists physical-exam package types in single-line rows, colouring the row equal to the stored
 * packageType orange and restoring the layout's own text colours on the others. A tap stores that
 * row's type, rebinds all rows so only it stays highlighted, and passes the position and type to
 * CallBack. The stored type may be null, in which case no row is highlighted until the first tap.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.PackageType;

import java.util.ArrayList;
import java.util.List;

public class PhysicalExamTypeAdapter extends BaseAdapter{

    private PackageType packageType;
    private List<PackageType> mDatas = new ArrayList<>();
    LayoutInflater mLayoutInflater;
    Context context;
    int choice = 0;
    private CallBack callBack;
    public PhysicalExamTypeAdapter(PackageType packageType, List<PackageType> mDatas, Context context) {
        super();
        this.mDatas = mDatas;
        this.packageType = packageType;
        this.context = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public PackageType getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.left_single_line, null);
            holder = new ViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TextView name = holder.tvName;
        holder.tvName.setText(getItem(position).getLabel());
        // The null check is needed because the stored type comes straight from the constructor;
        // the match is decided by PackageType.equals on the stored value.
        if (packageType != null && packageType.equals(getItem(position))) {
            holder.tvName.setTextColor(Color.parseColor("#EC6941"));
        } else {
            // A recycled row may still carry orange from an earlier item, so the default colours
            // are put back explicitly rather than left as they are.
            holder.tvName.setTextColor(holder.defaultColors);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tapped row's TextView is recoloured at once; getView rebinds every row's
                // colour to the stored type.
                name.setTextColor(Color.parseColor("#EC6941"));
                // Only kept as an index; highlighting in getView depends on packageType alone.
                choice = position;
                packageType = getItem(choice);
                notifyDataSetChanged();
                if(callBack != null) {
                    callBack.select(position, packageType);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        public TextView tvName;
        /**
         * Captured once at inflation, before any recolouring, so it holds the colours defined in
         * the layout.
         */
        public ColorStateList defaultColors;

        public void initViews(View root) {
            tvName = (TextView)root.findViewById(R.id.tv_name);
            defaultColors = tvName.getTextColors();
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void select(int pos, PackageType packageType);
    }
}
