/*
 * Builds a discovery screen with an ad banner, two shortcuts to physical-exam interpretation
 * screens, a grid of up to four food categories, and a health-info section whose first item is
 * shown as a large card with up to three more in a list below it. onCreateView runs initView,
 * initValue, initEvent and initRequest in that order, then fires the three requests. The order
 * matters because the request methods use proxies built in initRequest, and the response handlers
 * update adapters built in initValue. Responses refill the shared lists advertisements, foods and
 * infoLists, which the adapters and click handlers read by position. onDestroy cancels any request
 * still pending.
 */
package com.hk1949.gdp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseFragment;
import com.hk1949.gdp.bean.AdvertisementBean;
import com.hk1949.gdp.bean.HealthInfoBean;
import com.hk1949.gdp.food.activity.FoodCureActivity;
import com.hk1949.gdp.food.activity.FoodGroupActivity;
import com.hk1949.gdp.global.data.model.GenericBusinessResponse;
import com.hk1949.gdp.global.data.model.Pager;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.home.business.process.AdvertisementProcessor;
import com.hk1949.gdp.home.business.request.AdvertisementRequester;
import com.hk1949.gdp.home.business.response.OnGetAdvertisementListener;
import com.hk1949.gdp.info.InfoAndHealthLessonActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalItemActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ProjectInterpreteActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DateUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.ViewUtil;
import com.hk1949.gdp.widget.Banner;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现页
 */

public class DiscoveryFragment extends NewBaseFragment {

    // ------------------- 变量 ---------------------------
    private List<AdvertisementBean> advertisements = new ArrayList<AdvertisementBean>();
    /**
     * Created in initRequest, so rqAds can only run after it; onDestroy cancels everything it
     * started.
     */
    private AdvertisementRequester advertisementRequester;      //查询广告的请求
    private List<FoodCureActivity.ColumnItem> foods = new ArrayList<FoodCureActivity.ColumnItem>();
    /**
     * The same list object is handed to InfoAdapter, so clearing and adding here is what the list
     * view shows after notifyDataSetChanged.
     */
    private List<HealthInfoBean> infoLists = new ArrayList<HealthInfoBean>();

    /**
     * Both proxies are created in initRequest, cancelled before each new post and cancelled again
     * in onDestroy.
     */
    private JsonRequestProxy requestColumns;
    private JsonRequestProxy rq_info;

    /**
     * Element 0 of the latest info page; it goes to the large card and is left out of infoLists.
     */
    private HealthInfoBean firstInfo;

