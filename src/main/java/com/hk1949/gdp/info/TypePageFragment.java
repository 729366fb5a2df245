/*
 * Shows the health information of one column as a paged pull-to-refresh list, with the first item
 * of page 1 moved into a header row with a large image. newInstance stores the column code in the
 * arguments, onCreate reads it, and onCreateView builds the views, creates rq_info and requests
 * page 1. infoResponse clears or extends dataLists, fills the header, advances pageNo and sets the
 * pull modes; the adapter shares dataLists, so notifyDataSetChanged is enough. Tapping the search
 * bar opens SearchHealthInfoActivity, and tapping the header image or a row opens SharedWebViewer
 * with that item's id, title, detail URL, image and summary.
 */
package com.hk1949.gdp.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypePageFragment extends Fragment {
    private PullToRefreshListView pullListView;
    private List<HealthInfoBean> dataLists = new ArrayList<>();
    /**
     * Set in onAttach and used as the Context for the adapter, inflation and every Intent, so it
     * has to be set before onCreateView runs.
     */
    private Activity mActivity;
    private MyAdapter mAdapter;
    private JsonRequestProxy rq_info;
    /**
     * Column code from the arguments; rqInfo calls equals on it, so a fragment built without a
     * "code" argument fails there.
     */
    private String code;
    private TextView tvSearch;

    /**
     * Page size, sent as pageCount and used to compute the total page count.
     */
    private int pageCount = 10;
    private int pageNo = 1;

    /**
     * Header row with its image and title, created by addHeadView and then reused when later
     * page-1 replies update its title, image and click target.
     */
    private View headView;
    private ImageView ivPic;
    private TextView tvTitle;
    private String hTitle;
    private String hPic;
    private View layEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built here, and the first page is requested before the view is returned.
        View view = inflater.inflate(R.layout.public_pull_items, null);
        initView(view);
        initRQs();//初始化网络请求
        // dataLists is a field and outlives the view, so resetting to page 1 makes the first reply
        // replace the old contents instead of adding to them.
        pageNo = 1;
        rqInfo();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments is only filled by newInstance in this code; without it getString would be
        // called on null.
        code = bundle.getString("code");
    }


        /**
         * Stores the column code under "code" so that onCreate can read it after the fragment is
         * created or recreated.
         */
        public static TypePageFragment newInstance(String id) {
            TypePageFragment fragment = new TypePageFragment();

            Bundle bundle = new Bundle();
            bundle.putString("code", id);
            fragment.setArguments(bundle);
            return fragment;
        }

        private void initView(View view) {

            pullListView = (PullToRefreshListView) view.findViewById(R.id.listview);
            pullListView.setOnScrollListener(pullListView.defaultScrollListener);

            // Works only as a tap target that opens the search screen; the hint is set here in
            // code.
            tvSearch = (TextView) view.findViewById(R.id.et_search);
            tvSearch.setHint("请输入搜索相关的资讯");

            //搜索
            tvSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SearchHealthInfoActivity.class);
                    startActivity(intent);
                }
            });

            mAdapter = new MyAdapter(mActivity, dataLists);
            pullListView.setAdapter(mAdapter);
            pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    // Restarts at page 1, so the reply replaces the list and refreshes the header.
                    pageNo = 1;
                    rqInfo();
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    // pageNo already points past the last loaded page, so this loads the next one.
                    rqInfo();
                }
            });

            // 缺省布局
            layEmpty = view.findViewById(R.id.layEmpty);
            // Fills the placeholder shown by the list when it has no rows to display.
            TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
            TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
            ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
            ivShowImg.setImageResource(R.drawable.no_health_info);
            tvShowInfo.setText("暂无健康资讯");
            tvShowInfo2.setText("暂时没有可供查看的健康资讯");
            pullListView.setEmptyView(layEmpty);


        }

        private void initRQs() {
            rq_info = new JsonRequestProxy(URL.queryHealthInformation());
            rq_info.setCache(false);
            rq_info.setCacheTime(604800000L);
            rq_info.setCacheName("cache_health_lists");
            rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
                @Override
                public void onResponseSuccess(String jsonString) {
                }

                @Override
                public void onResponseError(String error) {
                    ToastFactory.showToast(mActivity,error);
                }

                @Override
                public void onResponseLocal(String cache) {
                }

                @Override
                public void onResult(String json) {
                    infoResponse(json);
                }

                private void infoResponse(String json) {
                    // Ends the pull indicator first, so it stops even when getSuccess returns null
                    // and nothing else happens.
                    pullListView.onRefreshComplete();
                    JSONObject object = JsonUtil.getSuccess(mActivity, json);
                    if (object != null) {
                        JSONObject data;
                        try {
                            data = object.getJSONObject("data");
                            int totalRecord = data.getInt("totalRecord");
                            // Example: totalRecord 25 with pageCount 10 gives 3 pages. The count
                            // includes the item that is moved into the header.
                            int totalPage = (int) Math.ceil(totalRecord / (double)pageCount);
                            // pageNo still holds the page this reply answers, because it is only
                            // advanced further down.
                            if (pageNo == 1) {
                                dataLists.clear();
                            }
                            Gson gson = new Gson();
                            JSONArray objectList = data.getJSONArray("objectList");
                            for (int i = 0; i < objectList.length(); ++i) {
                                JSONObject objectj = objectList.getJSONObject(i);
                                HealthInfoBean info = gson.fromJson(objectj.toString(), HealthInfoBean.class);
                                dataLists.add(info);
                            }

                            // The header is filled only from a non-empty first page; later pages
                            // are appended unchanged.
                            if (!dataLists.isEmpty()) {
                                if (pageNo == 1) {
                                    Logger.e("TAG"," 个数 ："+ pullListView.getRefreshableView().getHeaderViewsCount());
                                    // Only inflate a new header when none is attached yet, so a refresh updates the visible one
                                    if (pullListView.getRefreshableView().getHeaderViewsCount() == 1) {
                                        addHeadView();
                                        pullListView.getRefreshableView().addHeaderView(headView);
                                    }
                                    // The first item of the first page is the header's item;
                                    // hTitle and hPic keep its title and picture name.
                                    HealthInfoBean headBean = dataLists.get(0);
                                    hTitle = headBean.getTitle();
                                    hPic = headBean.titlePic;
                                    tvTitle.setText(hTitle);
                                    // A missing picture name is passed to ImageLoader as an empty
                                    // string instead of being turned into a URL.
                                    ImageLoader.displayImage(StringUtil.isNull(hPic) ? "": URL.getHealthPic(hPic), ivPic, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,R.drawable.default_liebiao_fuwu,R.drawable.default_liebiao_fuwu));
                                    // The listener is replaced on every page-1 reply, so the
                                    // header always opens the item it currently shows.
                                    ivPic.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mActivity, SharedWebViewer.class);
                                            intent.putExtra("type", "Info");
                                            intent.putExtra("id", headBean.contentIdNo);
                                            intent.putExtra("title", headBean.getTitle());
                                            intent.putExtra("URL", URL.getInfoDetailURL(headBean.contentIdNo));
                                            intent.putExtra("image", headBean.getTitlePic());
                                            intent.putExtra("func", headBean.getSummary());
                                            startActivity(intent);
                                        }
                                    });

                                    // Removing the header item keeps it from also appearing as a
                                    // row. Example: a page 1 of 10 items shows item 0 in the
                                    // header and items 1 to 9 in the list.
                                    dataLists.remove(0);
                                }
                            }
                            // Same paging rule as before: mode BOTH allows pull-up while pages
                            // remain, and PULL_FROM_START leaves only pull-down after the last
                            // page.
                            if (pageNo < totalPage) {
                                pageNo++;
                                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // Items parsed before the failure are already in dataLists, so the
                            // adapter is told about them here as well.
                            mAdapter.notifyDataSetChanged();
                            ToastFactory.showToast(mActivity, "解析错误");
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    private void rqInfo() {
        rq_info.cancel();
        HashMap<String,String> params = new HashMap<>();
        params.put("pageCount", "" + pageCount);
        params.put("pageNo", "" + pageNo);
        // Code "00" sends columnCode as null rather than a column code.
        params.put("columnCode", code.equals("00") ? null : code);
        rq_info.post(params);
    }

    /**
     * The list passed in replaces the empty one set by the field initializer, so the adapter and
     * the fragment share dataLists.
     */
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        private List<HealthInfoBean> dataLists = new ArrayList<>();

        public MyAdapter(Context context, List<HealthInfoBean> dataLists) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.dataLists = dataLists;
        }

        @Override
        public int getCount() {
            return dataLists.size();
        }

        @Override
        public HealthInfoBean getItem(int position) {
            return dataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nutrition_listview, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final HealthInfoBean bean = dataLists.get(position);
            // Rows alternate backgrounds: even positions are white (255,255,255) and odd ones
            // light grey (238,238,238). Position 0 is the first row after the header.
            if (position % 2 == 0) {
                holder.layoutTitle.setBackgroundColor(Color.rgb(255, 255, 255));
            } else {
                holder.layoutTitle.setBackgroundColor(Color.rgb(238, 238, 238));
            }

            holder.tvTitle.setText(bean.getTitle());

            holder.tvSummary.setText(bean.getSummary());
            // A null publish date shows as an empty string; otherwise it is formatted as
            // year-month-day.
            holder.tvDate.setText(bean.getPublishDate() == null ? "" : DateUtil.getFormatDate(bean.getPublishDate(), "yyyy-MM-dd"));

            // The remote image is requested only while pullListView reports idle; otherwise the
            // row shows the placeholder drawable.
            if (pullListView.isIdle()) {
                ImageLoader.displayImage(URL.getHealthPic(bean.getTitlePic()), holder.ivDiet, ImageLoader.getCommon(R.drawable.default_liebiao_fuwu,R.drawable.default_liebiao_fuwu,R.drawable.default_liebiao_fuwu));
            } else {
                holder.ivDiet.setImageResource(R.drawable.default_liebiao_fuwu);
            }
            // The listener captures this bind's bean, so a recycled row opens the item it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, SharedWebViewer.class);
                    intent.putExtra("type", "Info");
                    Logger.e("get content id ", "bean.contentIdNo value" + bean.contentIdNo);
                    intent.putExtra("id", bean.contentIdNo);
                    intent.putExtra("title", bean.getTitle());
                    intent.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
                    intent.putExtra("image", bean.getTitlePic());
                    intent.putExtra("func", bean.getSummary());
                    startActivity(intent);

                }
            });

            return convertView;
        }

        private class ViewHolder {
            private View layoutTitle;
            private ImageView ivDiet;
            private TextView tvTitle;
            private TextView tvSummary;
            private TextView tvDate;

            public void initView(View convertView) {
                ivDiet = (ImageView) convertView.findViewById(R.id.iv_diet);
                tvTitle = (TextView) convertView.findViewById(R.id.tv_title_diet);
                tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
                tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                layoutTitle = convertView.findViewById(R.id.layout_title);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    private void addHeadView() {

        // Inflating against pullListView without attaching it gives the header list-style layout
        // params, which resizeHeaderImageView then replaces.
        headView = mActivity.getLayoutInflater().inflate(R.layout.health_info_header, pullListView, false);
        resizeHeaderImageView();
        ivPic = (ImageView) headView.findViewById(R.id.iv_pic);
        ivPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        tvTitle = (TextView) headView.findViewById(R.id.tv_title);
    }

    /**
     * Sets the header to full screen width and half that height, for example 540 pixels on a
     * 1080-pixel-wide screen. The params are AbsListView ones because the header is a child of the
     * ListView.
     */
    private void resizeHeaderImageView() {
        int width = ScreenUtil.getScreenWidth(mActivity);
        // Integer division, so an odd width such as 1081 also gives a height of 540.
        int height = width / 2;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        params.width = width;
        params.height = height;
        headView.setLayoutParams(params);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to set the support Fragment's private mChildFragmentManager field to
        // null when the fragment detaches. If the field is missing or cannot be written, the
        // checked exception is rethrown as a RuntimeException, so detach fails instead of going on
        // silently.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
