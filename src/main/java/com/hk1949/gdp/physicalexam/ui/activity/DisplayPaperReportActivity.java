/*
 * Shows the items of one saved exam report, looked up by the visit id passed in the intent, and,
 * when opened from a message, lets the user send that visit id back to the caller. onCreate reads
 * the extras, then builds views, adapter, title events and the request in that order before
 * posting it. The request's onResult refills the mSavedItems list that the adapter already wraps,
 * so the list view refreshes in place.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.physicalexam.ui.adapter.PaperReportDetailAdapter;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.List;

public class DisplayPaperReportActivity extends NewBaseActivity {

    private JsonRequestProxy rqSavedItems;
    private CommonTitle mCtTitle;
    private ListView mLvItems;
    /**
     * Handed to the adapter by reference and cleared and refilled in place, never replaced, so the
     * adapter always sees the current items.
     */
    private List<DictPhysicalItem> mSavedItems = new ArrayList<>();
    private PaperReportDetailAdapter mPaperReportDetailAdapter;
    private boolean isFromMessage;
    /**
     * Stays -1 when the intent carries no "visitIdNo" extra; that -1 then goes into the query URL
     * and is sent back unchanged.
     */
    private int visitIdNo = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_paper_report);
        // The extras must be read before initValue and initRequest, which use isFromMessage and
        // visitIdNo.
        visitIdNo = getIntent().getIntExtra("visitIdNo", -1);
        isFromMessage = getIntent().getBooleanExtra("isFromMessage",false);
        initView();
        initValue();
        initEvent();
        initRequest();
        requestSavedItems();
    }

    @Override
    protected void initView() {
        mCtTitle = (CommonTitle) findViewById(R.id.ct_title);
        mLvItems = (ListView) findViewById(R.id.lv_items);
    }

    @Override
    protected void initValue() {
        mPaperReportDetailAdapter = new PaperReportDetailAdapter(this, mSavedItems);
        mLvItems.setAdapter(mPaperReportDetailAdapter);
        // The right title button appears only in the message flow; onRightClick checks the same
        // flag again before returning a result.
        if (isFromMessage) {
            mCtTitle.setRightStr( "发送");
            mCtTitle.showRight(true);
            mCtTitle.showRightLay(true);
        }
    }

    @Override
    protected void initEvent() {
        mCtTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                if (isFromMessage) {
                    Intent data = new Intent();
                    // Hands the visit id back under the same key it arrived with, alongside
                    // RESULT_OK.
                    data.putExtra("visitIdNo",visitIdNo);
                    setResult(RESULT_OK ,data);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initRequest() {
        // The URL is built once here from the visit id and the current token, so a later change to
        // either does not affect this request.
        rqSavedItems = new JsonRequestProxy(URL.queryReportByVisitId(visitIdNo,mUserManager.getToken()));
        rqSavedItems.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResponseSuccess(String data) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // Items are taken only when the top-level "result" field equals "success"; any
                // other value leaves the list as it was, with the dialog already hidden. The item
                // array sits two levels down, under "data" and then "itemInfos".
                if ("success".equals(mDataParser.getValue(result.toString(),"result",String.class))) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    String itemInfos = mDataParser.getValue(data, "itemInfos", String.class);
                    mSavedItems.clear();
                    mSavedItems.addAll(mDataParser.parseList(itemInfos, DictPhysicalItem.class));
                    mPaperReportDetailAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void requestSavedItems() {
        // Cancelling first keeps a second call from running alongside one that is still pending.
        rqSavedItems.cancel();
        showProgressDialog("");
        rqSavedItems.post();
    }
}
