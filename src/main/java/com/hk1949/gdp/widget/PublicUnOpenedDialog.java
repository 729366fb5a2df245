/*
 * Notice dialog with a title, a message and two buttons, sized to 80% of the screen width. By
 * default the cancel button dismisses the dialog. The confirm button has no action until
 * setButtonText2 gives it a label and a listener. hideButton removes the cancel button and its
 * divider for a single-button layout. The setters act on views found in the constructor, so they
 * can be called before or after show.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class PublicUnOpenedDialog extends Dialog {

    private TextView tvDialogTitle;
    private TextView tvContent;
    private View viewSplit;
    private Button btnCancel, btnConfirm;
    private Context mContext;

    public PublicUnOpenedDialog(Context context) {
        // A theme of 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
    }

    public PublicUnOpenedDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        // The layout must be set before initView and initEvent, because both of them look up views
        // inside it.
        setContentView(R.layout.dialog_unopened_service);
        initView();
        initEvent();
        initWindow();
    }

    private void initView() {
        tvDialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvContent = (TextView) findViewById(R.id.tv_dialog_content);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        viewSplit = findViewById(R.id.view_split);
    }

    private void initWindow() {
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // For example, a 720 px wide display gives (int) 576.0 = 576 px.
        lp.width = (int) (dm.widthPixels * 0.8);
        getWindow().setAttributes(lp);
    }

    public void setTextViewTitle(String text) {
        tvDialogTitle.setText(text);
    }

    public void setTextViewContent(String text) {
        tvContent.setText(text);
    }

    public void setTextContentColor(int color) {
        tvContent.setTextColor(color);
    }

    /**
     * The listener fully controls the confirm click. Nothing here dismisses the dialog, so the
     * listener must do that if it is needed.
     */
    public void setButtonText2(String text, View.OnClickListener listener) {
        btnConfirm.setText(text);
        btnConfirm.setOnClickListener(listener);
    }

    public void setCenter() {
        tvContent.setGravity(Gravity.CENTER);
    }

    /**
     * 设置cancel按钮的内容
     */
    public void setButtonText1(String text) {
        btnCancel.setText(text);
    }


    private void initEvent() {
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PublicUnOpenedDialog.this.dismiss();
            }
        });
    }

    /**
     * The cancel button and the divider are hidden together with GONE, so they take no space and
     * confirm is left alone.
     */
    public void hideButton() {
        btnCancel.setVisibility(View.GONE);
        viewSplit.setVisibility(View.GONE);
    }
}
