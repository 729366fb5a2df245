/*
 * Base screen class that the app's activities extend. onCreate keeps the screen on, makes the
 * status bar translucent and transparent-tinted, and creates the user manager and a loading
 * dialog. onStart then sizes a placeholder view to the status bar height. The progress-dialog
 * helpers, sendRQ and onDestroy share the single mProressDialog field. The permission flow stores
 * a callback and pairs checkPermissionForAndroidM with onRequestPermissionsResult through request
 * code 21. The header helpers look up views by fixed ids and swallow exceptions, so layouts
 * without those views still work.
 */
package com.hk1949.gdp.base;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.Apputil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Request code that refuseGuide passes when it opens the login screen.
	 */
	protected static final int REQ_CODE_LOGIN = 10001;
	/**
	 * Shared by every show/hide helper. hideProgressDialog and onDestroy set it to null, and most
	 * show overloads replace it with a fresh instance.
	 */
	public BaseLoadingProgressDialog mProressDialog;
	public Handler mHandler = new Handler();
	/**
	 * Read in onCreate and onStart. A subclass must change it before calling super.onCreate for
	 * the change to affect the translucent status bar.
	 */
	public boolean setTranslucent = true;
	/**
	 * When true, a rightward swipe handled in onTouchEvent acts like the back button.
	 */
	public boolean scrollToFinish = false;
	public UserManager mUserManager;
	protected DataParser mDataParser = DataParserFactory.getDataParser();
	/**
	 * Overwritten on each checkPermissionForAndroidM call, so only the most recent caller receives
	 * the result.
	 */
	public PermissionCallBack permissionCallBack;


	public interface PermissionCallBack {
		public void onSuccess();
		public void onFailed();
	}

	/**
	 * android M 申请权限
	 *
	 * @param permission
	 * @param callBack
	 */
	public void checkPermissionForAndroidM(String[] permission, PermissionCallBack callBack) {
		// The callback is stored before the early return. On API 23+, a null or empty array then
		// triggers neither onSuccess nor onFailed.
		setPermissionCallBack(callBack);
		if (Build.VERSION.SDK_INT >= 23) {
			if (permission == null || permission.length == 0){
				return;
			}

			// Collects only the permissions not yet granted. With CAMERA already granted, asking
			// for CAMERA and STORAGE requests STORAGE alone.
			List<String> permissionList = new ArrayList<>();
			for (int i = 0; i < permission.length; i++){
				if (checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED){
					permissionList.add(permission[i]);
				}
			}

			if (!permissionList.isEmpty()){
				// Code 21 must match the check in onRequestPermissionsResult, or the result goes
				// to super and the callback is never invoked.
				requestPermissions(permissionList.toArray(new String[permissionList.size()]), 21);
			} else {
				//都具有权限
				if (permissionCallBack != null){
					permissionCallBack.onSuccess();
				}
			}
		} else {
			// Below API 23, permissions are granted at install time, so success is reported
			// immediately.
			if (permissionCallBack != null){
				permissionCallBack.onSuccess();
			}
		}
	}

	public void setPermissionCallBack(PermissionCallBack callBack) {
		this.permissionCallBack = callBack;
	}

	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Request code 21 matches the one sent by checkPermissionForAndroidM. If the result
		// array is empty, the request was interrupted and onFailed is called.
		if (requestCode == 21){
			// A single denied entry makes the whole request fail. For example, two granted and one
			// denied results lead to onFailed.
			boolean flag = grantResults.length > 0;
			for(int i = 0;i<permissions.length;i++){
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//选择了“始终允许”
					Logger.e("permission", "已获取权限" + permissions[i]);
				} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//没有选择“始终允许”，包括“禁止”和"询问"
					Logger.e("permission", "未获取权限" + permissions[i]);
					flag = false;
				}
			}

			if (flag){
				if (permissionCallBack != null){
					permissionCallBack.onSuccess();
				}
			} else {
				if (permissionCallBack != null){
					permissionCallBack.onFailed();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Applied to every screen that extends this class.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (setTranslucent) {
			if (Build.VERSION.SDK_INT >= 19) {//4.4或4.4以上系统
				setTranslucentStatus(true);
			}
		}
		// The fully transparent tint lets the layout's own v_status_bar_bg view, coloured in
		// setStatusBarBGHeight, show behind the status bar.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		tintManager.setStatusBarTintColor(0x00000000);
		// getToken depends on this assignment, so it must not be called before onCreate.
		mUserManager = UserManager.getInstance(getActivity());
		mProressDialog = new BaseLoadingProgressDialog(this,R.style.loading_progressdialog);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed, and Apputil cancels the request proxies tied to this activity,
		// before the field is cleared.
		hideProgressDialog();
		Apputil.cancelAllRequestProxy(getActivity());
		mProressDialog = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Bugtags.onResume(this);
	}

	/**
	 * X position from the last ACTION_DOWN, used as the swipe start on ACTION_UP.
	 */
	float lastX;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				break;

			case MotionEvent.ACTION_UP:
				float x = event.getX();
				float dis = x - lastX;
				Logger.e("滑动距离 "+dis);
				DisplayMetrics metrics = ScreenUtil.getScreenMetrics(getWindowManager());
				Logger.e("屏幕宽度 "+metrics.widthPixels);
				// The threshold is one fifth of the screen width and rightward only. On a 1080 px
				// wide screen it is 216 px, so a 250 px swipe finishes the screen and a leftward
				// (negative) distance never does. Only touches not consumed by child views reach
				// this method.
				if (metrics.widthPixels/5f <= dis){
					if (scrollToFinish) {
						onBackPressed();
					}
				}
				break;
		}

		return super.onTouchEvent(event);
	}

	public void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// The flag is set or cleared with bit operations, so the window's other flags are left
		// unchanged.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform's status bar dimension and returns 0 if it is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (setTranslucent) {
			// Runs after onCreate, where subclasses set their content view, so the placeholder
			// view already exists if the layout has one.
			setStatusBarBGHeight();
		}
	}

	private void setStatusBarBGHeight() {
		try {
			Logger.e("mars", "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4或4.4以上系统
				// If the layout has no v_status_bar_bg, findViewById returns null and the
				// exception is caught below.
				ViewGroup.LayoutParams lp = findViewById(R.id.v_status_bar_bg).getLayoutParams();
				lp.height = getStatusBarHeight();
				findViewById(R.id.v_status_bar_bg).setLayoutParams(lp);
				findViewById(R.id.v_status_bar_bg).setBackgroundColor(Color.parseColor("#1B82D2"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Bugtags.onPause(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is passed to Bugtags before normal dispatch.
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}

	public void showProgressDialog(String info, boolean touchNotUndo, DialogInterface.OnCancelListener listener) {
		// This overload reuses an existing dialog instead of replacing it. It also sets the cancel
		// listener on every call.
		if (mProressDialog == null) {
			createNewProgressDialog();
		}
		mProressDialog.setCancelable(touchNotUndo);
		mProressDialog.setProgressDialogJint(info);
		mProressDialog.setOnCancelListener(listener);
		mProressDialog.show();
	}

	public void showProgressDialog(String info, boolean touchNotUndo) {
		// Dismisses any dialog already showing and builds a new one before it is configured.
		createNewProgressDialog();
		mProressDialog.setCancelable(touchNotUndo);
		mProressDialog.setProgressDialogJint(info);
		mProressDialog.show();
	}

	public void showProgressDialog(String info, boolean flag, boolean touchUandfind) {
		createNewProgressDialog();
		mProressDialog.setCancelable(flag);
		// Separates back-button cancelling (flag) from cancelling by a touch outside the dialog
		// (touchUandfind).
		mProressDialog.setCanceledOnTouchOutside(touchUandfind);
		mProressDialog.setProgressDialogJint(info);
		mProressDialog.show();
	}

	public void showProgressDialog(String info) {
		createNewProgressDialog();
		mProressDialog.setCancelable(true);
		mProressDialog.setProgressDialogJint(info);
		mProressDialog.show();
	}

	public void showProgressDialog() {
		createNewProgressDialog();
		mProressDialog.setCancelable(true);
		mProressDialog.setProgressDialogJint("请稍等");
		mProressDialog.show();
	}

	public void hideProgressDialog() {
		// The field is cleared only when the dialog is showing. A created but hidden dialog stays
		// in place.
		if (mProressDialog != null && mProressDialog.isShowing()) {
			mProressDialog.dismiss();
			mProressDialog=null;
		}
	}

	/**
	 * Stores the new dialog in mProressDialog and also returns it.
	 */
	private BaseLoadingProgressDialog createNewProgressDialog() {
		if (mProressDialog != null) {
			if (mProressDialog.isShowing()) {
				mProressDialog.dismiss();
			}
			mProressDialog = null;
		}
		mProressDialog = new BaseLoadingProgressDialog(getActivity(), R.style.loading_progressdialog);
		return mProressDialog;
	}

	public BaseLoadingProgressDialog getProressDialog(){
		return mProressDialog;
	}

	/**
	 * Returns true in guide mode so the caller can stop. The dialog shows only its second button,
	 * which opens VerifyCodeLoginActivity for a result under REQ_CODE_LOGIN.
	 */
	public boolean refuseGuide() {
		if (AppConfig.isGuideMode()) {
			final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
			dialog.getBtn_choice1().setVisibility(View.GONE);
			dialog.setChoiceTwoListener("我知道了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
					startActivityForResult(intent, REQ_CODE_LOGIN);
				}
			});
			return true;
		}
		return false;
	}

	public void setTitle(String type_name) {
		// Exceptions are swallowed, so screens without tx_top_title are left unchanged.
		try {
			((TextView) findViewById(R.id.tx_top_title)).setText(type_name);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public RadioButton findRadioButton(int id){
		return (RadioButton) findViewById(id);
	}

	public TextView findTextView(int id){
		return (TextView) findViewById(id);
	}

	public EditText findEditText(int id){
		return (EditText) findViewById(id);
	}

	public ListView findListView(int id){
		return (ListView) findViewById(id);
	}

	public ImageView findImageView(int id){
		return (ImageView) findViewById(id);
	}

	public Button findButton(int id){
		return (Button) findViewById(id);
	}

	/**
	 * Uses the manager created in onCreate.
	 */
	public String getToken() {
		return mUserManager.getToken();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void showNetWorkError() {
		ToastFactory.showToast(getActivity(), "网络异常");
	}

	public void showJsonAnalysisError() {
		ToastFactory.showToast(getActivity(), "解析失败");
	}

	/**
	 * Passes the raw response to JsonUtil.getSuccess with this activity as context.
	 */
	public JSONObject getSussessJSON(String result) {
		return JsonUtil.getSuccess(getActivity(), result);
	}

	public ImageView getRightImageView() {
		return (ImageView) findViewById(R.id.iv_top_right);
	}

	public TextView getRightTextView() {
		return findTextView(R.id.tv_right_text);
	}

	public void sendRQ(JsonRequestProxy proxy, JSONObject jsonObject) {
		// Shows the default cancelable dialog, cancels any request still in flight on this proxy,
		// then posts the JSON body. Dismissing the dialog is left to the response handling.
		showProgressDialog();

		proxy.cancel();
		proxy.post(jsonObject.toString());
	}

	public void sendRQ(JsonRequestProxy proxy, JSONArray jsonArray) {
		showProgressDialog();

		proxy.cancel();
		proxy.post(jsonArray.toString());
	}

	public void sendRQ(JsonRequestProxy proxy, HashMap<String, String> params) {
		showProgressDialog();

		proxy.cancel();
		proxy.post(params);
	}
	
	public static boolean isNull(String str) {
		// Matches "null" in any letter case: "Null" and "" return true, while " " returns false.
		return str == null || str.length() == 0 || "NULL".equals(str.toUpperCase()) ;
	}

	/**
	 * 设置右边图标
	 * 
	 * @param rid
	 * @param listener
	 */
	public void setRightImg(int rid, OnClickListener listener) {
		// Any lookup or cast failure is silently ignored, leaving the header unchanged.
		try {
			((ImageView) findViewById(R.id.iv_top_right)).setImageResource(rid);
			findViewById(R.id.iv_top_right).setOnClickListener(listener);
			findViewById(R.id.iv_top_right).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置右边第二个图标
	 *
	 * @param rid
	 * @param listener
	 */
	public void setRightImg1(int rid, OnClickListener listener) {
		try {
			((ImageView) findViewById(R.id.iv_top_right1)).setImageResource(rid);
			findViewById(R.id.iv_top_right1).setOnClickListener(listener);
			findViewById(R.id.iv_top_right1).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}


	public void setRightIcon(int rid, OnClickListener listener) {
		// Sets the icon's listener but makes its container lay_right_text visible rather than the
		// icon view itself.
		try {
			((ImageView) findViewById(R.id.iv_top_icon)).setImageResource(rid);
			findViewById(R.id.iv_top_icon).setOnClickListener(listener);
			findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	public void setRightIcon(int rid) {
		try {
			((ImageView) findViewById(R.id.iv_top_icon)).setImageResource(rid);
			findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}

	public void setLeftImageButtonListener(OnClickListener listener) {
		try {
			findViewById(R.id.iv_top_left_layout).setOnClickListener(listener);
		} catch (Exception e) {
		}
	}

	public void showToast(String text) {
		ToastUtil.showToast(getActivity(), text);
	}

	public void setRightText(String text, OnClickListener listener) {
		try {
			((TextView) findViewById(R.id.tv_right_text)).setText(text);
			findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_right_text).setOnClickListener(listener);
		} catch (Exception e) {
		}
	}

	public void setRightText(String text) {
		try {
			((TextView) findViewById(R.id.tv_right_text)).setText(text);
			findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}
	}


	public void setLayoutRight(OnClickListener listener) {
		try {
			findViewById(R.id.lay_right_text).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_right_text).setOnClickListener(listener);
		} catch (Exception e) {
		}
	}


	public void setEditFocusListener(EditText editText) {
		// Without a hint there is nothing to restore, so no listener is attached.
		if (TextUtils.isEmpty(editText.getHint())){
			return;
		}
		// The tag keeps the original hint so mEditTextListener can put it back when focus leaves.
		editText.setTag(editText.getHint());
		editText.setOnFocusChangeListener(mEditTextListener);
	}

	public OnFocusChangeListener mEditTextListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View editText, boolean hasFocus) {
			// Views that setEditFocusListener never tagged are ignored.
			if (editText.getTag() == null) {
				return;
			}
			if (hasFocus) {
				((EditText) editText).setHint("");
			} else {
				((EditText) editText).setHint((String) editText.getTag());
			}
		}
	};

	/**
	 * Shared listener that closes this screen, for use on back buttons.
	 */
	public OnClickListener finishActivity = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Gives the same intent as startNewIntent. Neither starts an activity; callers launch the
	 * returned intent.
	 */
	public Intent makeNewIntent(Class clazz) {
		return new Intent(getActivity(), clazz);
	}

	public Intent startNewIntent(Class clazz) {
		return new Intent(this, clazz);
	}

	public Intent startIntent(Class clazz) {
		Intent intent = new Intent(this, clazz);
		// CLEAR_TOP makes an existing instance of the target come forward, finishing the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * Lets anonymous inner classes reach the activity without using BaseActivity.this.
	 */
	public BaseActivity getActivity() {
		return this;
	}
}
