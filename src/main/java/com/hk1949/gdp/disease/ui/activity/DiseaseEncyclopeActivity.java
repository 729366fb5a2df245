/*
 * Shows a paged list of diseases and lets the user narrow it by a name search, by body part or by
 * department; tapping a row opens a detail web page. Every disease query goes through the one
 * request proxy rq_all. Its URL records which query is active, and its single response handler
 * fills diseaseLists. pageNo and rqListByClassMode let the pull-to-refresh callbacks repeat that
 * same query, either from page 1 or for the next page. Body-part and department trees are fetched
 * on first tap, split into parent and child lists, and shown in panels; choosing an entry switches
 * rq_all to the class query.
 */
package com.hk1949.gdp.disease.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.ParBodyAdapter;
import com.hk1949.gdp.adapter.ParDeptAdapter;
import com.hk1949.gdp.adapter.SubBodyAdapter;
import com.hk1949.gdp.adapter.SubDeptAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.BodyBean;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DiseaseBean;
import com.hk1949.gdp.factory.DrawableFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.global.ui.activity.SharedWebViewer;
import com.hk1949.gdp.sortlistview.ClearEditText;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 疾病百科主页-疾病列表查看
 */
public class DiseaseEncyclopeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page the next request will ask for. It is reset to 1 for every new query and raised by the
     * response handler only while more pages remain, so a pull-up simply re-posts the current
     * query with it.
     */
    private int pageNo = 1;
    /**
     * Rows per page, sent as pageCount and also used as the divisor when the handler works out how
     * many pages exist.
     */
    private int pageCount = 30;
    /**
     * Which class query is active while rq_all points at the class URL: 1 means by body part and 2
     * by department. It starts at 0 and is read only by the pull-to-refresh listener.
     */
    private int rqListByClassMode = 0;

    private PullToRefreshListView pullListView;
    private MyAdapter mAdapter;
    private View layEmpty;
    private ClearEditText searchClearEdit;

    /**
     * Backing list shared by reference with MyAdapter; the response handler clears it for page 1
     * and appends to it for later pages.
     */
    private ArrayList<DiseaseBean> diseaseLists = new ArrayList<>();

    private View layoutBody;
    private View layoutDept;

    /**
     * Carries every disease-list query. The refresh listener compares its current URL with each
     * query URL to decide which query to repeat.
     */
    private JsonRequestProxy rq_all;
    private JsonRequestProxy rq_dept;
    private JsonRequestProxy rq_body;
    private ImageView ivBody;
    private ImageView ivDepartment;

    /**
     * Body parts with serialNo 1 (parents) and 2 (children); entries with any other serial number
     * are dropped while parsing.
     */
    private ArrayList<BodyBean> parBodyLists = new ArrayList<>();
    private ArrayList<BodyBean> subBodyLists = new ArrayList<>();
    private View layoutRoot;

    /**
     * Departments at codeLevel 1 and 2 whose diseaseClassSign is "1". Back clears both lists, so
     * the department tree is fetched again on the next tap.
     */
    private ArrayList<Department> parDeptLists = new ArrayList<>();
    private ArrayList<Department> subDeptLists = new ArrayList<>();

    /**
     * Parent highlighted in the department panel, and the department whose deptCode is sent as
     * classCode.
     */
    private Department parDept;
    private Department subDept;

    /**
     * Parent highlighted in the body panel, and the part whose partCode is sent as classCode.
     */
    private BodyBean parBody;
    private BodyBean subBody;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disease_encyclope);
        setTitle("疾病百科");
        // Order matters here: views must be found before listeners and the list adapter are
        // attached, and rq_all must exist before the first request is posted.
        initView();
        setListeners();
        initRQs();
        initListView();
        // The first request uses the hot-disease URL set in initRQs, with pageNo at 1.
        rqDiseases();
    }

    private void initView() {
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_disease_list);
        layoutBody = findViewById(R.id.layout_body);
        layoutDept = findViewById(R.id.layout_dept);
        layoutRoot = findViewById(R.id.lay_headviewroot);
        ivBody = (ImageView) findViewById(R.id.iv_top_right2);
        ivDepartment = (ImageView) findViewById(R.id.iv_top_right);
        searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE,0,(int)DensityUtil.fromDpToPx( 1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //虚拟键盘搜索键，即是键盘上的搜索键，不是回车键
                if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)){
                    String searchWord = searchClearEdit.getText().toString();
                    // Each search starts from page 1. The URL set on rq_all is what later lets
                    // pull-to-refresh repeat either the name search or the hot list.
                    pageNo = 1;
                    if(!TextUtils.isEmpty(searchWord)){
                        //搜索
                        rq_all.setURL(URL.queryDiseaseByName());
                        rqDiseaseByName();
                    }else{
                        //恢复热点疾病列表
                        rq_all.setURL(URL.getHotDisease());
                        rqDiseases();
                    }

                    // Returning true consumes the search action; any other editor action returns
                    // false and gets the default handling.
                    return true;
                }
                return false;
            }
        });

        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_disease);
        tvShowInfo.setText("暂无疾病百科");
        tvShowInfo2.setText("暂时没有可供查看的疾病百科");
        // The list shows layEmpty whenever the adapter has no rows, for example when a search
        // finds nothing.
        pullListView.setEmptyView(layEmpty);
    }

    /**
     * Restores the main title and hides both selection panels. Callers still have to change rq_all
     * and post a query themselves.
     */
    private void backTitle(){
        setTitle("疾病百科");
        layoutBody.setVisibility(View.GONE);
        layoutDept.setVisibility(View.GONE);
    }

    private void initRQs() {
        // Starts on the hot-disease URL. The search box, panel selections and back button later
        // swap the URL but keep this same listener.
        rq_all = new JsonRequestProxy(URL.getHotDisease());
        rq_all.setCache(true);
        // Cache lifetime of 604800000 ms, which is seven days; each proxy gets its own cache name.
        rq_all.setCacheTime(604800000L);
        rq_all.setCacheName("cache_disease_all");
        rq_all.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                allResponse(response);
            }

            @Override
            public void onResponseLocal(final String response) {
                hideProgressDialog();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        allResponse(response);
                    }
                }, 200);
            }

            @Override
            public void onResponseError(String volleyError) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), volleyError);
                // Ends the pull-to-refresh state 100 ms after the error toast; without this the
                // list would stay in its refreshing state.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                },100);
            }

            // Shared by network and cached responses. The refresh state is ended before the null
            // check, so a response that getSuccess rejects still releases the pull gesture.
            private void allResponse(String response) {
                hideProgressDialog();
                final JSONObject jsonObject = JsonUtil.getSuccess(getActivity(), response);
                pullListView.onRefreshComplete();
                if (jsonObject != null) {
                    try {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Read as an int but held as a double so the division below is not
                        // truncated. With 75 records and 30 per page, 75/30 is 2.5 and ceil gives
                        // 3 pages, where integer division would give 2.
                        double totalRecord = data.getInt("totalRecord");
                        double v = totalRecord / pageCount;
                        int maxPage = (int) Math.ceil(v);
                        // Page 1 replaces the list, which is how a new search or class query
                        // discards the old rows; later pages are appended.
                        if (pageNo == 1) {
                            diseaseLists.clear();
                        }
                        // pageNo is the page just loaded. With 3 pages, loading page 1 or 2 raises
                        // it to 2 or 3 and enables pull-up, while loading page 3 leaves it at 3
                        // and allows only pull-down. Zero records give 0 pages, so only pull-down
                        // remains.
                        if (pageNo < maxPage) {
                            pageNo++;
                            //支持下拉和上拉刷新
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            //只支持下拉刷新
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // Each row keeps only diseaseName and diseaseIdNo. A missing key throws
                        // JSONException and shows the parse-error toast.
                        JSONArray objectList = data.getJSONArray("objectList");
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject jo = objectList.getJSONObject(i);
                            String diseaseName = jo.getString("diseaseName");
                            int diseaseIdNo = jo.getInt("diseaseIdNo");
                            DiseaseBean diseaseBean = new DiseaseBean();
                            diseaseBean.setDiseaseIdNo(diseaseIdNo);
                            diseaseBean.setDiseaseName(diseaseName);
                            diseaseLists.add(diseaseBean);
                        }
                        // The adapter reads diseaseLists directly, so a notify is all it needs to
                        // redraw.
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResult(String response) {

            }
        });

        // Body-tree proxy; rqBodies posts it with no parameters, and only when both body lists are
        // empty.
        rq_body = new JsonRequestProxy(URL.queryBodies());
        rq_body.setCache(true);
        rq_body.setCacheTime(604800000L);
        rq_body.setCacheName("cache_body_info");
        rq_body.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                bodyResponse(response);
            }

            @Override
            public void onResponseLocal(String response) {
                bodyResponse(response);
            }

            // Handles network and cached body data the same way, without the delay used for
            // disease lists. Opening the panel reads the first parent entry, so the data needs at
            // least one row with serialNo 1.
            private void bodyResponse(String response) {
                hideProgressDialog();
                JSONObject success = JsonUtil.getSuccess(getActivity(), response);
                if (success != null) {
                    try {
                        // Cleared before parsing, so if both a cached and a network response
                        // arrive, entries are not duplicated.
                        parBodyLists.clear();
                        subBodyLists.clear();
                        JSONArray data = success.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String partCode = jsonObject.getString("partCode");
                            String partName = jsonObject.getString("partName");
                            int serialNo = jsonObject.getInt("serialNo");
                            BodyBean bodyBean = new BodyBean();
                            bodyBean.setPartCode(partCode);
                            bodyBean.setPartName(partName);
                            bodyBean.setSerialNo(serialNo);
                            if (serialNo == 1) {
                                parBodyLists.add(bodyBean);
                            } else if (serialNo == 2) {
                                subBodyLists.add(bodyBean);
                            }
                        }
                        parBody = parBodyLists.get(0);
                        chooseBody();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String volleyError) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), volleyError);
            }

            @Override
            public void onResult(String response) {

            }
        });

        rq_dept = new JsonRequestProxy(URL.queryDeps());
        rq_dept.setCache(true);
        rq_dept.setCacheName("cache_dept_info");
        rq_dept.setCacheTime(604800000L);
        rq_dept.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            // Department data is processed only in onResult; the success and cached callbacks do
            // nothing for this proxy.
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String volleyError) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), volleyError);
            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                JSONObject success = JsonUtil.getSuccess(getActivity(), response);
                if (success != null) {
                    try {
                        parDeptLists.clear();
                        subDeptLists.clear();
                        JSONArray data = success.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String deptCode = jsonObject.getString("deptCode");
                            String deptName = jsonObject.getString("deptName");
                            String parentCode = jsonObject.getString("parentCode");
                            // optString yields an empty string when the key is absent, so such
                            // departments fail the "1" check and are left out of both lists.
                            String diseaseClassSign = jsonObject.optString("diseaseClassSign"); //是否可用
                            int codeLevel = jsonObject.getInt("codeLevel");
                            Department department = new Department();
                            department.setDeptCode(deptCode);
                            department.setDeptName(deptName);
                            department.setParentCode(parentCode);
                            department.setCodeLevel(codeLevel);
                            department.setDiseaseClassSign(diseaseClassSign);
                            if (codeLevel == 1 && "1".equals(diseaseClassSign)) {
                                parDeptLists.add(department);
                            } else if (codeLevel == 2 && "1".equals(diseaseClassSign)) {
                                subDeptLists.add(department);
                            }
                        }
                        // chooseDept sets parDept again from the first level-1 entry, so at least
                        // one usable level-1 department is expected.
                        parDept = parDeptLists.get(0);
                        chooseDept();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Always reopens on the first parent, discarding any earlier parent choice. It hides the
     * department panel so only one panel shows, then rebuilds the body panel's adapters from the
     * current lists.
     */
    private void chooseBody() {
        parBody = parBodyLists.get(0);
        setTitle("部位");
        if (layoutDept.getVisibility() != View.GONE) {
            layoutDept.setVisibility(View.GONE);
        }
        initLayoutBody(layoutBody);
        layoutBody.setVisibility(View.VISIBLE);
    }

    /**
     * Builds two linked lists: the parent list, and the child list built for the current parBody.
     * Picking a child runs the body query. Picking a parent either queries that parent directly
     * when it has no children or rebuilds the child list for it.
     */
    private void initLayoutBody(final View layoutBody) {
        final ListView subLisView = (ListView) layoutBody.findViewById(R.id.lv_sub_listview);
        final SubBodyAdapter subBodyAdapter = new SubBodyAdapter(parBody, subBodyLists, getActivity());
        subLisView.setAdapter(subBodyAdapter);
        subBodyAdapter.setCallBack(new SubBodyAdapter.CallBack() {
            @Override
            public void select(int position, BodyBean body) {
                subBody = body;
                layoutBody.setVisibility(View.GONE);
                backTitle();
                // A child with an empty partCode only closes the panel and leaves the current
                // disease list as it is.
                if (!TextUtils.isEmpty(subBody.partCode)) {
                    rq_all.setURL(URL.listDiseaseByClass());
                    pageNo = 1;
                    rqDiseaseByBody();
                    // Set after posting; this does no harm because only the refresh listener reads
                    // the mode.
                    rqListByClassMode = 1;
                }
            }
        });

        final ListView parListView = (ListView) layoutBody.findViewById(R.id.lv_par_listview);
        final ParBodyAdapter parBodyAdapter = new ParBodyAdapter(parBody, parBodyLists, getActivity());
        parListView.setAdapter(parBodyAdapter);
        // Scrolls the parent list to the row whose partCode matches parBody; with no match the
        // list stays where it is.
        for (int i = 0; i < parBodyLists.size(); i++) {
            if (parBodyLists.get(i).partCode.equals(parBody.partCode)) {
                parListView.setSelection(i);
                break;
            }
        }
        parBodyAdapter.setCallBack(new ParBodyAdapter.CallBack() {
            @Override
            public void select(int position, BodyBean body) {
                parBody = body;
                boolean selected = false;
                // Children are matched by code prefix, so a parent coded 01 owns a child coded
                // 0102. If no child matches, the parent is a leaf.
                Iterator<BodyBean> iterator = subBodyLists.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().partCode.startsWith(parBody.partCode)) {
                        selected = true;
                        break;
                    }
                }
                // A leaf parent is used as the query class itself: it is stored as subBody and its
                // partCode is sent as classCode.
                if (!selected) {
                    backTitle();
                    subBody = body;
                    rq_all.setURL(URL.listDiseaseByClass());
                    pageNo = 1;
                    rqListByClassMode = 1;
                    rqDiseaseByBody();
                } else {
                    // A fresh child adapter is created for the new parent and installed in the
                    // existing child ListView. Its callback repeats the child-query steps, and
                    // backTitle closes the panel.
                    SubBodyAdapter subBodyAdapter = new SubBodyAdapter(parBody, subBodyLists, getActivity());
                    subBodyAdapter.setCallBack(new SubBodyAdapter.CallBack() {
                        @Override
                        public void select(int position, BodyBean body) {
                            subBody = body;
                            backTitle();
                            if (!TextUtils.isEmpty(subBody.partCode)) {
                                rq_all.setURL(URL.listDiseaseByClass());
                                pageNo = 1;
                                rqListByClassMode = 1;
                                rqDiseaseByBody();
                            }
                        }
                    });
                    subLisView.setAdapter(subBodyAdapter);
                    parListView.setSelection(position);
                }
            }
        });
    }

    /**
     * Department counterpart of chooseBody: it opens on the first level-1 department and hides the
     * body panel first.
     */
    private void chooseDept() {
        parDept = parDeptLists.get(0);
        setTitle("科室");
        if (layoutBody.getVisibility() != View.GONE) {
            layoutBody.setVisibility(View.GONE);
        }
        initLayoutDept(layoutDept);
        layoutDept.setVisibility(View.VISIBLE);
    }

    /**
     * Same two-list structure as the body panel, but keyed on deptCode, and it sets
     * rqListByClassMode to 2 so that refreshes use the department query.
     */
    private void initLayoutDept(final View layoutDept) {
        final ListView subLisView = (ListView) layoutDept.findViewById(R.id.lv_sub_listview);
        final SubDeptAdapter subDeptAdapter = new SubDeptAdapter(parDept, subDeptLists, getActivity());
        subLisView.setAdapter(subDeptAdapter);
        subDeptAdapter.setCallBack(new SubDeptAdapter.CallBack() {
            @Override
            public void select(int position, Department department) {
                subDept = department;
                layoutDept.setVisibility(View.GONE);
                backTitle();
                if (!TextUtils.isEmpty(subDept.deptCode)) {
                    rq_all.setURL(URL.listDiseaseByClass());
                    pageNo = 1;
                    rqDiseaseByDept();
                    rqListByClassMode = 2;
                }
            }
        });

        final ListView parListView = (ListView) layoutDept.findViewById(R.id.lv_par_listview);
        final ParDeptAdapter parDeptAdapter = new ParDeptAdapter(parDept, parDeptLists, getActivity());
        parListView.setAdapter(parDeptAdapter);
        for (int i = 0; i < parDeptLists.size(); i++) {
            if (parDeptLists.get(i).deptCode.equals(parDept.deptCode)) {
                parListView.setSelection(i);
                break;
            }
        }
        parDeptAdapter.setCallBack(new ParDeptAdapter.CallBack() {
            @Override
            public void select(int position, Department department) {
                parDept = department;
                boolean selected = false;
                Iterator<Department> iterator = subDeptLists.iterator();
                while (iterator.hasNext()) {
                    // Prefix test as for body parts, run only over the usable level-2 departments.
                    if (iterator.next().deptCode.startsWith(parDept.deptCode)) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    backTitle();
                    // A department with no children is itself sent as the class, the same way a
                    // leaf body part is.
                    subDept = department;
                    rq_all.setURL(URL.listDiseaseByClass());
                    pageNo = 1;
                    rqListByClassMode = 2;
                    rqDiseaseByDept();
                } else {
                    SubDeptAdapter subDeptAdapter = new SubDeptAdapter(parDept, subDeptLists, getActivity());
                    subDeptAdapter.setCallBack(new SubDeptAdapter.CallBack() {
                        @Override
                        public void select(int position, Department department) {
                            subDept = department;
                            backTitle();
                            if (!TextUtils.isEmpty(subDept.deptCode)) {
                                rq_all.setURL(URL.listDiseaseByClass());
                                pageNo = 1;
                                rqListByClassMode = 2;
                                rqDiseaseByDept();
                            }
                        }
                    });
                    subLisView.setAdapter(subDeptAdapter);
                    // Keeps the tapped parent row in view after its children are swapped in.
                    parListView.setSelection(position);
                }
            }
        });
    }

    //疾病百科-热点疾病
    private void rqDiseases() {
        // Cancels the pending rq_all request before posting, because all disease queries share the
        // one response handler.
        showProgressDialog();
        rq_all.cancel();
        HashMap<String, String> param = new HashMap<>();
        // Parameters are sent as strings. pageNo is whatever the caller left: 1 for a new query,
        // or the next page for a pull-up.
        param.put("pageCount", pageCount + "");
        param.put("pageNo", pageNo + "");
        rq_all.post(param);
    }

    //疾病分类-查询身体部位
    private void rqBodies() {
        // Posts with no parameters; the response opens the body panel.
        showProgressDialog();
        rq_body.cancel();
        HashMap<String, String> param = new HashMap<>();
        rq_body.post(param);
    }

    //疾病分类-查询科室信息
    private void rqDepts() {
        // Posts with no parameters; the onResult handler opens the department panel.
        showProgressDialog();
        rq_dept.cancel();
        HashMap<String, String> param = new HashMap<>();
        rq_dept.post(param);
    }

    //按照部位查询疾病
    private void rqDiseaseByBody() {
        showProgressDialog();
        rq_all.cancel();
        HashMap<String, String> param = new HashMap<>();
        // subBody must be set before this call. classNorm is 1 here and 2 for the department
        // query, matching rqListByClassMode.
        param.put("classCode", subBody.partCode);
        param.put("classNorm", "1");
        param.put("pageNo", pageNo + "");
        param.put("pageCount", pageCount + "");
        rq_all.post(param);
    }

    //按照科室查询疾病
    private void rqDiseaseByDept() {
        showProgressDialog();
        rq_all.cancel();
        HashMap<String, String> param = new HashMap<>();
        // subDept must be set before this call; its deptCode becomes the classCode.
        param.put("classCode", subDept.deptCode);
        param.put("classNorm", "2");
        param.put("pageNo", pageNo + "");
        param.put("pageCount", pageCount + "");
        rq_all.post(param);
    }

    //疾病名称查询疾病
    private void rqDiseaseByName() {
        showProgressDialog();
        rq_all.cancel();
        // Reads the search box again instead of taking the word as a parameter, so a pull refresh
        // uses whatever text is in the box at that moment.
        String diseaseName = searchClearEdit.getText().toString();
        HashMap<String, String> param = new HashMap<>();
        param.put("diseaseName", diseaseName);
        param.put("pageCount", pageCount + "");
        param.put("pageNo", pageNo + "");
        rq_all.post(param);
    }

    /**
     * Connects MyAdapter to diseaseLists and handles both pull directions. Pull-down resets to
     * page 1 and clears rq_all's cache before repeating the active query; pull-up repeats it with
     * the pageNo already advanced.
     */
    private void initListView() {
        mAdapter = new MyAdapter(diseaseLists, getActivity());
        pullListView.setAdapter(mAdapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                rq_all.clearCache();
                // The active query is recognised by comparing rq_all's URL with each query URL.
                // For the class URL the mode picks body or department, and mode 0 posts nothing.
                if (rq_all.getURL().equals(URL.getHotDisease())) {
                    rqDiseases();
                }else if(rq_all.getURL().equals(URL.queryDiseaseByName())){
                    rqDiseaseByName();
                }else if(rq_all.getURL().equals(URL.listDiseaseByClass())){
                    if(rqListByClassMode == 1){
                        rqDiseaseByBody();
                    }else if(rqListByClassMode == 2){
                        rqDiseaseByDept();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here: pageNo already points at the next page because the last response
                // advanced it.
                if (rq_all.getURL().equals(URL.getHotDisease())) {
                    rqDiseases();
                }else if(rq_all.getURL().equals(URL.queryDiseaseByName())){
                    rqDiseaseByName();
                }else if(rq_all.getURL().equals(URL.listDiseaseByClass())){
                    if(rqListByClassMode == 1){
                        rqDiseaseByBody();
                    }else if(rqListByClassMode == 2){
                        rqDiseaseByDept();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The first tap on each button fetches its tree. Later taps reopen the panel from the
        // lists already held, until back clears the department lists.
        switch (v.getId()) {
            case R.id.iv_top_right:
                if (parDeptLists.isEmpty() && subDeptLists.isEmpty()) {
                    rqDepts();
                } else {
                    chooseDept();
                }
                break;
            case R.id.iv_top_right2:
                if (parBodyLists.isEmpty() && subBodyLists.isEmpty()) {
                    rqBodies();
                } else {
                    chooseBody();
                }
                break;
        }
    }

    private void setListeners() {
        ivBody.setOnClickListener(this);
        ivDepartment.setOnClickListener(this);
    }

    private boolean needRecoverTitle() {
        // A panel counts as open unless it is GONE, so an INVISIBLE panel also makes back restore
        // the list.
        if (layoutBody != null && layoutBody.getVisibility() != View.GONE) {
            return true;
        } else if (layoutDept != null && layoutDept.getVisibility() != View.GONE) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back with a panel open closes it and reloads the hot-disease list from page 1, even when
        // a search or class list was shown before the panel opened.
        if (needRecoverTitle()) {
            backTitle();
            // Switching back to the hot URL makes later pulls repeat the hot-disease query. The
            // body lists are kept, so the body button reopens its panel without a request.
            rq_all.setURL(URL.getHotDisease());
            // Both department lists are cleared, so the next department tap refetches them.
            subDeptLists.clear();
            parDeptLists.clear();
            pageNo = 1;
            rqDiseases();
        } else {
            finish();
        }
    }

    /**
     * 疾病信息首页
     * 疾病列表
     */

    public class MyAdapter extends BaseAdapter {

        private Context context;

        /**
         * Set in the constructor, though getView inflates rows through the activity's
         * getLayoutInflater instead.
         */
        private LayoutInflater inflater = null;
        private ArrayList<DiseaseBean> diseaseDatas = new ArrayList<>();

        /**
         * Keeps the caller's list itself rather than a copy, so a notify after the activity edits
         * diseaseLists shows the change. The empty list from the field initialiser is replaced
         * here.
         */
        public MyAdapter(ArrayList<DiseaseBean> disease, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.diseaseDatas = disease;
            this.context = context;
        }

        @Override
        public int getCount() {
            return diseaseDatas.size();
        }

        @Override
        public DiseaseBean getItem(int position) {
            return diseaseDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder stored as the view's tag, so findViewById
            // runs once per inflated row.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.single_textview, null);
                holder = new ViewHolder();
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final DiseaseBean disease = getItem(position);
            holder.tvName.setText(disease.getDiseaseName());
            // The click listener is replaced on every bind, so a recycled row opens the disease it
            // shows now rather than the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens SharedWebViewer with the disease name as title, type "Disease", the
                    // disease id and its detail URL.
                    Intent d = new Intent(getActivity(), SharedWebViewer.class);
                    d.putExtra("title", disease.diseaseName);
                    d.putExtra("type", "Disease");
                    d.putExtra("id", disease.getDiseaseIdNo());
                    d.putExtra("URL", URL.getDiseaseDetailURL( disease.diseaseIdNo));
                    startActivity(d);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            /**
             * Filled by initView, which must run before the holder is used to bind a row.
             */
            private TextView tvName;

            public void initView(View view) {
                tvName = (TextView) view.findViewById(R.id.tv_name);
            }
        }
    }
}
