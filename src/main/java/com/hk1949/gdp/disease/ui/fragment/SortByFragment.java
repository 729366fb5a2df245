/*
 * Shows the full list of examination items in a pull-to-refresh ListView, grouped under letter
 * headers taken from each item's pinyin, with a side letter bar that jumps to a group. The list is
 * fetched in onCreateView through a cached request and reloaded on either pull direction. Each
 * reply rebuilds phyLists and the mIndex map from first letter to the row where that letter's run
 * starts. SortAdapter reads both: getSectionForPosition gives a row's first letter and
 * getPositionForSection looks it up in mIndex, which decides where headers and bottom borders
 * appear. Tapping a row opens the item's detail page.
 */
package com.hk1949.gdp.disease.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortByFragment extends Fragment {

    private PullToRefreshListView pullListView;
    private SortAdapter sortAdapter;
    private ClearEditText searchClearEdit;
    private SideBar sideBar;
    private TextView tvDialog;
    private String tabName;
    private String searchName;
    private JsonRequestProxy rq_exam;
    /**
     * SortAdapter shares this list by reference, so it is cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<PhysicalBean> phyLists = new ArrayList<PhysicalBean>();
    private Handler mHandler = new Handler();
    /**
     * Keys are one-character lowercase strings and values are the row index that starts a run of
     * that first letter; for example, pinyins "ai", "an", "bei" give {a=0, b=2}.
     */
    private HashMap<String, Integer> mIndex = new HashMap<String, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Reads the argument that newInstance sets; a fragment created without that bundle has no
        // arguments to read here.
        tabName = getArguments().getString("tabName");
        View view = inflater.inflate(R.layout.pull_examination_items, container, false);
        // sideBar must be assigned before initListView, whose init call registers a listener on
        // it, and initRQs must come before rqExam, which posts through rq_exam.
        initView(view);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        tvDialog = (TextView) view.findViewById(R.id.dialog);
        tvDialog.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000")));
        sideBar.setTextView(tvDialog);
        initRQs();
        initListView(view);
        rqExam();
        return view;
    }

    public static SortByFragment newInstance(String tabName) {
        SortByFragment fragment = new SortByFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabName", tabName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView(View view) {
        searchClearEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0,
                (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF"))
        );
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Stores the box text in searchName, keeping empty text as "", and consumes the
                // search action; other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    if (TextUtils.isEmpty(searchName)) {
                        searchName = "";
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void initRQs() {
        rq_exam = new JsonRequestProxy(getActivity(), URL.queryPhyAllExams());
        rq_exam.setCache(true);
        rq_exam.setCacheName("cache_exam_project");
        // Cached replies are kept for 604800000 ms, which is seven days.
        rq_exam.setCacheTime(604800000L);
        rq_exam.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String jsonData) {
                examResponse(jsonData);
            }

            @Override
            public void onResponseSuccess(String location) {

            }

            @Override
            public void onResponseError(String errInfo) {
                // Ends the pull animation on failure as well as on success.
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), errInfo);
            }

            @Override
            public void onResponseLocal(String locationInfo) {

            }

            private void examResponse(String jsonData) {
                pullListView.onRefreshComplete();
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), jsonData);
                if (jsonObject != null) {
                    JSONArray jsonArray = null;
                    try {
                        jsonArray = jsonObject.getJSONArray("data");
                        // The list and the index are both cleared before rebuilding, so letters
                        // from the previous reply can't point into the new rows.
                        phyLists.clear();
                        mIndex.clear();
                        // Starts as char 0, so the first row normally opens a section.
                        char last_section = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            int physicalIdNo = obj.getInt("physicalIdNo");
                            String physicalClass = obj.getString("physicalClass");
                            physicalClass.startsWith("01");
                            String physicalName = obj.getString("physicalName");
                            int modifyDateTime = obj.getInt("modifyDateTime");
                            String pinyin = obj.getString("pinyin");
                            // Missing pinyin, including the text "null", falls under "#", which
                            // also guarantees that charAt(0) below has a character to read.
                            if (TextUtils.isEmpty(pinyin) || "null".equals(pinyin))
                                pinyin = "#";

                            Logger.e("pinyin " + pinyin + " pos " + i);
                            // Lowercasing keeps the section keys in step with the side bar, which
                            // lowercases the touched letter before looking it up.
                            pinyin = pinyin.toLowerCase();
                            Logger.e("charAt" + pinyin.charAt(0));
                            // A section opens only when the first letter differs from the previous
                            // row's letter, so this index expects each letter's rows to arrive
                            // together. If a letter returns later, put overwrites it: "a", "b",
                            // "a" yields a=2, b=1.
                            if (last_section != pinyin.charAt(0)) {
                                last_section = pinyin.charAt(0);
                                Logger.e("String.valueOf(firstSection) " + String.valueOf(last_section) + " Integer.valueOf(i) " + Integer.valueOf(i));
                                mIndex.put(String.valueOf(last_section), i);
                            }
                            PhysicalBean physicalBean = new PhysicalBean();
                            physicalBean.modifyDateTime = modifyDateTime;
                            physicalBean.physicalClass = physicalClass;
                            physicalBean.physicalIdNo = physicalIdNo;
                            physicalBean.physicalName = physicalName;
                            physicalBean.pinyin = pinyin;
                            phyLists.add(physicalBean);
                        }
                        Logger.e("total " + phyLists.size());
                        for (String key : mIndex.keySet()) {
                            Logger.e("key " + key + " value " + String.valueOf(mIndex.get(key)));
                        }
                        sortAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                        // Rows parsed before the failure stay in the list, so the adapter is still
                        // notified to match them.
                        sortAdapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    private void rqExam() {
        // Cancels any request still running on this proxy and posts an empty parameter map.
        rq_exam.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        rq_exam.post(map);
    }

    private void init() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                s = s.toLowerCase();
                // The touched letter becomes a section code; a letter with no rows gets -1 and the
                // list stays where it is.
                int pos = sortAdapter.getPositionForSection(s.charAt(0));
                if (pos != -1) {
                    Logger.e("pos " + pos);
                    // The adapter position is shifted by one before it is selected on the inner
                    // ListView from getRefreshableView.
                    pullListView.getRefreshableView().setSelection(pos + 1);
                }
            }
        });
        // The adapter is created only after pullListView exists, and it wraps the fragment's
        // phyLists.
        sortAdapter = new SortAdapter(getActivity(), phyLists);
        pullListView.setAdapter(sortAdapter);

    }

    private void initListView(View view) {

        pullListView = (PullToRefreshListView) view.findViewById(R.id.ptrlv_project_list);
        // OnRefreshListener2 gives a separate callback for each direction; both reload the whole
        // list.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqExam();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqExam();
            }

        });
        init();
    }

    private class SortAdapter extends BaseAdapter implements SectionIndexer {
        private ArrayList<PhysicalBean> phyLists = new ArrayList<PhysicalBean>();
        private LayoutInflater inflater;
        private Context context;

        public SortAdapter(Context context, ArrayList<PhysicalBean> phyLists) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.phyLists = phyLists;
        }

        @Override
        public int getCount() {
            return this.phyLists.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent. The holder is stored as the view's tag so recycled
                // rows skip findViewById.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.project_exam_item, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row shows the letter header only when it is the recorded start of its letter's
            // run. With {a=0, b=2}, row 1 maps to 'a', whose start is 0, so its header is hidden;
            // row 2 starts 'b' and shows "B".
            final int selection = getSectionForPosition(position);
            final int request_pos = getPositionForSection(selection);
            if (position == request_pos) {
                Logger.e("当前位置 " + position + " 首字母位置 " + request_pos + " 是首位置");
                holder.layoutCat.setVisibility(View.VISIBLE);
                holder.tvCatalog.setText(getItem(position).getPinyin().subSequence(0, 1)
                        .toString().toUpperCase());
            } else {
                holder.layoutCat.setVisibility(View.GONE);
                Logger.e("当前位置 " + position + " 首字母位置 " + request_pos + " 不是首位置");
            }
            // The bottom border is hidden when the next row opens a new section and shown inside a
            // run and on the last row; with {a=0, b=2}, row 1 hides it and row 0 shows it.
            int next_pos = position + 1;
            if (next_pos < this.getCount()) {
                if (next_pos == getPositionForSection(getSectionForPosition(next_pos))) {
                    holder.vBottom.setVisibility(View.GONE);
                } else {
                    holder.vBottom.setVisibility(View.VISIBLE);
                }
            } else {
                holder.vBottom.setVisibility(View.VISIBLE);
            }
            final PhysicalBean phy = getItem(position);
            holder.tvTitle.setText(phy.getPhysicalName());

            // The listener is reset on every bind so a recycled view opens the item it currently
            // shows.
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

        private class ViewHolder {
            private TextView tvCatalog;
            private TextView tvTitle;
            private View layoutCat;
            private View vBottom;

            private void initView(View view) {
                this.tvCatalog = (TextView) view.findViewById(R.id.tv_catalog);
                this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
                this.layoutCat = view.findViewById(R.id.lay_catalog);
                this.vBottom = view.findViewById(R.id.v_bottom_border);
            }

        }


        public void updateListView(List<SortModel> list) {
            notifyDataSetChanged();
        }

        @Override
        public int getPositionForSection(int section) {
            // The section number is a character code, and the lookup uses it as a one-letter
            // string key into mIndex.
            char s = (char) section;
            Logger.e("getPositionForSection " + String.valueOf(s));
            Integer inte = mIndex.get(String.valueOf(s));
            if (inte != null) {
                return inte.intValue();
            } else {
                return -1;
            }
        }

        /**
         * 根据ListView的当前位置获取分类的首字母的Char ascii值
         */
        @Override
        public int getSectionForPosition(int position) {
            // Pinyin was lowercased and made non-empty while parsing, so this code is a lowercase
            // letter or '#', the same form as the mIndex keys.
            return getItem(position).getPinyin().charAt(0);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

    }

}
