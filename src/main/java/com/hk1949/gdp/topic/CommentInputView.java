/*
 * A full-size overlay with a white input bar at its bottom. show() makes it visible, focuses the
 * EditText and asks for the keyboard. hide() closes the keyboard and sets the view to GONE. A
 * click on the overlay outside the bar calls hide(). "发送" calls send(), which passes trimmed,
 * non-empty text with mFriendsIdNo to the Delegate, then clears the field and hides.
 */
package com.hk1949.gdp.topic;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.utils.DensityUtil;

/**
 * 好友动态的评论输入层：盖满父布局，底部是输入框和"发送"。show() 弹出并打开键盘，点空白处或 hide() 收起；
 * 发送非空内容时交给 Delegate，并清空、收起。
 */
public class CommentInputView extends FrameLayout {

    /**
     * The only input. show, hide and send all work through it.
     */
    private EditText mEtComment;
    private Delegate mDelegate;
    /**
     * Sent with every comment. It is 0 if setFriendsIdNo was never called.
     */
    private long mFriendsIdNo;

    public CommentInputView(Context context) {
        super(context);
        init(context);
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // A click on the overlay area outside the bar closes the layer.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        int padding = (int) DensityUtil.fromDpToPx(8);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(padding, padding, padding, padding);
        // A clickable bar takes taps itself, so tapping around the input does not reach the
        // overlay's hide listener.
        bar.setClickable(true);
        mEtComment = new EditText(context);
        mEtComment.setHint("评论");
        // Width 0 with weight 1 gives the EditText all the width left beside "发送".
        bar.addView(mEtComment, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tvSend = new TextView(context);
        tvSend.setText("发送");
        tvSend.setTextColor(Color.parseColor("#FF3498DB"));
        tvSend.setPadding(padding * 2, padding, padding, padding);
        tvSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        bar.addView(tvSend);
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 要评论的动态。
     */
    public void setFriendsIdNo(long friendsIdNo) {
        mFriendsIdNo = friendsIdNo;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Focus comes first because showSoftInput targets the view that will receive input.
        mEtComment.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtComment, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the EditText's window token to close the keyboard before the view goes GONE.
        imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
        setVisibility(View.GONE);
    }

    private void send() {
        // Whitespace-only input is trimmed to empty. It returns early, so the text stays and the
        // layer stays open.
        String comment = mEtComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        if (mDelegate != null) {
            // With no delegate, the comment is dropped, but the field is still cleared and hidden.
            mDelegate.onCommentCreate(mFriendsIdNo, comment);
        }
        mEtComment.setText("");
        hide();
    }

    public interface Delegate {
        void onCommentCreate(long friendsIdNo, String comment);
    }
}
