/*
 * Shows abnormal-result interpretations in two ways: an expandable list of department categories,
 * loaded once after the activity is created, and a pull-to-refresh list of keyword search results.
 * Pressing search in the text box hides one list and shows the other, and chooseMode swaps
 * adapters and the pull mode to match. Two JsonRequestProxy objects are built in onCreateView and
 * posted by rqType and rqSearch, and both are cancelled in onDestroyView. Their responses refill
 * firstExceptions and exceptionProjects, which the two anonymous adapters read. Tapping a category
 * opens ProjectExceptionListsActivity, and tapping a search result opens WebViewerActivity with a
 * detail URL.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.data.model.ExceptionClassify;
import com.hk1949.gdp.disease.data.model.ExceptionProject;
import com.hk1949.gdp.disease.data.net.ExceptionProjectUrl;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ProjectExceptionListsActivity;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室分类-异常解读界面
 */
public class AssortAbnormalFragment extends Fragment {
    private ClearEditText searchClearEdit;
    private ExpandableListView pandListView;//科室分类
    private PullToRefreshListView pullListView;//搜索分类

    private JsonRequestProxy rq_type;//获取科室分类
    private JsonRequestProxy rq_search;//根据关键字查询

    /**
     * Cleared and refilled on each successful search response; searchAdapter reads it by position,
     * so it must change only together with notifyDataSetChanged.
     */
    private List<ExceptionProject> exceptionProjects = new ArrayList<>();//搜索结果列表
    /**
     * Replaced on each category response and read by mAdapter and by both click listeners, so
     * group and child positions always index into this list.
     */
    private List<ExceptionClassify> firstExceptions = new ArrayList<>();//科室分类列表

    private View layEmpty;
    /**
     * Sent with every search request; pull-down resets it to 1 before searching again.
     */
    private int pageNo = 1;
    /**
     * Because this value is sent as pageCount, one request asks for up to a million rows in a
     * single page.
     */
    private int pageCount = 1000000;//每页最大数量,搜索时默认不限制大小

    /**
     * Keeps the last submitted keyword so that the refresh listeners can repeat the same search;
     * it is set to "" when an empty search is submitted.
     */
    private String searchName; //标记查询name

    /**
     * chooseMode returns early when the requested mode equals this one, so the first chooseMode(1)
     * after creation does nothing.
     */
    private int mode = 1;//默认为科室分类界面,2为异常解读搜索

