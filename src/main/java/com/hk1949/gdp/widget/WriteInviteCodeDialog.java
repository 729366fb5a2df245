/*
 * Shows an invite-code entry dialog, posts the typed code to the server, and closes the dialog
 * once the server reports success. The constructor inflates the layout, binds its views and sets
 * the window width, then init() wires the request listener and both buttons. Pressing the first
 * button checks that the field is not empty, opens a progress dialog and posts a JSON body. The
 * response callbacks hide that progress dialog through the shared mProressDialog field. The public
 * setters can replace button text and listeners, including the submit listener installed by
 * init().
 */
package com.hk1949.gdp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteInviteCodeDialog extends Dialog{


    private Activity mActivity;
    private Button btn_choice1;
    private Button btn_choice2;
    private TextView tx_content;
    private LayoutInflater mInflater;
    private View lay_buttons;
    private View v_bottom,lay_single_cancel;//没有取消按钮时的第二个按钮背景view
    /**
     * Holds the progress dialog so hideProgressDialog can close it; showProgressDialog closes any
     * one still showing before it creates a new one, so at most one is tracked.
     */
    private BaseLoadingProgressDialog mProressDialog;
    private EditText etCode;

    //提交邀请码请求
    private JsonRequestProxy rqCommitCode;

    /**
     * Default listener for the second button; the isShowing check here and the one in dismiss()
     * both guard against closing a dialog that is already gone.
     */
    private View.OnClickListener dissmiss = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isShowing()) {
                dismiss();

            }
        }
    };

    public TextView getContentTextView(){
        return tx_content;
    }
    @Override
    public void dismiss() {
       // Calling super only while showing makes repeated dismiss() calls (for example a success
       // callback arriving after the user closed the dialog) do nothing.
       if(isShowing()){
           super.dismiss();
       }
    }
    public Button getBtn_choice1() {
        return btn_choice1;
    }

    public Button getBtn_choice2() {
        return btn_choice2;
    }

    /**
     * init() must run after the findViewById calls, because it attaches listeners to the buttons
     * bound here.
     */
    public WriteInviteCodeDialog(Activity context, int theme) {
        super(context, theme);
        this.mActivity = context;
        mInflater = LayoutInflater.from(context);

        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.dialog_write_invite_code, null);

        tx_content = (TextView) layout.findViewById(R.id.tx_content);
        btn_choice1 = (Button) layout.findViewById(R.id.btn_choice1);
        btn_choice2 = (Button) layout.findViewById(R.id.btn_choice2);
        etCode = (EditText) layout.findViewById(R.id.etCode);
        lay_buttons = layout.findViewById(R.id.lay_buttons);
        v_bottom = layout.findViewById(R.id.v_bottom);
        lay_single_cancel = layout.findViewById(R.id.lay_single_cancel);
        setContentView(layout, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));

        // 设置dialog的宽度为当前手机屏幕宽度的80%
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the width to 80% of the display width in pixels, truncated to an int; for example a
        // 1080 px wide display gives 864 px.
        lp.width = (int) (displayMetrics.widthPixels * 0.8); // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        init();

    }

    /**
     * Uses the dialog_warn style; mActivity is already set by the delegated constructor.
     */
    public WriteInviteCodeDialog(Activity context) {
        this(context, R.style.dialog_warn);
        this.mActivity = context;
    }

    private void init() {
        // The proxy is created once per dialog and reused for every submit press.
        rqCommitCode = new JsonRequestProxy(URL.commitInviteCode());
        rqCommitCode.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResult(final String result) {
                // The progress dialog is hidden before the result is parsed, so it closes whether
                // or not the submit succeeded.
                hideProgressDialog(getContext());
                // Objects.toString(x, null) returns null when JsonUtil.getSuccess returns null and
                // x.toString() otherwise, so only a non-null return counts as success.
                String data = java.util.Objects.toString(JsonUtil.getSuccess(getContext(), result), null);

                if(data != null){
                    ToastFactory.showToast(getContext(), "已提交");
                    dismiss();
                }
            }

            @Override
            public void onResponseError(String error) {
                hideProgressDialog(getContext());
                // Passes the server error together with a fixed network-error message to the toast
                // helper.
                ToastFactory.showToast(getContext(),error, "网络异常");
            }

            @Override
            public void onResponseLocal(String result) {

            }
        });
        btn_choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code stops the handler here, before any progress dialog or request is
                // started.
                if (StringUtil.isNull(etCode.getText().toString())) {
                    ToastFactory.showToast(getContext(),"邀请码不能为空");
                    return;
                }
                // The progress dialog is not cancelable, so it stays up until a response callback
                // or the JSONException branch hides it.
                showProgressDialog(mActivity, false, "请稍等...");
                // Cancels any earlier request on the same proxy before posting a new one, so a
                // second press does not leave two submits outstanding.
                rqCommitCode.cancel();
                JSONObject params = new JSONObject();
                try {
//                    inviteType 0 是填写邀请码
                    params.put("inviteType",0);
                    params.put("invitedphone", UserManager.getInstance(getContext()).getMobilePhone());
                    params.put("inviteCode", etCode.getText().toString());
                    params.put("personIdNo", UserManager.getInstance().getPersonId());
                    rqCommitCode.post(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgressDialog(getContext());
                }
            }
        });
        btn_choice2.setOnClickListener(dissmiss);
    }

    public void setTextViewContent(int resId) {
        tx_content.setText(resId);
    }

    public void setTextViewContent(String content) {
        tx_content.setText(content);
    }

    /**
     * 设置选择按钮1相关参数
     *
     * @param resId
     * @param listener
     */
    public void setChoiceOneButton(int resId, View.OnClickListener listener) {
        // -1 means "keep the current text" and a null listener keeps the current one. A non-null
        // listener replaces the submit handler from init().
        if (resId != -1) {
            btn_choice1.setText(resId);
        }
        if (listener != null) {
            btn_choice1.setOnClickListener(listener);
        }
    }

    /**
     * 设置选择按钮2相关参数
     * Set Choice2 Btn.
     *
     * @param resId
     * @param listener
     */
    public void setChoiceTwoListener(int resId, View.OnClickListener listener) {
        // Same sentinels as setChoiceOneButton, applied to the second button; a non-null listener
        // replaces the default dismiss listener.
        if (resId != -1) {
            btn_choice2.setText(resId);
        }
        if (listener != null) {
            btn_choice2.setOnClickListener(listener);
        }
    }

    public void setChoiceTwoListener(String resId, View.OnClickListener listener) {
        // A null string keeps the current text; a null listener keeps the current one.
        if (resId != null) {
            btn_choice2.setText(resId);
        }
        if (listener != null) {
            btn_choice2.setOnClickListener(listener);
        }
    }

    public void setChoiceOneButton(String resId, View.OnClickListener listener) {
        // A null string keeps the current text; a non-null listener replaces the submit handler.
        if (resId != null) {
            btn_choice1.setText(resId);
        }
        if (listener != null) {
            btn_choice1.setOnClickListener(listener);
        }
    }

    /**
     * 隐藏按钮部分，底部四角全为圆角。
     */
    public void hideButtons() {
        // With the button row gone, v_bottom is shown in its place as the dialog's white bottom
        // edge, with 5 dp radii converted to pixels.
        lay_buttons.setVisibility(View.GONE);
        //四角全为圆角
        v_bottom.setVisibility(View.VISIBLE);
        v_bottom.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.WHITE,0,0,DensityUtil.fromDpToPx(5),DensityUtil.fromDpToPx(5)));
    }

    /**
     * 显示单独的取消按钮
     */
    public void showSingleCancelBtn() {
        // Shows the standalone cancel area and hides v_bottom, the view that hideButtons() turns
        // on.
        lay_single_cancel.setVisibility(View.VISIBLE);
        v_bottom.setVisibility(View.GONE);
    }



    public void showProgressDialog(Context context, boolean isCancelable, String message) {
        try {
            // A progress dialog that is still showing is closed first, so repeated calls do not
            // stack spinners.
            if (mProressDialog != null && mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }
            mProressDialog = new BaseLoadingProgressDialog(context, R.style.loading_progressdialog);
            mProressDialog.setCancelable(isCancelable);
            mProressDialog.setProgressDialogJint(message);
            // Both branches call show(), so behaviour is the same on every API level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mProressDialog.show();
            } else {
                mProressDialog.show();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog(Context context) {
        //加载框正在显示时将其隐藏
        if (mProressDialog != null && mProressDialog.isShowing()) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }

    }



}
