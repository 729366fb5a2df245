/*
 * Shows two lists: pending friend applications addressed to the current user, which can be
 * accepted or swiped away as ignored, and people the user may know, each with an add button.
 * onCreate binds views, sets up the swipe menu and title actions, and builds four request proxies
 * in initRequest. Only then does it fire the application query and the may-know query, so
 * initRequest must come before any rq method. Accepting or ignoring posts through rq_addOrIgnore
 * and, on success, re-queries applications so the list is rebuilt. The two rows at the top open
 * the search and phone-contact screens.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.im.extend.friends.data.model.FriendApplyBean;
import com.hk1949.gdp.im.extend.friends.data.net.FriendsURL;
import com.hk1949.gdp.im.extend.friends.ui.adapter.AddFriendAdapter;
import com.hk1949.gdp.im.extend.friends.ui.adapter.FriendApplyAdapter;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.MySwipeMenuListView;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewFriendsActivity extends NewBaseActivity {

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.searchView)
    LinearLayout searchView;
    @BindView(R.id.lay_add_phone_people)
    RelativeLayout layAddPhonePeople;
    @BindView(R.id.lv_new_doc_friends)
    MySwipeMenuListView lvNewDocFriends;
    @BindView(R.id.lv_somebody)
    NoScrollListView lvSomebody;

    /**
     * Recreated with each successful application query, at the same time as friendApplys.
     */
    private FriendApplyAdapter friendApplyAdapter;

    /**
     * Backs friendApplyAdapter; the swipe handler indexes it by row position, which works because
     * both are replaced together. Null until the first successful application response.
     */
    private List<FriendApplyBean> friendApplys;

    private JsonRequestProxy rq_newFriendApply;
    private JsonRequestProxy rq_addOrIgnore;
    private JsonRequestProxy rq_mayKnowFriends;
    private JsonRequestProxy rq_addFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        // Binding must happen before initView and initEvent, which dereference the bound views.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
        // Both queries start at creation; their responses arrive through the listeners registered
        // in initRequest.
        rqAllApply();
        rqMayKnowFriends();
    }

    @Override
    protected void initView() {

        // Gives every row of the application list a single swipe action at index 0, titled as the
        // ignore action.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xD7, 0x18,
                        0x18)));
                openItem.setWidth(200);
                openItem.setTitle("忽略");
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };

        lvNewDocFriends.setFocusable(false);
        lvNewDocFriends.setMenuCreator(creator);

        lvNewDocFriends.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // Index 0 is the only item the creator adds, so any other index does nothing.
                switch (index) {
                    case 0:
                        // ignore the application
                        FriendApplyBean bean = friendApplys.get(position);
                        // Status 2 is sent from this swipe action, while the adapter's add button
                        // sends status 1; the application's title is passed on and later sent as
                        // personIdNo.
                        rqApplyFriend(2, bean.getPersonMessageId(), bean.getTitle());

                        break;
                }
                return false;
            }
        });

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
                // The right title action opens the doctor-friend add screen; the left one only
                // closes this screen.
                Intent intent = new Intent(getActivity(), AddDoctorFriendActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initRequest() {

        //查询好友申请
        rq_newFriendApply = new JsonRequestProxy(getActivity(), FriendsURL.queryFriendsApply(mUserManager.getToken(getActivity())));
        rq_newFriendApply.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String msg) {
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                // A result other than "success" only closes the dialog and leaves the current list
                // untouched.
                String result = mDataParser.getValue(json, "result", String.class);
                if ("success".equals(result)) {
                    String dataStr = mDataParser.getValue(json, "data", String.class);
                    // friendApplys and the adapter are replaced together so swipe positions map
                    // onto the list being displayed.
                    friendApplys = mDataParser
                            .parseList(dataStr, FriendApplyBean.class);
                    friendApplyAdapter = new FriendApplyAdapter(getActivity(), friendApplys);
                    friendApplyAdapter.setOnAddFriendClickListener(new FriendApplyAdapter.OnAddFriendClickListener() {
                        @Override
                        public void addFrident(int personMessageId, String title) {
                            // Accepting from the row's add button sends status 1 for that
                            // application.
                            rqApplyFriend(1, personMessageId, title);
                        }
                    });
                    lvNewDocFriends.setAdapter(friendApplyAdapter);
                }
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
        //添加(忽略)好友请求处理
        rq_addOrIgnore = new JsonRequestProxy(getActivity(), FriendsURL.addFriendsApply(mUserManager.getToken(getActivity())));
        rq_addOrIgnore.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String msg) {
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                String result = mDataParser.getValue(json, "result", String.class);
                // After a successful add or ignore, all applications are queried again, which
                // builds a new adapter from the server's updated list.
                if ("success".equals(result)) {
                    rqAllApply();
                }
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });

        //可能认识的人
        rq_mayKnowFriends = new JsonRequestProxy(getActivity(), FriendsURL.getMayKnowFriends(mUserManager.getPersonId(), mUserManager.getToken(getActivity())));
        rq_mayKnowFriends.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String msg) {
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                // On success the may-know list gets a fresh adapter whose add button posts a
                // friend request for the tapped person's id.
                String result = mDataParser.getValue(json, "result", String.class);
                if ("success".equals(result)) {
                    String dataStr = mDataParser.getValue(json, "data", String.class);
                    List<ContactsBean.FriendBean> mayKnowFriendList = mDataParser
                            .parseList(dataStr, ContactsBean.FriendBean.class);
                    AddFriendAdapter mayKnowAdapter = new AddFriendAdapter(getActivity(), mayKnowFriendList);
                    mayKnowAdapter.setOnAddFriendClickListener(new AddFriendAdapter.OnAddFriendClickListener() {
                        @Override
                        public void addFrident(int receivePersonId) {
                            rqAddFiend(receivePersonId);
                        }
                    });
                    lvSomebody.setAdapter(mayKnowAdapter);
                }
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });

        rq_addFriend = new JsonRequestProxy(getActivity(), FriendsURL.addFriends(mUserManager.getToken(getActivity())));
        rq_addFriend.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String msg) {
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                String result = mDataParser.getValue(json, "result", String.class);
                // Unlike the query listeners, a failed add shows the server's message field to the
                // user.
                if ("success".equals(result)) {
                    ToastFactory.showToast(getActivity(), "已发送好友申请，请耐心等待");
                } else {
                    String message = mDataParser.getValue(json, "message", String.class);
                    ToastFactory.showToast(getActivity(), message);
                }
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), error);
            }

            @Override
            public void onResponseLocal(String json) {

            }
        });
    }

    /**
     * Posts a friend request to the given person id; the progress dialog stays up until onResult
     * or onResponseError of rq_addFriend hides it.
     */
    private void rqAddFiend(int id) {
        showProgressDialog("请稍等");
        JSONObject param = new JSONObject();
        try {
            param.put("receivePersonId", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_addFriend.post(param);
    }

    /**
     * Unlike the other request methods this shows no progress dialog and sends no body; it issues
     * a GET whose URL was built with the person id and token.
     */
    private void rqMayKnowFriends() {
        rq_mayKnowFriends.get();
    }

    /**
     * Asks for applications whose receiver is the current user; runs at creation and after every
     * successful add or ignore.
     */
    private void rqAllApply() {
        showProgressDialog("请稍等");
        JSONObject param = new JSONObject();
        try {
            param.put("receivePersonId", mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_newFriendApply.post(param);
    }


    /**
     * Builds the body for handling one application: status picks the action (1 from the add
     * button, 2 from the swipe menu), personMessageId names the application, and the title is
     * parsed as an integer for personIdNo. A title that is not a decimal integer throws
     * NumberFormatException out of this method after the dialog is shown, since only JSONException
     * is caught.
     */
    private void rqApplyFriend(int status, int personMessageId, String title) {
        showProgressDialog("请稍等");
        JSONObject param = new JSONObject();
        try {
            param.put("personMessageId", personMessageId);
            param.put("status", status);
            param.put("personIdNo", Integer.parseInt(title));//好友id
            param.put("receivePersonId", mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_addOrIgnore.post(param);
    }

    @OnClick({R.id.searchView, R.id.lay_add_phone_people})
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        // Both ids carry a listener from the binder; for any other id the intent is built but
        // never started.
        switch (view.getId()) {
            case R.id.searchView:
                intent.setClass(getActivity(), SearchSomebodyActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_add_phone_people:
                intent.setClass(getActivity(), MayKnowAndPhoneContactsActivity.class);
                // TYPE_FROM set to PHONE_CONTACT selects the phone-contact variant of that screen.
                intent.putExtra(MayKnowAndPhoneContactsActivity.TYPE_FROM, MayKnowAndPhoneContactsActivity.PHONE_CONTACT);
                startActivity(intent);
                break;
        }
    }
}
