/*
 * Shows the booked exam package and hospital for an order passed in the launch intent, collects
 * three scores and a text review, and submits them as an evaluation. onCreate checks that the
 * order is present before it runs initView, initValue, initEvent and initRequest in that order,
 * because each later step uses views or objects set up by an earlier one. Scores flow from the
 * list adapter's callback into one shared OrderEvaluate. The commit button fills in the remaining
 * fields, validates them and sends the evaluation; success posts a refresh event and closes the
 * screen.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.event.RefreshExamOrder;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.business.request.ExamEvaluateRequester;
import com.hk1949.gdp.physicalexam.business.response.OnExamEvaluateListener;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.OrderEvaluate;
import com.hk1949.gdp.physicalexam.ui.adapter.EvaluateOrderAdapter;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import org.greenrobot.eventbus.EventBus;

public class OrderServiceEvaluateActivity extends NewBaseActivity {

    /**
     * Intent extra key under which the caller must put a Serializable NewPhysicalExamOrder;
     * without it the screen shows a toast and finishes.
     */
    public static final String KEY_EXAM_ORDER = "key_exam_order";
    private CommonTitle commonTitle;

    private ListView lvEvaluateInfo;

    private ImageView ivPackage;
    private TextView tvPackageName;
    private TextView tvHospitalName;
    private TextView tvPhone;
    private TextView tvAddress;

    private EditText etContent;

    private Button btnCommitEvaluate;

    /**
     * Row labels for the rating list; a label's index is the pos the adapter reports, so rows 0, 1
     * and 2 map to satisfaction, service quality and environment in initValue.
     */
    private String[] evaluates = new String[]{"综合指数","服务态度","院内环境"};

    private NewPhysicalExamOrder physicalExamOrder;
    private EvaluateOrderAdapter mEvaluateOrderAdapter;
    /**
     * Created once in initValue and filled in two stages: scores as the user taps a row, then the
     * remaining fields on each commit.
     */
    private OrderEvaluate orderEvaluate;

    private ExamEvaluateRequester examEvaluateRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_service_evaluate);
        // The init steps run only when the order extra is present; displayPackageInfo dereferences
        // the order without a check.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            ToastFactory.showToast(getActivity(), "缺失启动参数");
            getActivity().finish();
        }

    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        physicalExamOrder = (NewPhysicalExamOrder) getActivity().getIntent().getSerializableExtra(KEY_EXAM_ORDER);
        if (physicalExamOrder != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvEvaluateInfo = (ListView) findViewById(R.id.lv_evaluate_info);
        ivPackage = (ImageView) findViewById(R.id.iv_package);
        tvPackageName = (TextView) findViewById(R.id.tv_package_name);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        etContent = (EditText) findViewById(R.id.et_content);
        btnCommitEvaluate = (Button) findViewById(R.id.btn_commit_evaluate);
    }

    @Override
    protected void initValue() {
        displayPackageInfo();

        orderEvaluate = new OrderEvaluate();
        mEvaluateOrderAdapter = new EvaluateOrderAdapter(getActivity(), evaluates);
        lvEvaluateInfo.setAdapter(mEvaluateOrderAdapter);
        mEvaluateOrderAdapter.setCallBack(new EvaluateOrderAdapter.CallBack() {
            @Override
            public void select(int pos, int num) {
                // pos is the row index in evaluates and num is stored as given, so a later tap on
                // the same row overwrites the earlier score.
                if (pos == 0) {
                    orderEvaluate.setSatisfactionDegree(num);
                } else if (pos == 1) {
                    orderEvaluate.setServiceQuality(num);
                }
                if (pos == 2) {
                    orderEvaluate.setHospitalEnvironmentDegree(num);
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        btnCommitEvaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are refreshed from the order and the text box on every tap, so the
                // timestamp and content reflect the latest attempt before validation.
                evaluateInfo();
                if (vertifyEvaluateInfo()) {
                    requestEvaluate();
                }

            }
        });
    }

    @Override
    protected void initRequest() {
        examEvaluateRequester = new ExamEvaluateRequester();
    }

    private void displayPackageInfo() {
        // The order must carry physical info with hospital basic info, since both are dereferenced
        // here without checks.
        Hospital hospital = physicalExamOrder.getPhysicalInfo().getHospitalBasicInfo();

        tvPackageName.setText(physicalExamOrder.getPackageName());

        // At most the first two characters of the level and type labels are shown, or nothing
        // when a label is null.
        String level = StringUtil.isNull(hospital.getHospitalLevelLabel()) ? "" : hospital.getHospitalLevelLabel()
                .substring(0, Math.min(2, hospital.getHospitalLevelLabel().length()));

        String type = StringUtil.isNull(hospital.getHospitalTypeLabel()) ? "" : hospital.getHospitalTypeLabel().substring(0, Math.min(2, hospital.getHospitalTypeLabel().length()));

        // The line reads level, space, type, space, hospital name; a null label leaves that slot
        // empty but keeps both spaces.
        tvHospitalName.setText(level + " " + type + " " + hospital.getHospitalName());

        tvPhone.setText("电话:" + hospital.getPhone());

        tvAddress.setText("地址:" + hospital.getAddress());

        String packagePic = physicalExamOrder.getPhysicalInfo().getPackagePic();
        ImageLoader.displayImage(packagePic, ivPackage, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu));
    }

    private void evaluateInfo() {

        // The timestamp is wall-clock milliseconds taken at the moment of commit.
        orderEvaluate.setApprasieDateTime(System.currentTimeMillis());
        orderEvaluate.setHospitalIdNo(physicalExamOrder.getHospitalIdNo());
        orderEvaluate.setServiceIdNo(physicalExamOrder.getServiceIdNo());
        orderEvaluate.setPersonIdNo(physicalExamOrder.getPersonIdNo());
        orderEvaluate.setAppraiseContent(etContent.getText().toString());

    }

    private void requestEvaluate() {
        // The button is disabled before sending so repeated taps cannot send duplicate
        // evaluations; it is re-enabled only on failure, because success finishes the activity.
        btnCommitEvaluate.setEnabled(false);
        examEvaluateRequester.examEvaluate(mUserManager.getToken(), orderEvaluate, new OnExamEvaluateListener() {
            @Override
            public void onExamEvaluateSuccess() {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "评价成功");
                // Posts a RefreshExamOrder event on the default EventBus so subscribers can reload
                // their order data.
                EventBus.getDefault().post(new RefreshExamOrder());
                finish();
            }

            @Override
            public void onExamEvaluateFail(Exception e) {
                hideProgressDialog();
                btnCommitEvaluate.setEnabled(true);
                ToastFactory.showToast(getActivity(),e.getMessage());
            }
        });
    }

    private boolean vertifyEvaluateInfo() {

        // A score of 0 counts as not given, so all three rows must hold a nonzero score before the
        // text check runs.
        if (orderEvaluate.getSatisfactionDegree() == 0 ||
                orderEvaluate.getServiceQuality() == 0 ||
                orderEvaluate.getHospitalEnvironmentDegree() == 0) {
            Toast.makeText(this, "请给我们的服务打分", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Content is checked after the scores, so a user who skipped both sees only the scoring
        // prompt first.
        if (StringUtil.isNull(orderEvaluate.getAppraiseContent())) {
            Toast.makeText(this, "请输入评价内容", Toast.LENGTH_SHORT).show();
            return false;
        }



        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester exists only if onCreate passed the launch check, hence the null guard; any
        // request still pending is cancelled when the screen goes away.
        if (examEvaluateRequester != null) {
            examEvaluateRequester.cancelAllRequest();
        }
    }
}
