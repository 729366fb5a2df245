package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for EaseUI's EaseVoiceRecorderView: the hint shown while the press-to-speak button is
 * held. There is no microphone here, so no voice file is made and the callback is never called.
 */
public class EaseVoiceRecorderView extends TextView {

    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    public EaseVoiceRecorderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setText("无法录音");
                setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            default:
                setVisibility(GONE);
                return true;
        }
    }
}
