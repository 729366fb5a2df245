/*
 * Shows a health-monitoring message as a fixed card. onFindViewById sets the icons and the tag,
 * and onSetUpView parses the JSON body, sets fixed title and prompt text, then runs the
 * send-status and read-ack handling in handleTextMessage. Clicks on the bubble do nothing here.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseChatRowTextMonitor extends EaseChatRow {

    private TextView tvTag;
    private TextView titleView;
    private TextView contentView;
    private ImageView ivRightIcon;
    private ImageView ivLeftIcon;

    public EaseChatRowTextMonitor(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);

    }

    @Override
    protected void onInflateView() {

        inflater.inflate(
                message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_text_common
                        : R.layout.ease_row_sent_text_common, this);
    }


    @Override
    protected void onFindViewById() {
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        ivLeftIcon = (ImageView) findViewById(R.id.iv_left_icon);
        ivRightIcon = (ImageView) findViewById(R.id.iv_right_icon);
        tvTag = (TextView) findViewById(R.id.tv_tag);
        // The icons and the tag label are the same for every monitoring row, so they are set once
        // when the views are found.
        ivLeftIcon.setImageResource(R.drawable.msg_monitor_left);
        ivRightIcon.setImageResource(R.drawable.msg_monitor_right);
        tvTag.setText("监测");

    }


    @Override
    public void onSetUpView() {
        // The body text is JSON whose data field is itself a JSON string holding title and
        // content; any parse failure prints the stack trace and leaves both strings empty.
        String msgTxt = ((EMTextMessageBody) message.getBody()).getMessage();
        String content = "";
        String title = "";
        try {
            JSONObject jsonObject = new JSONObject(msgTxt);
            String data = jsonObject.getString("data");
            JSONObject jsonObject2 = new JSONObject(data);
            title = jsonObject2.getString("title");
            content = jsonObject2.getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EaseSmileUtils.getSmiledText(context, title);
        EaseSmileUtils.getSmiledText(context, content);
        // The views show fixed labels whatever values were parsed above.
        titleView.setText("健康监测",TextView.BufferType.SPANNABLE);
        contentView.setText("点击查看",TextView.BufferType.SPANNABLE);


        handleTextMessage();
    }

    /**
     * For sent messages, CREATE and FAIL show the status icon, INPROGRESS shows the progress bar,
     * and SUCCESS hides both. A received one-to-one message not yet acked triggers a read ack,
     * while group messages are skipped.
     */
    protected void handleTextMessage() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            switch (message.status()) {
                case CREATE:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
                    break;
                case INPROGRESS:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Send a read ack to the sender
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onUpdateView() {
        // Refreshes the whole list so this row redraws from the adapter's data.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }

}
