/*
 * Screen for adding, editing or browsing a paper health-exam report: the user picks a person,
 * hospital, exam date and report type, collects up to nine pictures, and submits them. onCreate
 * reads the intent flags, and when visitIdNo is not -1 it loads the stored report and switches the
 * views between browse and edit. picLists is the shared picture state: remote and local FileInfo
 * entries with an "add" tile kept at the tail while editable. A submit runs btnOK, then judge,
 * then generatePicPaths, then the AliUploader upload, then displayData, then a save or update
 * request, which posts RefreshHealthRecord and finishes. The EventBus registration made in
 * onCreate is undone in onDestroy.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.HealthExamAdapter;
import com.hk1949.gdp.adapter.RecordTypeAdapter;
import com.hk1949.gdp.alioss.AliUploader;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.event.RefreshMember;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.activity.AddFamilyMemeberActivity;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.business.request.MemberRequester;
import com.hk1949.gdp.global.business.response.OnGetMemeberListener;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetReportTypeListener;
import com.hk1949.gdp.physicalexam.business.response.OnSaveReportListener;
import com.hk1949.gdp.physicalexam.business.response.OnUpdateReportListener;
import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.data.model.ReportType;
import com.hk1949.gdp.physicalexam.ui.adapter.ReportPicAdapter;
import com.hk1949.gdp.physicalexam.ui.dialog.MyDatePickerDialog;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.PictureHelper;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseDateDialog;
import com.hk1949.gdp.widget.ChooseSingleDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.apache.http.util.TextUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for btnOK and the four selector rows (name, hospital, type, date),
 * dispatching on view id in onClick.
 */
public class AddReportActivity extends BaseActivity implements OnFocusChangeListener, OnClickListener {

    private EditText etHospitalName;
    private GridView mGridView;
    private Button btnOK;
    private TextView tvName, tvDate, tvType;
    /**
     * Rebuilt from the form on every submit in displayData; never reused between submits.
     */
    private HealthReport report;
    private ImageView ivNameArrow, ivReportArrow, ivDateArrow, ivHospitalArrow;
    private ReportPicAdapter picAdapter;
    /**
     * Backs the picture grid. Pictures are prepended, so the newest come first, and the add tile
     * (isAdd) sits last while editable. Ten entries means nine pictures plus the tile; at that
     * size the tile is dropped so no more can be added.
     */
    private LinkedList<FileInfo> picLists = new LinkedList<>();

    private HealthExamAdapter healthAdapter;
    private Person person;
    private ReportType type;
    /**
     * Filled on the first tap on the type row and cached, so later taps skip the network.
     */
    private List<ReportType> typeLists = new ArrayList<>();
    private static final int REQUEST_IMAGE = 2;
    private View layDate, layType, layoutName, layHospital;
    /**
     * sdf gives yyyyMMdd for tranferTime, which preselects the picker. sdf2 gives yyyy-MM-dd for
     * phyDateTime, whose fixed character positions chooseDate slices.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");

    private static String currentTime;
    /**
     * Member choices: the main user first, then the family members from requestMember. Empty until
     * the name row is first tapped.
     */
    private ArrayList<Person> datas = new ArrayList<>();

    private ArrayList<String> mSelectPath;// 图片路径名数组

    /**
     * Three worker threads that run the compression tasks of batchCompressBitmap; shut down in
     * onDestroy.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(3);

    /**
     * yyyyMMdd of the last picked date. Once set, it overrides both today and the loaded date as
     * the picker's starting value.
     */
    private String tranferTime;
    private MemberRequester memberRequester;
    private ReportRequester reportRequester;
    private UserManager mUserManager;

    /**
     * Set only by the date picker. While no date has been picked it stays 0, so the future-date
     * check in judge passes.
     */
    private long selectPhysicalExamDate;  // 选择的体检日期
    /**
     * 是否是编辑  -1为否 非-1则为是
     */
    private int visitIdNo = -1;
    /**
     * Start as the intent extras and are replaced only when a member is picked in initMember;
     * displayData sends these values.
     */
    private String personName;
    private int personIdNo;
    /**
     * The loaded exam date as yyyy-MM-dd. Set only in edit mode, and read only when isInEdit is
     * true.
     */
    private String phyDateTime = "";

    /**
     * 用来删除当前编辑的远程的图片集合
     */
    private List<FileInfo> deletedRemotePics = new ArrayList<>();
    /**
     * Milliseconds of the exam date, sent as both the direct and the physical date time. 0 until a
     * date is loaded or picked.
     */
    private long selectedTime;
    private boolean browseMode = false;
    private boolean isFromMessage = false;
    private boolean isOnlyRead = false;

    /**
     * Hospital code from the hospital chooser or the loaded report. displayData sends it only when
     * it is not null.
     */
    private String mHospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flags must be read before initView, which uses browseMode, isFromMessage and
        // isOnlyRead for the title, the right-side action and the add tile.
        browseMode = getIntent().getBooleanExtra("browseMode", false);
        isFromMessage = getIntent().getBooleanExtra("isFromMessage", false);
        isOnlyRead = getIntent().getBooleanExtra("isOnlyRead", false);

