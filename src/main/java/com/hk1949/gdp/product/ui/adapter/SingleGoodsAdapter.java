/*
 * Lists the products of one order, each with a picture, a name and an evaluate button whose look
 * depends on the product's status. Status 1 shows a grey, disabled button labelled as evaluated,
 * and any other status shows an enabled blue button. A tap passes only the row position to the
 * listener set through setOnGoodEvaluateListener, leaving the host to look up the product.
 */
package com.hk1949.gdp.product.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.bean.ProductOrderDetailBean;
import com.hk1949.gdp.utils.ImageLoader;

import java.util.List;

public class SingleGoodsAdapter extends BaseListAdapter<ProductOrderDetailBean> {

    private OnGoodEvaluateListener onGoodEvaluateListener;

    public SingleGoodsAdapter(Context context, List<ProductOrderDetailBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.lv_goods_evaluate_single_goods, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductOrderDetailBean bean = mDatas.get(position);
        ImageLoader.displayImage(bean.getProductPic(), holder.icon, R.drawable.default_shangpin);
        holder.name.setText(bean.getProductName());
        // Both branches set background, colour, text and enabled state, so a recycled row never
        // keeps the other state; SingleGoodsEvaluateActivity sets status 1 after a successful
        // save.
        if (bean.getCurrentStatus() == 1) {
            holder.evaluate.setBackgroundResource(R.drawable.bg_gray_4);
            holder.evaluate.setTextColor(mContext.getResources().getColor(R.color.gray_text));
            holder.evaluate.setText("已评价");
            // A disabled view does not perform clicks, so the listener below never fires for
            // products already evaluated.
            holder.evaluate.setEnabled(false);
        } else {
            holder.evaluate.setBackgroundResource(R.drawable.bg_blue_8);
            holder.evaluate.setTextColor(mContext.getResources().getColor(R.color.blue_3));
            holder.evaluate.setText("评价晒单");
            holder.evaluate.setEnabled(true);
        }

        // A new listener is attached on every bind so it captures this call's position rather than
        // the one from the row's earlier use; while no listener is set, the tap is ignored.
        holder.evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGoodEvaluateListener != null) {
                    onGoodEvaluateListener.onEvaluate(position);
                }
            }
        });
        return convertView;
    }

    public void setOnGoodEvaluateListener(OnGoodEvaluateListener onGoodEvaluateListener) {
        this.onGoodEvaluateListener = onGoodEvaluateListener;
    }

    public interface OnGoodEvaluateListener {
        void onEvaluate(int position);
    }

    private class ViewHolder {
        ImageView icon;
        TextView name;
        TextView evaluate;

        public ViewHolder(View rootView) {
            this.icon = (ImageView) rootView.findViewById(R.id.icon);
            this.name = (TextView) rootView.findViewById(R.id.name);
            this.evaluate = (TextView) rootView.findViewById(R.id.evaluate);
        }
    }
}
