/*
 * Screen that lists the user's health activities. On creation it requests the list with the user's
 * token and shows a progress dialog until the reply. It then either refills the activities list
 * behind the ListView adapter or shows a toast with the failure message. Tapping join or detail on
 * a row opens HealthActivityDetailActivity with that row's HealthActivity under "key_activity".
 * Pending requests are cancelled when the screen is destroyed.
 */
package com.hk1949.gdp.home.healthactivity.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.home.healthactivity.business.request.ActivityRequester;
import com.hk1949.gdp.home.healthactivity.business.response.OnGetActivityListener;
import com.hk1949.gdp.home.healthactivity.data.model.HealthActivity;
import com.hk1949.gdp.home.healthactivity.ui.adapter.HealthActivityItemAdapter;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 活动
 */
public class HealthActivityActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private ListView lvList;
    /**
     * The same list instance is handed to the adapter, so it is changed in place rather than
     * replaced; assigning a new list would leave the adapter showing the old rows.
     */
    private List<HealthActivity> activities = new ArrayList<>();
    private HealthActivityItemAdapter mHealthActivityItemAdapter;
    private ActivityRequester activityRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_activity);

        // The order matters: the adapter needs lvList from initView, the join listener needs the
        // adapter from initValue, and queryActivities needs the requester from initRequest.
        initView();
        initValue();
        initEvent();
        initRequest();

        queryActivities();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) this.findViewById(R.id.ct_title);
        lvList = (ListView) this.findViewById(R.id.lv_list);
    }

    @Override
    protected void initValue() {
        mHealthActivityItemAdapter = new HealthActivityItemAdapter(getActivity(), activities);
        lvList.setAdapter(mHealthActivityItemAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        mHealthActivityItemAdapter.setJoinListener(new HealthActivityItemAdapter.JoinListener() {
            @Override
            public void joinActivity(int index) {
                Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                // The cast succeeds only if the stored HealthActivity is Serializable at runtime;
                // the index comes from the adapter row and addresses this same list.
                intent.putExtra("key_activity", (Serializable)activities.get(index));
                startActivity(intent);
            }

            @Override
            public void lookDetail(int index) {
                Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                intent.putExtra("key_activity", (Serializable)activities.get(index));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        activityRequester = new ActivityRequester();
    }

    private void queryActivities(){
        showProgressDialog("加载中...");
        activityRequester.queryActivityList(mUserManager.getToken(getActivity()), new OnGetActivityListener() {
            @Override
            public void onGetActivitySuccess(List<HealthActivity> healthActivities) {
                hideProgressDialog();
                // Clearing before adding replaces any earlier rows; on failure the list is left as
                // it was.
                activities.clear();
                activities.addAll(healthActivities);
                mHealthActivityItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetActivityFail(Exception e) {
                hideProgressDialog();
                // Falls back to a fixed text when the exception carries no message.
                String showMsg = StringUtil.isNull(e.getMessage()) ? "查询活动列表失败" : e.getMessage();
                Toast.makeText(getActivity(), showMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(activityRequester != null){
            activityRequester.cancelAllRequest();
        }
    }

}
