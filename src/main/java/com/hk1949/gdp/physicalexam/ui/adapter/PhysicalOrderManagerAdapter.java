/*
 * Binds a list of physical-exam orders to rows that show the package picture, names, order date,
 * paid amount, and a status-dependent icon, label and action buttons. getView reuses row views
 * through a ViewHolder kept in the view tag. It then calls showDiffInfoByStatus, which writes the
 * icon into the shared drawableId field and sets the button texts and visibility. Only after that
 * does getView read drawableId, so that call must stay first. Row taps, long presses and the
 * buttons all forward the order to a LookDetailListener set by the host; with no listener set,
 * they do nothing. Which listener method a button reaches depends on the current status code, and
 * it matches the button text chosen for that code.
 */
package com.hk1949.gdp.physicalexam.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class PhysicalOrderManagerAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference as given, not copied; getCount and getItem read it directly, so changes
     * the host makes to this list appear once the adapter is notified.
     */
    private List<NewPhysicalExamOrder> datas;

    /**
     * Public and may be null; every callback site checks it before use, so rows still render
     * without a listener but ignore taps.
     */
    public LookDetailListener lookDetailListener;

    public void setLookDetailListener(LookDetailListener lookDetailListener){
        this.lookDetailListener = lookDetailListener;
    }

    public PhysicalOrderManagerAdapter(Context context, List<NewPhysicalExamOrder> datas) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public NewPhysicalExamOrder getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the position, not the order, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final because the listeners below capture this order; they are set again on every bind,
        // so a recycled row does not act on the order it showed before.
        final NewPhysicalExamOrder bean = getItem(position);
        ViewHolder viewHolder = null;
        // The first time a row is inflated, its child views are looked up once and cached in a
        // ViewHolder stored as the view tag; later binds take the holder from the tag instead of
        // searching again.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.physical_exam_order_status,null);
            viewHolder = new ViewHolder();
            viewHolder.initView(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Must run before the next line, because it writes drawableId, which the icon then reads.
        // For a status with no case in the switch nothing is written, so the icon, label and
        // buttons keep what this view last showed.
        showDiffInfoByStatus(bean.getCurrentStatus(), viewHolder);
        viewHolder.ivOrderCondition.setImageResource(drawableId);

        // Without package info no image request is made and the picture view is left as it was.
        if (null != bean.getPhysicalInfo()) {
            ImageLoader.displayImage(bean.getPhysicalInfo().getPackagePic(), viewHolder.iv_pic, ImageLoader.getCommon(R.drawable.pic_thumb_bg, R.drawable.pic_thumb_bg, R.drawable.pic_thumb_bg));
        }

        // The pattern gives a four-digit year, then a two-digit month and day, joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        viewHolder.tvPackageName.setText(bean.getPackageName());
        viewHolder.tvHospitalName.setText(bean.getHospitalName());
        viewHolder.tvPersonName.setText(bean.getPersonName());
        viewHolder.tvExamDate.setText(sdf.format(bean.getOrderDateTime()));
        // The fact charge is formatted by NumberUtil and prefixed with the yuan sign.
        viewHolder.tv_money.setText("¥" + NumberUtil.formatValue(bean.getFactCharge()));
        // 服务中的订单不更新报告、发票标识
        if(bean.getCurrentStatus() != 4){
            // For status 4 this whole block is skipped, so the report and bill markers keep
            // whatever visibility the recycled view last had; otherwise the report marker follows
            // the post-report flag.
            if(bean.isPostReportSign()){
                viewHolder.tvReport.setVisibility(View.VISIBLE);
            }else{
                viewHolder.tvReport.setVisibility(View.GONE);
            }
            // With no billing record, the bill marker is left untouched; with one, it shows only
            // when StringUtil.isNull finds an invoice type present.
            if(bean.getOrderBilling() != null){
                if(StringUtil.isNull(bean.getOrderBilling().getInvoiceType())){
                    viewHolder.tvBill.setVisibility(View.GONE);
                }else{
                    viewHolder.tvBill.setVisibility(View.VISIBLE);
                }
            }
        }

        // A long press asks the listener to delete this order; returning false leaves the long
        // press unconsumed.
        viewHolder.lay_exam_order_pub.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != lookDetailListener) {
                    lookDetailListener.delete(bean);
                }
                return false;
            }
        });

        // A plain tap on the row body hands the order to clickItem to open its details.
        viewHolder.lay_exam_order_pub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != lookDetailListener){
                    lookDetailListener.clickItem(bean);
                }
            }
        });

        // Buttons are rewired for each status because recycled rows carry the listeners of the
        // order they last showed. Statuses 3, 4 and 9 set no listener here, but
        // showDiffInfoByStatus hides both buttons for them, so any leftover listener cannot be
        // reached.
        int orderStatus = bean.getCurrentStatus();
        // 等待支付
        if (1 == orderStatus) {
            // Here tv_pay carries the pay label; it calls pay with canCancel true and payType 2 as
            // fixed arguments.
            if (null != viewHolder.tv_pay) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != lookDetailListener) {
                            lookDetailListener.pay(bean, true,2);
                        }
                    }
                });
            }
            // Cancel passes only the order id number, not the whole order.
            if (null != viewHolder.tv_cancel) {
                viewHolder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != lookDetailListener) {
                            lookDetailListener.cancel(bean.getOrderIdNo());
                        }
                    }
                });
            }
        // 等待服务
        } else if (2 == orderStatus) {
            // The same tv_pay view now reads as a refund request and calls applyRefund; tv_cancel
            // was hidden for this status.
            if (null != viewHolder.tv_pay) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != lookDetailListener) {
                            lookDetailListener.applyRefund(bean);
                        }
                    }
                });
            }
        // 服务完成
        }else if (5  == orderStatus) {
            // For a finished service, tv_pay leads to evaluate.
            if (null != viewHolder.tv_pay) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != lookDetailListener) {
                            lookDetailListener.evaluate(bean);
                        }
                    }
                });
            }
        // 订单关闭
        }else if(6 == orderStatus
                || 7 == orderStatus
                || 10 == orderStatus){
            // Statuses 6, 7 and 10 all reuse tv_pay for buyAgain, matching the shared button text
            // set in the switch.
            if (null != viewHolder.tv_pay) {
                viewHolder.tv_pay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != lookDetailListener) {
                            lookDetailListener.buyAgain(bean);
                        }
                    }
                });
            }
        }
        return convertView;
    }

    /**
     * A scratch value passed from showDiffInfoByStatus to getView; it is shared by all rows and
     * holds the icon of whichever row was bound last.
     */
    private int drawableId;
    // 根据订单状态设置状态图标、状态文字和按钮
    private void showDiffInfoByStatus(int status, ViewHolder vh) {
        // Every case sets the visibility of both buttons, but only status 1 shows tv_cancel, so
        // only that case sets its text. Statuses 3 and 9 share a label but differ in icon; 6, 7
        // and 10 share label and button text but differ in icon.
        switch (status) {
            case 1:
                drawableId = R.drawable.condition_no_pay;
                vh.tv_cancel.setVisibility(View.VISIBLE);
                vh.tv_pay.setVisibility(View.VISIBLE);
                vh.tvStatus.setText("等待支付");
                vh.tv_cancel.setText("取消订单");
                vh.tv_pay.setText("去支付");
                break;
            case 2:
                drawableId = R.drawable.condition_has_pay;
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.VISIBLE);
                vh.tvStatus.setText("等待服务");
                vh.tv_pay.setText("申请退款");
                break;
            case 5:
                drawableId = R.drawable.condition_has_service;
                vh.tvStatus.setText("服务完成");
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.VISIBLE);
                vh.tv_pay.setText("去评价");
                break;
            case 4:
                drawableId = R.drawable.condition_in_service;
                vh.tvStatus.setText("服务中");
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.GONE);
                break;
            case 6:
                drawableId = R.drawable.condition_has_evaluate;
                vh.tvStatus.setText("订单关闭");
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.VISIBLE);
                vh.tv_pay.setText("再来一单");
                break;
            case 3:
                drawableId = R.drawable.condition_has_apply;
                vh.tvStatus.setText("申请退款");
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.GONE);
                break;
            case 9:
                drawableId = R.drawable.condition_through_apply;
                vh.tvStatus.setText("申请退款");
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.GONE);
                break;
            case 10:
                drawableId = R.drawable.condition_refund_success;
                vh.tvStatus.setText("订单关闭");
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.VISIBLE);
                vh.tv_pay.setText("再来一单");
                break;
            case 7:
                drawableId = R.drawable.condition_cancel;
                vh.tvStatus.setText("订单关闭");
                vh.tv_cancel.setVisibility(View.GONE);
                vh.tv_pay.setVisibility(View.VISIBLE);
                vh.tv_pay.setText("再来一单");
                break;
        }
    }

    /**
     * Callbacks the host implements to act on an order; the adapter itself only forwards the order
     * or its id.
     */
    public interface LookDetailListener{
        //删除订单
        void delete(NewPhysicalExamOrder orderInfo);
        //取消订单
        void cancel(String orderIdNo);
        //查看订单详情
        void clickItem(NewPhysicalExamOrder orderInfo);
        //去支付
        void pay(NewPhysicalExamOrder orderInfo, boolean canCancel, int payType);
        //再来一单
        void buyAgain(NewPhysicalExamOrder orderInfo);
        //去评价
        void evaluate(NewPhysicalExamOrder orderInfo);
        //申请退款
        void applyRefund(NewPhysicalExamOrder orderInfo);
    }



    /**
     * Caches a row's child views so the id lookups run once per inflated view, not on every bind.
     */
    private class ViewHolder{

        private View lay_exam_order_pub;
        private ImageView iv_pic;
        private ImageView ivOrderCondition;
        private TextView tvPackageName,tvHospitalName,tvStatus,tvPersonName, tvExamDate;
        private TextView tv_cancel,tv_pay;
        private TextView tv_money;
        private TextView tvReport,tvBill;

        private void initView(View view){
            lay_exam_order_pub = view.findViewById(R.id.lay_exam_order_pub);
            iv_pic = (ImageView)view.findViewById(R.id.iv_pic);
            ivOrderCondition = (ImageView)view.findViewById(R.id.iv_order_condition);
            tvPackageName = (TextView)view.findViewById(R.id.tv_package_name);
            tvHospitalName = (TextView)view.findViewById(R.id.tv_hospital_name);
            tvPersonName = (TextView)view.findViewById(R.id.tv_person_name);
            tvExamDate = (TextView)view.findViewById(R.id.tv_exam_date);
            tvStatus = (TextView)view.findViewById(R.id.tv_status);
            tv_money = (TextView)view.findViewById(R.id.tv_money);
            tvReport = (TextView)view.findViewById(R.id.tv_report);
            tvBill = (TextView)view.findViewById(R.id.tv_bill);
            tv_pay = (TextView) view.findViewById(R.id.tv_pay);
            tv_cancel = (TextView)view.findViewById(R.id.tv_cancel);
        }

    }

}
