/*
 * Lists drugs page by page in a pull-to-refresh list, using a drug name filter when one is set and
 * otherwise the class code from the fragment arguments. Each request clears the shared list. The
 * response handler refills it with the returned page, computes the page count and advances pageNo
 * while more pages remain. Tapping a row opens a DrugsDialog for the amount, and confirming an
 * amount of at least 0.5 stores it on the bean and passes the bean to the host
 * MedicineDictionaryActivity. initViews and initRQs must have run before any request, because both
 * request methods use the adapter and rq_drugs.
 */
package com.hk1949.gdp.home.medicine.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.medicine.data.model.DrugBean;
import com.hk1949.gdp.home.medicine.data.net.MedicineURL;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineDictionaryActivity;
import com.hk1949.gdp.home.medicine.ui.dialog.DrugsDialog;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrugsListFragment extends BaseFragment {

	private PullToRefreshListView ptrListView;
	private MyAdapter mAdapter;
	private TextView tvRemind;

	private JsonRequestProxy rq_drugs;

	private String drugClassName;

	private View layEmpty;

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_food_list);
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
		tvRemind = (TextView) findViewById(R.id.tv_remind);
		initListener();

		// The adapter is given the same list object, so changes to dataLists appear once
		// notifyDataSetChanged is called.
		mAdapter = new MyAdapter(dataLists, getActivity());
		ptrListView.setAdapter(mAdapter);

		layEmpty = findViewById(R.id.layEmpty);
		TextView tvInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
		ivImg.setImageResource(R.drawable.no_diet);
		tvInfo.setText("暂无药品展示");
		tvInfo2.setText("暂时没有可供查看的药品");
		// The empty view shows whenever the adapter is empty. That includes the time a request is
		// in flight, because each request clears the list first.
		ptrListView.setEmptyView(layEmpty);
	}

	private void initListener() {
		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After a load, pageNo points one past the last loaded page, so stepping back two
				// reloads the previous page, with a floor of 1. For example, with pageNo at 3 the
				// request is for page 1.
				pageNo -= 2;
				if (pageNo <= 1) {
					pageNo = 1;
				}
				rqDrugs(drugKey);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Requests pageNo, which has already advanced to the next page. The list is
				// cleared first, so afterwards it holds only that page.
				rqDrugs(drugKey);

			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding both keys. A null or empty drugClassCode drops the class
		// filter.
		drugClassCode = getArguments().getString("drugClassCode");
		drugClassName = getArguments().getString("drugClassName");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads by class only and ignores drugKey. onResume runs later in the lifecycle and sends
		// its own request for page 1.
		rqDrugs();
	}

	private int pageCount = 20;
	private int pageNo = 1;
	private ArrayList<DrugBean> dataLists = new ArrayList<DrugBean>();
	private String drugClassCode;
	private String drugKey = "";

	/**
	 * Starts a name filter from page 1 and keeps the key, so later pulls and resumes keep
	 * filtering by that name. An empty key falls back to the class filter.
	 */
	public void rqActivityDrugs(String key) {

		this.pageNo = 1;
		this.drugKey = key;
		rqDrugs(key);

	}

	private void rqDrugs() {
		rq_drugs.cancel();
		dataLists.clear();
		mAdapter.notifyDataSetChanged();
		JSONObject requestData = new JSONObject();
		try {
			if (!StringUtil.isNull(drugClassCode)) {
				requestData.put("drugClass", drugClassCode);// 药品类别编码
				requestData.put("carduovascularSign", true);
			}
			requestData.put("pageNo", pageNo);
			requestData.put("pageCount", pageCount);
			rq_drugs.post(requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void rqDrugs(String drugKey2) {
		rq_drugs.cancel();
		dataLists.clear();
		mAdapter.notifyDataSetChanged();
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("pageNo", pageNo);
			// The name filter takes precedence. drugClass and carduovascularSign are sent only
			// when no name is given.
			if (!StringUtil.isNull(drugKey2)) {
				requestData.put("drugName", drugKey2);
			} else if (!StringUtil.isNull(drugClassCode)) {
				requestData.put("drugClass", drugClassCode);// 药品类别编码
				requestData.put("carduovascularSign", true);
			}

			requestData.put("pageCount", pageCount);
			rq_drugs.post(requestData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initRQs() {
		rq_drugs = new JsonRequestProxy(MedicineURL.getDrugsURL());

		// Caching is switched off. The cache time of 604800000 ms equals seven days.
		rq_drugs.setCache(false);
		rq_drugs.setCacheTime(604800000L);
		rq_drugs.setCacheName("cache_drugs_lists");

		rq_drugs.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				OnResponse(response);
			}

			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseLocal(String response) {

			}

			// On an error the message is shown as a toast and the refresh indicator ends, leaving
			// the list unchanged.
			@Override
			public void onResponseError(String res) {
				ToastFactory.showToast(getActivity(), res);
				ptrListView.onRefreshComplete();
			}

			private void OnResponse(String response) {
				// Every response that reaches this method ends the refresh indicator, even when
				// JsonUtil.getSuccess returns null and nothing else happens.
				ptrListView.onRefreshComplete();
				JSONObject resultJson = JsonUtil.getSuccess(getActivity(), response);
				if (resultJson != null) {
					ptrListView.onRefreshComplete();
					try {

						JSONObject dataObj = resultJson.getJSONObject("data");

						/** 获取总条数，以及总页数 */
						double totalRecord = (double) dataObj.getInt("totalRecord");

						double pageRecord = pageCount;

						double ds = totalRecord / pageRecord;

						// Rounds up. For example, 45 records at 20 per page give 2.25, so 3 pages.
						// 0 records give 0 pages, so page 1 is handled as the last page.
						int totalPage = (int) Math.ceil(ds);

						if (pageNo == 1) {
							dataLists.clear();
						}

						/** 设置是否启用上拉刷新 */
						if (pageNo < totalPage) {
							// pageNo advances only when more pages remain, and pull-up is then
							// enabled. On the last page only pull-down stays enabled and tvRemind
							// is shown.
							pageNo++;
							ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
							tvRemind.setVisibility(View.GONE);
						} else {
							ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							tvRemind.setVisibility(View.VISIBLE);
						}

						JSONArray dataArray = dataObj.getJSONArray("objectList");

						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject obj = dataArray.getJSONObject(i);
							// drugName, drugIdNo and drugPic are required, and a missing one
							// throws into the parse-failure toast while beans already added stay
							// in the list. The other fields use optString, which returns an empty
							// string when a field is absent.
							String drugName = obj.getString("drugName");
							int drugIdNo = obj.getInt("drugIdNo");
							String drugPic = obj.getString("drugPic");
							String spec = obj.optString("spec");
							String drugUseUnit = obj.optString("drugUseUnit");
							String units = obj.optString("units");
							String produceCorporation = obj.optString("produceCorporation");
							DrugBean bean = new DrugBean();
							bean.setDrugName(drugName);
							bean.setDrugIdNo(drugIdNo);
							bean.setDrugPic(drugPic);
							bean.setSpec(spec);
							bean.setDrugUseUnit(drugUseUnit);
							bean.setUnits(units);
							bean.setProduceCorporation(produceCorporation);
							dataLists.add(bean);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to the screen reloads page 1 for the current search key, or by class when
		// no key is set, which cancels any request still pending.
		this.pageNo = 1;
		rqDrugs(drugKey);
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<DrugBean> dataLists = new ArrayList<DrugBean>();

		private Context context;

		public MyAdapter(ArrayList<DrugBean> dataLists, Context context) {
			this.dataLists = dataLists;
			this.context = context;
		}

		@Override
		public int getCount() {
			return dataLists.size();
		}

		@Override
		public DrugBean getItem(int position) {
			return dataLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_drug, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DrugBean drugBean = dataLists.get(position);
			ImageLoader.displayImage(drugBean.getDrugPic(), holder.iv_drug,
					ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu,
							R.drawable.default_liebiao_fuwu));
			holder.tv_drug_name.setText(drugBean.getDrugName());
			holder.tv_drug_dosage.setText(drugBean.getSpec());
			holder.tv_drug_company.setText(drugBean.getProduceCorporation());

			// Set on every bind, not once per holder, so the listener captures the drug at the
			// current position. Recycled rows move between positions.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clicked) {
					final DrugsDialog dialog = DialogFactory.showDrugsDialog(getActivity(), drugClassName,
							drugBean.getDrugName() + " " + drugBean.getSpec(), StringUtil.isNull(drugBean.getUnits()) ? ""
									: drugBean.getUnits());

					dialog.setChoiceOneButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}
					});

					dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The dialog field already has a floor of 0.5, and this check repeats
							// it before the amount is stored as a string such as "1.5".
							double drugNum = dialog.getDrugNum();

							if (drugNum >= 0.5) {
								drugBean.setDrugUseAmount(drugNum + "");
								// The dialog closes before the bean goes to the activity. The cast
								// on the next line fails if the host is any other activity type.
								dialog.dismiss();
								((MedicineDictionaryActivity) getActivity()).addDrugInfo(drugBean);
							} else {
								Toast.makeText(getActivity(), "剂量不能为0", Toast.LENGTH_SHORT).show();
							}

						}
					});

				}
			});

			return convertView;
		}

		/**
		 * Caches the row's views so that recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView tv_drug_name;
			public TextView tv_drug_dosage;
			public ImageView iv_drug;
			public TextView tv_drug_company;

			public void initView(View v) {
				tv_drug_name = (TextView) v.findViewById(R.id.tv_drug_name);
				tv_drug_dosage = (TextView) v.findViewById(R.id.tv_drug_dosage);
				iv_drug = (ImageView) v.findViewById(R.id.iv_drug);
				tv_drug_company = (TextView) v.findViewById(R.id.tv_drug_company);
			}

		}
	}

}
