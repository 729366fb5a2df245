/*
 * Screen where the user picks symptoms and related diseases from two server-supplied grids,
 * optionally adds free text, and saves the record. onCreate binds the views, wires the listeners,
 * then fetches the dictionary that fills dataDiscomfortList and dataAboutList and builds the
 * adapters for both grids. Selections live in chooseDiscomfort and chooseAbout, keyed by grid
 * position, and these maps drive three things: row styling, whether the save button is enabled,
 * and the joined strings sent on save. The saving flag blocks repeat posts until a failure clears
 * it, or a successful save finishes the activity.
 */
package com.hk1949.gdp.home.discomfort;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加不适资料界面
 */

public class AddDiscomfortActivity extends NewBaseActivity {
    /**
     * Created in initRequest, so onViewClicked relies on onCreate having already run initRequest.
     */
    private JsonRequestProxy rq_save;
    private JsonRequestProxy rq_discomfort_dict;
    private SimpleAdapter discomfortAdapter;
    private SimpleAdapter aboutAdapter;
    /**
     * True from the moment the save request is posted. It is reset on a transport error or a
     * non-success result, and stays true after success because the screen then finishes.
     */
    private boolean saving = false;

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.gv_discomfort)
    GridView gvDiscomfort;
    @BindView(R.id.gv_about)
    GridView gvAbout;
    @BindView(R.id.et_other_discomfort)
    EditText etOtherDiscomfort;
    @BindView(R.id.btn_save_discomfort)
    Button btnSaveDiscomfort;

    /**
     * Each row holds one entry under "text", the key that initRequest maps onto the item's label
     * view.
     */
    private List<Map<String, String>> dataDiscomfortList = new ArrayList<>();
    private List<Map<String, String>> dataAboutList = new ArrayList<>();
    /**
     * A position present in the map is chosen, and its value is the label at that position;
     * removing the key unchooses it.
     */
    private Map<Integer, String> chooseDiscomfort = new HashMap<>();
    private Map<Integer, String> chooseAbout = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_discomfort);
        // Binding must come before initEvent and initRequest, which use the bound fields
        // immediately.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        gvDiscomfort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the grid item's root is a LinearLayout whose first child is the
                // label; bindChosenStyle locates the same label by id instead.
                LinearLayout layout = (LinearLayout) view;
                TextView tv = (TextView) layout.getChildAt(0);
                // Each click toggles the row. For example, a first tap on position 2 stores its
                // label and restyles the row; a second tap removes the key and restores the
                // default style.
                if (chooseDiscomfort.get(position) != null) {
                    chooseDiscomfort.remove(position);
                    view.setBackground(null);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.black_text));

                } else {
                    view.setBackgroundResource(R.drawable.bg_blue_4);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.white));
                    chooseDiscomfort.put(position, dataDiscomfortList.get(position).get("text"));
                }
                // Save is enabled when at least one item is chosen in either grid or the text box
                // is non-empty. With one symptom chosen and no text it is enabled; unchoosing that
                // symptom disables it again if nothing else is chosen.
                if (chooseDiscomfort.size() <= 0 && chooseAbout.size() <= 0 && StringUtil.isNull(etOtherDiscomfort.getText().toString())) {
                    btnSaveDiscomfort.setEnabled(false);
                } else {
                    btnSaveDiscomfort.setEnabled(true);
                }
            }
        });
        gvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinearLayout layout = (LinearLayout) view;
                TextView tv = (TextView) layout.getChildAt(0);
                if (chooseAbout.get(position) != null) {
                    chooseAbout.remove(position);
                    view.setBackground(null);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.black_text));
                } else {
                    view.setBackgroundResource(R.drawable.bg_blue_4);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.white));
                    // The second grid applies the same toggle and enable rule, using chooseAbout
                    // and dataAboutList.
                    chooseAbout.put(position, dataAboutList.get(position).get("text"));
                }
                if (chooseDiscomfort.size() <= 0 && chooseAbout.size() <= 0 && StringUtil.isNull(etOtherDiscomfort.getText().toString())) {
                    btnSaveDiscomfort.setEnabled(false);
                } else {
                    btnSaveDiscomfort.setEnabled(true);
                }
            }
        });
        etOtherDiscomfort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same enable rule runs after every edit, so typing alone can enable saving
                // and clearing the text can disable it.
                if (chooseDiscomfort.size() <= 0 && chooseAbout.size() <= 0 && StringUtil.isNull(etOtherDiscomfort.getText().toString())) {
                    btnSaveDiscomfort.setEnabled(false);
                } else {
                    btnSaveDiscomfort.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void initRequest() {
        // The user token is captured into the URL when the request object is built, not when it is
        // posted.
        rq_save = new JsonRequestProxy(DiscomfortURL.getSaveDiscomfort(mUserManager.getToken(getActivity())));
        rq_save.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonArrays) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                // Clearing saving here allows the user to press save again after a transport
                // error.
                ToastFactory.showToast(getActivity(), errorMsg, "请求失败!");
                saving = false;
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String localJson) {

            }

            @Override
            public void onResult(String result) {
                // Success shows a toast, sets RESULT_OK for the caller and closes the screen. A
                // non-success result only clears saving, with no message shown.
                String state = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(state)) {
                    Toast.makeText(AddDiscomfortActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    saving = false;
                }
                hideProgressDialog();
            }
        });
        rq_discomfort_dict = new JsonRequestProxy(DiscomfortURL.getDiscomfortDict(mUserManager.getToken(getActivity())));
        rq_discomfort_dict.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String jsonArrays) {

            }

            @Override
            public void onResponseError(String errorMsg) {
                ToastFactory.showToast(getActivity(), errorMsg, "请求失败!");
                hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String localJson) {

            }

            @Override
            public void onResult(String result) {
                String state = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(state)) {
                    // Labels are appended to the lists, which start empty; positions in the grids
                    // therefore equal indexes in these lists and serve as keys in the choice maps.
                    DiscomfortSymptomBean data = mDataParser.getValue(result, "data", DiscomfortSymptomBean.class);
                    if (data != null) {
                        List<DiscomfortSymptomBean.DiscomfortListBean> discomfortList = data.getDiscomfortList();
                        List<DiscomfortSymptomBean.AssociateDiseaseListBean> associateDiseaseList = data.getAssociateDiseaseList();
                        // SimpleAdapter copies each row's "text" value into the tv_ue_name view of
                        // item_gv_text.
                        String[] form = new String[]{"text"};
                        int[] to = new int[]{R.id.tv_ue_name};
                        // A missing list leaves its grid empty instead of failing.
                        if (null != discomfortList) {
                            for (int i = 0; i < discomfortList.size(); i++) {
                                Map<String, String> map = new HashMap<>();
                                map.put("text", discomfortList.get(i).getLabel());
                                dataDiscomfortList.add(map);
                            }
                        }
                        if (null != associateDiseaseList) {
                            for (int i = 0; i < associateDiseaseList.size(); i++) {
                                Map<String, String> map = new HashMap<>();
                                map.put("text", associateDiseaseList.get(i).getLabel());
                                dataAboutList.add(map);
                            }
                        }
                        // Grid views are recycled, so a reused view could keep another row's
                        // highlight; each getView re-applies the style from the choice map for its
                        // own position.
                        discomfortAdapter = new SimpleAdapter(getActivity(), dataDiscomfortList,
                                R.layout.item_gv_text, form, to) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                bindChosenStyle(v, chooseDiscomfort.get(position) != null);
                                return v;
                            }
                        };

                        aboutAdapter = new SimpleAdapter(getActivity(), dataAboutList,
                                R.layout.item_gv_text, form, to) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                bindChosenStyle(v, chooseAbout.get(position) != null);
                                return v;
                            }
                        };
                        gvDiscomfort.setAdapter(discomfortAdapter);
                        gvAbout.setAdapter(aboutAdapter);
                    }
                }
                // The progress dialog is hidden whatever the result, including when the reply
                // carries no data.
                hideProgressDialog();
            }
        });
        // The dictionary request is issued once, right after both listeners are set, and the
        // dialog stays up until one of its callbacks hides it.
        rq_discomfort_dict.get();
        showProgressDialog("请稍等");
    }

    /**
     * Sets the chosen style (blue background, white text) or the default style (no background,
     * black text) on a grid item, locating its label by id.
     */
    private void bindChosenStyle(View view, boolean chosen) {
        TextView tv = (TextView) view.findViewById(R.id.tv_ue_name);
        if (chosen) {
            view.setBackgroundResource(R.drawable.bg_blue_4);
            tv.setTextColor(getActivity().getResources().getColor(R.color.white));
        } else {
            view.setBackground(null);
            tv.setTextColor(getActivity().getResources().getColor(R.color.black_text));
        }
    }

    @OnClick(R.id.btn_save_discomfort)
    public void onViewClicked() {
        // A save already in flight ignores further clicks.
        if (saving) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("personIdNo", mUserManager.getPersonId());
            jsonObject.put("discomfort", getDiscomfortString());
            jsonObject.put("associateDisease", getAboutString());
            jsonObject.put("remark", etOtherDiscomfort.getText().toString());
            jsonObject.put("modifyPerson", mUserManager.getPersonName());
            // saving is set only after every field has been added, so a JSONException leaves the
            // flag false and nothing is posted.
            saving = true;
            rq_save.post(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the string by scanning positions 0 to size-1, so labels appear in grid order, not tap
     * order. For example, choosing C at position 2 and then A at position 0 gives "A丨C"; with
     * nothing chosen the result is "".
     */
    public String getDiscomfortString() {
        String content = "";
        for (int i = 0; i < dataDiscomfortList.size(); i++) {
            if (chooseDiscomfort.get(i) != null) {
                content = content + chooseDiscomfort.get(i) + "丨";
            }
        }

        // Drops the single trailing separator; the guard keeps an empty result from being cut.
        if (content.length() > 0)
            content = content.substring(0, content.length() - 1);

        return content;
    }

    /**
     * Same join as getDiscomfortString, over the related-disease grid and chooseAbout.
     */
    public String getAboutString() {
        String content = "";
        for (int i = 0; i < dataAboutList.size(); i++) {
            if (chooseAbout.get(i) != null) {
                content = content + chooseAbout.get(i) + "丨";
            }
        }

        if (content.length() > 0)
            content = content.substring(0, content.length() - 1);

        return content;
    }
}
