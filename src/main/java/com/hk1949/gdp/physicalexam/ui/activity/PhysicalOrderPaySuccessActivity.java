/*
 * Confirmation page shown after a physical exam order is paid: it shows the success text, loads
 * the red packets earned by a cash-paid order, and links to the order detail. The launch extras
 * are read and checked first, then onCreate runs the init steps in a fixed order. Views come
 * before the adapter, and the requester comes before the bonus request. Every exit goes through
 * finish, which sends the ACTION_CLOSE local broadcast, and pending requests are cancelled in
 * onDestroy.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.wealth.business.response.OnGetBonusListener;
import com.hk1949.gdp.wealth.data.model.Bonus;
import com.hk1949.gdp.wealth.ui.adapter.BonusAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：体检服务支付成功页面
 */
public class PhysicalOrderPaySuccessActivity extends NewBaseActivity {
    /**
     * Local broadcast sent each time finish runs; the receivers of this action are outside this
     * class.
     */
    public static final String ACTION_CLOSE = "physical_order_pay_success.action_close";

    /**
     * These keys name the extras read by getAndVerifyLaunchParams.
     */
    public static final String KEY_ORDER_ID = "key_order_id";
    public static final String KEY_CLOUD_NUM = "key_cloud_num";
    public static final String KEY_CASH_PAY = "key_cash_pay";

    private CommonTitle title;
    private TextView result;
    private ListView bonusListView;
    private View lookOrderButton;

    /**
     * This activity owns the list and gives it to the adapter; it is refilled in place so the
     * adapter sees the change after notifyDataSetChanged.
     */
    private List<Bonus> bonuses = new ArrayList<>();
    private BonusAdapter bonusAdapter;
    private PhysicalExamOrderRequester physicalExamOrderRequester;

    private String orderIdNo;
    private double cloudNum;
    private boolean cashPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_order_pay_success);
        // If the check fails, nothing is initialised, and finish still sends ACTION_CLOSE.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            // initRequest must run before requestBonusOfOrder, because it creates the requester
            // that the request uses.
            initRequest();
            // Bonuses are fetched only for cash payments; otherwise the list stays empty and only
            // the plain success text shows.
            if (cashPay) {
                requestBonusOfOrder();
            }
        } else {
            Toast.makeText(this, "启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        orderIdNo = intent.getStringExtra(KEY_ORDER_ID);
        cloudNum = intent.getDoubleExtra(KEY_CLOUD_NUM, 0);
        cashPay = intent.getBooleanExtra(KEY_CASH_PAY, false);
        // Either an order id or a non-zero cloudNum is enough; for example, a null id with
        // cloudNum 0 fails, while a null id with cloudNum 5.0 passes.
        return orderIdNo != null || cloudNum != 0;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        result = (TextView) findViewById(R.id.pay_result);
        bonusListView = (ListView) findViewById(R.id.bonus);
        lookOrderButton = findViewById(R.id.look_order);
    }

    @Override
    protected void initValue() {
        bonusAdapter = new BonusAdapter(this, bonuses);
        bonusListView.setAdapter(bonusAdapter);
        result.setText("订单支付成功");
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        lookOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both the id and cloudNum to the detail page, then finishes this page,
                // which also broadcasts ACTION_CLOSE.
                Intent intent = new Intent(getActivity(), ExamOrderDetailActivity.class);
                intent.putExtra("key_exam_order_id_no", orderIdNo);
                intent.putExtra("key_cloud_num", cloudNum);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initRequest() {
        physicalExamOrderRequester = new PhysicalExamOrderRequester();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (physicalExamOrderRequester != null) {
            physicalExamOrderRequester.cancelAllRequest();
        }
    }

    private void requestBonusOfOrder() {
        showProgressDialog("加载中");
        physicalExamOrderRequester.getBonusOfOrder(UserManager.getInstance().getToken(this), orderIdNo, new OnGetBonusListener() {
            @Override
            public void onGetBonusSuccess(List<Bonus> newBonuses) {
                hideProgressDialog();
                // Replaces the contents rather than the list reference, because the adapter holds
                // this same list.
                bonuses.clear();
                bonuses.addAll(newBonuses);
                bonusAdapter.notifyDataSetChanged();
                // For example, 3 bonuses add a second line reporting 3 red packets; an empty
                // result keeps the plain success text.
                if (!bonuses.isEmpty()) {
                    result.setText("订单支付成功\n恭喜您获得" + bonuses.size() + "个红包");
                }
            }

            @Override
            public void onGetBonusFail(Exception e) {
                hideProgressDialog();
                // On failure the progress dialog is hidden, the exception message is toasted, and
                // the list stays as it was.
                Toast.makeText(PhysicalOrderPaySuccessActivity.this, e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back calls finish directly, so the close broadcast fires here too.
        finish();
    }

    @Override
    public void finish() {
        // Sent before super.finish on every exit: failed launch, back, the title's left button and
        // the view-order button.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_CLOSE));
        super.finish();
    }
}