    // ------------------- 界面 ---------------------------
    private Banner banner;
    private View physicalItemInterpretButton;   //体检项目解读
    private View physicalExceptionInterpretButton;  //体检异常解读
    private View moreFoodButton;        //更多美食
    private View moreInfoButton;
    private GridView foodTypes; //食物分类列表
    private ListView infosListView;
    private ViewGroup firstInfoLayout;
    private ImageView firstInfoImage;
    private TextView firstInfoTitle;
    private FoodTypeAdapter foodTypeAdapter;
    private InfoAdapter infoAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_discovery, container, false);
        // Views must be found before initValue attaches adapters and before initEvent attaches
        // listeners to them.
        initView(view);
        initValue();
        initEvent();
        initRequest();

        // The requests are sent only after initRequest has attached the response listeners, so no
        // early response is missed.
        rqAds();
        rqNutritionFoods();
        rqInfo();
        return view;
    }

    @Override
    protected void initView(View view) {
        banner = (Banner) view.findViewById(R.id.banner);
        ViewUtil.setViewSize(banner, ScreenUtil.getScreenWidth(getActivity()), 1, 1f / 3);
        banner.autoPlay(5000);

        physicalItemInterpretButton = view.findViewById(R.id.physical_item_interpret);
        physicalExceptionInterpretButton = view.findViewById(R.id.physical_exception_interpret);

        moreFoodButton = view.findViewById(R.id.more_food);
        foodTypes = (GridView) view.findViewById(R.id.food_types);

        moreInfoButton = view.findViewById(R.id.more_info);
        infosListView = (ListView) view.findViewById(R.id.health_infos);
        firstInfoLayout = (ViewGroup) view.findViewById(R.id.first_info_layout);
        firstInfoImage = (ImageView) view.findViewById(R.id.first_info_image);
        firstInfoTitle = (TextView) view.findViewById(R.id.first_info_title);
    }

    @Override
    protected void initValue() {
        // FoodTypeAdapter reads the outer foods field directly rather than keeping its own copy.
        foodTypeAdapter = new FoodTypeAdapter();
        foodTypes.setAdapter(foodTypeAdapter);

        infoAdapter = new InfoAdapter(getActivity(), infoLists);
        infosListView.setAdapter(infoAdapter);
    }

    @Override
    protected void initEvent() {
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int index) {
                // The banner index maps straight into advertisements because rqAds builds the
                // image URL list in the same order as that list.
                AdvertisementProcessor.jumpFromAdvertisement(getActivity(), advertisements.get(index));
            }
        });
        physicalExceptionInterpretButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProjectInterpreteActivity.class);
                // Each shortcut opens a different activity and passes its own defaultPage value, 2
                // here and 1 for the item button below.
                intent.putExtra("defaultPage", 2);
                startActivity(intent);
            }
        });
        physicalItemInterpretButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhysicalItemActivity.class);
                intent.putExtra("defaultPage", 1);
                startActivity(intent);
            }
        });
        moreFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FoodCureActivity.class);
                startActivity(intent);
            }
        });
        foodTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), FoodGroupActivity.class);
                // The grid position indexes foods because FoodTypeAdapter serves that same list;
                // the cast is needed to pass the item as a Serializable extra.
                intent.putExtra("item", (Serializable) foods.get(position));
                startActivity(intent);
            }
        });
        moreInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InfoAndHealthLessonActivity.class);
                intent.putExtra("defaultPage", 1);
                startActivity(intent);
            }
        });
        firstInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same extras as a row click in InfoAdapter, but built from firstInfo.
                Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                intent.putExtra("type", "Info");
                Logger.e("get content id ","bean.contentIdNo value"+firstInfo.contentIdNo);
                intent.putExtra("id", firstInfo.contentIdNo);
                intent.putExtra("title",firstInfo.getTitle());
                intent.putExtra("URL", URL.getInfoDetailURL(firstInfo.contentIdNo));
                intent.putExtra("image",firstInfo.getTitlePic());
                intent.putExtra("func",firstInfo.getSummary());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        advertisementRequester = new AdvertisementRequester();

        requestColumns = new JsonRequestProxy(URL.queryFoodColumns());
        requestColumns.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
                GenericBusinessResponse<List<FoodCureActivity.ColumnItem>> response =
                        DataParserFactory.getDataParser().parseObject(result, new GenericTypeWrapper<GenericBusinessResponse<List<FoodCureActivity.ColumnItem>>>() {
                        }.getType());
                // A null response or empty data returns early, so the grid keeps its previous
                // items.
                if (response == null)
                    return;
                if (response.getData() == null || response.getData().isEmpty())
                    return;
                foods.clear();
                // Caps the grid at four entries: with 7 columns returned only the first 4 are
                // kept; with 2, both are kept.
                int max = Math.min(4, response.getData().size());
                for (int i = 0; i < max; i++) {
                    foods.add(response.getData().get(i));
                }

                foodTypeAdapter.notifyDataSetChanged();

            }

            // For this request only onResponseSuccess does any work; the error, cache and result
            // callbacks are empty.
            @Override
            public void onResponseError(String error) {
            }

            @Override
            public void onResponseLocal(String cache) {

            }

            @Override
            public void onResult(String result) {
            }
        });

        rq_info = new JsonRequestProxy(URL.queryHealthInformation());
        rq_info.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {

            }

            @Override
            public void onResponseLocal(String cache) {

            }

            @Override
            public void onResult(String result) {
                // Unlike the food request, info is handled in onResult rather than
                // onResponseSuccess.
                infoResponse(result);
            }

            private void infoResponse(String resultString) {

                GenericBusinessResponse<Pager<HealthInfoBean>> response =
                        DataParserFactory.getDataParser().parseObject(resultString, new GenericTypeWrapper<GenericBusinessResponse<Pager<HealthInfoBean>>>() {
                        }.getType());
                if (response == null)
                    return;
                // An empty page returns before firstInfo or infoLists change, so the earlier
                // content stays on screen.
                if (response.getData() == null || response.getData().getObjectList().isEmpty())
                    return;
                // The first item goes to the large card instead of the list.
                firstInfo = response.getData().getObjectList().get(0);
                infoLists.clear();
                showFirstInfo();
                // The loop starts at 1, so the list holds at most three items: a page of 5 gives
                // max 4 and indices 1 to 3; a page of 1 leaves the list empty and shows only the
                // card.
                int max = Math.min(4, response.getData().getObjectList().size());
                for (int i = 1; i < max; i++) {
                    infoLists.add(response.getData().getObjectList().get(i));
                }

                infoAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only called after firstInfo has been set. It makes the card visible, sizes it from the
     * screen width and loads its image and title.
     */
    private void showFirstInfo() {
        firstInfoLayout.setVisibility(View.VISIBLE);
        ViewUtil.setViewSize(firstInfoLayout, ScreenUtil.getScreenWidth(getActivity()), 1, 1f / 3);
        ImageLoader.displayImage(URL.getHealthPic(firstInfo.getTitlePic()), firstInfoImage, R.drawable.default_liebiao_fuwu);
        firstInfoTitle.setText(firstInfo.getTitle());
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps late responses from reaching listeners whose views belong to this
        // destroyed fragment.
        super.onDestroy();
        if (advertisementRequester != null)
            advertisementRequester.cancelAllRequest();
        if (requestColumns != null)
            requestColumns.cancel();
        if (rq_info != null)
            rq_info.cancel();
    }

    // --------------------- 调用接口 ---------------------------
    /**
     * 查询显示首页的广告页
     */
    private void rqAds() {
        // On success the banner gets the image list; on failure only a toast is shown and the
        // banner keeps its current images.
        advertisementRequester.queryHomeAdvertisement(new OnGetAdvertisementListener() {
            @Override
            public void onGetAdvertisementSuccess(List<AdvertisementBean> beans) {
                advertisements.clear();
                advertisements.addAll(beans);

                List<String> imageUrls = new ArrayList<String>();
                // Builds the image URL list parallel to advertisements, so banner index i refers
                // to ad i.
                for (int i = 0; i < beans.size(); i++) {
                    imageUrls.add(beans.get(i).getAdPathPic());
                }
                banner.setImageUrls(imageUrls);
            }

            @Override
            public void onGetAdvertisementFail(Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 查找所有分类的食物
     */
    private void rqNutritionFoods() {
        // Cancels any earlier column request before posting, so at most one is in flight.
        requestColumns.cancel();
        JSONObject jsonObject = new JSONObject();
        try {
            // Sends needChildren false and codeLevel 1. A JSONException skips the post and only
            // prints the trace.
            jsonObject.put("needChildren", false);
            jsonObject.put("codeLevel", 1);
            requestColumns.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取资讯列表
     */
    private void rqInfo() {
        // Cancels any earlier info request, so a stale page cannot overwrite a newer one.
        rq_info.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        // Asks for page 1 with 4 items, which is enough for the card plus the three list rows that
        // infoResponse keeps.
        params.put("pageCount", "4");
        params.put("pageNo", "1");
        rq_info.post(params);
    }

    /**
     * 食物列表适配器
     */
    private class FoodTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return foods.size();
        }

        @Override
        public FoodCureActivity.ColumnItem getItem(int position) {
            return foods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView, so grid cells are never
            // reused.
            View rootView = getActivity().getLayoutInflater().inflate(R.layout.item_wrap_imageview, null, false);
            ImageView imageView = (ImageView) rootView.findViewById(R.id.ivPic);
            // The image width is half the screen width in integer arithmetic: for example, 1080
            // gives 540.
            ViewUtil.setViewSize(imageView, ScreenUtil.getScreenWidth(getContext()) * 1 / 2, 1, 0.6333333f);
            ImageLoader.displayImage(getItem(position).getClassImgPath(), imageView, R.drawable.default_shangpin);
            return rootView;
        }
    }

    /**
     * Returns null; this fragment supplies no title.
     */
    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Shows health-info rows from the list passed to it. The constructor keeps that exact list, so
     * changes made by the fragment show up after notifyDataSetChanged.
     */
    public class InfoAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * The initial empty list is always replaced in the constructor.
         */
        private List<HealthInfoBean> dataLists = new ArrayList<HealthInfoBean>();
        private Context context;

        public InfoAdapter(Context context, List<HealthInfoBean> dataLists) {
            super();
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.dataLists = dataLists;
        }

        @Override
        public int getCount() {
            return this.dataLists.size();
        }

        @Override
        public HealthInfoBean getItem(int position) {
            return this.dataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a holder only for new rows; recycled rows reuse the holder stored
            // in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.lv_health_info, parent,
                        false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HealthInfoBean bean = dataLists.get(position);
            ImageLoader.displayImage(URL.getHealthPic(bean.getTitlePic()), holder.image, R.drawable.default_liebiao_fuwu);
            holder.title.setText(bean.getTitle());
            // A null source shows the fixed unknown-source text; otherwise the source gets a
            // prefix.
            holder.source.setText(bean.getInfoSource() == null ? "未知来源" : "来自"
                    + bean.getInfoSource());
            // A null publish date leaves the date empty instead of passing null to the formatter.
            holder.date.setText(bean.getPublishDate() == null ? "" : DateUtil
                    .getFormatDate(bean.getPublishDate(), "yyyy-MM-dd"));

            holder.tvSummary.setText(bean.getSummary());
            // The listener is set again on every bind, so a recycled row opens the bean now at its
            // position rather than an old one.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                    intent.putExtra("type","Info");
                    intent.putExtra("id",bean.contentIdNo);
                    intent.putExtra("title",bean.getTitle());
                    intent.putExtra("URL", URL.getInfoDetailURL(bean.contentIdNo));
                    intent.putExtra("image",bean.getTitlePic());
                    intent.putExtra("func",bean.getSummary());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            private ImageView image;
            private TextView title;
            private TextView source;
            private TextView date;
            private TextView tvSummary;

            public ViewHolder(View convertView) {
                super();
                image = (ImageView) convertView.findViewById(R.id.image);
                title = (TextView) convertView.findViewById(R.id.title);
                source = (TextView) convertView.findViewById(R.id.source);
                date = (TextView) convertView.findViewById(R.id.date);
                tvSummary = (TextView) convertView.findViewById(R.id.tv_summary);
            }
        }
    }

}
