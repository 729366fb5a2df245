/*
 * Runs a single video call screen on top of the Hyphenate call manager, either placing an outgoing
 * call or waiting to answer an incoming one, as chosen by launch extras. onCreate first checks the
 * extras, then binds views, registers a call state listener and attaches both video surfaces, and
 * only then places an outgoing call. The listener drives the ringtone, the status text and an
 * elapsed-time ticker, and posts view updates to a Handler on the main looper. The microphone and
 * speaker toggles flip shared boolean flags. onDestroy unregisters the listener, stops the
 * ringtone and puts the audio mode back to normal.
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
import com.hyphenate.media.EMCallSurfaceView;

import java.io.IOException;

public class HKEaseMobVideoCallActivity extends NewBaseActivity {

    /**
     * Launch types read from the "key_video_type" extra; 0 is the default when the extra is absent
     * and counts as missing.
     */
    public static final int TYPE_INCOMING = 0x1;
    public static final int TYPE_OUTGOING = 0x2;

    private String chatWith;
    private int type;
    private ChatPerson chatPerson;

    /**
     * Both flags start false so that the first toggle calls in initValue switch voice transfer and
     * the speakerphone on and show the "on" icons.
     */
    private boolean microphoneOn = false;
    private boolean speakerOn = false;

    /**
     * Bound to the main looper so the call state listener can post view changes and the one-second
     * ticker.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    //volume controller
    protected AudioManager audioManager;
    private MediaPlayer mMediaPlayer;

    /**
     * A single shared instance, so removeCallbacks on DISCONNECTED cancels the same runnable that
     * keeps rescheduling itself.
     */
    private TimeRunnable timeRunnable = new TimeRunnable();

    private EMCallSurfaceView localSurface;
    private EMCallSurfaceView oppositeSurface;
    private View answerButton;
    private View hungupButton;
    private View changeCameraButton;
    private TextView callStateTextView;
    private ViewGroup chatPersonInfoLayout;

    private ImageView microphoneButton;
    private ImageView speakerButton;

    private ImageView chatPersonAvatar;
    private TextView chatPersonNickname;

    private DoctorRequester doctorRequester = new DoctorRequester();

    /**
     * Holds the error from the latest state callback; the hang-up button reads it to choose
     * between closing the screen and ending the call.
     */
    private EMCallStateChangeListener.CallError callError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_easemob_video_call);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The init steps run only when the launch extras are valid; otherwise a toast shows the
        // raw values and the screen closes.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();

            // The call is placed after initValue, so the listener and both surfaces are already
            // registered when the call starts.
            if (type == TYPE_OUTGOING) {
                call();
            }
        } else {
            Toast.makeText(this,
                    "HKEaseMobVideoCallActivity\n" +
                            "启动参数缺失\n" +
                            chatWith + "\n" +
                            type + "\n" + chatPerson,
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent intent = getIntent();
        // Any nonzero type passes the check, not just 1 or 2; for example, a type of 3 leaves the
        // answer button visible as for an incoming call, and no call is placed.
        type = intent.getIntExtra("key_video_type", 0);
        chatWith = intent.getStringExtra("key_chat_with");
        chatPerson = (ChatPerson) intent.getSerializableExtra("key_chat_with_person");
        // chatPerson may be null here; initValue then looks the peer up as a doctor instead.
        return chatWith != null && type != 0;
    }

    @Override
    protected void initView() {
        localSurface = (EMCallSurfaceView) findViewById(R.id.local_surface);
        // Keeps the local preview drawn above the full-screen remote surface.
        localSurface.setZOrderMediaOverlay(true);
        localSurface.setZOrderOnTop(true);
        oppositeSurface = (EMCallSurfaceView) findViewById(R.id.opposite_surface);

        answerButton = findViewById(R.id.answer);
        // An outgoing caller has nothing to answer; for an incoming call the button stays until
        // ACCEPTED hides it.
        if (type == TYPE_OUTGOING) {
            answerButton.setVisibility(View.GONE);
        }
        hungupButton = findViewById(R.id.gungup);
        changeCameraButton = findViewById(R.id.change_camera);
        callStateTextView = (TextView) findViewById(R.id.call_state);
        microphoneButton = (ImageView) findViewById(R.id.microphone);
        speakerButton = (ImageView) findViewById(R.id.speaker);

        chatPersonInfoLayout = (ViewGroup) findViewById(R.id.chat_person_info);
        chatPersonAvatar = (ImageView) findViewById(R.id.avatar);
        chatPersonNickname = (TextView) findViewById(R.id.nickname);
    }

    @Override
    protected void initValue() {
        // A passed-in person fills the avatar and nickname at once; otherwise the IM id is
        // converted to a doctor id and fetched with the user's token.
        if (chatPerson != null) {
            ImageLoader.displayImage(
                    chatPerson.getAvatar(),
                    chatPersonAvatar,
                    ImageLoader.getCircle(R.drawable.default_touxiang));
            chatPersonNickname.setText(chatPerson.getNickname());
        } else {
            doctorRequester.getDoctorById(
                    mUserManager.getToken(),
                    new EaseMobIDConvertor().imToHKofDoctor(chatWith),
                    new OnGetDoctorListener() {
                        @Override
                        public void onGetDoctorSuccess(DoctorBean doctorBean) {
                            // A null bean or a failed request leaves the avatar and nickname at
                            // their layout defaults.
                            if (doctorBean != null) {
                                ImageLoader.displayImage(
                                        doctorBean.getPicPath(),
                                        chatPersonAvatar,
                                        ImageLoader.getCircle(R.drawable.default_touxiang));
                                chatPersonNickname.setText(doctorBean.getPersonName());
                            }
                        }

                        @Override
                        public void onGetDoctorFail(Exception e) {

                        }
                    });
        }
        // Registered before any call is placed; onDestroy removes the same listener instance.
        EMClient.getInstance().callManager().addCallStateChangeListener(emCallStateChangeListener);
        EMClient.getInstance().callManager().setSurfaceView(localSurface, oppositeSurface);

        // Starting from false, these two toggles resume voice transfer, turn the speakerphone on
        // and set both icons to "on".
        changeMicrophoneState();
        changeSpeakerState();
    }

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
                // After an error has been reported, the screen simply closes. Otherwise endCall is
                // asked to end the call, and the DISCONNECTED callback with ERROR_NONE then
                // finishes the activity. If no call is active, the exception is only printed and
                // the screen stays open.
                if (callError != null && callError != EMCallStateChangeListener.CallError.ERROR_NONE) {
                    finish();
                } else {
                    try {
                        EMClient.getInstance().callManager().endCall();
                    } catch (EMNoActiveCallException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        changeCameraButton.setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                EMClient.getInstance().callManager().switchCamera();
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
    protected void initRequest() {

    }

    private EMCallStateChangeListener emCallStateChangeListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(final EMCallStateChangeListener.CallState callState, final EMCallStateChangeListener.CallError error) {
            // Stored before the switch so the hang-up button always sees the most recent error,
            // including the one that arrives with DISCONNECTED.
            callError = error;
            Log.e("O_O", callState.toString() + " : " + error.toString());

            switch (callState) {
                case CONNECTING: // 正在连接对方
                    // playRinging releases any existing player first, so repeated CONNECTING
                    // callbacks do not stack ringtones.
                    playRinging();
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callStateTextView.setText("正在连接对方");
                        }
                    });
                    break;
                case CONNECTED: // 双方已经建立连接
                    // The ringtone started on CONNECTING keeps playing; a new one starts only if
                    // none is playing.
                    if (!(mMediaPlayer != null && mMediaPlayer.isPlaying())) {
                        playRinging();
                    }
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

                case ACCEPTED: // 电话接通成功
                    stopRinging();
                    // View changes are posted to the main looper because they touch widgets from
                    // inside the SDK callback.
                    mainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callStateTextView.setText("接通成功");
                            chatPersonInfoLayout.setVisibility(View.GONE);
                            answerButton.setVisibility(View.GONE);
                            microphoneButton.setVisibility(View.VISIBLE);
                            speakerButton.setVisibility(View.VISIBLE);
                            // The first tick comes one second after acceptance, so the timer shows
                            // 00:00:01 after one second of talk.
                            mainThreadHandler.postDelayed(timeRunnable, 1000);
                        }
                    });
                    break;
                case DISCONNECTED: // 电话断了

                    stopRinging();

                    // A clean disconnect closes the screen at once. A rejection shows its text and
                    // then closes. Any other error keeps the screen open with the offline text,
                    // and the next hang-up press then finishes, because callError is no longer
                    // ERROR_NONE.
                    if (error == EMCallStateChangeListener.CallError.ERROR_NONE) {
                        finish();
                    } else if (error == EMCallStateChangeListener.CallError.REJECTED) {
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


                    // Runs for every disconnect branch, so the elapsed-time text stops updating
                    // once the call ends.
                    mainThreadHandler.removeCallbacks(timeRunnable);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRinging();
        EMClient.getInstance().callManager().removeCallStateChangeListener(emCallStateChangeListener);
        // The speaker toggles leave the mode set to MODE_IN_COMMUNICATION, so the normal mode and
        // an unmuted microphone are restored here.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setMicrophoneMute(false);
        if(doctorRequester != null){
            doctorRequester.cancelAllRequest();
        }
        // The second call does nothing, because the first one cleared mMediaPlayer.
        stopRinging();
    }

    private void call() {
        try {
            // The local person's info is serialized by mDataParser and sent along with the call,
            // next to the peer's IM id.
            EMClient.getInstance().callManager().makeVideoCall(
                    chatWith,
                    mDataParser.toDataStr(IMUtil.getLocalPersonInfo()));
            // A "[视频通话]" text notice goes to the one-to-one chat, or to the group when chatPerson
            // has a group id. It is sent through the current chat fragment with the user's token.
            if (chatPerson == null || StringUtil.isNull(chatPerson.getGroupId())){
                HKEaseMobUtil.sendHKTextMessage(
                        HKEaseMobChatFragment.getInstance(),
                        chatWith, 0, "[视频通话]",
                        HKEaseMobChatFragment.getInstance().isCustomerService(),
                        mUserManager.getToken(getActivity()));
            } else {
                HKEaseMobUtil.sendHKTextMessage(
                        HKEaseMobChatFragment.getInstance(),
                        chatPerson.getGroupId(), 0, "[视频通话]",
                        HKEaseMobChatFragment.getInstance().isCustomerService(),
                        mUserManager.getToken(getActivity()));
            }
        } catch (EMServiceNotReadyException e) {
            // If the call service is not ready, the call cannot start, so the screen closes.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Counts seconds since ACCEPTED; only TimeRunnable increments it.
     */
    private int callTimeInSecond;

    /**
     * Formats seconds as zero-padded hours, minutes and seconds. For example, 3725 gives second 5
     * and "05", then 62 minutes gives minute 2 and "02", then 1 hour gives "01", so the result is
     * "01:02:05". Hours do not wrap, so 360000 seconds gives "100:00:00".
     */
    private String getTimeString(int timeInSecond){
        String second = timeInSecond % 60 < 10 ? "0" + timeInSecond % 60
                : String.valueOf(timeInSecond % 60);
        timeInSecond = timeInSecond / 60;
        String minute = timeInSecond % 60 < 10 ? "0" + timeInSecond % 60
                : String.valueOf(timeInSecond % 60);
        timeInSecond = timeInSecond / 60;
        String hour = timeInSecond < 10 ? "0" + timeInSecond
                : String.valueOf(timeInSecond);
        return hour + ":" + minute + ":" + second;
    }

    /**
     * Adds one second, shows the new time, then schedules itself again one second later, until
     * DISCONNECTED removes it.
     */
    private class TimeRunnable implements Runnable{
        @Override
        public void run() {
            callTimeInSecond++;
            callStateTextView.setText(getTimeString(callTimeInSecond));
            mainThreadHandler.postDelayed(timeRunnable, 1000);
        }
    }

    /**
     * The flag and the icon flip even when the SDK call throws, so the icon follows the flag, not
     * the actual transfer state.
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
     * Flips speakerOn and the icon after routing audio through the open or close helper below.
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
        // The speakerphone is set only when it differs, but the mode is forced to
        // MODE_IN_COMMUNICATION on every call; any exception is printed and swallowed.
        try {
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭扬声器
     */
    protected void closeSpeakerOn() {
        // Same as openSpeakerOn, but with a null check on audioManager; the communication mode is
        // kept while the speakerphone is switched off.
        try {
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playRinging() {
        // A new player replaces any previous one on each call; the previous one is released first.
        // Null means the resource could not be loaded, so the call goes on without ringing.
        stopRinging();
        mMediaPlayer = MediaPlayer.create(this, R.raw.sound_phone_call);
        if (mMediaPlayer == null) {
            Toast.makeText(this, "该铃声不存在，请重新选择", Toast.LENGTH_LONG).show();
            return;
        }
        mMediaPlayer.setLooping(true);
        try {
            mMediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mMediaPlayer.start();
                    }
                });
        mMediaPlayer.start();
    }

    /**
     * Setting the field to null makes later calls do nothing, and makes isPlaying checks elsewhere
     * see "not ringing".
     */
    public void stopRinging() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    /**
     * 音量键：正在播放铃声时调节铃声音量，否则调节通话音量
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are always consumed here. They step the music stream by one while the
        // ringtone plays, and the voice-call stream otherwise, with the system volume UI shown.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 判断是否在播放音乐，如果正在播放，则控制当前播放的音量
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + 1, AudioManager.FLAG_SHOW_UI);
            } else {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current + 1, AudioManager.FLAG_SHOW_UI);
            }
            return true;

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current - 1, AudioManager.FLAG_SHOW_UI);
            } else {
                int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, current - 1, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty so the back key cannot leave the call screen; it closes only through hang-up,
     * call end or a failed start.
     */
    @Override
    public void onBackPressed() {

    }
}
