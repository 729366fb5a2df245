/*
 * Lists the doctors serving the current user. It fetches private doctor orders and keeps only
 * those whose serviceToPersonId equals the user's id. onCreate binds the views, sets the
 * listeners, builds the request and then posts it. The response fills orders and hands that same
 * list to the adapter, so a tapped row's position indexes straight into orders and opens that
 * order's doctor details.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDoctorActivity extends NewBaseActivity {
    CommonTitle ctTitle;
    ListView lvMyDoctor;
    /**
     * Null until the first successful response. After that it is the same list instance the
     * adapter displays.
     */
    private List<PrivateDoctorOrderBean> orders;
    private JsonRequestProxy rq_all_order;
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
    protected void initView() {
    }

    @Override
    protected void initValue() {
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
                // Rows exist only once the adapter has been set from orders, so position always
                // falls within this list.
                intent.putExtra("bean", orders.get(position).getDoctorInfo());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        rq_all_order = new JsonRequestProxy(
                getActivity(),
                URL.queryPrivateOder(
                        mUserManager.getToken(getActivity())));
        rq_all_order.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String error) {

            }

            @Override
            public void onResponseSuccess(String body) {

            }

            @Override
            public void onResult(String data) {
                String result = mDataParser.getValue(data, "result", String.class);
                if ("success".equals(result)) {
                    String dataInfo = mDataParser.getValue(data,
                            "data", String.class);
                    String objectList = mDataParser.getValue(dataInfo, "objectList", String.class);
                    // The filter collects matches, then clears and refills orders in place. For
                    // example, with orders for person ids 7, 9 and 7 and a user id of 7, two
                    // orders remain.
                    orders = mDataParser.parseList(objectList, PrivateDoctorOrderBean.class);
                    List<PrivateDoctorOrderBean> list = new ArrayList<>();
                    for (PrivateDoctorOrderBean p :
                            orders) {
                        if(p.getServiceToPersonId() == mUserManager.getPersonId()){
                            list.add(p);
                        }
                    }
                    orders.clear();
                    orders.addAll(list);
                    // The adapter receives orders itself rather than a copy, which keeps click
                    // positions aligned with the list.
                    myDoctorAdapter = new MyDoctorAdapter(getActivity(), orders);
                    lvMyDoctor.setAdapter(myDoctorAdapter);
                }
            }
        });
    }

    private void rqPrivateOder() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("personIdNo", mUserManager.getPersonId());
            // Asks for page 1 with a page size of 100000, so a single page is meant to hold every
            // order.
            jsonObject.put("pageNo", 1);
            jsonObject.put("pageCount", 100000);
            JSONArray currentStatusList = new JSONArray();
            currentStatusList.put("2");
            currentStatusList.put("4");
            currentStatusList.put("20");
            // Only orders whose status is in this list, and whose serviceEndSign is 1, are
            // requested.
            jsonObject.put("currentStatusList", currentStatusList);
            jsonObject.put("serviceEndSign", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cancels any call still pending on this proxy before posting, so a repeated query does
        // not stack on an earlier one.
        rq_all_order.cancel();
        rq_all_order.post(jsonObject);
    }
}
