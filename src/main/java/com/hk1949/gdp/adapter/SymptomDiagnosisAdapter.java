/*
 * Side list of body parts in which the row at index choice is highlighted. That row gets a white
 * background, a visible left marker, the normal picture and a green title. Every other row gets a
 * grey background, a hidden marker, the shadow picture and dark text. The selection is held both
 * as choice and as bodyPartCode. notifyDataSetChanged is overridden to work out choice again from
 * bodyPartCode and to report the chosen item to the callback, so every refresh fires the callback,
 * including the refresh caused by a tap. The callback should therefore be set before the first
 * refresh if it needs the first selection.
 */
package com.hk1949.gdp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.BodyItemBean;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;

public class SymptomDiagnosisAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<BodyItemBean> bodyLists;

    private CallBack callBack;

    /**
     * Index of the highlighted row. It is 0 until a refresh or a tap changes it.
     */
    private int choice = 0;

    /**
     * Part code to select. When it is non-empty, a refresh moves choice to the first row with this
     * code.
     */
    String bodyPartCode;

    public int getChoice() {

        return choice;
    }

    public SymptomDiagnosisAdapter(Activity context, ArrayList<BodyItemBean> bodyLists, String bodyPartCode) {
        inflater = LayoutInflater.from(context);
        this.bodyLists = bodyLists;
        this.bodyPartCode = bodyPartCode;
        this.context = context;

    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (!StringUtil.isNull(bodyPartCode)) {

            // Linear search that stops at the first match. Example: codes A, B, C with
            // bodyPartCode B give choice 1 and call the callback with the B item. If no row
            // matches, choice keeps its old value and the callback is not called.
            for (int i = 0; i < bodyLists.size(); i++) {
                if (bodyLists.get(i).getPartCode().equals(bodyPartCode)) {
                    choice = i;
                    if (callBack != null) {
                        callBack.select(choice, getItem(choice));
                    }
                    break;
                }

            }

        } else {
            // With no code, the first row is selected. If a callback is set, getItem(0) needs at
            // least one row.
            choice = 0;
            if (callBack != null) {
                callBack.select(choice, getItem(choice));
            }
        }

    }

    @Override
    public int getCount() {
        return bodyLists.size();
    }

    @Override
    public BodyItemBean getItem(int i) {
        return bodyLists.get(i);

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder vh;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.diagnosis_listview, null);
            vh = new ViewHolder();
            vh.initView(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();

        }
        final BodyItemBean body = getItem(position);
        vh.tvTitle.setText(body.getPartName());

        // Only the row whose index equals choice gets the selected styling. The else branch resets
        // every other row, which recycled views need because they may still carry the selected
        // look.
        if (position == choice) {
            vh.layoutBody.setBackgroundColor(Color.WHITE);
            vh.viewLeft.setVisibility(View.VISIBLE);
            ImageLoader.displayImage(body.getPartPic(), vh.ivIcon, ImageLoader.getCommon());
            vh.tvTitle.setTextColor(context.getResources().getColor(R.color.green_1));

        } else {
            vh.layoutBody.setBackgroundColor(Color.parseColor("#ECECEC"));
            vh.viewLeft.setVisibility(View.GONE);
            ImageLoader.displayImage(body.getPartPicShadow(), vh.ivIcon, ImageLoader.getCommon());
            vh.tvTitle.setTextColor(context.getResources().getColor(R.color.black_text));
        }

        // A tap stores both index and code, then refreshes. The refresh finds the row again by
        // code and calls the callback, and the direct call below calls it a second time, so each
        // tap reaches the callback twice. If two rows share a code, the refresh moves choice to
        // the earlier row.
        vh.layoutBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                choice = position;
                bodyPartCode = body.getPartCode();
                notifyDataSetChanged();

                if (callBack != null) {
                    callBack.select(position, body);
                }

            }
        });

        return convertView;
    }

    private class ViewHolder {
        private View layoutBody;
        private ImageView ivIcon;
        private TextView tvTitle;
        private View viewLeft;

        private void initView(View view) {

            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewLeft = view.findViewById(R.id.viewLeft);
            layoutBody = view.findViewById(R.id.layout_body);

        }
    }

    public interface CallBack {
        public void select(int postion, BodyItemBean item);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;

    }
}
