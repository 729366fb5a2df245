/*
 * Searches lessons by a title keyword and shows the results in a paged pull-to-refresh list, and
 * tapping a row opens VideoPlayerListActivity for that lesson. The keyboard search action stores
 * the text in searchName and resets pageNo to 1, and rqLessons then posts that page through the
 * single rq_lessons proxy. The proxy's onResult parses the reply, replaces or extends mDatas,
 * advances pageNo and turns pull-up loading on or off. The adapter holds the same list object as
 * the activity, so every change only needs notifyDataSetChanged.
 */
package com.hk1949.gdp.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.LessonBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchVideoInfoActivity extends BaseActivity {

    private PullToRefreshListView pullListView;
    private MyAdapter mAdapter;

    private EditText etSearch;
    /**
     * Page number to request next: starts at 1, goes back to 1 on a new search or a pull-down, and
     * is increased only after a reply that is not the last page.
     */
    private int pageNo = 1;
    /**
     * Page size, sent as the pageCount parameter and also used to work out how many pages the
     * result has.
     */
    private int pageCount = 30;

    /**
     * Keyword of the last search; pull-down and pull-up reuse it, and while it is empty no request
     * is sent.
     */
    private String searchName;
    /**
     * The same list object is handed to MyAdapter, so adding to or clearing it here changes what
     * the list shows.
     */
    private ArrayList<LessonBean> mDatas = new ArrayList<>();
    private JsonRequestProxy rq_lessons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video_info);

        initView();
        initListView();
        initRQs();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        etSearch = (EditText)findViewById(R.id.et_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts both the IME search action and a hardware search key; event is checked
                // for null because IME actions can arrive without a key event. Returning false for
                // any other action lets the default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)){
                    searchName = etSearch.getText().toString();
                    // Resetting before the request makes onResult clear the old results rather
                    // than append to them.
                    pageNo = 1;
                    if (!TextUtils.isEmpty(searchName)) {
                        rqLessons();
                    } else {
                        // An empty keyword sends no request, so the results of the previous search
                        // stay on screen.
                        searchName = "";
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
                    return true;
                }
                return false;
            }
        });
        etSearch.requestFocus();
        KeyBoardUtil.showKeyBoard(getActivity(), etSearch);
    }


    private void initListView() {
        mAdapter = new MyAdapter(getActivity(), mDatas);
        pullListView.setAdapter(mAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Restarts at page 1, so the reply replaces the whole list.
                pageNo = 1;
                rqLessons();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // pageNo was already moved past the last loaded page in onResult, so this fetches
                // the following page.
                rqLessons();
            }
        });
    }

    private void initRQs() {
        // One proxy serves every page; rqLessons cancels it before each new post.
        rq_lessons = new JsonRequestProxy(URL.queryLessonList());
        rq_lessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonString) {
            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error,"获取失败");
            }

            @Override
            public void onResponseLocal(String cache) {
            }

            @Override
            public void onResult(String json) {
                // Ends the pull indicator before any parsing, so it stops even when the reply is
                // rejected below.
                pullListView.onRefreshComplete();
                // A null result leaves the list and pageNo unchanged.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
                if (jsonObject != null) {
                    JSONObject data;
                    try {
                        data = jsonObject.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Example: totalRecord 65 with pageCount 30 gives ceil(2.17) = 3 pages;
                        // totalRecord 0 gives 0 pages, so the check below turns off pull-up.
                        int totalPage = (int) Math.ceil(totalRecord / (double)pageCount);
                        // pageNo is still the number of the page just answered here, because it is
                        // increased only further down.
                        if (pageNo == 1) {
                            mDatas.clear();
                        }
                        JSONArray objectList = data.getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); ++i) {
                            JSONObject object = objectList.getJSONObject(i);
                            LessonBean lesson = gson.fromJson(object.toString(), LessonBean.class);
                            mDatas.add(lesson);
                        }
                        // Example with 3 pages: after page 1 pageNo becomes 2 and mode BOTH allows
                        // pull-up; after page 3 pageNo stays 3 and only pull-down remains.
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // A parse failure partway through leaves the items added so far in mDatas,
                        // and the catch below tells the adapter about them.
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        mAdapter.notifyDataSetChanged();
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析失败");
                    }

                }
            }
        });
    }

    private void rqLessons() {
        rq_lessons.cancel();
        HashMap<String,String> params = new HashMap<>();
        params.put("pageCount", "" + pageCount);
        params.put("pageNo", "" + pageNo);
        // With no keyword the params built above are dropped, and onRefreshComplete still ends any
        // pull gesture that called this.
        if (TextUtils.isEmpty(searchName)) {
            pullListView.onRefreshComplete();
            return;
        }
        params.put("titleKeyWord", searchName);
        rq_lessons.post(params);
    }

    /**
     * Reads directly from the activity's mDatas list, so it has no copy of its own to keep in
     * sync.
     */
    private class MyAdapter extends BaseAdapter{
        public LayoutInflater mInflater;
        public ArrayList<LessonBean> mDatas;

        public MyAdapter(Activity activity, ArrayList<LessonBean> mDatas) {
            mInflater = activity.getLayoutInflater();
            this.mDatas = mDatas;
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public LessonBean getItem(int i) {
            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                // A row is inflated only when there is no recycled view, and its ViewHolder is
                // kept in the view's tag for reuse.
                convertView = mInflater.inflate(R.layout.healthclass_listview_item, null);
                holder = new ViewHolder();
                holder.initViews(convertView);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            LessonBean lesson = mDatas.get(position);
            holder.tv_title.setText(lesson.getTitle());
            holder.tvOverview.setText(lesson.getContentOverview());
            ImageLoader.displayImage(URL.getHealthPic(lesson.getTitlePic()), holder.iv_pic,ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,R.drawable.default_liebiao_fuwu,R.drawable.default_liebiao_fuwu));

            // A new listener is set on every bind, so a recycled row opens the lesson at its
            // current position, read from mDatas when it is clicked.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(getActivity(), VideoPlayerListActivity.class);
                    intent.putExtra("ContentIdNo",mDatas.get(position).getContentIdNo());
                    startActivity(intent);

                }
            });

            return convertView;
        }

        private class ViewHolder{
            public ImageView iv_pic;
            public TextView tv_title;
            public TextView tvOverview;
            public TextView tvNum;
            public TextView tv_content;
            /**
             * Looks up the child views once per inflated row so that getView can skip findViewById
             * on recycled rows.
             */
            public void initViews(View view){
                iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
                tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_content = (TextView) view.findViewById(R.id.tv_content);
                tvNum = (TextView) view.findViewById(R.id.tv_total_and_translate);
                tvOverview = (TextView)view.findViewById(R.id.tv_overview);
            }
        }
    }
}
