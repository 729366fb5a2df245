/*
 * Shows a read-only profile of one doctor passed in through the launch intent. onCreate checks the
 * launch parameters first. Only when a DoctorBean is found under KEY_DOCTOR_INFO does it run
 * initView, initValue and initEvent, in that order, because initValue writes into the views that
 * initView looks up. Otherwise it shows a toast and finishes.
 */
package com.hk1949.gdp.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CommonTitle;

public class DoctorIntroduceActivity extends NewBaseActivity {
    // ===========================================================
    // Constants
    // ===========================================================
	
	public static final String KEY_DOCTOR_INFO = "key_doctor_info";

    // ===========================================================
    // Fields
    // ===========================================================
	
	private DoctorBean doctor;

    private CommonTitle commonTitle;
    
    private ImageView ivDoctor;
    private TextView tvDoctorname;
    private TextView tvTechnical;
    private TextView tvHospitalName;
    private TextView tvIntroduce;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_introduce);
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
        	Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
        	finish();
        }
    }

	@Override
	protected boolean getAndVerifyLaunchParams() {
		// The base result is ignored; only the presence of the doctor extra decides whether
		// onCreate goes on or finishes.
		super.getAndVerifyLaunchParams();
		
		Intent intent = getIntent();
        doctor = (DoctorBean) intent.getSerializableExtra(KEY_DOCTOR_INFO);

        return doctor != null;
	}

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        
        ivDoctor = (ImageView) findViewById(R.id.iv_doctor);
        tvDoctorname = (TextView) findViewById(R.id.tv_doctorname);
        tvTechnical = (TextView) findViewById(R.id.tv_technical);
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
    }

    @Override
    protected void initValue() {
    	// Uses a circular placeholder image while the doctor's picture loads, or when it has none.
    	ImageLoader.displayImage(doctor.getPicPath(), ivDoctor, 
				ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
    	tvDoctorname.setText(doctor.getPersonName());
    	tvTechnical.setText(doctor.getTechnicalTitle());
    	// getHospitalBasicInfo() is dereferenced directly, so the passed bean must carry hospital
    	// info.
    	tvHospitalName.setText(doctor.getHospitalBasicInfo().getHospitalName());
    	tvIntroduce.setText(doctor.getSelfIntroduction());
    }

    @Override
    protected void initEvent() {
    	// Title bar clicks, such as back, go to the base class's default listener.
    	commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }
    
    /**
     * Sends no network requests; everything shown comes from the intent.
     */
    @Override
	protected void initRequest() {
	}

}
