/*
 * Shows delivery tracking for a product order: the first item's picture, the shipment status, the
 * carrier label, the tracking number and a list of tracking entries. Both the OrderDetailTransport
 * and the ProductOrderBean arrive as serializable extras, and the screen closes if either is
 * missing. Nothing is requested from the network; initValue draws everything from these two
 * objects.
 */
package com.hk1949.gdp.product.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.ProductOrderBean;
import com.hk1949.gdp.product.data.mode.OrderDetailTransport;
import com.hk1949.gdp.product.ui.adapter.OrderTransportAdapter;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CommonTitle;

/**
 * 订单物流界面
 */
public class OrderTransportActivity extends NewBaseActivity {

    /**
     * Extra keys the caller must fill; getAndVerifyLaunchParams fails unless both objects are
     * present.
     */
    public static final String KEY_TRANSPORT = "key_transport";
    public static final String KEY_PRODUCT_ORDER = "key_product_order";

    private CommonTitle commonTitle;
    private ImageView ivProductPic;
    private TextView tvCondition;
    private TextView tvSource;
    private TextView tvOrderNo;
    private ListView lvTransport;
    private View layoutTransport;

    private OrderDetailTransport transport;
    private ProductOrderBean productOrder;
    private OrderTransportAdapter orderTransportAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_transport);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
            Toast.makeText(getActivity(), "参数传递错误", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        transport = (OrderDetailTransport) getIntent().getSerializableExtra(KEY_TRANSPORT);
        productOrder = (ProductOrderBean) getIntent().getSerializableExtra(KEY_PRODUCT_ORDER);
        return transport != null && productOrder != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        ivProductPic = (ImageView) findViewById(R.id.iv_pic);
        tvCondition = (TextView) findViewById(R.id.tv_condition);
        tvSource = (TextView) findViewById(R.id.tv_source);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        lvTransport = (ListView) findViewById(R.id.lv_transport);
        layoutTransport = findViewById(R.id.layout_transport);
    }

    @Override
    protected void initValue() {
        // Uses the first detail of the order, so the order's detail list must hold at least one
        // entry for this screen to open.
        ImageLoader.displayImage(productOrder.getProductOrderDetailList().get(0).getProductPic(), ivProductPic, ImageLoader.getCommon(R.drawable.default_shangpin));
        tvCondition.setText(" " + transport.getStatusLabel());
        // append keeps whatever text the layout already gives these views and adds the carrier
        // label and tracking number after it.
        tvSource.append(transport.getComLabel());
        tvOrderNo.append(transport.getNu());
        // With no tracking entries the whole tracking section is hidden, though the adapter below
        // is still set on the empty list.
        if (transport.getData().isEmpty()) {
            layoutTransport.setVisibility(View.GONE);
        } else {
            layoutTransport.setVisibility(View.VISIBLE);
        }
        // The adapter gets the transport's entry list directly, so the rows follow the order of
        // getData.
        orderTransportAdapter = new OrderTransportAdapter(getActivity(), transport.getData());
        lvTransport.setAdapter(orderTransportAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }
}
