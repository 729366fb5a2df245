/*
 * Shows the paged list of episodes for one lesson, whose id arrives as the "ContentIdNo" intent
 * extra, plus a favourite icon in the title bar. onCreate sets up the views and request proxies,
 * then starts the list request and the favourite-status query. Each list response is appended to
 * mDatas, re-sorted by episode number, and pageNo advances only while pages remain; a pull-down
 * resets to page one. Favourite state lives in collectedStat and dataId, which three response
 * listeners update before calling updateCollected to redraw the icon and rebind its click to
 * collect or cancel.
 */
package com.hk1949.gdp.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.VedioBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.mine.collection.activity.CollectionHelper;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.widget.NoScrollListView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerListActivity extends BaseActivity{

	NoScrollListView listview;
	
	CollectionHelper.CollectEnum mEnum;
	String mType;
	int mId;
	
	UserManager mUserManager;
	private PullToRefreshScrollView pullToRefreshScrollView;
	int pageNo=1;
	int pageCount=30;
	JsonRequestProxy rq_list;
	int contentIdNo;	//课堂id
	
	ArrayList<VedioBean>mDatas=new ArrayList<VedioBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化
		mEnum= CollectionHelper.CollectEnum.Lesson;
		// mType feeds every favourite URL built in initCollectRQs, so it must be set before
		// initRQs runs.
		mType= CollectionHelper.getEnumValue(mEnum);
		
		//获取数据
		mUserManager=UserManager.getInstance(getActivity());
		// A missing extra gives -1, and that value is sent as both the list's contentIdNo and the
		// favourite lessonIdNo.
		contentIdNo = getIntent().getIntExtra("ContentIdNo", -1);
		mId=contentIdNo;
		
		//加载页面
		setContentView(R.layout.video_pull_health_items);
		setTitle("健康课堂");
		setLeftImageButtonListener(finishActivity);
		
		// Order matters: rq_list and rq_is_collected exist only after initRQs, so the two request
		// calls must follow it.
		initViews();
		initRQs();
		rqVedioList();
		rqIsCollected();
	}
	
	JsonRequestProxy rq_collect;
	JsonRequestProxy rq_cancel_collect;
	JsonRequestProxy rq_is_collected;
	private void initCollectRQs() {
		rq_collect = new JsonRequestProxy(URL.collect(mType, mUserManager.getToken()));
		rq_collect.setJsonResponseListener(commonCollectResponse);
		
		// The real URL is set in rqCancelCollect on each call, because it includes the favourite
		// record id.
		rq_cancel_collect = new JsonRequestProxy("");
		rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
		
		rq_is_collected = new JsonRequestProxy(URL.isCollected(mType, mUserManager.getToken()));
		rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
	}
	
	private void rqCollect() {
		showProgressDialog();
		// Cancelling any pending collect before posting leaves at most one request in flight on
		// this proxy.
		rq_collect.cancel();
		
		JSONObject params = new JSONObject();
		try {
			params.put("lessonIdNo", mId);
			params.put("modifyDateTime", System.currentTimeMillis());
			params.put("personIdNo", mUserManager.getPersonId());
			rq_collect.post(params);
		} catch (JSONException e) {
			ToastFactory.showToast(getActivity(), "参数错误");
			e.printStackTrace();
		}
	}
	
	private void rqCancelCollect(String keyId) {
		showProgressDialog();
		// The URL is replaced before cancel and post, so the request targets the current dataId.
		rq_cancel_collect.setURL(URL.cancelCollect(mType, keyId, mUserManager.getToken()));
		rq_cancel_collect.cancel();
		
		JSONObject params = new JSONObject();
		rq_cancel_collect.post(params);
	}
	private void rqIsCollected() {
		showProgressDialog();
		rq_is_collected.cancel();
		
		JSONObject params = new JSONObject();
		try {
			params.put("lessonIdNo", mId);
			params.put("personIdNo", mUserManager.getPersonId());
			rq_is_collected.post(params);
		} catch (JSONException e) {
			ToastFactory.showToast(getActivity(), "参数错误");
			e.printStackTrace();
		}
	}
	
	private void initViews() {
		listview = (NoScrollListView) findViewById(R.id.listview);
		
		 pullToRefreshScrollView =  (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		 pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					// Resetting to page 1 makes onResult clear mDatas before adding the fresh
					// page.
					pageNo = 1;
					rqVedioList();
				}
				@Override
				public void onPullUpToRefresh(
						PullToRefreshBase<ScrollView> refreshView) {
					
					// pageNo was already advanced by the previous onResult, so this fetches the
					// next page.
					rqVedioList();
					
				}
			});
			 listview.setAdapter(mAdapter);
	}
	
	private void rqVedioList(){
		rq_list.cancel();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("contentIdNo", ""+contentIdNo);
		map.put("pageCount", ""+pageCount);
        map.put("pageNo", ""+pageNo);
	   
        rq_list.post(map);
	}

	private void initRQs() {
		initCollectRQs();
		rq_list = new JsonRequestProxy(URL.queryVedioList());
		rq_list.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String result) {
				hideProgressDialog();
				pullToRefreshScrollView.onRefreshComplete();
				JSONObject data = JsonUtil.getSuccess(getActivity(),
						result);
				if (data != null) {
					try {
						JSONObject grid = data.getJSONObject("data");
						int totalNum = grid.getInt("totalRecord");
						// The cast avoids integer division: 65 records with pageCount 30 gives
						// 2.1667, and ceil gives 3 pages, where plain 65/30 would give 2.
						double double_totalPage = totalNum / (double)pageCount;
						
						int totalPage = (int) (Math.ceil(double_totalPage));

						// Only page 1 clears the list; later pages append to what is already
						// shown.
						if (pageNo == 1) {
							mDatas.clear();
						}
						
						// pageNo moves on before the items are parsed, so the next pull-up asks
						// for the following page. On the last page (for example pageNo 3 of 3),
						// only pull-down stays enabled.
						if(pageNo<totalPage){
							pageNo++;
							pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
						}else{
							pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}

						JSONArray objectList=grid.getJSONArray("objectList");
							
							if(objectList.length()!=0){ //有视频
								for(int i=0;i<objectList.length();i++){
									JSONObject dataList=objectList.getJSONObject(i);
									VedioBean bean=new VedioBean();
									
									//客户端需要储存的
									int _id = dataList.getInt("vedioIdNo");
									int sets = dataList.getInt("sets");
									String title = dataList.getString("videoName");
									String videoSavePath=dataList.getString("videoSavePath");
									
									bean.setSets(sets);
									bean.setVedioIdNo(_id);
									bean.setTitle(title);
									bean.setVideoSavePath(videoSavePath);
									
									mDatas.add(bean);
								}
								// The whole accumulated list is re-sorted, so episodes from
								// different pages end up in ascending sets order.
								Collections.sort(mDatas, new PartNoComparator());
							}
							else{
								// An empty objectList only shows a toast; the adapter is still
								// notified, and pageNo may already have advanced.
								ToastFactory.showToast(getActivity(), "未搜索到相关课程");
							}
						mAdapter.notifyDataSetChanged();
						// Calls onRefreshComplete again 100 ms later, after the call at the top of
						// onResult.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullToRefreshScrollView.onRefreshComplete();
							}
						}, 100);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastFactory.showToast(getActivity(), "解析失败");
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								pullToRefreshScrollView.onRefreshComplete();
							}
						}, 100);
					}
				} else {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							pullToRefreshScrollView.onRefreshComplete();
						}
					}, 100);
				}
			
			}
			
			@Override
			public void onResponseSuccess(String result) {
			}
			
			@Override
			public void onResponseLocal(String result) {
			}
			
			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				pullToRefreshScrollView.onRefreshComplete();
				// On a network error the header is reset, but pageNo and mDatas stay as they were.
				ToastFactory.showToast(getActivity(), error, "获取失败");
			}
		});
	}

	/**
	 * Rows come straight from mDatas by position; getItem returns null and getItemId returns 0, so
	 * callers must index mDatas themselves.
	 */
	private BaseAdapter mAdapter=new BaseAdapter() {
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			
			ViewHolder holder = null;
			// A recycled row reuses the ViewHolder stored in its tag, so the layout is inflated
			// only when convertView is null.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.single_textview, null);
				holder = new ViewHolder();
				holder.intiViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final VedioBean bean = mDatas.get(position);
			// For sets 3 this shows "第3集", four spaces, then the title.
			holder.tv_title.setText("第"+bean.getSets()+"集"+"    "+bean.getTitle());
			
			// The listener is rebound on every getView, so a recycled row opens its current bean:
			// WebViewerActivity gets the title "title-sets" and videoSavePath as "URL".
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),WebViewerActivity.class);
					intent.putExtra("title", bean.getTitle()+"-"+bean.getSets());
					intent.putExtra("URL", bean.getVideoSavePath());
					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			public TextView tv_title;
			public void intiViews(View convertView) {
				tv_title = (TextView) convertView.findViewById(R.id.tv_name);	
			}
		}
		
	};
	
	
	// ---------------------------------------------------------------------------------
	// collect begin
	// ---------------------------------------------------------------------------------
	
		int collectedStat = 0;//0:处于初始状态、1:处于已收藏状态、2:处于未收藏状态（可接收收藏）
		/**
		 * Holds the favourite record id used as the key when cancelling; it is -1 when no
		 * favourite is known.
		 */
		int dataId = -1;

		JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String result) {
				hideProgressDialog();
				JSONObject data = JsonUtil.getSuccess(getActivity(),
						result);
				if(data != null) {
					try {
						JSONObject dataJo = data.getJSONObject("data");
						// The key is read exactly as the server spells it; a successful collect
						// stores the new record id and switches the icon to collected.
						dataId =  dataJo.getInt("favroriteIdNo");
						collectedStat = 1;
						updateCollected(collectedStat);
					} catch (JSONException e) {
						e.printStackTrace();
						// If the reply cannot be parsed, the state is re-queried from the server
						// instead of guessed.
						rqIsCollected();
					}
				} else {
					rqIsCollected();
				}
			}
			
			@Override
			public void onResponseSuccess(String result) {
			}
			
			@Override
			public void onResponseLocal(String result) {
			}
			
			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				// After a failed collect, the status is queried again so the icon matches the
				// server.
				rqIsCollected();
				ToastFactory.showToast(getActivity(), error, "网络异常");
			}
		};
		
		private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String result) {
				hideProgressDialog();
				JSONObject data = JsonUtil.getSuccess(getActivity(),
						result);
				if(data != null) {
					// A successful cancel clears the record id and shows the collectable icon,
					// state 2.
					dataId = -1;
					collectedStat = 2;
					updateCollected(collectedStat);
				} else {
					rqIsCollected();
				}
			}
			
			@Override
			public void onResponseSuccess(String result) {
			}
			
			@Override
			public void onResponseLocal(String result) {
			}
			
			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				rqIsCollected();
				ToastFactory.showToast(getActivity(), error, "网络异常");
			}
		};
		
		private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String result) {
				hideProgressDialog();
				JSONObject data = JsonUtil.getSuccess(getActivity(),
						result);
				if(data != null) {
					try {
						// An integer in "data" means the lesson is collected, and that integer is
						// the record id. If "data" is absent or not an integer, the JSONException
						// path treats the lesson as not collected.
						dataId = data.getInt("data");
						collectedStat = 1;
						updateCollected(collectedStat);
					} catch (JSONException e) {
						collectedStat = 2;
						updateCollected(collectedStat);
					}
				} else {
					// An unsuccessful status reply sets state 0, which hides the icon, so no
					// toggle is offered while the state is unknown.
					collectedStat = 0;
					updateCollected(collectedStat);
				}
			}
			
			@Override
			public void onResponseSuccess(String result) {
			}
			
			@Override
			public void onResponseLocal(String result) {
			}
			
			@Override
			public void onResponseError(String error) {
				hideProgressDialog();
				// A network error also hides the icon, since neither collect nor cancel can be
				// chosen safely.
				collectedStat = 0;
				updateCollected(collectedStat);
				ToastFactory.showToast(getActivity(), error, "网络异常");
			}
		};
		
		/**
		 * The parameter shadows the field. Each call sets the icon's visibility and image and
		 * replaces its click listener, so the button always performs the opposite of the state
		 * shown.
		 */
		private void updateCollected(int collectedStat) {
			if(collectedStat == 1) {
				getRightImageView().setVisibility(View.VISIBLE);
				getRightImageView().setImageResource(R.drawable.icon_shoucang_on);
				getRightImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// dataId is read when the icon is clicked, not when the listener is bound,
						// so it uses the latest record id.
						rqCancelCollect(dataId+"");
					}
				});
			} else if(collectedStat == 2) {
				getRightImageView().setVisibility(View.VISIBLE);
				getRightImageView().setImageResource(R.drawable.icon_shoucang2);
				getRightImageView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rqCollect();
					}
				});
			} else {
				getRightImageView().setVisibility(View.GONE);
			}
		}
		
		private class PartNoComparator implements Comparator<VedioBean> {
			@Override
			public int compare(VedioBean lhs, VedioBean rhs) {
				// Orders beans by ascending sets: an episode with sets 2 comes before one with
				// sets 5 because 2 - 5 is negative.
				return lhs.getSets() - rhs.getSets();
			}
		}

}
