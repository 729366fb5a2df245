/*
 * Shows a paged list of body-composition records read from the local database, one row per record
 * with weight, fat, water, muscle, bone, metabolism and BMI values. onActivityCreated gets the
 * database manager and loads page one. Pull-down resets pageNo to 1 and reloads, and pull-up loads
 * the next page; pageNo is shared by the loader, the delete paths and the server response handler.
 * Each row can delete its record, open the reminder screen, or edit symptoms, which are sent to
 * the server when possible and otherwise saved locally as unsynced. initRQs builds the request
 * proxies, whose replies update the same list and adapter.
 */
package com.hk1949.gdp.device.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.device.bmi.data.db.BmiDBManager;
import com.hk1949.gdp.device.bmi.data.model.BMI;
import com.hk1949.gdp.device.bmi.ui.service.BMISynchronizeService;
import com.hk1949.gdp.device.data.model.LightDeviceData;
import com.hk1949.gdp.device.remind.RemindManageActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.utils.NumberUtil;
import com.hk1949.gdp.widget.ChooseSymptomsDialog;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BFLogFragment extends BaseFragment{

	/** 控件 */
	private PullToRefreshListView listView;
	View layEmpty;

	/** Listview相关 */
	private ArrayList<BMI> mDatas = new ArrayList<BMI>();
	/**
	 * Page size for both the database paging in rqBMI and the page-count arithmetic on server
	 * replies.
	 */
	private int pageCount = 20;
	/**
	 * One-based page to load next. It is advanced only after a full page arrives, and reset to 1
	 * on pull-down, after a delete, and before a server reload.
	 */
	private int pageNo = 1;

	/** 网络请求 */
	private JsonRequestProxy rqDeleteData;
	private JsonRequestProxy rq_body_fat;
	
	private JsonRequestProxy rqUpdateBf;
	
	/**
	 * Record being edited in the symptom dialog. The update response handler and
	 * saveSymptomUnsynced both write it back to the database, so it must be set before either
	 * runs.
	 */
	BMI updateBean;
	/**
	 * Symptom text sent with the last update request; on success the response handler copies it
	 * into updateBean.
	 */
	String updateSyms;
	
	/**
	 * Assigned in onActivityCreated before the first load; rqBMI and the delete handlers query it.
	 */
	BmiDBManager mBodyFatDBManager;

	public BFLogFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBodyFatDBManager = BmiDBManager.getInstance(getActivity());
		rqBMI();
	}

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_bp_grid);

		listView = (PullToRefreshListView) this.findViewById(R.id.lv_listView);
		layEmpty = findViewById(R.id.layEmpty);
		listView.setAdapter(mListAdapter);
		listView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Starting again from page 1 makes rqBMI clear the list before it adds
						// rows.
						pageNo = 1;
						rqBMI();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// pageNo already points at the next page, because rqBMI advanced it after
						// the last full page.
						rqBMI();
					}

				});
		
	}

	@Override
	public void initRQs() {
		// Built with an empty reference; rqDeleteData(String) replaces the URL with the record's
		// reference before each send.
		rqDeleteData = new JsonRequestProxy(
				URL.deleteBMI("", mUserManager.getToken()));
		rqDeleteData.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseLocal(String json) {
			}

			@Override
			public void onResponseSuccess(String result) {
			}

			@Override
			public void onResult(String json) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), json);
				if (jo != null) {
					// 刷新
					ToastFactory.showToast(getActivity(), "删除成功");
					// tempDeleteId was parsed from the same reference that built the request URL,
					// so the local row removed matches the record deleted on the server.
					mBodyFatDBManager.deleteById(tempDeleteId);
					pageNo = 1;
					rqBMI();

				} else {
					ToastFactory.showToast(getActivity(), "解析错误");
				}
			}

			@Override
			public void onResponseError(String errorInfo) {
				ToastFactory.showToast(getActivity(), errorInfo);
			}
		});

		rq_body_fat = new JsonRequestProxy(URL.queryBMI(mUserManager.getToken()));
		rq_body_fat.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseLocal(String json) {
			}

			@Override
			public void onResponseSuccess(String result) {
			}

			@Override
			public void onResult(String json) {
				hideProgressDialog();
				// 解析
				onResponse(json);
			}

			private void onResponse(String json) {
				// Ends the pull indicator before parsing, so it stops even when the reply is not a
				// success.
				listView.onRefreshComplete();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), json);
				if (jo != null) {
					try {
						JSONObject data = jo.getJSONObject("data");
						int totalRecord = data.getInt("totalRecord");
						int totalCount = totalRecord;
						// Page count is rounded up: 45 records at 20 per page gives ceil(2.25) = 3
						// pages.
						int totalPageSize = (int) Math
								.ceil((double) totalCount
										/ (double) pageCount);
						if (pageNo == 1) {
							mDatas.clear();
						}

						// While pages remain, pull-up stays enabled and pageNo moves on; on the
						// last page only pull-down is offered. With 3 pages and pageNo 3, pageNo
						// stays at 3 and the mode becomes PULL_FROM_START.
						if (pageNo < totalPageSize) {
							pageNo++;
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}

						JSONArray jsonArray = data.getJSONArray("objectList");
						// The list is cleared again here, so after a server reply it holds only
						// the records of this reply, whichever page it was.
						mDatas.clear();
						
						Gson gson = new Gson();
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject= jsonArray.getJSONObject(i);
							BMI deviceRecord = gson.fromJson(jsonObject.toString(),BMI.class);
							mDatas.add(deviceRecord);
						}

						// Swaps the list for the empty layout when no records are held.
						if (mDatas.isEmpty()) {
							layEmpty.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							layEmpty.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}

						mListAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseError(String errorInfo) {
				hideProgressDialog();
				listView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), errorInfo);
			}
		});
		
		rqUpdateBf = new JsonRequestProxy(URL.updateBMI(mUserManager.getToken()));
		rqUpdateBf.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResponseError(String errorInfo) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), errorInfo);
			}
			
			@Override
			public void onResponseLocal(String json) {
			}
			
			@Override
			public void onResponseSuccess(String result) {
			}
			
			@Override
			public void onResult(String json) {
				
				hideProgressDialog();
				// Only a successful reply applies the sent symptom to the record and stores it
				// locally; otherwise the record is left as it was.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), json);
				if(jo!=null){
					ToastFactory.showToast(getActivity(), "保存成功");
					updateBean.setSymptom(updateSyms);
					BmiDBManager.getInstance(getActivity()).updateBean(updateBean);
					mListAdapter.notifyDataSetChanged();
				}
				
			}
		});

	}
	
	private void rqBMI() {
		// Runs later through mHandler rather than inline, so the query and the adapter refresh
		// happen after the calling code returns.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listView.onRefreshComplete();
				if (pageNo == 1) {
					mDatas.clear();
				}
				// Queries one page of the current person's records, starting at pageNo.
				ArrayList<BMI> newData = mBodyFatDBManager.queryByPage(mUserManager.getPersonId(),pageNo,pageCount);
				Logger.e("pageNo "+pageNo+" pageCount "+pageCount+" newData size "+newData.size());
				// A page exactly pageCount long may have more after it, so pull-up stays on and
				// pageNo advances. For example, 20 rows move pageNo from 1 to 2, while 7 rows
				// leave it at 1 and set PULL_FROM_START. When the total is an exact multiple of
				// 20, the next pull-up returns zero rows and ends paging.
				if (newData.size() == pageCount) {
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					++pageNo;
				} else {
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Appends to the rows already held; only page 1 cleared the list first.
				mDatas.addAll(newData);

				if (mDatas.isEmpty()) {
					layEmpty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					layEmpty.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}

				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	BaseAdapter mListAdapter = new BaseAdapter() {
		// Formats measure times as year, month, day and 24-hour time; getMeasureDatetime is
		// treated as epoch milliseconds.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public BMI getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A recycled row reuses the ViewHolder stored in its tag; only a new row is inflated
			// and tagged.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_bf_log, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Final so the click listeners below act on this row's record, not on whatever record
			// the row later shows.
			final BMI mBean = getItem(position);
			
			holder.tv_BMI_value.setText(NumberUtil.formatValue(mBean.getBmi(),
					"#####0.0"));
			holder.tv_BMR_value.setText(NumberUtil.formatValue(
					mBean.getBasicMetabolism(), "#####0.0"));
			holder.tv_fat_value.setText(NumberUtil.formatValue(
					mBean.getFatPrecentage(), "#####0.0"));
			holder.tv_muscle_value.setText(NumberUtil.formatValue(
					mBean.getMuscleWeight(), "#####0.0"));
			holder.tv_skeleton_value.setText(NumberUtil.formatValue(
					mBean.getSkeletonWeight(), "#####0.0"));
			holder.tv_weight_value.setText(NumberUtil.formatValue(
					mBean.getWeight(), "#####0.0"));
			holder.tv_water_value.setText(NumberUtil.formatValue(
					mBean.getMoisturePrecentage(), "#####0.0"));
			holder.tv_date.setText(sdf.format(new Date(mBean
					.getMeasureDatetime())));

			showImageView(holder.iv_des, mBean.getBmi());
			holder.tv_delete.setText(Html.fromHtml("<u>删除</u>"));
			holder.tv_remark.setText(Html.fromHtml("<u>标记</u>"));
			holder.tv_remind.setText(Html.fromHtml("<u>提醒</u>"));
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteDialog(mBean);
				}
			});
			
			
			holder.tv_remind.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					Intent toRemindActivity = new Intent(getActivity(),RemindManageActivity.class);
					// 3 为体脂提醒类型
					toRemindActivity.putExtra("type", 3);
					startActivity(toRemindActivity);
				}
			});
			
			holder.tv_remark.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showChooseSymptomsDialog(mBean);
				}
			});

			String symptom = mBean.getSymptom();
			// Cleared first, because a recycled row still holds the text of its previous record.
			holder.tv_content.setText("");
			if (!TextUtils.isEmpty(symptom)) {
				// Symptoms are stored pipe-separated and shown comma-separated, with no trailing
				// comma: "a|b|c" becomes "a,b,c".
				String[] strs = symptom.split("\\|");
				if (strs.length > 0) {
					for (int i = 0; i < strs.length; i++) {
						holder.tv_content.append(strs[i]
								+ (i == strs.length - 1 ? "" : ","));
					}
				}
			}
			return convertView;
		}
		
		/**
		 * 删除提示框
		 */
		private void showDeleteDialog(final BMI bean) {
			final NormalDialog dialog = new NormalDialog(getActivity(),
					R.style.dialog_warn);
			dialog.setTextViewContent("请确认删除体脂数据");
			dialog.setChoiceOneButton("确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							dialog.dismiss();
							boolean success = false;
							// A record with a server id is kept and flagged as deleted and
							// unsynced. A record without one is removed outright by uuid.
							if(bean.getBsIdNo()!=null){
								//update
								bean.setDeleteFlag(LightDeviceData.DELETE_FLAG_DELETED);
								bean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
								int updateCount = BmiDBManager.getInstance(getActivity()).updateBean(bean);
								// Counts as success when at least one row was updated.
								if(updateCount!=0){
									success = true;
								}
							} else {
								//delete
								success = BmiDBManager.getInstance(getActivity()).deleteByUuid(bean.getUuid());
							}
							if(success){
								// 刷新
								Toast.makeText(getActivity(), "删除成功",
										Toast.LENGTH_SHORT).show();
								// Reloads from page 1 so that the removed record leaves the list.
								pageNo = 1;
								rqBMI();
								
								// The sync service starts only when a network is present and guide
								// mode is off.
								if(NetworkUtil.hasNetwork(getActivity())){
						    		if(!AppConfig.isGuideMode()){
						    			Log.i("O_O","启动同步服务");
						    			Intent bmiSyncService = new Intent(getActivity(),BMISynchronizeService.class);
						    			// 为Intent设置action属性
						    			bmiSyncService.setAction("com.hk1949.anycare.bmi.ui.service.ACTION_BMI_SYNC");
										getActivity().startService(bmiSyncService);
						    		}
					    		}
							} else {
								Toast.makeText(getActivity(), "删除失败",
										Toast.LENGTH_SHORT).show();
							}
							
						}
					});
			dialog.setChoiceTwoListener("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		private void showImageView(ImageView iv_des, double bmi) {
			// Four BMI bands: below 18.5, up to 23.9, up to 27.9, and above. For example, 24.0
			// falls in the third band and 18.5 in the second.
			if (bmi < 18.5) {
				iv_des.setImageResource(R.drawable.guoqing);
			} else if (bmi <= 23.9) {
				iv_des.setImageResource(R.drawable.zhengchang);
			} else if (bmi <= 27.9) {
				iv_des.setImageResource(R.drawable.chaozhong);
			} else {
				iv_des.setImageResource(R.drawable.feipang);
			}
		}

		// Caches a row's views so getView skips the findViewById lookups when a row is recycled.
		class ViewHolder {
			private TextView tv_date;
			private TextView tv_weight_value;
			private TextView tv_fat_value;
			private TextView tv_BMR_value;
			private TextView tv_BMI_value;
			private TextView tv_water_value;
			private TextView tv_muscle_value;
			private TextView tv_skeleton_value;
			private ImageView iv_des;
			private TextView tv_remark;
			private TextView tv_remind;
			private TextView tv_delete;
			private TextView tv_content;

			private void initView(View convertView) {
				tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				tv_weight_value = (TextView) convertView
						.findViewById(R.id.tv_weight_value);
				tv_fat_value = (TextView) convertView
						.findViewById(R.id.tv_fat_value);
				tv_BMR_value = (TextView) convertView
						.findViewById(R.id.tv_BMR_value);
				tv_BMI_value = (TextView) convertView
						.findViewById(R.id.tv_BMI_value);
				tv_water_value = (TextView) convertView
						.findViewById(R.id.tv_water_value);
				tv_muscle_value = (TextView) convertView
						.findViewById(R.id.tv_muscle_value);
				tv_skeleton_value = (TextView) convertView
						.findViewById(R.id.tv_skeleton_value);
				iv_des = (ImageView) convertView.findViewById(R.id.iv_des);
				tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);
				tv_remind = (TextView) convertView.findViewById(R.id.tv_remind);
				tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
			}
		}

	};

	/**
	 * Sorts by measure time, newest first. Equal times return 0.
	 */
	public class BodyFatComparator implements Comparator<BMI> {
		/**
		 * 按测量时间从大到小排序
		 */
		@Override
		public int compare(BMI lhs, BMI rhs) {
			// Compares with < and > instead of subtracting, so large millisecond values cannot
			// overflow an int result.
			if (lhs.getMeasureDatetime() > rhs.getMeasureDatetime()) {
				return -1;
			} else if (lhs.getMeasureDatetime() < rhs.getMeasureDatetime()) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Choices offered in the symptom dialog; the dialog also receives the record's current symptom
	 * string.
	 */
	String[] symptoms = new String[] { "无不适", "头痛", "抽搐", "头晕", "记忆力衰退",
			"肢体麻木", "夜尿增多", "心悸", "胸闷", "呕吐", "乏力", "神志不清", "注意力不集中" };
	
	private void showChooseSymptomsDialog(final BMI bean) {
		ChooseSymptomsDialog dialog = new ChooseSymptomsDialog(getActivity(),
				R.style.dialog_warn, symptoms, bean.getSymptom());
		dialog.setOnDataChangedListener(new ChooseSymptomsDialog.OnDataChangedListener() {

			@Override
			public void onDataChanged(String symptom) {
				try {
					// 保留原始数据
					updateBean = bean;
					NetworkUtil networkUtil = NetworkUtil.getInstance(getActivity());
					// With a connection and a server id the change is sent to the server.
					// Otherwise the row is only marked unsynced, with a new modify time.
					if(networkUtil.getNetworkState()==NetworkUtil.NETWORK_STATE.Connected && bean.getBsIdNo()!=null){
						rqUpdate(bean.getBsIdNo(), symptom);
					} else {
						saveSymptomUnsynced(symptom);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.show();
	}
	
	private void rqUpdate(int bodyFatId,String symptom) throws JSONException {
		JSONObject params = new JSONObject();
		params.put("bsIdNo", bodyFatId);
		// A null or empty symptom is not sent to the server; it is only saved locally as unsynced.
		if (symptom != null && symptom.length() > 0) {
			params.put("symptom", symptom);
			// Kept so the success handler can apply the same text to updateBean.
			updateSyms = symptom;
			showProgressDialog();
			sendRQ(rqUpdateBf, params);
		} else {
			saveSymptomUnsynced(symptom);
		}
	}

	/**
	 * Keeps the symptom on the local row only, marked unsynced with a new modify time.
	 */
	private void saveSymptomUnsynced(String symptom) {
		updateBean.setSymptom(symptom);
		updateBean.setSync(LightDeviceData.SYNC_FLAG_UNSYNC);
		updateBean.setModifyDatetime(System.currentTimeMillis());
		BmiDBManager.getInstance(getActivity()).updateBean(updateBean);
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Server id of the record being deleted, parsed from the reference. A non-numeric reference
	 * makes parseInt throw NumberFormatException before any request is sent.
	 */
	int tempDeleteId;
	private void rqDeleteData(String reference) {
		tempDeleteId = Integer.parseInt(reference);
		rqDeleteData.setURL(URL.deleteBMI(reference, mUserManager.getToken()));
		sendRQ(rqDeleteData, new JSONObject());
	}
}
