/*
 * Fills a TextView with a doctor's department name, looked up by department code in the static
 * DepartmentMap. When the map is empty, setDep starts a cached request for the whole department
 * list; the response rebuilds the map and then fills the TextView that was stored by setDep. The
 * request proxy is created once in the constructor, and the TextView and doctor are kept in fields
 * because the answer arrives later in the listener.
 */
package com.hk1949.gdp.doctor.pub;

import android.text.TextUtils;
import android.widget.TextView;

import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DepartmentMap;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据科室code，查询科室名称
 */
public class PubDoctorDepartment {
    /**
     * Target view, kept so the asynchronous response can write into it.
     */
    TextView tv_dep;
    BaseActivity mActivity;

    public PubDoctorDepartment(BaseActivity mActivity) {
        this.mActivity = mActivity;
        // The proxy and its listener must exist before setDep can call rqDeps.
        initRQs();
    }

    /**
     * Kept for the response handler, which reads its deptCode after the list arrives.
     */
    DoctorBean doctorBean;

    /**
     * If the map already holds entries but not this code, the view is left untouched and no
     * request is made; a second call before the response replaces the stored view and doctor, so
     * only the latest one is filled.
     */
    public void setDep(DoctorBean doctorBean, TextView tv_dep) {
        this.tv_dep = tv_dep;
        this.doctorBean = doctorBean;

        if (!DepartmentMap.departmentMap.isEmpty()) {
            if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode))) {
                this.tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));

            }
        } else {
            rqDeps();
        }
    }

    private void rqDeps() {
        JSONObject json = new JSONObject();
        // The department query is posted with an empty JSON body.
        rq_deps.post(json);
    }

    private JsonRequestProxy rq_deps;

    private void initRQs() {
        rq_deps = new JsonRequestProxy(mActivity, URL.queryDeps());
        rq_deps.setCache(true);
        // 7*24*60*60*1000 is 604,800,000 ms, which still fits in an int.
        rq_deps.setCacheTime(7 * 24 * 60 * 60 * 1000);  // 一个星期
        rq_deps.setCacheName("cache_departments");

        // Fresh and locally cached responses both go through the same parsing, so a cached list
        // fills the map just as a network one does.
        rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String json) {
                onResponse(json);
            }

            @Override
            public void onResponseLocal(String json) {
                onResponse(json);
            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(mActivity, errorMsg);
            }

            @Override
            public void onResult(String json) {
            }

            private void onResponse(String json) {
                // getSuccess yields null for a response it does not accept, in which case neither
                // the map nor the view is changed.
                JSONObject obj = JsonUtil.getSuccess(mActivity, json);
                if (obj != null) {

                    try {
                        JSONArray jsArray = obj.getJSONArray("data");


                        // The shared map is cleared before the refill, so entries from an earlier
                        // list don't remain and every instance sees the new list.
                        DepartmentMap.departmentMap.clear();
                        for (int j = 0; j < jsArray.length(); j++) {
                            JSONObject dataObject = jsArray.getJSONObject(j);
                            String deptCode = dataObject.getString("deptCode");
                            String deptName = dataObject.getString("deptName");  //名称
                            String parentCode = dataObject.getString("parentCode");  //父节点
                            int codeLevel = dataObject.getInt("codeLevel");
                            // The full Department is built, but only its code-to-name pair is
                            // stored.
                            Department department = new Department();
                            department.deptCode = deptCode;
                            department.deptName = deptName;
                            department.parentCode = parentCode;
                            department.codeLevel = codeLevel;
                            DepartmentMap.departmentMap.put(department.deptCode, department.deptName);
                        }

                        // Same lookup as in setDep, now against the freshly filled map.
                        if (!DepartmentMap.departmentMap.isEmpty()) {
                            if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode))) {
                                tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));

                            }
                        }

                    } catch (JSONException e) {
                        // A missing key or wrong type stops the loop, so the map keeps only the
                        // entries read before the error.
                        e.printStackTrace();
                        ToastFactory.showToast(mActivity, "解析失败");
                    }

                }
            }
        });

    }
}
