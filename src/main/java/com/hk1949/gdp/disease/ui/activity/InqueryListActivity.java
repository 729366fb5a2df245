/*
 * Lists symptom inquiries for one group of people and lets the user narrow them by name. onCreate
 * reads the GroupType extra and, if it is present, posts a query with the group's type id, then
 * wires up the search box, home button and grid. Every text change in the search box posts the
 * query again with the new name, and a success response replaces inquiryDatas, which the grid
 * adapter shares. Tapping a grid item opens the detail screen with that inquiry and the group,
 * whose detail name this screen sets from the type id.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.InqueryListAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.disease.data.model.GroupType;
import com.hk1949.gdp.disease.data.model.IntelligentInquiry;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.KeyBoardUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问诊页面
 */
public class InqueryListActivity extends BaseActivity {

    RelativeLayout layoutSearch;
    GridView gridview;

    private GroupType group;
    private InqueryListAdapter mInqueryListAdapter;
    /**
     * Shared with the adapter; cleared and refilled on each successful response.
     */
    private ArrayList<IntelligentInquiry> inquiryDatas = new ArrayList<>();
    /**
     * Created on first use in rqQueryInquiry and reused; each new post cancels the one before it.
     */
    private JsonRequestProxy rq_query_inquiry;
    private String sDetailTitle = "";

    //搜索名称
    private String searchName;
    private EditText etSearch;

    //key值
    public static final String KEY_TITLE = "KEY_TITLE";
    public static final String KEY_INQUERY_TYPE = "key_inquery_type";
    public static final String KEY_GROUP = "key_group";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquery_list);
        ButterKnife.bind(this);
        // When group is null, doJudgeNull finishes the activity, and the return skips the request
        // and view setup that would dereference it.
        group = (GroupType) getIntent().getSerializableExtra(KEY_GROUP);
        doJudgeNull();
        if (group == null) {
            return;
        }
        // The first query goes out while searchName is still unset.
        rqQueryInquiry();
        initViews();
    }

    /**
     * 判断传递的实体类是否为空
     */
    private void doJudgeNull() {
        if (group == null) {
            ToastFactory.showToast(getActivity(), "传递的参数不正确");
            finish();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        setTitle(group.getTypeName());
        setRightIcon(R.drawable.top_home, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home icon opens the intelligent inquiry screen and finishes this one.
                Intent intent = startNewIntent(IntelligentInqueryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        searchContent();
        initListView();
    }

    /**
     * 搜索
     */
    private void searchContent() {
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.setHint("请输入搜索的症状名称");
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both branches post a new query; an empty box sends an empty name.
                if (s.length() > 0) {
                    searchName = etSearch.getText().toString();
                    rqQueryInquiry();
                } else {
                    searchName = "";
                    rqQueryInquiry();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard opens on the search box once the listener is attached.
        KeyBoardUtil.showKeyBoard(getActivity(), etSearch);
    }

    /**
     * 初始化listview
     */
    private void initListView() {

        // The title derived from the type id is stored on group, which the detail screen reads for
        // its own title.
        sDetailTitle = getNameByType(group.getTypeId());
        group.setDetailName(sDetailTitle);
        mInqueryListAdapter = new InqueryListAdapter(getActivity(), inquiryDatas);
        mInqueryListAdapter.setCallBack(new InqueryListAdapter.CallBack() {
            @Override
            public void click(int position, IntelligentInquiry inquiry) {
                // Only KEY_INQUERY and KEY_GROUP are passed, so KEY_FLAG defaults to false there
                // and the detail screen starts from inquiry.
                Intent intent = startNewIntent(InqueryDetailInfoActivity.class);
                intent.putExtra(InqueryDetailInfoActivity.KEY_INQUERY, inquiry);
                intent.putExtra(InqueryDetailInfoActivity.KEY_GROUP, group);
                startActivity(intent);
            }
        });
        gridview.setAdapter(mInqueryListAdapter);

    }

    /**
     * 初始化网络请求
     */
    private void initRQs() {
        rq_query_inquiry = new JsonRequestProxy(URL.queryInquiryList());
        rq_query_inquiry.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseError(String errorMsg) {
                hideProgressDialog();
                String hint = StringUtil.isNull(errorMsg) ? "网络不好，请重试！" : errorMsg;
                ToastFactory.showToast(getActivity(), hint);
            }

            @Override
            public void onResponseLocal(String localData) {
            }

            @Override
            public void onResult(String result) {
                queryInquiry(result);
            }

            private void queryInquiry(String result) {
                hideProgressDialog();
                // Only a result value of success updates the list; any other value leaves the
                // current items on screen.
                String resultAll = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(resultAll)) {
                    String micInquiryItems = mDataParser.getValue(result, "data", String.class);
                    inquiryDatas.clear();
                    inquiryDatas.addAll(
                            mDataParser.parseList(micInquiryItems, IntelligentInquiry.class));
                    mInqueryListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 通过网络请求获取问诊数据
     */
    private void rqQueryInquiry() {
        showProgressDialog();
        if (rq_query_inquiry == null) {
            initRQs();
        } else {
            rq_query_inquiry.cancel();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // suitablePeople carries the group's type id, the same code that getNameByType maps to
            // a title.
            jsonObject.put("suitablePeople", group.getTypeId());
            jsonObject.put("symptomName", searchName);
            rq_query_inquiry.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据传递过来的type类型，赋值title字符串
     *
     * @param type
     * @return
     */
    public String getNameByType(int type) {
        // Maps type ids to titles; for example, 2 gives the adult-female title and an unknown id
        // gives an empty string. Also overwrites sDetailTitle as a side effect.
        switch (type) {
            case 4:
                sDetailTitle = "儿童问诊";
                break;
            case 2:
                sDetailTitle = "成人女性问诊";
                break;
            case 1:
                sDetailTitle = "成人男性问诊";
                break;
            default:
                sDetailTitle = "";
                break;
        }
        return sDetailTitle;
    }
}
