/*
 * Shows the private-doctor orders passed in through the launching Intent and opens an IM chat when
 * a row is tapped. onCreate binds the views with ButterKnife, gets the IM proxy and reads the
 * order list from the "outServiceOrderLists" extra, then runs initView, initValue, initEvent and
 * initRequest in that order. The adapter and the item click handler both read
 * outServiceOrderLists, so a row position means the same order in each. An order with a group id
 * opens a group chat with the doctor's team, and any other order opens a one-to-one chat with the
 * doctor.
 */
package com.hk1949.gdp.home.message.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.hk1949.gdp.R;
import com.hk1949.gdp.adapter.BaseListAdapter;
import com.hk1949.gdp.base.NewBaseActivity;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class OutServiceDoctorActivity extends NewBaseActivity {
    // bound by OutServiceDoctorActivity$$ViewBinder
    CommonTitle ctTitle;
    ListView lvOutServiceDoctor;

    /**
     * This field is replaced in onCreate by the Intent extra, so the empty list here is never
     * shown once onCreate has run.
     */
    List<PrivateDoctorOrderBean> outServiceOrderLists = new ArrayList<>();

    private IM mIMProxy;
    OutServiceAdapter outServiceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_service_doctor);
        // This must come right after setContentView, because initValue and initEvent use the bound
        // ctTitle and lvOutServiceDoctor.
        ButterKnife.bind(this);

        // The proxy is fetched before initEvent installs the click listener that starts chats
        // through it.
        mIMProxy = IMFactoryProxy.getInstance().getIMProxy(getActivity());

        // The unchecked cast expects the caller to have stored a List of PrivateDoctorOrderBean
        // under this key, and a missing extra leaves the field null.
        outServiceOrderLists = (List<PrivateDoctorOrderBean>) getIntent()
                .getSerializableExtra("outServiceOrderLists");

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
        // The adapter is given the same list that onItemClick indexes by position.
        outServiceAdapter = new OutServiceAdapter(getActivity(), outServiceOrderLists);
        lvOutServiceDoctor.setAdapter(outServiceAdapter);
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

        lvOutServiceDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is used directly as an index into outServiceOrderLists, the list the adapter
                // draws its rows from.
                PrivateDoctorOrderBean privateDoctorOrderBean = outServiceOrderLists.get(i);
                DoctorBean doctor = privateDoctorOrderBean.getDoctorInfo();

                // 小组群聊咨询
                String groupId = privateDoctorOrderBean.getHuanxinGroupid();

                // With no group id, the doctor's numeric id is turned into an IM user id with
                // hkToIMofDoctor and a single chat is opened.
                if (StringUtil.isNull(groupId)) {
                    mIMProxy.startTextSingleChat(
                            IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(String.valueOf(doctor.doctorIdNo)),
                            IMUtil.getChatPersonInfo(doctor),
                            false);
                } else {
                    // The group id is set on the doctor bean before getChatPersonInfo builds chat
                    // info from it, and the team doctors and the order's doctor name are passed to
                    // the group chat.
                    doctor.setGroupIdNo(groupId);
                    mIMProxy.startTextGroupChat(
                            IMUtil.getChatPersonInfo(doctor),
                            IMFactoryProxy.getInstance().getIDConvertor().hkToIMofGroup(groupId),
                            false,
                            IMUtil.getChatGroupInfo(privateDoctorOrderBean.getTeamDoctors()),
                            privateDoctorOrderBean.getDoctorName());
                }
            }
        });
    }

    @Override
    protected void initRequest() {

    }

    private class OutServiceAdapter extends BaseListAdapter<PrivateDoctorOrderBean> {

        public OutServiceAdapter(Context context, List<PrivateDoctorOrderBean> lists) {
            super(context, lists);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new row inflates recent_chat_set_item and keeps its ViewHolder
            // in the view tag, while a recycled row reuses that tagged holder.
            ViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.recent_chat_set_item,
                        parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row, new or recycled, is refilled, so no avatar or title is left over from an
            // earlier position.
            initValue(holder, position);
            return convertView;
        }

        private void initValue(ViewHolder holder, int position) {
            DoctorBean doctor = mDatas.get(position).getDoctorInfo();
            ImageLoader.displayImage(doctor.getPicPath(), holder.iv_pic, ImageLoader.getCommon(R.drawable.default_wode_touxiang));
            // Orders with a group id show the doctor name followed by 团队 ("team"), matching the
            // group-chat branch of the click handler, so a doctor named X appears as "X团队".
            if (!StringUtil.isNull(mDatas.get(position).getHuanxinGroupid())){
                holder.tv_title.setText(doctor.getPersonName()+"团队");
            }else {
                holder.tv_title.setText(doctor.getPersonName());
            }

        }
    }

    /**
     * Holds the row's views, looked up once per inflated row so that recycled rows skip
     * findViewById.
     */
    class ViewHolder {
        public ImageView iv_pic;
        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_time;
        public TextView tv_unread;

        public ViewHolder(View view) {
            iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_content = (TextView) view.findViewById(R.id.tv_content);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_unread = (TextView) view.findViewById(R.id.tv_unread);
        }
    }
}
