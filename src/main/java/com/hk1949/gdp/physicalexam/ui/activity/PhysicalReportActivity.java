/*
 * Shows the current user's physical-exam report list in a pull-to-refresh list and lets the user
 * open or delete a report. Every load goes through requestReportList, which sends the token and
 * the optional verifyCode to ReportRequester, then refills recordLists in place and notifies the
 * adapter. Tapping a row fetches the report detail and opens one of two viewer screens. A
 * successful delete posts a RefreshHealthRecord event, which this activity receives on the main
 * thread and answers with a fresh load. The requester is built before the first load, and
 * onDestroy cancels its requests and unregisters from EventBus.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.data.model.VerifyCode;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnDeleteReportListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.adapter.ReportListAdapter;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 体检报告
 */

public class PhysicalReportActivity extends NewBaseActivity {

    /**
     * Request code for FileGetReportActivity; a RESULT_OK reply carries the VerifyCode that later
     * list loads send.
     */
    public static final int REQ_CODE_CHANGE_PHONE = 2;
    // 查看报告
    public static final int REQ_CODE_REPORT_DETAIL = 1000;
    public static final String KEY_PERSON = "key_person";

    private CommonTitle title;
    private TextView changePhone;
    private PullToRefreshListView pullListView;
    private View layEmpty;

    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivShow;
    private ReportListAdapter adapter;
    /**
     * Backing list shared with the adapter. Loads clear and refill this same instance, so the
     * adapter never needs a new list reference.
     */
    private List<HealthReport> recordLists = new ArrayList<>();
    /**
     * Null until FileGetReportActivity returns one; from then on every list query sends it.
     */
    private VerifyCode verifyCode;
    public int flag = 0;

    private ReportRequester reportRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phy_exam_report);
        // Registers for RefreshHealthRecord events. onDestroy must unregister, or the bus keeps a
        // reference to the finished activity.
        EventBus.getDefault().register(this);
        // The order matters: initValue fills views that initView found, initEvent attaches a
        // callback to the adapter that initValue creates, and the first requestReportList needs
        // the requester built by initRequest.
        initView();
        initValue();
        initEvent();
        initRequest();
        requestReportList();
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        changePhone = (TextView) findViewById(R.id.btn_change_phone);

        layEmpty = findViewById(R.id.layEmpty);
        tvTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow = (ImageView) layEmpty.findViewById(R.id.ivShowImg);

        // Because the empty view is attached to the inner ListView, layEmpty shows whenever the
        // adapter has no rows, with no manual visibility switching.
        pullListView.getRefreshableView().setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {
        tvTitle.setText("暂无健康档案");
        tvContent.setText("暂时没有可供查看的健康档案");
        ivShow.setImageResource(R.drawable.no_health_file);

        // The adapter receives the current user and that user's name once and reads its rows from
        // recordLists.
        adapter = new ReportListAdapter(getActivity(), recordLists, mUserManager.getCurrentUser()
                , mUserManager.getCurrentUser().getPersonName());
        pullListView.setAdapter(adapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        changePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FileGetReportActivity.class);
                startActivityForResult(intent, REQ_CODE_CHANGE_PHONE);
            }
        });

        // 下拉刷新
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Both pull directions reload the whole list, because no page number is kept here.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestReportList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestReportList();
            }
        });

        adapter.setCallBack(new ReportListAdapter.CallBack() {
            @Override
            public void select(final HealthReport healthReport, final String physicalPackage) {
                // Deletion is keyed by the row's physicalPackage string, not by the HealthReport
                // object.
                requestDeleteReportById(physicalPackage);
            }

            @Override
            public void look(HealthReport healthReport, int visitIdNo) {
                requestReportDetail(visitIdNo);
            }
        });
    }

    @Override
    protected void initRequest() {
        reportRequester = new ReportRequester();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sub-screen that returns any result code other than RESULT_OK is ignored; only
        // RESULT_OK triggers a reload.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_PHONE) {
                Toast.makeText(getActivity(), "获取报告成功", Toast.LENGTH_SHORT).show();
                // The code is stored before reloading so that the new request already includes it.
                verifyCode = (VerifyCode) data.getSerializableExtra("key_verifycode");
                requestReportList();
            } else if (requestCode == REQ_CODE_REPORT_DETAIL) {
                // 查看报告
                requestReportList();
            }
        }
    }

    /**
     * Both callbacks close the progress dialog and stop the pull-to-refresh spinner, so neither
     * stays on screen whichever way the request ends. On success the list is replaced rather than
     * appended: for example, 3 old rows and 2 returned rows leave 2 rows.
     */
    private void requestReportList() {
        showProgressDialog("加载中...");
        int id = 0;

        id = mUserManager.getCurrentUser().getMemberIdNo();
        if (id == 0) {
            id = mUserManager.getCurrentUser().getPersonIdNo();
        }

        reportRequester.bindAndQueryReportList(mUserManager.getToken(), verifyCode, new OnGetReportListListener() {
            @Override
            public void onGetReportListSuccess(List<HealthReport> resultList) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                recordLists.clear();
                recordLists.addAll(resultList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetReportListFail(Exception e) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    // 请求报告详情
    private void requestReportDetail(int id) {
        showProgressDialog("加载中...");
        // A null detail only closes the dialog. A report with at least one file info goes to
        // HospitalFileReportActivity as a whole serialized object; any other report sends
        // HospitalReportActivity just its visitIdNo and physicalPackage.
        reportRequester.queryReportDetail(id, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport required) {
                hideProgressDialog();
                if (required != null) {
                    // 含文件的报告
                    if (required.getFileInfos() != null && !required.getFileInfos().isEmpty()) {
                        Intent intent = new Intent(getActivity(), HospitalFileReportActivity.class);
                        intent.putExtra("key_health_report", required);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), HospitalReportActivity.class);
                        intent.putExtra("visitIdNo", required.getVisitIdNo());
                        intent.putExtra("physicalPackage", required.getPhysicalPackage());
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onGetReportDetailFail(Exception ex) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), ex.getMessage());
            }
        });
    }

    /**
     * The list is not edited locally after a delete. The posted RefreshHealthRecord reaches
     * onRefreshHealthRecord, which reloads the list from the server.
     */
    public void requestDeleteReportById(String visitIdNo) {
        showProgressDialog("请稍等...");
        reportRequester.deleteReportById(visitIdNo, mUserManager.getToken(), new OnDeleteReportListener() {
            @Override
            public void onDeleteReportListSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "删除成功！");
                EventBus.getDefault().post(new RefreshHealthRecord());
            }

            @Override
            public void onDeleteReportListFail(Exception ex) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), ex.getMessage());
            }
        });
    }

    /**
     * Runs on the main thread, so the reload can touch views even when the event was posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        requestReportList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Null-checked because onDestroy can run before initRequest has built the requester; if it
        // exists, its outstanding requests are cancelled.
        if (reportRequester != null) {
            reportRequester.cancelAllRequest();
        }
    }
}
