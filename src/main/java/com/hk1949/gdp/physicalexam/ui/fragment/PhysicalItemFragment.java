/*
 * Shows the exam-item category list with a search box that hands the typed text to a separate
 * search screen. initViews builds the views and the pull-to-refresh list, onActivityCreated
 * creates the requester and loads categories, and every pull reloads the whole category list
 * through requestItemClasses. The categoryLists instance given to the adapter is shared state: it
 * is cleared and refilled in place, then the adapter is notified. The success callback uses views
 * created in initViews, so initViews must have run before a response arrives.
 */
package com.hk1949.gdp.physicalexam.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.physicalexam.business.process.PhysicalItemProcessor;
import com.hk1949.gdp.physicalexam.business.request.PhysicalItemRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetClassesListener;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.gdp.physicalexam.data.model.ExamProjectChild;
import com.hk1949.gdp.physicalexam.ui.activity.ExamSearchActivity;
import com.hk1949.gdp.physicalexam.ui.adapter.PhysicalItemRecycleAdapter;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.widget.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 体检项目列表
 */
public class PhysicalItemFragment extends BaseFragment {
    private PullToRefreshListView pullListView;
    private ClearEditText searchClearEdit;
    private PhysicalItemRequester physicalItemRequester;
    private PullToRefreshRecyclerView swipeRefreshLayout;
    private PhysicalItemRecycleAdapter adapter;
    private View layEmpty;
    /**
     * Created once and never reassigned, because the adapter was built with this same instance and
     * only learns of changes through notifyDataSetChanged.
     */
    private ArrayList<ExamProjectCategory> categoryLists = new ArrayList<>();
    /**
     * Reset to an empty string on activity creation and overwritten with the typed text each time
     * a search is submitted.
     */
    private String searchName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        searchName = "";
        initRequest();
        // The requester must exist before this call, which is why initRequest comes first.
        requestItemClasses();
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.pull_cates_exam_items));
        ButterKnife.bind(this, rootView);
        pullListView = (PullToRefreshListView) findViewById(R.id.lv_listView);
        searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable
                (Color.WHITE, 0, (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        // Either the keyboard's search action or a hardware search key opens ExamSearchActivity
        // with the current text; other editor actions return false so default handling continues.
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                if (i == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    Intent intent = new Intent(getActivity(), ExamSearchActivity.class);
                    intent.putExtra("searchName", searchName);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });
        initRecyclerView();
    }

    /**
     * Looks up the empty layout again and resets its image and texts on every call, then shows
     * either it or the list, never both.
     */
    private void setEmptyView(ArrayList<ExamProjectCategory> categoryLists) {
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView imageView = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        imageView.setImageResource(R.drawable.no_project);
        tvShowInfo.setText("暂无项目解读");
        tvShowInfo2.setText("暂时没有可供查看的项目解读");
        if (categoryLists.isEmpty()) {
            layEmpty.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initRequest() {
        physicalItemRequester = new PhysicalItemRequester();
    }

    /**
     * 获取项目类别
     */
    private void requestItemClasses() {
        physicalItemRequester.queryItemClasses(new OnGetClassesListener() {
            @Override
            public void onGetClassesSuccess(List<ExamProjectCategory> items) {
                // Clearing before adding replaces the list instead of appending, so repeated pulls
                // do not duplicate categories.
                categoryLists.clear();
                swipeRefreshLayout.setRefreshing(false);
                categoryLists.addAll(items);
                if (!categoryLists.isEmpty()) {
                    // The hint is only updated when data exists, because it reads the first
                    // category.
                    setSearchHintName(categoryLists);
                }
                PhysicalItemProcessor.getClassName(categoryLists);
                setEmptyView(categoryLists);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onGetClassesFail(Exception e) {
                // Refresh is stopped on failure too, so the spinner does not stay on after an
                // error.
                swipeRefreshLayout.setRefreshing(false);
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    /**
     * 初始化recyclerView
     */
    private void initRecyclerView() {
        swipeRefreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.swipeRefreshLayout);
        adapter = new PhysicalItemRecycleAdapter(getActivity(), categoryLists);
        swipeRefreshLayout.getRecyclerView().setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(//设置刷新进度条颜色
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // The spinner's end offset is 24dp converted to pixels for the current screen density.
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
            @Override
            public void onPullUp() {
                // Pull-up turns the spinner on explicitly before reloading; pull-down does not.
                swipeRefreshLayout.setRefreshing(true);
                requestItemClasses();
            }

            @Override
            public void onPullDown() {
                requestItemClasses();
            }
        });
    }

    /**
     * Builds the hint from the first child's class name of the first category, so that category
     * must have at least one child.
     */
    private void setSearchHintName(List<ExamProjectCategory> categoryLists) {
        searchClearEdit.setHint("请输入体检项目名称:"
                + "如" + categoryLists.get(0).getChildList()
                .get(0).getClassName());
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the search text each time the fragment resumes and restores the example hint once
        // categories are loaded.
        searchClearEdit.getText().clear();
        if (categoryLists.size() != 0) {
            setSearchHintName(categoryLists);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (physicalItemRequester != null) {
            // Cancels requests still pending when the fragment is destroyed.
            physicalItemRequester.cancelAllRequest();
        }
    }
}
