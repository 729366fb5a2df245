/*
 * Shows a paged, pull-to-refresh list of lessons for the one column code passed in the fragment
 * arguments. onCreateView reads that code, builds the views and the request, resets pageNo to 1
 * and posts the first page. Pulling down reloads from page 1, and pulling up requests the current
 * pageNo. The response handler clears mDatas only for page 1, appends the parsed LessonBean items
 * and advances pageNo while more pages remain, switching pull-up on or off accordingly. mDatas is
 * the same list the adapter reads. Tapping a row opens VideoPlayerListActivity with that lesson's
 * content id, and tapping the search field opens SearchVideoInfoActivity.
 */
package com.hk1949.gdp.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.LessonBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPageFragment extends Fragment {

	private PullToRefreshListView listview;
	private MyAdapter mAdapter;

	/**
	 * Set as the list's empty view, so it shows while the adapter has no rows.
	 */
	View layEmpty;
    private TextView tvSearch;

	private JsonRequestProxy rq_lessons;
	private String code;

	/**
	 * The next page to request, 1-based; only the response handler advances it, and only after a
	 * successful parse with pages still remaining.
	 */
	private int pageNo = 1;
	/**
	 * Sent as the page size and also used to work out the total number of pages.
	 */
	private int pageCount = 30;
    private ArrayList<LessonBean> mDatas = new ArrayList<LessonBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Expects the fragment to come from newInstance, which puts the "code" string into the
		// arguments.
		Bundle bundle = getArguments();
		code = bundle.getString("code");
		View rootView = inflater.inflate(R.layout.public_pull_items, container,
				false);
		initView(rootView);
		initRQs();
		pageNo = 1;
		rqLessons();
		return rootView;
	}

	public static VideoPageFragment newInstance(String code) {
        VideoPageFragment fragment = new VideoPageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void initView(View rootView) {
		listview = (PullToRefreshListView) rootView
				.findViewById(R.id.listview);
        listview.setOnScrollListener(listview.defaultScrollListener);

        tvSearch = (TextView)rootView.findViewById(R.id.et_search);
        tvSearch.setHint("请输入搜索相关的视频");
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),SearchVideoInfoActivity.class);
                startActivity(intent);
            }
        });
		
		mAdapter = new MyAdapter(getActivity(), mDatas);
		listview.setAdapter(mAdapter);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 makes the response handler clear mDatas, so the list is
				// replaced rather than appended to.
				pageNo = 1;
				rqLessons();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No reset here: pageNo was already advanced by the previous response, so this
				// fetches the following page.
				rqLessons();
			}
		});
		layEmpty = rootView.findViewById(R.id.layEmpty);
		TextView tvShowInfo = (TextView) layEmpty
				.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView) layEmpty
				.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_health_class);
		tvShowInfo.setText("暂无健康课堂");
		tvShowInfo2.setText("暂时没有可供查看的健康课堂");
		listview.setEmptyView(layEmpty);
	}

	private void initRQs() {
		rq_lessons = new JsonRequestProxy(URL.queryLessonList());
		rq_lessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String result) {
				// Stops the refresh animation before parsing, so it ends even when the response is
				// not a success.
				listview.onRefreshComplete();
				JSONObject jsonObject = JsonUtil.getSuccess(getActivity(),
						result);
				if (jsonObject != null) {
					try {
						JSONObject data = jsonObject.getJSONObject("data");
						int totalRecord = data.getInt("totalRecord");
						// Example: with totalRecord 75 and pageCount 30, page is 2.5 and ceil
						// gives 3 pages; with totalRecord 0 it gives 0 pages.
						double page = totalRecord / (double)pageCount;
						int pageTotal = (int) Math.ceil(page);
						if (pageNo == 1) {
							mDatas.clear();
						}
						JSONArray jsonArray = data.getJSONArray("objectList");

						Gson gson = new Gson();
						LessonBean healthLessonBean;
						for (int i = 0; i < jsonArray.length(); i++) {
							healthLessonBean = gson.fromJson(jsonArray
									.getJSONObject(i).toString(),
									LessonBean.class);
							mDatas.add(healthLessonBean);
						}
						// With 3 pages, loading page 1 sets pageNo to 2 and mode BOTH to allow
						// pull-up. Loading page 3 leaves pageNo at 3 and restricts the list to
						// pull-down only.
						if (pageNo < pageTotal) {
							pageNo++;
							listview.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// Refreshes the list even on a parse error, because page 1 may already
						// have cleared mDatas.
						mAdapter.notifyDataSetChanged();
						e.printStackTrace();
						ToastFactory.showToast(getActivity(), "解析失败");
					}
				}
			}

			@Override
			public void onResponseSuccess(String cache) {

			}

			@Override
			public void onResponseLocal(String cache) {

			}

			@Override
			public void onResponseError(String result) {
				ToastFactory.showToast(getActivity(), result, "获取失败");
			}
		});
	}

	private void rqLessons() {
		rq_lessons.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageCount", pageCount + "");
		params.put("pageNo", pageNo + "");
		// A code of "00" sends a null columnCode value; any other code is sent as given.
		params.put("columnCode",code.equals("00")?null:code);
		rq_lessons.post(params);
	}

	

	/**
	 * Reads the fragment's own mDatas list, so rows appended by the response handler show after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		public ArrayList<LessonBean> mDatas;
		public LayoutInflater mInflater;

		public MyAdapter(Activity aty, ArrayList<LessonBean> List) {
			this.mInflater = aty.getLayoutInflater();
			this.mDatas = List;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public LessonBean getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row only when there is no recycled view; otherwise it reuses the ViewHolder
		 * stored in the view's tag.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.healthclass_listview_item, null);
				holder = new ViewHolder();
				holder.initViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LessonBean healthClassItem = mDatas.get(position);
			holder.tv_title.setText(healthClassItem.getTitle());
			/** 内容概述 **/
			holder.tvOverview.setText(healthClassItem.getContentOverview());

			// The picture is loaded only while listview.isIdle() reports true; otherwise the
			// placeholder is set, so recycled rows don't keep a previous lesson's image.
			if (listview.isIdle()) {
				ImageLoader.displayImage(
						URL.getHealthPic(healthClassItem.getTitlePic()),
						holder.iv_pic, ImageLoader.getCommon(
								R.drawable.default_liebiao_fuwu,
								R.drawable.default_liebiao_fuwu,
								R.drawable.default_liebiao_fuwu));
			} else {
				holder.iv_pic.setImageResource(R.drawable.default_liebiao_fuwu);
			}
			// The listener is set again on every bind so the captured position matches the lesson
			// now shown in this recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
                    Intent intent = new Intent(getActivity(),VideoPlayerListActivity.class);
					intent.putExtra("ContentIdNo",
							mDatas.get(position).getContentIdNo());
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views; getView writes only iv_pic, tv_title and tvOverview.
		 */
		private class ViewHolder {
			/** 图片 **/
			public ImageView iv_pic;
			/** 标题 **/
			public TextView tv_title;
			/** 内容 **/
			public TextView tv_content;
			public TextView tvNum;
			/** 内容概述 **/
			public TextView tvOverview;

			public void initViews(View view) {
				iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
				tv_title = (TextView) view.findViewById(R.id.tv_title);
				tv_content = (TextView) view.findViewById(R.id.tv_content);
				tvNum = (TextView) view
						.findViewById(R.id.tv_total_and_translate);
				tvOverview = (TextView) view.findViewById(R.id.tv_overview);
			}

		}
	}

}
