/*
 * Shows the user's discomfort records as an expandable list grouped by date, with an empty-state
 * layout when there are none. onCreate builds the list request in initRequest and then fires it;
 * its listener parses the reply into discomfortLists, builds a MyExpandableAdapter and expands
 * every group. Tapping a child opens a confirm dialog whose delete button sends a delete request.
 * A successful delete, or a RESULT_OK return from NewAddDiscomfortActivity, re-runs the list
 * request, and the progress dialog shown before each request is hidden by the list or delete
 * listener.
 */
package com.hk1949.gdp.home.discomfort;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.WRDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身体不适
 */

public class DiscomfortActivity extends NewBaseActivity {

    /**
     * Request code shared by the title's right button and the add text, and checked in
     * onActivityResult.
     */
    private static final int REQUEST_ADD_DISCOMFORT = 1;

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.listview)
    ExpandableListView listview;
    @BindView(R.id.tv_add_discomfort)
    TextView tvAddDiscomfort;
    @BindView(R.id.lay_no_discomfort)
    LinearLayout layNoDiscomfort;

    private JsonRequestProxy rq_discomfort;
    private JsonRequestProxy rq_delete;
    private MyExpandableAdapter adapter;
    /**
     * Holds the last parsed list; the child-click handler indexes into it, so it must match what
     * the adapter shows.
     */
    private List<DiscomfortBean> discomfortLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discomfort);
        ButterKnife.bind(this);

        initView();
        initValue();
        initEvent();

        // initRequest must run before rqDiscomfort, because it creates the rq_discomfort proxy
        // that rqDiscomfort posts on.
        initRequest();
        rqDiscomfort();

    }

    /**
     * Reuses the single list request built in initRequest; the body carries only the person id.
     */
    private void rqDiscomfort() {
        showProgressDialog("请稍等");
        JSONObject object = new JSONObject();
        try {
            object.put("personIdNo", mUserManager.getPersonId());
            rq_discomfort.post(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        // The right title button and the add text both open the add screen with the same request
        // code.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(DiscomfortActivity.this, NewAddDiscomfortActivity.class);
                startActivityForResult(intent, REQUEST_ADD_DISCOMFORT);
            }
        });

        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                final WRDialog dialog = DialogFactory.showWRDialog(getActivity(), "删除不适", "您确定删除本次的不适记录吗？");
                dialog.setChoiceOneButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setChoiceTwoListener("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Positions are resolved when Delete is tapped; getMonitorDiscomforts
                        // sorts newest first again, the same order the adapter showed, so
                        // childPosition maps to the tapped row.
                        deleteDiscomfort(discomfortLists.get(groupPosition).getMonitorDiscomforts()
                                .get(childPosition).getDiscomfortIdNo());
                        dialog.dismiss();
                    }
                });

                // Returning false leaves the click unconsumed; the dialog is already shown either
                // way.
                return false;
            }
        });
    }

    private void deleteDiscomfort(int discomfortIdNo) {
        showProgressDialog("请稍等");
        // A new proxy is built for every delete because the record id is part of the URL path.
        rq_delete = new JsonRequestProxy(DiscomfortURL.getDeleteDiscomfort(discomfortIdNo, mUserManager.getToken(getActivity())));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String responseString) {

            }

            @Override
            public void onResponseSuccess(String responseString) {

            }

            @Override
            public void onResponseError(String responseString) {
                Toast.makeText(DiscomfortActivity.this, "网络异常,删除失败!", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }

            @Override
            public void onResult(String responseString) {
                // Only a "success" result counts; any other value is reported with the same
                // failure message as a network error.
                if ("success".equals(mDataParser.getValue(responseString, "result", String.class))) {
                    Toast.makeText(DiscomfortActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
                    // The progress dialog stays up here and is hidden by the list listener once
                    // the refresh returns.
                    rqDiscomfort();
                } else {
                    Toast.makeText(DiscomfortActivity.this, "网络异常,删除失败!", Toast.LENGTH_SHORT).show();
                    hideProgressDialog();
                }
            }
        });
        rq_delete.get();
    }

    @Override
    protected void initRequest() {
        // The token is read once here, so every later refresh reuses the URL built at creation.
        rq_discomfort = new JsonRequestProxy(DiscomfortURL.getDiscomfortList(mUserManager.getToken(getActivity())));
        rq_discomfort.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String responseString) {

            }

            @Override
            public void onResponseSuccess(String responseString) {

            }

            @Override
            public void onResponseError(String responseString) {
                Toast.makeText(DiscomfortActivity.this, "网络异常,请重试!", Toast.LENGTH_SHORT).show();
                layNoDiscomfort.setVisibility(View.VISIBLE);
                hideProgressDialog();
            }

            @Override
            public void onResult(String responseString) {
                // When result is not "success", the list and empty layout keep their previous
                // state and only the dialog is hidden.
                if ("success".equals(mDataParser.getValue(responseString, "result", String.class))) {
                    String data = mDataParser.getValue(responseString, "data", String.class);
                    discomfortLists = mDataParser.parseList(data, DiscomfortBean.class);
                    // A null parse result and an empty list both lead to the empty layout.
                    if (discomfortLists != null && discomfortLists.size() != 0) {
                        layNoDiscomfort.setVisibility(View.GONE);
                        adapter = new MyExpandableAdapter(getActivity(), discomfortLists);
                        listview.setAdapter(adapter);
                        // Every group starts expanded so all records are visible without tapping a
                        // date.
                        for (int i = 0; i < discomfortLists.size(); i++) {
                            listview.expandGroup(i);
                        }
                    } else {
                        layNoDiscomfort.setVisibility(View.VISIBLE);
                        adapter = null;
                        // Clearing the adapter removes rows left from an earlier load, such as
                        // after deleting the last record; the cast selects the
                        // ExpandableListAdapter overload of setAdapter for the null.
                        listview.setAdapter((ExpandableListAdapter) null);
                    }
                }
                // Runs for every result value so the dialog is always closed once the reply
                // arrives.
                hideProgressDialog();

            }
        });
    }

    /**
     * Also wired by the generated view binder through a debounced listener.
     */
    @OnClick(R.id.tv_add_discomfort)
    public void onViewClicked() {
        Intent intent = new Intent(DiscomfortActivity.this, NewAddDiscomfortActivity.class);
        startActivityForResult(intent, REQUEST_ADD_DISCOMFORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the add screen leaves the list as it is; only RESULT_OK for this request code
        // reloads it.
        if (resultCode == RESULT_OK && requestCode == REQUEST_ADD_DISCOMFORT) {
            rqDiscomfort();
        }
    }
}
