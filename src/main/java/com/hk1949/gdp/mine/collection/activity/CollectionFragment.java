/*
 * Shows one tab of the signed-in user's favourites as a pull-to-refresh list and lets the user
 * open or remove each entry. The tab name passed to newInstance picks a CollectEnum, which decides
 * the list endpoint, how each server record becomes a CollectionItem, and which row layout and
 * click action the adapter uses. onActivityCreated sets up the user manager, builds both request
 * proxies and fetches the first page; commonResponseListener parses each page into mDatas, the
 * same list object MyAdapter reads. Removing an entry goes from the delete icon through a confirm
 * dialog to rqCancelCollect, and a successful cancel reloads from page 1.
 */
package com.hk1949.gdp.mine.collection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.CollectionItem;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.ProductBean;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.info.VideoPlayerListActivity;
import com.hk1949.gdp.product.ProductDetailActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionFragment extends BaseFragment {

    /**
     * Shared by reference with MyAdapter, whose constructor stores this same list, so the clear
     * and add calls in onResult show up once notifyDataSetChanged runs.
     */
    private ArrayList<CollectionItem> mDatas = new ArrayList<CollectionItem>();
    private BaseAdapter mAdapter;
    private PullToRefreshListView listview;
    private String tabName;
    /**
     * Chosen once in onCreate from the tab name; both the parsing switch in onResult and the
     * layout switch in getView branch on it.
     */
    private CollectionHelper.CollectEnum mEnum;
    /**
     * Page size sent to the server and used again to turn totalRecord into a page count, e.g. 61
     * records give ceil(61 / 30.0) = 3 pages.
     */
    private static final int pageCount = 30;
    /**
     * Number of the next page to request. It starts at 1, only onResult increments it and only
     * while pages remain, and pull-down and a successful cancel put it back to 1.
     */
    private int pageNo = 1;
    private JsonRequestProxy rq_collected_list;
    /**
     * Its URL is not fixed here; rqCancelCollect sets it before each post because it contains the
     * favourite id.
     */
    private JsonRequestProxy rq_cancel_collect;

    private View layEmpty;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments Bundle that newInstance sets; a fragment built any other way has no
        // arguments and this line fails.
        tabName = getArguments().getString("tab");
        mEnum = CollectionHelper.getCollectEnum(tabName);
    }

    @Override
    public void initRQs() {
        // The doctor URL carries the person id and token itself, and it is only used when the tab
        // is "Doctor"; every other tab uses the generic list URL keyed by tab name.
        String url = URL.queryFavoriteDoctorInfo("" + mUserManager.getPersonId(), mUserManager.getToken());
        rq_collected_list = new JsonRequestProxy(
                !"Doctor".equals(tabName) ? URL.queryCollectedList(tabName, mUserManager.getToken()) : url
        );
        rq_collected_list.setJsonResponseListener(commonResponseListener);
        // Created with an empty URL because the real one depends on which favourite is removed.
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
    }

    private void rqCollectedList() {
        // Any pending list request is cancelled before a new post, so a pull-down and a pull-up
        // close together do not leave two list requests running against the same pageNo.
        rq_collected_list.cancel();
        JSONObject params = new JSONObject();
        try {
            // The Doctor tab posts an empty body because its identifiers are already in the URL.
            // Its response still goes through the same totalRecord paging in onResult, but it
            // never sends pageNo.
            if (!"Doctor".equals(tabName)) {
                params.put("pageCount", pageCount);
                params.put("pageNo", pageNo);
                params.put("personIdNo", mUserManager.getPersonId());
            }
            rq_collected_list.post(params);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initRQs, since both URLs read the person id and token from mUserManager.
        mUserManager = UserManager.getInstance(getActivity());
        initRQs();
        rqCollectedList();
    }

    /**
     * Builds the fragment with the tab name in its arguments, which onCreate reads back.
     */
    public static CollectionFragment newInstance(String tabName) {
        CollectionFragment fragment = new CollectionFragment();
        Bundle data = new Bundle();
        data.putString("tab", tabName);
        fragment.setArguments(data);
        return fragment;
    }

    private JsonRequestProxy.JsonResponseListener commonResponseListener = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseLocal(String response) {

        }

        @Override
        public void onResponseSuccess(String response) {

        }

        @Override
        public void onResponseError(String error) {
            // The pull indicator is ended on failure as well, so the list is not left in a
            // refreshing state.
            listview.onRefreshComplete();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResult(String result) {
            // The rest of the handling runs only when getSuccess returns an object; otherwise the
            // only visible effect is that the refresh indicator ends.
            JSONObject obj = JsonUtil.getSuccess(getActivity(), result);
            listview.onRefreshComplete();
            if (obj != null) {
                try {
                    JSONObject data = obj.getJSONObject("data");
                    int totalCount = data.getInt("totalRecord");
                    // Rounds up so a partial last page counts, e.g. 61 records → 3 pages, 60 → 2,
                    // and 0 → 0.
                    int totalPage = (int) Math.ceil((double) totalCount / (double) pageCount);
                    // Only a first-page response clears the list, so later pages are appended
                    // after earlier ones.
                    if (pageNo == 1)
                        mDatas.clear();
                    // Example with 61 records: after page 1, pageNo becomes 2 and mode BOTH turns
                    // on pull-up; after page 3, 3 < 3 fails, so pageNo stays at 3 and only
                    // pull-down remains. With 0 records, 1 < 0 fails and pull-up stays off.
                    if (pageNo < totalPage) {
                        pageNo++;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    // One Gson instance serves the Doctor and Product branches of this page.
                    Gson gson = new Gson();
                    JSONArray jArr = data.getJSONArray("objectList");
                    // Each record is mapped by tab. The get* calls throw JSONException on a
                    // missing key, which jumps to the catch, so items already added stay in mDatas
                    // but notifyDataSetChanged is skipped for that page.
                    for (int i = 0; i < jArr.length(); i++) {
                        JSONObject o = jArr.getJSONObject(i);
                        CollectionItem item = new CollectionItem();
                        switch (mEnum) {
                            // Lesson records nest their content under lessonContent, while the
                            // favourite id sits on the outer record.
                            case Lesson:
                                JSONObject j = o.getJSONObject("lessonContent");
                                item.idNo = j.getInt("contentIdNo");
                                item.title = j.getString("title");
                                item.content = j.getString("contentOverview");
                                item.imgURL = j.getString("titlePic");
                                item.favoriteIdNo = o.getInt("favroriteIdNo");
                                break;
                            case Item:
                            {
                                int idNo = o.getInt("itemIdNo");
                                String title = o.getString("itemName");
                                item.idNo = idNo;
                                item.title = title;
                                item.favoriteIdNo = o.getInt("favoriteIdNo");
                                break;
                            }
                            case Disease:
                            {
                                int idNo = o.getInt("diseaseIdNo");
                                String title = o.getString("diseaseName");
                                item.idNo = idNo;
                                item.title = title;
                                item.favoriteIdNo = o.getInt("favoriteIdNo");
                                break;
                            }
                            case Drug:
                            {
                                int idNo = o.getInt("drugIdNo");
                                String title = o.getString("drugName");
                                item.idNo = idNo;
                                item.title = title;
                                item.favoriteIdNo = o.getInt("favoriteIdNo");
                                break;
                            }
                            // The whole doctorInfo object is turned into a DoctorBean and kept as
                            // the item's tag. Later the detail screen receives that bean, and the
                            // message path reads the name and doctor id from it.
                            case Doctor: {
                                int doctorIdNo = o.getInt("doctorIdNo");
                                JSONObject jsonDoctorInfo = o.getJSONObject("doctorInfo");
                                DoctorBean bean = gson.fromJson(jsonDoctorInfo.toString(), DoctorBean.class);
                                String doctorName = bean.getPersonName();
                                String desc = bean.getSelfIntroduction();
                                String pic = bean.getPicPath();
                                item.setTag(bean);
                                item.idNo = doctorIdNo;
                                item.title = doctorName;
                                item.content = desc;
                                item.imgURL = pic;
                                item.favoriteIdNo = o.getInt("favroriteIdNo");

                                break;
                            }
                            // The product id comes as a string and is parsed with
                            // Integer.parseInt. A non-numeric value raises NumberFormatException,
                            // which the JSONException catch below does not handle.
                            case Product: {
                                JSONObject jsonProductInfo = o.getJSONObject("productInfo");
                                ProductBean bean = gson.fromJson(jsonProductInfo.toString(), ProductBean.class);
                                item.setTag(bean);
                                item.idNo = Integer.parseInt(bean.getProductIdNo());
                                item.title = bean.getProductName();
                                // Product rows have no description, so the content line is left
                                // empty.
                                item.content = "";
                                item.imgURL = bean.getProductThumbPic();
                                item.favoriteIdNo = o.getInt("favroriteIdNo");
                                break;
                            }
                            case Info:
                                item.idNo = o.getInt("infoIdNo");
                                item.title = o.getString("title");
                                item.content = "";
                                item.imgURL = o.getString("titlePic");
                                item.favoriteIdNo = o.getInt("favoriteIdNo");
                                break;
                            // Food is the only branch that uses opt* readers: a missing id or
                            // favourite id becomes -1, and a missing recipeInfo leaves title,
                            // image and content unset instead of throwing.
                            case Food:
                                item.idNo = o.optInt("recipeIdNo", -1);
                                JSONObject recipe = o.optJSONObject("recipeInfo");
                                if (recipe != null) {
                                    item.title = recipe.optString("foodName");
                                    item.imgURL = recipe.optString("foodPicPath");
                                    item.content = recipe.optString("nutritionFunc");
                                }
                                item.favoriteIdNo = o.optInt("favroriteIdNo", -1);
                                break;
                        }
                        // Logs id, favourite id and title of each parsed item at error level
                        // before it is filtered.
                        Logger.e("item id " + item.getIdNo() + " fId " + item.getFavoriteIdNo() + " item title " + item.getTitle());
                        // An item is kept only when it has an id, a non-empty title and a
                        // favourite id. This is how the Food branch's -1 defaults and a missing
                        // recipeInfo are dropped without an error.
                        if (item.getIdNo() != -1 && !StringUtil.isNull(item.getTitle()) && item.getFavoriteIdNo() != -1)
                            mDatas.add(item);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastFactory.showToast(getActivity(), "数据解析错误");
                }
            }
        }
    };

    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseLocal(String response) {

        }

        @Override
        public void onResponseSuccess(String response) {

        }

        @Override
        public void onResponseError(String error) {
            // Closes the progress dialog that rqCancelCollect opened.
            hideProgressDialog();
            ToastFactory.showToast(getActivity(), error, "网络异常");
        }

        @Override
        public void onResult(String result) {
            hideProgressDialog();
            JSONObject obj = JsonUtil.getSuccess(getActivity(), result);
            if (obj != null) {
                ToastFactory.showToast(getActivity(), "已取消收藏");
                // After a successful removal the list is reloaded from page 1; the page-1 response
                // clears mDatas, so the removed entry disappears and paging starts over.
                pageNo = 1;
                rqCollectedList();
            }
        }
    };


    @Override
    public void initViews() {
        // Looks up the list, the adapter and the empty-state views. These must exist before any
        // list response arrives, because onResult calls listview and mAdapter without null checks.
        setRootView(R.layout.fragment_healthclass);
        listview = (PullToRefreshListView) findViewById(R.id.ptrlv_lessons);
        mAdapter = new MyAdapter(getActivity(), mDatas);
        listview.setAdapter(mAdapter);
        // OnRefreshListener2 reports the two pull directions separately, so one handler resets
        // paging and the other continues it.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1, so the next response replaces the list.
                pageNo = 1;
                rqCollectedList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up does not touch pageNo; it requests the page onResult already moved to.
                // It is only reachable while the mode is BOTH.
                rqCollectedList();
            }
        });
        layEmpty = findViewById(R.id.layEmpty);
        TextView tv = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tv2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView iv = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        iv.setImageResource(R.drawable.p_no_collect);
        tv.setText("暂无收藏");
        tv2.setText("找个医生做朋友，把Ta收藏起来吧");
        // The list shows this layout in place of rows whenever the adapter count is 0, e.g. before
        // the first response or after the last favourite is removed.
        listview.setEmptyView(layEmpty);
    }


    /**
     * Inner class, so getView reads the enclosing fragment's mEnum and calls its startActivity and
     * showDeleteDialog. Every row in one fragment therefore goes through the same branch.
     */
    public class MyAdapter extends BaseAdapter {

        public ArrayList<CollectionItem> mDatas = new ArrayList<CollectionItem>();
        public Context context;
        public LayoutInflater mInflater;

        /**
         * Keeps the caller's list instead of copying it, which is what lets the fragment fill
         * mDatas and only call notifyDataSetChanged.
         */
        public MyAdapter(Activity context, ArrayList<CollectionItem> arr) {
            this.mDatas = arr;
            this.context = context;
            mInflater = context.getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public CollectionItem getItem(int pos) {
            return mDatas.get(pos);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so ids change whenever the list is reloaded or an item is
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is and a new one is inflated only when none is given.
            // Since all rows of a fragment share one enum, a recycled row already has the layout
            // its branch expects.
            View view = convertView;
            final CollectionItem item = getItem(position);
            switch (mEnum) {
                case Drug:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_single_text, null);
                    ((TextView) view.findViewById(R.id.tv_name)).setText(item.getTitle());
                    // Listeners are set again on every bind so the click acts on the item now at
                    // this position, not the one the recycled row showed before.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            // SharedWebViewer receives type, id, title, page URL, image and
                            // content; for Drug the URL is the drug detail page plus an id query
                            // parameter.
                            intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Drug));
                            intent.putExtra("id", item.getIdNo());
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + item.getIdNo());
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });

                    // The delete icon passes the favourite record id as a string to the confirm
                    // dialog.
                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Disease:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_single_text, null);
                    ((TextView) view.findViewById(R.id.tv_name)).setText(item.getTitle());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Disease));
                            intent.putExtra("id", item.getIdNo());
                            intent.putExtra("title", item.getTitle());
                            // Unlike Drug, the Disease detail URL is built by
                            // URL.getDiseaseDetailURL from the id.
                            intent.putExtra("URL", URL.getDiseaseDetailURL(item.getIdNo()));
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });

                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Item:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_single_text, null);
                    ((TextView) view.findViewById(R.id.tv_name)).setText(item.getTitle());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                            intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Item));
                            intent.putExtra("id", item.getIdNo());
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("URL", URL.getItemDetailURL(item.getIdNo()));
                            intent.putExtra("image", item.getImgURL());
                            intent.putExtra("func", item.getContent());
                            startActivity(intent);
                        }
                    });

                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Lesson:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_with_img, null);
                    // Lesson image paths go through URL.getHealthPic before loading, and the same
                    // placeholder drawable is passed for all three image states.
                    ImageLoader.displayImage(URL.getHealthPic(item.getImgURL()), (ImageView) view.findViewById(R.id.iv_pic),
                            ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu));
                    ((TextView) view.findViewById(R.id.tv_child_title)).setText(item.getTitle());
                    ((TextView) view.findViewById(R.id.tv_child_content)).setText(item.getContent());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When MyCollectionActivity.isFromMessage is set, a click does not
                            // open the lesson. It hands title, the fixed value "3" under "URL" and
                            // the id as text to sendFavoriteInfo on the hosting activity, which
                            // must therefore be a MyCollectionActivity.
                            if (MyCollectionActivity.isFromMessage) {
                                Intent data = new Intent();
                                data.putExtra("title", item.getTitle());
                                data.putExtra("URL", "3");
                                data.putExtra("content", item.getIdNo() + "");
                                ((MyCollectionActivity) getActivity()).sendFavoriteInfo(data);
                            } else {
                                Intent intent = new Intent(getActivity(), VideoPlayerListActivity.class);
                                intent.putExtra("ContentIdNo", item.getIdNo());
                                startActivity(intent);
                            }
                        }
                    });

                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Doctor:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_with_img, null);
                    // Doctor photos load from the raw picture path with the avatar placeholder and
                    // an extra argument of 5 dp converted to pixels.
                    ImageLoader.displayImage(item.getImgURL(), (ImageView) view.findViewById(R.id.iv_pic),
                            ImageLoader.getCommon(R.drawable.default_wode_touxiang,
                                    R.drawable.default_wode_touxiang,
                                    R.drawable.default_wode_touxiang,
                                    (int) DensityUtil.fromDpToPx(5)));
                    ((TextView) view.findViewById(R.id.tv_child_title)).setText(item.getTitle());
                    ((TextView) view.findViewById(R.id.tv_child_content)).setText(item.getContent());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In message mode the doctor's name with a suffix, the fixed value "1"
                            // and the doctor id read from the DoctorBean tag go back to the
                            // activity in place of opening the profile.
                            if (MyCollectionActivity.isFromMessage) {
                                DoctorBean bean = (DoctorBean) item.getTag();
                                Intent data = new Intent();
                                data.putExtra("title", bean.getPersonName() + "医生");
                                data.putExtra("URL", "1");
                                data.putExtra("content", bean.getDoctorIdNo() + "");
                                ((MyCollectionActivity) getActivity()).sendFavoriteInfo(data);
                            } else {
                                Intent intent = new Intent(getActivity(), NewDoctorDetailInfoActivity.class);
                                // The detail screen receives the DoctorBean stored as the tag
                                // during parsing, not just an id.
                                intent.putExtra("bean", (DoctorBean) item.getTag());
                                startActivity(intent);
                            }
                        }
                    });

                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For doctors the dialog gets the item's idNo, which came from
                            // doctorIdNo; rqCancelCollect puts it into the doctor cancel URL
                            // together with the person id.
                            showDeleteDialog(item.getIdNo() + "");
                        }
                    });
                    break;

                case Product:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_with_img, null);
                    ImageLoader.displayImage(item.getImgURL(), (ImageView) view.findViewById(R.id.iv_pic),
                            ImageLoader.getCommon(R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg));
                    ((TextView) view.findViewById(R.id.tv_child_title)).setText(item.getTitle());
                    ((TextView) view.findViewById(R.id.tv_child_content)).setText(item.getContent());

                    // Product rows have no message-mode branch; a click always opens
                    // ProductDetailActivity with the stored ProductBean.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                            intent.putExtra("bean", (ProductBean) item.getTag());
                            startActivity(intent);
                        }
                    });

                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Food:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_with_img, null);
                    // Food pictures load from the raw path, not through getHealthPic.
                    ImageLoader.displayImage(item.getImgURL(), (ImageView) view.findViewById(R.id.iv_pic),
                            ImageLoader.getCommon(R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg));
                    ((TextView) view.findViewById(R.id.tv_child_title)).setText(item.getTitle());
                    ((TextView) view.findViewById(R.id.tv_child_content)).setText(item.getContent());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyCollectionActivity.isFromMessage) {
                                Intent data = new Intent();
                                data.putExtra("title", item.getTitle());
                                // In message mode the recipe detail URL itself is sent back as the
                                // "URL" extra, with no "content" extra.
                                data.putExtra("URL", URL.queryRecipeDetail(item.getIdNo()));
                                ((MyCollectionActivity) getActivity()).sendFavoriteInfo(data);
                            } else {
                                Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                                intent.putExtra("title", item.getTitle());
                                intent.putExtra("type", CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food));
                                intent.putExtra("id", item.getIdNo());
                                intent.putExtra("URL", URL.queryRecipeDetail(item.getIdNo()));
                                intent.putExtra("image", item.getImgURL());
                                intent.putExtra("func", item.getContent());
                                startActivity(intent);
                            }
                        }
                    });

                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                case Info:
                    if (view == null)
                        view = mInflater.inflate(R.layout.collection_item_with_img, null);
                    // Info images, like Lesson ones, go through URL.getHealthPic.
                    ImageLoader.displayImage(URL.getHealthPic(item.getImgURL()), (ImageView) view.findViewById(R.id.iv_pic),
                            ImageLoader.getCommon(R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg,
                                    R.drawable.pic_thumb_bg));
                    ((TextView) view.findViewById(R.id.tv_child_title)).setText(item.getTitle());
                    ((TextView) view.findViewById(R.id.tv_child_content)).setText(item.getContent());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyCollectionActivity.isFromMessage) {
                                Intent data = new Intent();
                                data.putExtra("title", item.getTitle());
                                data.putExtra("URL", URL.getInfoDetailURL(item.getIdNo()));
                                ((MyCollectionActivity) getActivity()).sendFavoriteInfo(data);
                            } else {
                                Intent intent = new Intent(getActivity(), SharedWebViewer.class);
                                // The type extra here is the literal "Info", while the other tabs
                                // pass CollectionHelper.getEnumValue of their enum.
                                intent.putExtra("type", "Info");
                                intent.putExtra("id", item.getIdNo());
                                intent.putExtra("title", item.getTitle());
                                intent.putExtra("URL", URL.getInfoDetailURL(item.getIdNo()));
                                intent.putExtra("image", item.getImgURL());
                                intent.putExtra("func", item.getContent());
                                startActivity(intent);
                            }
                        }
                    });

                    view.findViewById(R.id.iv_img).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDeleteDialog(item.getFavoriteIdNo() + "");
                        }
                    });
                    break;
                default:
                    break;
            }

            return view;
        }

        public class ViewHolder {
            public TextView tvName;// 名称
            public ImageView ivImg;// 图片

            public void initView(View view) {
                tvName = (TextView) view.findViewById(R.id.tv_name);
                ivImg = (ImageView) view.findViewById(R.id.iv_img);
            }

        }

    }

    /**
     * Confirming dismisses the dialog and then sends the cancel request for the given id; the
     * other button only dismisses. Nothing changes in the list until the cancel response arrives.
     */
    private void showDeleteDialog(final String favoriteId) {
        final NormalDialog dialog = new NormalDialog(getActivity(), R.style.dialog_warn);
        dialog.setTextViewContent("确认删除收藏？");
        dialog.setChoiceTwoListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rqCancelCollect(favoriteId);
            }
        });
        dialog.setChoiceOneButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void rqCancelCollect(String fId) {
        // The progress dialog stays up until one of commonCancelCollectResponse's error or result
        // callbacks hides it.
        showProgressDialog();
        // The doctor cancel URL is built on every call but only used on the Doctor tab; the other
        // tabs use the generic cancel URL with tab name, favourite id and token.
        String url = URL.cancelCollectDoctor("" + mUserManager.getPersonId(), fId, mUserManager.getToken());
        JSONObject params = new JSONObject();
        // The URL is set before cancel and post because it holds the id of the entry being
        // removed. The body is an empty JSON object since all identifiers are in the URL.
        rq_cancel_collect.setURL(!"Doctor".equals(tabName) ? URL.cancelCollect(tabName, fId, mUserManager.getToken()) : url);
        rq_cancel_collect.cancel();
        rq_cancel_collect.post(params);
    }

}
