/*
 * Shows the contacts screen: a server-fetched list of friends, a red marker when the server
 * reports a pending friend request, and entries leading to new friends, family members, doctors
 * and search. onCreate binds the views, obtains the IM proxy and builds two request objects.
 * onResume then sends both requests each time the screen comes to the foreground. A successful
 * friends response replaces the list adapter, and tapping a friend opens a one-to-one text chat
 * through the IM proxy.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.activity.FamilyMemeberActivity;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.im.extend.friends.data.net.FriendsURL;
import com.hk1949.gdp.im.extend.friends.ui.adapter.ContactsAdapter;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

/**
 * activity_contacts
 */
public class ContactsActivity extends NewBaseActivity {

    /**
     * These fields are package-private so the generated view binder can assign them during
     * ButterKnife.bind. They are null until onCreate binds them.
     */
    CommonTitle ctTitle;
    RelativeLayout layoutNewFriend;
    RelativeLayout layoutFamily;
    RelativeLayout layoutMyDoctor;
    NoScrollListView lvAllContacts;
    LinearLayout searchView;
    TextView tvRedRemind;

    private ContactsAdapter contactsAdapter;
    /**
     * Reassigned on every successful friends response to whatever parseList returns, which may be
     * null; the null case is checked before use.
     */
    private List<ContactsBean> contacts;
    /**
     * Created once in initRequest and reused by every onResume.
     */
    private JsonRequestProxy rq_friends;
    private JsonRequestProxy rq_haveNewFriend;
    private IM mIMProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        ButterKnife.bind(this);
        // Obtained before initRequest because the friend click handler built there calls it.
        mIMProxy = IMFactoryProxy.getInstance().getIMProxy(getActivity());
        initView();
        initValue();
        initEvent();
        // Must run before onResume, which calls get on both request objects created here; Android
        // calls onCreate before onResume.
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
                // The right title action opens the add-doctor-friend screen.
                Intent intent = new Intent(getActivity(), AddDoctorFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        rq_friends = new JsonRequestProxy(getActivity(),
                FriendsURL.getMyFriends(mUserManager.getPersonId(), mUserManager.getToken(getActivity())));
        // Only onResult and onResponseError react; the local and success callbacks do nothing.
        rq_friends.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String errMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errMsg);
            }

            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // The response must carry a result field equal to "success". Otherwise the current
                // list stays unchanged and no message is shown.
                String temp = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(temp)) {
                    String tempData = mDataParser.getValue(result, "data", String.class);
                    // data is first read as a raw string, then parsed into ContactsBean items.
                    contacts = mDataParser.parseList(tempData, ContactsBean.class);

                    if (contacts != null) {
                        // A new adapter is built on each successful response, so every resume
                        // fully replaces the list rather than merging into it.
                        contactsAdapter = new ContactsAdapter(getActivity(), contacts);
                        contactsAdapter.setOnFriendClickListener(new ContactsAdapter.OnFriendClickListener() {
                            @Override
                            public void clickFriend(ContactsBean.FriendBean friendBean) {
                                // The friend's numeric id becomes a string and is converted to the
                                // IM person id before the chat starts.
                                String receiveIMId = IMFactoryProxy.getInstance().getIDConvertor().hkToIMofPerson(String.valueOf(friendBean.getFriendIdNo()));


                                //启动单聊
                                mIMProxy.startTextSingleChat(receiveIMId, IMUtil.getChatPersonInfo(friendBean), true);

                            }
                        });
                        lvAllContacts.setAdapter(contactsAdapter);
                    }
                }
            }
        });
        rq_haveNewFriend = new JsonRequestProxy(getActivity(),
                FriendsURL.queryHaveNewFriend(mUserManager.getPersonId(), mUserManager.getToken(getActivity())));
        rq_haveNewFriend.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String errMsg) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), errMsg);
            }

            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResult(String result) {
                // This also hides the dialog even though only rqFriends shows one, so whichever
                // response arrives first closes it.
                hideProgressDialog();
                String temp = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(temp)) {
                    // The marker is only ever made visible here. A false or null data value leaves
                    // it as it was, and only a click on the new-friend entry hides it.
                    Boolean tempData = mDataParser.getValue(result, "data", Boolean.class);
                    if (tempData != null) {
                        if (tempData) {
                            tvRedRemind.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests run on every resume, so returning from a chat or the new-friends screen
        // refreshes the list and the marker.
        rqFriends();
        rq_haveNewFriend.get();
    }

    private void rqFriends() {
        // The dialog covers only the friends request, but both listeners hide it.
        showProgressDialog("请稍等");
        rq_friends.get();
    }

    /**
     * Receives the clicks the binder wires from four views. Any other id matches no case, and the
     * empty Intent is never started.
     */
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.layout_family:
                intent.setClass(getActivity(), FamilyMemeberActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_my_doctor:
                intent.setClass(getActivity(), MyDoctorActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_new_friend:
                // The marker is cleared locally before the new-friends screen opens. The next
                // resume shows it again if the server still reports a new friend.
                tvRedRemind.setVisibility(View.GONE);
                intent.setClass(getActivity(), NewFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.searchView:
                intent.setClass(getActivity(), SearchSomebodyActivity.class);
                startActivity(intent);
                break;
        }
    }

}
