/*
 * An activity that lets the user pick a reason for cancelling an exam order and submits it. A
 * non-empty order id extra is required, or the activity closes. Server reasons are loaded into a
 * list, and a local "其他原因" entry is appended last. The adapter callback keeps exactly one entry
 * checked and shows the free-text area only for that last entry. Commit checks that an entry is
 * selected, builds an OrderCancelReason, sends it with the user token and closes on success.
 * Pending requests are cancelled in onDestroy.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.request.PhysicalExamOrderRequester;
import com.hk1949.gdp.physicalexam.business.response.OnCancelExamOrderListener;
import com.hk1949.gdp.physicalexam.business.response.OnCancelOrderReasonListener;
import com.hk1949.gdp.physicalexam.data.model.OrderCancelReason;
import com.hk1949.gdp.physicalexam.ui.adapter.CancelOrderAdapter;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class OrderCancelActivity extends NewBaseActivity {

    /**
     * Intent extra key for the id of the order to cancel.
     */
    public static final String KEY_EXAM_ORDER_ID = "key_exam_order_id";

    private CommonTitle mCtTitle;
    private ListView lvCancelReason;
    private Button btnCommit;

    private EditText etOtherReason;
    private View layoutPrint;//选择其他原因后增加更详细的原因说明

    private String cancelOrderId;
    private String cancelReason;//取消体检订单的原因

    /**
     * True when a server-provided reason is selected, false for the trailing "other" entry.
     * displayCancelReson uses it to choose where the reason text comes from.
     */
    private boolean fromBackstageGet;
    private OrderCancelReason cancelReasonObj;//取消体检订单的原因对象
    private List<OrderCancelReason> cancelReasons = new ArrayList<>();
    private CancelOrderAdapter mCancelOrderAdapter;

    private PhysicalExamOrderRequester phyExamOrderRequester;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancel);

        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            requestCancelReasons();
        } else {
            ToastFactory.showToast(getActivity(), "启动参数错误");
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        cancelOrderId = getIntent().getStringExtra(KEY_EXAM_ORDER_ID);
        // A null or empty id fails the launch check.
        return !StringUtil.isEmpty(cancelOrderId);
    }

    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvCancelReason = (ListView) findViewById(R.id.lv_cancel_reason);
        btnCommit = (Button) findViewById(R.id.btn_commit);
        etOtherReason = (EditText) findViewById(R.id.et_other_reason);
        layoutPrint = findViewById(R.id.layout_print);
    }

    @Override
    protected void initValue() {
        // The adapter shares the cancelReasons instance, so the in-place edits below appear after
        // notifyDataSetChanged.
        mCancelOrderAdapter = new CancelOrderAdapter(getActivity(), cancelReasons);
        lvCancelReason.setAdapter(mCancelOrderAdapter);
    }

    @Override
    protected void initEvent() {
        mCtTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelectReason()) {
                    requestCancelOrder();
                } else {
                    ToastFactory.showToast(getActivity(), "请选择取消原因");
                }
            }
        });
        mCancelOrderAdapter.setCallBack(new CancelOrderAdapter.OnSelectReason() {
            @Override
            public void select(int position) {
                cancelReasons.get(position).setChecked(true);
                // Checks the tapped row and unchecks every other row, so at most one reason is
                // ever checked.
                for (int i = 0; i < cancelReasons.size(); i++) {
                    if (position == i) {
                        cancelReasons.get(i).setChecked(true);
                    } else {
                        cancelReasons.get(i).setChecked(false);
                    }
                }
                //选择了其他原因
                if (position == cancelReasons.size() - 1) {
                    fromBackstageGet = false;
                    layoutPrint.setVisibility(View.VISIBLE);
                } else {
                    fromBackstageGet = true;
                    layoutPrint.setVisibility(View.GONE);
                    // For a server reason, its label is stored now and sent unchanged on commit.
                    cancelReason = cancelReasons.get(position).getLabel();
                }
                mCancelOrderAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initRequest() {
        phyExamOrderRequester = new PhysicalExamOrderRequester();
    }

    /**
     * 功能描述：组装取消原因对象
     */
    private void displayCancelReson() {
        // Rebuilt on every submit. For "other", the typed text is read at submit time, so edits
        // made after selecting the entry are included.
        cancelReasonObj = new OrderCancelReason();
        cancelReasonObj.setOrderIdNo(cancelOrderId);
        if (!fromBackstageGet) {
            cancelReason = etOtherReason.getText().toString();
        }
        cancelReasonObj.setCancelReason(cancelReason);
    }

    /**
     * 功能描述：判断是否选择了取消原因
     *
     * @return
     */
    private boolean isSelectReason() {
        for (OrderCancelReason reason : cancelReasons) {
            if (reason.isChecked())
                return true;
        }
        return false;
    }

    private void requestCancelOrder() {
        showProgressDialog("取消订单");
        displayCancelReson();
        // The request carries the token from mUserManager. On success the activity closes; on
        // failure it stays open so the user can retry.
        phyExamOrderRequester.cancelOrder(mUserManager.getToken(), cancelReasonObj, new OnCancelExamOrderListener() {
            @Override
            public void onCancelExamOrderSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "取消订单成功");
                finish();
            }

            @Override
            public void onCancelExamOrderFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void requestCancelReasons() {
        phyExamOrderRequester.cancelReasons(new OnCancelOrderReasonListener() {
            @Override
            public void onCancelOrderReasonSuccess(List<OrderCancelReason> cancelOrderReasons) {
                hideProgressDialog();
                // Replaces the list contents while keeping the same list instance. If the server
                // returns 3 reasons, the list holds 4 and position 3 is "其他原因".
                cancelReasons.clear();
                for (int i = 0; i < cancelOrderReasons.size(); i++) {
                    cancelReasons.add(cancelOrderReasons.get(i));
                }
                OrderCancelReason reason = new OrderCancelReason();
                reason.setLabel("其他原因");
                cancelReasons.add(reason);
                mCancelOrderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelOrderReasonFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester exists only if the launch check passed, hence the null check before
        // cancelling its requests.
        if (phyExamOrderRequester != null) {
            phyExamOrderRequester.cancelAllRequest();
        }
    }
}
