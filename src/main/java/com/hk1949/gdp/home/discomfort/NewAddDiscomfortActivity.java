/*
 * Screen where the user picks discomfort symptoms grouped by body part, or types other symptoms,
 * and saves them to the server. onCreate sets the layout, binds the views, then runs the init
 * hooks in order. initRequest builds the save and dictionary requests and immediately fetches the
 * dictionary. A successful dictionary reply installs a PartAdapter on the list. The save button
 * calls onViewClicked, which reads the choices from that adapter and posts them, while the saving
 * flag blocks repeat posts.
 */
package com.hk1949.gdp.home.discomfort;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.discomfort.adapter.PartAdapter;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAddDiscomfortActivity extends NewBaseActivity {


    CommonTitle ctTitle;
    EditText etOtherDiscomfort;
    ListView lvDiscomfort;
    Button btnSaveDiscomfort;

    /**
     * Both proxies are created only in initRequest, so onViewClicked and onDestroy depend on
     * initRequest having run during onCreate.
     */
    private JsonRequestProxy rq_save;//保存
    private JsonRequestProxy rq_discomfort_dict;//请求各部位不适列表

    //各部位不适适配器
    private PartAdapter partAdapter;
    /**
     * Set just before the save post and cleared on an error or a non-success result. While it is
     * true, save clicks are ignored.
     */
    private boolean saving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_add_discomfort);
        // Binding must follow setContentView, because views are looked up in the inflated layout.
        // It must also precede initEvent, which uses ctTitle.
        ButterKnife.bind(this);

        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {

        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

    }

    @Override
    protected void initRequest() {
        // The user token is read once here and built into the URL, and every later save reuses
        // this proxy.
        rq_save = new JsonRequestProxy(DiscomfortURL.getSaveDiscomfort(mUserManager.getToken(getActivity())));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String responseDesc) {

            }

            @Override
            public void onResult(String responseDesc) {
                String result = mDataParser.getValue(responseDesc, "result", String.class);
                // Only a "success" result returns RESULT_OK and closes the screen. Any other
                // result clears saving so the user can press save again.
                if ("success".equals(result)) {

                    Toast.makeText(NewAddDiscomfortActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    saving = false;
                }

                hideProgressDialog();
            }

            @Override
            public void onResponseError(String message) {
                ToastFactory.showToast(getActivity(), message, "请求失败!");
                saving = false;
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String message) {

            }
        });
        rq_discomfort_dict = new JsonRequestProxy(DiscomfortURL.getNewDiscomfortDict(mUserManager.getToken(getActivity())));
        rq_discomfort_dict.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String responseDesc) {

            }

            @Override
            public void onResult(String responseDesc) {
                String result = mDataParser.getValue(responseDesc, "result", String.class);
                // The list gets an adapter only on a success result. Otherwise partAdapter stays
                // null, and saving then relies on the free-text remark alone.
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(responseDesc, "data", String.class);
                    List<NewDiscomfortBean> newDiscomfortBeans = mDataParser.parseList(data, NewDiscomfortBean.class);
                    partAdapter = new PartAdapter(getActivity(), newDiscomfortBeans);
                    lvDiscomfort.setAdapter(partAdapter);
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String message) {
                ToastFactory.showToast(getActivity(), message, "请求失败!");
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String message) {

            }
        });
        // The fetch starts before the dialog is shown. Both the result path and the error path
        // hide the dialog again.
        rq_discomfort_dict.get();
        showProgressDialog("请稍等");

    }

    public void onViewClicked() {
        // Drops clicks while a save request is still outstanding.
        if (saving) {
            return;
        }
        String remark = etOtherDiscomfort.getText().toString();
        String discomfort = "";
        // partAdapter is null until the dictionary has loaded, so discomfort stays empty in that
        // case.
        if (partAdapter != null) {
            discomfort = partAdapter.getDiscomfort();
        }
        // A save needs at least one chosen label or a non-empty remark, as judged by
        // StringUtil.isNull.
        if (StringUtil.isNull(discomfort) && StringUtil.isNull(remark)) {
            Toast.makeText(getActivity(), "请选择或补充不适症状！", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject params = new JSONObject();//personIdNo:用户身份 discomfort:不适 remark:其他不适 modifyPerson:申请人姓名
        try {
            params.put("personIdNo", mUserManager.getPersonId());
            params.put("discomfort", discomfort);
            params.put("remark", remark);
            params.put("modifyPerson", mUserManager.getPersonName());
            // The flag is set only after every parameter has been put, so a JSONException while
            // building the body leaves it false.
            saving = true;
            rq_save.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rq_discomfort_dict.cancel();
        rq_save.cancel();
    }
}
