/*
 * Base screen for entering personal details before paying for a physical exam booking. A static
 * lookup picks the concrete subclass for a business type. Launch parameters give the exam service
 * and business type, and initValue creates an empty order. jumpToPay lets the subclass fill and
 * validate that order, then opens the payment screen with it. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, finishes this screen when payment success is
 * announced.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.physicalexam.business.process.PhysicalItemProcessor;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.data.model.PhysicalItem;
import com.hk1949.gdp.utils.AgeUtil;

import java.util.List;

public abstract class InputPersonInfoActivity extends NewBaseActivity {
    protected PhysicalExamService examService;
    protected PhysicalBusinessType physicalBusinessType;
    /**
     * Created in initValue and refilled by the subclass on each jumpToPay call, so repeated
     * attempts reuse the same order instance.
     */
    private NewPhysicalExamOrder physicalExamAppoint;

    /**
     * Closing on the payment success broadcast removes this screen from the back stack once the
     * booking is paid.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("physical_order_pay_success.action_close".equals(intent.getAction())) {
                finish();
            }
        }
    };
    private IntentFilter closeReceiverFilter = new IntentFilter("physical_order_pay_success.action_close");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,closeReceiverFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }
    
    /**
     * Returns null for any business type without a matching subclass, so callers must check before
     * starting the activity.
     */
    public static Class<? extends InputPersonInfoActivity> getInputPersonInfoActivity(PhysicalBusinessType physicalBusinessType) {
    	if(physicalBusinessType == PhysicalBusinessType.NORMAL) {
    		return InputPersonInfoActivityNormal.class;
    	}else if(physicalBusinessType == PhysicalBusinessType.YOUNG) {
    		return InputPersonInfoActivityYoung.class;
    	}else if(physicalBusinessType == PhysicalBusinessType.YOUNG_LYG) {
    		return InputPersonInfoActivityLYGYoung.class;
    	}else if(physicalBusinessType == PhysicalBusinessType.GROUP) {
    		return InputPersonInfoActivityGroup.class;
    	}
    	return null;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        examService = (PhysicalExamService) intent.getSerializableExtra("phyHosInfo");
        physicalBusinessType = (PhysicalBusinessType) intent.getSerializableExtra("key_physical_business_type");
        // Launch fails if either the exam service or the business type extra is missing.
        return (examService != null &&
        		physicalBusinessType != null);
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void initValue() {
        physicalExamAppoint = new NewPhysicalExamOrder();
    }

    protected String getDate(int year, int monthOfYear, int dayOfMonth) {
        // Numbers are joined without zero padding, so month 3 and day 5 end the string in "-3-5".
        return year + "-" + monthOfYear + "-" + dayOfMonth;
    }

    protected void jumpToPay() {
        // The order is filled before validation; if validation fails no navigation happens here.
        inflatePhysicalExamAppoint(physicalExamAppoint);
        if (alreadyInputNecessaryData(physicalExamAppoint)) {
        	// The payment screen receives both the filled order and the business type it needs.
        	Intent intent = new Intent(getActivity(), ExamAppointPayActivity.class);
            intent.putExtra("key_exam_appoint", physicalExamAppoint);
            intent.putExtra("key_physical_business_type", physicalBusinessType);
            startActivity(intent);
        }
    }

    /**
     * Subclasses copy their entered form values into the given order.
     */
    abstract protected void inflatePhysicalExamAppoint(NewPhysicalExamOrder result);

    /**
     * Subclasses return true only when the order holds everything the payment step needs.
     */
    abstract protected boolean alreadyInputNecessaryData(NewPhysicalExamOrder result);

    protected Person getPerson(Intent intent) {
        Person person = (Person) intent.getSerializableExtra("person");
        // Age is recomputed from the date of birth on the Person read from the intent; without a
        // birth date the age is left as it came.
        if (person.getDateOfBirth() != null) {
            person.setAge(AgeUtil.getAge(person.getDateOfBirth()));
        }
        return person;
    }

    protected Person getDefaultPerson() {
        // Same age update as getPerson, applied to the current user's Person.
        Person person = mUserManager.getCurrentUser();
        if (person.getDateOfBirth() != null) {
            person.setAge(AgeUtil.getAge(person.getDateOfBirth()));
        }
        return person;
    }

    protected List<PhysicalItem> getGroups() {
        // Uses the exam service read at launch, so it must not be called before the launch
        // parameters are verified.
        return PhysicalItemProcessor.getPhysicalItemsForOrder(examService.getPhysicalPackageGroupList());
    }

}
