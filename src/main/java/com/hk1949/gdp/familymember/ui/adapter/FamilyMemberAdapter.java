/*
 * Shows family members as list rows, each with a name, sex, age and a selection mark, and passes
 * row gestures to an outside listener. getView inflates a row only when there is no view to reuse
 * and keeps the row's child views in a ViewHolder stored as the view's tag. initValue then fills
 * those views from the Person at that position, and initEvent binds the gestures. The data list
 * and context come from BaseListAdapter. The listener is read when a gesture happens, so it can be
 * set before or after rows are shown.
 */
package com.hk1949.gdp.familymember.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.utils.AgeUtil;

import java.util.List;

public class FamilyMemberAdapter extends BaseListAdapter<Person>  {
    /**
     * Receives both the long-press and the tap callbacks. While it is null, a long press is still
     * consumed and a tap does nothing.
     */
    private ItemListener itemListener;

    public void setDeleteItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public FamilyMemberAdapter(Context context, List<Person> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.family_detail_info, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the ViewHolder set when it was first inflated, so its
            // child views are not looked up again.
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder, position);
        // Listeners are attached again on every bind because a recycled row now stands for a new
        // position; the old listeners would report the previous index.
        initEvent(convertView, position);

        return convertView;
    }

    private void initValue(ViewHolder holder, int position) {
        Person person = mDatas.get(position);
        // The Person's select flag picks which of the two drawables is shown, so the mark follows
        // the data each time the row is bound.
        holder.ivChoose.setImageResource(person.isSelect() ? R.drawable.choose_fukuan_danxuan01 : R.drawable.choose_fukuan_danxuan02);
        holder.tvName.setText(person.getPersonName());
        holder.tvSex.setText("性别："+person.getSex());
        // Without a birth date the age label reads 0, rather than keeping the age a recycled row
        // showed before.
        if (person.getDateOfBirth() != null)
            holder.tvAge.setText("年龄："+AgeUtil.getAge(person.getDateOfBirth()));
        else
            holder.tvAge.setText("年龄：0");
    }

    private void initEvent(View v, final int position) {

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null){
                    itemListener.deleteMemeber(mDatas.get(position),position);
                }
                // Returning true consumes the long press, so the framework does not also treat it
                // as a click.
                return true;
            }
        });

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.jumpPage(position);
                }
            }
        });
    }

    private class ViewHolder {
        private TextView tvName;
        private TextView tvSex;
        private TextView tvAge;
        private ImageView ivChoose;

        private ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvSex = (TextView) view.findViewById(R.id.tv_sex);
            tvAge = (TextView) view.findViewById(R.id.tv_age);
            ivChoose = (ImageView) view.findViewById(R.id.iv_choose);
        }
    }


    public interface ItemListener {
      void deleteMemeber(Person person,int position);
      void jumpPage(int position);
    }
}
