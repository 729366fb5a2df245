/*
 * Fetches the signed-in person's doctors with a POST, replaces the shared MyContacts.persons list
 * with the parsed DoctorBean objects, then posts a RefreshDoctorList event so screens listening
 * for it redraw. Only onResult does any work; the success, local and error callbacks are empty.
 * When JsonUtil.getSuccess gives null, the shared list is left as it was and no event is posted.
 */
package com.hk1949.gdp.im.business.request;

import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.im.data.MyContacts;
import com.hk1949.gdp.im.data.RefreshDoctorList;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reloads the signed-in person's doctors (the chat contacts) into MyContacts.persons and posts
 * RefreshDoctorList when they are in.
 */
public class UpdateDoctorsListRequest {

    private FragmentActivity activity;
    private JsonRequestProxy rqContacts;

    public UpdateDoctorsListRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public void rqContacts() throws JSONException {
        UserManager userManager = UserManager.getInstance(activity);
        // A second call on the same object cancels the request still pending from the first before
        // starting a new one.
        if (rqContacts != null) {
            rqContacts.cancel();
        }
        // The token goes into the address, while the person id travels in the body below.
        rqContacts = new JsonRequestProxy(activity, URL.getDoctors(userManager.getToken()));
        rqContacts.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResponseError(String error) {
            }

            @Override
            public void onResult(String result) {
                JSONObject json = JsonUtil.getSuccess(activity, result);
                if (json == null) {
                    return;
                }
                try {
                    JSONArray data = json.getJSONObject("data").getJSONArray("objectList");
                    Gson gson = new Gson();
                    // Cleared before parsing, so if reading an element throws JSONException the
                    // list keeps only the doctors parsed before it and no event is posted.
                    MyContacts.persons.clear();
                    for (int i = 0; i < data.length(); i++) {
                        MyContacts.persons.add(gson.fromJson(data.getJSONObject(i).toString(), DoctorBean.class));
                    }
                    // Posted only after the whole list is filled, so subscribers see the complete
                    // new list.
                    EventBus.getDefault().post(new RefreshDoctorList());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // The same body as the doctor list of the member chooser: every doctor on one page.
        JSONObject params = new JSONObject();
        params.put("pageNo", 1);
        params.put("pageCount", 100000);
        params.put("personIdNo", userManager.getPersonId());
        rqContacts.post(params);
    }
}
