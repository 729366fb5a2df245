/*
 * Shows a product order's items and lets the user rate the whole order on three star bars, sending
 * the ratings after a confirmation dialog. The order arrives as a serializable extra, and onCreate
 * reads it before setting up views, values and listeners in that order: initValue needs the views,
 * and initEvent needs the adapter. Tapping an item opens SingleGoodsEvaluateActivity for that
 * line. When a ProductOrderDetailBean is posted on the EventBus, the matching entry in the order's
 * list is replaced and the list redrawn. A successful save sets the order status to 6, posts the
 * order on the bus and swaps the rating area for the evaluated label.
 */
package com.hk1949.gdp.product.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.ProductOrderBean;
import com.hk1949.gdp.bean.ProductOrderDetailBean;
import com.hk1949.gdp.product.business.request.ProductRequester;
import com.hk1949.gdp.product.business.response.OnSaveOrderAppraiseListener;
import com.hk1949.gdp.product.ui.adapter.SingleGoodsAdapter;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsOrderEvaluateActivity extends NewBaseActivity {

    /**
     * Intent extra key under which the caller must put a serializable ProductOrderBean; without it
     * the screen shows a toast and closes at once.
     */
    public static final String KEY_ORDER = "key_order";

    private CommonTitle commonTitle;
    private View expressionEvaluateLayout;
    private View expressionEvaluateButton;
    private TextView evaluatedStatusTextView;
    private RatingBar goodsWrapRatingBar;
    private RatingBar expressionSpeedRatingBar;
    private RatingBar attitudeRatingBar;
    private ListView listView;
    private SingleGoodsAdapter adapter;
    private CommonTipDialog submitDialog;
    /**
     * Created with the activity, so onDestroy can cancel whatever requests were made through it.
     */
    private ProductRequester productRequester = new ProductRequester();

    /**
     * The order read from the launch intent. Its detail list backs the adapter and is updated in
     * place when an evaluated item comes back over the bus.
     */
    private ProductOrderBean order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_order_evaluate);
        // Registration happens before the launch check, so an activity that finishes early still
        // reaches the matching unregister in onDestroy.
        EventBus.getDefault().register(this);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        productRequester.cancelAllRequest();
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        order = (ProductOrderBean) getIntent().getSerializableExtra(KEY_ORDER);
        return order != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        expressionEvaluateLayout = findViewById(R.id.expression_evaluate_layout);
        expressionEvaluateButton = findViewById(R.id.expression_evalaute_button);
        evaluatedStatusTextView = (TextView) findViewById(R.id.expression_evaluate_state);
        goodsWrapRatingBar = (RatingBar) findViewById(R.id.goods_wrap);
        expressionSpeedRatingBar = (RatingBar) findViewById(R.id.expression_speed);
        attitudeRatingBar = (RatingBar) findViewById(R.id.attitude);
        listView = (ListView) findViewById(R.id.goods_list);
        submitDialog = new CommonTipDialog(this);
        submitDialog.setTitle("是否提交评价？");

    }

    @Override
    protected void initValue() {
        adapter = new SingleGoodsAdapter(this, order.getProductOrderDetailList());
        listView.setAdapter(adapter);
        // Status 6 is the value this screen writes after a successful save. An order already in
        // that state shows only the evaluated label instead of the rating bars and button.
        if (order.getCurrentStatus() == 6) {
            expressionEvaluateLayout.setVisibility(View.GONE);
            evaluatedStatusTextView.setVisibility(View.VISIBLE);
        } else {
            expressionEvaluateLayout.setVisibility(View.VISIBLE);
            evaluatedStatusTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initEvent() {

        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        adapter.setOnGoodEvaluateListener(new SingleGoodsAdapter.OnGoodEvaluateListener() {
            @Override
            public void onEvaluate(int position) {
                Intent intent = new Intent(GoodsOrderEvaluateActivity.this, SingleGoodsEvaluateActivity.class);
                // The detail at the tapped position is passed under key_goods to the single-item
                // screen.
                intent.putExtra("key_goods", order.getProductOrderDetailList().get(position));
                startActivity(intent);
            }
        });
        expressionEvaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDialog.show();
            }
        });
        submitDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Nothing is sent unless all three bars have a nonzero rating. The progress dialog
                // opened here is hidden by either save callback.
                if (checkInput()) {
                    showProgressDialog("提交...");
                    save();
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void initRequest() {

    }

    /**
     * Runs on the main thread because it changes the list and its adapter. Any
     * ProductOrderDetailBean posted on the default bus while this activity is registered arrives
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductEvaluateSuccess(ProductOrderDetailBean productOrderDetailBean) {
        updateProducts(productOrderDetailBean);
    }

    private void updateProducts(ProductOrderDetailBean detail) {
        // indexOf goes by ProductOrderDetailBean's equals, so the posted object replaces the entry
        // it equals.
        int index = order.getProductOrderDetailList().indexOf(detail);
        order.getProductOrderDetailList().set(index, detail);
        adapter.notifyDataSetChanged();
    }


    private boolean checkInput() {
        // A RatingBar left untouched reads 0, so submission is refused until each of the three
        // bars holds a nonzero rating.
        if (goodsWrapRatingBar.getRating() == 0 ||
                expressionSpeedRatingBar.getRating() == 0 ||
                attitudeRatingBar.getRating() == 0
                ) {
            Toast.makeText(this, "请先评分", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void save() {
        // Sends the user token, the order id and the three float ratings; both callbacks close the
        // progress dialog first.
        productRequester.saveOrderAppraise(mUserManager.getToken(),
                order.getOrderIdNo(),
                goodsWrapRatingBar.getRating(),
                expressionSpeedRatingBar.getRating(),
                attitudeRatingBar.getRating(),
                new OnSaveOrderAppraiseListener() {
                    @Override
                    public void onSaveOrderAppraiseSuccess() {
                        hideProgressDialog();
                        // Marks the order locally with the same status initValue checks. It then
                        // posts the order object so other bus subscribers can refresh, and hides
                        // the rating controls.
                        order.setCurrentStatus(6);
                        EventBus.getDefault().post(order);
                        expressionEvaluateLayout.setVisibility(View.GONE);
                        evaluatedStatusTextView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSaveOrderAppraiseFail(Exception e) {
                        hideProgressDialog();
                        Toast.makeText(GoodsOrderEvaluateActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
