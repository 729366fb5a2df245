/*
 * Shows a reward dialog with a points value, a content text, and two buttons whose labels,
 * backgrounds and click handlers the caller supplies. The two-argument constructor inflates
 * dialog_reward, binds the views and sizes the window, and the setters rely on views bound that
 * way.
 */
package com.hk1949.gdp.home.task.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.gdp.R;

public class RewardDialog extends Dialog {
    private Context mContext;


    private TextView tvPoint;
    private TextView tvContent;
    private Button btnCancel;
    private Button btnSure;

    public RewardDialog(Context context) {
        super(context);
    }

    public RewardDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_reward);
        initView();
        initWindow();
    }

    private void initView() {
        tvPoint = (TextView) findViewById(R.id.tv_point);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSure = (Button) findViewById(R.id.btn_sure);
    }

    private void initWindow() {
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog takes 80% of the screen width, e.g. 864 px on a 1080 px wide display, and its
        // height wraps the content.
        params.width = (int) (0.8 * metrics.widthPixels);
        getWindow().setAttributes(params);
    }

    public void setPoint(String point) {
        tvPoint.setText(point);
    }

    public void setContent(String content) {
        tvContent.setText(content);
    }


    /**
     * 已领还是领积分
     *
     * @param content
     */
    public void setSureBtnListener(String content, View.OnClickListener listener) {
        btnSure.setText(content);
        btnSure.setOnClickListener(listener);
    }

    public void setCancelListener(int res, View.OnClickListener listener) {
        // res is a drawable resource id used as the cancel button's background; no text is set on
        // that button here.
        btnCancel.setBackgroundResource(res);
        btnCancel.setOnClickListener(listener);
    }
}
