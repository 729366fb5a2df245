/*
 * Shows body parts in one list and, for the selected part, a paged, pull-to-refresh list of
 * symptoms fetched from the server. On start, rqPart loads the part dictionary, and its response
 * auto-selects the first part and calls rqSysptom for page 1. Tapping another part resets pageNo
 * and refetches. Each symptom response either replaces or extends sysptomLists and sets the pull
 * mode from the total record count. bodies and sysptomLists are shared by reference with the two
 * adapters, so every change is followed by notifyDataSetChanged. Tapping a symptom opens
 * SymptomResultActivity with its code, the sex, the part name and the symptom name.
 */
package com.hk1949.gdp.id.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.DiagnosisSubAdapter;
import com.hk1949.gdp.adapter.SymptomDiagnosisAdapter;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.BodyItemBean;
import com.hk1949.gdp.bean.Symptom;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomListFragment extends BaseFragment{

	private UserManager mUserManager;
	private TextView sex;
	
	private View layoutSearch;
	
	private ListView diagnosisListView;
	private PullToRefreshListView pullListView;
	
	private SymptomDiagnosisAdapter adapter;  // 部位列表的adapter
	

	/**
	 * Part rows, shared with adapter; cleared and refilled on each part response.
	 */
	private ArrayList<BodyItemBean> bodies = new ArrayList<>();
	/**
	 * Symptom rows, shared with subAdatper; replaced when page 1 arrives and appended to for later
	 * pages.
	 */
	private ArrayList<Symptom> sysptomLists = new ArrayList<>();

	
	// 当前选中的 部位
	private BodyItemBean body;
	
	
	String bodyPartCode; // 接收的部位编码
	String sexValue;
	
	private String partCode;  // 当前选中的部位编码
	
	private DiagnosisSubAdapter subAdatper;
	private Symptom sysptom;
	private int symptomCode;
	/**
	 * Set only when the user taps a part, so it stays null for the part chosen automatically after
	 * loading; SymptomResultFragment then leaves the part out of its header.
	 */
	private String partName;
	
	/**
	 * 1-based number of the next page to request; the symptom response advances it after each page
	 * it receives.
	 */
	private int pageNo = 1;
	/**
	 * Page size, sent as pageCount and also used to work out the total page count.
	 */
	private int pageCount = 10;
	
	private View layEmpty;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rqPart();  // 获取部位信息
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Extras from the hosting activity: bodyPartCode goes to SymptomDiagnosisAdapter, and
		// sexValue is forwarded to the search and result screens.
		Intent intent = getActivity().getIntent();
		bodyPartCode = intent.getStringExtra("bodyPart");
		sexValue = intent.getStringExtra("sexValue");
		
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public void initViews() {
		mUserManager = UserManager.getInstance(getActivity());
		setRootView(inflate(R.layout.fragment_symptom_list));
		
		layoutSearch = findViewById(R.id.layoutSearch);
		sex = (TextView) findViewById(R.id.sex);
		diagnosisListView = (ListView) findViewById(R.id.lv_diagnosis);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		
		sex.setText(mUserManager.getSex());
		
		
		peopleSex = sex.getText().toString();
		
		// The search screen gets sexValue from the intent, not the sex text shown in this view.
		layoutSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), 
						SearchSysptomActivity.class);
				intent.putExtra("sexValue", sexValue);
				startActivity(intent);
			}
		});
		
		// The pull list shows this view whenever subAdatper has no rows.
		layEmpty = findViewById(R.id.layEmpty);
		TextView tiTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
		TextView tiInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_intelli);
		tiTitle.setText("暂无智能问诊");
		tiInfo.setText("暂时没有可供查看的智能问诊");				
		pullListView.setEmptyView(layEmpty);

		chooseDiagnosis();
	}

	@Override
	public void initRQs() {
		// 获取 症状列表数据
		rq_symptom = new JsonRequestProxy(URL.queryByPart());
		rq_symptom.setCache(true);
		rq_symptom.setCacheName("cache_sysptom_disease");
		rq_symptom.setCacheTime(604800000L); // 一个星期
		rq_symptom.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResult(String result) {
				sysptomResponse(result);				
			}
			
			private void sysptomResponse(String response) {
				// Called first so the pull indicator stops even when the response fails the
				// success check or parsing throws.
				pullListView.onRefreshComplete();
				
				JSONObject jsonObject = JsonUtil.getSuccess(
						getActivity(),response);
				
				// JsonUtil.getSuccess gives null for an unsuccessful reply; the list and paging
				// state are then left as they were.
				if (jsonObject == null) {
					return;
				}
				
				try {
					JSONObject data = jsonObject.getJSONObject("data");
					int totalRecord = data.getInt("totalRecord"); // 总数量，以便计算页面数量
					// For example, totalRecord 25 with pageCount 10 gives 2.5, so page is 3.
					// totalRecord 0 gives page 0, which leaves only pull-from-start.
					double totalPage = ((double)totalRecord) / pageCount;
					int page = (int) Math.ceil(totalPage); // 获取总页数
					
					// pageNo is still the page just requested at this point, because it is only
					// incremented below.
					if (pageNo == 1) {
						sysptomLists.clear();
					}
					
					// With page 3 and pageNo 1, pageNo becomes 2 and pull-up is enabled; when the
					// last page arrives, pull-up is turned off.
					if (pageNo < page) {
						pageNo++;
						pullListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					else {
						// 不需要添加上啦事件
						pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					
					JSONArray jsonArray = data.getJSONArray("objectList");
					
					Gson gson = new Gson();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						Symptom sysptom = gson.fromJson(object.toString(),
								Symptom.class);
						sysptomLists.add(sysptom);
					}
					
					// Defaults the current symptom to the first row; a tap on a row replaces it.
					if (!sysptomLists.isEmpty()) {
						sysptom= sysptomLists.get(0);   // 默认为第一个
					}
					
					subAdatper.notifyDataSetChanged();
					
				} catch (JSONException e) {
					ToastFactory.showToast(getActivity(),"解析错误");
					e.printStackTrace();
				}				
			}

			@Override
			public void onResponseError(String error) {
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), error);
			}

			@Override
			public void onResponseLocal(String local) {
				
			}

			@Override
			public void onResponseSuccess(String response) {
				
			}
		});
		
		// 获取部位信息
		rq_part = new JsonRequestProxy(getActivity(), URL.queryBodyPartDict());
		rq_part.setCache(true);
		rq_part.setCacheTime(604800000L);
		rq_part.setCacheName("cache_symptom_list_part");
		rq_part.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String result) {
				// Closes the dialog opened by rqPart and chooseDiagnosis, whether or not parsing
				// succeeds.
				hideProgressDialog();
				partResponse(result);
			}

			private void partResponse(String response) {
				JSONObject jsonObject = JsonUtil.getSuccess(getActivity(),
						response);

				if (jsonObject != null) {
					try {
						JSONArray jsonArray = jsonObject.getJSONArray("data");

						Gson gson = new Gson();
						// 解析并显示到列表上
						bodies.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							BodyItemBean bean = gson.fromJson(
									jsonObject2.toString(),
									BodyItemBean.class);

							bodies.add(bean);
						}

						// Auto-selects the first part and loads its symptoms from page 1; with no
						// parts, no symptom request is made.
						if(!bodies.isEmpty()) {
							body = bodies.get(0);
							partCode = body.getPartCode();
							
							// 获取 症状列表数据
							pageNo = 1;
							rqSysptom();
						}

						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else {
					ToastFactory.showToast(getActivity(), "解析失败");
				}
			}

			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), error);
			}

			@Override
			public void onResponseSuccess(String response) {

			}

			@Override
			public void onResponseLocal(String local) {

			}
		});
	}
	

	private void initListView() {
		// Pull-down restarts at page 1. Pull-up reuses pageNo, which the last response already
		// moved to the next page.
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				// 重置页码
				pageNo = 1;
				rqSysptom();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				rqSysptom();
			}
		});
	}

	/**
	 * 获取部位信息
	 */
	private void rqPart() {
		// Needs rq_part to be built by initRQs before onActivityCreated calls this.
		showProgressDialog();
		rq_part.cancel();
		
		HashMap<String, String> params = new HashMap<String, String>();
		rq_part.post(params);
	}

	/**
	 * 获取某一部位下的所有症状信息
	 */
	private void rqSysptom() {
		rq_symptom.cancel();

		// Sends page size, page number and the selected partCode; partCode is set by the part
		// response or by a tap on a part.
		HashMap<String, String> params = new HashMap<>();
		params.put("pageCount", pageCount + "");
		params.put("pageNo", pageNo+"");
		params.put("partCode", partCode);
		rq_symptom.post(params);
	}

	
	private void chooseDiagnosis() { // 智能问诊列表
		showProgressDialog();

		// Passes the part code received from the intent to the part adapter together with the
		// shared bodies list.
		adapter = new SymptomDiagnosisAdapter(getActivity(), bodies,bodyPartCode);
		diagnosisListView.setAdapter(adapter);
		adapter.setCallBack(new SymptomDiagnosisAdapter.CallBack() {
			@Override
			public void select(int position, BodyItemBean bean) {
				partCode = bean.getPartCode();
				partName = bean.getPartName();
				
				// 重置页码
				pageNo = 1;
				rqSysptom();
				
				// Scrolls the part list so the tapped row is shown.
				diagnosisListView.setSelection(position);
			}
		});
		
		subAdatper = new DiagnosisSubAdapter(getActivity(), sysptomLists, sysptom);
		pullListView.setAdapter(subAdatper);
		subAdatper.setCallBack(new DiagnosisSubAdapter.CallBack() {
			@Override
			public void select(int position, Symptom _sysptom) {
				// The extras below are read by SymptomResultFragment.initViews under the same
				// keys.
				sysptom = _sysptom;
				symptomCode = sysptom.getSymptomCode();
				
				Intent intent = new Intent(getActivity(), SymptomResultActivity.class);
				intent.putExtra("symptomIdNo", symptomCode);
				intent.putExtra("sexValue", sexValue);
				intent.putExtra("partName", partName);
				intent.putExtra("symName", _sysptom.getSymptomName());
				
				startActivity(intent);
			}
		});
		
		initListView();
	}

	
	/**
	 * Built in initRQs; reused for every page and part.
	 */
	private JsonRequestProxy rq_symptom; // 获取智能问诊的症状信息
	private JsonRequestProxy rq_part; // 获取部位信息

	private String peopleSex;
	
}
