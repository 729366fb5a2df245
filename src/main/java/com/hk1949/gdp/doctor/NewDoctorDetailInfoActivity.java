/*
 * Shows a doctor's profile passed in the launching Intent, lists the doctor's enabled services by
 * type, and loads patient comments page by page along with an average score. onCreate binds views,
 * reads the DoctorBean, fills the header and service lists, sets listeners, builds the two request
 * proxies and then fires both requests, in that order. Comment pages accumulate in
 * patientComments, driven by pageNo: the load-more button advances it and a failed request steps
 * it back. Tapping a service opens NewPrivateDoctorOrderDetailActivity with the doctor and the
 * chosen service.
 */
package com.hk1949.gdp.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.DoctorServicePrivates;
import com.hk1949.gdp.doctor.adapter.PatientCommentAdapter;
import com.hk1949.gdp.doctor.adapter.ServiceAdapter;
import com.hk1949.gdp.doctor.data.model.CommentBean;
import com.hk1949.gdp.doctor.data.model.PatientCommentBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CircleImageView;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDoctorDetailInfoActivity extends NewBaseActivity {

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_online)
    TextView tvOnline;
    @BindView(R.id.tv_deparment)
    TextView tvDeparment;
    @BindView(R.id.iv_doctor)
    CircleImageView ivDoctor;
    @BindView(R.id.tv_one_info)
    TextView tvOneInfo;
    @BindView(R.id.tv_all_info)
    TextView tvAllInfo;
    @BindView(R.id.tv_open)
    TextView tvOpen;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.lv_pic_service)
    NoScrollListView lvPicService;
    @BindView(R.id.lay_pic)
    LinearLayout layPic;
    @BindView(R.id.lv_family_service)
    NoScrollListView lvFamilyService;
    @BindView(R.id.lay_family)
    LinearLayout layFamily;
    @BindView(R.id.lv_followup_service)
    NoScrollListView lvFollowupService;
    @BindView(R.id.lay_followup)
    LinearLayout layFollowup;
    @BindView(R.id.ratingBar_doctor_comment)
    RatingBar ratingBarDoctorComment;
    @BindView(R.id.tv_comment_score)
    TextView tvCommentScore;
    @BindView(R.id.lv_comment)
    NoScrollListView lvComment;
    @BindView(R.id.lay_comment)
    LinearLayout layComment;
    @BindView(R.id.tv_load_more)
    TextView tvLoadMore;

    /**
     * Enabled services sorted by type code in initServices and rebuilt on each call; the pic,
     * family and follow-up lists back the three service list views.
     */
    ArrayList<DoctorServicePrivates> cloudServices = new ArrayList<>();
    ArrayList<DoctorServicePrivates> picServices = new ArrayList<>();
    ArrayList<DoctorServicePrivates> familyServices = new ArrayList<>();
    ArrayList<DoctorServicePrivates> followupServices = new ArrayList<>();

    private DoctorBean doctorBean;
    /**
     * Taken from the doctor bean in onCreate; null or empty hides all three service sections.
     */
    ArrayList<DoctorServicePrivates> privateServices;
    private JsonRequestProxy rq_average;
    private JsonRequestProxy rq_comment;

    /**
     * 1-based page of comments most recently requested, sent as pageNo in rqComment.
     */
    private int pageNo = 1;
    /**
     * Page size sent to the server and also used to decide whether more comments remain.
     */
    private int pageCount = 20;

    private CommentBean comment;

    private PatientCommentAdapter patientCommentAdapter;

    /**
     * All comment rows shown so far across pages; cleared only when page 1 succeeds.
     */
    private List<PatientCommentBean> patientComments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_doctor_detail_info);
        // Must run before initView and the later steps, which all use the bound fields.
        ButterKnife.bind(this);

        // The doctor comes from the "bean" extra; privateServices, both request URLs and the
        // comment body are derived from it.
        doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");
        privateServices = doctorBean.getDoctorServicePrivateList();

        // Order matters: initRequest creates rq_comment and rq_average, so rqComment and rqAverage
        // must come after it or they would find no proxy to send.
        initView();
        initValue();
        initEvent();
        initRequest();

        rqComment();
        rqAverage();
    }

    @Override
    protected void initView() {
        if (doctorBean != null) {
            ImageLoader.displayImage(doctorBean.picPath, ivDoctor, ImageLoader.getCommon(R.drawable.default_touxiang, R.drawable.default_touxiang, R.drawable.default_touxiang));
            tvName.setText(doctorBean.getPersonName());
            tvOnline.setText(doctorBean.getTechnicalTitle());

            Department deptInfo = doctorBean.getDeptInfo();
            if (deptInfo != null) {
                // Joins hospital and department with a separator, so hospital "A" and department
                // "B" give "A丨B"; without department info only the hospital name shows.
                tvDeparment.setText(doctorBean.getHospitalBasicInfo().getHospitalName() + "丨" + deptInfo.getDeptName());
            } else {
                tvDeparment.setText(doctorBean.getHospitalBasicInfo().getHospitalName());
            }

            // Both views get the same introduction; the open and close buttons below switch which
            // one is visible.
            tvOneInfo.setText("简介：" + doctorBean.getSelfIntroduction());
            tvAllInfo.setText("简介：" + doctorBean.getSelfIntroduction());

            // Expanding hides the short view and its open button and shows the full view with the
            // close button; the close handler reverses exactly these four visibilities.
            tvOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvOneInfo.setVisibility(View.GONE);
                    tvOpen.setVisibility(View.GONE);
                    tvAllInfo.setVisibility(View.VISIBLE);
                    tvClose.setVisibility(View.VISIBLE);
                }
            });

            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvOneInfo.setVisibility(View.VISIBLE);
                    tvOpen.setVisibility(View.VISIBLE);
                    tvAllInfo.setVisibility(View.GONE);
                    tvClose.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void initValue() {
        initServices();
    }

    /**
     * Rebuilds the per-type lists from privateServices and shows each section only when its list
     * is non-empty.
     */
    private void initServices() {
        if (privateServices != null && privateServices.size() > 0) {
            // Clearing first keeps a repeated call from adding the same service twice.
            cloudServices.clear();
            picServices.clear();
            familyServices.clear();
            followupServices.clear();
            for (DoctorServicePrivates service : privateServices) {
                String serviceTypeName = service.getServiceType();
                // Services whose status is false are skipped before the type switch, so disabled
                // services never reach any list.
                if (!service.isServiceStatus()) {
                    continue;
                }
                // Codes outside the four cases fall to default and are ignored.
                switch (serviceTypeName) {
                    case "4": //图文
                        picServices.add(service);
                        break;
                    case "5": //家庭医生服务
                        familyServices.add(service);
                        break;
                    case "7": //云诊室服务
                        cloudServices.add(service);
                        break;
                    case "6": //随访服务
                        followupServices.add(service);
                        break;
                    default:
                        break;
                }
            }

            if (picServices != null && picServices.size() > 0) {
                layPic.setVisibility(View.VISIBLE);
            } else {
                layPic.setVisibility(View.GONE);
            }
            if (familyServices != null && familyServices.size() > 0) {
                layFamily.setVisibility(View.VISIBLE);
            } else {
                layFamily.setVisibility(View.GONE);
            }
            if (followupServices != null && followupServices.size() > 0) {
                layFollowup.setVisibility(View.VISIBLE);
            } else {
                layFollowup.setVisibility(View.GONE);
            }
        }else {
            // With no services at all, every section is hidden.
            layPic.setVisibility(View.GONE);
            layFamily.setVisibility(View.GONE);
            layFollowup.setVisibility(View.GONE);
        }

        // Runs on both branches, so the three list views always get an adapter, even over empty
        // lists.
        initServicesList();
    }

    /**
     * The item click handlers in initEvent index into these same list fields by position, so rows
     * and list entries must stay in the same order.
     */
    private void initServicesList() {
        ServiceAdapter picAdapter = new ServiceAdapter(getActivity(), picServices);
        lvPicService.setAdapter(picAdapter);

        ServiceAdapter familyAdapter = new ServiceAdapter(getActivity(), familyServices);
        lvFamilyService.setAdapter(familyAdapter);

        ServiceAdapter followupAdapter = new ServiceAdapter(getActivity(), followupServices);
        lvFollowupService.setAdapter(followupAdapter);
    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onRightClick() {

            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });

        /**
         * 图文服务点击
         */
        lvPicService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into picServices, the list given to this view's adapter,
                // so row n opens service n.
                readServiceInfo(picServices.get(position));
            }
        });

        /**
         * 家庭医生服务点击
         */
        lvFamilyService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readServiceInfo(familyServices.get(position));
            }
        });

        /**
         * 随访服务点击
         */
        lvFollowupService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                readServiceInfo(followupServices.get(position));
            }
        });

        /**
         * 加载更多评论点击
         */
        tvLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advance before requesting so the body asks for the next page; onResponseError
                // undoes this step if the request fails.
                pageNo++;
                rqComment();
            }
        });
    }

    /**
     * Passes the whole doctor and the tapped service as the "bean" and "service" extras.
     */
    private void readServiceInfo(DoctorServicePrivates service) {
        Intent intent = new Intent(getActivity(), NewPrivateDoctorOrderDetailActivity.class);
        intent.putExtra("bean", doctorBean);
        intent.putExtra("service", service);
        startActivity(intent);
    }

    @Override
    protected void initRequest() {
        // The comment URL carries only the token; paging and the doctor and hospital ids go in the
        // POST body built by rqComment.
        rq_comment = new JsonRequestProxy(getActivity(), URL.queryDoctorComment(mUserManager.getToken(getActivity())));
        rq_comment.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String msg) {

            }

            @Override
            public void onResult(String jsonString) {
                // Dismisses the dialog shown by rqComment whatever the result value is.
                hideProgressDialog();
                // Only a result of "success" updates the screen; any other value leaves the list
                // and load-more button as they were.
                String result = mDataParser.getValue(jsonString, "result", String.class);
                if ("success".equals(result)) {
                    comment = mDataParser.getValue(jsonString, "data", CommentBean.class);
                    if (comment != null) {
                        // The button shows while the total exceeds the pages loaded so far. For
                        // example, on page 1, 21 records show it and 20 records hide it.
                        if(comment.getTotalRecord() > pageNo * pageCount){
                            tvLoadMore.setVisibility(View.VISIBLE);
                        }else {
                            tvLoadMore.setVisibility(View.GONE);
                        }
                    }
                    if (comment != null) {
                        List<PatientCommentBean> patientComment = comment.getObjectList();
                        if (patientComment != null && patientComment.size() > 0) {
                            layComment.setVisibility(View.VISIBLE);
                            // A new adapter is built from all pages loaded so far, replacing
                            // the previous one.
                            if (pageNo <= 1) {
                                // Page 1 replaces the list and later pages append, so a second
                                // page of 20 rows grows 20 shown rows to 40.
                                patientComments.clear();
                            }
                            patientComments.addAll(patientComment);
                            patientCommentAdapter = new PatientCommentAdapter(getActivity(), patientComments);
                            lvComment.setAdapter(patientCommentAdapter);
                        } else {
                            layComment.setVisibility(View.GONE);
                        }
                    } else {
                        layComment.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onResponseLocal(String localData) {

            }

            @Override
            public void onResponseError(String errorInfo) {
                hideProgressDialog();
                // Rolls back the page advanced by the load-more click so a retry asks for the same
                // page: a failed page 3 leaves pageNo at 2, while page 1 stays at 1.
                if (pageNo <= 1) {
                    pageNo = 1;
                } else {
                    pageNo--;
                }
                ToastFactory.showToast(getActivity(), errorInfo, "请求失败!");
            }
        });

        // Unlike the comment request, the doctor id goes in this URL and the request is sent as a
        // GET by rqAverage.
        rq_average = new JsonRequestProxy(
                getActivity(),
                URL.queryDoctorCommentAverage(doctorBean.getDoctorIdNo(), mUserManager.getToken(getActivity())));
        rq_average.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String msg) {

            }

            @Override
            public void onResult(String jsonString) {
                String result = mDataParser.getValue(jsonString, "result", String.class);
                if ("success".equals(result)) {
                    // data is read as a single number; a null value leaves the rating bar and
                    // score text untouched.
                    Float average = mDataParser.getValue(jsonString, "data", Float.class);
                    if (average != null) {
                        ratingBarDoctorComment.setRating(average);
                        // The pattern keeps one decimal place, so 4.67 becomes "4.7" before the
                        // score suffix is appended.
                        DecimalFormat df = new DecimalFormat(".0");
                        String strAverage = df.format(average);
                        tvCommentScore.setText(strAverage + "分");
                    }
                }
            }

            @Override
            public void onResponseLocal(String localData) {

            }

            @Override
            public void onResponseError(String errorInfo) {
            }
        });

    }

    private void rqComment() {
        // The dialog is hidden again in both onResult and onResponseError of rq_comment.
        showProgressDialog("请稍等");
        JSONObject body = new JSONObject();
        try {
            body.put("pageNo", pageNo);
            body.put("pageCount", pageCount);
            body.put("doctorIdNo", doctorBean.getDoctorIdNo());
            body.put("hospitalIdNo", doctorBean.getHospitalIdNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_comment.post(body);
    }

    /**
     * Called only from onCreate, so the average is fetched once per screen creation.
     */
    private void rqAverage() {
        rq_average.get();
    }
}
