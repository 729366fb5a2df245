/*
 * Shows family members as rows with an avatar, name, sex icon, relation and birthday, each with
 * edit and delete buttons, and hands taps to an outside listener by position. getView inflates a
 * row only when there is none to reuse and caches its child views in a ViewHolder kept as the
 * view's tag. initValue then fills those views from the Person at that position, and initEvent
 * attaches the tap handlers. The list and context come from BaseListAdapter. The listener is read
 * at tap time, so it may be set before or after rows appear.
 */
package com.hk1949.gdp.familymember.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

public class FamilyMemberItemAdapter extends BaseListAdapter<Person> {

    /**
     * Null until setItemListener is called, and until then taps on the buttons and the avatar do
     * nothing.
     */
    private ItemListener itemListener;

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public FamilyMemberItemAdapter(Context context, List<Person> datas) {
        super(context, datas);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adaper_family_member_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        initValue(holder,position);
        // Handlers are set again on each bind so that a reused row reports its current position,
        // not the position it was inflated for.
        initEvent(holder,position);
        return convertView;
    }

    public void initValue(ViewHolder holder,int position){
        Person person = mDatas.get(position);
        // The image loader receives the avatar path together with display options built from the
        // default picture drawable.
        ImageLoader.displayImage(person.getPicPath(), holder.ivMember,ImageLoader.getCommon(R.drawable.p_default_mine_pic));
        holder.tvName.setText(person.getPersonName());
        // The sex icon is set only for the exact strings "女" and "男". Any other value, including
        // null, clears the icon.
        if("女".equals(person.getSex())){
            holder.ivSex.setImageResource(R.drawable.p_sex_female);
        }else if("男".equals(person.getSex())){
            holder.ivSex.setImageResource(R.drawable.p_sex_male);
        }else{
            holder.ivSex.setImageDrawable(null);
        }
        holder.tvRelation.setText(person.getRelation());
        // The birthday is shown with the pattern yyyy-MM-dd. A missing date blanks the field so
        // that a reused row does not keep the previous member's birthday.
        if (person.getDateOfBirth() != null)
            holder.tvBirthday.setText(DateUtil.getFormatDate(person.getDateOfBirth(),"yyyy-MM-dd"));
        else
            holder.tvBirthday.setText("");
    }
    private void initEvent(ViewHolder holder, final int position){
        // Only the two buttons and the avatar get handlers, so a tap elsewhere on the row is not
        // handled here.
        holder.btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null){
                    itemListener.editMember(position);
                }
            }
        });
        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null){
                    itemListener.deleteMemeber(position);
                }
            }
        });
        holder.ivMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null){
                    itemListener.alterIcon(position);
                }
            }
        });
    }

    /**
     * The holder class and its ivMember field are public, so code outside the adapter can reach a
     * holder's avatar view; the other views stay private.
     */
    public class ViewHolder {
        public ImageView ivMember;
        private TextView tvName;
        private ImageView ivSex;
        private TextView tvRelation;
        private TextView tvBirthday;
        private Button btnEdit;
        private Button btnDelete;

        public ViewHolder(View view) {
            ivMember = (ImageView) view.findViewById(R.id.iv_member);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            ivSex = (ImageView) view.findViewById(R.id.iv_sex);
            tvRelation = (TextView) view.findViewById(R.id.tv_relation);
            tvBirthday = (TextView) view.findViewById(R.id.tv_birthday);
            btnEdit = (Button) view.findViewById(R.id.btn_edit);
            btnDelete = (Button) view.findViewById(R.id.btn_delete);
        }
    }

    /**
     * Each callback gets only the row index, so the receiver has to look the Person up in its own
     * list. That index is the one bound when the row was last filled.
     */
    public interface ItemListener {
        void editMember(int position);
        void deleteMemeber(int position);
        void alterIcon(int position);
    }
}
