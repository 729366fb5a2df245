/*
 * Shows the basic details of a private-doctor order on an activity screen: doctor name, hospital,
 * title, order date, price, photo and department. initView must be called after the activity's
 * layout is set, because it looks up the views by id in the activity; it then passes the order to
 * setData. The department name is resolved by code through a new PubDoctorDepartment, which may
 * fill its TextView later when the department list arrives.
 */
package com.hk1949.gdp.doctor.pub;

import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.NumberUtil;

/**
 * 基本资料
 *
 */

public class PubPrivateDoctorInfo {


    public PubPrivateDoctorInfo(BaseActivity mActivity) {
        this.mActivity = mActivity;
    }

    BaseActivity mActivity;

    TextView tv_doctorname;
    TextView tv_hospital_name;
    TextView tv_technical;
    TextView tv_introduce;
    ImageView iv_head;
    TextView tv_dep;
    private TextView tvPrice;

    /**
     * Each call looks the views up again and refills them from the given order.
     */
    public void initView(PrivateDoctorOrderBean doctorInfo) {

        tv_doctorname = (TextView) mActivity.findViewById(R.id.tv_doctorname);
        tv_hospital_name = (TextView) mActivity.findViewById(R.id.tv_hospital_name);
        tv_technical = (TextView) mActivity.findViewById(R.id.tv_technical);
        tv_introduce = (TextView) mActivity.findViewById(R.id.tv_introduce);
        iv_head = (ImageView) mActivity.findViewById(R.id.iv_head);
        tv_dep = (TextView) mActivity.findViewById(R.id.tv_dep);
        tvPrice = (TextView) mActivity.findViewById(R.id.tv_price);

        setData(doctorInfo);
    }

    /**
     * getDoctorInfo() must be non-null, as it is read for the hospital, title, photo and
     * department.
     */
    private void setData(PrivateDoctorOrderBean doctorInfo) {
        tv_doctorname.setText(doctorInfo.getPersonName());
        tv_hospital_name.setText(doctorInfo.getDoctorInfo().getHospital().hospitalName);
        tv_technical.setText(doctorInfo.getDoctorInfo().technicalTitle);
        // The view named for an introduction shows the order date in "yyyy-MM-dd".
        tv_introduce.setText(DateUtil.getFormatDate(doctorInfo.getOrderDateTime(), "yyyy-MM-dd"));
        // The charge is formatted with the pattern "#####0.0" and prefixed with "￥".
        tvPrice.setText("￥" + NumberUtil.formatValue(doctorInfo.getCharge(), "#####0.0"));

        // The default profile picture is used by the image loader as its common placeholder.
        ImageLoader.displayImage(doctorInfo.getDoctorInfo().picPath, iv_head,
                ImageLoader.getCommon(R.drawable.p_default_mine_pic));

//根据科室code，查询科室名称
        PubDoctorDepartment pub = new PubDoctorDepartment(mActivity);
        // A new helper and request proxy are created on each setData call.
        pub.setDep(doctorInfo.getDoctorInfo(), tv_dep);
    }
}
