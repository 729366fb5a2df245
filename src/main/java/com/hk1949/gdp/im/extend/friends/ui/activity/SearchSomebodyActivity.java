/*
 * Lets the user find people by typing: each text change whose value passes the emptiness check
 * posts a search, and the results fill a list whose add buttons send friend requests. onCreate
 * binds views and wires the title and text watcher before initRequest creates the two request
 * proxies. The watcher reaches the proxies only once typing starts, which is after onCreate has
 * finished. The search and add responses each close the progress dialog and report request errors
 * with a toast.
 */
package com.hk1949.gdp.im.extend.friends.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.im.extend.friends.data.model.ContactsBean;
import com.hk1949.gdp.im.extend.friends.data.net.FriendsURL;
import com.hk1949.gdp.im.extend.friends.ui.adapter.AddFriendAdapter;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSomebodyActivity extends NewBaseActivity {

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.lv_somebody)
    ListView lvSomebody;

    private JsonRequestProxy rq_seachSomebody;
    private JsonRequestProxy rq_addFriend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_somebody);
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {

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

        // Only afterTextChanged acts; the other two callbacks are required by TextWatcher.
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the whole field rather than s, so the query is the full current text.
                String s1 = etSearch.getText().toString();
                // Text that StringUtil.isNull rejects sends nothing, so clearing the box keeps the
                // previous results on screen.
                if (!StringUtil.isNull(s1)) {
                    rqSeachSomebody(s1);
                }
            }
        });
    }


    @Override
    protected void initValue() {

    }

    @Override
    protected void initRequest() {
        rq_addFriend = new JsonRequestProxy(getActivity(), FriendsURL.addFriends(mUserManager.getToken(getActivity())));
        rq_addFriend.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String msg) {
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                String result = mDataParser.getValue(json, "result", String.class);
                // Success confirms the request was sent; otherwise the server's message field is
                // shown.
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

        rq_seachSomebody = new JsonRequestProxy(getActivity(), FriendsURL.getSeachSomebody(mUserManager.getToken(getActivity())));
        rq_seachSomebody.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String msg) {
            }

            @Override
            public void onResult(String json) {
                hideProgressDialog();
                String result = mDataParser.getValue(json, "result", String.class);
                // A non-success result keeps the old list; on success a new adapter replaces the
                // old one, so each response rebuilds the whole list.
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
    }

    /**
     * Each keystroke first cancels the proxy's current search, then posts the new text under the
     * key "like". No progress dialog is shown, so typing is not interrupted.
     */
    private void rqSeachSomebody(String s1) {
        rq_seachSomebody.cancel();
        JSONObject param=new JSONObject();
        try {
            param.put("like",s1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_seachSomebody.post(param);
    }

    /**
     * Same body and handling as the add request on the new-friends screen: the tapped person's id
     * goes under receivePersonId, and the dialog waits for rq_addFriend's listener to close it.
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


}
