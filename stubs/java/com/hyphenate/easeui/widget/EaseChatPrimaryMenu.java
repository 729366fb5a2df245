package com.hyphenate.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for EaseUI's primary chat input row: a press-to-speak button, the text field, the
 * "+" button that shows the extra actions, and the send button.
 */
public class EaseChatPrimaryMenu extends LinearLayout {

    private final Button speakButton;
    private final EditText editText;
    private final Button moreButton;
    private final Button sendButton;

    /**
     * All four controls show at once here, while the library's row uses a voice toggle to swap the
     * text field and the press-to-speak button.
     */
    public EaseChatPrimaryMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        speakButton = new Button(context);
        speakButton.setText("按住说话");
        addView(speakButton);
        editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        moreButton = new Button(context);
        moreButton.setText("+");
        addView(moreButton);
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(sendButton);
    }

    public EditText getEditText() {
        return editText;
    }

    Button getSpeakButton() {
        return speakButton;
    }

    Button getMoreButton() {
        return moreButton;
    }

    Button getSendButton() {
        return sendButton;
    }
}
