/*
 * Lists the user's medicine reminders, deletes one after a long press and a confirming dialog, and
 * opens AddMedicineRemindActivity to add or edit one. onCreate binds views, builds the fetch
 * request in initRequest and only then fires it through sendRQ. The fetch callback fills
 * medicineRemindList, and the delete callback later shrinks that same list and rebuilds the
 * adapter. Both callbacks switch between the empty-state layout and the list layout. A RESULT_OK
 * from the add/edit screen triggers a reload and is passed on to this activity's own caller.
 */
package com.hk1949.gdp.home.medicine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.gdp.home.medicine.data.net.MedicineURL;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.WRDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.List;

public class MedicineRemindActivity extends NewBaseActivity {
    /**
     * One request code serves both add and edit launches, so onActivityResult handles the two the
     * same way.
     */
    private final static int ADD_OR_EDIT_MEDICINE_REMIND = 100;
    CommonTitle ctTitle;
    LinearLayout layNoRemind;
    SwipeMenuListView lvMedicineRemind;
    Button btnAddRemind;
    LinearLayout layMedicineRemind;
    TextView tvNoAdd;

    /**
     * rq_remind is built once and reused on every reload; rq_delete is rebuilt for each deletion
     * because its URL carries the reminder id.
     */
    JsonRequestProxy rq_remind;
    JsonRequestProxy rq_delete;
    /**
     * Set only by the fetch callback and shrunk in place by the delete callback; list positions
     * index into it.
     */
    private List<MedicineRemindBean> medicineRemindList;
    private ListAdapter responseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_remind);
        // Binding must come before initView and initEvent, which use bound fields such as ctTitle.
        // initRequest must run before sendRQ, or rq_remind would still be null when get() is
        // called.
        ButterKnife.bind(this);
        initView();
        initValue();
        initEvent();
        initRequest();
        sendRQ();
    }

    @Override
    protected void initView() {
        // The left title button closes the screen; the right one does nothing.
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initEvent() {
        // Returning true marks the long press as consumed, so no ordinary item click follows it.
        lvMedicineRemind.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                final WRDialog dialog = DialogFactory.showWRDialog(getActivity(),
                        "删除提醒", "是否删除该条用药提醒");
                dialog.setChoiceOneButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setChoiceTwoListener("删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The adviceIdNo is read from the list when "删除" is tapped; position is
                        // the row that was long-pressed and is later used to remove it locally.
                        deleteRemind(medicineRemindList.get(position).getAdviceIdNo(),position);
                        dialog.dismiss();
                    }
                });

                return true;
            }
        });
    }

    /**
     * 删除用药提醒
     * @param adviceIdno
     */
    private void deleteRemind(long adviceIdno, final int position) {
        // The delete URL is built from the reminder id and the user's token, and this fresh
        // listener captures the position to remove.
        rq_delete = new JsonRequestProxy(MedicineURL.getDeleteRemindURL(adviceIdno, mUserManager.getToken(getActivity())));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResult(String result) {
                String status = mDataParser.getValue(result, "result", String.class);
                // Only a "success" result changes the list. Any other status just hides the
                // progress dialog without a message.
                if ("success".equals(status)) {
                    Toast.makeText(MedicineRemindActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    // The size check avoids remove on an empty list. For example, deleting the
                    // last of one reminder leaves size 0, so the else branch shows the empty-state
                    // layout.
                    if (medicineRemindList.size() > 0) {
                        medicineRemindList.remove(position);
                    }
                    if (medicineRemindList.size() > 0) {
                        layNoRemind.setVisibility(View.GONE);
                        layMedicineRemind.setVisibility(View.VISIBLE);
                        // initList builds a fresh adapter over the shortened list instead of
                        // notifying the old one.
                        initList(medicineRemindList);
                    } else {
                        layNoRemind.setVisibility(View.VISIBLE);
                        layMedicineRemind.setVisibility(View.GONE);
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String errorMessage) {
                // A failed request still closes the progress dialog that was opened when it was
                // sent.
                ToastFactory.showToast(getActivity(), errorMessage, "请求失败!");
                hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(String status) {

            }
        });
        rq_delete.get();
        // The dialog opened here is closed by whichever callback runs, onResult or
        // onResponseError.
        showProgressDialog("请稍等");
    }

    @Override
    protected void initRequest() {
        rq_remind = new JsonRequestProxy(MedicineURL.getMedicineRemindURL(mUserManager.getToken(getActivity())));
        rq_remind.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResult(String result) {
                String status = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(status)) {
                    //请求数据成功，解析数据
                    String data = mDataParser.getValue(result, "data", String.class);
                    if (!StringUtil.isEmpty(data)) {
                        medicineRemindList = mDataParser.parseList(data, MedicineRemindBean.class);
                        // A parsed but empty list is treated the same as missing data: the
                        // empty-state layout is shown.
                        if (medicineRemindList.size() > 0) {
                            layNoRemind.setVisibility(View.GONE);
                            layMedicineRemind.setVisibility(View.VISIBLE);
                            initList(medicineRemindList);
                        } else {
                            layNoRemind.setVisibility(View.VISIBLE);
                            layMedicineRemind.setVisibility(View.GONE);
                        }
                    } else {
                        //数据为空，用户无添加用药提醒
                        layNoRemind.setVisibility(View.VISIBLE);
                        layMedicineRemind.setVisibility(View.GONE);
                    }
                }
                hideProgressDialog();
            }

            @Override
            public void onResponseError(String errorMessage) {
                ToastFactory.showToast(getActivity(), errorMessage, "请求失败!");
                hideProgressDialog();
            }

            @Override
            public void onResponseSuccess(String status) {
            }
        });
    }

    private void initList(final List<MedicineRemindBean> medicineRemindList) {
        // Each call creates a new adapter bound to the list passed in. Callers pass the
        // medicineRemindList field, so rows and deletions share one list.
        responseAdapter = new BaseListAdapter<MedicineRemindBean>(getActivity(), medicineRemindList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // Rows are inflated only when no recycled view is offered; a recycled row reuses
                // the ViewHolder kept in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_medicine_remind, parent, false);
                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                }else {
                    holder= (ViewHolder) convertView.getTag();
                }
                final MedicineRemindBean medicineRemindBean = medicineRemindList.get(position);
                holder.tv_remind_1.setText(medicineRemindBean.getMorningTime());
                // Slots 2 and 3 are hidden first because a recycled row may still show times from
                // another item; each is re-shown only if its time is non-empty.
                holder.tv_remind_2.setVisibility(View.GONE);
                holder.tv_remind_3.setVisibility(View.GONE);
                if (!StringUtil.isEmpty(medicineRemindBean.getAfternoonTime())) {
                    holder.tv_remind_2.setText(medicineRemindBean.getAfternoonTime());
                    holder.tv_remind_2.setVisibility(View.VISIBLE);
                }
                if (!StringUtil.isEmpty(medicineRemindBean.getNightTime())) {
                    holder.tv_remind_3.setText(medicineRemindBean.getNightTime());
                    holder.tv_remind_3.setVisibility(View.VISIBLE);
                }
                String medicineStr = "";
                for (int i = 0; i < medicineRemindBean.getMonitorDrugUseBeans().size(); i++) {
                    MedicineRemindBean.MonitorDrugUseBeansBean bean = medicineRemindBean.getMonitorDrugUseBeans().get(i);
                    medicineStr += bean.getDrugName() + "(" + bean.getDrugUseAmount() + bean.getDrugUseUnit() + ")、";
                }
                holder.tv_drugs.setText(medicineStr.isEmpty() ? "" : medicineStr.substring(0, medicineStr.length() - 1));
                // Edit passes the row's bean as a Serializable extra under "medicineRemindBean"
                // and uses the same request code as add.
                holder.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AddMedicineRemindActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("medicineRemindBean", medicineRemindBean);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ADD_OR_EDIT_MEDICINE_REMIND);
                    }
                });
                return convertView;
            }
        };
        lvMedicineRemind.setAdapter(responseAdapter);
    }

    private void sendRQ() {
        // The progress dialog is shown before sending, and the rq_remind callbacks hide it.
        showProgressDialog("请稍等");
        rq_remind.get();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK causes a reload. Setting this screen's own result to RESULT_OK lets its
        // caller see that reminders changed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_OR_EDIT_MEDICINE_REMIND:
                    setResult(RESULT_OK);
                    sendRQ();
            }
        }
    }

    /**
     * The binder wires both btnAddRemind and tvNoAdd to this method. It launches the add screen
     * with no extras, which sets it apart from the edit launch.
     */
    public void onViewClicked(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AddMedicineRemindActivity.class);
        startActivityForResult(intent, ADD_OR_EDIT_MEDICINE_REMIND);
    }

    /**
     * Caches the row's view lookups so recycled rows skip findViewById; it is stored in the row's
     * tag.
     */
    private class ViewHolder {
        private TextView tv_remind_1, tv_remind_2, tv_remind_3, tv_remind_4, tv_edit, tv_drugs;

        public ViewHolder(View convertView) {
            tv_remind_1 = (TextView) convertView.findViewById(R.id.tv_remind_1);
            tv_remind_2 = (TextView) convertView.findViewById(R.id.tv_remind_2);
            tv_remind_3 = (TextView) convertView.findViewById(R.id.tv_remind_3);
            tv_remind_4 = (TextView) convertView.findViewById(R.id.tv_remind_4);
            tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
            tv_drugs = (TextView) convertView.findViewById(R.id.tv_drugs);
        }
    }

}
