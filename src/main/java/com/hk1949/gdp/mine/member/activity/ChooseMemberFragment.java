/*
 * Builds a picker screen that shows three sections (family members, friends and doctors), each
 * loaded from its own JSON request. The chosen person is returned to the calling activity as an OK
 * result, and the activity then closes. Intent extras read in onCreate decide several things:
 * whether the current user is dropped from the family list, which row starts marked as chosen, and
 * whether friends and doctors are loaded at all. Each response handler clears its layout and
 * rebuilds every row from a list held on the fragment; the doctor rows use the static
 * MyContacts.persons list instead. Two EventBus events reload the family and friend sections.
 */
package com.hk1949.gdp.mine.member.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.bean.UserFriendBean;
import com.hk1949.gdp.event.RefreshFriendBean;
import com.hk1949.gdp.event.RefreshMember;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.im.data.MyContacts;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.AgeUtil;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMemberFragment extends BaseFragment {
    String mobilephone;
    int linkmanIdNo;
    private ArrayList<Person> datas = new ArrayList<Person>();
    private ArrayList<UserFriendBean> friendLists = new ArrayList<UserFriendBean>();
    private JsonRequestProxy rq_query;
    private JsonRequestProxy rq_friend;
    private JsonRequestProxy rq_doctor;
    private FamilyAdapter adapter;
    private UserManager mUserManager;
    private TextView tvContent;
    /**
     * Comes from the "selfEnable" extra and defaults to true; when false, queryResponse filters
     * the current user's own entry out of the family list.
     */
    private boolean selfEnable = true;

    /**
     * Id of the person already chosen by the caller, 0 if none; the family, friend and doctor
     * sections compare it against row ids to pre-mark the chosen row.
     */
    private int memberIdNo;
    /**
     * A nonzero value from the key_doctor_id extra hides the friend and doctor headers and skips
     * both of their requests.
     */
    private int doctorIdNo = 0;
    public static final String KEY_DOCTOR_ID = "key_doctor_id";
    private LinearLayout layoutDoctor;
    private View layoutTextDoctor;
    private View layoutTextFriend;

    /**
     * Holders are appended on every rebuild and are never read back in this class; the layouts
     * themselves are what get cleared.
     */
    ArrayList<FamilyViewHolder> mItemViewHolders = new ArrayList<>();
    ArrayList<FriendViewHolder> mFriendViewHolder = new ArrayList<FriendViewHolder>();
    ArrayList<DoctorViewHolder> mDoctorViewHolder = new ArrayList<DoctorViewHolder>();
    private LinearLayout layoutFamily;
    private LinearLayout layoutFriend;

    /**
     * Depends on onCreate having already set mUserManager, because initRQs builds its request URLs
     * from the cached main user and token.
     */
    @Override
    public void initViews() {
        layoutTextDoctor = findViewById(R.id.layout_text_doctor);
        layoutTextFriend = findViewById(R.id.layout_text_friend);
        tvContent = (TextView) findViewById(R.id.tv_content);

        initRQs();
        rqQuery();

        setViewVisibility();
    }

    /**
     * True only when the launching intent carries "noRegister"=true; the friend click handler then
     * lets friends without an account be picked.
     */
    public boolean noRegister() {
        return getActivity().getIntent().getBooleanExtra("noRegister", false);
    }

    /**
     * Registers with EventBus before any view exists, so refresh events can arrive at any time
     * until onDestroy unregisters. Every intent extra is read here once, before initViews runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mUserManager = UserManager.getInstance(getActivity());
        selfEnable = getActivity().getIntent().getBooleanExtra("selfEnable", true);
        memberIdNo = getActivity().getIntent().getIntExtra("memberIdNo", 0);
        mobilephone = getActivity().getIntent().getStringExtra("mobilephone");
        doctorIdNo = getActivity().getIntent().getIntExtra(KEY_DOCTOR_ID, 0);
        linkmanIdNo = getActivity().getIntent().getIntExtra("linkmanIdNo", 0);
        setRootView(inflate(R.layout.activity_choose_member));
    }

    /**
     * With doctorIdNo 0 both extra sections are shown and requested. With any other value they
     * stay hidden and only the family request from initViews runs.
     */
    private void setViewVisibility() {
        if (doctorIdNo == 0) {
            layoutTextDoctor.setVisibility(View.VISIBLE);
            layoutTextFriend.setVisibility(View.VISIBLE);
            rqFriend();
            rqDoctor();
        } else {
            layoutTextDoctor.setVisibility(View.GONE);
            layoutTextFriend.setVisibility(View.GONE);
        }
    }

    /**
     * Detaching the listeners means a response that arrives after destruction never reaches
     * handlers that use getActivity() or the views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rq_query.setJsonResponseListener(null);
        rq_friend.setJsonResponseListener(null);
        rq_doctor.setJsonResponseListener(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, because the reload touches views and the progress dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFriendBean(RefreshFriendBean bean) {
        rqFriend();
    }

    /**
     * Reloads the family list when another screen posts a RefreshMember event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMember(RefreshMember refreshMember) {
        rqQuery();
    }

    /**
     * Creates all three request proxies with their listeners. rqDoctor calls it again if rq_doctor
     * is null, which replaces all three proxies.
     */
    @Override
    public void initRQs() {
        rq_query = new JsonRequestProxy(
                URL.queryFamilyMember(mUserManager.getMainUserCached().getPersonIdNo(), mUserManager.getToken()));
        // Caches the family result under "cache_family_member" for the time given to setCacheTime;
        // onResponseLocal is left empty, so only onResult fills the list.
        rq_query.setCache(true);
        rq_query.setCacheName("cache_family_member");
        rq_query.setCacheTime(604800000L);
        rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                queryResponse(result);
            }

            // JsonUtil.getSuccess returns null for a failed result, and then the current rows stay
            // on screen. Otherwise each element of "data" becomes a Person, and the main user is
            // appended before the section is redrawn.
            private void queryResponse(String result) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                if (json != null) {
                    try {
                        // Clearing first stops a repeated response, such as one after a
                        // RefreshMember event, from duplicating rows.
                        datas.clear();
                        Gson gson = new Gson();

                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            Person person = gson.fromJson(data.getJSONObject(i).toString(), Person.class);
                            Logger.e("tag", " member id " + person.getMemberIdNo() + "--person id " + mUserManager.getPersonId());
                            //除掉自己
                            if (!selfEnable) {
                                // Example: if getPersonId() is 7 and selfEnable is false, an entry
                                // with memberIdNo 7 is skipped and any other id is kept.
                                if (person.getMemberIdNo() != mUserManager.getPersonId()) {
                                    datas.add(person);
                                }
                            } else {
                                datas.add(person);
                            }
                        }
                        // 添加自己
                        if (!selfEnable) {
                            // The main user is appended at the end. With selfEnable true it is
                            // always added; with selfEnable false it is added only when its
                            // memberIdNo differs from getPersonId().
                            if (mUserManager.getMainUserCached().getMemberIdNo() != mUserManager.getPersonId()) {
                                datas.add(mUserManager.getMainUserCached());
                            }
                        } else {
                            datas.add(mUserManager.getMainUserCached());
                        }
                        // The redraw happens only after parsing finishes, so a JSONException
                        // partway through leaves the list only partly rebuilt and the old rows
                        // still shown.
                        initFamilyContent();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
            }
        });

        rq_friend = new JsonRequestProxy(URL.queryAllFriends(mUserManager.getPersonId(), mUserManager.getToken()));
        rq_friend.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                friendResponse(result);
            }

            // The friend list is cleared even when the result is not a success. Each "data"
            // element maps to a UserFriendBean: a missing name, phone or id becomes an empty
            // string, and a missing friendIdNo becomes 0.
            private void friendResponse(String result) {
                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                friendLists.clear();
                if (json != null) {
                    try {
                        JSONArray array = json.getJSONArray("data");
                        if (array.length() != 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String personName = object.optString("personName");
                                String mobilePhone = object.optString("mobilePhone");
                                String idNo = object.optString("idNo");
                                UserFriendBean bean = new UserFriendBean();
                                bean.friPhone = mobilePhone;
                                bean.friName = personName;
                                bean.friID = idNo;
                                bean.friIdNo = object.optInt("friendIdNo", 0);
                                // Unlike the other fields, getInt throws if linkmanIdNo is absent.
                                // That ends parsing, and the catch shows a parse-failure toast.
                                bean.linkmanIdNo = object.getInt("linkmanIdNo");
                                friendLists.add(bean);
                            }
                            tvContent.setVisibility(View.GONE);
                            initFriendContent();
                        } else {
                            // An empty array still calls initFriendContent, so old friend rows are
                            // removed before the "no friends yet" hint appears in tvContent.
                            initFriendContent();
                            tvContent.setVisibility(View.VISIBLE);
                            tvContent.setText("您还没有好友，请新增好友。");
                        }
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {

            }

            @Override
            public void onResponseSuccess(String result) {

            }

            @Override
            public void onResponseError(String error) {
                ToastFactory.showToast(getActivity(), error);
            }
        });

        rq_doctor = new JsonRequestProxy(URL.getDoctors(mUserManager.getToken()));
        rq_doctor.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // Expects the list under data.objectList rather than directly under data.
                JSONObject json = JsonUtil.getSuccess(getActivity(), result);
                if (json != null) {

                    try {
                        JSONArray data = json.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        // MyContacts.persons is a static list, so this response replaces the
                        // doctor list that any other code reading MyContacts sees.
                        MyContacts.persons.clear();
                        for (int i = 0; i < data.length(); i++) {
                            DoctorBean person = gson.fromJson(data.getJSONObject(i).toString(), DoctorBean.class);
                            MyContacts.persons.add(person);
                        }
                        initDoctorContent();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "解析数据失败");
                    }
                }
            }

            @Override
            public void onResponseLocal(String result) {
            }

            @Override
            public void onResponseSuccess(String result) {
            }

            // Doctor request errors are silent, unlike the family and friend requests, which show
            // the error as a toast.
            @Override
            public void onResponseError(String error) {
            }
        });
    }

    /**
     * Cancels any earlier family request before posting, so a refresh does not race an older
     * request; personIdNo is posted as a string.
     */
    private void rqQuery() {
        showProgressDialog();
        rq_query.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("personIdNo", mUserManager.getPersonId() + "");
        rq_query.post(params);
    }

    /**
     * Posts an empty parameter map; the person id and token are already part of the URL built in
     * initRQs.
     */
    private void rqFriend() {
        showProgressDialog();
        rq_friend.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_friend.post(params);
    }


    public void rqDoctor() {
        showProgressDialog();
        // Guards against rqDoctor being called before initRQs, since the method is public.
        if (rq_doctor == null) {
            initRQs();
        }
        rq_doctor.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put("pageNo", 1);
            // Asks for page 1 with a page size of 100000, so the whole doctor list arrives in a
            // single response.
            params.put("pageCount", 100000);
            params.put("personIdNo", mUserManager.getPersonId());
            rq_doctor.post(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the family section from datas, with one inflated row per Person in list order.
     */
    private void initFamilyContent() {
        layoutFamily = (LinearLayout) findViewById(R.id.layout_family);
        layoutFamily.removeAllViews();
        for (int i = 0; i < datas.size(); i++) {
            Person person = datas.get(i);
            View itemView = getContentItem();
            FamilyViewHolder holder = getItemViewHolder(itemView, person);
            mItemViewHolders.add(holder);
            layoutFamily.addView(holder.itemView);
            // Pre-marks the row whose memberIdNo matches the caller's extra. Rows that do not
            // match keep whatever image the layout defines.
            if (memberIdNo == person.getMemberIdNo()) {
                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
            }
        }
    }

    /**
     * Inflates through BaseFragment.inflate, while the friend and doctor rows use the activity's
     * layout inflater.
     */
    private View getContentItem() {
        return inflate(R.layout.family_detail_info);
    }

    /**
     * Fills the row's name, sex and age, and wires the click that returns this person. The age
     * text is blank when the date of birth is null.
     */
    private FamilyViewHolder getItemViewHolder(View convertView, final Person user) {
        final FamilyViewHolder holder = new FamilyViewHolder();
        holder.itemView = convertView;
        holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
        holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
        holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
        holder.layoutChoose = convertView.findViewById(R.id.layout_choose);

        //设置数值
        holder.tv_name.setText(user.getPersonName());

        holder.tv_sex.setText("性别：" + user.getSex());
        if (user.getDateOfBirth() != null) {
            holder.tv_age.setText("年龄：" + AgeUtil.getAge(user.getDateOfBirth().longValue()));
        } else {
            holder.tv_age.setText("");
        }
        // On click, marks the row and builds the result intent. It sets RESULT_OK with that
        // intent, adds the Person itself afterwards, then finishes the activity.
        holder.layoutChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
                Intent data = new Intent();
                data.putExtra("name", user.getPersonName());
                data.putExtra("sex", user.getSex());
                data.putExtra("phone", user.getMobilephone());
                // Dispatch type 0 marks a family member or friend result; the doctor rows send 1.
                data.putExtra("key_dispatch_person_type", 0);
                if (user.getDateOfBirth() != null) {
                    data.putExtra("age", AgeUtil.getAge(user.getDateOfBirth().longValue()));
                }
                data.putExtra("memberIdNo", user.getMemberIdNo());
                data.putExtra("idcardno", user.getIdNo());
                data.putExtra("address", user.getAddress());
                getActivity().setResult(Activity.RESULT_OK, data);

                data.putExtra("person", user);

                getActivity().finish();
            }
        });

        return holder;
    }

    private class FamilyViewHolder {
        private View itemView;
        private TextView tv_name;
        private TextView tv_sex;
        private TextView tv_age;
        private ImageView ivChoose;
        private View layoutChoose;
    }

    /**
     * Rebuilds the friend section from friendLists, in the same way as initFamilyContent.
     */
    private void initFriendContent() {
        layoutFriend = (LinearLayout) findViewById(R.id.layout_friend);
        layoutFriend.removeAllViews();
        for (int i = 0; i < friendLists.size(); i++) {
            UserFriendBean bean = friendLists.get(i);
            View itemView = getFriendItem();
            FriendViewHolder holder = getFriendViewHolder(itemView, bean);
            mFriendViewHolder.add(holder);
            layoutFriend.addView(holder.friendView);
            // A friend row is pre-marked only when two things hold. Its linkmanIdNo must equal the
            // extra, and memberIdNo must be positive and equal to friIdNo. Example: with
            // linkmanIdNo 3 and memberIdNo 0, no row is marked.
            if (linkmanIdNo == bean.getLinkmanIdNo()) {
                if (memberIdNo > 0 && memberIdNo == bean.getFriIdNo()) {
                    Logger.e("p " + bean.getFriPhone() + " linkmanIdNo " + linkmanIdNo + " memberIdNo " + bean.getFriIdNo());
                    holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
                }
            }
        }
    }

    /**
     * Returns null when the fragment is no longer attached to an activity.
     */
    private View getFriendItem() {
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getLayoutInflater().inflate(
                    R.layout.friends_detail_info, null);
        }
        return view;
    }

    /**
     * An empty or null id number is shown as a gray placeholder, and the phone is shown as stored.
     */
    private FriendViewHolder getFriendViewHolder(View convertView, final UserFriendBean bean) {
        final FriendViewHolder holder = new FriendViewHolder();
        holder.friendView = convertView;
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tvID = (TextView) convertView.findViewById(R.id.tv_id);
        holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
        holder.layoutChoose = convertView.findViewById(R.id.layout_choose);
        // 设置数值
        holder.tvName.setText(bean.friName);
        if (!StringUtil.isNull(bean.getFriID())) {
            holder.tvID.setText(bean.getFriID());
        } else {
            holder.tvID.setText("xxxxxxxxxxxxxxxxxx");
            holder.tvID.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        }
        holder.tvPhone.setText(bean.getFriPhone());

        holder.layoutChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless noRegister() is true, a friend with friIdNo 0 cannot be chosen: a toast
                // appears and the screen stays open.
                if (!noRegister()) {
                    if (bean.getFriIdNo() == 0) {
                        ToastFactory.showToast(getActivity(), "该好友还未注册，不能赠送彩云");
                        return;
                    }
                }
                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
                Intent data = new Intent();
                data.putExtra("memberIdNo", bean.getFriIdNo());
                data.putExtra("name", bean.getFriName());
                data.putExtra("phone", bean.getFriPhone());
                data.putExtra("idcardno", bean.getFriID());
                // linkmanIdNo is returned so the caller can pass it back later. initFriendContent
                // then uses it to re-mark this friend.
                data.putExtra("linkmanIdNo", bean.getLinkmanIdNo());
                data.putExtra("key_dispatch_person_type", 0);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });

        return holder;
    }

    private class FriendViewHolder {
        View friendView;
        TextView tvName;
        TextView tvID;
        TextView tvPhone;
        private ImageView ivChoose;
        View layoutChoose;
    }

    //医生
    private void initDoctorContent() {
        // Draws one row per doctor in the static MyContacts.persons list and reuses the friend row
        // layout.
        layoutDoctor = (LinearLayout) findViewById(R.id.layout_doctor);
        layoutDoctor.removeAllViews();
        for (int i = 0; i < MyContacts.persons.size(); i++) {
            DoctorBean bean = MyContacts.persons.get(i);
            View itemView = getDoctorItem();
            DoctorViewHolder holder = getDoctorViewHolder(itemView, bean);
            mDoctorViewHolder.add(holder);
            layoutDoctor.addView(holder.doctorView);
            // memberIdNo is compared with each doctor's doctorIdNo, so the same extra can pre-mark
            // a doctor row.
            if (memberIdNo == bean.getDoctorIdNo()) {
                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
            }
        }
    }

    private View getDoctorItem() {
        View view = null;
        if (getActivity() != null) {
            view = getActivity().getLayoutInflater().inflate(
                    R.layout.friends_detail_info, null);
        }
        return view;
    }

    private DoctorViewHolder getDoctorViewHolder(View convertView, final DoctorBean bean) {
        final DoctorViewHolder holder = new DoctorViewHolder();
        holder.doctorView = convertView;
        holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
        holder.tvID = (TextView) convertView.findViewById(R.id.tv_id);
        holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
        holder.ivChoose = (ImageView) convertView.findViewById(R.id.iv_choose);
        holder.layoutChoose = convertView.findViewById(R.id.layout_choose);
        // 设置数值
        holder.tvName.setText(bean.getPersonName());
        // The hospital line becomes visible only when the hospital name is non-empty; otherwise
        // tvID keeps the layout's default state.
        if (!StringUtil.isNull(bean.getHospital().getHospitalName())) {
            holder.tvID.setVisibility(View.VISIBLE);
            holder.tvID.setText(bean.getHospitalBasicInfo().getHospitalName());
        }
        holder.tvPhone.setText(bean.getMobilephone());

        holder.layoutChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ivChoose.setImageResource(R.drawable.choose_fukuan_danxuan01);
                Intent data = new Intent();
                data.putExtra("memberIdNo", bean.getDoctorIdNo());
                data.putExtra("name", bean.getPersonName());
                // Returns only the doctor's id, the name and dispatch type 1, with no phone or id
                // card number.
                data.putExtra("key_dispatch_person_type", 1);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        });
        return holder;
    }

    private class DoctorViewHolder {
        View doctorView;
        TextView tvName;
        TextView tvID;
        TextView tvPhone;
        private ImageView ivChoose;
        View layoutChoose;
    }

    // 以下为建立适配器
    private class FamilyAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Holds the list passed to the constructor, not a copy of it.
         */
        private ArrayList<Person> datas = new ArrayList<Person>();
        private Context mContext;
        private int mScreentWidth;

        public FamilyAdapter(Context context, int screenWidth, ArrayList<Person> datas) {
            this.datas = datas;
            mContext = context;
            mScreentWidth = screenWidth;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Person getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View view;

        /**
         * Reuses a recycled row through its tag holder. Every row gets a fresh touch listener and
         * button tags holding the current position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.public_horizontal_scroll_delete_, parent, false);
                holder = new ViewHolder();
                holder.hSView = ((HorizontalScrollView) convertView.findViewById(R.id.hsv));
                holder.action = convertView.findViewById(R.id.ll_action);
                holder.btnDelete = (Button) convertView.findViewById(R.id.btn_delete);
                holder.btnEdit = (Button) convertView.findViewById(R.id.btn_edit);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv);
                holder.content = convertView.findViewById(R.id.ll_content);
                // Makes the content part exactly one screen wide, so the action buttons start
                // scrolled off to the right.
                holder.content.getLayoutParams().width = mScreentWidth;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.btnDelete.setTag(position);
            holder.btnEdit.setTag(position);
            // The adapter-level view field remembers the last touched row, so a new touch can
            // close a row that was left open.
            convertView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    switch (e.getAction()) {
                        // With no break, ACTION_DOWN first scrolls the previously touched row
                        // closed and then continues into the snapping code below.
                        case MotionEvent.ACTION_DOWN:
                            if (view != null) {
                                ViewHolder holder = (ViewHolder) view.getTag();
                                holder.hSView.smoothScrollTo(0, 0);
                            }
                        case MotionEvent.ACTION_UP:
                            ViewHolder holder = (ViewHolder) v.getTag();
                            view = v;
                            int scrollX = holder.hSView.getScrollX();
                            int actionW = holder.action.getWidth();
                            // Snaps to whichever end is closer. Example: with actionW 200 and
                            // scrollX 120, 120 is not below 100, so the row opens to 200.
                            if (scrollX < actionW / 2) {
                                holder.hSView.smoothScrollTo(0, 0);
                            } else {
                                holder.hSView.smoothScrollTo(actionW, 0);
                            }
                            return true;
                    }
                    return false;
                }
            });
            // A recycled row may still be scrolled open, so it is reset before new content is
            // shown.
            if (holder.hSView.getScrollX() != 0) {
                holder.hSView.scrollTo(0, 0);
            }
            holder.tvContent.setText(position + "");
            holder.btnDelete.setOnClickListener(this);
            holder.btnEdit.setOnClickListener(this);
            return convertView;
        }

        /**
         * Reads the tapped button's position and id, then only calls notifyDataSetChanged to
         * redraw the list.
         */
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            int id = v.getId();

            notifyDataSetChanged();
        }

        /**
         * Caches one swipe row's views in the row's tag, so getView looks them up only when it
         * inflates a new row.
         */
        class ViewHolder {
            public HorizontalScrollView hSView;
            public Button btnDelete;
            public Button btnEdit;
            public TextView tvContent;
            public View action;
            public View content;
        }
    }

}
