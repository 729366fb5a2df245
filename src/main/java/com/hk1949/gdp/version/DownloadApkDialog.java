/*
 * Builds the download progress dialog in code, with no layout file: a title, a horizontal bar from
 * 0 to 100, a percent label and a cancel text, stacked vertically. setProgress pushes each value
 * into both the bar and the label. The cancel text and the back key both go through notifyCancel.
 * A registered listener therefore takes over cancelling completely, and without one the dialog
 * cancels itself.
 */
package com.hk1949.gdp.version;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.utils.DensityUtil;

/**
 * 下载新版本安装包的进度对话框：进度条、百分比和"取消下载"。点取消（或返回键）时回调 OnEventListener.onCancel，
 * 由调用方停止下载并关闭对话框。
 */
public class DownloadApkDialog extends Dialog {

    private final ProgressBar mProgressBar;
    private final TextView mTvProgress;
    private OnEventListener mOnEventListener;

    public DownloadApkDialog(Context context) {
        super(context, R.style.dialog_warn);
        // 20dp in pixels is the outer padding and, halved, the gap above the cancel text.
        int padding = (int) DensityUtil.fromDpToPx(20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);
        TextView tvTitle = new TextView(context);
        tvTitle.setText("正在下载新版本");
        tvTitle.setTextSize(16);
        root.addView(tvTitle);
        // The horizontal style attribute is required; the plain constructor gives an indeterminate
        // spinner that shows no progress value.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(100);
        root.addView(mProgressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mTvProgress = new TextView(context);
        mTvProgress.setGravity(Gravity.END);
        root.addView(mTvProgress);
        TextView tvCancel = new TextView(context);
        tvCancel.setText("取消下载");
        tvCancel.setGravity(Gravity.CENTER);
        tvCancel.setPadding(0, padding / 2, 0, 0);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyCancel();
            }
        });
        root.addView(tvCancel);
        // The width is 80% of the screen, e.g. 864 px on a 1080 px screen, and the height follows
        // the content.
        setContentView(root, new ViewGroup.LayoutParams((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only outside touches are blocked here; the back key goes to notifyCancel through
        // onBackPressed below.
        setCanceledOnTouchOutside(false);
        // Makes the label read "0%" from the start instead of being empty.
        setProgress(0);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    /**
     * @param progress 0 到 100
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The label prints the raw value, so callers keep it within 0 to 100 for the bar and the
        // text to agree.
        mTvProgress.setText(progress + "%");
    }

    @Override
    public void onBackPressed() {
        // Not calling super stops the default cancel, so the back key takes the same path as the
        // cancel text.
        notifyCancel();
    }

    private void notifyCancel() {
        // With a listener set the dialog stays open; closing it is the listener's job.
        if (mOnEventListener != null) {
            mOnEventListener.onCancel();
        } else {
            cancel();
        }
    }

    public interface OnEventListener {
        void onCancel();
    }
}
