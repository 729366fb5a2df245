/*
 * Shows the logged-in user's group-exam profile above a list of group physical-exam activities,
 * and sends a tapped activity to the next screen according to how many hospitals and services it
 * offers. onCreate builds the views, creates the requester, then starts two independent requests.
 * A successful person request fills the header through initValue, and a successful group-list
 * request rebuilds the adapter. Tapping an item with status 1 stores its group id in groupIdNo and
 * loads that group's hospitals into hospitalLists, and jumpActivity then routes using both fields.
 * Pending requests are cancelled in onDestroy.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.physicalexam.business.request.PhysicalGroupRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupDetailListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetGroupPersonListener;
import com.hk1949.gdp.physicalexam.business.response.OnGetPhysicalGroupListListener;
import com.hk1949.gdp.physicalexam.data.model.GroupPhysical;
import com.hk1949.gdp.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalGroupListAdatper;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhysicalGroupActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private ImageView ivIcon;
    private TextView tvGroupPersonName;
    private TextView tvSexBirthday;
    private TextView tvGroupPersonPhone;
    private TextView tvCompany;
    private ListView lvPhysicalGroup;
    /**
     * Hospitals of the most recently tapped group. Each successful detail request replaces them,
     * and jumpActivity reads them.
     */
    private List<Hospital> hospitalLists = new ArrayList<>();
    private PhysicalGroupListAdatper physicalGroupListAdatper;
    private List<GroupPhysical> physicalGroups = new ArrayList<>();
    private PhysicalGroupRequester physicalGroupRequester;
    private View layEmpty;
    private TextView tvTitle;
    private TextView tvContent;
    private ImageView ivShow;
    private Person groupPerson;
    /**
     * Group id of the last tapped item with status 1. The detail request sends it, and it is
     * forwarded to the package and detail screens.
     */
    private int groupIdNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_group);
        initView();
        initEvent();
        // Must run before the two requests below, because both use physicalGroupRequester. The two
        // requests do not depend on each other, so their callbacks may arrive in either order.
        initRequest();
        requestGroupPersonInfo();
        requestGroupList();
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        ivIcon = findViewById(R.id.iv_icon);
        tvGroupPersonName = findViewById(R.id.tv_group_person_name);
        tvSexBirthday = findViewById(R.id.tv_sex_birthday);
        tvGroupPersonPhone = findViewById(R.id.tv_group_person_phone);
        tvCompany = findViewById(R.id.tv_company);
        lvPhysicalGroup = findViewById(R.id.lv_physical_group);
        layEmpty = findViewById(R.id.layEmpty);
        tvTitle = layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow = layEmpty.findViewById(R.id.ivShowImg);
        // The ListView shows this view while it has no adapter or the adapter is empty, so the "no
        // activity" message also appears before the first list load finishes.
        lvPhysicalGroup.setEmptyView(layEmpty);
        tvTitle.setText("");
        tvContent.setText("您所在单位无体检活动");
        ivShow.setImageResource(R.drawable.no_group_exam);
    }

    @Override
    protected void initValue() {
        // Only called from the person-success callback after a null check, because every line
        // below reads groupPerson. The avatar path comes from mUserManager, not from groupPerson.
        ImageLoader.displayImage(mUserManager.getPicPath(), ivIcon, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
        tvGroupPersonName.setText(groupPerson.getPersonName() == null ? "" : groupPerson.getPersonName());
        String birthday = groupPerson.getBirthday() == null ? "" : DateUtil.getFormatDate(groupPerson.getBirthday(), "yyyy-MM-dd");
        // If sex is null the whole field is blank, even when a birthday exists. Otherwise it shows
        // the sex, a space, then the birthday formatted as year-month-day.
        tvSexBirthday.setText(groupPerson.getSex() == null ? "" : groupPerson.getSex() + " " + birthday);
        tvGroupPersonPhone.setText(groupPerson.getMobilephone() == null ? "" : groupPerson.getMobilephone());
        tvCompany.setText(groupPerson.getCompanyName() == null ? "" : groupPerson.getCompanyName());
    }

    private void initAdapter() {
        // A fresh adapter over the shared physicalGroups list is created and set after every
        // successful list load, instead of notifying an existing one.
        physicalGroupListAdatper = new PhysicalGroupListAdatper(getActivity(), physicalGroups);
        lvPhysicalGroup.setAdapter(physicalGroupListAdatper);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        lvPhysicalGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on items whose status is not 1 are ignored without feedback. groupIdNo must
                // be set before requestAgency, because the request reads it.
                int status = physicalGroups.get(position).getStatus();
                if (status == 1) {
                    groupIdNo = physicalGroups.get(position).getPhysicalGroupIdNo();
                    requestAgency(position, id);
                }
            }
        });
    }

    /**
     * Routing by the loaded hospitals. One hospital with exactly one service opens the exam detail
     * directly. One hospital with any other number of services, including zero, opens the package
     * list. Zero hospitals or two or more open the agency chooser.
     */
    private void jumpActivity(int position, long id) {
        if (hospitalLists.size() == 1 && hospitalLists.get(0).getServices().size() == 1) {
            int minId = Math.min((int) id, 0);
            Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
            // The service id is sent as a String by appending "".
            intent.putExtra("key_physical_package_id", hospitalLists.get(0).getServices().get(minId).getServiceIdNo() + "");
            intent.putExtra("key_physical_business_type", PhysicalBusinessType.GROUP);
            intent.putExtra("key_group_id_no", groupIdNo);
            startActivity(intent);
        } else if (hospitalLists.size() == 1) {
            Intent intent = new Intent(getActivity(), GroupPhysicalPackageActivity.class);
            intent.putExtra("key_physical_service", (Serializable) hospitalLists.get(0).getServices());
            intent.putExtra("key_group_id_no", groupIdNo);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), PhysicalGroupAgencyActivity.class);
            // The agency screen finishes at once unless it gets a nonzero group id and a non-null
            // hospital list.
            intent.putExtra(PhysicalGroupAgencyActivity.KEY_PHYSICAL_GROUP_ID, physicalGroups.get(position).getPhysicalGroupIdNo());
            intent.putExtra(PhysicalGroupAgencyActivity.KEY_HOSPITAL, (Serializable) hospitalLists);
            startActivity(intent);
        }
    }

    @Override
    protected void initRequest() {
        physicalGroupRequester = new PhysicalGroupRequester();
    }

    private void requestGroupPersonInfo() {
        physicalGroupRequester.queryGroupPerson(mUserManager.getToken(), new OnGetGroupPersonListener() {
            @Override
            public void onGetGroupPersonSuccess(Person person) {
                groupPerson = person;
                if (groupPerson != null) {
                    initValue();
                }
            }

            @Override
            public void onGetGroupPersonFail(Exception exception) {
                // On failure only a toast is shown, and the header keeps its layout defaults.
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requestAgency(int position, long id) {
        // The dialog is hidden in both callbacks, so each tap shows and clears exactly one dialog.
        showProgressDialog("加载中...");
        physicalGroupRequester.queryGroupDetail(groupIdNo + "", mUserManager.getToken(), new OnGetGroupDetailListener() {
            @Override
            public void onGetGroupDetailSuccess(List<Hospital> data) {
                hideProgressDialog();
                // The list is cleared and refilled in place, so the field keeps the same instance.
                // jumpActivity runs only after the refill, so it sees this group's hospitals.
                hospitalLists.clear();
                hospitalLists.addAll(data);
                jumpActivity(position, id);
            }

            @Override
            public void onGetGroupDetailFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Copies the id number, name and birth date from groupPerson onto the current user object, so
     * groupPerson must already be loaded.
     */
    private void inflatePersonInfoIntoCurrentLoginPerson(){
        Person person = UserManager.getInstance().getCurrentUser();
        person.setIdNo(groupPerson.getIdNo());
        person.setPersonName(groupPerson.getPersonName());
        person.setDateOfBirth(groupPerson.getBirthday());
    }

    private void requestGroupList() {
        showProgressDialog("加载中...");
        physicalGroupRequester.queryPhysicalGroupList(mUserManager.getToken(), new OnGetPhysicalGroupListListener() {
            @Override
            public void onGetPhysicalGroupListSuccess(List<GroupPhysical> data) {
                hideProgressDialog();
                // Refilled in place because the adapter created below wraps this same list
                // instance.
                physicalGroups.clear();
                physicalGroups.addAll(data);
                initAdapter();
            }

            @Override
            public void onGetPhysicalGroupListFail(Exception exception) {
                hideProgressDialog();
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests when the screen is destroyed. The null check covers a
        // destroy that happens before initRequest has run.
        if (physicalGroupRequester != null) {
            physicalGroupRequester.cancelAllRequest();
        }
    }
}