    /**
     * Saved when switching to category mode and restored when switching back to search; it stays
     * null until the first switch to mode 1, so the first search keeps the layout's own pull mode.
     */
    private PullToRefreshBase.Mode pullMode;//切回科室分类前搜索列表的刷新模式

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_sort_examination_items, null);
        // Views are looked up before the requests are built, because the response listeners write
        // into these view fields.
        initView(view);
        initRQs();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The category load starts here, once the activity exists; its response fills
        // firstExceptions and attaches mAdapter.
        rqType();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both requests are cancelled when the view goes away, because their listeners touch views
        // and call getActivity().
        rq_type.cancel();
        rq_search.cancel();
    }

    private void initView(View view) {
        pandListView = (ExpandableListView) view.findViewById(R.id.listview);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_listView);
        // Removes the default expand arrow; each group row shows its own +/- marker in tv_marker
        // instead.
        pandListView.setGroupIndicator(null);
        searchClearEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        searchClearEdit.setHint("请输入项目异常名称:如心率不齐");
        // White fill with a 1dp grey stroke; DensityUtil converts the stroke width from dp to
        // pixels for the screen density.
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
                0xffffffff,
                0, (int) DensityUtil.fromDpToPx(1),
                0xffafafaf));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's search action or to a hardware search key; event is
                // null for some IME actions, so it is checked first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    // The search list is shown first and then reverted in the else branch when the
                    // keyword is empty.
                    pullListView.setVisibility(View.VISIBLE);
                    pandListView.setVisibility(View.GONE);
                    // An empty keyword returns to the category view. For example, clearing the box
                    // and pressing search shows the expandable list again and puts the fragment in
                    // mode 1.
                    if (!TextUtils.isEmpty(searchName)) {
                        chooseMode(2);
                        rqSearch(searchName);
                    } else {
                        searchName = "";
                        pullListView.setVisibility(View.GONE);
                        pandListView.setVisibility(View.VISIBLE);
                        chooseMode(1);
                    }
                    // Returning true consumes the action, so the editor does not handle the key
                    // further.
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
                    return true;
                }
                return false;
            }
        });
        layEmpty = view.findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_expection);
        tvShowInfo.setText("暂无异常解读");
        tvShowInfo2.setText("暂时没有可供查看的异常解读");
        // The empty layout is tied only to the search list, so it appears when a search returns no
        // rows.
        pullListView.setEmptyView(layEmpty);
    }

    /**
     * Registers the category click handlers; it is called after each category response has
     * attached mAdapter.
     */
    private void listView() {
        pandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                // A group with no children acts as a leaf. It is expanded, so its marker turns to
                // "-", and the group itself is passed on. Returning true skips the default toggle,
                // while false lets groups that have children expand or collapse.
                if (firstExceptions.get(groupPosition).getChildList().size() == 0) {
                    pandListView.expandGroup(groupPosition);
                    Intent intent = new Intent(getActivity(), ProjectExceptionListsActivity.class);
                    intent.putExtra("key_child_exception_classicfy", (Serializable) firstExceptions.get(groupPosition));
                    startActivity(intent);
                    return true;
                } else
                    return false;

            }
        });

        pandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // The child is read from the same list that mAdapter draws, so the tapped row and
                // the passed object match.
                ExceptionClassify exceptionClassify = firstExceptions.get(groupPosition).getChildList().get(childPosition);
                Intent intent = new Intent(getActivity(), ProjectExceptionListsActivity.class);
                intent.putExtra("key_child_exception_classicfy", exceptionClassify);
                startActivity(intent);
                return true;
            }
        });
    }

    private void initRQs() {
        // Builds the category request with the activity and the class-query URL, while the search
        // request below is built from its URL alone.
        rq_type = new JsonRequestProxy(getActivity(), ExceptionProjectUrl.queryClasses());
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String message) {

            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg);
            }

            @Override
            public void onResult(String result) {
                // Category responses are handled only here; onResponseSuccess is left empty for
                // this request.
                typeResponse(result);
            }

            private void typeResponse(String result) {
                // JsonUtil.getSuccess yields the result object, and when it yields null nothing
                // below runs and the old categories stay.
                JSONObject resultObject = JsonUtil.getSuccess(getActivity(), result);
                if (resultObject != null) {
                    Gson gson = new Gson();
                    try {
                        // The list is cleared before parsing so that a repeated response does not
                        // append duplicates; if parsing fails partway, the list keeps only the
                        // entries parsed so far.
                        firstExceptions.clear();
                        // Expects the shape {"data":[...]}, and Gson maps each element to an
                        // ExceptionClassify, including its child list.
                        JSONArray responseArray = resultObject.getJSONArray("data");
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject data2 = responseArray.getJSONObject(i);
                            ExceptionClassify exceptionClassify = gson.fromJson(data2.toString(), ExceptionClassify.class);
                            firstExceptions.add(exceptionClassify);
                        }
                        // The adapter is attached after the data is ready, and the click listeners
                        // are registered afterwards.
                        pandListView.setAdapter(mAdapter);
                        listView();

                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }
        });
        rq_search = new JsonRequestProxy(URL.queryPhyExceptionRead());
        rq_search.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String message) {

            }

            @Override
            public void onResponseSuccess(String result) {
                // Search results are handled here rather than in onResult. The refresh indicator
                // is stopped before the success check, so it stops even when the result is not a
                // success.
                JSONObject resultObject = JsonUtil.getSuccess(getActivity(), result);
                pullListView.onRefreshComplete();
                if (resultObject != null) {
                    Gson gson = new Gson();
                    try {
                        exceptionProjects.clear();
                        // Expects the shape {"data":{"objectList":[...]}}, and each element
                        // becomes an ExceptionProject.
                        JSONArray responseArray = resultObject.getJSONObject("data").getJSONArray("objectList");
                        for (int i = 0; i < responseArray.length(); i++) {
                            JSONObject data = responseArray.getJSONObject(i);
                            ExceptionProject addShowBean = gson.fromJson(data.toString(), ExceptionProject.class);
                            exceptionProjects.add(addShowBean);
                        }
                        // Redraws the search list; an empty result shows layEmpty through the
                        // empty view.
                        searchAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String errorMsg) {
                // The error path also stops the pull indicator, so the list is not left
                // refreshing.
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), errorMsg);
            }

            private void searchResponse(String result) {

            }

            @Override
            public void onResult(String result) {
                searchResponse(result);
            }
        });
    }

    private void rqType() {
        // Any earlier category request is cancelled before posting again with no parameters.
        rq_type.cancel();
        HashMap<String, String> requestParams = new HashMap<>();
        rq_type.post(requestParams);
    }

    private void rqSearch(String search) {
        // Any earlier search still in flight is cancelled before the new one is posted.
        rq_search.cancel();
        HashMap<String, String> requestParams = new HashMap<>();
        // All values are sent as strings. For example, a first search for a keyword sends
        // pageNo=1, pageCount=1000000 and search=keyword.
        requestParams.put("pageNo", pageNo + "");
        requestParams.put("pageCount", pageCount + "");
        requestParams.put("search", search);
        rq_search.post(requestParams);
    }

    /**
     * Adapter for the search list, backed by exceptionProjects and sized by it.
     */
    private BaseAdapter searchAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return exceptionProjects.size();
        }

        @Override
        public ExceptionProject getItem(int position) {
            return exceptionProjects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses recycled rows through a ViewHolder kept in the row's tag, so findViewById
            // runs only when a row is inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().
                        inflate(R.layout.project_sort_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ExceptionProject exception = getItem(position);
            holder.tvName.setText(exception.getExceptionName());
            // A new listener is set on each bind, so a recycled row opens the item now shown in it
            // and not the one it held before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                    intent.putExtra("title", exception.getExceptionName());
                    // The detail page URL is built from the item's id, and its name becomes the
                    // page title.
                    intent.putExtra("URL", URL.queryDetailException(exception.getExceptionIdNo()));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            private TextView tvName;

            private void initView(View view) {
                tvName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    };
    /**
     * Adapter for the category list: groups are the entries of firstExceptions and children are
     * each entry's getChildList().
     */
    private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {
        @Override
        public int getGroupCount() {
            return firstExceptions.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return firstExceptions.get(groupPosition).getChildList().size();
        }

        @Override
        public ExceptionClassify getGroup(int groupPosition) {
            return firstExceptions.get(groupPosition);
        }

        @Override
        public ExceptionClassify getChild(int groupPosition, int childPosition) {
            return firstExceptions.get(groupPosition).getChildList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds reports false to match.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            if (view == null)
                view = getActivity().getLayoutInflater().
                        inflate(R.layout.medicine_second_catogery, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            TextView tvMarker = (TextView) view.findViewById(R.id.tv_marker);
            tvName.setText(firstExceptions.get(groupPosition).getClassName());
            // The marker shows "-" for an expanded group and "+" for a collapsed one. For example,
            // a childless group tapped at 143 is expanded first, so it shows "-".
            if (firstExceptions.size() != 0) {
                if (pandListView.isGroupExpanded(groupPosition))
                    tvMarker.setText("-");
                else
                    tvMarker.setText("+");
            } else {
                tvMarker.setText("");
            }
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            if (view == null)
                view = getActivity().getLayoutInflater().
                        inflate(R.layout.medicine_third_catogery, null);
            TextView tvName = (TextView) view.findViewById(R.id.tv_name);
            tvName.setText(firstExceptions.get(groupPosition).getChildList().get(childPosition).getClassName());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty regardless of how many groups are loaded.
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    };

    /**
     * Switches between category mode (1) and search mode (2) and returns at once if that mode is
     * already active.
     */
    private void chooseMode(int mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        switch (mode) {
            case 1:
                // Re-attaches the category adapter, saves the current pull mode, then disables
                // pulling while the search list is hidden.
                pandListView.setAdapter(mAdapter);
                pullMode = pullListView.getMode();
                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case 2:
                // Restores the pull mode saved when leaving search mode and attaches the search
                // adapter.
                if (pullMode != null) {
                    pullListView.setMode(pullMode);
                }
                pullListView.setAdapter(searchAdapter);
                // Pull-down resets pageNo to 1 and repeats the search for searchName. Pull-up
                // repeats the same request with the current pageNo.
                pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageNo = 1;
                        rqSearch(searchName);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        rqSearch(searchName);
                    }
                });
                break;
        }
    }

}
