/*
 * Shows body parts in one list and a paged list of symptoms for the chosen part, loaded from the
 * server. onCreate fills the header from the user's sex and birth date, builds the request proxy
 * (which must exist before chooseDiagnosis posts the first query), then builds both adapters and
 * selects the first part, and finally hooks up pull-to-refresh. Replies fill sysptomLists, the
 * list the symptom adapter draws from, and move pageNo forward while more pages remain. Tapping a
 * symptom opens a detail screen with the person's sex and age, and returning from the info editor
 * rebuilds the parts and reloads page 1.
 */
package com.hk1949.gdp.id.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.DiagnosisAdapter;
import com.hk1949.gdp.adapter.DiagnosisSubAdapter;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.BodyItem;
import com.hk1949.gdp.bean.Symptom;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelliDiagnoActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView diagnosisListView;
    private PullToRefreshListView pullListView;// 下拉刷新布局
    private DiagnosisAdapter adapter;
    private DiagnosisSubAdapter subAdatper;
    private ArrayList<BodyItem> bodies = new ArrayList<BodyItem>();
    private ArrayList<Symptom> sysptomLists = new ArrayList<Symptom>();
    /**
     * Last symptom chosen or the first one of the latest reply; passed to the symptom adapter when
     * it is built.
     */
    private Symptom sysptom;
    private int symptomIdNo;
    // 选择的身体部位
    private BodyItem body;
    /**
     * Code of the selected body part, sent as "partCode" with every query.
     */
    private String partCode;
    /**
     * Next page to request: reset to 1 for a fresh list and raised by the reply handler while more
     * pages exist.
     */
    private int pageNo = 1;
    private int pageCount = 10;// 每页条数
    private RelativeLayout layoutInfo;
    private TextView age, sex;
    private String name;
    private String peopleSex;
    /**
     * Age used for the extras sent to other screens; it is set even when the age text is left
     * blank.
     */
    private int iAge;
    private UserManager mUserManager;
    // rq
    private JsonRequestProxy rq_symptom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelli_diagno);
        mUserManager = UserManager.getInstance(getActivity());
        initView();
        initRQs();
        chooseDiagnosis();

        initListView();
    }

    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("智能问诊");
        layoutInfo = (RelativeLayout) findViewById(R.id.layout_info);
        age = (TextView) findViewById(R.id.age);
        sex = (TextView) findViewById(R.id.sex);

        diagnosisListView = (ListView) findViewById(R.id.lv_diagnosis);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        // 用户信息加载数据
        sex.setText(mUserManager.getSex());
        // The stored birth date must be a numeric string, or parseLong throws
        // NumberFormatException and the screen fails to open.
        long millis = Long.parseLong(mUserManager.getDateOfBirth());

        int ageValue = AgeUtil.getAge(millis);
        // The age label is filled only for ages 1 to 100; other values leave it empty but are
        // still kept in iAge.
        if (ageValue > 0 && ageValue <= 100) {
            age.setText(AgeUtil.getAge(millis) + "岁");

        }
        iAge = AgeUtil.getAge(millis);
        // peopleSex is read back from the label, so it holds exactly the text getSex() returned.
        peopleSex = sex.getText().toString();
        setRightImg(R.drawable.icon_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SearchSysptomActivity.class);

                intent.putExtra("sexValue", peopleSex);
                intent.putExtra("personAge", iAge);
                startActivity(intent);
            }
        });
        setListeners();

    }

    private void setListeners() {
        layoutInfo.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_info:
                Intent intent = new Intent(getActivity(),
                        UpdateInfoActivity.class);
                Logger.e("peopleAge", "peopleSex==" + iAge + "==" + peopleSex);
                intent.putExtra("sex", peopleSex);
                intent.putExtra("age", iAge);
                // Request code 1 is the one onActivityResult checks before taking the edited sex
                // and age.
                startActivityForResult(intent, 1);
                break;
        }
    }

    private void initRQs() {
        rq_symptom = new JsonRequestProxy(URL.querySymptomByCon());
        rq_symptom.setCache(true);
        rq_symptom.setCacheName("cache_sysptom_disease");
        // Cached replies are kept for 7 days: 7*24*60*60 = 604800 seconds, times 1000L gives
        // 604800000 ms as a long.
        rq_symptom.setCacheTime(7 * 24 * 60 * 60 * 1000L);
        rq_symptom.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResult(String response) {
                // All reply handling happens here; onResponseSuccess and onResponseLocal do
                // nothing.
                sysptomResponse(response);

            }

            @Override
            public void onResponseError(String s) {
                hideProgressDialog();
                // Stops the pull spinner so the list can be pulled again after a failed request.
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), s);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            // Turns one page of results into list rows and decides whether a pull-up may load
            // more.
            private void sysptomResponse(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                JSONObject data = JsonUtil.getSuccess(getActivity(), response);
                if (data != null) {
                    try {
                        JSONObject page = data.getJSONObject("data");
                        int totalRecord = page.getInt("totalRecord");
                        double totalRecordd = totalRecord;
                        double pageCountd = pageCount;
                        // Page count is rounded up: 23 records at 10 per page gives 2.3, so 3
                        // pages. With 0 records the count is 0, and pull-up stays off.
                        double pageTotald = totalRecordd / pageCountd;
                        int pageTotal = (int) Math.ceil(pageTotald);// 获取页数
                        // A page-1 reply replaces the list; later pages are appended.
                        if (pageNo == 1) {
                            sysptomLists.clear();
                        }
                        // pageNo now names the next page to fetch. Mode BOTH allows pull-up for
                        // it; PULL_FROM_START leaves only pull-down once the last page has
                        // arrived.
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
                        // Keeps the first row as the current symptom; an empty reply leaves the
                        // previous value.
                        if (!sysptomLists.isEmpty()) {
                            sysptom = sysptomLists.get(0);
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

    private void initListView() {
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts over from page 1, and that reply clears the old rows.
                pageNo = 1;
                rqSysptom();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the pageNo that the last reply already advanced.
                rqSysptom();
            }
        });
    }

    private void rqSysptom() {
        // Cancels the proxy's earlier request before posting, so switching parts or pages quickly
        // does not leave older queries running.
        rq_symptom.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageCount", "" + pageCount);
        params.put("pageNo", "" + pageNo);
        // partCode is set before any call here, since initBodies always keeps "全身" and the first
        // part is selected in chooseDiagnosis.
        params.put("partCode", partCode);
        rq_symptom.post(params);
    }

    /**
     * Rebuilds the part list and both adapters and reloads page 1 for the first part; it runs at
     * creation and again after every return from the info editor.
     */
    private void chooseDiagnosis() {
        // The dialog is hidden when the query reply or error arrives.
        showProgressDialog();
        initBodies();
        if (!bodies.isEmpty()) {
            body = bodies.get(0);
            partCode = body.code;
            pageNo = 1;
            rqSysptom();
        }
        adapter = new DiagnosisAdapter(getActivity(), bodies, body);
        diagnosisListView.setAdapter(adapter);
        adapter.setCallBack(new DiagnosisAdapter.CallBack() {
            @Override
            public void select(int position, BodyItem aBody) {
                body = aBody;
                partCode = body.code;
                Logger.e("Tag", "partCode==" + partCode);
                pageNo = 1;
                rqSysptom();
                // Scrolls the part list so the tapped part is in view.
                diagnosisListView.setSelection(position);

            }
        });
        subAdatper = new DiagnosisSubAdapter(getActivity(), sysptomLists,
                sysptom);
        pullListView.setAdapter(subAdatper);
        subAdatper.setCallBack(new DiagnosisSubAdapter.CallBack() {

            @Override
            public void select(int position, Symptom Sysptom) {

                sysptom = Sysptom;
                // Extras use the keys "symptomIdNo", "personSex", "personAge" and "name".
                symptomIdNo = sysptom.symptomIdNo;
                name = sysptom.symptomName;
                Intent intent = new Intent(getActivity(),
                        DetailDiagnosisActivity.class);

                Logger.e("Tag", "symptomIdNo===" + symptomIdNo);
                intent.putExtra("symptomIdNo", symptomIdNo);
                Logger.e("rose", " DetailDiagnosisActivity peopleSex== " + peopleSex + " iAge==  " + iAge);
                intent.putExtra("personSex", peopleSex);
                intent.putExtra("personAge", iAge);
                intent.putExtra("name", name);
                startActivity(intent);

            }
        });
    }

    /**
     * Fills bodies from three parallel arrays of equal length (17), matched by index: name, icon
     * and code at position i form one item.
     */
    private void initBodies() {
        int[] drawableIds = new int[]{R.drawable.icon_body_14quansheng,
                R.drawable.icon_body_01toubu, R.drawable.icon_body_02jingbu,
                R.drawable.icon_body_03xiongbu, R.drawable.icon_body_04fubu,
                R.drawable.icon_body_16beibu, R.drawable.icon_body_05yaobu,
                R.drawable.icon_body_06tunbu, R.drawable.icon_body_07shangzhi,
                R.drawable.icon_body_08xiazhi, R.drawable.icon_body_09gutou,
                R.drawable.icon_body_10huiyinbu,
                R.drawable.icon_body_11nanshengzhi,
                R.drawable.icon_body_12nvshegnzhi,
                R.drawable.icon_body_13pengqiang,
                R.drawable.icon_body_15xinli, R.drawable.icon_body_17qita};
        String[] codes = new String[]{"01", "02", "03", "04", "05", "06",
                "07", "08", "09", "10", "11", "12", "13", "14", "15", "16",
                "17"};
        String[] drawableNames = new String[]{"全身", "头部", "颈部", "胸部",
                "腹部", "背部", "腰部", "臀部", "上肢", "下肢", "骨", "会阴部",
                "男性生殖", "女性生殖", "盆腔", "心理", "其他"};
        bodies.clear();
        for (int i = 0; i < drawableNames.length; i++) {
            BodyItem item = new BodyItem();
            item.name = drawableNames[i];
            item.drawableResId = drawableIds[i];
            item.code = codes[i];

            // 移除与性别相关的选项
            if (("男".equals(sex.getText().toString()) && item.name.contains("女"))
                    || ("女".equals(sex.getText().toString()) && item.name
                    .contains("男"))) {

            } else {
                bodies.add(item);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result carries new data; on cancel, data may be null and is not read.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            int age = data.getIntExtra("age", 0);
            String sex = data.getStringExtra("sex");
            iAge = age;
            peopleSex = sex;
            this.age.setText(age + "岁");
            this.sex.setText(sex);
        }
        // Runs for any result, including cancel, so the selection goes back to the first part and
        // page 1 is fetched again.
        chooseDiagnosis();
    }

}
