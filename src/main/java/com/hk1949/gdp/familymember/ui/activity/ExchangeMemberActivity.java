/*
 * Shows the main user and the family members in a list. Tapping a row makes that person the
 * current user and returns their details as the activity result; a delete action removes a member
 * after confirmation. In guide mode the screen only opens the verify-code login and closes itself
 * on an "action_login_fail" broadcast. Otherwise it registers with EventBus and sets up views,
 * request proxies and adapter callbacks in that order, then loads the members. Each successful
 * delete posts RefreshMember, which this activity's own subscriber answers by reloading the shared
 * persons list in place.
 */
package com.hk1949.gdp.familymember.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.event.RefreshMember;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.adapter.FamilyMemberAdapter;
import com.hk1949.gdp.global.data.model.BusinessResponse;
import com.hk1949.gdp.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class ExchangeMemberActivity extends BaseActivity {
    private ListView listview;
    private JsonRequestProxy rq_query;
    private JsonRequestProxy rq_delete;
    /**
     * Shared with the adapter by reference and never reassigned; it is only cleared and refilled,
     * so notifyDataSetChanged sees each change.
     */
    private List<Person> persons = new ArrayList<>();
    private FamilyMemberAdapter adapter;
    private DataParser dataParser = DataParserFactory.getDataParser();
    private UserManager mUserManager;
    /**
     * Set only in guide mode; onDestroy checks it for null to decide whether there is a receiver
     * to unregister.
     */
    private BroadcastReceiver loginReceiver;
    private IntentFilter loginReceiverFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_member);
        // In guide mode no views, requests or user manager are set up, so those fields stay null
        // for the activity's whole life.
        if (AppConfig.isGuideMode()) {
            Intent intent = new Intent(this, VerifyCodeLoginActivity.class);
            startActivity(intent);
            loginReceiver = new LoginReceiver();
            loginReceiverFilter = new IntentFilter("action_login_fail");
            registerReceiver(loginReceiver, loginReceiverFilter);
        } else {
            EventBus.getDefault().register(this);
            mUserManager = UserManager.getInstance(getActivity());
            // The order matters: initEvent needs the adapter created by initView, and
            // requestFamilyMembers needs rq_query from initRQs.
            initView();
            initEvent();
            initRQs();
            requestFamilyMembers();
        }
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("家庭成员");
        listview = findViewById(R.id.listview);
        adapter = new FamilyMemberAdapter(getActivity(), persons);
        listview.setAdapter(adapter);
    }

    private void initRQs() {
        // The query URL is fixed once with the main user's personIdNo and token, and responses are
        // cached under cache_family_member.
        rq_query = new JsonRequestProxy(URL.queryFamilyMember(mUserManager.getMainUserCached().getPersonIdNo(), mUserManager.getToken()));
        rq_query.setCache(true);
        rq_query.setCacheName("cache_family_member");
        rq_query.setCacheTime(604800000L);
        // All results are handled in onResult; onResponseSuccess and onResponseLocal are left
        // empty on purpose so nothing is processed twice.
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                queryResponse(result);
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String errMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errMsg);
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
        // This URL is replaced in rqDelete with the chosen member's id and the real token before
        // every post.
        rq_delete = new JsonRequestProxy(URL.deleteFamilyMember(0, ""));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                deleteResponse(result);
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String errMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "删除失败！");
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
    }

    private void requestFamilyMembers() {
        showProgressDialog("请稍后...");
        // cancel is called first so that a refresh does not run alongside an earlier query on the
        // same proxy.
        rq_query.cancel();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("personIdNo", "" + mUserManager.getMainUserCached().getPersonIdNo());
        rq_query.post(extras);
    }

    private void deleteResponse(String result) {
        hideProgressDialog();
        // A non-null value from JsonUtil.getSuccess counts as success; the RefreshMember event
        // then reloads the list through onRefreshMember.
        if (JsonUtil.getSuccess(getActivity(), result) != null) {
            ToastFactory.showToast(getActivity(), "删除家庭成员成功");
            EventBus.getDefault().post(new RefreshMember());
        }
    }

    private void queryResponse(String result) {
        hideProgressDialog();
        // The main user is always listed first, followed by the family members
        persons.clear();
        persons.add(mUserManager.getMainUserCached());
        BusinessResponse response = dataParser.parseObject(result,BusinessResponse.class);
        // The envelope's data field is parsed as a Person list; if it yields null, only the main
        // user stays in the view.
        List<Person> familyMembers = dataParser.parseList(response.getData(),Person.class);
        if (familyMembers != null){
            persons.addAll(familyMembers);
        }
        Person currentUser = mUserManager.getCurrentUser();
        // Flags every entry whose memberIdNo equals the current user's; with no current user,
        // nothing is flagged. For example, if the current user has memberIdNo 12, only rows with
        // memberIdNo 12 get the flag.
        for(int i=0;i<persons.size();i++){
            if (currentUser != null){
                if (persons.get(i).getMemberIdNo() == currentUser.getMemberIdNo()){
                    persons.get(i).setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * memberId is the familyIdNo placed in the delete URL; memberIdNo is compared with the
     * logged-in person id to detect deleting the current user.
     */
    private void rqDelete(int memberId, int memberIdNo) {
        Logger.e("dev", "--delete member familyId--" + memberId);
        rq_delete.setURL(URL.deleteFamilyMember(memberId, mUserManager.getToken()));
        rq_delete.cancel();
        // When the removed member is the current user, the current user falls back to the main
        // user and the doctor contact list is re-requested before the delete itself is posted.
        if (memberIdNo == mUserManager.getPersonId()) {
            mUserManager.setCurrentUser(mUserManager.getMainUserCached());
            adapter.notifyDataSetChanged();
            if (!AppConfig.isGuideMode()) {
                if (AppConfig.isGuideMode()) {
                    return;
                }
                UpdateDoctorsListRequest request = new UpdateDoctorsListRequest(getActivity());
                try {
                    request.rqContacts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        HashMap<String, String> extras = new HashMap<>();
        // An empty extras map is posted, because every parameter of the delete is already in the
        // URL.
        rq_delete.post(extras);
    }

    /**
     * Called before a new row is selected, so at most one row in persons carries the select flag
     * afterwards.
     */
    private void clearSelectStatus() {
        for (int i = 0; i < persons.size(); i++) {
            persons.get(i).setSelect(false);
        }
    }

    private void initEvent() {
        adapter.setDeleteItemListener(new FamilyMemberAdapter.ItemListener() {
            @Override
            public void deleteMemeber(Person person, int postion) {
                // A selected row, or one sharing the main user's familyIdNo, is refused with a
                // toast; only other rows reach the confirmation dialog.
                if (person.isSelect() || person.getFamilyIdNo() == mUserManager.getMainUserCached().getFamilyIdNo()) {
                    ToastUtil.showToast(getActivity(), "该账号不能删除");
                } else {
                    deleteMemberDialog(postion);
                }
            }

            @Override
            public void jumpPage(int position) {
                String from = getIntent().getStringExtra("from");
                // When opened with from set to MineFragment, tapping a row does nothing: the
                // selection is unchanged and no result is set.
                if(from != null && from.equals("MineFragment")){
                    return;
                }
                Person person = persons.get(position);
                clearSelectStatus();
                person.setSelect(true);
                mUserManager.setCurrentUser(person);
                Intent data = new Intent();
                data.putExtra("person", person);
                data.putExtra("personName", person.getPersonName());
                data.putExtra("personIdNo", person.getMemberIdNo());
                data.putExtra("personSex", person.getSex());
                // The age is derived from the birth date by AgeUtil; a missing birth date is sent
                // as age 0.
                if (person.getDateOfBirth() != null) {
                    data.putExtra("personAge", AgeUtil.getAge(person.getDateOfBirth()));
                } else {
                    data.putExtra("personAge", 0);
                }
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void deleteMemberDialog(final int postion){
        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(),"是否删除?");
        dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The position is read from persons only when confirm is pressed, so it indexes
                // the list as it stands at that moment.
                rqDelete(persons.get(postion).getFamilyIdNo(), persons.get(postion).getMemberIdNo());
            }
        });
        dialog.show();
    }

    /**
     * Runs on the main thread, so the reload and the adapter update happen on the UI thread even
     * when the event is posted elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember refreshMember) {
        requestFamilyMembers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only guide mode creates the receiver, so it is unregistered only when it was set.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Closes this screen when the login started by the guide-mode redirect fails; broadcasts with
     * any other action are ignored.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_fail".equals(intent.getAction())) {
                finish();
            }
        }
    }
}
