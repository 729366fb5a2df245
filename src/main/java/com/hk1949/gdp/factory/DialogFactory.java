/*
 * Static helpers that build, configure and show the app's dialogs, returning each one so callers
 * can attach more text or listeners after it is on screen. Each show method other than
 * showLoginHint creates a dialog, fills in any text it is given, calls show() and returns it.
 * Several wrap show() in a try/catch, so a failed show still returns a dialog that may not be on
 * screen. One static progress-dialog reference is shared through hideProgressDialog, and
 * createDialog builds Material loading dialogs with the shared theme.
 */
package com.hk1949.gdp.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.home.medicine.ui.dialog.DrugsDialog;
import com.hk1949.gdp.home.medicine.ui.dialog.UntowardEffectDialog;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.gdp.widget.MaterialLoadingProgressDialog;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.widget.NormalTitleContentDialog;
import com.hk1949.gdp.widget.NormalTitleTextViewDialog;
import com.hk1949.gdp.widget.WRDialog;

import java.util.List;

/**
 * 描述: Dialog工厂
 */


public class DialogFactory {

    /**
     * Static, so one progress dialog is shared by every caller; hideProgressDialog clears it to
     * null only after a successful dismiss.
     */
    private static BaseLoadingProgressDialog mProressDialog;
    // 本应用进度条主题
    private static int publicTheme = R.style.loading_progressdialog;

