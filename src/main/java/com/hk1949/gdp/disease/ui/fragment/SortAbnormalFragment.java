/*
 * Fetches the abnormal-item entries from the server and shows them in a pull-to-refresh
 * RecyclerView, with a search box that filters by name. onCreateView builds the views, creates the
 * request proxy and sends the first request; every later request comes from a search action or a
 * pull gesture through rqExcep. The response listener refills the exceptionProjects list in place
 * and notifies the adapter, which wraps the same list. Tapping a row opens that entry's detail
 * page in WebViewerActivity.
 */
package com.hk1949.gdp.disease.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.data.model.ExceptionProject;
import com.hk1949.gdp.disease.ui.adapter.ProjectExceptionAdapter;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.disease.ui.activity.WebViewerActivity;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.widget.PullToRefreshRecyclerView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortAbnormalFragment extends Fragment {

    private PullToRefreshRecyclerView swipeRefreshLayout;
    private ClearEditText searchClearEdit;
    private List<ExceptionProject> exceptionProjects = new ArrayList<ExceptionProject>();
    private ProjectExceptionAdapter exceptionAdapter;
    public Handler mHandler = new Handler();
    /**
     * Sent as the "search" parameter; it is null until the first search action, and after that an
     * empty box is stored as "".
     */
    private String searchName;
    /**
     * pageNo never changes and pageCount is large, so each request asks for page 1 sized to hold
     * the whole result, and each reply replaces the list instead of appending to it.
     */
    private int pageNo = 1;
    private int pageCount = 100000;

    private JsonRequestProxy rq_excep;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pull_examination_items, container, false);
        // The order is required: initView creates the adapter and its click listener, initRQs
        // creates rq_excep, and only then can rqExcep post through it.
        initView(view);
        initRQs();
        rqExcep();
        return view;
    }

    private void initView(View view) {
        searchClearEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        swipeRefreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.swipeRefreshLayout);
        searchClearEdit.setHint("请输入项目异常名称:如心率不齐");
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0,
                (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF"))
        );
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the keyboard's search action or a hardware search key; returning true
                // consumes the event, and any other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    if (TextUtils.isEmpty(searchName)) {
                        searchName = "";
                    }
                    // Queries again with the new text, then hides the soft keyboard.
                    rqExcep();
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
                    return true;
                }
                return false;
            }
        });
        // initRecyclerView must run before itemListener, which registers on the adapter that
        // initRecyclerView creates.
        initRecyclerView(view);
        itemListener();
    }

    private void initRQs() {
        rq_excep = new JsonRequestProxy(getActivity(), URL.queryPhyExceptionRead());
        rq_excep.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String jsonData) {
                examResponse(jsonData);
            }

            @Override
            public void onResponseSuccess(String location) {

            }

            @Override
            public void onResponseError(String errInfo) {
                // Stops the refresh indicator so a failed request doesn't leave it spinning, then
                // shows the error text.
                swipeRefreshLayout.setRefreshing(false);
                ToastFactory.showToast(getActivity(), errInfo);
            }

            @Override
            public void onResponseLocal(String locationInfo) {

            }

            private void examResponse(String jsonData) {
                swipeRefreshLayout.setRefreshing(false);
                // When JsonUtil.getSuccess returns null, the current list is left as it is.
                JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), jsonData);
                if (jsonObject != null) {
                    Gson gson = new Gson();
                    try {
                        JSONObject object = jsonObject.getJSONObject("data");
                        JSONArray jsonArray = object.getJSONArray("objectList");
                        // The old rows are cleared only after "data" and "objectList" are found,
                        // so a reply missing either key throws first and keeps the previous list
                        // on screen; Gson maps each element onto ExceptionProject.
                        exceptionProjects.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ExceptionProject exceptionProject = gson.fromJson(jsonArray.getJSONObject(i).toString(), ExceptionProject.class);
                            exceptionProjects.add(exceptionProject);
                        }
                        exceptionAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // The toast reports a parse error.
                        ToastFactory.showToast(getActivity(),"解析错误");
                        e.printStackTrace();
                    }
                }
            }

        });
    }


    private void rqExcep() {
        // Cancels whatever this proxy still has in flight, then posts the current page and search
        // parameters.
        rq_excep.cancel();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pageNo", pageNo + "");
        map.put("pageCount", pageCount + "");
        map.put("search", searchName);
        rq_excep.post(map);
    }

    private void itemListener() {
        exceptionAdapter.setOnLookListener(new ProjectExceptionAdapter.OnLookListener() {
            @Override
            public void lookItem(ExceptionProject abnormal, int pos) {
                // Opens the detail page, passing the entry's name as the title and a URL built
                // from its id.
                Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                intent.putExtra("title", abnormal.getExceptionName());
                intent.putExtra("URL", URL.queryDetailException(abnormal.getExceptionIdNo()));
                startActivity(intent);
            }
        });
    }

    private void initRecyclerView(View view) {
        // The view is looked up again from the same root, and the adapter is built around the
        // fragment's own list.
        swipeRefreshLayout = (PullToRefreshRecyclerView) view.findViewById(R.id.swipeRefreshLayout);
        exceptionAdapter = new ProjectExceptionAdapter(getActivity(), exceptionProjects);
        swipeRefreshLayout.getRecyclerView().setAdapter(exceptionAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                                                   android.R.color.holo_green_light,
                                                   android.R.color.holo_orange_light,
                                                   android.R.color.holo_red_light);
        // Sets the progress spinner's end offset to 24 dp, converted to pixels for the current
        // display density.
        swipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        24, getResources().getDisplayMetrics()));

        swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
            @Override
            public void onPullUp() {
                // Pull-up turns the indicator on explicitly. Both directions reload the same
                // single page, so neither one appends.
                swipeRefreshLayout.setRefreshing(true);
                rqExcep();
            }

            @Override
            public void onPullDown() {
                rqExcep();
            }
        });
    }

}
