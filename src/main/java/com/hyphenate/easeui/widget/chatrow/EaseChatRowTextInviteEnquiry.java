/*
 * Renders a chat row holding a satisfaction enquiry as a radio group with a submit text, and sends
 * the chosen rating back to the enquiry's sender. onFindViewById must run before onSetUpView,
 * since onSetUpView uses the views it looks up. onSetUpView restores any earlier rating from the
 * message attributes isPJ and pjSummary, then wires the submit click. Submitting sends a separate
 * text message carrying the rating in its weichat attribute, removes it from the local
 * conversation once sending ends, and marks and saves the original message as rated.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.domain.ExtWeichat;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseChatRowTextInviteEnquiry extends EaseChatRow {
    private RadioGroup rgPingjia;
    private TextView tvCommit;
    private RadioButton radioButton;

    public EaseChatRowTextInviteEnquiry(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Received and sent messages use different layouts; both must contain rg_pingjia and
        // tv_commit.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.ease_row_received_text_invite_enquiry : R.layout.ease_row_sent_text_invite_enquiry, this);
    }

    @Override
    protected void onFindViewById() {
        rgPingjia = (RadioGroup)findViewById(R.id.rg_pingjia);
        tvCommit = (TextView) findViewById(R.id.tv_commit);
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }

    @Override
    protected void onSetUpView() {

        // A rating already saved on this message locks the row. pjSummary holds the 1-based
        // position of the chosen option and defaults to "1" if absent, so i is its 0-based index.
        if (message.getBooleanAttribute("isPJ",false)){
            String pjSummary = message.getStringAttribute("pjSummary", "1");
            int i = Integer.parseInt(pjSummary)-1;
            Log.e("WR isPJ", i+"");
            tvCommit.setText("已评价");
            tvCommit.setTextColor(Color.GRAY);
            Log.e("WR rg)", rgPingjia.getChildCount()+"");
            // radio buttons sit at even child positions of the group
            for (int j = 0; j < rgPingjia.getChildCount(); j = j+2) {
                radioButton = (RadioButton) rgPingjia.getChildAt(j);
                // The loop steps by two, so button number j/2 is compared with i; e.g. pjSummary
                // "3" gives i = 2, which matches the child at j = 4.
                if (i == j / 2)
                    radioButton.setChecked(true);
                rgPingjia.getChildAt(j).setEnabled(false);
            }
            tvCommit.setEnabled(false);

        }



        // The weichat attribute is a JSON string whose ctrlArgs supply the session and invite IDs
        // echoed back in the reply; they are read once here and captured by the click listener.
        String weichat = (String) message.ext().get("weichat");
        ExtWeichat ext = new Gson().fromJson(weichat, ExtWeichat.class);
        final String serviceSessionId = ext.getCtrlArgs().getServiceSessionId();
        final int inviteId = ext.getCtrlArgs().getInviteId();
        tvCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radioButton = (RadioButton)findViewById(rgPingjia.getCheckedRadioButtonId());
                final String summary;
                final String detail = radioButton.getText().toString();
                final String pjSummary;
                // Each label maps to a summary score from 5 down to 1 and to pjSummary, its
                // position from 1 to 5, which onSetUpView later uses to re-check the button; an
                // unknown label yields empty strings for both.
                if ("非常满意".equals(detail)) {
                    summary = "5";
                    pjSummary = "1";
                }else if ("满意".equals(detail)){
                    summary = "4";
                    pjSummary = "2";
                }else if ("一般".equals(detail)){
                    summary = "3";
                    pjSummary = "3";
                }else if ("不满意".equals(detail)){
                    summary = "2";
                    pjSummary = "4";
                }else  if ("非常不满意".equals(detail)){
                    summary = "1";
                    pjSummary = "5";
                }else {
                    summary = "";
                    pjSummary = "";
                }

                // Builds {ctrlType: enquiry, ctrlArgs: {serviceSessionId, inviteId, detail,
                // summary}}; a JSONException only prints its stack trace, and sending goes on.
                JSONObject extMessage = new JSONObject();
                JSONObject ctrlArgs = new JSONObject();
                try {
                    extMessage.put("ctrlType","enquiry");
                    ctrlArgs.put("serviceSessionId",serviceSessionId);
                    ctrlArgs.put("inviteId",inviteId);
                    ctrlArgs.put("detail",detail);
                    ctrlArgs.put("summary",summary);
                    extMessage.put("ctrlArgs",ctrlArgs);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e("WR extSend",new Gson().toJson(extMessage));




                final EMMessage messagePJ = EMMessage.createTxtSendMessage("已评价", message.getFrom());
                messagePJ.setAttribute("weichat", extMessage);
                messagePJ.setMessageStatusCallback(new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Whether delivery succeeds or fails, the reply is then dropped from the
                        // local conversation.
                        EMClient.getInstance().chatManager().getConversation(messagePJ.getTo()).removeMessage(messagePJ.getMsgId());
                    }

                    @Override
                    public void onError(int code, String error) {
                        EMClient.getInstance().chatManager().getConversation(messagePJ.getTo()).removeMessage(messagePJ.getMsgId());
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
                EMClient.getInstance().chatManager().sendMessage(messagePJ);


                // Stores the rating on the enquiry message and persists it, so a later onSetUpView
                // shows this row locked with the same choice.
                message.setAttribute("isPJ", true);
                message.setAttribute("pjID", message.getMsgId());
                message.setAttribute("pjSummary", pjSummary);
                EMClient.getInstance().chatManager().updateMessage(message);
                tvCommit.setText("已评价");
                tvCommit.setTextColor(Color.GRAY);
                for (int j = 0; j < rgPingjia.getChildCount(); j++) {
                    rgPingjia.getChildAt(j).setEnabled(false);
                }
                tvCommit.setEnabled(false);

            }
        });

        handleTextMessage();
    }

    /**
     * For a sent message, registers the send callback and shows the progress bar only while in
     * progress and the status icon on CREATE or FAIL. For an unacked received message in a
     * one-to-one chat, sends a read ack and prints any HyphenateException.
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

}
