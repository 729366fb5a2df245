/*
 * Searches symptoms by the typed name and pages through the matches. Each change to non-empty
 * text, or a press of the search key, resets to page 1 and posts a query. Replies fill
 * sysptomLists, which the adapter shows, using the same page arithmetic as the body-part screen:
 * page 1 replaces the list, and later pages are appended while pageNo advances. Tapping a match
 * opens a result screen with the symptom's code and name and the sex passed in by the caller.
 */
package com.hk1949.gdp.id.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.DiagnosisSubAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.Symptom;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索症状
 *
 */
public class SearchSysptomActivity extends BaseActivity {
    private PullToRefreshListView pullListView;
    private EditText etSearch;
    private DiagnosisSubAdapter subAdatper;
    private Symptom sysptom;
    private ArrayList<Symptom> sysptomLists = new ArrayList<Symptom>();
    // rq
    private JsonRequestProxy rq_symptom;
    /**
     * Text of the current search. rqSymptom refuses to post when it is empty.
     */
    private String searchName;
    private int pageNo = 1;
    /**
     * Rows per page. It is also the divisor used to work out the total page count.
     */
    private int pageCount = 10;// 每页条数
    /**
     * Sex passed in by the calling screen; it is forwarded unchanged to the result screen.
     */
    private String sexValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_health_info);
        initView();
        initRQs();
        initListView();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        sexValue = getIntent().getStringExtra("sexValue");
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setHint("请输入搜索的症状名称  如:咳嗽");

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke that leaves text posts a new query; rqSymptom cancels the
                // previous one first.
                searchName = etSearch.getText().toString();
                pageNo = 1;
                if (s.length() > 0) {
                    rqSymptom();
                } else {
                    // Clearing the box sends no request, and the rows from the last search stay
                    // shown.
                    searchName = "";
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Handles both the keyboard's search action and a hardware search key. Returning
                // true consumes the event, and any other action returns false so default handling
                // goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = etSearch.getText().toString();
                    pageNo = 1;

                    if (!TextUtils.isEmpty(searchName)) {
                        rqSymptom();
                    } else {
                        searchName = "";
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
                    return true;
                }
                return false;
            }
        });

        etSearch.requestFocus();
        // Focus and keyboard are given at once so typing can begin without a tap.
        KeyBoardUtil.showKeyBoard(getActivity(), etSearch);

    }

    private void initListView() {
        // sysptom is still null when the adapter is built; it is set only when a row is tapped.
        subAdatper = new DiagnosisSubAdapter(getActivity(), sysptomLists, sysptom);
        pullListView.setAdapter(subAdatper);
        subAdatper.setCallBack(new DiagnosisSubAdapter.CallBack() {

            @Override
            public void select(int position, Symptom Sysptom) {
                sysptom = Sysptom;
                Intent intent = new Intent(getActivity(), SymptomResultActivity.class);
                Logger.e("Tag", "symptomIdNo===" + sysptom.getSymptomCode());
                // The symptom code is sent under the key "symptomIdNo", with the name as
                // "symName".
                intent.putExtra("symptomIdNo", sysptom.getSymptomCode());
                intent.putExtra("sexValue", sexValue);
                intent.putExtra("symName", sysptom.getSymptomName());
                startActivity(intent);
            }
        });
        // The request sends pageNo with "search": a response on page 1 clears the list, and while
        // more pages remain it advances pageNo, so a pull-up appends the next page.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rqSymptom();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqSymptom();
            }
        });
    }

    private void rqSymptom() {
        Logger.e("rose", "--searchName--" + searchName + "--boolean--" + StringUtil.isEmpty(searchName));
        // This guard covers typing, the search key and both pulls. onRefreshComplete ends the
        // spinner, since no reply will come to end it.
        if (StringUtil.isEmpty(searchName)) {
            ToastFactory.showToast(getActivity(), "搜索内容不能为空");
            pullListView.onRefreshComplete();
            return;
        }
        rq_symptom.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("search", searchName);//症状名称
        params.put("pageCount", "" + pageCount);
        params.put("pageNo", "" + pageNo);
        rq_symptom.post(params);
    }

    private void initRQs() {
        // Uses the same 7-day cache time (604800000 ms) as the body-part screen, but a different
        // query URL.
        rq_symptom = new JsonRequestProxy(URL.queryByPart());
        rq_symptom.setCache(true);
        rq_symptom.setCacheName("cache_sysptom_disease");
        rq_symptom.setCacheTime(7 * 24 * 60 * 60 * 1000L);
        rq_symptom.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                sysptomResponse(response);

            }

            @Override
            public void onResponseError(String s) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), s);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            private void sysptomResponse(String response) {
                hideProgressDialog();
                // Ends the pull spinner before parsing, so it stops even if parsing fails.
                pullListView.onRefreshComplete();
                JSONObject data = JsonUtil.getSuccess(getActivity(), response);
                if (data != null) {
                    try {
                        JSONObject page = data.getJSONObject("data");
                        int totalRecord = page.getInt("totalRecord");
                        double totalRecordd = totalRecord;
                        double pageCountd = pageCount;
                        double pageTotald = totalRecordd / pageCountd;
                        // Rounded up: 11 records at 10 per page give 1.1, so 2 pages; 0 records
                        // give 0 pages and turn off pull-up.
                        int pageTotal = (int) Math.ceil(pageTotald);// 获取页数
                        if (pageNo == 1) {
                            sysptomLists.clear();
                        }
                        // Advances pageNo only while more pages exist, so a pull-up after the last
                        // page never asks past the end.
                        if (pageNo < pageTotal) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }


                        JSONArray objectList = page.getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            Symptom symptom = gson.fromJson(objectList
                                    .getJSONObject(i).toString(), Symptom.class);
                            sysptomLists.add(symptom);
                        }
                        subAdatper.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
