/*
 * Hosts an HKEaseMobChatFragment for a one-to-one or team chat and owns its title bar, its
 * ended-service overlay and a call-picker popup. onCreate validates the extras, derives chatType
 * from the chat id prefix, builds the fragment from the extras and commits it into R.id.container
 * before binding views. The title's right button opens a bottom popup whose video and audio items
 * delegate to the fragment's sendVideoCall and sendAudioCall.
 */
package com.hk1949.gdp.im.easemob;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.widget.CommonTitle;
import com.hyphenate.easeui.controller.EaseUI;

import java.io.Serializable;
import java.util.List;

/**
 * 环信聊天activity,负责UI处理，由HKEaseMobChatFragment负责实现具体功能
 */
public class HKEaseMobChatActivity extends NewBaseActivity {
    private CommonTitle title;
    private String chatWith;
    private ChatPerson chatPerson;
    private View serviceFinish;
    /**
     * Defaults to true when the launch extra is absent.
     */
    private boolean canChat;//是否可以聊天
    private boolean isCustomerService;
    private List<ChatPerson> doctors;
    private String groupTitle;
    private HKEaseMobChatFragment chatFragment;
    private int chatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_easemob_chat);
        if (getAndVerifyLaunchParams()) {//获取参数,判断参数合法性
            // chatType must be set before initChatFragment, which copies it into the fragment
            // arguments.
            setChatType();
            initChatFragment();
            // The fragment is committed before initView, so its arguments depend only on the
            // launch extras and the user manager.
            getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "HKEaseMobChatActivity\n启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initChatFragment() {
        chatFragment = new HKEaseMobChatFragment();
        Bundle args = new Bundle();
        args.putString("userId", chatWith);
        args.putString("token", mUserManager.getToken(getActivity()));
        args.putInt("myPersonId", mUserManager.getPersonId());
        args.putString("userName", mUserManager.getPersonName());
        args.putSerializable("key_chat_with_person", chatPerson);
        args.putInt("chatType", chatType);
        args.putBoolean("key_is_customer_service", isCustomerService);
        // The group member list goes to the fragment as is and may be null for single chats.
        args.putSerializable("key_group_member", (Serializable) doctors);
        chatFragment.setArguments(args);
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        chatWith = intent.getStringExtra("key_chat_with");
        chatPerson = (ChatPerson) intent.getSerializableExtra("key_chat_with_person");
        canChat = intent.getBooleanExtra("key_can_chat", true);
        isCustomerService = intent.getBooleanExtra("key_is_customer_service", false);
        doctors = (List<ChatPerson>) intent.getSerializableExtra("key_group_member");
        groupTitle = intent.getStringExtra("key_group_title");
        // True exactly when chatWith and chatPerson are both non-null, since the second
        // alternative also requires both; doctors and groupTitle may therefore still be null.
        return (chatWith != null && chatPerson != null) || (chatWith != null && doctors != null && groupTitle != null && chatPerson != null);
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        serviceFinish = findViewById(R.id.service_finish);
    }

    private void setChatType() {
        // Ids with the prefixes "person_", "doctor_" or "client01" give chatType 1; any other id
        // gives 2, because startsWith("") holds for every string.
        if (chatWith.startsWith("person_")
                || chatWith.startsWith("doctor_")
                || chatWith.startsWith("client01")) {
            //和个人或医生聊天，是单聊
            chatType = 1;
        } else if (chatWith.startsWith("")) {
            //和团队聊天，是群聊
            chatType = 2;
        }
    }

    @Override
    protected void initValue() {
        if (chatWith.startsWith("person_")
                || chatWith.startsWith("doctor_")
                || chatWith.startsWith("client01")) {
            // Single chats take the nickname from EaseUI's profile provider; other ids show
            // groupTitle followed by "团队".
            title.setTitle(EaseUI.getInstance().getUserProfileProvider().getUser(chatWith).getNickname());
        } else {
            title.setTitle(groupTitle + "团队");
        }
        if (!canChat) {
            // The overlay is hidden by default and shown only when canChat is false.
            serviceFinish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                showAudioAndVideo();
            }
        });
        // Registering a click listener makes the overlay clickable, so taps on it are consumed
        // instead of reaching the chat underneath.
        serviceFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void showAudioAndVideo() {
        // The first child of the content frame is the anchor for showing the popup at the bottom
        // of the window.
        View popView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        //显示pop
        View mView = View.inflate(this, R.layout.pop_chooce_map, null);
        TextView itemVideo = (TextView) mView.findViewById(R.id.tv_map_baidu);
        TextView itemAudio = (TextView) mView.findViewById(R.id.tv_map_tenxun);
        TextView itemCancel = (TextView) mView.findViewById(R.id.tv_map_gaode);
        itemVideo.setText("视频通话");
        itemAudio.setText("语音通话");
        itemCancel.setText("取消");
        final PopupWindow popWindow = new PopupWindow(mView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setAnimationStyle(R.style.AnimBottom);
        // A focusable popup with outside touches enabled closes on a tap outside it or on back.
        popWindow.setFocusable(true);
        // The window is dimmed to half alpha while the popup is open; onDismiss restores 1.0 for
        // both item taps and outside dismissal.
        setBackgroundAlpha(0.5f);//设置pop以外阴影部分的灰度
        popWindow.setOutsideTouchable(true);
        //对pop中得控件设置监听事件
        itemVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFragment.sendVideoCall();
                popWindow.dismiss();
            }
        });
        itemAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatFragment.sendAudioCall();
                popWindow.dismiss();
            }
        });
        itemCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        //设置监听关闭popwindow
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });
        popWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }
}
