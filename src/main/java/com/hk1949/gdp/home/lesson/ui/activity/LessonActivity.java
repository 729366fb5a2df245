/*
 * Shows a searchable grid of lessons that loads in pages of twenty. Pulling down or tapping search
 * reloads page one and marks the list to be replaced, while pulling up asks for the next page and
 * keeps what is already shown. Every load goes through one request proxy. Its listener ends the
 * refresh animation, merges the parsed lessons into mLessons, which the adapter also reads, and
 * moves the page number back when a next-page load fails. Tapping a lesson opens a video list for
 * that lesson's content id.
 */
package com.hk1949.gdp.home.lesson.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.LessonBean;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.lesson.ui.adapter.ContentLessonAdapter;
import com.hk1949.gdp.info.VideoPlayerListActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LessonActivity extends NewBaseActivity {

    private CommonTitle commonTitle;
    private PullToRefreshGridView mGvLessons;
    private EditText mEtSearchContent;
    private ImageView mIvSearch;
    private LinearLayout mLlEmpty;

    private final static int FIRST_PAGE_NO = 1;
    private final static int PAGE_COUNT = 20;
    private int mPageNo = FIRST_PAGE_NO;
    /**
     * Tells the shared response handler whether the newest load should replace the list (true) or
     * append to it (false).
     */
    private boolean mNeedClear = false;
    private ArrayList<LessonBean> mLessons;
    private JsonRequestProxy mRqLessons;
    private ContentLessonAdapter mContentLessonAdapter;


    public LessonActivity() {
        // The list is created here so it already exists when initValue passes it to the adapter;
        // later changes work on this same instance and are then announced with
        // notifyDataSetChanged.
        mLessons = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        initView();
        initValue();
        initEvent();
        // initRequest has to run before the first rqLessons call because it creates mRqLessons;
        // the views are looked up first because initValue and initEvent use them.
        initRequest();
        rqLessons(mPageNo);
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        mGvLessons = (PullToRefreshGridView) findViewById(R.id.gv_lessons);
        mEtSearchContent = (EditText) findViewById(R.id.et_search_content);
        mIvSearch = (ImageView) findViewById(R.id.iv_search);
        mLlEmpty = (LinearLayout) findViewById(R.id.ll_empty);
        mGvLessons.getRefreshableView().setEmptyView(mLlEmpty);

    }

    @Override
    protected void initValue() {
        mContentLessonAdapter = new ContentLessonAdapter(getActivity(), mLessons);
        mGvLessons.setAdapter(mContentLessonAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        mGvLessons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item id, not the position, is what indexes mLessons here.
                LessonBean lessonBean = mLessons.get((int) id);
                Intent intent = new Intent(getActivity(), VideoPlayerListActivity.class);
                intent.putExtra("ContentIdNo",lessonBean.getContentIdNo());
                startActivity(intent);
            }
        });
        mGvLessons.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull-down always starts again from page one and replaces the list, however
                // many pages were loaded before.
                mNeedClear = true;
                mGvLessons.setRefreshing();
                mPageNo = FIRST_PAGE_NO;
                rqLessons(mPageNo);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                mNeedClear = false;
                mGvLessons.setRefreshing();
                // The page number is raised before the request, and an error or non-success
                // response lowers it again.
                mPageNo++;
                rqLessons(mPageNo);
            }
        });
        mIvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtil.hideKeyboard(getActivity());
                showProgressDialog("加载中...");
                // The keyword is read from the text field inside rqLessons on every call, so later
                // pull-up pages also carry whatever text the field holds at that moment.
                mPageNo = FIRST_PAGE_NO;
                mNeedClear = true;
                rqLessons(mPageNo);
            }
        });
    }

    @Override
    protected void initRequest() {
        mRqLessons = new JsonRequestProxy(URL.queryLessonList());
        mRqLessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String resultJson) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
                if(mGvLessons.isRefreshing()){
                    mGvLessons.onRefreshComplete();
                }
                // Only a failed next-page load is rolled back: if page 3 fails, mPageNo goes back
                // to 2, so the next pull-up asks for page 3 again; reset loads already sit on page
                // one.
                if (!mNeedClear && mPageNo > FIRST_PAGE_NO) {
                    mPageNo--;
                }
                ToastFactory.showToast(getActivity(),errorMsg,"获取失败");
            }

            @Override
            public void onResult(String resultStr) {
                hideProgressDialog();
                if (mGvLessons.isRefreshing()) {
                    mGvLessons.onRefreshComplete();
                }
                // A success response has a "result" of "success" and a "data" string whose
                // "objectList" holds the lessons as JSON.
                String result = mDataParser.getValue(resultStr, "result", String.class);
                if ("success".equals(result)) {
                    String data = mDataParser.getValue(resultStr, "data", String.class);
                    String tempLessons = mDataParser.getValue(data, "objectList", String.class);
                    // The list is cleared only after a successful response arrives, so when a
                    // reload fails the old lessons stay on screen.
                    if (mNeedClear) {
                        mLessons.clear();
                    }
                    mLessons.addAll(mDataParser.parseList(tempLessons, LessonBean.class));
                    mContentLessonAdapter.notifyDataSetChanged();
                } else if (!mNeedClear && mPageNo > FIRST_PAGE_NO) {
                    mPageNo--;
                }
            }

            @Override
            public void onResponseLocal(String resultJson) {

            }
        });
    }


    private void rqLessons(int pageNo){
        // The previous request on the shared proxy is cancelled first, because one listener serves
        // every load and mPageNo and mNeedClear describe only the newest request.
        mRqLessons.cancel();
        Map<String,Object> map = new HashMap<>();
        // Sends the current search text (an empty field sends an empty keyword), the fixed page
        // size and the requested page number.
        map.put("titleKeyWord",mEtSearchContent.getText().toString());
        map.put("pageCount",PAGE_COUNT);
        map.put("pageNo",pageNo);
        mRqLessons.post(mDataParser.toDataStr(map));
    }


}
