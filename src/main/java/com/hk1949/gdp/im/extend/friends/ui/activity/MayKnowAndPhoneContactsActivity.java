/*
 * Shows either people the user may know or matches from the phone's address book, depending on the
 * TYPE_FROM extra. In contacts mode, initValue reads every contact's numbers into phoneArray, and
 * rqPhoneContacts posts that array. The may-know mode sends a plain GET instead. Both responses go
 * to initListView, whose adapter reports taps back either to send a friend request or to open a
 * share board for invites. onCreate's order matters: views are bound first, typeFrom is read
 * before initValue checks it, and the request objects exist before any rq method uses them.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.im.extend.friends.data.net.FriendsURL;
import com.hk1949.gdp.im.extend.friends.ui.adapter.MayKnowFriendAdapter;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MayKnowAndPhoneContactsActivity extends NewBaseActivity {
    /**
     * Intent extra key whose value selects the mode. A missing extra reads as -1, and any value
     * other than the two below leaves the title unset and sends no request.
     */
    public static String TYPE_FROM = "TYPE_FROM";
    public static int MYA_KNOW = 1;
    public static int PHONE_CONTACT = 2;

    CommonTitle ctTitle;
    LinearLayout searchView;
    NoScrollListView lvSomebody;


    private JsonRequestProxy rq_allMayKnowFriends;
    private JsonRequestProxy rq_phoneContacts;
    private JsonRequestProxy rq_addFriend;
    private MayKnowFriendAdapter mayKnowFriendAdapter;
    private int typeFrom;
    /**
     * Holds one JSON object per phone number found by getPhoneContacts. It is sent as the body of
     * the contacts request and stays empty if contacts were not read.
     */
    JSONArray phoneArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_may_know_and_phone_contacts);
        ButterKnife.bind(this);
        // Read before initValue, because that method reads contacts only in PHONE_CONTACT mode.
        typeFrom = getIntent().getIntExtra(TYPE_FROM, -1);
        initView();
        initValue();
        initEvent();
        initRequest();
        if(typeFrom == MYA_KNOW){
            ctTitle.setTitle("可能认识的人");
            rqAllMayKnowFriends();
        }else if(typeFrom == PHONE_CONTACT){
            ctTitle.setTitle("手机联系人");
            rqPhoneContacts();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {
        if (typeFrom == PHONE_CONTACT) {
            try {
                // Without permission, the system prompt is raised and a toast is shown. phoneArray
                // stays empty, and onCreate still posts it.
                if (haveContactsPermission()) {
                    getPhoneContacts();
                } else {
                    ToastFactory.showToast(getActivity(), "请在设置中打开读取手机联系人权限");
                }
            } catch (Exception e) {
                finish();
            }
        }
    }


    /**
     * 检查权限
     */
    private boolean haveContactsPermission() {
        // Below Android 6.0, permissions are granted at install time, so the method reports true
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS);
            List<String> lackedPermissions = new ArrayList<>();
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED)
                lackedPermissions.add(Manifest.permission.READ_CONTACTS);
            if (!lackedPermissions.isEmpty()) {
                // Asks the system for the missing permission and returns false for this call, so
                // contacts are not read now.
                requestPermissions(lackedPermissions.toArray(new String[lackedPermissions.size()]), 5);
                return false;
            }
        }
        return true;
    }

    private void getPhoneContacts() {
        showProgressDialog("请稍等");
        ContentResolver contentResolver = getContentResolver();
        Cursor contactsCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // Walks every contact. The inner query picks that contact's phone rows by CONTACT_ID, so a
        // contact with two numbers adds two entries and one with none adds nothing.
        while (contactsCursor.moveToNext()) {
            String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            Log.e("WR", "联系人:" + name);
            String contactId = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts._ID));//获取联系人ID
            Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            while (phones.moveToNext()) {
                // Removes dashes and spaces. For example, "555-0100 22" becomes "555010022".
                String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).
                        replace("-", "").replace(" ", "");//获取联系人手机号
                Log.e("WR", "手机号码BBBBBBB:" + phone);
                JSONObject jsonObject = new JSONObject();
                try {
                    // Every entry also carries the current user's id, alongside the number and the
                    // contact's name.
                    jsonObject.put("personIdNo", mUserManager.getPersonId());
                    jsonObject.put("mobilePhone", phone);
                    jsonObject.put("linkName", name);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                phoneArray.put(jsonObject);

            }
            // Each per-contact cursor is closed before the next contact is read.
            phones.close();
        }
        contactsCursor.close();
        hideProgressDialog();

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
        // All three requests are built once, and each URL takes the user's token at that moment.
        rq_allMayKnowFriends = new JsonRequestProxy(
                getActivity(),
                FriendsURL.getAllMayKnowFriends(mUserManager.getPersonId(),
                        mUserManager.getToken(getActivity())));
        rq_allMayKnowFriends.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseSuccess(String body) {

            }

            @Override
            public void onResult(String data) {
                hideProgressDialog();
                // Only a "success" result fills the list. Any other result just closes the dialog.
                // The contacts request below handles its response the same way.
                String result = mDataParser.getValue(data, "result", String.class);
                if ("success".equals(result)) {
                    String dataStr = mDataParser.getValue(data, "data", String.class);
                    List<ContactsBean> list = mDataParser.parseList(dataStr, ContactsBean.class);
                    initListView(list);
                }
            }
        });
        // Its body is supplied later by rqPhoneContacts as the text of phoneArray.
        rq_phoneContacts = new JsonRequestProxy(
                getActivity(),
                FriendsURL.getPhoneContacts(
                        mUserManager.getToken(getActivity())));
        rq_phoneContacts.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseSuccess(String body) {

            }

            @Override
            public void onResult(String data) {
                hideProgressDialog();
                String result = mDataParser.getValue(data, "result", String.class);
                if ("success".equals(result)) {
                    String dataStr = mDataParser.getValue(data, "data", String.class);
                    List<ContactsBean> list = mDataParser.parseList(dataStr, ContactsBean.class);
                    initListView(list);
                }
            }
        });
        rq_addFriend = new JsonRequestProxy(
                getActivity(),
                FriendsURL.addFriends(
                        mUserManager.getToken(getActivity())));
        rq_addFriend.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseSuccess(String body) {

            }

            @Override
            public void onResult(String data) {
                hideProgressDialog();
                String result = mDataParser.getValue(data, "result", String.class);
                // On failure, the server's "message" field is shown to the user.
                if ("success".equals(result)) {
                    ToastFactory.showToast(getActivity(), "已发送好友申请，请耐心等待");
                } else {
                    String message = mDataParser.getValue(data, "message", String.class);
                    ToastFactory.showToast(getActivity(), message);
                }
            }


        });
    }

    /**
     * Builds a new adapter on every list response and passes typeFrom to it. An add tap carries a
     * person id into rqAddFiend, while an invite tap ignores its number and opens the share board.
     */
    private void initListView(List<ContactsBean> list) {
        mayKnowFriendAdapter = new MayKnowFriendAdapter(getActivity(), list, typeFrom);
        mayKnowFriendAdapter.setOnAddFriendClickListener(new MayKnowFriendAdapter.OnAddFriendClickListener() {
            @Override
            public void addFrident(int id) {
                rqAddFiend(id);
            }

            @Override
            public void inviteFrident(int phone) {
               inviteFriend();
            }
        });
        lvSomebody.setAdapter(mayKnowFriendAdapter);

    }

    private void rqAllMayKnowFriends() {
        showProgressDialog("请稍等");
        rq_allMayKnowFriends.get();
    }

    /**
     * 手机联系人
     */
    private void rqPhoneContacts() {
        showProgressDialog("请稍等");
        // Sends phoneArray as it stands when called, after initValue has filled it in onCreate.
        rq_phoneContacts.post(phoneArray.toString());
    }

    /**
     * The body is a single field, for example {"receivePersonId": 42} for id 42.
     */
    private void rqAddFiend(int persionId) {
        showProgressDialog("请稍等");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receivePersonId", persionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_addFriend.post(jsonObject);
    }

    /**
     * 邀请好友
     */
    private void inviteFriend() {
        // Opens a board with six share targets. When one is picked, it builds a web link whose
        // description includes the user's name and shares it to that platform only. The dialog is
        // hidden as soon as open() returns, not after the share.
        showProgressDialog("请稍等");
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL).
                setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb("http://download.example/webapp/?#/ghp/download");
                        web.setTitle("好友邀请");//标题
                        web.setDescription(mUserManager.getPersonName() + "邀请您一同使用好心大夫");//描述
                        new ShareAction(getActivity()).withMedia(web).setPlatform(share_media).share();
                    }
                }).open();
        hideProgressDialog();
    }


    /**
     * Reached through the search bar's click listener set up by the view binder. It opens the
     * person search screen.
     */
    public void onViewClicked() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SearchSomebodyActivity.class);
        startActivity(intent);
    }
}
