package com.hk1949.gdp.medic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.bean.MedicRecordBean;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 记录页的"用药"标签页：当前用户的服药记录（与用药提醒页的记录同一来源 drugUseRecord/queryRecords），
 * 每条一行"服药时间 药名 用量单位"；没有记录时显示提示。
 */
public class MedicineFragment extends Fragment {

    private static final int PAGE_COUNT = 50;

    private final List<String> rows = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;
    private JsonRequestProxy rqRecords;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = new android.widget.FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        tvEmpty = new TextView(getActivity());
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText("暂无用药记录");
        root.addView(listView);
        root.addView(tvEmpty);
        listView.setEmptyView(tvEmpty);
        rqRecords();
        return root;
    }

    private void rqRecords() {
        UserManager userManager = UserManager.getInstance(getActivity());
        rqRecords = new JsonRequestProxy(URL.queryMedicRecord(userManager.getToken()));
        rqRecords.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String error) {
            }

            @Override
            public void onResponseSuccess(String jsonStr) {
            }

            @Override
            public void onResponseLocal(String jsonStr) {
            }

            @Override
            public void onResult(String json) {
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonData = JsonUtil.getSuccess(getActivity(), json);
                if (jsonData == null) {
                    return;
                }
                try {
                    JSONArray objectList = jsonData.getJSONObject("data").getJSONArray("objectList");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Gson gson = new Gson();
                    rows.clear();
                    for (int i = 0; i < objectList.length(); i++) {
                        MedicRecordBean bean = gson.fromJson(objectList.getJSONObject(i).toString(), MedicRecordBean.class);
                        rows.add(sdf.format(new Date(bean.getEatTime())) + " " + bean.getDrugName() + " "
                                + bean.getDrugUseAmount() + bean.getDrugUseUnit());
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageCount", PAGE_COUNT + "");
        params.put("pageNo", "1");
        params.put("personIdNo", userManager.getPersonId() + "");
        rqRecords.post(params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (rqRecords != null) {
            rqRecords.cancel();
        }
    }
}
