/*
 * Hides the soft keyboard using the window token of a given EditText, or of whichever view holds
 * focus in an Activity. Shows it after making an EditText focusable and focused.
 */
package com.hk1949.gdp.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘的显示和收起。
 */
public class KeyBoardUtil {

    public static void hideKeyBoard(EditText editText) {
        hideKeyBoard(editText.getContext(), editText);
    }

    public static void hideKeyBoard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was shown implicitly or explicitly.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * 收起界面上当前焦点所在输入框的键盘。
     */
    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * 让输入框取得焦点并弹出键盘。
     */
    public static void showKeyBoard(Context context, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // The view must hold focus for showSoftInput to take effect. SHOW_IMPLICIT is a request
        // that the system may decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
