/*
 * Lists the user's ended private-doctor service orders and opens the doctor's detail page when one
 * is tapped. onCreate binds the views and runs the init steps; initRequest creates the request
 * proxy and its listener, and rqPrivateOder then posts the query, so initRequest must run before
 * rqPrivateOder. Only onResult acts on the reply: it keeps the orders whose serviceToPersonId
 * equals the current person id and shows them through a MyDoctorAdapter.
 */
package com.hk1949.gdp.home.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.im.extend.friends.ui.adapter.MyDoctorAdapter;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 已失效的医生
 */
public class MyExpireDoctorActivity extends NewBaseActivity {
    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.lv_my_doctor)
    ListView lvMyDoctor;
    private JsonRequestProxy rq_all_order;
    /**
     * This list backs both the adapter and item clicks, so a tapped position maps to the same
     * order shown in that row.
     */
    private List<PrivateDoctorOrderBean> orders;
    private MyDoctorAdapter myDoctorAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_doctor);

        ButterKnife.bind(this);

        initView();
        initValue();
        initEvent();
        initRequest();
        rqPrivateOder();
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        lvMyDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), NewDoctorDetailInfoActivity.class);
                // Passes the order's doctor info under "bean" to the detail screen.
                intent.putExtra("bean", orders.get(position).getDoctorInfo());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        rq_all_order = new JsonRequestProxy(getActivity(), URL.queryEndServiceOrder(mUserManager.getToken(getActivity())));
        rq_all_order.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                // Only a "success" result updates the list; any other result leaves the screen as
                // it was.
                if ("success".equals(mDataParser.getValue(result, "result", String.class))) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    String objectList = mDataParser.getValue(data, "objectList", String.class);
                    orders = mDataParser.parseList(objectList, PrivateDoctorOrderBean.class);
                    // Example: if the reply holds three orders and two carry this user's person
                    // id, the list ends with those two.
                    List<PrivateDoctorOrderBean> newOrders = new ArrayList<>();
                    for (PrivateDoctorOrderBean orderBean : orders) {
                        if (orderBean.getServiceToPersonId() == mUserManager.getPersonId()) {
                            newOrders.add(orderBean);
                        }
                    }
                    // Filtered orders are copied back into the same list object, so the field and
                    // the adapter share it.
                    orders.clear();
                    orders.addAll(newOrders);
                    myDoctorAdapter = new MyDoctorAdapter(getActivity(), orders);
                    lvMyDoctor.setAdapter(myDoctorAdapter);
                }
            }

            @Override
            public void onResponseLocal(String resultStr) {

            }

            @Override
            public void onResponseSuccess(String resultStr) {

            }

            @Override
            public void onResponseError(String resultStr) {

            }
        });
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initView() {

    }

    private void rqPrivateOder() {
        JSONObject params = new JSONObject();
        try {
            params.put("personIdNo", mUserManager.getPersonId());
            params.put("pageNo", 1);
            // Asks for page 1 with a page size of 100000, so all ended orders arrive in one
            // response.
            params.put("pageCount", 100000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cancels any request still in flight on this proxy before posting again.
        rq_all_order.cancel();
        rq_all_order.post(params);
    }
}
