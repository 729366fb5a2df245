/*
 * Lists exam items matching a search name from the intent, one page at a time, in a
 * pull-to-refresh recycler view. requestItemList rebuilds the query from the shared pageNo,
 * pageCount and searchName on every call; pull-down resets pageNo to 1 and pull-up advances it.
 * Results are merged into phyLists, which the adapter wraps, and setEmptyView switches between the
 * list and an empty-state layout. Pending requests are cancelled in onDestroy.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.request.PhysicalItemRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetExamByIconListener;
import com.hk1949.gdp.physicalexam.data.model.CatesExamCode;
import com.hk1949.gdp.physicalexam.ui.adapter.ItemByIconAdapter;
import com.hk1949.gdp.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExamSearchActivity extends BaseActivity {
	private PhysicalItemRequester physicalItemRequester;
	private PullToRefreshRecyclerView swipeRefreshLayout;
	private ItemByIconAdapter mSearchAdapter;
	/**
	 * Shared with the adapter; it is cleared and appended to in place so the adapter's reference
	 * stays valid.
	 */
	private List<CatesExamCode> phyLists = new ArrayList<CatesExamCode>();
	private CatesExamCode cate;
	private String searchName;
    private int pageNo = 1;// 当前页数，第几页。第一页值为1
    private int pageCount = 100;// 每页显示的个数
    private View layEmpty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null when the extra is missing; it is passed into the query as it is.
		searchName = getIntent().getStringExtra("searchName");
		setContentView(R.layout.activity_exam_search);
		initView();
		initRequest();
		requestItemList();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("搜索结果");
		initRecyclerView();
	}

	private void initRequest() {
		physicalItemRequester = new PhysicalItemRequester();
	}
	/**
	 * A fresh query object per request picks up the current pageNo, so callers must set pageNo
	 * before calling requestItemList.
	 */
	private void setDatas() {
		cate = new CatesExamCode();
		cate.setPageCount(pageCount);
		cate.setPageNo(pageNo);
		cate.setSearchName(searchName);
	}
	private void requestItemList() {
		setDatas();
		physicalItemRequester.queryExamByCon(cate, new OnGetExamByIconListener() {

			@Override
			public void onGetExamByIconSuccess(List<CatesExamCode> examLists) {
				hideProgressDialog();
				// The first page replaces the whole list; later pages are appended to it.
				if (pageNo == 1) {
					phyLists.clear();
				}
				swipeRefreshLayout.setRefreshing(false);
				phyLists.addAll(examLists);
				// Checked against the whole merged list, so an empty later page does not hide
				// items already shown.
				setEmptyView(phyLists);
				mSearchAdapter.notifyDataSetChanged();
			}

			@Override
			public void onGetExamByIconFail(Exception e) {
				hideProgressDialog();
				swipeRefreshLayout.setRefreshing(false);
				// A failed next page is asked for again on the next pull-up.
				if (pageNo > 1) {
					// Example: pull-up moves pageNo from 2 to 3 and page 3 fails, so pageNo
					// returns to 2; a failed first page leaves pageNo at 1.
					pageNo--;
				}
				ToastFactory.showToast(getActivity(), e.getMessage());
			}
		});

	}
	private void initRecyclerView() {
		swipeRefreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.swipeRefreshLayout);
		mSearchAdapter = new ItemByIconAdapter(getActivity(), phyLists);
		swipeRefreshLayout.getRecyclerView().setAdapter(mSearchAdapter);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
			@Override
			public void onPullUp() {
				// Pull-up turns the spinner on itself; both result callbacks turn it off again.
				swipeRefreshLayout.setRefreshing(true);
				pageNo++;
				requestItemList();
			}

			@Override
			public void onPullDown() {
				pageNo = 1;
				requestItemList();
			}
		});

	}
	private void setEmptyView(List<CatesExamCode> lists){
		// The empty-state image and texts are set on every call; only the visibility of the two
		// views depends on the list.
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvInfo = (TextView)layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvInfo2 = (TextView)layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView imageView = (ImageView)layEmpty.findViewById(R.id.ivShowImg);
		imageView.setImageResource(R.drawable.no_project);
		tvInfo.setText("暂无项目解读");
		tvInfo2.setText("暂时没有可供查看的项目解读");
		if (lists.isEmpty()) {
			layEmpty.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.GONE);
		} else {
			layEmpty.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (physicalItemRequester != null) {
			physicalItemRequester.cancelAllRequest();
		}
	}
}
