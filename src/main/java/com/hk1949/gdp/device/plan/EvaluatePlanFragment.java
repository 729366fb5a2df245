/*
 * Shows the comments for one plan, page by page, and lets the user post a new one. onCreate reads
 * the plan id from the intent, builds the two reusable requests, queries the first page and binds
 * the pull-to-refresh list to commentLists, which is the same list the adapter reads. Each query
 * response fills that list, advances pageNo and enables pull-up only while pages remain. A
 * successful post broadcasts RefreshHealthRecord on EventBus; this fragment subscribes to it and
 * reloads from page one.
 */
package com.hk1949.gdp.device.plan;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.CommentsBean;
import com.hk1949.gdp.event.RefreshHealthRecord;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluatePlanFragment extends BaseFragment {
    /**
     * rq_query fetches one page of comments and rq_add posts a new comment; both are built once in
     * initRQs and reused on every request.
     */
    private JsonRequestProxy rq_query, rq_add;

    private PullToRefreshListView pullListView;
    private MyAdapter adapter;
    private UserManager mUserManager;
    private EditText etComments;
    private Button sendBtn;

    /**
     * Set from the intent extra "planIdNo", or 0 when the extra is absent; both requests send it.
     */
    private int planIdNo;

    /**
     * Next page to request: starts at 1, is reset to 1 on pull-down and on a refresh event, and is
     * advanced by queryResponse only while more pages remain.
     */
    private int pageNo = 1;
    private int pageCount = 10;
    /**
     * The adapter holds this same list instance, so queryResponse clears and appends in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<CommentsBean> commentLists = new ArrayList<CommentsBean>();

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before rqQuery runs, because the query sends planIdNo.
        planIdNo = getActivity().getIntent().getIntExtra("planIdNo", 0);
        EventBus.getDefault().register(this);
        setRootView(inflate(R.layout.fragment_evaluate_plan));
        mUserManager = UserManager.getInstance(getActivity());
        // Must run before rqQuery, which posts on rq_query; it also reads the token, so
        // mUserManager is set just above.
        initRQs();
        rqQuery();
        initListView();
    }

    @Override
    public void initViews() {
        sendBtn = (Button) findViewById(R.id.btn_send);
        etComments = (EditText) findViewById(R.id.et_comments);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etComments.getText().toString())) {
                    ToastFactory.showToast(getActivity(), "请评论");
                } else if (etComments.length() > 800) {
                    ToastFactory.showToast(getActivity(), "您输入的评论内容已达上限400");
                } else {
                    // rqAdd reads the text from etComments, so the field is cleared only after the
                    // request parameters are built.
                    rqAdd();
                    etComments.setText("");
                }

            }
        });
    }

    @Override
    public void initRQs() {
        rq_query = new JsonRequestProxy(URL.queryPlanComments());
        rq_query.setCache(true);
        rq_query.setCacheName("cache_healthplan_comments");
        // 604800000 ms is 7 days (7 × 24 × 3600 × 1000).
        rq_query.setCacheTime(604800000L);
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String json) {
                queryResponse(json);
            }

            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseError(String json) {
                hideProgressDialog();
                // Stops the refresh indicator on error too, so the user can pull again.
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), json);
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });

        // The token is read once here and fixed in the URL for every later post.
        rq_add = new JsonRequestProxy(URL.addPlanComment(mUserManager.getToken()));
        rq_add.setCache(true);
        rq_add.setCacheName("cache_plan_comments");
        rq_add.setCacheTime(604800000L);
        rq_add.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String json) {
                addResponse(json);
            }

            @Override
            public void onResponseSuccess(String json) {
            }

            @Override
            public void onResponseError(String json) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), json);
            }

            @Override
            public void onResponseLocal(String json) {
            }
        });
    }

    private void rqQuery() {
        showProgressDialog();
        // Cancels any earlier query on the proxy before posting this one.
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageCount", "" + pageCount);
        params.put("pageNo", "" + pageNo);
        params.put("planIdNo", "" + planIdNo);
        rq_query.post(params);
    }

    private void rqAdd() {
        showProgressDialog();
        rq_add.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("comment", etComments.getText().toString());
        Logger.e("dev", "--add time--" + new Date().getTime());
        // Milliseconds since the epoch from the device clock; the adapter turns the stored value
        // back into a Date with the same unit.
        params.put("createDateTime", new Date().getTime() + "");
        params.put("personIdNo", mUserManager.getPersonId() + "");
        params.put("planIdNo", planIdNo + "");
        rq_add.post(params);
    }

    private void initListView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new MyAdapter(getActivity(), commentLists);
        pullListView.setAdapter(adapter);
        // Pull-down reloads from page 1; pull-up requests pageNo, which queryResponse has already
        // moved to the next page.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqQuery();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqQuery();
            }
        });
    }

    private void queryResponse(String json) {
        hideProgressDialog();
        // Stops the refresh indicator before parsing, so it also stops when the server reports
        // failure or parsing throws.
        pullListView.onRefreshComplete();
        // When getSuccess returns null, nothing is parsed and the list is left as it was.
        JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
        if (jsonObject != null) {
            Gson gson = new Gson();
            try {
                JSONObject obj = jsonObject.getJSONObject("data");
                // Page count is rounded up: totalRecord 25 with pageCount 10 gives 2.5, so zhen is
                // 3; a missing totalRecord reads as 0 and gives 0 pages.
                double chu = obj.optInt("totalRecord") / (double) pageCount;
                int zhen = (int) Math.ceil(chu);
                // A first-page response replaces the list; later pages append to it.
                if (pageNo == 1) {
                    commentLists.clear();
                }
                // With zhen 3, page 1 and page 2 advance pageNo and keep pull-up enabled (BOTH),
                // while the response for page 3 switches to PULL_FROM_START so no further page is
                // requested.
                if (pageNo < zhen) {
                    pageNo++;
                    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                JSONArray array = obj.getJSONArray("objectList");
                for (int i = 0; i < array.length(); i++) {
                    CommentsBean commentsBean = gson.fromJson(array.getJSONObject(i).toString(), CommentsBean.class);
                    commentLists.add(commentsBean);
                }
                // Notifies once after all items of the page are added.
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                ToastFactory.showToast(getActivity(), "解析失败");
                e.printStackTrace();
            }
        }
    }

    private void addResponse(String json) {
        hideProgressDialog();
        JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), json);
        if (jsonObject != null) {
            ToastFactory.showToast(getActivity(), "评论成功");

            // The fragment receives its own event in onRefreshHealthRecord, which reloads page 1
            // so the new comment is shown.
            EventBus.getDefault().post(new RefreshHealthRecord());
        }
    }

    /**
     * Delivered on the main thread because the handler shows the progress dialog and posts a
     * request that updates the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshHealthRecord(RefreshHealthRecord event) {
        pageNo = 1;
        rqQuery();
    }


    /**
     * Adapts the fragment's shared comment list to rows; it reads the list and never changes it.
     */
    public class MyAdapter extends BaseAdapter {
        public Context context;
        public LayoutInflater inflater;
        public ArrayList<CommentsBean> commentLists = new ArrayList<CommentsBean>();

        public MyAdapter(Context context, ArrayList<CommentsBean> commentLists) {
            this.context = context;
            // Replaces the field's initial empty list with the caller's list, so the adapter and
            // the fragment share one instance.
            this.commentLists = commentLists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return commentLists.size();
        }

        @Override
        public CommentsBean getItem(int position) {
            return commentLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated only when no recycled view is given; its ViewHolder is kept in
            // the tag and reused afterwards.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.health_plan_comments_listview, null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CommentsBean commentsBean = getItem(position);
            // A row without person data gets the default avatar and an empty name, so a recycled
            // view does not keep the previous row's avatar and name.
            if (commentsBean.getPerson() != null) {
                ImageLoader.displayImage(commentsBean.getPerson().getPicPath(), viewHolder.imgPerson,
                        ImageLoader.getCommon(R.drawable.default_wode_touxiang, R.drawable.default_wode_touxiang, R.drawable.default_wode_touxiang));
                viewHolder.tvTitle.setText(commentsBean.getPerson().getPersonName());
            } else {
                viewHolder.imgPerson.setImageResource(R.drawable.default_wode_touxiang);
                viewHolder.tvTitle.setText("");
            }
            viewHolder.tvComments.setText(commentsBean.getComment());
            // createDateTime is epoch milliseconds; sdf shows only the date, in the device's
            // default time zone.
            long time = commentsBean.getCreateDateTime();
            Date date = new Date(time);
            Logger.e("dev", "--date--" + date);
            String formatDate = sdf.format(date);
            viewHolder.tvTime.setText(formatDate);
            return convertView;
        }

        /**
         * Holds the four views of a row so findViewById runs once per inflated row.
         */
        public class ViewHolder {
            private ImageView imgPerson;
            private TextView tvComments;
            private TextView tvTitle;
            private TextView tvTime;

            public void initView(View view) {
                imgPerson = (ImageView) view.findViewById(R.id.img_person);
                tvComments = (TextView) view.findViewById(R.id.tv_comments);
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tvTime = (TextView) view.findViewById(R.id.tv_time);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the destroyed fragment no longer receives
        // refresh events.
        EventBus.getDefault().unregister(this);
    }
}
