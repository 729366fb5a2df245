/*
 * Lists a person's health reports so that one can be opened and then returned as a message result.
 * onCreate picks the person (the intent extra, or else the current user), fills the header, builds
 * the adapter and pull-to-refresh listeners, and queries page pageNo of up to pageCount reports.
 * Tapping a report starts a viewer chosen by its type, using SEND_REPORT as the request code. When
 * that viewer returns RESULT_OK, this activity adds title and content extras to the returned
 * intent and finishes with it. An EventBus subscription, registered in onCreate and removed in
 * onDestroy, reloads the first page on RefreshHealthRecord.
 */
package com.hk1949.gdp.im.extend.report.ui.activity;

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
import com.hk1949.gdp.assessment.ui.activity.AssessReportActivity;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.im.extend.report.ui.adapter.ReportMsgAdapter;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.activity.AddReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.DisplayPaperReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalFileReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalReportActivity;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhysicalReportMsgActivity extends BaseActivity {

    /**
     * Every report viewer started here uses this request code, so onActivityResult handles an OK
     * result from any of them the same way.
     */
    private static final int SEND_REPORT = 666;

    public static final String KEY_PERSON = "key_person";

    private ImageView ivHead;
    private TextView tvName, tvBirthDay, tvAccount;
    /**
     * Sent as the page number, with pageCount as the page size; pull-down and the refresh event
     * reset it to 1.
     */
    private int pageNo = 1;
    private int pageCount = 100;
    private PullToRefreshListView pullListView;
    /**
     * The adapter holds this same list instance, so replies clear and refill it in place and then
     * call notifyDataSetChanged.
     */
    private List<HealthReport> recordLists = new ArrayList<HealthReport>();
    private ReportRequester reportRequester;
    private ReportMsgAdapter adapter;
    public static final int REQ_CODE_CHANGE_PERSON = 1;
    private Person person;
    /**
     * Set to 1 after a person-change result arrives through REQ_CODE_CHANGE_PERSON.
     */
    public int flag = 0;

    View layEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phy_exam_report_msg);
        // Pairs with the unregister in onDestroy; onRefreshHealthRecord receives events only
        // between the two.
        EventBus.getDefault().register(this);

        // Order matters: person must be set before the header and query read it, views must be
        // found before they are filled, and reportRequester must exist before the first query.
        initPerson();
        initView();
        displayPersonInfo();
        initListView();
        initRequest();

        requestReportList();
    }

    private void initPerson() {
        person = (Person) getIntent().getSerializableExtra(KEY_PERSON);
        // Without the extra, the logged-in user's record is used.
        if (person == null) {
            person = mUserManager.getCurrentUser();
        }
    }

    private void displayPersonInfo() {
        // A missing picture path shows the default drawable directly; otherwise the image loads
        // with that drawable as its fallback.
        if (StringUtil.isNull(person.getPicPath())) {
            ivHead.setImageResource(R.drawable.p_default_mine_pic);
        } else {
            ImageLoader.displayImage(person.getPicPath(), ivHead, ImageLoader.getCommon(R.drawable.p_default_mine_pic));
        }
        tvName.setText(person.getPersonName());
        // tvBirthDay shows the sex and tvAccount shows the birth date formatted as yyyy-MM-dd
        // after its label.
        String sex = person.getSex();
        if (!StringUtil.isNull(sex)) {
            tvBirthDay.setText(sex);
        } else {
            // Setting empty text clears the previous person's value when the person changes.
            tvBirthDay.setText("");
        }
        tvAccount.setText("出生日期: " + DateUtil.getFormatDate(person.getDateOfBirth(), "yyyy-MM-dd"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The chosen person comes back in the "person" extra; the header, adapter and list are
            // then rebuilt and reloaded for that person.
            if (requestCode == REQ_CODE_CHANGE_PERSON) {
                flag = 1;
                person = (Person) data.getSerializableExtra("person");
                displayPersonInfo();
                initListView();
                requestReportList();
            }
            if (requestCode == SEND_REPORT) {
                // The viewer's own result intent is reused: the title is fixed and the content is
                // its visitIdNo as text, for example 12 becomes "12", or "-1" when the extra is
                // absent.
                data.putExtra("title", "体检报告");
                data.putExtra("content", data.getIntExtra("visitIdNo", -1) + "");
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    private void initView() {
        // 标题栏
        setLeftImageButtonListener(finishActivity);
        setTitle("体检报告");

        // 个人
        ivHead = findImageView(R.id.ivHead);
        tvName = (TextView) findViewById(R.id.tvName);
        tvBirthDay = (TextView) findViewById(R.id.tvBirthDay);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        layEmpty = findViewById(R.id.layEmpty);

    }

    private void initRequest() {
        reportRequester = new ReportRequester();
    }

    private void requestReportList() {
        // The member id is used when it is nonzero; a member id of 0 falls back to the person id.
        reportRequester.queryReportList(mUserManager.getToken(), pageNo, pageCount,
                person.getMemberIdNo() == 0 ? person.getPersonIdNo() : person.getMemberIdNo()
                , new OnGetReportListListener() {

                    @Override
                    public void onGetReportListSuccess(List<HealthReport> reports) {
                        hideProgressDialog();
                        // Both outcomes end the pull-to-refresh state, so the list does not stay
                        // stuck refreshing.
                        pullListView.onRefreshComplete();
                        // Replaces rather than appends, so each reply, including pull-up, shows
                        // only the returned page.
                        recordLists.clear();
                        recordLists.addAll(reports);
                        // Toggles the empty panel before the adapter redraws the rows.
                        showInfo(recordLists);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetReportListFail(Exception e) {
                        hideProgressDialog();
                        pullListView.onRefreshComplete();
                        // On failure, recordLists and the visible rows stay as they were.
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showInfo(List<HealthReport> reports) {
        // The empty panel's icon and both texts are set each time it is shown.
        if (reports.isEmpty()) {
            TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
            TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
            ImageView ivShowInfo = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
            ivShowInfo.setImageResource(R.drawable.no_health_file);
            tvShowInfo.setText("暂无健康档案");
            tvShowInfo2.setText("暂时没有可供查看的健康档案");
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            layEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * 获取报告列表-->报告详情
     */
    private void requestReportDetail(int visitIdNo) {
        // Only the detail query shows this dialog; both callbacks hide it.
        showProgressDialog("加载中...");
        reportRequester.queryReportDetail(visitIdNo, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport report) {
                hideProgressDialog();
                // A null report only closes the dialog.
                if (report != null) {
                    // Reports with attached files open the file viewer with the whole report as an
                    // extra; others open the standard viewer with just their visit id and package.
                    if (report.getFileInfos() != null && !report.getFileInfos().isEmpty()) {
                        Intent intent = new Intent(getActivity(), HospitalFileReportActivity.class);
                        intent.putExtra("key_health_report", report);
                        intent.putExtra("isFromMessage", true);
                        startActivityForResult(intent, SEND_REPORT);
                    } else {
                        Intent intent = new Intent(getActivity(), HospitalReportActivity.class);
                        intent.putExtra("visitIdNo", report.getVisitIdNo());
                        intent.putExtra("physicalPackage", report.getPhysicalPackage());
                        intent.putExtra("isFromMessage", true);
                        startActivityForResult(intent, SEND_REPORT);
                    }
                }
            }

            @Override
            public void onGetReportDetailFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void initListView() {
        // Each call builds a new adapter over the same recordLists and replaces the list's earlier
        // adapter and refresh listener.
        adapter = new ReportMsgAdapter(getActivity(), recordLists);
        adapter.setOnLookReportListener(new ReportMsgAdapter.OnLookReportListener() {
            @Override
            public void onLookReport(int reportType, int businessId) {
                Intent intent = new Intent();
                // Type 1 opens AddReportActivity in browse mode, 2 the paper viewer and 3 the
                // assessment report, each under its own extra key for businessId. Type 4 first
                // fetches the report detail, and any other type does nothing.
                switch (reportType) {
                    case 1:
                        intent.setClass(getActivity(), AddReportActivity.class);
                        intent.putExtra("visitIdNo", businessId);
                        intent.putExtra("browseMode", true);
                        intent.putExtra("isFromMessage", true);
                        startActivityForResult(intent, SEND_REPORT);
                        break;
                    case 2:
                        intent.setClass(getActivity(), DisplayPaperReportActivity.class);
                        intent.putExtra("visitIdNo", businessId);
                        intent.putExtra("isFromMessage", true);
                        startActivityForResult(intent, SEND_REPORT);
                        break;
                    case 3:
                        intent.setClass(getActivity(), AssessReportActivity.class);
                        intent.putExtra("key_assess_report_id", businessId);
                        intent.putExtra("isFromMessage", true);
                        startActivityForResult(intent, SEND_REPORT);
                        break;
                    case 4:
                        requestReportDetail(businessId);
                        break;
                }
            }
        });
        pullListView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts from page 1.
                pageNo = 1;
                requestReportList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the current pageNo unchanged.
                requestReportList();
            }
        });
    }

    /**
     * Delivered on the main thread, so the handler can touch the list and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord refresh) {
        pageNo = 1;
        requestReportList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The null check covers a destroy that happens before initRequest has run; pending
        // requests are cancelled together with the screen.
        if (reportRequester != null) {
            reportRequester.cancelAllRequest();
        }
    }
}
