package com.hk1949.gdp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.im.HKMessage;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.MessageQuery;
import com.hk1949.gdp.im.extend.friends.ui.activity.ContactsActivity;
import com.hk1949.gdp.im.ui.adapter.ContactAdapter;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages tab: the customer-service chat first, then one row per doctor (or doctor team) of
 * the current user's running private-doctor orders, each with its last message and unread count.
 * A row opens its chat; the contacts entry opens ContactsActivity.
 */
public class MessageFragment extends Fragment {

    /**
     * Key of the customer-service row in the adapter's maps, which are keyed by doctor id.
     */
    private static final int CUSTOMER_SERVICE_ID = -1;

    private static List<PrivateDoctorOrderBean> customerServices;

    private final List<PrivateDoctorOrderBean> orders = new ArrayList<>();
    private final List<DoctorBean> rows = new ArrayList<>();
    private final Map<Integer, HKMessage> lastMessages = new HashMap<>();
    private final Map<Integer, Integer> unreadNumbers = new HashMap<>();

    private UserManager mUserManager;
    private ContactAdapter adapter;
    private JsonRequestProxy rqOrders;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRows();
        }
    };

    /**
     * The customer-service entries the order screens open a chat with; always holds one entry,
     * whose doctor info names the service. The chat itself goes to
     * IDConvertor.getCustomerServiceId().
     */
    public static synchronized List<PrivateDoctorOrderBean> getCustomerServices() {
        if (customerServices == null) {
            DoctorBean service = new DoctorBean();
            service.setDoctorIdNo(CUSTOMER_SERVICE_ID);
            service.setPersonName("在线客服");
            PrivateDoctorOrderBean entry = new PrivateDoctorOrderBean();
            entry.setDoctorInfo(service);
            customerServices = new ArrayList<>();
            customerServices.add(entry);
        }
        return customerServices;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mUserManager = UserManager.getInstance(getActivity());

        ListView listView = (ListView) view.findViewById(R.id.lv_message);
        adapter = new ContactAdapter(getActivity(), rows, lastMessages, unreadNumbers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(position);
            }
        });
        view.findViewById(R.id.lay_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ContactsActivity.class));
            }
        });

        initRQs();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(messageReceiver, new IntentFilter(IM.ACTION_RECEIVE_MESSAGE));
        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
        if (rqOrders != null) {
            rqOrders.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRows();
        rqOrders();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshRows();
            rqOrders();
        }
    }

    private void initRQs() {
        rqOrders = new JsonRequestProxy(URL.queryPrivateOder(mUserManager.getToken()));
        rqOrders.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String error) {
                if (isAdded()) {
                    ToastUtil.showToast(getActivity(), error);
                }
            }

            @Override
            public void onResponseSuccess(String jsonStr) {
            }

            @Override
            public void onResponseLocal(String jsonStr) {
            }

            @Override
            public void onResult(String json) {
                if (isAdded()) {
                    onOrders(json);
                }
            }
        });
    }

    /**
     * The current user's orders, all on one page; only those in service (status 2, 4 or 20) with
     * doctor info are kept, as on the home tab.
     */
    private void rqOrders() {
        if (rqOrders == null || AppConfig.isGuideMode()) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("personIdNo", mUserManager.getPersonId());
            params.put("pageNo", 1);
            params.put("pageCount", 100000);
            params.put("serviceEndSign", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rqOrders.setURL(URL.queryPrivateOder(mUserManager.getToken()));
        rqOrders.cancel();
        rqOrders.post(params);
    }

    private void onOrders(String json) {
        JSONObject response = JsonUtil.getSuccess(getActivity(), json);
        if (response == null) {
            return;
        }
        try {
            JSONArray list = response.getJSONObject("data").getJSONArray("objectList");
            Gson gson = new Gson();
            // Orders for the same doctor (and group) are one conversation.
            Set<PrivateDoctorOrderBean> kept = new LinkedHashSet<>();
            for (int i = 0; i < list.length(); i++) {
                PrivateDoctorOrderBean order = gson.fromJson(list.getJSONObject(i).toString(), PrivateDoctorOrderBean.class);
                int status = order.getCurrentStatus();
                if ((status == 2 || status == 4 || status == 20)
                        && order.getServiceToPersonId() == mUserManager.getPersonId()
                        && order.getDoctorInfo() != null) {
                    kept.add(order);
                }
            }
            orders.clear();
            orders.addAll(kept);
            refreshRows();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the rows and reads the last message and unread count of each from IM.
     */
    private void refreshRows() {
        if (adapter == null || getActivity() == null) {
            return;
        }
        MessageQuery query = IMFactoryProxy.getInstance().getMessageQuery();
        rows.clear();
        lastMessages.clear();
        unreadNumbers.clear();

        rows.add(getCustomerServices().get(0).getDoctorInfo());
        if (!AppConfig.isGuideMode()) {
            putMessages(CUSTOMER_SERVICE_ID, query.getCustomerServiceLastMessage(getActivity()),
                    query.getCustomerServiceUnreadMessageNum(getActivity()));
            for (PrivateDoctorOrderBean order : orders) {
                DoctorBean doctor = order.getDoctorInfo();
                boolean group = !StringUtil.isNull(order.getHuanxinGroupid());
                String chatId = group ? order.getHuanxinGroupid() : String.valueOf(doctor.getDoctorIdNo());
                rows.add(doctor);
                putMessages(doctor.getDoctorIdNo(), order.getLastMessage(getActivity()),
                        query.getUnreadMessageNum(getActivity(), chatId, group, false));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An unread count of 0 is left out, which hides the row's badge.
     */
    private void putMessages(int doctorId, HKMessage lastMessage, int unread) {
        if (lastMessage != null) {
            lastMessages.put(doctorId, lastMessage);
        }
        if (unread > 0) {
            unreadNumbers.put(doctorId, unread);
        }
    }

    private void openChat(int position) {
        IM im = IMFactoryProxy.getInstance().getIMProxy(getActivity().getApplicationContext());
        if (position == 0) {
            im.startCustomerServiceTextSingleChat(
                    IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(),
                    IMUtil.getChatPersonInfo(getCustomerServices().get(0).getDoctorInfo()));
            return;
        }
        PrivateDoctorOrderBean order = orders.get(position - 1);
        DoctorBean doctor = order.getDoctorInfo();
        if (StringUtil.isNull(order.getHuanxinGroupid())) {
            im.startTextSingleChat(
                    IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(String.valueOf(doctor.getDoctorIdNo())),
                    IMUtil.getChatPersonInfo(doctor), true);
        } else {
            doctor.setGroupIdNo(order.getHuanxinGroupid());
            im.startTextGroupChat(IMUtil.getChatPersonInfo(doctor),
                    IMFactoryProxy.getInstance().getIDConvertor().hkToIMofGroup(order.getHuanxinGroupid()),
                    true, IMUtil.getChatGroupInfo(order.getTeamDoctors()), order.getDoctorName());
        }
    }
}
