/*
 * Fetches a doctor's details by id and opens the doctor detail screen with them. initDefaultRQ
 * builds a request whose URL carries the id and the current user's token, and whose body is the
 * empty object "{}" from getRequestParams. A "data" object in the reply is mapped by Gson to a
 * DoctorBean and passed to NewDoctorDetailInfoActivity under the extra key "bean".
 */
package com.hk1949.gdp.scan;

import android.content.Intent;

import com.google.gson.Gson;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.SingleNetworkBusiness;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

public class ScanDoctorInfo extends SingleNetworkBusiness {

    private String doctorId;

    public ScanDoctorInfo(BaseActivity mactivity, String doctorId) {
        super(mactivity);
        // The id is assigned after super() and before initRQS(), so any use of getDoctorId from
        // initRQS sees the id and not null.
        this.doctorId = doctorId;
        initRQS();
    }

    private String getDoctorId(){
        return doctorId;
    }

    @Override
    public String getRequestParams() {
        return "{}";
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        JsonRequestProxy jrp = new JsonRequestProxy(URL
                .getDoctorDetailInfo(getDoctorId(), mUserManager.getToken()));
        jrp.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject response) {
                // A null response shows the parse-error toast, and a response without a "data"
                // object shows the doctor-not-found toast. In either case no screen is opened.
                if (response != null) {
                    JSONObject json = response.optJSONObject("data");
                    if (json != null) {
                        DoctorBean bean = new Gson().fromJson(json.toString(), DoctorBean.class);
                        Intent intent = new Intent(ScanDoctorInfo.this.getActivity(), NewDoctorDetailInfoActivity.class);
                        intent.putExtra("bean", bean);
                        ScanDoctorInfo.this.getActivity().startActivity(intent);
                    } else{
                        ToastFactory.showToast(ScanDoctorInfo.this.getActivity(), "不存在该医生信息");
                    }
                } else {
                    ToastFactory.showToast(ScanDoctorInfo.this.getActivity(), "解析错误");
                }
            }
        });
        return jrp;
    }
}
