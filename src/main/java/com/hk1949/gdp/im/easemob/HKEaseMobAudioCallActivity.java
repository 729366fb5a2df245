/*
 * Runs one voice call through the Hyphenate call manager, either placing it or answering an
 * incoming one, chosen by the "key_video_type" launch extra. onCreate reads the extras, binds
 * views, registers emCallStateChangeListener and, for outgoing calls only, dials through call().
 * The listener drives the ringtone and posts its view changes through mainThreadHandler; on
 * ACCEPTED it starts TimeRunnable, which updates the elapsed-time label each second until
 * DISCONNECTED or onDestroy removes it. The microphone and speaker toggles keep a local flag, the
 * SDK or AudioManager state and the button icon in step, and onDestroy unregisters the listener
 * and resets the audio mode and mute.
 */
package com.hk1949.gdp.im.easemob;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.doctor.business.request.DoctorRequester;
import com.hk1949.gdp.doctor.business.response.OnGetDoctorListener;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;

import java.io.IOException;

public class HKEaseMobAudioCallActivity extends NewBaseActivity {
    private ImageView chatPersonAvatar;
    private TextView chatPersonNickname;
    private ViewGroup chatPersonInfoLayout;
    private TextView callStateTextView;

    private View answerButton;
    private View hungupButton;
    private ImageView microphoneButton;
    private ImageView speakerButton;
    /**
     * Both flags start false, and initValue calls each toggle once, so a call begins with the
     * microphone on and the speaker on.
     */
    private boolean microphoneOn = false;
    private boolean speakerOn = false;
    /**
     * These values are what the "key_video_type" extra must carry; an absent extra reads as 0 and
     * is rejected in getAndVerifyLaunchParams.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    private int type;
    private String chatWith;

    /**
     * Bound to the main looper so that listener callbacks and the timer can update views from
     * wherever they are invoked.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last error the listener reported; it is null until the first state change and is
     * overwritten on every one, and the hang-up button uses it to choose between endCall and a
     * plain finish.
     */
    private EMCallStateChangeListener.CallError callError;
    /**
     * Seconds since ACCEPTED; only TimeRunnable increments it.
     */
    private int callTimeInSecond;
    private TimeRunnable timeRunnable = new TimeRunnable();
    private DoctorRequester doctorRequester = new DoctorRequester();
    private ChatPerson chatPerson;
    protected AudioManager audioManager;
    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_easemob_audio_call);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Views are bound before initValue because its toggles set button images, and the listener
        // is registered in initValue before call() dials, so state changes of the new call reach
        // it.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
            if (type == TYPE_OUTGOING) {
                call();
            }
        } else {
            // When parameters are missing, a toast is shown and the activity closes before any
            // listener is registered.
            Toast.makeText(this, "HKEaseMobAudioCallActivity\n启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        type = intent.getIntExtra("key_video_type", 0);
        chatWith = intent.getStringExtra("key_chat_with");
        chatPerson = (ChatPerson) intent.getSerializableExtra("key_chat_with_person");
        // chatPerson is optional; when it is null, initValue fetches the doctor profile instead.
        return chatWith != null
                && type != 0;
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void initView() {
        answerButton = findViewById(R.id.answer);
        // The caller has nothing to answer, so only the callee keeps the answer button.
        if (type == TYPE_OUTGOING) {
            answerButton.setVisibility(View.GONE);
        }
        hungupButton = findViewById(R.id.gungup);
        callStateTextView = (TextView) findViewById(R.id.call_state);
        microphoneButton = (ImageView) findViewById(R.id.microphone);
        speakerButton = (ImageView) findViewById(R.id.speaker);
        chatPersonInfoLayout = (ViewGroup) findViewById(R.id.chat_person_info);
        chatPersonAvatar = (ImageView) findViewById(R.id.avatar);
        chatPersonNickname = (TextView) findViewById(R.id.nickname);
    }

    @Override
    protected void initValue() {
        if (chatPerson != null) {
            ImageLoader.displayImage(chatPerson.getAvatar(), chatPersonAvatar, ImageLoader.getCircle(R.drawable.default_touxiang));
            chatPersonNickname.setText(chatPerson.getNickname());
        } else {
            // The IM id is converted to the doctor id before the lookup; on failure or a null bean
            // the avatar and nickname views keep their layout defaults.
            doctorRequester.getDoctorById(mUserManager.getToken(), new EaseMobIDConvertor().imToHKofDoctor(chatWith), new OnGetDoctorListener() {
                @Override
                public void onGetDoctorSuccess(DoctorBean doctorBean) {
                    if (doctorBean != null) {
                        ImageLoader.displayImage(doctorBean.getPicPath(), chatPersonAvatar, ImageLoader.getCircle(R.drawable.default_touxiang));
                        chatPersonNickname.setText(doctorBean.getPersonName());
                    }
                }

                @Override
                public void onGetDoctorFail(Exception e) {

                }
            });
        }
        // Paired with removeCallStateChangeListener in onDestroy.
        EMClient.getInstance().callManager().addCallStateChangeListener(emCallStateChangeListener);
        // Both toggles flip from false to true here: voice transfer resumes and the speakerphone
        // turns on in MODE_IN_COMMUNICATION.
        changeMicrophoneState();
        changeSpeakerState();
    }

    private EMCallStateChangeListener emCallStateChangeListener = new EMCallStateChangeListener() {
        public void onCallStateChanged(CallState callState, final CallError fireError) {
            // Stored for every state, including NETWORK_UNSTABLE, so the hang-up button sees the
            // most recent error.
            callError = fireError;
            switch (callState) {
                case CONNECTING: // 正在呼叫对方
                    // playRinging first releases any previous player, so a repeated CONNECTING
                    // does not leave two ringtones running.
                    playRinging();
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callStateTextView.setText("正在连接对方");
                        }
                    });
                    break;
                case CONNECTED:
                    // A ringtone already started at CONNECTING keeps playing instead of
                    // restarting; if none is playing, one is started here.
                    if (mMediaPlayer == null || !mMediaPlayer.isPlaying()) {
                        playRinging();
                    }
                    // 正在等待对方接受呼叫申请（对方申请与你进行通话）
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (type == TYPE_OUTGOING) {
                                callStateTextView.setText("等待对方接听");
                            } else {
                                callStateTextView.setText("等待接听");
                            }
                        }
                    });
                    break;
                case ACCEPTED:
                    // On acceptance the ring stops, the answer button is hidden, the mic and
                    // speaker controls appear and the timer starts.
                    stopRinging();
                    // 双方已经建立连接
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callStateTextView.setText("接通成功");
                            answerButton.setVisibility(View.GONE);
                            microphoneButton.setVisibility(View.VISIBLE);
                            speakerButton.setVisibility(View.VISIBLE);
                            // The first tick runs one second later and shows 00:00:01.
                            mainThreadHandler.postDelayed(timeRunnable, 1000);
                        }
                    });
                    break;
                case DISCONNECTED: // 通话已中断
                    stopRinging();
                    Log.e("WR", fireError.toString());
                    // ERROR_NONE closes at once, REJECTED shows its text and then closes on the
                    // main thread, and any other error leaves the screen open with a status text;
                    // the hang-up button then only finishes, because callError is set and not
                    // ERROR_NONE.
                    if (fireError == CallError.ERROR_NONE) {
                        finish();
                    } else if (fireError == CallError.REJECTED) {
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callStateTextView.setText("对方已拒绝");
                                finish();
                            }
                        });
                    } else {
                        mainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callStateTextView.setText("对方不在线");
                            }
                        });
                    }
                    // The timer stops in every DISCONNECTED case, whichever branch ran.
                    mainThreadHandler.removeCallbacks(timeRunnable);
                    break;
                case NETWORK_UNSTABLE:
                    if (fireError == CallError.ERROR_NO_DATA) {

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initEvent() {
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    EMClient.getInstance().callManager().answerCall();
                } catch (EMNoActiveCallException e) {
                    e.printStackTrace();
                }
            }
        });
        hungupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While no error has been reported the call is ended through the SDK, and the
                // screen closes once DISCONNECTED with ERROR_NONE arrives; after an error there is
                // no call to end, so the screen just closes.
                if (callError == null || callError == EMCallStateChangeListener.CallError.ERROR_NONE) {
                    try {
                        EMClient.getInstance().callManager().endCall();
                    } catch (EMNoActiveCallException e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            }
        });
        microphoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMicrophoneState();
            }
        });

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeSpeakerState();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRinging();
        mainThreadHandler.removeCallbacks(timeRunnable);
        EMClient.getInstance().callManager().removeCallStateChangeListener(emCallStateChangeListener);
        // Resets the MODE_IN_COMMUNICATION set by the speaker toggles and clears any microphone
        // mute.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        if (doctorRequester != null) {
            doctorRequester.cancelAllRequest();
        }
        stopRinging();
    }

    private void call() {
        try {
            // The local user's info, serialized by mDataParser, travels with the call request as
            // its extension string.
            EMClient.getInstance().callManager().makeVoiceCall(chatWith,mDataParser.toDataStr( IMUtil.getLocalPersonInfo()));
            // After dialing, a "[语音通话]" text is posted to the chat: to chatWith for a single chat,
            // or to the group id when chatPerson carries one.
            if (chatPerson == null || StringUtil.isNull(chatPerson.getGroupId())) {
                HKEaseMobUtil.sendHKTextMessage(HKEaseMobChatFragment.getInstance(), chatWith, 0, "[语音通话]",
                        HKEaseMobChatFragment.getInstance().isCustomerService(), mUserManager.getToken(getActivity()));
            } else {
                HKEaseMobUtil.sendHKTextMessage(HKEaseMobChatFragment.getInstance(), chatPerson.getGroupId(), 0, "[语音通话]",
                        HKEaseMobChatFragment.getInstance().isCustomerService(), mUserManager.getToken(getActivity()));
            }
        } catch (EMServiceNotReadyException e) {
            // If the call service is not ready, makeVoiceCall throws before the chat message is
            // sent and the screen closes.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Adds one second per run, shows the total and reposts itself. removeCallbacks in the
     * DISCONNECTED branch or in onDestroy stops it.
     */
    private class TimeRunnable implements Runnable {

        @Override
        public void run() {
            callTimeInSecond++;
            callStateTextView.setText(getTimeString(callTimeInSecond));
            mainThreadHandler.postDelayed(timeRunnable, 1000);
        }
    }

    /**
     * Formats seconds as hh:mm:ss with two-digit padding; for example 3725 gives second 5, minute
     * 62 % 60 = 2 and hour 1, so "01:02:05", while hours past 99 print unpadded.
     */
    private String getTimeString(int time) {
        int second = time % 60;
        int minute = time / 60 % 60;
        int hour = time / 60 / 60;
        return (hour < 10 ? "0" + hour : String.valueOf(hour)) + ":"
                + (minute < 10 ? "0" + minute : String.valueOf(minute)) + ":"
                + (second < 10 ? "0" + second : String.valueOf(second));
    }

    /**
     * Flips between pausing and resuming voice transfer; the flag and icon change even if the SDK
     * call throws.
     */
    private void changeMicrophoneState() {
        if (microphoneOn) {
            try {
                EMClient.getInstance().callManager().pauseVoiceTransfer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            microphoneOn = false;
            microphoneButton.setImageResource(R.drawable.icon_microphone_off);
        } else {
            try {
                EMClient.getInstance().callManager().resumeVoiceTransfer();
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            microphoneOn = true;
            microphoneButton.setImageResource(R.drawable.icon_microphone_on);
        }
    }

    /**
     * The speakerOn flag and icon follow the toggle; the AudioManager work is delegated to
     * openSpeakerOn or closeSpeakerOn.
     */
    private void changeSpeakerState() {
        if (speakerOn) {
            closeSpeakerOn();
            speakerOn = false;
            speakerButton.setImageResource(R.drawable.icon_speaker_off);
        } else {
            openSpeakerOn();
            speakerOn = true;
            speakerButton.setImageResource(R.drawable.icon_speaker_on);
        }
    }

    /**
     * 打开扬声器
     */
    protected void openSpeakerOn() {
        try {
            // The speakerphone is switched on only if it is off, and the mode is set to
            // MODE_IN_COMMUNICATION either way.
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭扬声器
     */
    protected void closeSpeakerOn() {
        try {
            if (audioManager != null) {
                // Mirrors openSpeakerOn but turns the speakerphone off; the mode stays
                // MODE_IN_COMMUNICATION until onDestroy sets MODE_NORMAL.
                if (audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);

                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a looping player for the raw ringtone and starts it at once; MediaPlayer.create
     * returns null when it cannot build the player, which shows a toast and leaves mMediaPlayer
     * null.
     */
    public void playRinging() {
        stopRinging();
        mMediaPlayer = MediaPlayer.create(this, R.raw.sound_phone_call);
        if (mMediaPlayer == null) {
            Toast.makeText(this, "该铃声不存在，请重新选择", Toast.LENGTH_LONG).show();
            return;
        }
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
                mMediaPlayer.start();
            }
        });

    }

    /**
     * Stops, releases and clears the player; when mMediaPlayer is already null the call does
     * nothing, so the repeated calls in the listener and onDestroy are harmless.
     */
    public void stopRinging() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Volume keys move the music stream while the ringtone plays and the voice-call stream
     * otherwise, show the system volume UI and consume the key event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int streamType;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                streamType = AudioManager.STREAM_MUSIC;
                int current = audioManager.getStreamVolume(streamType);
                audioManager.setStreamVolume(streamType, current + 1, AudioManager.FLAG_SHOW_UI);
            } else {
                streamType = AudioManager.STREAM_VOICE_CALL;
                int current = audioManager.getStreamVolume(streamType);
                audioManager.setStreamVolume(streamType, current + 1, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                streamType = AudioManager.STREAM_MUSIC;
                int current = audioManager.getStreamVolume(streamType);
                audioManager.setStreamVolume(streamType, current - 1, AudioManager.FLAG_SHOW_UI);
            } else {
                streamType = AudioManager.STREAM_VOICE_CALL;
                int current = audioManager.getStreamVolume(streamType);
                audioManager.setStreamVolume(streamType, current - 1, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is consumed, so the screen closes only through the finish() calls in the listener, the
     * hang-up button or call().
     */
    @Override
    public void onBackPressed() {

    }


}