        aliUploader = new AliUploader(getActivity());

        // Upload success hands the remote paths to displayData to build and send the report.
        // Failure only hides the dialog and shows a toast, so the user can press the button again.
        aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> remotePaths) {
                displayData(remotePaths);
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
            }
        });

        // visitIdNo must be set before initView, which picks the title and the right-side action
        // from isInEdit.
        visitIdNo = getIntent().getIntExtra("visitIdNo", -1);
        personName = getIntent().getStringExtra("personName");
        personIdNo = getIntent().getIntExtra("personIdNo", -1);

        // Registered so onRefreshMember receives RefreshMember events.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_add_report2);
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        setListeners();
        initRequest();
        // The detail request is asynchronous, so setViewEnableByMode runs on the views as they
        // stand and the form fields are filled later by the callback. The intent's phyDateTime
        // millis seed both selectedTime and the yyyy-MM-dd string that chooseDate slices.
        if (visitIdNo != -1) {
            requestReportDetail();

            setViewEnableByMode();

            selectedTime = getIntent().getLongExtra("phyDateTime", 0);
            Date date = new Date(selectedTime);
            phyDateTime = sdf2.format(date);
        }

        // May be null when the intent has no name; the detail callback overwrites it in edit mode.
        tvName.setText(this.personName);
    }

    private AliUploader aliUploader;

    /**
     * remotePaths is null when no local picture needed uploading; it is then treated as empty.
     * fileInfos holds only the paths just uploaded. Pictures already stored remotely are not
     * resent here, and the deleted ones travel in delFileInfoList.
     */
    private void displayData(Vector<String> remotePaths) {

        this.report = new HealthReport();
        report.setDataSource("1");
        report.setDirectDateTime(selectedTime);  // 体检日期时间
        report.setPhysicalDateTime(selectedTime);  // 体检日期时间
        if (!StringUtil.isNull(mHospitalId)) {
            report.setHospitalIdNo(mHospitalId);   // 医院代码
        }
        report.setHospitalName(etHospitalName.getText().toString());
        report.setPersonName(this.personName);
        report.setPersonIdNo(this.personIdNo);
        if (null == remotePaths) {
            remotePaths = new Vector<>();
        }
        List<FileInfo> fileInfos = new ArrayList<>();
        for (String remotePath : remotePaths) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setFilePath(remotePath);
            fileInfos.add(fileInfo);
        }

        report.setFileInfos(fileInfos);
        report.setPhysicalPackage(tvType.getText().toString());

        // Edit mode sends an update carrying visitIdNo. Add mode sends a new save.
        if (isInEdit()) {
            report.setVisitIdNo(visitIdNo);
            if (!deletedRemotePics.isEmpty()) {
                List<FileInfo> delFileInfoList = new ArrayList<>();
                // Only the id and the path of each removed remote picture are copied into fresh
                // FileInfo objects for the request.
                for (FileInfo information : deletedRemotePics) {
                    FileInfo copy = new FileInfo();
                    copy.setFileIdNo(information.getFileIdNo());
                    copy.setFilePath(information.getFilePath());
                    delFileInfoList.add(copy);
                }
                report.setDelFileInfoList(delFileInfoList);
            }
            requestUpdateReport(report);
            // The progress dialog is posted through mHandler rather than shown directly, in both
            // branches.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog("正在保存报告...", false);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog("正在保存报告...", false);
                }
            });
            requestSaveReport(report);
        }
    }

    /**
     * 初始化所有和接口有关的
     */
    private void initRequest() {
        memberRequester = new MemberRequester();
        reportRequester = new ReportRequester();
    }

    /**
     * 获取所有成员
     */
    private void requestMember() {
        // The query is keyed by the main user's personIdNo, the current personId and the token. On
        // success datas is rebuilt with the main user first, so list positions match the adapter.
        // The popup then opens, anchored to tvName.
        memberRequester.queryFamilyMemberById(mUserManager.getMainUserCached().getPersonIdNo(), mUserManager.getPersonId(), mUserManager.getToken(), new OnGetMemeberListener() {
            @Override
            public void onGetMemeberSuccess(List<Person> result) {
                hideProgressDialog();
                datas.clear();
                datas.add(mUserManager.getMainUserCached());
                datas.addAll(result);
                healthAdapter.notifyDataSetChanged();

                chooseMember(tvName);
            }

            @Override
            public void onGetMemeberFail(Exception error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error.getMessage());
            }
        });

    }

    /**
     * 获取报告类型
     */
    private void requestReportType() {
        // The result is cached in typeLists, then the choice dialog opens at once.
        reportRequester.queryReportType(mUserManager.getToken(), new OnGetReportTypeListener() {
            @Override
            public void onGetReportTypeSuccess(List<ReportType> result) {
                hideProgressDialog();
                typeLists.clear();
                typeLists.addAll(result);
                showChooseTypeDialog();
            }

            @Override
            public void onGetReportTypeFail(Exception error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error.getMessage());
            }
        });

    }

    /**
     * 保存报告
     */
    private void requestSaveReport(HealthReport report) {

        // Success posts RefreshHealthRecord so that subscribers reload, then closes the screen.
        // Failure leaves the form as it was.
        reportRequester.saveReport(mUserManager.getToken(), report, new OnSaveReportListener() {
            @Override
            public void onSaveReportSuccess() {
                hideProgressDialog();
                EventBus.getDefault().post(new RefreshHealthRecord());
                ToastFactory.showToast(getActivity(), "保存成功!");
                finish();
            }

            @Override
            public void onSaveReportFail(Exception error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error.getMessage());
            }
        });
    }

    /**
     * 更新报告
     */
    private void requestUpdateReport(HealthReport report) {

        // Same success and failure handling as requestSaveReport, but for an existing visitIdNo.
        reportRequester.updateReport(mUserManager.getToken(), report, new OnUpdateReportListener() {
            @Override
            public void onUpdateReportSuccess() {
                hideProgressDialog();
                EventBus.getDefault().post(new RefreshHealthRecord());
                ToastFactory.showToast(getActivity(), "保存成功!");
                finish();
            }

            @Override
            public void onUpdateReportFail(Exception error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error.getMessage());
            }
        });
    }

    /**
     * 获取报告详情
     */
    private void requestReportDetail() {

        // Fills the form from the stored report. person takes the report's personIdNo as its
        // memberIdNo. The personIdNo and personName fields are left as the intent set them.
        reportRequester.queryReportDetail(visitIdNo, mUserManager.getToken(), new OnGetReportDetailListener() {
            @Override
            public void onGetReportDetailSuccess(HealthReport result) {
                hideProgressDialog();

                person = new Person();
                person.setMemberIdNo(result.getPersonIdNo());
                person.setPersonName(result.getPersonName());
                mHospitalId = result.getHospitalIdNo();

                tvName.setText(result.getPersonName());

                tvType.setText(result.getPhysicalPackage());

                // A local format that shadows the field sdf; it is used only for the visible
                // label.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                long selectedTime = result.getPhysicalDateTime();

                Date date = new Date(selectedTime);
                String time = sdf.format(date);
                tvDate.setText(time);
                etHospitalName.setText(result.getHospitalName());

                // addFirst puts each remote picture ahead of the add tile and reverses the server
                // order. For example, files A, B, C become C, B, A, then the tile.
                for (FileInfo info : result.getFileInfos()) {
                    info.setLocal(false);
                    picLists.addFirst(info);
                }
                // With nine pictures plus the trailing tile the list reaches ten; removing the
                // tail takes the tile away, which marks the list as full.
                if (picLists.size() == 10) {
                    picLists.removeLast();
                }
                picAdapter.notifyDataSetChanged();


                if (!browseMode) {// 非浏览模式
                    // A size of 1 or less means only the add tile is left, so there is nothing to
                    // submit.
                    if (picLists.size() <= 1) {// 没有图片隐藏完成
                        btnOK.setVisibility(View.GONE);
                    } else {
                        btnOK.setVisibility(View.VISIBLE);
                    }

                }

            }

            @Override
            public void onGetReportDetailFail(Exception error) {
                hideProgressDialog();
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initView() {
        // Ready before any picker callback, so updateTime always has a bean to read.
        dateBean = new MyDatePickerDialog.DatePickBean();
        setLeftImageButtonListener(finishActivity);
        if (visitIdNo != -1) {
            setTitle("编辑纸质报告");
        } else {
            setTitle("添加纸质报告");
        }
        // Browse mode overrides the add or edit title.
        if (browseMode) {
            setTitle("详情");
        }

        // Read-only mode gets no right-side action at all.
        if (isOnlyRead) {

        } else {
            if (isFromMessage) {  // 如果是从消息跳转过来的
                // When opened from a message, the right action returns visitIdNo as the result
                // instead of saving anything.
                setRightText("发送", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("visitIdNo", visitIdNo);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else {
                if (isInEdit() && browseMode) {
                    // Switches a browsed report to editing in place. setViewEnableByMode restores
                    // the add tile and the arrows, and this button hides itself.
                    setRightText("编辑", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            browseMode = false;
                            setViewEnableByMode();
                            getRightTextView().setVisibility(View.GONE);
                        }
                    });
                }
            }
        }

        btnOK = findButton(R.id.btnOK);
        btnOK.setOnClickListener(this);
        etHospitalName = (EditText) findViewById(R.id.etHospitalName);
        tvName = (TextView) findViewById(R.id.tvName);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvType = (TextView) findViewById(R.id.tvType);
        layoutName = findViewById(R.id.layoutName);
        layDate = findViewById(R.id.layDate);
        layType = findViewById(R.id.layType);
        layHospital = findViewById(R.id.layHospital);
        ivNameArrow = (ImageView) findViewById(R.id.iv_name_arrow);
        ivReportArrow = (ImageView) findViewById(R.id.iv_report_arrow);
        ivDateArrow = (ImageView) findViewById(R.id.iv_date_arrow);
        ivHospitalArrow = (ImageView) findViewById(R.id.iv_hospital_arrow);

        // 默认添加加号图片
        if (!browseMode) {
            FileInfo lastPic = new FileInfo();
            lastPic.setAdd(true);
            picLists.add(lastPic);
        }

        // The adapter shares the datas list, so requestMember only needs notifyDataSetChanged.
        healthAdapter = new HealthExamAdapter(datas, getActivity());
        mGridView = (GridView) findViewById(R.id.gridView);
        picAdapter = new ReportPicAdapter(getActivity(), picLists);
        mGridView.setAdapter(picAdapter);
        picAdapter.setCallBack(new ReportPicAdapter.CallBack() {
            @Override
            public void delete(int position, FileInfo info) {
                // Remote pictures go into deletedRemotePics so the update request removes them.
                // Locally picked ones are simply dropped.
                picLists.remove(position);

                if (!info.isLocal() && !info.isAdd()) {  // 如果不是自己选择的图片则加入要删除的集合
                    deletedRemotePics.add(info);
                }


                // The tail lacks the tile only after the list was full. For example, nine pictures
                // with no tile, minus one deletion, become eight pictures plus a new tile.
                FileInfo lastInfo = picLists.getLast();
                if (lastInfo.isAdd() == false) {
                    lastInfo = new FileInfo();
                    lastInfo.setAdd(true);
                    picLists.addLast(lastInfo);
                }
                if (picLists.size() <= 1) {// 只有最后一张+图片，隐藏完成
                    btnOK.setVisibility(View.GONE);
                } else {
                    btnOK.setVisibility(View.VISIBLE);
                }
                picAdapter.notifyDataSetChanged();
            }

            @Override
            public void run() {
                Intent intent = new Intent();
                // The limit counts the tile as one entry. For example, three pictures plus the
                // tile make a size of 4, which allows 6 more, for at most nine pictures.
                int maxpicnum = 10;
                maxpicnum -= picLists.size();
                intent.setClass(getActivity(), MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", maxpicnum);
                intent.putExtra("select_count_mode", 1);

                // The chosen paths come back to onActivityResult under REQUEST_IMAGE.
                getActivity().startActivityForResult(intent, REQUEST_IMAGE);
            }
        });

    }

    /**
     * 提交时的条件
     */
    private boolean judge() {
        // The checks run in this order, and the first failure shows its toast and stops the
        // submit.
        if (TextUtils.isEmpty(tvName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择体检人员");
            return false;
        }

        if (TextUtils.isEmpty(etHospitalName.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择医院名称");
            return false;
        }

        if (TextUtils.isEmpty(tvDate.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择体检日期");
            return false;
        }

        // A date later than now is refused. An exam date that was loaded but never re-picked
        // leaves the value at 0 and passes.
        if (selectPhysicalExamDate > System.currentTimeMillis()) {
            ToastFactory.showToast(getActivity(), "请选择不大于当日的体检日期");
            return false;
        }

        if (TextUtils.isEmpty(tvType.getText().toString())) {
            ToastFactory.showToast(getActivity(), "请选择类型");
            return false;
        }

        // The size counts the add tile, so a size of 1 or less means no picture.
        if (picLists.size() <= 1) {
            ToastFactory.showToast(getActivity(), "请选择图片");
            return false;
        }
        if (picLists.size() >= 10) {
            ToastFactory.showToast(getActivity(), "您选择图片已达上限9张");
            return false;
        }
        return true;
    }

    /**
     * 设置各个控件的可用性
     */
    private void setViewEnableByMode() {
        // Browse mode disables every row and the hospital field, removes the add tile, and hides
        // the arrows and the submit button.
        if (browseMode) {
            picAdapter.setBrowseMode(true);
            layoutName.setEnabled(false);
            layDate.setEnabled(false);
            layHospital.setEnabled(false);
            layType.setEnabled(false);
            etHospitalName.setEnabled(false);
            setTitle("详情");

            FileInfo addInfo = null;
            for (FileInfo p : picLists) {
                if (p.isAdd()) {
                    addInfo = p;
                    break;
                }
            }
            if (addInfo != null) {
                picLists.remove(addInfo);
            }

            btnOK.setVisibility(View.GONE);
            ivHospitalArrow.setVisibility(View.GONE);
            ivDateArrow.setVisibility(View.GONE);
            ivReportArrow.setVisibility(View.GONE);
            ivNameArrow.setVisibility(View.GONE);
            picAdapter.notifyDataSetChanged();

        } else {
            setTitle("编辑纸质报告");
            picAdapter.setBrowseMode(false);
            layoutName.setEnabled(true);
            layDate.setEnabled(true);
            layHospital.setEnabled(true);
            layType.setEnabled(true);
            etHospitalName.setEnabled(true);
            ivHospitalArrow.setVisibility(View.VISIBLE);
            ivDateArrow.setVisibility(View.VISIBLE);
            ivReportArrow.setVisibility(View.VISIBLE);
            ivNameArrow.setVisibility(View.VISIBLE);
            FileInfo addInfo = null;
            for (FileInfo p : picLists) {
                if (p.isAdd()) {
                    addInfo = p;
                    break;
                }
            }
            // The tile is re-added only when it is missing and there are fewer than nine entries,
            // so a full list stays full.
            if (addInfo == null && picLists.size() < 9) {
                FileInfo addInfo2 = new FileInfo();
                addInfo2.setAdd(true);
                picLists.addLast(addInfo2);
            }

            btnOK.setVisibility(View.VISIBLE);
            picAdapter.notifyDataSetChanged();
        }
    }

    private boolean isInEdit() {
        return visitIdNo != -1;
    }

    @Override
    public void onClick(View v) {
        // Rows disabled by setViewEnableByMode do not deliver these clicks.
        switch (v.getId()) {
            case R.id.btnOK:
                // Refuses a list that is empty or holds only the add tile, before judge runs its
                // checks.
                if (picLists.isEmpty() || (picLists.size() == 1 && picLists.getLast().isAdd())) {
                    ToastFactory.showToast(getActivity(), "请先添加报告图片!");
                    return;
                }
                if (judge()) {
                    // Continues by uploading the local pictures; the report is sent from the
                    // uploader callback.
                    generatePicPaths();
                }

                break;
            case R.id.layHospital:

                // The chooser starts with the province and city codes held statically in
                // HomeFragment. Request code 3 is answered by the hospital branch of
                // onActivityResult.
                Intent intent = new Intent(getActivity(), ChooseHospitalActivity.class);
                intent.putExtra("remoteMedicineSign", false);
                intent.putExtra("changeCityEnable", true);
                intent.putExtra("physicalServiceSign", true);
                intent.putExtra("provinceCode", HomeFragment.provinceCode);
                intent.putExtra("cityCode", HomeFragment.cityCode);

                getActivity().startActivityForResult(intent, 3);

                break;
            case R.id.layoutName:
                // Members load on the first tap and open the popup from the callback. Later taps
                // reuse datas.
                if (datas.isEmpty()) {
                    requestMember();
                } else {
                    chooseMember(layoutName);
                }
                break;
            case R.id.layType:
                if (typeLists.isEmpty()) {
                    requestReportType();
                } else {
                    showChooseTypeDialog();
                }
                break;
            case R.id.layDate:
                chooseDate();
                break;
            default:
                break;
        }

    }

    /**
     * Formats the current moment as yyyyMMddHHmmss and also stores it in the static currentTime.
     */
    private static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        currentTime = dateFormat.format(new Date());
        return currentTime;
    }

    // 改变窗口背景透明度
    private void backgroundAlpha(float bgAlpha) {
        // Sets the window alpha, where 1 is opaque and lower values dim the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Created once with the activity, so chooseDate's "today" is the moment the screen was
     * created, not the moment of the tap.
     */
    Calendar cal = Calendar.getInstance();
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;


    private void showChooseDateDialog() {
        ChooseDateDialog dialog = new ChooseDateDialog(getActivity());
        dialog.setOnDataChangedListener(new ChooseDateDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String selectedYear, String selectedMonth, String selectedDay) {
                // The dialog returns a 1-based month as text, hence the minus one for Calendar's
                // 0-based months. Only the label tvDate is updated here.
                int year = Integer.parseInt(selectedYear);
                int monthOfYear = Integer.parseInt(selectedMonth);
                int dayOfMonth = Integer.parseInt(selectedDay);

                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear - 1);
                calendar.set(Calendar.DATE, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                String dateStr = sdf.format(new Date(calendar.getTimeInMillis()));
                tvDate.setText(dateStr);
            }
        });
        dialog.show();
    }

    private void chooseDate() {

        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);

        // Single digits are zero-padded, so month 3 becomes "03". hour and minute are only read
        // here and stay 0, so the default string ends in "0000".
        String monthStr = month < 10 ? "0" + month : month + "";
        String dayStr = day < 10 ? "0" + day : day + "";
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minuteStr = minute < 10 ? "0" + minute : minute + "";

        // Only fills a time not yet set, so a cancelled picker keeps the loaded or picked date.
        if (selectedTime == 0) {
            selectedTime = cal.getTimeInMillis();
        }

        selectDate = year + monthStr + dayStr + hourStr + minuteStr;
        if (isInEdit()) {
            // Slicing yyyy-MM-dd at positions 0-4, 5-7 and 8-10 drops the dashes to give yyyyMMdd.
            selectDate = phyDateTime.substring(0, 4) + phyDateTime.substring(5, 7) + phyDateTime.substring(8, 10);
        }
        // The last picked date has the highest priority as the starting value: it wins over both
        // today and the loaded date.
        if (!StringUtil.isEmpty(tranferTime)) {
            selectDate = tranferTime;
        }


        final MyDatePickerDialog mDialog = new MyDatePickerDialog(getActivity(), R.style.dialog_warn, selectDate);
        mDialog.setOnDataChangedListener(new MyDatePickerDialog.OnDataChangedListener() {

            @Override
            public void onDataChanged(int year, int monthOfYear, int dayOfMonth) {
                // The callback's int arguments are ignored; the values are read from the dialog's
                // bean.
                MyDatePickerDialog.DatePickBean currentTime = mDialog.getCurrentTime();
                AddReportActivity.this.year = currentTime.year;
                AddReportActivity.this.month = currentTime.month;
                AddReportActivity.this.day = currentTime.day;
                dateBean = mDialog.getCurrentTime();
                // Milliseconds of the picked day, which judge compares against now.
                selectPhysicalExamDate = dateBean.getTime().getTime();
                updateTime();
            }
        });
        mDialog.show();
    }

    private MyDatePickerDialog.DatePickBean dateBean;
    String selectDate = "";

    /**
     * The Calendar starts at the current instant, so selectedTime keeps today's time of day on the
     * picked date.
     */
    private void updateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String time = sdf.format(dateBean.getTime());

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, dateBean.year);
        calendar.set(Calendar.MONTH, dateBean.month - 1);
        calendar.set(Calendar.DATE, dateBean.day);

        selectedTime = calendar.getTimeInMillis();

        tvDate.setText(time);

        // Stored as yyyyMMdd so the next chooseDate reopens on this day.
        tranferTime = this.sdf.format(dateBean.getTime());

    }

    /**
     * btnOK gets its listener in initView, so only the four rows are wired here.
     */
    private void setListeners() {
        layoutName.setOnClickListener(this);
        layHospital.setOnClickListener(this);
        layType.setOnClickListener(this);
        layDate.setOnClickListener(this);
    }

    private void showChooseTypeDialog() {
        // The names are copied in typeLists order, so the selected index maps straight back to the
        // array.
        final String[] types = new String[typeLists.size()];
        for (int i = 0; i < typeLists.size(); i++) {
            types[i] = typeLists.get(i).typeName;
        }

        ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn, types);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(int selectedPosition) {
                String selectedType = types[selectedPosition];
                // Only the label changes; the type field is left as it was.
                tvType.setText(selectedType);
            }
        });
        dialog.show();
    }

    // 选择类型
    private void chooseType(View tvNameChoice) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.health_choice_type, null);
        DisplayMetrics d = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        // Half the screen width, with height fitting the content, opened below the anchor view.
        // The background drawable, outside-touchable and focusable settings let a tap outside
        // close the popup.
        final PopupWindow mPopupWindow = new PopupWindow(view, d.widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mPopupWindow.setContentView(view);
        initType(mPopupWindow, view);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(tvNameChoice);
    }

    private void initType(final PopupWindow mPopupWindow, View view) {
        final ListView lv = (ListView) view.findViewById(R.id.listview);
        RecordTypeAdapter adapter3 = new RecordTypeAdapter(typeLists, getActivity());
        lv.setAdapter(adapter3);

        adapter3.setCallBack(new RecordTypeAdapter.CallBack() {
            @Override
            public void select(int position, ReportType info) {
                // Unlike showChooseTypeDialog, this path also records the chosen ReportType
                // object.
                type = info;
                tvType.setText(type.typeName);
                lv.setSelection(position);
                mPopupWindow.dismiss();
            }
        });
    }

    // 选择成员
    private void chooseMember(View tvNameChoice) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.health_choice_member, null);
        DisplayMetrics d = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(d);
        // Half the screen width and a third of its height, so long member lists scroll.
        final PopupWindow mPopupWindow = new PopupWindow(view, d.widthPixels / 2, d.heightPixels / 3, false);
        mPopupWindow.setContentView(view);
        initMember(mPopupWindow, view);
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.showAsDropDown(tvNameChoice);
    }

    private void initMember(final PopupWindow mPopupWindow, View view) {
        View add = view.findViewById(R.id.layout_add);
        final ListView ls = (ListView) view.findViewById(R.id.listview);
        ls.setAdapter(healthAdapter);
        // The shared adapter's callback is replaced each time so that it dismisses the popup
        // currently open.
        healthAdapter.setCallBack(new HealthExamAdapter.CallBack() {
            @Override
            public void select(int position, Person bean) {
                Logger.e("bean name " + bean.getPersonName() + " id " + bean.getPersonIdNo() + " memberId " + bean.getMemberIdNo());
                person = bean;
                // The chosen person's memberIdNo becomes personIdNo for the report, not their
                // personIdNo, and their name its personName.
                personIdNo = person.getMemberIdNo();
                personName = person.getPersonName();
                tvName.setText(person.getPersonName());
                ls.setSelection(position);
                mPopupWindow.dismiss();

            }
        });
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newly added member reaches the list through onRefreshMember when a
                // RefreshMember event arrives.
                Intent intent = new Intent(getActivity(), AddFamilyMemeberActivity.class);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });

    }

    /**
     * Read by the REQUEST_CAMERA branch of onActivityResult; when it is null the camera result is
     * ignored.
     */
    private File mTmpFile;
    private static final int REQUEST_CAMERA = 100;

    /**
     * Set to the number of pictures to compress and decremented when one fails.
     */
    private AtomicInteger leftTask = new AtomicInteger(0);

    /**
     * 异步压缩图片
     *
     * @param paths
     */
    public void batchCompressBitmap(final ArrayList<String> paths) {

        // Runs on the calling thread. Missing files are dropped. Files under 1,000,000 bytes are
        // added as they are, at the head of picLists. Only larger files go on to compression. The
        // caller's list is modified in place.
        ArrayList<String> needRemove = new ArrayList<>();

        for (String p : paths) {  // 过滤不需要压缩的文件
            File file = new File(p);
            if (!file.exists()) {
                needRemove.add(p);
                Logger.e("已移除不存在文件 " + p);
            } else {
                if (file.length() < 1000 * 1000L) {  // 如果文件小于1M则不压缩
                    needRemove.add(p);
                    Logger.e("已移除不需压缩的图片 " + p);
                    FileInfo info = new FileInfo();
                    info.filePath = p;
                    info.setLocal(true);
                    picLists.addFirst(info);
                }
            }
        }
        paths.removeAll(needRemove);

        // One count per large file. With none, await returns at once and the final UI update still
        // runs. For example, 4 selected, 1 missing and 2 small leave a count of 1.
        final CountDownLatch mLatch = new CountDownLatch(paths.size());

        showProgressDialog("正在压缩图片...");

        leftTask.set(paths.size());
        Logger.e("任务数量 " + leftTask.get());

        // A separate thread waits on the latch so the UI thread is not blocked while the pool
        // compresses.
        new Thread() {

            @Override
            public void run() {
                for (String path : paths) {
                    final File file = new File(path);
                    Logger.e("压缩前大小 " + file.length() / 1024 + " KB");
                    // The directory and the name are split here and joined again for the decoder.
                    final String picPath = file.getParentFile().getAbsolutePath();
                    final String picName = file.getName();
                    Logger.e("要压缩的图片 " + picPath + " " + picName);
                    final Runnable saveTask = new Runnable() {

                        @Override
                        public void run() {

                            Bitmap mBitmap;
                            try {
                                // Scaled with 1080f and 720f, then written under cacheDir/temp/
                                // with a name built from the current nanosecond, so pictures the
                                // pool finishes in the same millisecond keep their own files. The
                                // original picture is left where it is.
                                mBitmap = PictureHelper.getBitmapFromPath2(getActivity(), picPath + "/" + picName, 1080f, 720f);

                                String cacheDir = getActivity().getCacheDir() + "/temp/";
                                String fileName = System.nanoTime() + "img.jpg";
                                Logger.e("压缩后的图片地址 " + cacheDir + fileName);
                                CacheUtil.saveBitmap(mBitmap, cacheDir, fileName);

                                File file2 = new File(cacheDir + fileName);

                                Logger.e("压缩后大小 " + file2.length() / 1024 + " KB");

                                final FileInfo info = new FileInfo();
                                info.filePath = file2.getAbsolutePath();
                                info.setLocal(true);

                                // addFirst keeps new pictures ahead of the "add" tile, which stays
                                // at the tail of picLists. It runs on the UI thread, which alone
                                // touches picLists, before the update posted after await().
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        picLists.addFirst(info);
                                    }
                                });
                                // Each task counts down exactly once, on success or in the catch,
                                // so await cannot hang on a picture that fails.
                                mLatch.countDown();
                            } catch (Exception e1) {
                                leftTask.decrementAndGet();
                                mLatch.countDown();
                                e1.printStackTrace();
                            }
                        }
                    };

                    mPool.execute(saveTask);

                }

                try {
                    mLatch.await();
                    Logger.e("已完成所有任务");
                    // Runs 500 ms later on the handler. It trims the list to nine pictures by
                    // dropping the tail tile when it holds ten entries, then updates the submit
                    // button and the grid.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();

                            if (picLists.size() == 10) {
                                picLists.removeLast();
                            }

                            if (picLists.size() <= 1) {// 没有图片隐藏完成
                                btnOK.setVisibility(View.GONE);
                            } else {
                                btnOK.setVisibility(View.VISIBLE);
                            }
                            picAdapter.notifyDataSetChanged();

                        }
                    }, 500);

                } catch (InterruptedException e) {
                    e.printStackTrace();

                    // The dialog is still closed when the wait is interrupted.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }

            }
        }.start();

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        Logger.e("onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                mSelectPath = data.getStringArrayListExtra("select_result");
                // A cancelled or empty selection leaves the grid unchanged.
                if (mSelectPath == null || mSelectPath.isEmpty())
                    return;

                batchCompressBitmap(mSelectPath);
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                if (mTmpFile != null) {
                    String picPath = mTmpFile.getAbsolutePath(); // 取得路径
                    Logger.e("mira", "拍照 onActivityResult picPath--" + picPath);
                    Logger.e("压缩前大小 " + mTmpFile.length() / 1024 + " KB");
                    final String picPath2 = mTmpFile.getParentFile().getAbsolutePath();
                    final String picName = mTmpFile.getName();

                    compressPicture(picPath2, picName);
                }
            } else {
                // A cancelled camera shot deletes the temporary file.
                if (mTmpFile != null && mTmpFile.exists()) {
                    mTmpFile.delete();
                }
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {// 选择医院
            // The picked hospital supplies both the code sent with the report and the visible
            // name.
            Hospital hospital = (Hospital) data.getSerializableExtra("hospital");

            if (hospital != null) {
                mHospitalId = hospital.getHospitalCode();
                etHospitalName.setText(hospital.getHospitalName());
                KeyBoardUtil.hideKeyBoard(etHospitalName);
            }

        }
    }

    /**
     * 压缩拍照后的图片
     *
     * @param picPath2
     * @param picName
     */
    private void compressPicture(final String picPath2, final String picName) {
        showProgressDialog("正在压缩图片...", false);
        Logger.e("文件路径 " + picPath2 + " " + picName);
        Logger.e("compressPicture " + picPath2 + " " + picName);
        new Thread() {

            @Override
            public void run() {
                try {

                    // Decodes at up to 1920 by 1080 and writes the result over the same file, so
                    // the photo path stays the same.
                    Bitmap mBitmap = PictureHelper.getBitmapFromPath(getActivity(), picPath2 + "/" + picName, 1920f, 1080f);
                    // A failed decode stops here, with a toast and the dialog closed.
                    if (mBitmap == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                ToastFactory.showToast(getActivity(), "图片压缩失败");
                            }
                        });
                        return;
                    }

                    CacheUtil.saveBitmap(mBitmap, picPath2, picName);

                    Logger.e("压缩后大小 " + mTmpFile.length() / 1024 + " KB");
                    FileInfo info = new FileInfo();
                    info.filePath = mTmpFile.getAbsolutePath();
                    info.setLocal(true);

                    picLists.add(info);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            picAdapter.notifyDataSetChanged();
                            hideProgressDialog();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(), "压缩图片错误,请重新选择照片!");
                        }
                    });
                }
            }
        }.start();
    }

    private void generatePicPaths() {
        // Works on a copy with the trailing tile removed, so picLists itself is left untouched.
        List<FileInfo> picLists2 = new ArrayList<>(this.picLists);
        if (!picLists2.isEmpty() && picLists2.get(picLists2.size() - 1).isAdd()) {
            picLists2.remove(picLists2.size() - 1);
        }
        if (picLists2.isEmpty()) {
            return;
        }
        List<String> mSelectPath2 = new ArrayList<>();
        for (int i = 0; i < picLists2.size(); i++) {
            // Only local pictures need uploading. Remote ones are already stored. For example, two
            // remote, one local and the tile give one upload.
            if (picLists2.get(i).isLocal()) {
                mSelectPath2.add(picLists2.get(i).getFilePath());
            }
        }

        // When every picture is remote, for instance in an edit that only removed pictures, the
        // report is sent at once without uploading.
        if (mSelectPath2.size() == 0) {
            displayData(null);
            return;
        }

        showProgressDialog("正在上传图片...", false);
        // The upload goes under a folder named for the current personId. The uploader's listener
        // then calls displayData.
        aliUploader.uploadFiles(mSelectPath2, "FILE/HAFILES/" + mUserManager.getPersonId() + "/");
    }

    // 获得焦点时清除提示语，失去焦点时恢复
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The hint to restore is kept in the view's tag. The cast assumes this listener is set
        // only on EditText views.
        EditText et = (EditText) v;
        String hint = (String) et.getTag();
        if (hasFocus) {
            et.setHint("");
        } else {
            et.setHint(hint);
        }
    }

    /**
     * Delivered on the main thread, where requestMember rebuilds datas and reopens the member
     * popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember event) {
        requestMember();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here, matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
        if (memberRequester != null) {
            memberRequester.cancelAllRequest();
        }
        if (reportRequester != null) {
            reportRequester.cancelAllRequest();
        }
        // shutdown lets compressions already running finish but accepts no new tasks.
        mPool.shutdown();
    }
}
