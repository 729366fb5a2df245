/*
 * Lets the user send a chosen number of clouds to the doctor passed in the activity intent, after
 * checking their own balance. initViews reads the DoctorBean and binds the views. initRQs builds
 * the balance lookup (GetCloudBusiness) and two proxies: one for the per-cloud price and one for
 * the transfer. onActivityCreated fires the balance and price requests. Tapping an icon records
 * sendCloudCount. Submit checks the selection, the message and the cached balance before rqGive
 * posts. A success dialog's confirm button closes the activity.
 */
package com.hk1949.gdp.mine.wallet.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorCloudFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Reports the user's own cloud balance into selfCloudCount; it is created in initRQs and must
     * exist before onActivityCreated calls sendDefaultRQ on it.
     */
    private GetCloudBusiness mGetCloudBusiness;

    private TextView tvDoctorName;
    private TextView tvCloudInfo;
    private TextView tvPerPrice;
    private ImageView ivDoctor;
    private ImageView ivCaiYun1;
    private ImageView ivCaiYun2;
    private ImageView ivCaiYun5;
    private ImageView ivCaiYun8;
    private ImageView ivCaiYun10;
    private EditText etContent;
    private Button btnSubmit;
    private DoctorBean doctorBean;
    /**
     * Last balance reported by mGetCloudBusiness. It starts at 0.0, so until a non-negative count
     * arrives the balance check in onClick rejects every selection (1, 2, 5, 8 or 10 are all
     * greater than 0).
     */
    private double selfCloudCount;

    /**
     * rq_query fetches the price of one cloud for tvPerPrice; rq_give posts the transfer built in
     * rqGive. Both are set up in initRQs.
     */
    private JsonRequestProxy rq_query;
    private JsonRequestProxy rq_give;

    /**
     * Both requests use objects built in initRQs, so that setup has to have run before this point
     * or these calls dereference null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取彩云个数 查看自己是否有足够的彩云送给医生
        mGetCloudBusiness.sendDefaultRQ();
        //查询单个彩云的价格
        rqQuery();
    }

    @Override
    public void initViews() {
        // The launching activity must put a DoctorBean under the "bean" extra; picPath, personName
        // and later doctorIdNo are read from it without a null check.
        doctorBean = (DoctorBean) getActivity().getIntent().getSerializableExtra("bean");

        View v = inflate(R.layout.fragment_send_doc_cloud);
        setRootView(v);

        tvDoctorName = (TextView) findViewById(R.id.tv_doc_name);
        tvCloudInfo = (TextView) findViewById(R.id.tv_cloud_info);
        tvPerPrice = (TextView) findViewById(R.id.tv_per_cloud_price);
        ivDoctor = (ImageView) findViewById(R.id.img_doctor);
        ivCaiYun1 = (ImageView) findViewById(R.id.iv_caiyun1);
        ivCaiYun2 = (ImageView) findViewById(R.id.iv_caiyun2);
        ivCaiYun5 = (ImageView) findViewById(R.id.iv_caiyun5);
        ivCaiYun8 = (ImageView) findViewById(R.id.iv_caiyun8);
        ivCaiYun10 = (ImageView) findViewById(R.id.iv_caiyun10);
        etContent  = (EditText) findViewById(R.id.et_content);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // The same default avatar is passed for all three ImageLoader.getCommon arguments, so that
        // picture appears whatever state the photo load is in.
        ImageLoader.displayImage(doctorBean.picPath, ivDoctor,
                ImageLoader.getCommon(R.drawable.default_touxiang,
                        R.drawable.default_touxiang,
                        R.drawable.default_touxiang));
        tvDoctorName.setText(doctorBean.personName);

        // Registration has to follow the findViewById calls above, since setListener uses the
        // fields they assign.
        setListener();
    }

    @Override
    public void initRQs() {

        // The host activity has to be a BaseActivity or this cast throws ClassCastException.
        mGetCloudBusiness = new GetCloudBusiness((BaseActivity) getActivity());
        mGetCloudBusiness
                .setListener(new GetCloudBusiness.IGetCloudCount() {
                    @Override
                    public void getCloudCount(double count) {
                        // A negative count is dropped, so selfCloudCount keeps its previous value
                        // (0.0 if none has arrived yet).
                        if (count < 0)
                            return;
                        selfCloudCount = count;
                        Logger.e("tag", " self count "+selfCloudCount);

                    }
                });

        // Same endpoint and arguments as GetCloudPriceBusiness.initDefaultRQ, but parsed locally
        // here into display text.
        rq_query = new JsonRequestProxy(
                URL.queryCloudInfo(1, mUserManager.getToken()));
        rq_query
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

                    @Override
                    public void onResponseSuccess(String result) {
                    }

                    @Override
                    public void onResponseLocal(String fileName) {
                    }

                    @Override
                    public void onResult(String result) {
                        // rqQuery shows a progress dialog, and it is hidden both here and in
                        // onResponseError so it does not stay on screen whichever way the request
                        // ends.
                        hideProgressDialog();
                        queryResponse(result);
                    }

                    @Override
                    public void onResponseError(String errorMessage) {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(), errorMessage);
                    }

                    // JsonUtil.getSuccess yields null for an unsuccessful envelope and the method
                    // just returns. A missing or malformed "data" object makes the toast appear
                    // and the whole activity close.
                    private void queryResponse(String result) {
                        JSONObject jSuccess = JsonUtil.getSuccess(getActivity(),
                                result);
                        if (jSuccess == null)
                            return;

                        JSONObject jObject;
                        try {
                            jObject = jSuccess.getJSONObject("data");
                            if (jObject != null) {
                                String virtualCurrencyValue = jObject.optString("virtualCurrencyValue");
                                // optString gives the raw text of the field, or an empty string
                                // when it is absent. For example, "0.1" is shown as "(1朵彩云=0.1)".
                                tvPerPrice.setText("(1朵彩云=" + virtualCurrencyValue + ")");

                            } else {
                                ToastFactory.showToast(getActivity(), "解析失败");
                                getActivity().finish();
                            }
                        } catch (JSONException e) {
                            ToastFactory.showToast(getActivity(), "解析失败");
                            getActivity().finish();
                            e.printStackTrace();
                        }

                    }
                });

        rq_give = new JsonRequestProxy(
                URL.giveCloud(mUserManager.getToken()));
        rq_give
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

                    @Override
                    public void onResponseSuccess(String result) {
                    }

                    @Override
                    public void onResponseLocal(String fileName) {
                    }

                    // No progress dialog is shown around the give request, so unlike rq_query
                    // there is nothing to hide here.
                    @Override
                    public void onResult(String result) {
                        JSONObject jSuccess = JsonUtil.getSuccess(getActivity(),
                                result);
                        if (jSuccess == null)
                            return;

                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View customView = inflater.inflate(R.layout.dialog_cloud_send_success,null);
                        // The dialog is shown first and its window attributes are read and changed
                        // afterwards, then the custom layout replaces the window content.
                        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.show();
                        Display d = getActivity().getWindowManager().getDefaultDisplay();
                        // 获取对话框当前的参数值
                        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
                        // Sizes come from the default display. On a 1080×1920 screen this gives
                        // height (int)(1920*0.4)=768 and width (int)(1080*0.8)=864.
                        p.height = (int) (d.getHeight() * 0.4);   //高度设置为屏幕的0.4
                        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
                        Logger.e("rqGive method ", " p.height value " + p.height + " p.width value " +p.width);
                        dialog.getWindow().setAttributes(p);     //设置生效
                        dialog.getWindow().setContentView(customView);

                        Button btnConfirm = (Button) customView.findViewById(R.id.btn_confirm);
                        btnConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming closes the hosting activity, not just the dialog.
                                getActivity().finish();
                            }
                        });

                    }

                    @Override
                    public void onResponseError(String errorMessage) {
                        ToastFactory.showToast(getActivity(), errorMessage);
                    }

                });
    }

    /**
     * Cancels any earlier in-flight price query before posting again with an empty parameter map;
     * the token and URL arguments carry the rest.
     */
    private void rqQuery() {
        showProgressDialog();
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_query.post(params);
    }

    /**
     * Builds the transfer from the current selection (sendCloudCount), the doctor from the intent
     * bean and the typed message. onClick only calls it after its three checks pass.
     */
    private void rqGive() {
        rq_give.cancel();
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("personIdNo", mUserManager.getPersonId() + "");    //当前人员ID号(调度彩云的操作人员)
        maps.put("dispatchCloudNumber", sendCloudCount + "");    //调度彩云个数
        // The recipient name is read back from tvDoctorName, which initViews filled from
        // doctorBean.personName.
        maps.put("dispatchPersonName", tvDoctorName.getText().toString());    //被调度人员姓名
        maps.put("dispatchPersonIdNo", doctorBean.doctorIdNo + "");    //调度人员ID号
        maps.put("dispatchPersonType", "1");    //调度角色类型
        // The send time is the device clock in epoch milliseconds, as a decimal string.
        maps.put("dispatchCloudTime", System.currentTimeMillis() + "");    //调度时间
        maps.put("personType", "0");    //当前人员角色类型
        maps.put("content", etContent.getText().toString());    //调度彩云说明
        rq_give.post(maps);

    }

    /**
     * Restores every icon to its unselected drawable so that, after a tap, only the newly chosen
     * icon shows its _on variant.
     */
    private void resetImageColor() {
        ivCaiYun1.setImageResource(R.drawable.icon_caiyun_1);
        ivCaiYun2.setImageResource(R.drawable.icon_caiyun_2);
        ivCaiYun5.setImageResource(R.drawable.icon_caiyun_5);
        ivCaiYun8.setImageResource(R.drawable.icon_caiyun_8);
        ivCaiYun10.setImageResource(R.drawable.icon_caiyun_10);
    }

    /**
     * Number of clouds chosen. It stays 0 until an icon is tapped, and the submit branch treats 0
     * as "nothing selected".
     */
    private int sendCloudCount;

    @Override
    public void onClick(View view) {
        // Each icon case resets all icons, records its count, highlights itself and sets a
        // caption. Tapping 5 then 2 leaves sendCloudCount at 2 with only icon 2 highlighted.
        switch (view.getId()){
            case R.id.iv_caiyun1:
                resetImageColor();
                sendCloudCount = 1;
                ivCaiYun1.setImageResource(R.drawable.icon_caiyun_1_on);
                tvCloudInfo.setText("1朵 我的心中只有你");

                break;
            case R.id.iv_caiyun2:
                resetImageColor();
                sendCloudCount = 2;
                ivCaiYun2.setImageResource(R.drawable.icon_caiyun_2_on);
                tvCloudInfo.setText("2朵 这世界只有我俩");
                break;
            case R.id.iv_caiyun5:
                resetImageColor();
                sendCloudCount = 5;
                ivCaiYun5.setImageResource(R.drawable.icon_caiyun_5_on);
                tvCloudInfo.setText("5朵 由衷欣赏");
                break;
            case R.id.iv_caiyun8:
                resetImageColor();
                sendCloudCount = 8;
                ivCaiYun8.setImageResource(R.drawable.icon_caiyun_8_on);
                tvCloudInfo.setText("8朵 感谢你的关怀与鼓励");
                break;
            case R.id.iv_caiyun10:
                resetImageColor();
                sendCloudCount = 10;
                ivCaiYun10.setImageResource(R.drawable.icon_caiyun_10_on);
                tvCloudInfo.setText("10朵 实心实意的感谢你");
                break;
            case R.id.btn_submit:

                // The checks run in order (selection, then message, then balance), and each one
                // toasts and returns so that only the first failing rule is reported.
                if (sendCloudCount==0){
                    ToastFactory.showToast(getActivity(),"请选择彩云");
                    return;
                }

                if (TextUtils.isEmpty(etContent.getText().toString())){
                    ToastFactory.showToast(getActivity(),"请输入对医生的感谢语");
                    return;
                }
                // The comparison is a double against an int. With a balance of 3.0, choosing 5 is
                // refused and choosing 2 proceeds to rqGive.
                if (selfCloudCount < sendCloudCount){
                    ToastFactory.showToast(getActivity(),"您的彩云个数不够，请先购买彩云");
                    return;
                }

                rqGive();

                break;
            default:
                // Covers any other view routed to this listener by resetting the caption to the
                // selection prompt.
                tvCloudInfo.setText("选择送彩云的个数，表达你的心意");
                break;
        }
    }

    /**
     * Routes all five icon taps and the submit button to the single onClick switch above.
     */
    private void setListener() {
        ivCaiYun1.setOnClickListener(DoctorCloudFragment.this);
        ivCaiYun2.setOnClickListener(DoctorCloudFragment.this);
        ivCaiYun5.setOnClickListener(DoctorCloudFragment.this);
        ivCaiYun8.setOnClickListener(DoctorCloudFragment.this);
        ivCaiYun10.setOnClickListener(DoctorCloudFragment.this);
        btnSubmit.setOnClickListener(DoctorCloudFragment.this);
    }
}