    /**
     * 跳转到登陆页面
     */
    protected static final int REQ_CODE_LOGIN = 10001;
    /**
     * Shows a notice whose only visible button opens the verification-code login screen with
     * request code REQ_CODE_LOGIN and then finishes the calling activity.
     */
    public static void showLoginHint(final Activity context) {
        final NormalDialog dialog = showNormalDialog(context,
                "登录后可使用完整功能！");
        // Hiding the first choice leaves the second button as the only action.
        dialog.getBtn_choice1().setVisibility(View.GONE);
        // With cancel disabled, back press and outside taps do not close the dialog, so the button
        // is the only way out.
        dialog.setCancelable(false);
        dialog.setChoiceTwoListener("我知道了", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is closed before its owner activity is finished a few lines below.
                dialog.cancel();
                Intent intent = new Intent();
                intent.setClass(context, VerifyCodeLoginActivity.class);
                context.startActivityForResult(intent, REQ_CODE_LOGIN);
                context.finish();
            }
        });
    }

    /**
     * 创建进度对话框（请保证只在主线程里执行）
     *
     * @param context 上下文
     * @param type    类型，仅支持"Material"，其余返回null
     */
    public static MaterialLoadingProgressDialog createDialog(Context context,
                                                             String type) {
        // The match is exact and case-sensitive: "Material" yields a dialog with the shared theme,
        // "material" or any other string yields null, and a null type throws NullPointerException
        // from equals.
        return type.equals("Material") ? new MaterialLoadingProgressDialog(context, getPublicTheme()) : null;
    }

    /**
     * Theme resource used by createDialog; the field is private and nothing in this class
     * reassigns it, so it stays R.style.loading_progressdialog.
     */
    public static int getPublicTheme() {
        return publicTheme;
    }

    public static void hideProgressDialog(Activity activity) {
        // All four checks must pass; if the activity is null or finishing, nothing is dismissed
        // and the reference is kept, so a later call can still dismiss it.
        if (mProressDialog != null && mProressDialog.isShowing() && activity != null &&!activity.isFinishing()) {
            mProressDialog.dismiss();
            // Dropping the reference makes the next call see null and do nothing.
            mProressDialog = null;
        }
    }

    /**
     * 带有确定按钮的Dialog
     */
    public static NormalDialog showNormalDialog(Context context, String title,
                                                View.OnClickListener listene) {
        // Shows without a try/catch, unlike the overloads without a listener, so an exception from
        // show() reaches the caller.
        final NormalDialog dialog = new NormalDialog(context);
        dialog.setTextViewContent(title);
        dialog.setChoiceTwoListener(null, listene);
        dialog.show();
        return dialog;
    }

    /**
     * 带有确定按钮的Dialog
     */
    public static NormalDialog showNormalDialog(Context context, String title,
                                                View.OnClickListener listene, String text) {
        // Same as the overload above but with caller-supplied text for the confirm button, e.g.
        // showNormalDialog(ctx, "Saved", listener, "OK").
        final NormalDialog dialog = new NormalDialog(context);
        dialog.setTextViewContent(title);
        dialog.setChoiceTwoListener(text, listene);
        dialog.show();
        return dialog;
    }

    /**
     * 带有确定和取消按钮的Dialog
     */
    public static WRDialog showWRDialog(Context context, String title,
                                        String content, View.OnClickListener listene) {
        // The listener is bound only to the second choice; nothing is set on the first choice
        // here.
        final WRDialog dialog = new WRDialog(context);
        dialog.setTextViewTitle(title);
        dialog.setTextViewContent(content);
        dialog.setChoiceTwoListener(null, listene);
        dialog.show();
        return dialog;
    }

    /**
     * 带有确定和取消按钮的Dialog
     */
    public static WRDialog showWRDialog(Context context, String title,
                                        String content) {
        // No listener is bound in this overload, so callers attach button handlers on the returned
        // dialog.
        final WRDialog dialog = new WRDialog(context);
        dialog.setTextViewTitle(title);
        dialog.setTextViewContent(content);
        // A failure in show() is printed and swallowed; the dialog is still returned even though
        // it may not be on screen.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 带有确定按钮的Dialog
     */
    public static NormalDialog showNormalDialog(Context context, String title) {
        // Content-only NormalDialog with no listener set; exceptions from show() are printed and
        // swallowed.
        final NormalDialog dialog = new NormalDialog(context);
        dialog.setTextViewContent(title);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 副作用dialog
     */
    public static UntowardEffectDialog showUntowardEffectDialog(
            Context context, List<String> sideEffect) {
        // The side-effect list goes straight to the dialog's constructor; this method does no null
        // or empty check on it.
        UntowardEffectDialog dialog = new UntowardEffectDialog(context,
                sideEffect);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 药物使用dialog
     */
    public static DrugsDialog showDrugsDialog(Context context, String title,
                                              String content, String unity) {
        DrugsDialog dialog = new DrugsDialog(context);
        dialog.setTextViewTitle(title);
        dialog.setTextViewContent(content);
        // Title, content and unit text are all set before show(), so the dialog appears already
        // filled in.
        dialog.setTextViewUnit(unity);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * 标题+内容Dialog（固定大小）
     */
    public static NormalTitleContentDialog showTitleContentDialog(
            Context context) {
        // Shown with no text set; the caller fills title and content on the returned dialog.
        NormalTitleContentDialog dialog = new NormalTitleContentDialog(context);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }


    /**
     * 标题+内容Dialog
     */
    public static NormalTitleTextViewDialog showTitleTextViewDialog(
            Context context) {
        // Shown empty, like showTitleContentDialog; the caller sets its text afterwards.
        NormalTitleTextViewDialog dialog = new NormalTitleTextViewDialog(context);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    /**
     * 标题+内容Dialog
     */
    public static WRDialog showNormalDialog(Context context,
                                            String title, String content) {
        // Despite its name this overload builds a WRDialog, just like showWRDialog(context, title,
        // content). A call such as showNormalDialog(ctx, "t", null) does not compile, because null
        // matches both this String overload and the OnClickListener one.
        WRDialog dialog = new WRDialog(context);
        dialog.setTextViewTitle(title);
        dialog.setTextViewContent(content);
        // Unlike the other wrapped calls, the catch here does not print the stack trace, so a
        // failed show leaves no trace.
        try {
            dialog.show();
        } catch (Exception e) {
        }
        return dialog;
    }

}
