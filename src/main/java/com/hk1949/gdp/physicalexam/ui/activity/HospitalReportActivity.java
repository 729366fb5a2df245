/*
 * Loads one health examination report by visit id and shows it on two tabs, a summary conclusion
 * and a list of exam items, each in its own fragment. onCreate reads the launch extras and
 * restores the fragments by tag after recreation. It then binds the views, opens the summary tab,
 * and builds and posts the report request. The response handler parses the report with Gson, turns
 * each item info into a DictPhysicalItem in mDatas, and pushes the text, items and recheck hint
 * into the fragments. setTab pushes the same data again whenever a tab is shown later.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.bean.ItemInfoBean;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.fragment.HospitalReportPhysicalItemFragment;
import com.hk1949.gdp.physicalexam.ui.fragment.HospitalReportSummaryFragment;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalReportActivity extends BaseActivity implements View.OnClickListener {
	// 摘要或者详情
	HospitalReportSummaryFragment hospitalReportSummaryFragment;
	HospitalReportPhysicalItemFragment hospitalReportPhysicalItemFragment;

	/**
	 * Stays null until a report is parsed; setTab checks it to decide whether there is data to
	 * push.
	 */
	HealthReport mEditBean;
	View laySummary, layItems,
			layItemBottom, laySummaryBottom;
	TextView tvSummary, tvItems, tvDate;
	ImageView ivHead, ivShowOrHideScrollView, ivGender, ivMenu;
	TextView tvName, tvHospitalName;
	String[] tabs = new String[] { "总检结论", "体检项目" };
	/**
	 * Taken from the intent, with -1 when the extra is missing; it goes into the request URL and
	 * back to the caller on send.
	 */
	int visitIdNo = -1;
	/**
	 * Item entries in response order, cleared and refilled on each response and shared with both
	 * fragments and the item list screen.
	 */
	ArrayList<DictPhysicalItem> mDatas = new ArrayList<DictPhysicalItem>();
	private boolean isFromMessage;
	String physicalPackage;

	/**
	 * Position 0 maps to the summary fragment and 1 to the item fragment, titles come from tabs,
	 * and any other position gives null.
	 */
	FragmentPagerAdapter mViewPagerAdaper = new FragmentPagerAdapter(getSupportFragmentManager()) {
		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return hospitalReportSummaryFragment;
			}
			if (position == 1) {
				return hospitalReportPhysicalItemFragment;
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	};

    public HealthReport getmEditBean() {
        return mEditBean;
    }

    public void setmEditBean(HealthReport mEditBean) {
        this.mEditBean = mEditBean;
    }
    public ArrayList<DictPhysicalItem> getmDatas() {
        return mDatas;
    }

    public void setmDatas(ArrayList<DictPhysicalItem> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		visitIdNo = getIntent().getIntExtra("visitIdNo", -1);
		isFromMessage = getIntent().getBooleanExtra("isFromMessage", false);
		physicalPackage= getIntent().getStringExtra("physicalPackage");
		setContentView(R.layout.activity_hospital_report);
		setLeftImageButtonListener(finishActivity);
		// Fragments must be restored before initViews, because setTab(0) there adds a new summary
		// fragment only when the field is still null.
		initFragments(savedInstanceState);
		initViews();
		// The request object must exist before rqRecord posts it.
		initRQs();
		rqRecord();
	}

	private void initFragments(Bundle savedInstanceState) {
		// After recreation the fragment manager already holds both fragments under these tags, so
		// they are looked up rather than created twice.
		if (savedInstanceState != null) {
			hospitalReportSummaryFragment = (HospitalReportSummaryFragment) getSupportFragmentManager().findFragmentByTag("hospitalReportSummaryFragment");
			hospitalReportPhysicalItemFragment = (HospitalReportPhysicalItemFragment) getSupportFragmentManager().findFragmentByTag(
							"hospitalReportPhysicalItemFragment");
		}

	}

	JsonRequestProxy rqRecord;
	private void rqRecord() {

		showProgressDialog();
		rqRecord.post();
	}
	private void initRQs() {
		rqRecord = new JsonRequestProxy(
				URL.queryReportByVisitId(visitIdNo,
						mUserManager.getToken()));
		// A null response is ignored. A JSON or other exception is printed and ends the handler at
		// that step, leaving views and fragments as far as they were filled.
		rqRecord.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {
			@Override
			public void onResponse(JSONObject response) {

				if (response != null) {
					try {
						JSONObject data = response.getJSONObject("data");
						Gson g = new Gson();

						mEditBean = g.fromJson(data.toString(), HealthReport.class);
						mDatas.clear();
						if (mEditBean != null) {

							mEditBean.getItemInfos().isEmpty();
							// Copies each item info's own fields onto its DictPhysicalItem,
							// creating one when absent, so the shared list carries units, codes,
							// group, results and flags.
							for (ItemInfoBean infoBean : mEditBean.getItemInfos()) {
								if (infoBean.getItemDict() == null)
									infoBean.setItemDict(new DictPhysicalItem());
								infoBean.getItemDict().setUnits(infoBean.getItemUnit());
								infoBean.getItemDict().setItemCode(infoBean.getItemCode());
								infoBean.getItemDict().setItemName(infoBean.getItemName());
                                infoBean.getItemDict().setLocalAutoIdNo(infoBean.getAutoIdNo());
                                infoBean.getItemDict().setExceptionSign(infoBean.getExceptionSign());
                                infoBean.getItemDict().setResultType(infoBean.getResultType());
                                infoBean.getItemDict().setItemGroupCode(infoBean.getItemGroupCode());
                                infoBean.getItemDict().setItemGroupName(infoBean.getItemGroupName());
                                infoBean.getItemDict().setClinicalName(infoBean.getClinicalName());
                                infoBean.getItemDict().setClinicalType(infoBean.getClinicalType());
                                infoBean.getItemDict().setReferenceScope(infoBean.getReferenceScope());
                                infoBean.getItemDict().setResultPrompt(infoBean.getResultPrompt());
                                infoBean.getItemDict().setSummarySign(infoBean.getSummarySign());
                                infoBean.getItemDict().setQualitativeResult(infoBean.getQualitativeResult());
                                infoBean.getItemDict().setQuantityResult(infoBean.getQuantityResult());
								mDatas.add(infoBean.getItemDict());
							}
							// The item list menu appears only when the report has at least one
							// item.
							if (!mDatas.isEmpty()) {
								ivMenu.setVisibility(View.VISIBLE);
							}
							displayMemberInfo(mEditBean);

							// 摘要
							if (!StringUtil.isNull(mEditBean
									.getPhysicalSummary()))
								mEditBean.setPhysicalSummary(mEditBean
										.getPhysicalSummary().replaceAll(
												"\\r", "\n"));
							// Carriage returns become newlines, as for the summary above, so
							// "a\r\nb" ends up as "a\n\nb".
							if (!StringUtil
									.isNull(mEditBean.getPhysicalAdvice()))
								mEditBean.setPhysicalAdvice(mEditBean
										.getPhysicalAdvice().replaceAll(
												"\\r", "\n"));
							// setTab(0) in initViews always creates the summary fragment, so it is
							// non-null by the time a response arrives.
							hospitalReportSummaryFragment.setExceptionListView(mDatas);
							hospitalReportSummaryFragment.setSummary(mEditBean.getPhysicalSummary());
							hospitalReportSummaryFragment.setAdvice(mEditBean.getPhysicalAdvice());
							// 复查
							if (StringUtil.isNull(mEditBean
									.getRecheckDate())
									&& (StringUtil.isNull(mEditBean.getRecheckDays())
									|| Integer.parseInt(mEditBean
											.getRecheckDays()) == 0)) {
								// The hint is hidden only when there is no recheck date and
								// recheck days are empty or "0"; days "7" shows it. A non-numeric
								// days value throws here and the catch below skips the rest.
								hospitalReportSummaryFragment.setRecheckHint(false);
							} else
								hospitalReportSummaryFragment
										.setRecheckHint(true);

							// 体检项目页尚未创建时，切换到该页会再填充数据
							if (hospitalReportPhysicalItemFragment != null) {
								hospitalReportPhysicalItemFragment.setFirstCatogeries(mDatas);
							}

							// Success is reported as soon as a report is parsed, so the caller
							// gets RESULT_OK even if the user leaves with back.
							setResult(RESULT_OK);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initViews() {
		ivShowOrHideScrollView = findImageView(R.id.ivShowOrHideScrollView);
		ivShowOrHideScrollView.setOnClickListener(this);
		ivHead = findImageView(R.id.ivHead);
		ivGender = findImageView(R.id.ivGender);
		tvDate = findTextView(R.id.tvDate);
		tvHospitalName = findTextView(R.id.tvHospitalName);
		tvName = findTextView(R.id.tvName);

		laySummary = findViewById(R.id.laySummary);
		layItems = findViewById(R.id.layItems);
		layItemBottom = findViewById(R.id.layItemBottom);
		laySummaryBottom = findViewById(R.id.laySummaryBottom);
		tvSummary = findTextView(R.id.tvSummary);
		tvItems = findTextView(R.id.tvItem);
		laySummary.setOnClickListener(this);
		layItems.setOnClickListener(this);
		ivMenu = findImageView(R.id.ivMenu);
		ivMenu.setOnClickListener(this);
		setTab(0);

		if(isFromMessage){
			// When opened from a message, this button returns visitIdNo with RESULT_OK to the
			// caller.
			setRightText("发送", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("visitIdNo", visitIdNo);
					setResult(RESULT_OK, intent);
					finish();
				}
			});

		}
	}

	private void displayMemberInfo(HealthReport bean) {
		// The name is followed by two spaces and the sex, or shown alone when the sex is empty.
		tvName.setText(mEditBean.getPersonName()
				+ (TextUtils.isEmpty(bean.getSex()) ? "" : "  " + bean.getSex()));

		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		// The value is treated as epoch milliseconds; any formatting error is swallowed and tvDate
		// keeps its text.
		long physicalDateTime = mEditBean.physicalDateTime;
		try {
			tvDate.setText("日期:" + format.format(new Date(physicalDateTime)));
		} catch (Exception e) {
		}
		tvHospitalName.setText(mEditBean.getHospitalName());
	}

	/**
	 * Restyles the two headers, then in separate transactions hides the other fragment and shows
	 * this one. On first use it adds the fragment under the tag initFragments looks up, and hiding
	 * keeps each fragment's state.
	 */
	private void setTab(int index) {

		FragmentManager fm = getSupportFragmentManager();
		int blue = getResources().getColor(R.color.blue_1);
		if (index == 0) {
			// 显示总检结论的fragment
			tvSummary.setTextColor(blue);
			laySummaryBottom.setBackgroundColor(blue);
			tvItems.setTextColor(getResources().getColor(R.color.black_text));
			layItemBottom.setBackgroundColor(getResources().getColor(
					R.color.transparent));


			if (hospitalReportPhysicalItemFragment != null) {

				fm.beginTransaction().hide(hospitalReportPhysicalItemFragment).commit();
				Logger.e("hide hospitalReportPhysicalItemFragment");
			}

			if (hospitalReportSummaryFragment != null) {


				Logger.e("show hospitalReportSummaryFragment");
				fm.beginTransaction().show(hospitalReportSummaryFragment).commit();
			} else {

				Logger.e("add hospitalReportSummaryFragment");
				hospitalReportSummaryFragment = new HospitalReportSummaryFragment();

				fm.beginTransaction().add(R.id.layFragment, hospitalReportSummaryFragment, "hospitalReportSummaryFragment").commit();
			}

			// After the response, showing the summary tab pushes the current report again. A
			// non-numeric days value leaves noRecheckDays false, so the hint is shown.
			if (mEditBean != null) {
				hospitalReportSummaryFragment.setExceptionListView(mDatas);
				hospitalReportSummaryFragment.setSummary(mEditBean.getPhysicalSummary());
				hospitalReportSummaryFragment.setAdvice(mEditBean.getPhysicalAdvice());
				// Like the response handler, this check treats empty or zero recheck days as "no
				// recheck" when there is no recheck date.
				boolean noRecheckDays = StringUtil.isNull(mEditBean.getRecheckDays());
				if (!noRecheckDays) {
					try {
						noRecheckDays = Integer.parseInt(mEditBean.getRecheckDays()) == 0;
					} catch (NumberFormatException e) {
					}
				}
				if (StringUtil.isNull(mEditBean.getRecheckDate())
						&& noRecheckDays) {
					hospitalReportSummaryFragment.setRecheckHint(false);
				} else
					hospitalReportSummaryFragment.setRecheckHint(true);
			}


		} else {
			tvSummary.setTextColor(getResources().getColor(R.color.black_text));
			laySummaryBottom.setBackgroundColor(getResources().getColor(R.color.transparent));
			tvItems.setTextColor(blue);
			layItemBottom.setBackgroundColor(blue);

			if (hospitalReportSummaryFragment != null) {

				fm.beginTransaction().hide(hospitalReportSummaryFragment).commit();
				Logger.e("hide hospitalReportSummaryFragment");
			}

			if (hospitalReportPhysicalItemFragment != null) {

				fm.beginTransaction().show(hospitalReportPhysicalItemFragment).commit();
				Logger.e("show hospitalReportPhysicalItemFragment");
			} else {

				Logger.e("add hospitalReportPhysicalItemFragment");
				hospitalReportPhysicalItemFragment = new HospitalReportPhysicalItemFragment();
				fm.beginTransaction().add(R.id.layFragment, hospitalReportPhysicalItemFragment, "hospitalReportPhysicalItemFragment").commit();
			}

			// This fills an item fragment first created after the response, which the handler
			// skipped because it was null then.
			if (mEditBean != null) {
				hospitalReportPhysicalItemFragment.setFirstCatogeries(mDatas);
			}

		}


	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Up means the item fragment's scroll view is visible, matching the toggle in onClick.
	 */
	public void setArrowUp(boolean up) {
		if (up) {
			ivShowOrHideScrollView.setImageResource(R.drawable.p_up);
		} else {
			ivShowOrHideScrollView.setImageResource(R.drawable.p_down);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			// Request code 6 is matched in onActivityResult, and mDatas travels as a serializable
			// extra.
			Intent intent = new Intent(getActivity(), HospitalReportItemListActivity.class);
			intent.putExtra("datas", mDatas);
			startActivityForResult(intent, 6);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;

		case R.id.ivShowOrHideScrollView:
			// The first tap brings the item tab forward. Once it is shown, later taps toggle its
			// scroll view and flip the arrow to match.
			if(hospitalReportPhysicalItemFragment==null|| hospitalReportPhysicalItemFragment.isHidden()){
				setTab(1);
			}else if (hospitalReportPhysicalItemFragment.isScrollViewVisible()){
						hospitalReportPhysicalItemFragment.setScrollViewVisible(false);
						setArrowUp(false);
			}else{

				hospitalReportPhysicalItemFragment.setScrollViewVisible(true);
				setArrowUp(true);
			}
			break;

		case R.id.laySummary:
			// 显示摘要
			setTab(0);
			break;
		case R.id.layItems:
			// 显示详情
			setTab(1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 6 && resultCode == RESULT_OK) {
			final DictPhysicalGroup group = (DictPhysicalGroup) data.getSerializableExtra("group");
			if(group!=null){
				// setTab(1) creates the item fragment if needed, so setSelection always has a
				// target; both run on mHandler after 100 ms.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						setTab(1);
						hospitalReportPhysicalItemFragment.setSelection(group);
					}
				},100);

			}
		}
	}
}
