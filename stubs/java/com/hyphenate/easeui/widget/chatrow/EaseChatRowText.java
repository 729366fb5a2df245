package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for EaseUI's plain text row, built in code: the message text, on the right for sent
 * messages and on the left for received ones. An app message whose text is JSON
 * ({"type":..,"data":..}) shows its data, or the data's title when the data is an object.
 */
public class EaseChatRowText extends EaseChatRow {

    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        contentView = new TextView(context);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
    }

    /**
     * This is empty because the views are built in onInflateView, while the library's row inflates
     * an XML layout and looks up its text view here.
     */
    @Override
    protected void onFindViewById() {
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(EaseSmileUtils.getSmiledText(context, getDisplayText()), TextView.BufferType.SPANNABLE);
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            progressBar.setVisibility(message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            statusView.setVisibility(message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        } else if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
            try {
                EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
        }
    }

    private String getDisplayText() {
        if (message.getBody() instanceof EMVoiceMessageBody) {
            return "[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "\"";
        }
        if (!(message.getBody() instanceof EMTextMessageBody)) {
            return "";
        }
        String text = ((EMTextMessageBody) message.getBody()).getMessage();
        try {
            JSONObject json = new JSONObject(text);
            Object data = json.opt("data");
            if (data instanceof JSONObject) {
                return ((JSONObject) data).optString("title");
            }
            if (data != null) {
                return String.valueOf(data);
            }
        } catch (JSONException e) {
            // plain text
        }
        return text;
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }
}
