/*
 * Lists the user's message notices fetched through MessageNoticeRequester, marks a notice read
 * when it is tapped, opens MyExpireDoctorActivity for type "4" notices, and deletes a notice after
 * a long-press confirmation. onCreate finds the views, attaches the adapter to the shared messages
 * list, installs the listeners and creates the requester, and only then runs the first query,
 * which needs the requester. Each successful read or delete starts a fresh query, which replaces
 * the contents of messages in place and notifies the adapter. Pending requests are cancelled in
 * onDestroy.
 */
package com.hk1949.gdp.home.message.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.home.message.business.request.MessageNoticeRequester;
import com.hk1949.gdp.home.message.business.response.OnDeleteMessageNoticeListener;
import com.hk1949.gdp.home.message.business.response.OnGetMessageNoticeListListener;
import com.hk1949.gdp.home.message.business.response.OnSetMessageNoticeReadListener;
import com.hk1949.gdp.home.message.data.model.MessageNotice;
import com.hk1949.gdp.home.message.ui.adapter.MessageNoticeAdapter;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.NormalDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知
 */
public class UserMessageNotifyActivity extends NewBaseActivity {

    private CommonTitle commonTitle;

    private ListView lvMessageNotice;

    private MessageNoticeAdapter messageNoticeAdapter;
    /**
     * The adapter is built on this list instance, and queries clear and refill it instead of
     * reassigning it, so the adapter always sees the current data.
     */
    private List<MessageNotice> messages = new ArrayList<>();

    private MessageNoticeRequester messageNoticeRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_message_notify);

        initView();
        initValue();
        initEvent();
        initRequest();

        // This runs after initRequest because it uses messageNoticeRequester, which is null until
        // then.
        queryMessageNotice();
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);

        lvMessageNotice = (ListView) findViewById(R.id.lv_message_notice);
    }

    @Override
    protected void initValue() {
        messageNoticeAdapter = new MessageNoticeAdapter(getActivity(), messages);
        lvMessageNotice.setAdapter(messageNoticeAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        lvMessageNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 设为已读
                if ("0".equals(messages.get(position).getReadStatus())) {
                    // Only notices whose read status is the string "0" are sent, and the list is
                    // refreshed when the server confirms.
                    setMessageRead(messages.get(position).getPersonMessageId());
                }

                // 专属医生到期续签,跳转到"我的-我的专属医生"列表页
                if ("4".equals(messages.get(position).getType())) {
                    Intent intent = new Intent(getActivity(), MyExpireDoctorActivity.class);
                    startActivity(intent);
                }
            }
        });

        lvMessageNotice.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                showDeleteDialog(messages.get(position).getPersonMessageId());
                // Returning true consumes the long press, so the normal item click, with its
                // mark-as-read and navigation, does not fire as well.
                return true;
            }
        });
    }

    @Override
    protected void initRequest() {
        messageNoticeRequester = new MessageNoticeRequester();
    }

    private void queryMessageNotice() {
        // The request carries the current token and person id, and the result arrives in one of
        // the two listener methods.
        messageNoticeRequester.queryDoctorMessageNoticeList(mUserManager.getToken(getActivity()), mUserManager.getPersonId(), new OnGetMessageNoticeListListener() {
            @Override
            public void onGetMessageNoticeListSuccess(List<MessageNotice> result) {
                // Clearing and then calling addAll keeps the adapter's list reference while
                // replacing all rows.
                messages.clear();
                messages.addAll(result);
                messageNoticeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetMessageNoticeListFail(Exception e) {
                // A fixed message is shown when the exception carries no message of its own.
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "查询消息通知失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void deleteMessageNotice(int personMessageId) {
        messageNoticeRequester.deleteMessageById(personMessageId, mUserManager.getToken(getActivity()), new OnDeleteMessageNoticeListener() {
            @Override
            public void onDeleteMessageNoticeSuccess() {
                Toast.makeText(getActivity(), "删除消息成功", Toast.LENGTH_SHORT).show();

                // After a delete the whole list is fetched again instead of removing the row
                // locally, so the list reflects the server's state.
                queryMessageNotice();
            }

            @Override
            public void onDeleteMessageNoticeFail(Exception e) {
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "删除消息通知失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMessageRead(int personMessageId) {
        messageNoticeRequester.setMessageRead(personMessageId, mUserManager.getToken(getActivity()), new OnSetMessageNoticeReadListener() {
            @Override
            public void onSetMessageNoticeReadSuccess(MessageNotice messageNotice) {
                // The returned notice is not used, and the full refetch brings in the new read
                // status.
                queryMessageNotice();
            }

            @Override
            public void onSetMessageNoticeReadFail(Exception e) {
                Toast.makeText(getActivity(), StringUtil.isNull(e.getMessage()) ? "设置消息通知已读失败" : e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除消息
     */
    private void showDeleteDialog(final int personMessageId) {
        // dialog is final so that both button handlers can dismiss it: the confirm button then
        // deletes, and the cancel button only closes.
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认删除该消息通知？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the delete request is sent, so it does not wait
                // for the server's answer.
                dialog.dismiss();

                deleteMessageNotice(personMessageId);
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the activity is destroyed before initRequest has
        // created the requester.
        if (messageNoticeRequester != null) {
            // This is called for the queries, deletes and read updates this screen has started.
            messageNoticeRequester.cancelAllRequest();
        }
    }
}
