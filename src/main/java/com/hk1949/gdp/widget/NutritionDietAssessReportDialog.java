/*
 * Shows a diet nutrition report and fills its diet values from a server request. Callers must call
 * setActivity and setGroupData, then initRQs, then rqAccess. rqAccess reads the activity, the
 * group bean and the request proxy, and the response listener uses the activity to hide its
 * progress dialog. rqAccess posts every breakfast, lunch and dinner item as one list. The response
 * then writes protein, calories, carbohydrate and fat into the diet text views.
 */
package com.hk1949.gdp.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.NutritionDietGroupBean;
import com.hk1949.gdp.bean.NutritionDietItemBean;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饮食营养评估报告 Dialog
 */
public class NutritionDietAssessReportDialog extends Dialog {

	/**
	 * Created with no arguments, so it posts to the looper of the thread that builds the dialog.
	 * It is used to hide the progress dialog after a delay.
	 */
	private Handler mHandler = new Handler();

	private LayoutInflater mInflater;

	BaseActivity mActivity;
	NutritionDietGroupBean mNutritionDietGroupBean;
	JsonRequestProxy rqAccess;

	ImageButton ibClose;
	TextView tvDietProtein;
	TextView tvAgetProtein;
	TextView tvDietEnergy;
	TextView tvAgeEnergy;
	TextView tvDietFat;
	TextView tvAgeFat;
	TextView tvDietCar;
	TextView tvAgeCar;
	TextView tvHint;

	public void setActivity(BaseActivity activity) {
		this.mActivity = activity;
	}

	public BaseActivity getActivity() {
		return mActivity;
	}

	@Override
	public void dismiss() {

		if (isShowing()) {
			super.dismiss();
		}
	}

	public NutritionDietAssessReportDialog(Context context, int style) {
		super(context, style);
		mInflater = LayoutInflater.from(context);
		LinearLayout layView = (LinearLayout) mInflater.inflate(
				R.layout.dialog_access_nutrition_report_withoutage, null);
		// setContentView runs before the findViewById calls below, because Dialog.findViewById
		// searches the window content set here.
		setContentView(layView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT));

		ibClose = (ImageButton) layView.findViewById(R.id.ibClose);
		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvDietProtein = (TextView) findViewById(R.id.tvDietProtein);
		tvAgetProtein = (TextView) findViewById(R.id.tvAgetProtein);
		tvDietEnergy = (TextView) findViewById(R.id.tvDietEnergy);
		tvAgeEnergy = (TextView) findViewById(R.id.tvAgeEnergy);
		tvDietFat = (TextView) findViewById(R.id.tvDietFat);
		tvAgeFat = (TextView) findViewById(R.id.tvAgeFat);
		tvDietCar = (TextView) findViewById(R.id.tvDietCar);
		tvAgeCar = (TextView) findViewById(R.id.tvAgeCar);
		tvHint = (TextView) findViewById(R.id.tvHint);

		WindowManager windowManager = getWindow().getWindowManager();
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (metric.widthPixels * .8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		getWindow().setAttributes(lp);

		init();
	}

	public NutritionDietAssessReportDialog(Context context) {
		this(context, R.style.dialog_warn);
	}

	private void init() {

	}

	public void initRQs() {
		rqAccess = new JsonRequestProxy(URL.queryNutritionAccess(UserManager
				.getInstance(getContext()).getToken()));
		rqAccess
				.setJsonResponseListener(new CommonJsonResponseListener2(
						mActivity) {

					@Override
					public void onResponse(JSONObject data) {
						// The progress dialog is hidden 1000 ms after a response, on both the
						// success path and the error path, whatever the parsing does.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mActivity.hideProgressDialog();
							}
						}, 1000);
						if (data != null) {
							try {
								// All four strings are read before any text is set, so a missing
								// key throws JSONException and leaves every view unchanged.
								data = data.getJSONObject("data");
								String protein = data.getString("protein");
								String calories = data.getString("calories");
								String carbohydrate = data
										.getString("carbohydrate");
								String fat = data.getString("fat");
								// When StringUtil.isNull reports a value as null, the view shows
								// "0" instead.
								tvDietProtein
								.setText(StringUtil.isNull(protein) ? "0"
										: protein);
								tvDietEnergy
								.setText(StringUtil.isNull(calories) ? "0"
										: calories);
								tvDietCar
								.setText(StringUtil.isNull(carbohydrate) ? "0"
										: carbohydrate);
								tvDietFat
								.setText(StringUtil.isNull(fat) ? "0"
										: fat);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onResponseError(String failInfo) {
						super.onResponseError(failInfo);
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mActivity.hideProgressDialog();
							}
						}, 1000);
					}

				});
	}

	public void rqAccess() {
		// rqAccess must already be set by initRQs, or this cancel call fails; mActivity must be
		// set by setActivity before the progress dialog is shown.
		mActivity.showProgressDialog();
		rqAccess.cancel();
		try {
			JSONObject params = new JSONObject();
			// recipeIngredientList
			JSONArray listArr = new JSONArray();
			// The three meal lists are flattened, in breakfast, lunch, dinner order, into one
			// recipeIngredientList. For example, 2 breakfast, 1 lunch and 0 dinner items give a
			// 3-element array.
			for (NutritionDietItemBean bean : mNutritionDietGroupBean
					.getBreakfastList()) {
				JSONObject obj = new JSONObject();
				obj.put("recipeIdNo", bean.getRecipeIdNo());
				// Each weight must be a decimal integer string. Integer.parseInt throws
				// NumberFormatException otherwise, and only JSONException is caught here.
				obj.put("recipeWeight", Integer.parseInt(bean.getWeight()));
				listArr.put(obj);
			}
			for (NutritionDietItemBean bean : mNutritionDietGroupBean
					.getLunchList()) {
				JSONObject obj = new JSONObject();
				obj.put("recipeIdNo", bean.getRecipeIdNo());
				obj.put("recipeWeight", Integer.parseInt(bean.getWeight()));
				listArr.put(obj);
			}
			for (NutritionDietItemBean bean : mNutritionDietGroupBean
					.getDinnerList()) {
				JSONObject obj = new JSONObject();
				obj.put("recipeIdNo", bean.getRecipeIdNo());
				obj.put("recipeWeight", Integer.parseInt(bean.getWeight()));
				listArr.put(obj);
			}
			params.put("recipeIngredientList", listArr);
			Logger.e("params "+params.toString());
			rqAccess.post(params);
		} catch (JSONException e) {
			// On a JSON build error, the progress dialog shown above is hidden at once and no
			// request is posted.
			mActivity.hideProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the reference to the bean; rqAccess reads its lists at call time, so changes made
	 * before that call are sent.
	 */
	public void setGroupData(NutritionDietGroupBean groupData) {
		this.mNutritionDietGroupBean = groupData;
	}
}
