/*
 * Builds the notice dialog entirely in code: a 4dp color bar, a centered title, a scrolling body
 * and a dismiss text, stacked vertically in a window 85% of the screen wide and 60% high. Callers
 * fill it after construction through the setters below. Each setter only updates its own view, so
 * they can be called in any order and repeated while the dialog shows.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hk1949.gdp.utils.DensityUtil;

/**
 * 自诊结果中"警示""贴士"等条目的说明弹框：顶部色条、标题、可滚动的正文（可含 HTML 标记）和"知道了"按钮。
 */
public class InqueryProblemDialog extends Dialog {

    private final View mColorBar;
    private final TextView mTvTitle;
    private final TextView mTvContent;

    public InqueryProblemDialog(Context context, int theme) {
        // The theme is passed straight through and gives the window its look.
        super(context, theme);
        int padding = (int) DensityUtil.fromDpToPx(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        mColorBar = new View(context);
        root.addView(mColorBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) DensityUtil.fromDpToPx(4)));

        mTvTitle = new TextView(context);
        mTvTitle.setTextSize(18);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setPadding(padding, padding, padding, padding / 2);
        root.addView(mTvTitle);

        ScrollView scrollView = new ScrollView(context);
        mTvContent = new TextView(context);
        mTvContent.setPadding(padding, 0, padding, padding);
        scrollView.addView(mTvContent);
        // Height 0 with weight 1 gives the scroll view whatever the fixed dialog height leaves
        // after the bar, title and button, so long text scrolls and the button stays visible.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        TextView tvOk = new TextView(context);
        tvOk.setText("知道了");
        tvOk.setGravity(Gravity.CENTER);
        tvOk.setPadding(padding, padding, padding, padding);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; there is no callback for this button.
                dismiss();
            }
        });
        root.addView(tvOk);
        // The size is fixed, e.g. 918 x 1152 px on a 1080 x 1920 screen.
        setContentView(root, new ViewGroup.LayoutParams((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6)));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle so the text goes to this custom title view instead of the
        // window title.
        mTvTitle.setText(title);
    }

    /**
     * @param color 标题文字颜色（颜色值）
     */
    public void setTitleColor(int color) {
        // Takes a color value, while setViewColor takes a resource id, so passing an id here gives
        // an arbitrary color.
        mTvTitle.setTextColor(color);
    }

    /**
     * @param colorResId 顶部色条的颜色（颜色资源）
     */
    public void setViewColor(int colorResId) {
        // The id is resolved through the dialog's context, and Resources.getColor throws if the id
        // is not a color resource.
        mColorBar.setBackgroundColor(getContext().getResources().getColor(colorResId));
    }

    /**
     * 显示正文，正文可以是纯文字，也可以含简单的 HTML 标记。
     */
    public void loadView(String content) {
        // Null becomes empty text; any other string is parsed as HTML, so plain text containing <
        // or & is read as markup.
        mTvContent.setText(content == null ? "" : Html.fromHtml(content));
    }
}
