/*
 * Shows one family member's health-record card (photo, name, sex and age, height, account phone)
 * above a pull-to-refresh list of that member's reports. The member comes from the intent extra,
 * or from the current user when no extra is given, and can be swapped through
 * ExchangeMemberActivity; a swap redraws the card, rebuilds the adapter and reloads the list. The
 * list is queried by member or person id with paging values, refilled into recordLists, and the
 * empty view is toggled by hand. Row taps open a detail screen, deletes post a RefreshHealthRecord
 * event that triggers a reload, and a top-right popup offers three ways to add a report.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnDeleteReportListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportListListener;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.adapter.ReportListAdapter1;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhysicalReportActivity1 extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ExchangeMemberActivity; a RESULT_OK reply carries the chosen member under
     * the "person" extra.
     */
    public static final int REQ_CODE_CHANGE_PERSON = 1;
    public static final String KEY_PERSON = "key_person";
    /**
     * The member whose card and reports are shown. Every request and display method reads it, so
     * it must be set by initPerson before anything else runs.
     */
    private Person person;
    private Person mainPerson;
    private ImageView ivHead;
    private TextView tvAccount, tvName;
    private TextView tvBirthDay;
    private TextView tvHeight;
    private PullToRefreshListView pullListView;
    View layEmpty;
    private ReportListAdapter1 adapter;
    /**
     * Sent with each list query; pull-down and the refresh event reset it to 1.
     */
    private int pageNo = 1;
    private int pageCount = 100;
    private List<HealthReport> recordLists = new ArrayList<HealthReport>();
    private ReportRequester reportRequester;
    // 0 时按出生日期计算年龄，切换成员后直接显示年龄
    public int flag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phy_exam_report_1);
        EventBus.getDefault().register(this);
        // initPerson runs first because displayPersonInfo, initListView and requestReportList all
        // read person. displayPersonInfo runs before initListView because the adapter copies the
        // name text from tvName.
        initPerson();
        initView();
        setListeners();
        displayPersonInfo();
        initListView();
        initRequest();
        requestReportList();
    }

    private void initPerson() {
        mainPerson = mUserManager.getMainUserCached();// 获取当前主用户
        // 获取传过来的person
        person = (Person) getIntent().getSerializableExtra(KEY_PERSON);
        if (person == null) {
            // 如果传过来的person为空，则默认为当前用户
            person = mUserManager.getCurrentUser();
        }
    }

    /**
     * tvBirthDay holds the sex followed by the age. For example, sex "男" and an age of 30 show "男
     * 30岁" when the age comes from the birth date, and "男  30岁" (two spaces) after a member
     * switch.
     */
    private void displayPersonInfo() {
        if (StringUtil.isNull(person.getPicPath())) {
            ivHead.setImageResource(R.drawable.default_touxiang);
        } else {
            ImageLoader.displayImage(person.getPicPath(), ivHead,
                    ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        }
        tvName.setText(person.getPersonName());
        if (!StringUtil.isNull(person.getSex())) {
            tvBirthDay.setText(person.getSex());
        } else {
            tvBirthDay.setText("");
        }
        // When flag is 0, the age comes from the birth date through AgeUtil, and a failure in that
        // calculation replaces the whole text, sex included, with "0岁". After a switch (flag 1),
        // the stored age is used, and a null or 0 age adds nothing.
        if (flag == 0) {
            if (person.getDateOfBirth() != null) {
                try {
                    int age = AgeUtil.getAge(person.getDateOfBirth());
                    tvBirthDay.append(" " + age + "岁");
                } catch (Exception e) {
                    tvBirthDay.setText("0岁");
                }
            }
        } else {
            if (person.getAge() != null && person.getAge() != 0) {
                tvBirthDay.append("  " + person.getAge() + "岁");
            }
        }
        // The height is turned into text by string concatenation before the emptiness check, and
        // "cm" is appended when the check passes.
        String height = person.getHeight() + "";
        if (!StringUtil.isNull(height)) {
            tvHeight.setText(height + "cm");
        } else {
            tvHeight.setText(" ");
            tvHeight.setText("");
        }
        // A missing phone number still shows the "账号: " label, with nothing after it.
        tvAccount.setText("账号: "
                + (!StringUtil.isNull(person.getMobilephone()) ? person
                .getMobilephone() : ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_CHANGE_PERSON) {
                flag = 1;
                // The new person is stored before redrawing. initListView then builds a fresh
                // adapter, because the old adapter holds the previous person and name.
                person = (Person) data.getSerializableExtra("person");
                displayPersonInfo();
                initListView();
                requestReportList();
            }
        }
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("健康档案");
        setRightImg(R.drawable.file_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored under the top-right image view.
                chooseMore(findViewById(R.id.iv_top_right));
            }
        });
        ivHead = findImageView(R.id.ivHead);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        tvBirthDay = (TextView) findViewById(R.id.tvBirthDay);
        tvName = (TextView) findViewById(R.id.tvName);
        tvHeight = findTextView(R.id.tvHeight);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        layEmpty = findViewById(R.id.layEmpty);
    }

    private void initRequest() {
        reportRequester = new ReportRequester();
    }

    /**
     * Uses the member id unless it is 0, in which case the person id is used: for example,
     * memberIdNo 0 and personIdNo 57 query with 57. On success the list is replaced and the empty
     * view updated before the adapter is notified; both callbacks stop the refresh spinner.
     */
    private void requestReportList() {
        int id = 0;
        if (person.getMemberIdNo() == 0) {
            id = person.getPersonIdNo();
        } else {
            id = person.getMemberIdNo();
        }
        reportRequester.queryReportList(mUserManager.getToken(), pageNo,
                pageCount, id, new OnGetReportListListener() {
                    @Override
                    public void onGetReportListSuccess(List<HealthReport> resultList) {
                        hideProgressDialog();
                        pullListView.onRefreshComplete();
                        recordLists.clear();
                        recordLists.addAll(resultList);
                        showInfo(recordLists);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetReportListFail(Exception e) {
                        hideProgressDialog();
                        pullListView.onRefreshComplete();
                        Toast.makeText(getActivity(), e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Like the delete in the other report screen, this does not edit the list itself. The posted
     * RefreshHealthRecord makes onRefreshHealthRecord reset pageNo and reload.
     */
    public void requestDeleteReportById(String dId) {
        reportRequester.deleteReportById(dId, mUserManager.getToken(),
                new OnDeleteReportListener() {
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
     * Visibility is toggled here by hand, because this screen never attaches layEmpty as the
     * list's empty view. The placeholder texts and image are set each time the list comes back
     * empty.
     */
    private void showInfo(List<HealthReport> recordLists) {
        if (recordLists.isEmpty()) {
            TextView tvShowTitle = (TextView) layEmpty
                    .findViewById(R.id.tvShowInfo);
            TextView tvDetail = (TextView) layEmpty
                    .findViewById(R.id.tvShowInfo2);
            ImageView ivShow = (ImageView) layEmpty
                    .findViewById(R.id.ivShowImg);
            ivShow.setImageResource(R.drawable.no_health_file);
            tvShowTitle.setText("暂无健康档案");
            tvDetail.setText("暂时没有可供查看的健康档案");
            layEmpty.setVisibility(View.VISIBLE);
        } else {
            layEmpty.setVisibility(View.GONE);
        }
    }

    // 请求报告详情
    private void requestReportDetail(int id) {
        showProgressDialog("加载中...");
        reportRequester.queryReportDetail(id, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport required) {
                hideProgressDialog();
                // A report with file infos opens HospitalFileReportActivity with the whole object;
                // otherwise only visitIdNo and physicalPackage go to HospitalReportActivity. A
                // null detail does nothing beyond closing the dialog.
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
            public void onGetReportDetailFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }


    /**
     * Builds a new popup on every tap, wiring three add-report options to the person's id and the
     * name shown in tvName.
     */
    private void chooseMore(View view) {
        View mView = getActivity().getLayoutInflater().inflate(
                R.layout.report_popup_more_1, null);
        LinearLayout layoutHosReport = (LinearLayout) mView
                .findViewById(R.id.layout_hos_report);
        LinearLayout layoutPapPhone = (LinearLayout) mView
                .findViewById(R.id.layout_pap_phone);
        LinearLayout layoutWriteHospital = (LinearLayout) mView
                .findViewById(R.id.layout_write_paper);
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The popup is half the screen width wide and one third of the width tall; for example, a
        // 1080-pixel-wide screen gives 540 by 360.
        final PopupWindow mPopupWindow = new PopupWindow(mView,
                (dm.widthPixels / 2), dm.widthPixels / 3, false);
        mPopupWindow.setContentView(mView);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity while the popup is open; the dismiss listener restores full opacity.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                mPopupWindow.dismiss();
            }
        });
        // 设置动画效果
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Together with outside-touchable and focusable, the background drawable lets a touch
        // outside the popup close it, which in turn runs the dismiss listener that removes the
        // dimming.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();

        mPopupWindow.showAsDropDown(view);

        layoutHosReport.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hospital-report option passes the person id and then finishes this activity,
                // so the user does not come back to this list from that screen.
                Intent intent = new Intent(getActivity(), FileGetReportActivity1.class);
                intent.putExtra("personIdNo", person.getPersonIdNo());
                startActivity(intent);
                finish();
                mPopupWindow.dismiss();
            }
        });

        layoutPapPhone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddReportActivity.class);
                intent.putExtra("personName", tvName.getText().toString());
                intent.putExtra("personIdNo", person.getPersonIdNo());
                // Starts AddReportActivity with the name currently displayed and the person id.
                startActivityForResult(intent, 5);
                mPopupWindow.dismiss();
            }
        });

        layoutWriteHospital.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        WriteReportActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

    }

    private void initListView() {
        // Each call creates a new adapter and new listeners on the same recordLists, so the list
        // data survives a member switch while the person and name are taken fresh.
        adapter = new ReportListAdapter1(getActivity(), recordLists, person, tvName
                .getText().toString());

        pullListView.setAdapter(adapter);

        // 下拉刷新
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down goes back to page 1; pull-up reloads with pageNo unchanged.
                pageNo = 1;
                requestReportList();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                requestReportList();
            }
        });

        adapter.setCallBack(new ReportListAdapter1.CallBack() {
            @Override
            public void select(String dId) {
                // The delete id comes straight from the adapter row; the position given with a
                // detail tap is not used.
                requestDeleteReportById(dId);
            }

            @Override
            public void look(int healthReportId, int position) {
                requestReportDetail(healthReportId);
            }
        });
    }

    private void setListeners() {
        findViewById(R.id.tv_change).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change:
                Intent intent = new Intent(getActivity(),
                        ExchangeMemberActivity.class);
                // Passes the shown person's id so the member picker can mark the current choice.
                intent.putExtra("chooseId", person.getPersonIdNo());
                startActivityForResult(intent, REQ_CODE_CHANGE_PERSON);
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread. It resets to the first page and reloads, whether the event
     * came from this screen's delete or from another screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        pageNo = 1;
        requestReportList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (reportRequester != null) {
            reportRequester.cancelAllRequest();
        }
        // Leaving this screen also clears the user manager's current user, after the requester's
        // pending requests are cancelled.
        mUserManager.setCurrentUser(null);
    }
}
