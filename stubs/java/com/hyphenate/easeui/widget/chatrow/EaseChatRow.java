package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;

/**
 * Stand-in for EaseUI's EaseChatRow: the view of one message in the chat list. A subclass
 * inflates its content into this row and binds the message; the row adds the send-progress bar
 * and the failed-send mark under it, and passes taps on to the list's click listener.
 */
public abstract class EaseChatRow extends LinearLayout {

    /**
     * Taps on a message; onBubbleClick returns true when it handled the tap.
     */
    public interface MessageListItemClickListener {
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);
    }

    protected final LayoutInflater inflater;
    protected final Context context;
    protected final BaseAdapter adapter;
    protected final EMMessage message;
    protected final int position;
    protected ProgressBar progressBar;
    protected View statusView;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);
        onInflateView();
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar);
        ImageView failedMark = new ImageView(context);
        failedMark.setImageResource(android.R.drawable.stat_notify_error);
        failedMark.setVisibility(GONE);
        statusView = failedMark;
        addView(statusView);
        onFindViewById();
    }

    /**
     * Binds the message to the views and routes taps to the listener; a tap the listener does not
     * handle goes to the row's own onBubbleClick.
     */
    public void setUpView(final MessageListItemClickListener itemClickListener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener == null || !itemClickListener.onBubbleClick(message)) {
                    onBubbleClick();
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onBubbleLongClick(message);
                }
                return true;
            }
        });
        onSetUpView();
    }

    /**
     * Redraws the row on the main thread when the message's send finishes.
     */
    protected void setMessageSendCallback() {
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                updateView();
            }

            @Override
            public void onError(int code, String error) {
                updateView();
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    private void updateView() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUpdateView();
            }
        });
    }

    protected abstract void onInflateView();

    protected abstract void onFindViewById();

    protected abstract void onUpdateView();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}
