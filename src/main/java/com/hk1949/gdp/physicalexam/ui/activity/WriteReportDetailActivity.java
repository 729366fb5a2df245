/*
 * Lets the user enter or view the results of one exam item group, shown as a list with one
 * editable row per item. onCreate reads the intent extras, and initValue then picks one of two
 * loads: the saved report of an existing visit (browse mode with a visit id) or the dictionary
 * items of the group. Either load refills mDatas, which backs mItemAdapter. The adapter renders
 * each row by its show style and writes what the user types or picks back into the item objects.
 * Entered items build up across groups in PhysicalDataHolder: "add more" saves them and goes back
 * to group selection, OK saves them and forwards all of them to the last step, and confirming the
 * exit dialog clears them.
 */
package com.hk1949.gdp.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.DictPhysicalItem;
import com.hk1949.gdp.physicalexam.business.process.InputProcessor;
import com.hk1949.gdp.physicalexam.business.request.ReportRequester;
import com.hk1949.gdp.physicalexam.business.response.OnGetDictPhysicalItemListener;
import com.hk1949.gdp.physicalexam.data.PhysicalDataHolder;
import com.hk1949.gdp.physicalexam.data.UpdateHashSet;
import com.hk1949.gdp.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.ChooseMultiDialog;
import com.hk1949.gdp.widget.ChooseSingleDialog;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.InputNumberDialog;
import com.hk1949.gdp.widget.InputTextDialog;
import com.hk1949.gdp.widget.InterceptEventRelativeLayout;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WriteReportDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the DictPhysicalGroup being edited. onCreate dereferences the group
     * right away for the title, so callers must always supply it.
     */
    public static final String KEY_GROUP = "key_group";

    private ReportRequester reportRequester;
    /**
     * Rows currently shown. Every load clears and refills this list and then notifies
     * mItemAdapter, because the adapter reads it directly.
     */
    private List<DictPhysicalItem> mDatas = new ArrayList<>();
    /**
     * Holds every item of a loaded report across all groups. Only those whose group code matches
     * mGroup are copied into mDatas.
     */
    private List<DictPhysicalItem> detailItems = new ArrayList<>();
    private ListView listView;
    private DictPhysicalGroup mGroup;
    private CommonTipDialog mExitTipDialog;
    Button btnAddmore;
    private Button btnOK;
    private HealthReport mEditBean;
    private JsonRequestProxy rqDetailItems;
    /**
     * Read from the "browseMode" extra. Together with a visit id other than -1, it selects loading
     * a saved report instead of dictionary items.
     */
    private boolean browseMode = false;
    /**
     * 就诊流水号
     */
    private int visitIdNo = -1;
    /**
     * 当前体检小项组的组号
     */
    private int groupIdNo;
    private JsonRequestProxy rqItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the default when the extra is missing, and isInEdit treats -1 as "no existing
        // visit".
        visitIdNo = getIntent().getIntExtra("visitIdNo", -1);
        browseMode = getIntent().getBooleanExtra("browseMode", false);
        groupIdNo = getIntent().getIntExtra("groupIdNo", -1);
        mGroup = (DictPhysicalGroup) this.getIntent().getSerializableExtra(KEY_GROUP);
        setContentView(R.layout.activity_write_report_detail);
        setTitle(mGroup.getItemGroupName());
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showExitTipDialog();
            }
        });
        mExitTipDialog = new CommonTipDialog(this);
        mExitTipDialog.setTitle("确认放弃录入？");
        // Confirming the exit clears PhysicalDataHolder, so items saved from other groups of this
        // entry session are discarded as well, not just this screen's input.
        mExitTipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                PhysicalDataHolder.clear();
                finish();
            }

            @Override
            public void onCancel() {
                //do nothing
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        btnOK = findButton(R.id.btnOK);
        btnOK.setOnClickListener(this);
        btnAddmore = (Button) findViewById(R.id.btn_add_more);

        // Saves this group's filled-in items to the shared holder before leaving for
        // WriteReportActivity. Finishing here means that returning to this group creates a fresh
        // screen with an empty adapter state.
        btnAddmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < mDatas.size(); i++) {
                    Log.i("O_O", mDatas.get(i).getItemGroupName() + " - " + mDatas.get(i).getItemGroupCode());
                }
                PhysicalDataHolder.addAdd(InputProcessor.removeAllNotInputedItem(mDatas));
                Intent next = new Intent(WriteReportDetailActivity.this, WriteReportActivity.class);
                startActivity(next);
                WriteReportDetailActivity.this.finish();
            }
        });
        if (browseMode) {
            isInEdit();
        }
        initValue();
    }

    /**
     * The adapter is attached after the request is started. The responses arrive asynchronously
     * and call notifyDataSetChanged, so the list first shows empty and then fills.
     */
    private void initValue() {
        //判断是否是新增报告，
        if (isBrowseMode() && isInEdit()) {
            //进入详情类型编辑模式
            initRequestReportDetail();
            rqDetailItem();
        } else {
            initRequest();
            requestDictPhyscialItem();
        }
        listView.setAdapter(mItemAdapter);
    }

    private boolean isBrowseMode() {
        return browseMode;
    }

    /**
     * True when a visit id was passed, i.e. an existing report is being viewed or edited rather
     * than a new one.
     */
    private boolean isInEdit() {
        return visitIdNo != -1 ? true : false;
    }

    private void rqItems() {
        showProgressDialog();
        rqItems.post();
    }

    private void initRQs() {
        // Builds a dictionary-item query for this group with the user's token. Its response clears
        // mDatas, parses the "data" array with Gson, and keeps only items that have both a code
        // and a name.
        rqItems = new JsonRequestProxy(URL.queryDicPhysicalItem(mGroup.getGroupIdNo(), mUserManager.getToken()));
        rqItems.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject jsonObject) {
                mDatas.clear();
                if (jsonObject != null) {
                    JSONArray dataArray = jsonObject.optJSONArray("data");
                    if (dataArray != null) {
                        Gson gson = new Gson();
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject jo = dataArray.optJSONObject(i);
                            if (jo != null) {
                                DictPhysicalItem item = gson.fromJson(jo.toString(), DictPhysicalItem.class);
                                //过滤名称为空或者code为空的item
                                if (!StringUtil.isNull(item.getItemCode()) && !StringUtil.isNull(item.getItemName())) {
                                    // Each item is stamped with this group's code and name so that
                                    // later group filtering can match it to mGroup.
                                    item.setItemGroupCode(mGroup.getItemGroupCode());
                                    item.setItemGroupName(mGroup.getItemGroupName());

                                    mDatas.add(item);
                                } else {
                                    Logger.e("过滤空名称或Code");
                                }
                            }
                        }
                    }
                }
                mItemAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initRequest() {
        reportRequester = new ReportRequester();
    }

    private void initRequestReportDetail() {
        // Queries the saved report of this visit. Only onResult and onResponseError act; the other
        // callbacks are empty.
        rqDetailItems = new JsonRequestProxy(URL.queryReportByVisitId(visitIdNo, mUserManager.getToken()));
        rqDetailItems.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String result) {
            }

            @Override
            public void onResponseError(String errorMessage) {
                hideProgressDialog();
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponseLocal(String message) {
            }

            @Override
            public void onResult(String jsonResult) {
                hideProgressDialog();
                // The body must carry "result" equal to "success"; otherwise nothing is cleared
                // and the list keeps its current rows.
                String resultStatus = mDataParser.getValue(jsonResult.toString(), "result", String.class);
                if ("success".equals(resultStatus)) {
                    String contentJSON = mDataParser.getValue(jsonResult, "data", String.class);
                    String itemInfosJson = mDataParser.getValue(contentJSON, "itemInfos", String.class);
                    // Both lists are cleared before parsing, so a repeated response replaces the
                    // rows instead of appending to them.
                    detailItems.clear();
                    mDatas.clear();
                    detailItems.addAll(mDataParser.parseList(itemInfosJson, DictPhysicalItem.class));

                    for (DictPhysicalItem item : detailItems) {
                        // The show style comes from each item's nested dictionary entry. The
                        // adapter branches on this value, so it is copied for every item before
                        // the group filter runs.
                        item.setShowStyle(item.getItemDict().getShowStyle());
                        if (!mGroup.getItemGroupCode().equals(item.getItemGroupCode())) {
                            continue;
                        }
                        mDatas.add(item);

                    }

                    mItemAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void requestDictPhyscialItem() {
        // Dictionary load for new entry. On success the rows are replaced by the results, each
        // tagged with this group's code and name. On failure the exception message is toasted and
        // mDatas is left as it was.
        reportRequester.queryDicPhysicalItem(mGroup.getGroupIdNo(), mUserManager.getToken(), new OnGetDictPhysicalItemListener() {

            @Override
            public void onGetDictPhysicalItemSuccess(List<DictPhysicalItem> results) {
                //update UI
                hideProgressDialog();
                mDatas.clear();
                for (DictPhysicalItem item : results) {
                    item.setItemGroupCode(mGroup.getItemGroupCode());
                    item.setItemGroupName(mGroup.getItemGroupName());
                    mDatas.add(item);
                }
                mItemAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGetDictPhysicalItemFail(Exception e) {
                //show error message
                hideProgressDialog();
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 获取详情
     */
    private void rqDetailItem() {
        // Cancelling first keeps at most one report request in flight if this is called again.
        rqDetailItems.cancel();
        showProgressDialog("");
        rqDetailItems.post();
    }

    /**
     * saveMap holds the displayed text per row position. A recycled row view can then be refilled
     * with the right text. In browse-edit mode each bind overwrites the entry from the item's
     * stored result.
     */
    private BaseAdapter mItemAdapter = new BaseAdapter() {
        //用于暂存输入的值
        private Map<Integer, String> saveMap = new HashMap<>();

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public DictPhysicalItem getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_write_paper_detail, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }

            //提取出该item对应的content对象
            final DictPhysicalItem item = getItem(position);

            // The old watcher must be detached before setText below. Otherwise it would fire for
            // the recycled view and write this row's text into the previously bound item and
            // position.
            if (mViewHolder.watcher != null) {
                mViewHolder.etValue.removeTextChangedListener(mViewHolder.watcher);
            }
            // The position tag is read back by the watcher to know which saveMap entry to update.
            mViewHolder.etValue.setTag(position);
            mViewHolder.tvKey.setText(getItem(position).getItemName()
                    + (StringUtil.isNull(getItem(position).getUnits()) ? "" : getItem(position).getUnits()));
            final ViewHolder finalMViewHolder = mViewHolder;

            if (isBrowseMode() && isInEdit()) {
                //定量检查
                if ("2".equals(item.getShowStyle())) {
                    // Quantitative items show their numeric result converted to text. For example,
                    // 5.2 becomes "5.2".
                    saveMap.put(position, item.getQuantityResult() + "");

                    mViewHolder.etValue.setText(saveMap.get(position));
                } else {
                    saveMap.put(position, item.getQualitativeResult());
                    mViewHolder.etValue.setText(saveMap.get(position));
                }

            } else {

                if ("2".equals(item.getShowStyle())) {
                    // Outside browse-edit mode the text comes only from saveMap. A row never typed
                    // into has no entry, and setText(null) shows an empty field.
                    mViewHolder.etValue.setText(saveMap.get(position));
                } else {
                    mViewHolder.etValue.setText(saveMap.get(position));
                }


            }

            //判断是不是奇数位，单独设置颜色
            if (position % 2 == 0) {
                // Rows alternate colours: position 0 is white, position 1 is gray_1, and so on.
                convertView.setBackgroundColor(getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.gray_1));
            }

            //判断框的显示样式
            if ("3".equals(item.getShowStyle()) || "4".equals(item.getShowStyle())) {
                // Choice styles "3" and "4" disable direct typing and let the root layout
                // intercept touches. A tap then reaches the root click listener that opens the
                // choice dialog. The else branch must undo all of this, because recycled views may
                // come from a choice row.
                mViewHolder.iv_arrow.setVisibility(View.VISIBLE);
                mViewHolder.etValue.setFocusable(false);
                mViewHolder.etValue.setFocusableInTouchMode(false);
                mViewHolder.etValue.clearFocus();
                mViewHolder.etValue.setEnabled(false);
                mViewHolder.etValue.setSingleLine();
                mViewHolder.etValue.setEllipsize(TextUtils.TruncateAt.END);
                mViewHolder.root.setIntercept(true);
            } else {
                mViewHolder.iv_arrow.setVisibility(View.INVISIBLE);
                mViewHolder.etValue.setFocusable(true);
                mViewHolder.etValue.setFocusableInTouchMode(true);
                mViewHolder.etValue.setEnabled(true);
                mViewHolder.root.setIntercept(false);
            }

            // Style "1" gets a plain text keyboard and style "2" a decimal number keyboard. Other
            // styles keep whatever input type the recycled view last had.
            if ("1".equals(item.getShowStyle())) {
                mViewHolder.etValue.setSingleLine();
                mViewHolder.etValue.setInputType(InputType.TYPE_CLASS_TEXT);
            } else if ("2".equals(item.getShowStyle())) {
                mViewHolder.etValue.setSingleLine();
                mViewHolder.etValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            }

            mViewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("3".equals(item.getShowStyle()) || "4".equals(item.getShowStyle())) {


                        if ("3".equals(item.getShowStyle())) {
                            //单选框
                            String[] values = item.getShowValueSet().split("\\|");
                            // The option list is the item's value set split on a literal pipe. For
                            // example, "A|B|C" gives three options: A, B and C.
                            showChooseSingleDialog(item, finalMViewHolder.etValue, values);
                        } else if ("4".equals(item.getShowStyle())) {
                            //多选框
                            String[] values = item.getShowValueSet().split("\\|");
                            showChooseMultiDialog(item, finalMViewHolder.etValue, values);
                        }

                    }
                }
            });

            mViewHolder.etValue.clearFocus();

            // A fresh watcher is built on every bind so that it captures this row's item and
            // position. It is attached only after all setText calls above, so programmatic text
            // does not trigger it.
            mViewHolder.watcher = new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                public void afterTextChanged(Editable s) {

                    Integer pos = (Integer) finalMViewHolder.etValue.getTag();//取得tag
                    saveMap.put(pos, s.toString());
                    //定量检查
                    if ("2".equals(item.getShowStyle())) {
                        // Partial input such as "." or "-" throws NumberFormatException and is
                        // ignored. The item keeps its last parsed number while saveMap still keeps
                        // the raw text.
                        if (!StringUtil.isNull(saveMap.get(position))) {
                            try {
                                item.setQuantityResult(Double.parseDouble(saveMap.get(position)));
                            } catch (NumberFormatException e) {
                                // 输入尚不是完整数字时不更新
                            }
                        }
                    } else {
                        // Non-numeric styles store the raw text, including an empty string when
                        // the field is cleared.
                        item.setQualitativeResult(saveMap.get(position));
                    }
                }

            };
            mViewHolder.etValue.addTextChangedListener(mViewHolder.watcher);

            return convertView;
        }

        // Matches positive integers without a leading zero. For example, "12" matches, while "0",
        // "012" and "1.5" do not.
        private boolean isNumber(String arg) {
            String regex = "^[1-9]\\d*$";
            return Pattern.compile(regex).matcher(arg).matches();
        }

        // Caches the row's views and its current watcher, so a later bind can detach that watcher.
        class ViewHolder {
            private TextView tvKey;
            /**
             * 直接EditText,不需要txt
             */
            private EditText etValue;
            private InterceptEventRelativeLayout root;
            private View iv_arrow;
            private TextWatcher watcher;

            private void initViews(View v) {
                iv_arrow = v.findViewById(R.id.iv_arrow);
                tvKey = (TextView) v.findViewById(R.id.tvKey);
                etValue = (EditText) v.findViewById(R.id.etValue);
                root = (InterceptEventRelativeLayout) v.findViewById(R.id.root);
            }
        }
    };

    /**
     * Merges items saved earlier in PhysicalDataHolder into the current rows. Only history entries
     * for this group are added, and the merged set then replaces the contents of mDatas.
     */
    private void updateValuesFromHistory() {
        Set<DictPhysicalItem> allItems = new UpdateHashSet<>(mDatas);
        List<DictPhysicalItem> histories = PhysicalDataHolder.getAll();
        //干掉不同组的条目
        List<DictPhysicalItem> items = InputProcessor.filterByGroup(histories, mGroup);
        allItems.addAll(items);
        mDatas.clear();
        mDatas.addAll(allItems);
    }

    /**
     * Opens a text-input dialog prefilled with the field's current text. The returned text is
     * written back only into the TextView.
     */
    private void showTextDialog(final DictPhysicalItem item, final TextView tvValue) {
        Logger.e("showTextDialog");
        InputTextDialog dialog = new InputTextDialog(getActivity(), R.style.dialog_warn, tvValue.getText().toString()
                , "请输入检查结果", item.getItemName());
        dialog.setCallBack(new InputTextDialog.CallBack() {
            @Override
            public void getText(String text) {
                tvValue.setText(text);
            }
        });
        dialog.show();
    }

    /**
     * Same flow as showTextDialog, but uses the numeric input dialog.
     */
    private void showNumberDialog(DictPhysicalItem item, final TextView tvValue) {
        Logger.e("showNumberDialog");
        InputNumberDialog dialog = new InputNumberDialog(getActivity(), R.style.dialog_warn, tvValue.getText().toString()
                , "请输入检查结果", item.getItemName());
        dialog.setCallBack(new InputNumberDialog.CallBack() {
            @Override
            public void getText(String string) {
                tvValue.setText(string);
            }
        });
        dialog.show();
    }

    private void showChooseSingleDialog(final DictPhysicalItem item, final EditText etValue, final String[] values) {
        Logger.e("showChooseSingleDialog");
        ChooseSingleDialog dialog = new ChooseSingleDialog(getActivity(), R.style.dialog_warn, values);
        dialog.setOnDataChangedListener(new ChooseSingleDialog.OnDataChangedListener() {
            
            @Override
            public void onDataChanged(int which) {
                // which indexes the same values array that the dialog was built from. The chosen
                // option is shown in the field and also stored as the item's qualitative result.
                String value = values[which];
                //那这里就是显示了结果
                etValue.setText(value);
                item.setQualitativeResult(value);
                
            }
        });
        dialog.show();
    }

    private void showChooseMultiDialog(final DictPhysicalItem item, final EditText etValue, final String[] values) {
        Logger.e("showChooseSingleDialog");
        // The multi-choice dialog receives the field's current text so it can start from the
        // existing selection. The combined value it returns replaces both the text and the item
        // result.
        ChooseMultiDialog dialog = new ChooseMultiDialog(getActivity(), R.style.dialog_warn, values, etValue.getText().toString());
        dialog.setOnDataChangedListener(new ChooseMultiDialog.OnDataChangedListener() {
            @Override
            public void onDataChanged(String value) {
                etValue.setText(value);
                item.setQualitativeResult(value);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                //这里就是完成按钮，
                PhysicalDataHolder.addAdd(InputProcessor.removeAllNotInputedItem(mDatas));
                Intent next = new Intent(getActivity(), WriteReportLastStepActivity.class);
                // The cast requires the returned list to be an ArrayList, which also lets it be
                // put into the intent as a Serializable extra.
                ArrayList<DictPhysicalItem> admitItems = (ArrayList<DictPhysicalItem>)
                        InputProcessor.removeAllNotInputedItem(PhysicalDataHolder.getAll());
                next.putExtra("items", admitItems);
                next.putExtra("mEditBean", mEditBean);
                startActivityForResult(next, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the last step reports success for request code 1, this screen passes RESULT_OK on
        // to its own caller and closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back goes through the same confirmation as the title-bar button, so leaving never skips the
     * choice to discard input.
     */
    @Override
    public void onBackPressed() {
        showExitTipDialog();
    }


    private void showExitTipDialog() {
        mExitTipDialog.show();
    }

}
