/*
 * Shows the physical exam item groups fetched from the server so the user can pick one to enter
 * paper report data, with a search box that filters the groups by name. onCreate reads the visit
 * id from the intent, creates the two requesters, starts the group query and, when the visit id is
 * not -1, loads the items already entered for that visit into PhysicalDataHolder. mDatasOrigin
 * keeps the full fetched list, while mDatas holds the filtered subset shown by the adapter.
 * Picking a group opens WriteReportDetailActivity and closes this screen; leaving by back or the
 * title button asks for confirmation first and clears PhysicalDataHolder.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.physicalexam.business.request.ReportPaperRequester;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetItemDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportPaperListListener;
import com.hk1949.gdp.physicalexam.data.PhysicalDataHolder;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalGroupAdapter;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTipDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 录入纸质体检报告
 */

public class WriteReportActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The list handed to the adapter; it is cleared and refilled in place by the query callback
     * and by doSearch rather than replaced.
     */
    private List<DictPhysicalGroup> mDatas = new ArrayList<>();
    /**
     * Unfiltered copy of the last successful group query, used as the source when a search is
     * applied or cleared.
     */
    private List<DictPhysicalGroup> mDatasOrigin = new ArrayList<>();
    private PhysicalGroupAdapter mGroupAdapter;
    private ListView listView;
    EditText etSearch;
    ImageButton btnSearch;
    private List<DictPhysicalItem> alreadyinputedItems = new ArrayList<>();//已经录入体检数据的项目
    private int visitIdNo = -1;//患者体检数据id 如果不为-1 说明是编辑状态 如果是-1 说明是新建状态
    private boolean isBrowseMode;
    private CommonTipDialog mExitTipDialog;//退出对话框

    private ReportPaperRequester reportPaperRequester;//体检报告请求接口
    private ReportRequester reportRequester;//报告检查数据列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields -1, which the rest of the screen treats as a new entry.
        visitIdNo = getIntent().getIntExtra("visitIdNo",-1);
        isBrowseMode = getIntent().getBooleanExtra("browseMode", false);
        setContentView(R.layout.activity_write_report);
        setTitle("录入纸质报告");
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WriteReportActivity.this.showExitTipDialog();
            }
        });
        // Must run before requestPhysicalGroup and getItemDetailList, which call methods on the
        // requesters created here.
        initRequest();//各种数据获取请求
        requestPhysicalGroup();//查询体检项目

        mExitTipDialog = new CommonTipDialog(this);
        mExitTipDialog.setTitle("确认放弃录入？");
        mExitTipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                // Discarding the entry clears the shared data holder, so items loaded for this
                // visit are not carried into a later session.
                PhysicalDataHolder.clear();
                WriteReportActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        });

        listView = (ListView) findViewById(R.id.listView);
        etSearch = findEditText(R.id.etSearch);
        btnSearch = (ImageButton) findImageView(R.id.btnSearch);
        mGroupAdapter = new PhysicalGroupAdapter(getActivity(),mDatas);
        listView.setAdapter(mGroupAdapter);
        btnSearch.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = makeNewIntent(WriteReportDetailActivity.class);
                // The tapped group is read from mDatas, the filtered list, so the position matches
                // what is on screen after a search.
                intent.putExtra("key_group",(Serializable)mDatas.get(position));
                intent.putExtra("visitIdNo", visitIdNo);
                intent.putExtra("browseMode", true);
                startActivity(intent);
                // This screen finishes as soon as the detail screen starts, so returning from the
                // detail screen does not land back here.
                WriteReportActivity.this.finish();
            }
        });

        // Only an existing visit has previously entered items to fetch.
        if (visitIdNo != -1){//编辑状态
            getItemDetailList();
        }
        highlightGroup();
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH||
                        (event != null&&event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    WriteReportActivity.this.doSearch();
                    KeyBoardUtil.hideKeyBoard(WriteReportActivity.this.getActivity(), WriteReportActivity.this.etSearch);
                    // Returning true consumes the action so the editor does not also apply its
                    // default handling.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes this screen when a child started with request code 1 reports RESULT_OK.
        if (requestCode==1&&resultCode==RESULT_OK){
            finish();
        }
    }

    private void highlightGroup(){
        mGroupAdapter.notifyDataSetChanged();
    }

    private void initRequest() {
        reportPaperRequester = new ReportPaperRequester();
        reportRequester = new ReportRequester();
    }

    private void requestPhysicalGroup(){
        showProgressDialog();
        reportPaperRequester.queryPhysicalGroups(mUserManager.getToken(), new OnGetReportPaperListListener() {
            @Override
            public void onGetReportPaperListSuccess(List<DictPhysicalGroup> data) {
                hideProgressDialog();
                mDatas.clear();
                mDatasOrigin.clear();
                mDatas.addAll(data);
                // The origin copy is taken from mDatas right after the refill, so both lists start
                // with the same groups in the same order.
                mDatasOrigin.addAll(mDatas);
                mGroupAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetReportPaperListFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(WriteReportActivity.this.getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * 获取患者体检项目详情
     */
    private void getItemDetailList(){
        reportRequester.getItemDetailLists(visitIdNo, mUserManager.getToken(), new OnGetItemDetailListener() {
            @Override
            public void onGetItemDetailSuccess(List<DictPhysicalItem> data) {
                alreadyinputedItems.clear();
                alreadyinputedItems.addAll(data);//获取已经录入数据的项目数据
                // The fetched items are pushed into PhysicalDataHolder, where the exit dialog's
                // confirm path later clears them.
                PhysicalDataHolder.addAdd(alreadyinputedItems);
                highlightGroup();
            }

            @Override
            public void onGetItemDetailFail(Exception e) {
                hideProgressDialog();
                Toast.makeText(WriteReportActivity.this.getActivity(),e.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSearch:
                doSearch();
                break;
        }
    }

    /**
     * Blank input restores every group from mDatasOrigin; otherwise a group is kept when its name
     * contains the keyword as a case-sensitive substring. For example, the keyword "ab" keeps
     * "abc" and "xab" but drops "xyz" and "ABc".
     */
    private void doSearch() {
        if (StringUtil.isEmpty(etSearch.getText().toString())) {
            mDatas.clear();
            mDatas.addAll(mDatasOrigin);
            mGroupAdapter.notifyDataSetChanged();
        } else {
            String keyword = etSearch.getText().toString();
            mDatas.clear();
            for (DictPhysicalGroup group : mDatasOrigin) {
                if (group.getItemGroupName().contains(keyword))
                    mDatas.add(group);
            }
            mGroupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the confirmation dialog, so the screen only closes when the user
        // confirms or picks a group.
        showExitTipDialog();
    }

    private void showExitTipDialog(){
        mExitTipDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks guard against the activity being destroyed before initRequest has run;
        // cancelling stops callbacks from touching this finished activity.
        if (reportPaperRequester!=null)
            reportPaperRequester.cancelAllRequest();
        if (reportRequester!=null)
            reportRequester.cancelAllRequest();
    }
}
