/*
 * Shows the signed-in user's delivery addresses in a list and lets the user add, edit, delete,
 * mark a default, or pick one to hand back to the caller. onCreate reads the "choose" flag and a
 * WorkMode from the launching intent, registers with EventBus, builds the views and three request
 * proxies, then runs the first query. Successful delete and set-default calls post RefreshAddress,
 * which onAddressEvent receives on the main thread to run the query again, so the list is reloaded
 * from the server rather than edited locally. Any address handed back goes into the result intent
 * under both KEY_CHOOSED_ADDRESS and "addressEntity".
 */
package com.hk1949.gdp.mine.address.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.event.RefreshAddress;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的地址
 *
 */

public class MyAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result extra key for the chosen AddressEntity. Every result intent built here also puts the
     * same entity under "addressEntity", so callers can read either key.
     */
    public static final String KEY_CHOOSED_ADDRESS = "key_choosed_address";
    /**
     * Intent extra key for a WorkMode value. If the extra is absent, getSerializableExtra returns
     * null, workMode becomes null, and the CHOOSE_AND_USE check in onActivityResult is simply
     * false.
     */
    public static final String KEY_WORK_MODE = "key_work_mode";

    /**
     * Request codes that tell onActivityResult which AddReceiptAddressActivity launch is
     * returning: 1 for editing an existing row, 2 for adding a new one.
     */
    private static final int REQ_CODE_UPDATE_ADDRESS = 1;
    private static final int REQ_CODE_ADD_ADDRESS = 2;

    /**
     * The same list object is handed to MyAdapter, so the query callback must change it in place
     * (clear, then addAll) for the adapter to see the new rows; assigning a new list here would
     * leave the adapter showing the old one.
     */
    private ArrayList<AddressEntity> addressDatas = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Set by onActivityResult from the "flag" extra and overwritten by getView with each row's
     * default sign, so it holds whichever value was written last.
     */
    private boolean bool;
    private ListView listview;
    private View layoutRight;
    private Button btnAddress;
    /**
     * rq_all keeps the URL it was built with, while rq_delete and rq_default get a new URL before
     * every post.
     */
    private JsonRequestProxy rq_all, rq_default, rq_delete;
    private UserManager userManager;
    // 空布局
    private View layEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before initView because the adapter's getView reads choose, and initRQs
        // must run before rqQuery, which calls rq_all.cancel() on the proxy.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        choose = intent.getBooleanExtra("choose", false);
        workMode = (WorkMode) intent.getSerializableExtra(KEY_WORK_MODE);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_my_address);
        // initRQs needs userManager for the person id and token embedded in the query URL.
        userManager = UserManager.getInstance(getActivity());
        initView();
        initRQs();
        rqQuery();
    }

    private void initView() {
        setLeftImageButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back button: with at least one row, the row at index 0 is returned as the
                // result; with an empty list setResult is never called, so the caller receives
                // RESULT_CANCELED.
                if (addressDatas.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra(KEY_CHOOSED_ADDRESS, addressDatas.get(0));
                    intent.putExtra("addressEntity", addressDatas.get(0));
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
        setTitle("我的地址");
        setRightText("添加");
        layoutRight = findViewById(R.id.lay_right_text);

        btnAddress = (Button) findViewById(R.id.btn_add_address);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new MyAdapter(getActivity(), addressDatas);
        listview.setAdapter(adapter);

        //设置空布局
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        Button btnMeasure1 = (Button) layEmpty.findViewById(R.id.btnMeasure1);

        ivShowImg.setImageResource(R.drawable.p_no_address);
        tvShowInfo.setText("暂无地址");
        tvShowInfo2.setText("世界上最遥远的距离，莫过于可望而不可及");
        btnMeasure1.setText("新增地址");
        btnMeasure1.setVisibility(View.VISIBLE);
        // Removing the background and using the blue colour makes the empty-state button look like
        // a text link.
        btnMeasure1.setBackground(null);
        btnMeasure1.setTextColor(getResources().getColor(R.color.blue_1));
        // The empty-state button and the title's right-hand text both open the add screen with
        // REQ_CODE_ADD_ADDRESS, so both returns are handled the same way.
        btnMeasure1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddReceiptAddressActivity.class);
                startActivityForResult(intent, REQ_CODE_ADD_ADDRESS);
            }
        });
        // The ListView shows layEmpty whenever the adapter count is zero and hides it once rows
        // are present.
        listview.setEmptyView(layEmpty);
        layoutRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the right-hand title view is registered with this listener, so other ids fall
        // through to default.
        switch (v.getId()) {
            // 添加地址跳转
            case R.id.lay_right_text:
                Intent intent = new Intent(getActivity(), AddReceiptAddressActivity.class);
                startActivityForResult(intent, REQ_CODE_ADD_ADDRESS);
                break;

            default:
                break;
        }

    }

    // 监听编辑地址后的返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the edit screen only records and logs its "flag" extra here.
        if (requestCode == REQ_CODE_UPDATE_ADDRESS && resultCode == RESULT_OK) { // 更新地址
            bool = data.getBooleanExtra("flag", false);
            Logger.e("onActivityResult", "onActivityResult flag " + bool);
        } else if (requestCode == REQ_CODE_ADD_ADDRESS && resultCode == RESULT_OK) {//添加收货地址（2）
            // In CHOOSE_AND_USE mode, a newly added address is passed straight back to the caller
            // and this screen closes; in any other mode nothing happens here.
            if (workMode == WorkMode.CHOOSE_AND_USE) {
                AddressEntity temp = (AddressEntity) data.getSerializableExtra(KEY_CHOOSED_ADDRESS);
                Intent intent = new Intent();
                intent.putExtra(KEY_CHOOSED_ADDRESS, temp);
                intent.putExtra("addressEntity", temp);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }

    private void rqQuery() {
        // Any pending query is cancelled before posting again. The params map is empty because the
        // person id and token are already in the URL.
        showProgressDialog();
        rq_all.cancel();

        HashMap<String, String> params = new HashMap<String, String>();
        rq_all.post(params);
    }

    private void rqDelete(String id) {
        showProgressDialog();
        // The delete URL is rebuilt on every call from the row id and the current token.
        rq_delete.setURL(URL.deleteAddress(id, UserManager.getInstance(getActivity()).getToken()));
        HashMap<String, String> params = new HashMap<String, String>();
        rq_delete.post(params);
    }

    private void initRQs() {
        // Built once, so the person id and token in this URL are the ones current when the
        // activity was created.
        rq_all = new JsonRequestProxy(URL.queryAllAddress(String.valueOf(userManager.getPersonId()), userManager.getToken()));

        rq_all.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // {"data":[],"result":{"message":"成功","flag":true}}
                JSONObject resultJson = JsonUtil.getSuccess(getActivity(),
                        response);
                // A null from JsonUtil.getSuccess skips the update entirely and keeps the current
                // rows.
                if (resultJson != null) {
                    try {
                        // The list is replaced only after the whole response has been parsed.
                        // A failed or rejected request leaves the rows on screen unchanged.
                        ArrayList<AddressEntity> rows = new ArrayList<>();
                        JSONArray array = resultJson.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject dataJson = array.getJSONObject(i);

                            // addressIdNo is read as an int and stored as text, e.g. 15 becomes
                            // "15". A missing key or wrong type throws JSONException, which is
                            // caught below: a toast is shown and the old rows stay.
                            String id = String.valueOf(dataJson.getInt("addressIdNo"));
                            String name = dataJson.getString("consignee");
                            String province = dataJson.getString("province");
                            String city = dataJson.getString("city");
                            String county = dataJson.getString("county");
                            String address = dataJson.getString("streetAddress");
                            String zipcode = dataJson.getString("zipCode");
                            String phone = dataJson.getString("mobilePhone");
                            Boolean defaultAddress = dataJson.getBoolean("defaultSign");

                            AddressEntity entity = new AddressEntity();
                            entity.address = address;
                            entity.phone = phone;
                            entity.province = province;
                            entity.city = city;
                            entity.county = county;
                            entity.zipcode = zipcode;
                            entity.name = name;
                            entity.id = id;
                            entity.defaultSign = defaultAddress;

                            rows.add(entity);
                        }

                        // Contents are swapped in place on the shared list, then
                        // notifyDataSetChanged redraws the rows and toggles the empty view.
                        addressDatas.clear();
                        addressDatas.addAll(rows);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "请求失败！");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), response, "请求失败!");
            }
        });

        rq_delete = new JsonRequestProxy(URL.deleteAddress("", ""));
        rq_delete.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResult(String response) {
                hideProgressDialog();
                // On success this posts RefreshAddress, which this activity also receives, so the
                // deleted row disappears only after the list is re-queried.
                JSONObject resultJson = JsonUtil.getSuccess(getActivity(), response);
                if (resultJson != null) {
                    ToastFactory.showToast(getActivity(), "删除成功！");
                    EventBus.getDefault().post(new RefreshAddress());
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), "删除失败！");
            }
        });

        // The URL is left blank here because rqDefault sets the real one, including the chosen id,
        // before each post.
        rq_default = new JsonRequestProxy("");
        rq_default.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                defaultResponse(response);
            }

            @Override
            public void onResponseLocal(String response) {

            }

            // Shared handler for onResult: on success it triggers the same RefreshAddress reload
            // used after a delete, so the new default icon comes from the server.
            private void defaultResponse(String response) {
                hideProgressDialog();
                if (JsonUtil.getSuccess(getActivity(), response) != null) {
                    EventBus.getDefault().post(new RefreshAddress());
                } else {
                    ToastFactory.showToast(getActivity(), "设置默认地址失败");
                }
            }

            @Override
            public void onResponseError(String response) {
                hideProgressDialog();
                // The raw error response text is shown to the user as the toast message.
                ToastFactory.showToast(getActivity(), response);
            }

            @Override
            public void onResponseSuccess(String response) {

            }
        });
    }

    private void rqDefault(String id) {
        // Cancelling first stops any earlier set-default request before the proxy's URL is
        // replaced for the new id.
        rq_default.cancel();
        rq_default.setURL(URL.setDefaultAddress(mUserManager.getPersonId(), id, mUserManager.getToken()));
        HashMap<String, String> params = new HashMap<String, String>();
        rq_default.post(params);
    }

    /**
     * MAIN thread mode makes rqQuery and its progress dialog run on the UI thread, whichever
     * thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressEvent(RefreshAddress refreshAddress) {
        rqQuery();
    }

    /**
     * Row adapter over the activity's address list. Each row shows name, phone and full address,
     * and marks the default. It wires edit, delete, set-default and, in choose mode, pick actions
     * back to the activity.
     */
    public class MyAdapter extends BaseAdapter {
        private ArrayList<AddressEntity> addressDatas;
        private LayoutInflater inflater;
        private Context context;

        public MyAdapter(Context ctx, ArrayList<AddressEntity> arrayList) {
            context = ctx;
            addressDatas = arrayList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return addressDatas.size();
        }

        @Override
        public AddressEntity getItem(int position) {
            return addressDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are list positions, not address ids, so they change whenever the list is
            // reloaded in a different order.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are inflated once and their ViewHolder is cached in the view tag. Every
            // listener is set again on each call, so a recycled row always acts on its current
            // position.
            if (convertView == null) {
                // 在这里可以对控件进行统一的风格定制
                convertView = inflater.inflate(R.layout.adapter_address_item, null);
                viewHolder = new ViewHolder();
                viewHolder.initView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The default sign chooses between the "yes" and "no" default icons for this row.
            bool = getItem(position).isDefaultSign();
            //判断控件默认打着是真伪
            viewHolder.tvAddress.setText(getItem(position).getName());
            if (bool) { //如果为真
                viewHolder.ivSelectIcon.setImageResource(R.drawable.choose_moren_yes);
                viewHolder.tvAddress.setText(getItem(position).getName());
            } else {  //是假 置为假
                viewHolder.ivSelectIcon.setImageResource(R.drawable.choose_moren_no);
                viewHolder.tvAddress.setText(getItem(position).getName());
            }

            initValue(viewHolder, position);
            initEvent(viewHolder, position);

            // 编辑跳转监听
            viewHolder.layoutEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent editAddress = new Intent(getActivity(),
                            AddReceiptAddressActivity.class);
                    // The edit screen gets the entity under "AddressEntity" (capital A) and its
                    // default sign as a separate "defaultSign" extra.
                    editAddress.putExtra("AddressEntity", getItem(position));
                    Logger.e("rose", " defaultSign== " + getItem(position).defaultSign + " id= " + getItem(position).id);
                    editAddress.putExtra("defaultSign", getItem(position).defaultSign);
                    startActivityForResult(editAddress, REQ_CODE_UPDATE_ADDRESS); // 更新地址（1）
                }
            });

            // 删除地址
            viewHolder.layoutDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the "是" choice gets a listener, so a delete request is sent only after
                    // that button is tapped.
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定删除？");
                    dialog.setChoiceTwoListener("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            rqDelete(getItem(position).id);
                        }
                    });
                }
            });

            // Runs after the branches above, so tvAddress ends up with the joined full address,
            // not the name set earlier.
            viewHolder.setData(position, getItem(position));

            // choose comes from the launching intent and never changes afterwards, so rows get
            // this pick-and-return listener either always or never.
            if (choose) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_CHOOSED_ADDRESS, getItem(position));
                        intent.putExtra("addressEntity", getItem(position));
                        setResult(RESULT_OK, intent);

                        finish();
                    }
                });
            }
            return convertView;
        }

        private void initValue(ViewHolder holder, int position) {
            // GONE rather than INVISIBLE, so non-default rows take no space for the label.
            if (getItem(position).isDefaultSign()) {
                holder.tvDefault.setVisibility(View.VISIBLE);
            } else {
                holder.tvDefault.setVisibility(View.GONE);
            }
        }

        private void initEvent(ViewHolder holder, final int position) {
            holder.layoutDefaultAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rqDefault(getItem(position).getId());
                }
            });

            // Long press opens the same delete confirmation as the delete button. Returning true
            // consumes the event, so the row's click listener does not also fire.
            holder.layItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "确定删除？");
                    dialog.setChoiceTwoListener("是", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            rqDelete(getItem(position).id);
                        }
                    });
                    return true;
                }
            });

            // Tapping the row opens the same edit screen as the edit button, reading the row from
            // the shared list instead of through getItem.
            holder.layItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editAddress = new Intent(getActivity(), AddReceiptAddressActivity.class);
                    editAddress.putExtra("AddressEntity", addressDatas.get(position));
                    Logger.e("rose", " defaultSign== " + addressDatas.get(position).defaultSign + " id= " + addressDatas.get(position).id);
                    editAddress.putExtra("defaultSign", addressDatas.get(position).isDefaultSign());
                    startActivityForResult(editAddress, REQ_CODE_UPDATE_ADDRESS); // 更新地址（1）
                }
            });
        }

        public class ViewHolder {
            private View layItem;
            private TextView tvName;
            private TextView tvPhone;
            private TextView tvAddress;
            private TextView tvDefault;
            private RelativeLayout layoutEdit;
            private RelativeLayout layoutDelete;
            private ImageView ivSelectIcon; // 是否选中默认
            private RelativeLayout layoutDefaultAddress;

            private void initView(View rootView) {
                layItem = rootView.findViewById(R.id.lay_item);
                tvName = (TextView) rootView.findViewById(R.id.tv_name);
                tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
                tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
                tvDefault = (TextView) rootView.findViewById(R.id.tv_default);
                layoutEdit = (RelativeLayout) rootView.findViewById(R.id.layout_edit);
                layoutDelete = (RelativeLayout) rootView.findViewById(R.id.layout_delete);
                ivSelectIcon = (ImageView) rootView.findViewById(R.id.iv_select_icon);
                layoutDefaultAddress = (RelativeLayout) rootView.findViewById(R.id.layout_default_address);
            }

            public void setData(int position, AddressEntity entity) {
                // The parts are joined with no separators, e.g. province "A", city "B", county
                // "C", street "D" gives "ABCD".
                String address = entity.getProvince() + entity.getCity()
                        + entity.getCounty() + entity.getAddress();
                tvName.setText(entity.getName());
                tvPhone.setText(entity.getPhone());
                tvAddress.setText(address);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate; without it EventBus would keep a reference to the
        // destroyed activity and keep calling onAddressEvent.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Read from the "choose" extra, default false, and independent of workMode: it only controls
     * whether tapping a row returns that row.
     */
    boolean choose = false;

    private WorkMode workMode = WorkMode.DEFAULT;

    /**
     * DEFAULT only manages addresses. CHOOSE_AND_USE also returns a freshly added address
     * immediately and closes the screen.
     */
    public enum WorkMode {
        DEFAULT, CHOOSE_AND_USE
    }
}
