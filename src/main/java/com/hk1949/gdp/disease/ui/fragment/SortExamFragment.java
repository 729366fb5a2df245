/*
 * Shows physical exam items from the server as a list grouped by the first letter of each item's
 * pinyin, with a side letter bar and a keyword search. onCreateView finds the views, builds two
 * JSON request proxies, creates SortAdapter over phyLists and then posts the exam request. The
 * exam response refills phyLists and mIndex, which maps each lowercase first letter to the row
 * where its run starts; SortAdapter and the side bar both read mIndex. A non-empty search swaps
 * the list to searchAdapter, backed by phyLists2, and posts the search request. An empty search
 * swaps back to the full list without reloading it. sortAdapter must exist before the exam
 * response arrives, because the parser notifies it.
 */
package com.hk1949.gdp.disease.ui.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.PhysicalBean;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.sortlistview.SideBar;
import com.hk1949.gdp.sortlistview.SortModel;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortExamFragment extends Fragment {
    private PullToRefreshListView pullListView;
    private TextView tvDialog;
    private SideBar sideBar;
    //搜索
    private ClearEditText searchClearEdit;
    private SortAdapter sortAdapter;
    private JsonRequestProxy examRequest;
    private JsonRequestProxy searchRequest;
    /**
     * Full exam list; SortAdapter is given this same list object, so clearing and refilling it
     * here changes what the alphabetical list shows.
     */
    private ArrayList<PhysicalBean> phyLists = new ArrayList<>();
    /**
     * Search results shown by searchAdapter; refilled on every successful search response.
     */
    private ArrayList<PhysicalBean> phyLists2 = new ArrayList<>();
    /**
     * Maps a lowercase first character to the position where its run starts, e.g. pinyin "a..",
     * "a..", "b.." gives {"a":0, "b":2}. A letter that appears again after another letter is
     * overwritten with the later start, so headers assume the data arrives grouped by letter.
     */
    private HashMap<String, Integer> mIndex = new HashMap<>();
    private String searchName;
    private int pageNo = 1;
    /**
     * Sent as the page size with each search, so one request can return up to this many matches.
     */
    private int pageCount = 100000;
    /**
     * 1 means the alphabetical list with the side bar, 2 means search results; it starts at 1 to
     * match the adapter set in init.
     */
    private int mode = 1;

    /**
     * Plain list over phyLists2 with no letter headers or dividers.
     */
    private BaseAdapter searchAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return phyLists2.size();
        }

        @Override
        public PhysicalBean getItem(int position) {
            return phyLists2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.project_sort_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PhysicalBean physical = getItem(position);
            holder.tvName.setText(physical.physicalName);

            //点击
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                    intent.putExtra("title", physical.physicalName);
                    // The detail page is loaded in a web view from a URL built from the item's id,
                    // with the item name as title.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView must find pullListView before initListView uses it, initRQs must
        // build examRequest before rqExam posts it, and initListView creates sortAdapter through
        // init before any response can notify it.
        View view = inflater.inflate(R.layout.pull_examination_items, container, false);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        tvDialog = (TextView) view.findViewById(R.id.dialog);
        tvDialog.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000")));
        // The side bar shows the touched letter in this dialog view while the user drags.
        sideBar.setTextView(tvDialog);
        initView(view);
        initRQs();
        initListView();
        rqExam();
        return view;
    }

    private void initView(View view) {
        searchClearEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.ptrlv_project_list);

        searchClearEdit.setHint("请输入体检项目名称:如肝功能");
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the soft keyboard's search action or a hardware search key; event
                // is null for most IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    // A non-empty query switches to search mode before posting, so results land in
                    // the adapter on screen. An empty query only switches back, because phyLists
                    // still holds the last exam list.
                    if (!TextUtils.isEmpty(searchName)) {
                        chooseMode(2);
                        rqSearch(searchName);
                    } else {
                        searchName = "";
                        chooseMode(1);
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);//收起键盘
                    // Returning true consumes the action so the editor does not handle it further.
                    return true;
                }
                return false;
            }
        });
    }

    private void initRQs() {
        examRequest = new JsonRequestProxy(getActivity(), URL
                .queryPhyAllExams());
        examRequest
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
                    @Override
                    public void onResult(String response) {
                        //通用处理
                        pullListView.onRefreshComplete();
                        //结果响应
                        examResponse(response);
                    }

                    private void examResponse(String response) {
                        // Parsing runs only when getSuccess returns an object; otherwise the
                        // current list and index are left as they were.
                        JSONObject result = JsonUtil.getSuccess(getActivity(),
                                response);
                        if (result != null) {
                            try {
                                // Starts as the char with value zero, which differs from any
                                // letter and from '#', so the first item opens a section.
                                char firstSection = 0;
                                // Both the list and the index are cleared before refilling. If a
                                // JSONException stops the loop partway, they stay partly filled
                                // and the adapter is not notified.
                                phyLists.clear();
                                mIndex.clear();
                                JSONArray jsonArray = result.getJSONArray("data");
                                for (int pos = 0; pos < jsonArray.length(); pos++) {
                                    JSONObject item = jsonArray.getJSONObject(pos);
                                    int physicalIdNo = item.getInt("physicalIdNo");
                                    String physicalClass = item.getString("physicalClass");
                                    String physicalName = item.getString("physicalName");
                                    int modifyDateTime = item.getInt("modifyDateTime");
                                    String pinyin = item.getString("pinyin");
                                    // Missing or literal "null" pinyin is grouped under '#', which
                                    // also keeps charAt(0) from failing on an empty string.
                                    if (TextUtils.isEmpty(pinyin) || "null".equals(pinyin)) {
                                        pinyin = "#";
                                    }
                                    Logger.e("pinyin " + pinyin + " pos " + pos);
                                    // Lowercased so the keys match the letters that the side bar
                                    // listener lowercases before lookup.
                                    pinyin = pinyin.toLowerCase();
                                    Logger.e("charAt" + pinyin.charAt(0));
                                    // A new section starts whenever the first character differs
                                    // from the previous item's. Items "ab", "ac", "ba" give
                                    // entries at 0 and 2 only.
                                    if (firstSection != pinyin.charAt(0)) {
                                        firstSection = pinyin.charAt(0);
                                        Logger.e("String.valueOf(firstSection) " + String.valueOf(firstSection) + " Integer.valueOf(i) " + Integer.valueOf(pos));
                                        mIndex.put(String.valueOf(firstSection), pos);
                                    }

                                    PhysicalBean bean = new PhysicalBean();
                                    bean.modifyDateTime = modifyDateTime;
                                    bean.physicalClass = physicalClass;
                                    bean.physicalIdNo = physicalIdNo;
                                    bean.physicalName = physicalName;
                                    bean.pinyin = pinyin;
                                    phyLists.add(bean);
                                }
                                for (String key : mIndex.keySet()) {
                                    Logger.e("key " + key + " value " + String.valueOf(mIndex.get(key)));
                                }
                                // The adapter already holds phyLists, so a notify is enough to
                                // redraw with the new rows and headers.
                                sortAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                ToastFactory.showToast(getActivity(), "解析错误");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponseSuccess(String response) {
                        // Exam parsing happens in onResult; this callback only stops the refresh
                        // indicator.
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseLocal(String response) {
                        pullListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseError(String response) {
                        pullListView.onRefreshComplete();
                        // The error response text is shown to the user as a toast.
                        ToastFactory.showToast(getActivity(), response);
                    }
                });

        // Unlike examRequest, this proxy is built without a context.
        searchRequest = new JsonRequestProxy(URL.searchExamByCon());
        searchRequest
                .setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
                    @Override
                    public void onResult(String response) {
                        //结果响应
                        searchResponse(response);
                    }

                    private void searchResponse(String response) {
                    }

                    @Override
                    public void onResponseSuccess(String response) {
                        // Search results are parsed here rather than in onResult, and they are
                        // read from data.objectList instead of data.
                        JSONObject result = JsonUtil.getSuccess(getActivity(),
                                response);
                        if (result != null) {
                            // The indicator is stopped only when getSuccess accepts the response;
                            // error responses stop it in onResponseError.
                            pullListView.onRefreshComplete();
                            try {
                                phyLists2.clear();
                                JSONArray jsonArray = result.getJSONObject("data").getJSONArray("objectList");
                                for (int pos = 0; pos < jsonArray.length(); pos++) {
                                    JSONObject item = jsonArray.getJSONObject(pos);
                                    int physicalIdNo = item.getInt("physicalIdNo");
                                    String physicalClass = item.getString("physicalClass");
                                    String physicalName = item.getString("physicalName");
                                    int modifyDateTime = item.getInt("modifyDateTime");
                                    // Pinyin is kept as received, with no '#' substitution or
                                    // lowercasing, because search rows show no letter headers.
                                    String pinyin = item.getString("pinyin");
                                    PhysicalBean bean = new PhysicalBean();
                                    bean.modifyDateTime = modifyDateTime;
                                    bean.physicalClass = physicalClass;
                                    bean.physicalIdNo = physicalIdNo;
                                    bean.physicalName = physicalName;
                                    bean.pinyin = pinyin;
                                    phyLists2.add(bean);
                                }
                                //更新
                                searchAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponseLocal(String response) {
                    }

                    @Override
                    public void onResponseError(String response) {
                        pullListView.onRefreshComplete();
                        ToastFactory.showToast(getActivity(), response);
                    }
                });
    }

    private void rqExam() {
        // Any earlier exam request on this proxy is cancelled before a new one is posted with an
        // empty parameter map.
        examRequest.cancel();
        HashMap<String, String> params = new HashMap<>();
        examRequest.post(params);
    }

    private void rqSearch(String searchName) {
        searchRequest.cancel();
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", pageNo + "");
        params.put("pageCount", pageCount + "");
        // The search text is sent along with the paging values as string parameters.
        params.put("search", searchName);
        searchRequest.post(params);
    }

    /**
     * Wires the side bar to scroll the alphabetical list, and attaches SortAdapter over the shared
     * phyLists.
     */
    private void init() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                s = s.toLowerCase();
                // The touched letter is lowercased and its first char looked up in mIndex; a
                // letter with no items returns -1 and nothing scrolls.
                int pos = sortAdapter.getPositionForSection(s.charAt(0));
                if (pos != -1) {
                    Logger.e("pos " + pos);
                    // The list is scrolled to one past the adapter position of the letter's first
                    // row.
                    pullListView.getRefreshableView().setSelection(pos + 1);
                }
            }
        });
        sortAdapter = new SortAdapter(getActivity(), phyLists);
        pullListView.setAdapter(sortAdapter);
    }

    private void initListView() {
        // Pull gestures are off for the alphabetical list, so after this the list is loaded only
        // from onCreateView.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqExam();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqExam();
            }
        });
        init();
    }

    /**
     * Switches what the list shows. Mode 1 restores the side bar and SortAdapter; mode 2 hides the
     * side bar, shows searchAdapter and installs refresh callbacks that rerun the stored
     * searchName.
     */
    private void chooseMode(int index) {
        // Asking for the current mode does nothing, so repeated searches keep the adapter and only
        // its data is refreshed.
        if (mode == index) {
            return;
        }
        mode = index;
        switch (index) {
            case 1:
                sideBar.setVisibility(View.VISIBLE);
                pullListView.setAdapter(sortAdapter);
                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case 2:
                sideBar.setVisibility(View.GONE);
                pullListView.setAdapter(searchAdapter);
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

    //adapter
    private class SortAdapter extends BaseAdapter implements SectionIndexer {
        private Context context;
        private LayoutInflater inflater;
        /**
         * The empty list made here is replaced by the constructor argument, so the adapter reads
         * the fragment's list directly.
         */
        private ArrayList<PhysicalBean> phyLists = new ArrayList<>();

        //构造函数
        public SortAdapter(Context context, ArrayList<PhysicalBean> list) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.phyLists = list;
        }

        public int getCount() {
            return this.phyLists.size();
        }

        public PhysicalBean getItem(int position) {
            return phyLists.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.project_exam_item, null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //根据position获取分类的首字母的char ascii值
            int catalog = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            int index = getPositionForSection(catalog);
            if (position == index) {
                Logger.e("当前位置 " + position + " 首字母位置 " + index + " 是首位置");
                viewHolder.layoutCat.setVisibility(View.VISIBLE);
                // The header text is the first pinyin character in upper case; '#' stays '#'.
                viewHolder.tvCatalog.setText(getItem(position).getPinyin().subSequence(0, 1).toString().toUpperCase());
            } else {
                viewHolder.layoutCat.setVisibility(View.GONE);
                Logger.e("当前位置 " + position + " 首字母位置 " + index + " 不是首位置");
            }
            //后一位
            int next = position + 1;
            if (next < getCount()) {
                int toCat = getSectionForPosition(next);
                int toIndex = getPositionForSection(toCat);
                if (next == toIndex) {
                    viewHolder.vBottom.setVisibility(View.GONE);
                } else {
                    viewHolder.vBottom.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.vBottom.setVisibility(View.VISIBLE);
            }
            final PhysicalBean phy = getItem(position);
            viewHolder.tvTitle.setText(phy.getPhysicalName());

            //点击
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                    intent.putExtra("title", phy.physicalName);
                    intent.putExtra("URL", URL.queryDetailExams(phy.physicalIdNo));
                    startActivity(intent);
                }
            });
            return convertView;
        }


        /**
         * The passed list is ignored; the method only redraws from the current data.
         */
        public void updateListView(List<SortModel> list) {
            this.notifyDataSetChanged();
        }

        private class ViewHolder {
            //分类View
            private View layoutCat;
            //分类名
            private TextView tvCatalog;
            //项目名
            private TextView tvTitle;
            //分隔线
            private View vBottom;

            void initView(View view) {
                tvCatalog = (TextView) view.findViewById(R.id.tv_catalog);
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                layoutCat = view.findViewById(R.id.lay_catalog);
                vBottom = view.findViewById(R.id.v_bottom_border);
            }
        }

        @Override
        public Object[] getSections() {
            // No section objects are returned; letter navigation goes through the side bar and
            // mIndex instead.
            return null;
        }


        /**
         * 根据索引获得对应的字母首次出现位置
         */
        public int getPositionForSection(int section) {
            // The section is treated as a char code and looked up as a one-character string, so it
            // must be lowercase to match mIndex keys; -1 means no item starts with it.
            char letter = (char) section;
            Logger.e("getPositionForSection " + String.valueOf(letter));
            Integer index = mIndex.get(String.valueOf(letter));
            if (index != null) {
                return index;
            }
            return -1;

        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        public int getSectionForPosition(int position) {
            // Returns the char code of the first pinyin character, which examResponse has already
            // lowercased and made non-empty.
            return (int) getItem(position).getPinyin().charAt(0);
        }

    }
}
