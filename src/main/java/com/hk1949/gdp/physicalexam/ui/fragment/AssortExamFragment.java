/*
 * Shows physical-exam project categories as an expandable two-level list, and switches to a flat
 * pull-to-refresh list when the user submits a search. onCreateView builds the views and both
 * request proxies, then onActivityCreated posts the category request. That response fills
 * categoryLists and totalLists and installs mAdapter. Submitting non-empty text from the search
 * field sets mode 2, shows the pull list and posts a search, whose response refills phyLists for
 * searchAdapter; submitting empty text goes back to mode 1. Tapping a child category opens
 * PhysicalItemListActivity, and tapping a search row opens WebViewerActivity with the item's
 * detail URL.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.PhysicalBean;
import com.hk1949.gdp.bean.ProjectCategoryBean;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectChild;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalItemListActivity;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssortExamFragment extends Fragment {

    /**
     * Every second-level entry from the latest category response, in response order; it is only
     * logged here.
     */
    private ArrayList<ProjectCategoryBean.ProjectInfoBean> totalLists = new ArrayList<>();
    /**
     * Top-level groups, each holding its children in infoLists; mAdapter and the child click
     * handler index this list directly by group position.
     */
    private ArrayList<ProjectCategoryBean> categoryLists = new ArrayList<>();
    /**
     * Rows of the latest search response, backing searchAdapter.
     */
    private ArrayList<PhysicalBean> phyLists = new ArrayList<>();
    private ClearEditText searchClearEdit;
    private ExpandableListView pandListView;
    private PullToRefreshListView pullListView;
    private JsonRequestProxy rq_type;
    private JsonRequestProxy rq_search;
    /**
     * Sent with pageCount as the paging parameters of every search; it is only ever set back to 1,
     * on pull-down.
     */
    private int pageNo = 1;
    private int pageCount = 1000000;
    private String searchName;
    /**
     * Starts at 1, so chooseMode(1) does nothing until a search has switched to 2.
     */
    private int mode = 1; // (1)分类模式 (2)检索模式

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_sort_examination_items, null);
        initView(view);
        // Proxies are created here and first posted in onActivityCreated, so rq_type exists before
        // rqType cancels or posts it.
        initRQs();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posts the category request once per activity creation; the response handler, not this
        // method, installs the adapter.
        rqType();
    }

    private void initView(View view) {
        pandListView = (ExpandableListView) view.findViewById(R.id.listview);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_listView);
        // The built-in indicator is removed; expand state is shown by the +/- marker text set in
        // getGroupView.
        pandListView.setGroupIndicator(null);
        searchClearEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        searchClearEdit.setHint("请输入体检项目名称:如肝功能");
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(
                Color.WHITE, 0, (int)DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the keyboard's search action or a hardware search key; event is null for
                // plain editor actions, so it is checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    // Views are switched to search mode before the text is checked, and the empty
                    // branch switches them back.
                    pullListView.setVisibility(View.VISIBLE);
                    pandListView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(searchName)) {
                        chooseMode(2);
                        rqSearch(searchName);
                    } else {
                        // Empty input returns to the category list without posting a request.
                        searchName = "";
                        pullListView.setVisibility(View.GONE);
                        pandListView.setVisibility(View.VISIBLE);
                        chooseMode(1);
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
                    // Returning true consumes the action so the editor's default handling does not
                    // also run.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Attaches the click handlers to the expandable list; it runs after every category response,
     * and each call replaces the previous listeners.
     */
    private void listView() {
        pandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets ExpandableListView expand or collapse the group itself.
                return false;
            }
        });
        pandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Positions map straight onto the data, e.g. group 1, child 0 is
                // categoryLists.get(1).infoLists.get(0), the same lookup mAdapter.getChild uses.
                ProjectCategoryBean.ProjectInfoBean bean = categoryLists.get(groupPosition).infoLists.get(childPosition);
                Intent intent = new Intent(getActivity(), PhysicalItemListActivity.class);
                ExamProjectChild child = new ExamProjectChild();
                child.setClassCode(bean.physicalClassCode);
                child.setClassName(bean.physicalClassName);
                // Only the child's class code and name are passed on to the item list screen.
                intent.putExtra(PhysicalItemListActivity.KEY_PHYSICAL_ITEM_CHILD, child);
                startActivity(intent);
                return true;
            }
        });
    }

    private void initRQs() {
        //体检项目分类接口
        rq_type = new JsonRequestProxy(getActivity(), URL.queryProjectAllType());
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String content) {
            }

            @Override
            public void onResponseSuccess(String content) {
            }

            @Override
            public void onResponseError(String content) {
                // Ends any running pull-to-refresh animation before showing the error text as a
                // toast.
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), content);
            }

            @Override
            public void onResult(String data) {
                // Category data is parsed from onResult; onResponseSuccess is left empty for this
                // request.
                typeResponse(data);
            }

            /**
             * 解析体验项目分类类型
             *
             * @param data
             */
            private void typeResponse(String data) {
                pullListView.onRefreshComplete();
                // Parsing runs only when JsonUtil.getSuccess returns an object; otherwise both
                // lists keep their previous contents.
                JSONObject obj = JsonUtil.getSuccess(getActivity(), data);
                if (obj != null) {
                    try {
                        // Both lists are cleared so a repeated response replaces the groups
                        // instead of appending duplicates.
                        categoryLists.clear();
                        totalLists.clear();
                        JSONArray array = obj.getJSONArray("data");
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject subObject = array.getJSONObject(index);
                            String physicalClassCode = subObject.optString("physicalClassCode");
                            String physicalClassName = subObject.optString("physicalClassName");
                            //一级
                            if (physicalClassCode.length() == 2) {
                                ProjectCategoryBean bean = new ProjectCategoryBean();
                                bean.physicalClassCode = physicalClassCode;
                                bean.physicalClassName = physicalClassName;
                                categoryLists.add(bean);
                                // categoryLists has just received an entry, so get(0) is present.
                                Logger.e("FirstType", "--categoryLists size--" + categoryLists.size() + "==" + categoryLists.get(0).physicalClassName);
                            }
                            // Each code longer than two characters is attached to any group
                            // already collected whose code is its prefix. With entries 01, 0101,
                            // 02, 0201 in that order, 0101 goes under 01 and 0201 under 02. A
                            // child listed before its group finds no match and is dropped, and the
                            // length check keeps a group from becoming its own child.
                            for (ProjectCategoryBean bean1 : categoryLists) {
                                if (physicalClassCode.startsWith(bean1.physicalClassCode) && physicalClassCode.length() > 2) {
                                    ProjectCategoryBean.ProjectInfoBean bean2 = new ProjectCategoryBean.ProjectInfoBean();
                                    bean2.physicalClassCode = physicalClassCode;
                                    bean2.physicalClassName = physicalClassName;
                                    bean1.infoLists.add(bean2);
                                    totalLists.add(bean2);

                                }
                            }
                        }

                        for (int i = 0; i < totalLists.size(); i++) {
                            Logger.e("tag", "--bean className value-- " + totalLists.get(i).physicalClassName);
                        }
                        // setAdapter is what makes the list re-read the new groups, because
                        // mAdapter does not keep the observers it is given.
                        mAdapter.notifyDataSetChanged();
                        pandListView.setAdapter(mAdapter);
                        // Click handlers are attached only once data has arrived.
                        listView();
                    } catch (JSONException e) {
                        // Shows a parse-failure toast; since the lists were cleared first, they
                        // may hold only the entries read before the bad one.
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

        });

        // Unlike rq_type, this proxy is built without the activity.
        rq_search = new JsonRequestProxy(URL.searchExamByCon());
        rq_search.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String content) {

            }

            @Override
            public void onResponseSuccess(String content) {
                pullListView.onRefreshComplete();
                JSONObject obj = JsonUtil.getSuccess(getActivity(), content);
                if (obj != null) {
                    try {
                        // Cleared first so each search replaces the previous results rather than
                        // adding to them.
                        phyLists.clear();
                        pullListView.onRefreshComplete();
                        JSONObject object = obj.getJSONObject("data");
                        // Result rows are read from data.objectList.
                        JSONArray array = object.getJSONArray("objectList");
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject subJson = array.getJSONObject(index);
                            // getInt and getString throw JSONException when a key is missing; that
                            // stops the loop and skips notifyDataSetChanged, and the exception is
                            // only printed.
                            int physicalIdNo = subJson.getInt("physicalIdNo");
                            String physicalClass = subJson.getString("physicalClass");
                            String physicalName = subJson.getString("physicalName");
                            int modifyDateTime = subJson.getInt("modifyDateTime");
                            String pinyin = subJson.getString("pinyin");
                            PhysicalBean bean = new PhysicalBean();
                            bean.modifyDateTime = modifyDateTime;
                            bean.physicalClass = physicalClass;
                            bean.physicalIdNo = physicalIdNo;
                            bean.physicalName = physicalName;
                            bean.pinyin = pinyin;
                            phyLists.add(bean);
                        }
                        searchAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String content) {
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), content);
            }

            @Override
            public void onResult(String data) {
                // searchResponse is empty, so onResult has no effect for searches.
                searchResponse(data);
            }

            /**
             * 体检项目检索类型
             *
             * @param data
             */
            private void searchResponse(String data) {

            }

        });

    }

    private void rqType() {
        // Cancels any pending category request so only the latest response is handled; the body is
        // an empty map.
        rq_type.cancel();
        HashMap<String, String> map = new HashMap<>();
        rq_type.post(map);
    }

    private void rqSearch(String search) {
        // Cancels the previous search before posting. A first search for "肝功能" sends pageNo=1,
        // pageCount=1000000 and search=肝功能.
        rq_search.cancel();
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNo", pageNo + "");
        map.put("pageCount", pageCount + "");
        map.put("search", search);
        rq_search.post(map);
    }

    /**
     * Two-level adapter that reads categoryLists on every call, so it reflects whatever the last
     * category response left there.
     */
    private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {
        @Override
        public ProjectCategoryBean.ProjectInfoBean getChild(int groupPosition, int childPosition) {
            return categoryLists.get(groupPosition).infoLists.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // A child id is its position within its group, so ids repeat across groups.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            if (null == convertView) {
                // A recycled row is reused as is; a layout is inflated only when there is none.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.medicine_third_catogery, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            ProjectCategoryBean.ProjectInfoBean bean =
                    categoryLists.get(groupPosition).infoLists.get(childPosition);
            Logger.e("rose", "--child name--" + bean.physicalClassName + " " + bean.physicalClassCode);
            name.setText(bean.physicalClassName);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categoryLists.get(groupPosition).infoLists.size();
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
        public ProjectCategoryBean getGroup(int groupPosition) {
            return categoryLists.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return categoryLists.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            // Group rows are recycled the same way as child rows.
            if (null == convertView) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.medicine_second_catogery, null);
            }
            TextView name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvMarker = (TextView) convertView.findViewById(R.id.tv_marker);

            ProjectCategoryBean bean = categoryLists.get(groupPosition);
            Logger.e("rose", "--first.className--" + bean.physicalClassName);
            name.setText(bean.physicalClassName);
            Logger.e("rose", "--categoryLists.size()--" + categoryLists.size()
                    + "--pand true or false--" + pandListView.isGroupExpanded(groupPosition));
            // The marker is "-" for an expanded group and "+" for a collapsed one, read from
            // pandListView each time the row is bound; it is blank when there are no groups.
            if (categoryLists.size() == 0) {
                tvMarker.setText("");
            } else {
                if (pandListView.isGroupExpanded(groupPosition)) {
                    tvMarker.setText("-");
                } else {
                    tvMarker.setText("+");
                }
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change when the data reloads, so they are reported as
            // unstable.
            return false;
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
            // Reports non-empty whatever categoryLists holds.
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        // Observers handed in are not stored, which is why typeResponse calls setAdapter after new
        // data arrives.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }
    };

    /**
     * Flat adapter over phyLists for search results, caching row views in a ViewHolder stored in
     * each row's tag.
     */
    private BaseAdapter searchAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return phyLists.size();
        }

        @Override
        public PhysicalBean getItem(int position) {
            return phyLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.project_sort_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PhysicalBean physical = getItem(position);
            holder.tvName.setText(physical.physicalName);
            // The listener is set again on every bind, so a recycled row opens the item it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                    intent.putExtra("title", physical.physicalName);
                    // The detail page is loaded in a web view from a URL built from the item's
                    // physicalIdNo.
                    intent.putExtra("URL", URL.queryDetailExams(physical.physicalIdNo));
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
     * Returns early when the mode is unchanged, so adapters and listeners are set once per switch.
     * Starting in mode 1, the first search sets up the pull list. A second search returns here at
     * once and only reposts the query. An empty submit then sets mode 1, which reattaches mAdapter
     * and disables pulling.
     */
    private void chooseMode(int newMode) {
        if (mode == newMode) {
            return;
        }
        mode = newMode;
        switch (newMode) {
            case 1:
                pandListView.setAdapter(mAdapter);
                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case 2:
                // Only the pull-from-start gesture is enabled in search mode.
                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                pullListView.setAdapter(searchAdapter);
                pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-down resets the page to 1 and repeats the current query.
                        pageNo = 1;
                        rqSearch(searchName);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Repeats the current query with the unchanged pageNo.
                        rqSearch(searchName);
                    }
                });

                break;
        }
    }
}
