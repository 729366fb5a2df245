/*
 * Builds the "mine" tab: it shows the signed-in user's name, phone, sex icon and avatar, and turns
 * a fixed set of menu rows into links to other screens. Most rows are shown only when a server
 * module query names them. That query is sent by rqModule through the rq_module proxy, which
 * initRequest creates, and each returned detail is passed to initLayout. Tapping the avatar starts
 * a chain of three steps: the image picker, then the clip screen, then a background upload whose
 * result is posted back through mHandler. The fragment also owns the app-update prompt, the
 * download progress dialog and a loading dialog, which share the fields mVersionHelper,
 * mApkDownloadId and mProressDialog.
 */
package com.hk1949.gdp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.doctor.PrivateDoctorOrderManagerActivity;
import com.hk1949.gdp.event.VersionUpdate;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.familymember.ui.activity.FamilyMemeberActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityListActivity;
import com.hk1949.gdp.mine.activity.MyInfoActivity;
import com.hk1949.gdp.mine.activity.UpdatePasswordActivity;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;
import com.hk1949.gdp.mine.bean.ModuleMineBean;
import com.hk1949.gdp.mine.bean.ModuleRqBean;
import com.hk1949.gdp.mine.collection.activity.MyCollectionActivity;
import com.hk1949.gdp.mine.helpandfeedback.ui.activity.HelpAndFeedBackActivity;
import com.hk1949.gdp.mine.integral.ui.activity.MyIntegralActivity;
import com.hk1949.gdp.mine.setting.activity.SettingActivity;
import com.hk1949.gdp.mine.wallet.activity.MyWalletActivity;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.BitmapCompressUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.JsonUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.utils.UploadFile;
import com.hk1949.gdp.version.DownloadApkDialog;
import com.hk1949.gdp.version.VersionHelper;
import com.hk1949.gdp.widget.BaseLoadingProgressDialog;
import com.hk1949.gdp.widget.CommonTitle;
import com.hk1949.gdp.widget.VersionHintDialog;
import com.hk1949.request.JsonRequestProxy;
import com.third.clipimage.ClipImageActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFragment extends Fragment implements View.OnClickListener {
    private ImageView ivTouxiang, ivSex, ivPdoctorOrder, ivExchange, ivMyActivity, ivAccount, ivIntegral, ivQianbao, ivMycollection, ivInviteFriend, ivSetting, ivHelpFeedback;
    private RelativeLayout layoutMyaddress, layoutMycollection, layoutUpdatepwd, layoutSetting, layoutHelpFeedback, layoutPriDocOrder,
            layoutExchange, layoutPersonInfo, layout_inviteFriend,layoutMyActivity, layoutAccount, layoutIntegral, layoutCaiyun;
    private TextView tvUserName;
    private TextView tvPhone;
    private UserManager mUserManager;
    private CommonTitle commonTitle;
    /**
     * Request code for the image picker. onActivityResult tells it apart from REQUEST_CLIP_IMAGE
     * (3), so the two values must stay different.
     */
    private static final int REQUEST_IMAGE = 2;
    /**
     * Paths returned by the picker. Only the first entry is used, because the picker is asked for
     * at most one image.
     */
    private ArrayList<String> mSelectPath;
    private static final int REQUEST_CLIP_IMAGE = 3;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the fragment. uploadPic posts its toasts and avatar refresh through it instead of
     * touching views from its worker thread.
     */
    private Handler mHandler = new Handler();
    private VersionHelper mVersionHelper;
    private DownloadApkDialog mDownloadApkDialog;
    private VersionHintDialog versionHintDialog;
    private BaseLoadingProgressDialog mProressDialog;
    private JsonRequestProxy rqInviteURL;
    /**
     * Holds the id returned by downloadNewVersion. The cancel button of the download dialog passes
     * it to stopDownload, and a value of -1 is treated as the download service being disabled.
     */
    private long mApkDownloadId;
    protected DataParser mDataParser;
    /**
     * Proxy for the module display endpoint. initRequest creates it and rqModule posts on it, so
     * initRequest has to run first.
     */
    private JsonRequestProxy rq_module;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These helpers are set before initView because initView reads user data from
        // mUserManager, and initEvent (called from initView) registers listeners on
        // mVersionHelper.
        mUserManager = UserManager.getInstance(getActivity());
        mDataParser = DataParserFactory.getDataParser();
        mVersionHelper = new VersionHelper();
        // The layout is inflated with attachToRoot false; the fragment manager adds the returned
        // view to the container.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        commonTitle = (CommonTitle) view.findViewById(R.id.ct_title);
        tvUserName = (TextView) view.findViewById(R.id.tv_username);
        tvPhone = (TextView) view.findViewById(R.id.tv_userphone);
        ivSex = (ImageView) view.findViewById(R.id.iv_sex);
        ivTouxiang = (ImageView) view.findViewById(R.id.iv_touxiang);
        layoutMyaddress = (RelativeLayout) view.findViewById(R.id.layout_myaddress);
        layoutMycollection = (RelativeLayout) view.findViewById(R.id.layout_mycollection);
        layoutUpdatepwd = (RelativeLayout) view.findViewById(R.id.layout_updatepwd);
        layoutHelpFeedback = (RelativeLayout) view.findViewById(R.id.layout_help_feedback);
        layoutSetting = (RelativeLayout) view.findViewById(R.id.layout_setting);
        layoutPriDocOrder = (RelativeLayout) view.findViewById(R.id.layout_pdoctor_order);
        layoutMyActivity = (RelativeLayout) view.findViewById(R.id.layout_my_activity);
        layoutExchange = (RelativeLayout) view.findViewById(R.id.layout_exchange);
        layoutPersonInfo = (RelativeLayout) view.findViewById(R.id.layout_person_info);

        layout_inviteFriend = (RelativeLayout) view.findViewById(R.id.layout_inviteFriend);
        layoutAccount = (RelativeLayout) view.findViewById(R.id.layout_account);
        layoutIntegral = (RelativeLayout) view.findViewById(R.id.layout_integral);
        layoutCaiyun = (RelativeLayout) view.findViewById(R.id.layout_qianbao);

        ivExchange = (ImageView) view.findViewById(R.id.iv_exchange);
        ivPdoctorOrder = (ImageView) view.findViewById(R.id.iv_pdoctor_order);
        ivMyActivity = (ImageView)view.findViewById(R.id.iv_my_activity);
        ivAccount = (ImageView) view.findViewById(R.id.iv_account);
        ivIntegral = (ImageView) view.findViewById(R.id.iv_integral);
        ivQianbao = (ImageView) view.findViewById(R.id.iv_qianbao);
        ivMycollection = (ImageView) view.findViewById(R.id.iv_mycollection);
        ivInviteFriend = (ImageView) view.findViewById(R.id.iv_inviteFriend);
        ivSetting = (ImageView) view.findViewById(R.id.iv_setting);
        ivHelpFeedback = (ImageView) view.findViewById(R.id.iv_help_feedback);
        // The dialog must exist before initEvent runs, because initEvent registers its cancel
        // listener on it.
        mDownloadApkDialog = new DownloadApkDialog(getActivity());
        String userName = mUserManager.getPersonName();
        mUserManager.getPersonId();
        String userPhone = mUserManager.getMobilePhone();
        tvUserName.setText(userName);
        tvPhone.setText(userPhone);
        if (TextUtils.isEmpty(tvUserName.getText().toString())) {
            tvUserName.setText("");
        } else {
            tvUserName.setText(userName);
        }
        // The sex value from UserManager is mapped to a drawable resource id by getSexIcon.
        ivSex.setImageResource(mUserManager.getSexIcon(mUserManager.getSex()));
        tvPhone.setText(userPhone);

        // The order matters. Listeners are attached first, initRequest then builds rq_module, and
        // only after that can rqModule post on it without a null proxy.
        setListeners();
        initEvent();
        initRequest();
        rqModule();

    }

    /**
     * 所有功能支持动态配置，根据返回值，设置view的显示与隐藏
     * <p>由于默认所有view为可见，在执行查询接口时，首先隐藏所有view，根据需要，显示相应的view</p>
     */
    private void rqModule() {
        // All configurable rows are hidden before the query goes out. Rows appear only for the
        // keys that come back, so a failed or empty reply leaves them hidden.
        setLayoutGone();
        ModuleRqBean rb = new ModuleRqBean();
        // The request body names the module group to fetch: a descriptive label plus group type
        // "2". Gson serialises the bean into the JSON that is posted.
        rb.setGroupTypeDesc("我的");
        rb.setGroupType("2");
        Gson gson = new Gson();
        gson.toJson(rb);
        rq_module.post(gson.toJson(rb));
    }

    /**
     * Hides exactly the ten rows that initLayout can reveal. The personal-info, address and
     * change-password rows are not in this list, so they are always visible.
     */
    private void setLayoutGone() {
        layoutExchange.setVisibility(View.GONE);
        layoutPriDocOrder.setVisibility(View.GONE);
        layoutMyActivity.setVisibility(View.GONE);
        layoutAccount.setVisibility(View.GONE);
        layoutIntegral.setVisibility(View.GONE);
        layoutCaiyun.setVisibility(View.GONE);
        layoutMycollection.setVisibility(View.GONE);
        layout_inviteFriend.setVisibility(View.GONE);
        layoutSetting.setVisibility(View.GONE);
        layoutHelpFeedback.setVisibility(View.GONE);
    }


    private void initRequest() {

        // The response listener below is attached once, here, and every later post on rq_module is
        // handled by it.
        rq_module = new JsonRequestProxy(getActivity(), URL.getModuleDisplay());
        rq_module.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseError(String errorMsg) {

            }

            @Override
            public void onResponseLocal(String data) {

            }

            @Override
            public void onResponseSuccess(String data) {

            }

            @Override
            public void onResult(String value) {
                // Rows are revealed only when the reply's "result" field is exactly "success". Any
                // other value, or a missing field, leaves the rows hidden.
                String result = mDataParser.getValue(value, "result", String.class);
                if("success".equals(result)){
                    String data = mDataParser.getValue(value,"data", String.class);
                    // The reply is nested: data, then objectList, then each object's details.
                    // Every detail is passed to initLayout, and a null list at either level is
                    // skipped.
                    ModuleMineBean moduleMineBean = mDataParser.parseObject(data, ModuleMineBean.class);
                    List<ModuleMineBean.ObjectListBean> objectList = moduleMineBean.getObjectList();
                    if (objectList != null) {
                        for (ModuleMineBean.ObjectListBean objectListBean : objectList) {
                            List<ModuleMineBean.ObjectListBean.DetailsBean> details = objectListBean.getDetails();
                            if (details != null) {
                                for (ModuleMineBean.ObjectListBean.DetailsBean detailsBean : details) {
                                    initLayout(detailsBean);
                                }
                            }
                        }
                    }
                }
            }

        });
    }

    /**
     * Switches on the detail's type key. For example, a detail of type "my_points" makes
     * layoutIntegral visible and loads its detailPic into ivIntegral, with p_mine_integral given
     * to ImageLoader.getCommon. Unknown keys fall through to default and change nothing. A
     * repeated key just shows the same row again and reloads its icon.
     */
    private void initLayout(ModuleMineBean.ObjectListBean.DetailsBean detailsBean) {
        switch (detailsBean.getDetailTypeDesc()) {
            // The "family" key reveals the row held in layoutExchange, which onClick sends to
            // FamilyMemeberActivity.
            case "family":
                layoutExchange.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivExchange, ImageLoader.getCommon(R.drawable.p_mine_member));
                break;
            case "service_order":
                layoutPriDocOrder.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivPdoctorOrder, ImageLoader.getCommon(R.drawable.p_mine_doctor_order));
                break;
            case "health_activity":
                layoutMyActivity.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivMyActivity, ImageLoader.getCommon(R.drawable.p_mine_activity));

                break;
            case "my_points":
                layoutIntegral.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivIntegral, ImageLoader.getCommon(R.drawable.p_mine_integral));

                break;
            case "my_account":
                layoutAccount.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivAccount, ImageLoader.getCommon(R.drawable.p_mine_account));

                break;
            // The "my_cloud" key reveals layoutCaiyun and fills ivQianbao; initEvent makes that
            // row open MyWalletActivity.
            case "my_cloud":
                layoutCaiyun.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivQianbao, ImageLoader.getCommon(R.drawable.my_cloud));

                break;
            case "my_collect":
                layoutMycollection.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivMycollection, ImageLoader.getCommon(R.drawable.p_mine_collect));

                break;
            case "invite_friends":
                layout_inviteFriend.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivInviteFriend, ImageLoader.getCommon(R.drawable.p_mine_invite_friend));

                break;
            case "my_set":
                layoutSetting.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivSetting, ImageLoader.getCommon(R.drawable.p_mine_setting));

                break;
            case "help_feedback":
                layoutHelpFeedback.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(), ivHelpFeedback, ImageLoader.getCommon(R.drawable.p_help_feedback));

                break;

            default:
                break;

        }
    }

    /**
     * Nine rows are routed to this fragment's onClick. The integral, wallet, account and activity
     * rows get their own listeners in initEvent instead.
     */
    private void setListeners() {
        layoutPersonInfo.setOnClickListener(this);
        layoutMyaddress.setOnClickListener(this);
        layoutMycollection.setOnClickListener(this);
        layoutUpdatepwd.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        layoutPriDocOrder.setOnClickListener(this);
        layoutExchange.setOnClickListener(this);
        layout_inviteFriend.setOnClickListener(this);
        layoutHelpFeedback.setOnClickListener(this);
        ivTouxiang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
                // Limits the picker to a single image.
                intent.putExtra("max_select_count", 1);
                intent.putExtra("select_count_mode", 0);
                // Started from the fragment, not the activity, so the result is delivered to this
                // fragment's onActivityResult.
                startActivityForResult(intent, REQUEST_IMAGE);
            }
        });


    }

    /**
     * Wires the title bar, the download dialog and the version-update flow, then the four rows
     * that need their own click handlers.
     */
    private void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });
        mDownloadApkDialog.setOnEventListener(new DownloadApkDialog.OnEventListener() {
            @Override
            public void onCancel() {
                // Stops the system download with the id stored when the download began, then
                // closes the progress dialog.
                mVersionHelper.stopDownload(getActivity(), mApkDownloadId);
                mDownloadApkDialog.cancel();
            }
        });
        mVersionHelper.setOnVersionUpdateListener(new VersionHelper.OnVersionUpdateListener() {

            @Override
            public void onVersionUpdate(final VersionUpdate event) {
                // The loading dialog is hidden before any outcome is reported, so it does not stay
                // on screen over the result.
                hideProgressDialog(getActivity());
                // A null event means no newer version was found; the user gets a short toast and
                // no dialog is shown.
                if (event == null) {
                    Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                // If a hint dialog is already on screen, this call only dismisses it. A new dialog
                // is built and shown only when none is showing.
                if (versionHintDialog != null && versionHintDialog.isShowing()) {
                    versionHintDialog.dismiss();
                } else {
                    versionHintDialog = new VersionHintDialog(getActivity(), R.style.dialog_warn);
                    // The message lists the new version code on the first line, then a heading,
                    // then the update description from the event.
                    StringBuffer sb = new StringBuffer()
                            .append("发现新版本：" + event.newVersionCode + "\n")
                            .append("更新内容:\n")
                            .append(event.updateDesc);
                    versionHintDialog.setTextViewContent(sb.toString());
                    // The dialog cannot be cancelled, so the user must pick one of its two
                    // buttons.
                    versionHintDialog.setCancelable(false);
                    versionHintDialog.setChoiceTwoListener("立即升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (versionHintDialog != null && versionHintDialog.isShowing()) {
                                versionHintDialog.dismiss();
                            }
                            // The event's URL must pass isHttpUrl before a download is attempted;
                            // otherwise the user sees a toast and nothing else happens.
                            if (!mVersionHelper.isHttpUrl(event.url)) {
                                ToastUtil.showToast(getActivity(), "无效的下载地址");
                                return;
                            }
                            try {
                                // An IOException from starting the download is reported as
                                // unavailable storage, and the progress dialog is not shown.
                                mApkDownloadId = mVersionHelper.downloadNewVersion(getActivity(), event);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "SD卡不可用！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The id -1 is read as the system download service being disabled. The
                            // user is told to turn it on and no progress is shown.
                            if (mApkDownloadId == -1) {
                                Toast.makeText(getActivity(), "系统下载服务已经被禁用，请开启！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            mDownloadApkDialog.show();
                            // Progress arrives as a fraction and is scaled to a whole percent for
                            // the dialog; for example 0.375 becomes (int) 37.5, which is 37.
                            mVersionHelper.setProgressListener(new VersionHelper.OnProgressListener() {
                                @Override
                                public void onProgressUpdate(float progress) {
                                    mDownloadApkDialog.setProgress((int) (100 * progress));
                                }
                            });
                        }
                    });
                    // The refuse button only closes the hint dialog and leaves the current version
                    // as it is.
                    versionHintDialog.setChoiceOneButton("残忍拒绝", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (versionHintDialog != null) {
                                versionHintDialog.dismiss();
                            }
                        }
                    });
                    Log.e("O_O", "versionHintDialog.show : " + String.valueOf(versionHintDialog));
                    versionHintDialog.show();
                }
            }
        });

        //我的积分
        layoutIntegral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyIntegralActivity.class);
                startActivity(intent);
            }
        });

        //我的钱包
        layoutCaiyun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intent);
            }
        });

        //我的账户
        layoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account row opens a web page inside HealthActivityDetailActivity. Its URL is
                // the web app base, then the account path, then the user's token as a query
                // parameter. The title extra labels the screen.
                Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                intent.putExtra("key_url", URL.getWebAppAPI() + "ghp/account?token="
                        + mUserManager.getToken(getActivity()));
                intent.putExtra("key_title", "我的账户");
                startActivity(intent);
            }
        });
        //我的活动
        layoutMyActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HealthActivityListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Only the nine views registered in setListeners call this method. Each case sets the target
     * class on one shared Intent, which is started after the switch.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_help_feedback:
                intent.setClass(getActivity(), HelpAndFeedBackActivity.class);
                break;
            //个人资料
            case R.id.layout_person_info:
                intent.setClass(getActivity(), MyInfoActivity.class);
                break;
            //我的地址
            case R.id.layout_myaddress:
                intent.setClass(getActivity(), MyAddressActivity.class);
                break;
            //我的收藏
            case R.id.layout_mycollection:
                intent.setClass(getActivity(), MyCollectionActivity.class);
                break;
            //修改密码
            case R.id.layout_updatepwd:
                intent.setClass(getActivity(), UpdatePasswordActivity.class);
                break;
            case R.id.layout_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                break;
            case R.id.layout_pdoctor_order:
                intent.setClass(getActivity(), PrivateDoctorOrderManagerActivity.class);
                break;
            case R.id.layout_exchange:
                intent.setClass(getActivity(), FamilyMemeberActivity.class);
                break;
            case R.id.layout_inviteFriend:
                // Inviting friends opens a share board instead of a screen, so this case returns
                // before startActivity.
                inviteFriend();
                return;
            default:
                break;
        }
        startActivity(intent);
    }

    /**
     * 邀请好友
     */
    private void inviteFriend() {
        // The loading dialog is shown with cancelable false and is hidden again once open() has
        // returned.
        showProgressDialog(getActivity(),false,"请稍等");
        // Offers six share targets. When the user picks one, onclick builds a web link whose
        // description includes the user's name and shares it to that platform only.
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb("http://download.example/webapp/?#/ghp/download");
                        web.setTitle("好友邀请");
                        web.setDescription(mUserManager.getPersonName() + "邀请您一同使用好心大夫");
                        new ShareAction(getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
        // open() returns once the board is displayed, so the loading dialog is hidden straight
        // away and does not wait for the share itself.
        hideProgressDialog(getActivity());
    }

    /**
     * Runs each time the fragment comes back to the foreground, including after returning from
     * MyInfoActivity or another screen. This reloads the avatar, name, phone and sex icon from
     * UserManager, so edits made elsewhere show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        ImageLoader.displayImage(mUserManager.getPicPath(), ivTouxiang, ImageLoader.getCommon(R.drawable.default_faxian_pingjia));
        String uName = mUserManager.getPersonName();
        String uPhone = mUserManager.getMobilePhone();
        // An empty name or phone clears the field rather than leaving old text in it.
        if (!StringUtil.isEmpty(uName)) {
            tvUserName.setText(uName);
        } else {
            tvUserName.setText("");
        }
        if (!StringUtil.isNull(uPhone)) {
            tvPhone.setText(uPhone);
        } else {
            tvPhone.setText("");
        }
        ivSex.setImageResource(mUserManager.getSexIcon(mUserManager.getSex()));
    }

    /**
     * Runs the avatar flow in two stages. With a picker result, the first selected path goes to
     * ClipImageActivity under the "path" extra. With a clip result, the "crop_image" path goes to
     * uploadPic. Results that are not RESULT_OK, and picker results with no paths, end the flow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            if (mSelectPath == null || mSelectPath.isEmpty()) {
                return;
            }

            Intent intent = new Intent(getActivity(), ClipImageActivity.class);
            String path = mSelectPath.get(0);
            intent.putExtra("path", path);
            startActivityForResult(intent, REQUEST_CLIP_IMAGE);
        }
        if (requestCode == REQUEST_CLIP_IMAGE && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("crop_image");
            uploadPic(path);
        }
    }

    /**
     * The source file is checked on the calling thread first. A worker thread then compresses the
     * image and uploads it, and all UI work is posted back through mHandler.
     */
    private void uploadPic(final String path) {
        Log.e("O_O", "uploadPic , path : " + path);
        File file = new File(path);
        if (!file.exists()) {
            ToastFactory.showToast(getActivity(), "图片不存在！");
            return;
        }
        // The activity is captured before the thread starts, so the worker does not call
        // getActivity(), which returns null once the fragment is detached.
        final FragmentActivity activity = getActivity();
        new Thread() {
            @Override
            public void run() {
                // The compressed copy is uploaded, not the cropped original. If no file exists at
                // the returned path, the upload is abandoned with a failure toast.
                String uploadPath = BitmapCompressUtil.getCompressedBitmapPath(activity, path);
                final File file = new File(uploadPath);
                if (!file.exists()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastFactory.showToast(activity, "头像上传失败");
                        }
                    });
                    return;
                }
                final List<File> uploadFiles = new ArrayList<File>();
                uploadFiles.add(file);

                mUserManager = UserManager.getInstance(activity);
                Logger.e("uploadPic 用户id==" + mUserManager.getPersonId());
                // The upload URL is the head-picture endpoint, then the user's person id, then the
                // token as a query parameter. The call runs on this worker thread and returns the
                // response body as a string.
                final String json = UploadFile.uploadFile(URL.uploadHeadPic() + mUserManager.getPersonId() + "?token=" + mUserManager.getToken(), uploadFiles);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response is treated as a failed upload and the user is asked to
                        // retry.
                        if (TextUtils.isEmpty(json)) {
                            ToastFactory.showToast(activity, "上传失败请重试！");
                        } else {
                            // The avatar is updated only when getSuccess returns a non-null
                            // object. With a null result, no success toast is shown and the image
                            // is not refreshed.
                            JSONObject jsonObject = JsonUtil.getSuccess(activity, json);
                            if (jsonObject != null) {
                                Logger.e("获取的json信息：", json);
                                try {
                                    // The "data" field holds the new picture path, which is saved
                                    // with setMainPicPath and then read back through getPicPath
                                    // for display. If parsing throws, the success toast and the
                                    // reload still run, using whatever path was stored before.
                                    String head_path = jsonObject.getString("data");
                                    mUserManager.setMainPicPath(head_path);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                ToastFactory.showToast(activity, "已更新头像");
                                ImageLoader.displayImage(mUserManager.getPicPath(), ivTouxiang, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
                            }
                        }
                    }
                });

            }
        }.start();
    }


    /**
     * A null detail returns without showing anything. An open dialog is dismissed and replaced by
     * a new one, so at most one loading dialog is tracked in mProressDialog. isDestroyed exists
     * only from API 17, which is why the version check exists; older devices check isFinishing
     * alone. An IllegalArgumentException while showing is caught and printed.
     */
    public void showProgressDialog(Activity context, boolean cancelable,
                                   String detail) {
        if (detail == null) {
            return;
        }
        try {
            if (mProressDialog != null && mProressDialog.isShowing()) {
                mProressDialog.dismiss();
                mProressDialog = null;
            }

            mProressDialog = new BaseLoadingProgressDialog(
                    context, R.style.loading_progressdialog);
            mProressDialog.setCancelable(cancelable);
            mProressDialog.setProgressDialogJint(detail);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (context != null && !context.isFinishing() && !context.isDestroyed()) {
                    mProressDialog.show();
                }
            } else {
                if (context != null && !context.isFinishing()) {
                    mProressDialog.show();
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog only when it is showing and the activity is non-null and not finishing.
     * In every other case the field keeps its reference, and the next showProgressDialog replaces
     * it.
     */
    public void hideProgressDialog(Activity context) {
        if (mProressDialog != null && mProressDialog.isShowing() &&
                context != null && !context.isFinishing()) {
            mProressDialog.dismiss();
            mProressDialog = null;
        }
    }


}
