package com.hk1949.gdp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.adapter.HomeLayoutAdapter;
import com.hk1949.gdp.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseFragment;
import com.hk1949.gdp.basework.RequestCitiesNetWork;
import com.hk1949.gdp.bean.AdvertisementBean;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.bean.Department;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.LessonBean;
import com.hk1949.gdp.bean.PrivateDoctorOrderBean;
import com.hk1949.gdp.bean.RemovedDoctors;
import com.hk1949.gdp.db.HealthPlanDBManager;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.gdp.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.gdp.device.electrocardio.ElectrocardioActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidActivity;
import com.hk1949.gdp.doctor.ChooseDoctorActivity;
import com.hk1949.gdp.event.UpdateDoctorData;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.factory.ToastFactory;
import com.hk1949.gdp.food.activity.FoodCureActivity;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.global.data.model.HKLocation;
import com.hk1949.gdp.global.data.model.Province;
import com.hk1949.gdp.global.ui.activity.ChooseCityActivity;
import com.hk1949.gdp.home.business.process.AdvertisementProcessor;
import com.hk1949.gdp.home.business.request.AdvertisementRequester;
import com.hk1949.gdp.home.business.request.ReturnMoneyRequester;
import com.hk1949.gdp.home.business.response.OnGetAdvertisementListener;
import com.hk1949.gdp.home.business.response.OnGetReturnMoneyListener;
import com.hk1949.gdp.home.discomfort.DiscomfortActivity;
import com.hk1949.gdp.home.exercise.ui.activity.StepNumActivity;
import com.hk1949.gdp.home.healthactivity.business.request.ActivityRequester;
import com.hk1949.gdp.home.healthactivity.business.response.OnGetActivityListener;
import com.hk1949.gdp.home.healthactivity.data.model.HealthActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.gdp.home.healthactivity.ui.adapter.HealthActivityItemAdapter;
import com.hk1949.gdp.home.lesson.ui.activity.LessonActivity;
import com.hk1949.gdp.home.lesson.ui.adapter.LessonAdapter;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.gdp.home.message.data.net.PatientMessageNoticeUrl;
import com.hk1949.gdp.home.message.ui.activity.UserMessageNotifyActivity;
import com.hk1949.gdp.home.task.business.request.TaskRequester;
import com.hk1949.gdp.home.task.business.response.OnGetDailyTaskListener;
import com.hk1949.gdp.home.task.business.response.OnGetRewardTaskListener;
import com.hk1949.gdp.home.task.data.model.DailyTask;
import com.hk1949.gdp.home.task.data.model.MissionDict;
import com.hk1949.gdp.home.task.ui.activity.DailyTaskActivity;
import com.hk1949.gdp.home.task.ui.adapter.DailyTaskItemAdapter;
import com.hk1949.gdp.home.task.ui.dialog.RewardDialog;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.IMUtil;
import com.hk1949.gdp.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.gdp.im.data.RefreshDoctorList;
import com.hk1949.gdp.info.VideoPlayerListActivity;
import com.hk1949.gdp.mine.bean.ModuleMineBean;
import com.hk1949.gdp.mine.bean.ModuleRqBean;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalGroupActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalHospitalActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalPackageActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalReportActivity1;
import com.hk1949.gdp.physicalexam.ui.activity.SelectSchoolInfoForYoungActivity;
import com.hk1949.gdp.recharge.activity.RechargeResultActivity;
import com.hk1949.gdp.recharge.business.request.RechargeCardRequester;
import com.hk1949.gdp.recharge.business.response.OnBindCardListener;
import com.hk1949.gdp.scan.ScanDoctorInfo;
import com.hk1949.gdp.scancode.business.parser.NormalBusinessTypeParser;
import com.hk1949.gdp.scancode.business.valuegetter.DoctorInfoValueGetter;
import com.hk1949.gdp.scancode.business.valuegetter.PatientInfoValueGetter;
import com.hk1949.gdp.url.URL;
import com.hk1949.gdp.utils.CacheUtil;
import com.hk1949.gdp.utils.DensityUtil;
import com.hk1949.gdp.utils.ImageLoader;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ScreenUtil;
import com.hk1949.gdp.utils.StringUtil;
import com.hk1949.gdp.utils.ViewUtil;
import com.hk1949.gdp.widget.Banner;
import com.hk1949.gdp.widget.CommonTipDialog;
import com.hk1949.gdp.widget.NoScrollGridView;
import com.hk1949.gdp.widget.NormalDialog;
import com.hk1949.gdp.widget.ObservableScrollView;
import com.hk1949.map.GetLocationAmap;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.zxing.activity.CaptureActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the shared click handler that several header and shortcut views
 * are routed to, and ScrollViewListener so the header background can fade in as the page scrolls
 * past the banner.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, ObservableScrollView.ScrollViewListener {

    private RecyclerView recommendDoctorView;
    private LinearLayout layoutMyDoctor;
    private RecommendDoctorAdapter recommendDoctorAdapter;
    private ImageView ivDiet;

    /**
     * Binds a list of DoctorBean to rows with a circular avatar, name and department, and reports
     * row taps through an optional listener. It keeps the list it was given rather than copying
     * it, so whoever changes that list must notify the adapter afterwards.
     */
    private static class RecommendDoctorAdapter extends RecyclerView.Adapter<RecommendDoctorAdapter.ViewHolder> {
        private Context context;
        private List<DoctorBean> doctors;
        private OnDoctorListener onDoctorListener;

        public RecommendDoctorAdapter(Context context, List<DoctorBean> doctors) {
            this.context = context;
            this.doctors = doctors;
        }

        public void setOnDoctorListener(OnDoctorListener onDoctorListener) {
            this.onDoctorListener = onDoctorListener;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.rv_recommend_doctor, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            DoctorBean doctor = doctors.get(position);
            ImageLoader.displayImage(doctor.getPicPath(), holder.image, ImageLoader.getCircle(R.drawable.default_faxian_pingjia));
            holder.name.setText(doctor.getPersonName());
            Department deptInfo = doctor.getDeptInfo();
            // A doctor without department info gets an INVISIBLE label rather than GONE, so the
            // row keeps the same height and arrangement as rows that do have a department.
            if (deptInfo == null) {
                holder.department.setVisibility(View.INVISIBLE);
            } else {
                holder.department.setVisibility(View.VISIBLE);
                holder.department.setText(deptInfo.getDeptName());
            }
            // A fresh listener is set on every bind so a recycled holder always reports the doctor
            // now bound to it; with no listener registered the tap does nothing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDoctorListener != null) {
                        onDoctorListener.onDoctorClick(doctor);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list is counted as empty instead of throwing.
            return doctors == null ? 0 : doctors.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            TextView name;
            TextView department;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.image);
                name = (TextView) itemView.findViewById(R.id.name);
                department = (TextView) itemView.findViewById(R.id.department);
            }
        }

        /**
         * Callback that receives the doctor whose row was tapped.
         */
        public interface OnDoctorListener {
            public void onDoctorClick(DoctorBean doctor);
        }
    }

    /**
     * Value sent under the search extra when the search bar opens the package screen from onClick.
     */
    public static final String HOME_SEARCH = "search";
    /**
     * Page size and first page number for the lesson query; the private-order query reuses
     * FIRST_PAGE_NO.
     */
    private static final int PAGE_COUNT = 10;
    private static final int FIRST_PAGE_NO = 1;
    /**
     * Request codes that let onActivityResult tell the city picker's result from the QR scanner's;
     * they only need to differ from each other.
     */
    private static final int REQ_CODE_PICK_CITY = 0x37;
    private static final int REQ_CODE_SCAN_QRCODE = 10;


    private View layScan;
    LinearLayout layoutSearch;

    RequestCitiesNetWork mRequestCitiesNetWork;
    GetLocationAmap mGetLocationAmap;

    HealthPlanDBManager mHealthPlanDBManager;

    private List<DoctorBean> doctorLists = new ArrayList<>();

    /**
     * Banner height in pixels, measured once after the first layout; onScrollChanged uses it as
     * the scroll distance over which the header turns opaque.
     */
    private int height;

    private RechargeCardRequester rechargeCardRequester = new RechargeCardRequester();

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    /**
     * Kept in the same order as the banner's image URLs, so the index the banner reports on a tap
     * also indexes this list.
     */
    private List<AdvertisementBean> advertisements = new ArrayList<>();
    private AdvertisementRequester advertisementRequester = new AdvertisementRequester();
    private ReturnMoneyRequester returnMoneyRequester = new ReturnMoneyRequester();

    private RelativeLayout layChooseDoctor;
    private View lay_choose_doctor;

    private int mPageNo = FIRST_PAGE_NO;

    private TaskRequester taskRequester;

    private View layoutHead;
    private ObservableScrollView sv_home;

    private Banner banner;

    private ImageView ivBp;//血压
    private ImageView ivBs;//血糖
    private ImageView ivEg;//心电
    private ImageView ivBmi;//体脂
    private ImageView ivMediction;//吃药
    private ImageView ivSport;//运动
    private ImageView ivDisComfort;//不适症状


    private ImageView ivHealthReport;//健康档案
    private ImageView ivMessage;//消息
    private ImageView ivMessageRemark;//是否存在未读消息的角标

    private ImageView ivDoctorOffline;//专家服务-线下
    private ImageView ivDoctorOnline;//专家服务-线上
    private ImageView ivSpecialService;//专项服务
    private ImageView ivServiceReport;//我的报告

    private TextView tvMoreTask;
    private TextView tvMoreService;
    private TextView tvMoreHealthActivity;
    private TextView tvMoreLesson;
    private ListView lvTaskList;
    private RecyclerView lessonsView;
    private ListView lvHealthActivity;
    private SwipeMenuListView lvMyDoctor;
    private MyDoctorListAdapter doctorAdapter;

    private LinearLayout layoutMicroClassroom;
    private LinearLayout layoutTodayTask;
    private LinearLayout layoutHealthActivity;

    private LinearLayout  layoutYuyuetijian;
    private LinearLayout layoutTeamPhy;

    private LinearLayout layoutMyRecord;

    private NoScrollGridView gvMainLayout;

    private View  moreDoctorButton;

    private ImageView   queryReportButton;
    private ImageView       healthArchiveButton;
    private ImageView       diseaseAssessButton;
    private ImageView       ivTest;

    private ImageView     queryPhysicalByHospitalButton;
    private ImageView     queryPhysicalByPackageButton;

    private ImageView     teamPhysicalButton;

    private ImageView     youngPhysicalButton;

    private DailyTaskItemAdapter mDailyTaskItemAdapter;

    private List<HealthActivity> activities = new ArrayList<>();
    private HealthActivityItemAdapter mHealthActivityItemAdapter;

    private List<LessonBean> lessons = new ArrayList<>();
    private LessonAdapter mLessonAdapter;
    private JsonRequestProxy   mRqLessons;

    private List<DailyTask> tasks = new ArrayList<>();

    private TextView tvDate;

    private TextView tvCity;

    /**
     * Current city, shared through public static fields so other code can read or change them;
     * they start at a fixed default and are replaced by the saved location, the located city or
     * the picked city.
     */
    public static String cityCode = "320100";
    public static String cityName = "南京市";
    public static String provinceCode = "320000";
    /**
     * City name reported by the location service, which the province callback in initRQs compares
     * against the city list to find matching codes.
     */
    private String locatedCityName;

    private ActivityRequester activityRequester;

    /**
     * IM implementation used by the doctor list to open single and group chats.
     */
    private IM mIMProxy;
    /**
     * Created together with the fragment so onCreate can register it and onDestroy unregister the
     * same instance.
     */
    private LoginSuccessReceiver  loginSuccessReceiver  =  new LoginSuccessReceiver();

    /**
     * Which protected screen to open once login completes; only jumpToLoginIfNotLoginNow sets it
     * and LoginSuccessReceiver reads it. It keeps its value after the jump.
     */
    private int  requestLoginType;
    /**
     * One code per login-gated target, compared by LoginSuccessReceiver to decide which screen to
     * open after login.
     */
    private static final int REQ_LOGIN_MY_REPORT  =   0x01;
    private static final int REQ_LOGIN_HEALTH_ARCHIVE  =   0x02;
    private static final int REQ_LOGIN_ECG  =   0x03;
    private static final int REQ_LOGIN_PHYSICAL_GROUP  =   0x04;
    private static final int REQ_LOGIN_RISK_ASSESSMENT  =   0x05;
    private static final int REQ_LOGIN_MEDICINE  =   0x06;
    private static final int REQ_LOGIN_DISCOMFORT  =   0x07;
    private static final int REQ_LOGIN_SPORT  =   0x08;
    /**
     * Signed doctors shown in the swipe list, refilled from the private-order response and pruned
     * by updateDoctors. MyDoctorListAdapter and the list's click handler both index into this same
     * list by position.
     */
    ArrayList<PrivateDoctorOrderBean> privateDoctors = new ArrayList<PrivateDoctorOrderBean>();

    /**
     * Each request object is created once, in initRQs or initRequest, and reused for every later
     * send of that request.
     */
    private JsonRequestProxy  rq_all_order;
    private JsonRequestProxy   rq_scan_person;
    private JsonRequestProxy rqQueryRecommendDoctors;
    /**
     * Person id taken from the last scanned patient QR code and sent as the invitee by
     * rqScanPerson.
     */
    private String scanPersonId;
    UpdateDoctorsListRequest updateDoctorsListRequest;
    private JsonRequestProxy rq_module;
    private JsonRequestProxy rq_unReadMessage;//未读消息提示角标

    /**
     * Registers for EventBus doctor events and the login-success broadcast; onDestroy undoes both,
     * so the two methods must stay paired or the bus and the activity would keep references to a
     * dead fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);

        // Resolves the IM implementation once for later use by the doctor list click handler.
        mIMProxy = IMFactoryProxy.getInstance().getIMProxy(getActivity());

        getActivity().registerReceiver(loginSuccessReceiver, new IntentFilter("action_login_success"));
    }

    /**
     * Mirrors onCreate by unregistering the receiver and the EventBus subscription, then cancels
     * requests still held by the three requester objects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(loginSuccessReceiver);

        EventBus.getDefault().unregister(this);

        // The null checks cover taskRequester and activityRequester, which initRequest creates and
        // could be missing if the fragment ends before its views were set up.
        if (advertisementRequester != null) {
            advertisementRequester.cancelAllRequest();
        }

        if(taskRequester != null) {
            taskRequester.cancelAllRequest();
        }

        if (activityRequester != null) {
            activityRequester.cancelAllRequest();
        }


    }

    /**
     * Expects initViews to have run already: rqModule posts rq_module and queryActivities uses
     * activityRequester, both created in initRequest, and updateCity writes to tvCity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHealthPlanDBManager = HealthPlanDBManager.getInstance(getActivity());


        // The saved city is applied before locating starts, so an automatic fix, if one arrives,
        // overwrites it in the static fields and the label.
        rqLocalSavedLocation();
        initRQs();
        rqModule();
        rqAds();
        // Locating starts only when the location permissions are granted and the user has not
        // picked a city by hand, so a manual choice from the picker stays in force across
        // launches; a denial just hides the progress dialog.
        checkPermissionForAndroidM(GetLocationAmap.permissions,
                new BaseActivity.PermissionCallBack() {
                    @Override
                    public void onSuccess() {
                        if (!globalConfigRequester.isLocationManualChanged(getActivity())) {
                            mGetLocationAmap.startLocating();
                        }
                    }

                    @Override
                    public void onFailed() {
                        hideProgressDialog();
                    }
                });
        queryActivities();

        // Guide mode stops here, so orders, daily tasks and the cash-back request are sent only
        // for a logged-in user.
        if (AppConfig.isGuideMode()) {
            return;
        }

        // rqPrivateOder can throw JSONException while building its body; because all three calls
        // share this try, such a failure also skips queryTaskList and rqReturnMoney.
        try {
        rqPrivateOder();

        queryTaskList();
        rqReturnMoney();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the persisted location, when there is one, into the static city fields and then shows
     * the name; with nothing saved the label shows the current static values.
     */
    private void rqLocalSavedLocation() {
        HKLocation hkLocation = globalConfigRequester.getCurrentLocation();
        if (hkLocation != null) {
            cityName = hkLocation.getCityName();
            cityCode = hkLocation.getCityCode();
            provinceCode = hkLocation.getProvinceCode();
            Log.e("O_O","读取本地位置: "+hkLocation);
        }
        updateCity();
    }


    /**
     * Fetches the home advertisements and fills the banner; a failure shows the exception message
     * as a toast and leaves the previous banner content in place.
     */
    private void rqAds() {
        advertisementRequester.queryHomeAdvertisement(new OnGetAdvertisementListener() {
            @Override
            public void onGetAdvertisementSuccess(List<AdvertisementBean> ads) {
                // advertisements and banners are filled from the same ads list in the same order,
                // which keeps a banner index and an advertisement index pointing at the same entry
                // for the click handler in setListeners.
                advertisements.clear();
                advertisements.addAll(ads);
                List<String> banners = new ArrayList<>();
                for(int i = 0; i < ads.size(); i++) {
                    banners.add(ads.get(i).getAdPathPic());
                }
                banner.setImageUrls(banners);
            }

            @Override
            public void onGetAdvertisementFail(Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks the server for the cash-back of type TYPE_DAY_PUNCH_CARD using the current token; on
     * success the returned amount is put into the toast, for example 5 gives a message naming 5
     * yuan.
     */
    private void rqReturnMoney() {
        returnMoneyRequester.addReturnMoney(
                mUserManager.getToken(getActivity()),
                ReturnMoneyRequester.TYPE_DAY_PUNCH_CARD,
                new OnGetReturnMoneyListener() {
                    @Override
                    public void onGetReturnMoneySuccess(int money) {
                        ToastFactory.showToast(getActivity(), "恭喜您获得" + money + "元返现");
                    }
                });
    }

    /**
     * Gives each row of the doctor list one swipe-revealed delete item. Deleting never contacts
     * the server: the doctor id is added to a locally cached collection of hidden doctors that
     * updateDoctors filters out, so the doctor stays hidden across later refreshes of the order
     * list.
     */
    private void initDoctorListView() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                //创建一条菜单
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // The colour set here is overwritten by the drawable set a few lines below, so the
                // drawable is what the item shows.
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // Width is 100 dp converted to pixels for the current screen density.
                deleteItem.setWidth(((int) DensityUtil.fromDpToPx(100)));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setBackground(getActivity().getResources().getDrawable(R.drawable.red_corner_retangle));
                deleteItem.setTitleColor(Color.rgb(0xFF, 0x00, 0x00));

                menu.addMenuItem(deleteItem);

            }
        };

        lvMyDoctor.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
              // Index 0 is the only item the creator adds, the delete item.
              switch (index){
                  case 0:
                    final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "是否删除?");
                     dialog.setChoiceTwoListener("确认", new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             dialog.dismiss();
                             // position indexes privateDoctors, matching the adapter's order, and
                             // is read when the user confirms, not when the menu opens.
                             int deleteId = privateDoctors.get(position).getDoctorInfo().getDoctorIdNo();
                             // Reads the hidden-doctor collection stored under the
                             // removed_doctor_ids key, creates an empty one on first use, appends
                             // this doctor's id and writes it back under the same key.
                             RemovedDoctors removedDoctors =(RemovedDoctors)CacheUtil.getInstance(getActivity()).readObject("removed_doctor_ids");
                             if(removedDoctors==null){
                                 removedDoctors = new RemovedDoctors();
                             }
                             removedDoctors.doctorIds.add(deleteId);
                             CacheUtil.getInstance(getActivity()).saveObject(removedDoctors,"removed_doctor_ids");

                             // Refilters the list and rebinds the adapter, so the row disappears
                             // at once without a network round trip.
                             updateDoctors();
                         }
                     });
                  break;
              }
                    // Returning false lets the swipe list close the opened menu after the tap.
                    return false;
            }
        });
        lvMyDoctor.setMenuCreator(creator);

    }
    /**
     * Removes from privateDoctors every order whose doctor id is in the cached hidden collection,
     * then binds a new adapter. For example, with hidden ids {7} and orders for doctors 7 and 9,
     * only doctor 9 remains. The removal changes privateDoctors itself, so the click handler and
     * later refreshes see the pruned list.
     */
    public  void  updateDoctors(){
        RemovedDoctors removedDoctors =(RemovedDoctors)CacheUtil.getInstance(getActivity()).readObject("removed_doctor_ids");
        if(removedDoctors!=null&&removedDoctors.doctorIds!=null&&!removedDoctors.doctorIds.isEmpty()){
            // Matches are collected first and removed after the loop, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            ArrayList<PrivateDoctorOrderBean> removedList  =  new ArrayList<>();
            for(PrivateDoctorOrderBean temp : privateDoctors){
                if(removedDoctors.doctorIds.contains(temp.getDoctorInfo().getDoctorIdNo())){
                    removedList.add(temp);
                    Logger.e("本地缓存的不显示的医生id "+temp.getDoctorInfo().getDoctorIdNo());
                }
            }
            privateDoctors.removeAll(removedList);
        }
        // A new adapter is set even when nothing was removed, which is also how a fresh order
        // response gets displayed.
        doctorAdapter= new MyDoctorListAdapter(privateDoctors);
        lvMyDoctor.setAdapter(doctorAdapter);
    }
    /**
     * Builds the screen in a fixed order: initValue must create the task, activity and lesson
     * adapters before initEvent attaches listeners to them, and initRequest must create mRqLessons
     * before rqLessons posts it.
     */
    @Override
    public void initViews() {
        setRootView(R.layout.fragment_home);

        initView(rootView);

        initSwipeListView();

        initDoctorListView();

        initValue();
        initEvent();
        initRequest();
        rqLessons();
    }

    /**
     * Finds every view, binds the doctor list and its tap handling, and then calls setListeners,
     * which needs the banner, shortcut and header views found here.
     */
    private void initView(View contentView) {

        banner = contentView.findViewById(R.id.banner);

        // Sizes the banner from the screen width with the factors 1 and 375/1125 passed to
        // ViewUtil, and then sets the carousel to advance every 5000 ms.
        ViewUtil.setViewSize(banner, ScreenUtil.getScreenWidth(getActivity()), 1.f, 375.f / 1125.f);
        // 配置轮播播放时间
        banner.autoPlay(5000L);

        layoutHead = contentView.findViewById(R.id.layout_head);

        sv_home = contentView.findViewById(R.id.sv_home);
        sv_home.smoothScrollTo(0, 20);

        ivBp = contentView.findViewById(R.id.iv_bp);
        ivBs = contentView.findViewById(R.id.iv_bs);
        ivEg = contentView.findViewById(R.id.iv_eg);
        ivBmi = contentView.findViewById(R.id.iv_bmi);
        ivMediction = contentView.findViewById(R.id.iv_mediction);
        ivSport = contentView.findViewById(R.id.iv_sport);
        ivDiet = contentView.findViewById(R.id.iv_diet);
        ivDisComfort = contentView.findViewById(R.id.iv_discomfort);

        ivHealthReport = contentView.findViewById(R.id.iv_health_report);

        ivDoctorOffline = contentView.findViewById(R.id.iv_doctor_offline);

        ivDoctorOnline = contentView.findViewById(R.id.iv_doctor_online);

        ivSpecialService = contentView.findViewById(R.id.iv_special_service);

        ivServiceReport = contentView.findViewById(R.id.iv_service_report);

        ivMessage = contentView.findViewById(R.id.iv_message);

        ivMessageRemark = contentView.findViewById(R.id.iv_message_remark);


        queryPhysicalByHospitalButton = (ImageView) findViewById(R.id.physical_by_hospital);
        queryPhysicalByPackageButton = (ImageView) findViewById(R.id.physical_by_package);
        diseaseAssessButton = (ImageView) findViewById(R.id.disease_assess);
        healthArchiveButton = (ImageView) findViewById(R.id.health_archive);
        queryReportButton = (ImageView) findViewById(R.id.query_report);
        teamPhysicalButton = (ImageView) findViewById(R.id.team_physical);
        youngPhysicalButton = (ImageView) findViewById(R.id.young_physical);


        gvMainLayout = contentView.findViewById(R.id.gv_main_layout);

        layoutTodayTask = contentView.findViewById(R.id.layout_today_task);
        layoutHealthActivity = contentView.findViewById(R.id.layout_health_activity);
        layoutMicroClassroom = contentView.findViewById(R.id.layout_micro_classroom);
        layoutMyDoctor = contentView.findViewById(R.id.layout_my_doctor);


        tvMoreTask = contentView.findViewById(R.id.tv_more_task);

        tvMoreService = contentView.findViewById(R.id.tv_more_service);

        tvMoreHealthActivity = contentView.findViewById(R.id.tv_more_health_activity);

        tvMoreLesson = contentView.findViewById(R.id.tv_more_lesson);

        lvTaskList = contentView.findViewById(R.id.lv_task_list);

        lessonsView = contentView.findViewById(R.id.rv_lessons_view);

        lvHealthActivity = contentView.findViewById(R.id.lv_health_activity);

        lvMyDoctor = contentView.findViewById(R.id.listview_doctor);

        layoutYuyuetijian =  contentView.findViewById(R.id.layout_yuyuetijian);
        layoutTeamPhy =  contentView.findViewById(R.id.layout_team_phy);
        layoutMyRecord =  contentView.findViewById(R.id.layout_my_record);


        layChooseDoctor = (RelativeLayout) contentView.findViewById(R.id.lay_choose_doctor);

        tvCity = (TextView) contentView.findViewById(R.id.tvCity);

        layoutSearch = (LinearLayout) contentView.findViewById(R.id.layoutSearch);

        layScan = findViewById(R.id.layScan);

        // The adapter wraps privateDoctors itself, so the list starts empty here and updateDoctors
        // replaces the adapter once orders arrive.
        doctorAdapter  = new MyDoctorListAdapter(privateDoctors);
        lvMyDoctor.setAdapter(doctorAdapter);
        lvMyDoctor.setFocusable(false);
        // Opens a chat for the tapped order: without a group id it starts a one-to-one chat with
        // the doctor's converted IM id, otherwise a group chat with the team doctors and the
        // order's doctor name; an order without doctor info does nothing.
        lvMyDoctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // StringUtil.isNull on the order's group id decides between the single and the
                // group chat.
                boolean noGroupId = StringUtil.isNull(privateDoctors.get(position).getHuanxinGroupid());

                if (noGroupId) {
                    if (privateDoctors.get(position).getDoctorInfo() != null) {
                        mIMProxy.startTextSingleChat(IMFactoryProxy.getInstance().getIDConvertor()
                                        .hkToIMofDoctor(String.valueOf(privateDoctors.get(position).
                                                getDoctorInfo().getDoctorIdNo())),
                                IMUtil.getChatPersonInfo(privateDoctors.get(position).getDoctorInfo()),
                                true);
                    }
                } else {
                    String huanxinGroup = privateDoctors.get(position).getHuanxinGroupid();
                    if (privateDoctors.get(position).getDoctorInfo() != null) {
                        // The group id is written onto the doctor info before IMUtil builds the
                        // chat person info from it, so that info carries the group id as well.
                        privateDoctors.get(position).getDoctorInfo().setGroupIdNo(huanxinGroup);
                        mIMProxy.startTextGroupChat(IMUtil.getChatPersonInfo(privateDoctors.get(position).getDoctorInfo()),
                                IMFactoryProxy.getInstance().getIDConvertor().hkToIMofGroup(huanxinGroup),
                                true,
                                IMUtil.getChatGroupInfo(privateDoctors.get(position).getTeamDoctors()),
                                privateDoctors.get(position).getDoctorName());
                    }
                }
            }
        });
        setListeners();

        // Waits for the first layout to learn the banner's height and then removes itself, so it
        // runs only once.
        banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                banner.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                height = banner.getHeight();
                banner.getWidth();
                // The scroll listener is attached only after height is set, so onScrollChanged
                // never runs before the banner has been measured.
                sv_home.setScrollViewListener(HomeFragment.this);
            }
        });

    }

    /**
     * Binds each adapter to its backing list; later requests clear and refill those same list
     * objects, so the lists must keep their identity for the adapters to show new data.
     */
    private void initValue() {

        mDailyTaskItemAdapter = new DailyTaskItemAdapter(getActivity(), tasks);
        lvTaskList.setAdapter(mDailyTaskItemAdapter);

        mHealthActivityItemAdapter = new HealthActivityItemAdapter(getActivity(), activities);
        lvHealthActivity.setAdapter(mHealthActivityItemAdapter);

        mLessonAdapter = new LessonAdapter(getActivity(), lessons);
        lessonsView.setAdapter(mLessonAdapter);
        // Lessons are laid out as a single horizontal row.
        lessonsView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

    }

    /**
     * Creates the requesters and the lesson, module and unread-message request objects with their
     * response handlers; nothing is sent here.
     */
    private void initRequest() {
        taskRequester = new TaskRequester();
        activityRequester = new ActivityRequester();
        mRqLessons = new JsonRequestProxy(URL.queryLessonList());
        mRqLessons.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                hideProgressDialog();
                // The lesson response counts only when result equals success; the lessons sit in
                // data.objectList and replace the current list. Any other result leaves the list
                // unchanged, and only a request error shows a toast.
                String rqResult = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(rqResult)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    data = mDataParser.getValue(data, "objectList", String.class);
                    lessons.clear();
                    lessons.addAll(mDataParser.parseList(data, LessonBean.class));
                    mLessonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseLocal(String error) {

            }

            @Override
            public void onResponseError(String tips) {
                hideProgressDialog();
                // Shows the server's tips together with a failure text after hiding the progress
                // dialog.
                ToastFactory.showToast(getActivity(), tips,"获取失败");
            }

            @Override
            public void onResponseSuccess(String success) {

            }
        });



        // The module list decides which home sections appear. The handler below only ever makes
        // views VISIBLE, so anything the server does not list keeps the visibility set in the
        // layout.
        rq_module =  new JsonRequestProxy(getActivity(), URL.getModuleDisplay());
        rq_module.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                String rqResult = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(rqResult)) {
                    String data = mDataParser.getValue(result, "data", String.class);
                    ModuleMineBean moduleMineBean = mDataParser.parseObject(data, ModuleMineBean.class);

                    List<ModuleMineBean.ObjectListBean> objectList = moduleMineBean.getObjectList();
                    if (objectList != null) {
                        for (final ModuleMineBean.ObjectListBean objectListBean : objectList) {
                            final List<ModuleMineBean.ObjectListBean.DetailsBean> details = objectListBean.getDetails();
                            // Group hxdf_monitor fills the grid of monitoring tiles; any other
                            // group either reveals one button per detail or, when it has no
                            // details, a whole section.
                            if ("hxdf_monitor".equals(objectListBean.getGroupTypeDesc())) {
                                initMainLayout(details);
                            } else {
                                if (details != null && details.size() > 0) {
                                    for (ModuleMineBean.ObjectListBean.DetailsBean temp : details) {
                                        initLayout(objectListBean, temp);
                                    }
                                } else {
                                    initLayout(objectListBean);
                                }

                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseLocal(String error) {

            }

            @Override
            public void onResponseError(String error) {

            }

            @Override
            public void onResponseSuccess(String success) {

            }
        });

        // The URL embeds the token read now, while initRequest runs, and is reused by every later
        // rqUnReadMessage.
        rq_unReadMessage = new JsonRequestProxy(getActivity(), PatientMessageNoticeUrl.queryDoctorUnReadMessage(mUserManager.getToken(getActivity())));
        rq_unReadMessage.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String result) {
                String rqResult = mDataParser.getValue(result, "result", String.class);
                if ("success".equals(rqResult)) {
                    Integer data = mDataParser.getValue(result, "data", Integer.class);
                    // A positive unread count shows the badge; zero, a missing value or a request
                    // error hides it, while a result other than success leaves it as it was.
                    if (data != null && data > 0) {
                        ivMessageRemark.setVisibility(View.VISIBLE);
                    } else {
                        ivMessageRemark.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onResponseLocal(String error) {

            }

            @Override
            public void onResponseError(String error) {
                ivMessageRemark.setVisibility(View.GONE);
            }

            @Override
            public void onResponseSuccess(String success) {

            }
        });
    }

    /**
     * Binds the monitoring details to the grid and maps a tap at position n to details.get(n), so
     * tile order follows the server's order.
     */
    private void initMainLayout(final List<ModuleMineBean.ObjectListBean.DetailsBean> details){
        HomeLayoutAdapter homeLayoutAdapter = new HomeLayoutAdapter(getActivity(), details);
        gvMainLayout.setAdapter(homeLayoutAdapter);
        gvMainLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModuleMineBean.ObjectListBean.DetailsBean detailsBean = details.get(position);
                clickLayout(detailsBean);

            }
        });
    }

    /**
     * Routes a monitoring tile by its type string. Medicine, movement and discomfort go through
     * jumpToLoginIfNotLoginNow; the others open at once, ECG via jumpToEcg, and an unknown type
     * shows a toast asking the user to update. The type must be non-null, since switching on a
     * null String throws NullPointerException.
     */
    private void clickLayout(ModuleMineBean.ObjectListBean.DetailsBean detailsBean){
        switch (detailsBean.getDetailTypeDesc()){
            case "monitor_bmi":
                Intent intent = new Intent();
                intent.setClass(getActivity(), BodyFatActivity.class);
                startActivity(intent);
                break;
            case "monitor_ecg":
                jumpToEcg();
                break;
            case "monitor_blood_pressure":
                Intent bpIndent = new Intent();
                bpIndent.setClass(getActivity(), BloodPressureActivity.class);
                startActivity(bpIndent);
                break;
            case "monitor_blood_sugar":
                Intent bsIndent = new Intent();
                bsIndent.setClass(getActivity(), BloodSugarActivity.class);
                startActivity(bsIndent);
                break;
            case "monitor_blood_fat":
                Intent bpfIndent = new Intent();
                bpfIndent.setClass(getActivity(), BloodFatActivity.class);
                startActivity(bpfIndent);
                break;
            case "monitor_uric_acid":
                Intent uaIndent = new Intent();
                uaIndent.setClass(getActivity(), UricAcidActivity.class);
                startActivity(uaIndent);
                break;
            case "monitor_drug_use":
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_MEDICINE)) {
                    jumpToMedicine();
                }
                break;
            case "monitor_movement":
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_SPORT)) {
                    jumpToSport();
                }
                break;
            case "monitor_diet":
                Intent dietIntent = new Intent();
                dietIntent.setClass(getActivity(), FoodCureActivity.class);
                startActivity(dietIntent);
                break;
            case "monitor_discomfort":
                if (jumpToLoginIfNotLoginNow(REQ_LOGIN_DISCOMFORT)) {
                    jumpToDiscomfort();
                }
                break;
                default:
                    ToastFactory.showToast(getActivity(),"未开放或请将版本升级到最新版本");
                     break;

        }
    }

    /**
     * Shows the button for one module detail, loads its server image with a bundled fallback, and
     * reveals the row that holds it. health_records is resolved by its group: under
     * hxdf_health_record it shows the header icon, under yljk_my_files the archive button. Unknown
     * detail types change nothing.
     */
    private void initLayout(ModuleMineBean.ObjectListBean objectListBean, ModuleMineBean.ObjectListBean.DetailsBean detailsBean) {
        String detailTypeDesc = detailsBean.getDetailTypeDesc();
        switch (detailTypeDesc) {
            case "health_records":
                if ("hxdf_health_record".equals(objectListBean.getGroupTypeDesc())) {
                    ivHealthReport.setVisibility(View.VISIBLE);
                } else if ("yljk_my_files".equals(objectListBean.getGroupTypeDesc())) {
                    healthArchiveButton.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(detailsBean.getDetailPic(),
                            healthArchiveButton, ImageLoader.getCommon(R.drawable.health_archive));
                    layoutMyRecord.setVisibility(View.VISIBLE);
                }
                break;
            case "my_doctors":
                layoutMyDoctor.setVisibility(View.VISIBLE);
                break;
            case "by_hospital":
                queryPhysicalByHospitalButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(),
                        queryPhysicalByHospitalButton, ImageLoader.getCommon(R.drawable.physical_by_hospital));
                // Hospital booking, package booking and risk assessment share this row, so any one
                // of them makes it visible.
                layoutYuyuetijian.setVisibility(View.VISIBLE);
                break;
            case "by_package":
                queryPhysicalByPackageButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(),
                        queryPhysicalByPackageButton, ImageLoader.getCommon(R.drawable.physical_by_package));
                layoutYuyuetijian.setVisibility(View.VISIBLE);
                break;
            case "risk_assessment":
                diseaseAssessButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(),
                        diseaseAssessButton, ImageLoader.getCommon(R.drawable.disease_assess));
                layoutYuyuetijian.setVisibility(View.VISIBLE);
                break;
            case "group_physical":
                teamPhysicalButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(),
                        teamPhysicalButton, ImageLoader.getCommon(R.drawable.team_physical));
                // Group and teenager physicals share the layoutTeamPhy row.
                layoutTeamPhy.setVisibility(View.VISIBLE);
                break;
            case "teenagers_physical":
                youngPhysicalButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(),
                        youngPhysicalButton, ImageLoader.getCommon(R.drawable.young_physical));
                layoutTeamPhy.setVisibility(View.VISIBLE);
                break;
            case "get_health_records":
                queryReportButton.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(detailsBean.getDetailPic(),
                        queryReportButton, ImageLoader.getCommon(R.drawable.query_report));
                // The report button shares layoutMyRecord with the health archive button.
                layoutMyRecord.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * For groups sent without details, shows the whole health-activity, micro-classroom or
     * today-task section; other group types change nothing.
     */
    private void initLayout(ModuleMineBean.ObjectListBean objectListBean) {
        String groupTypeDesc = objectListBean.getGroupTypeDesc();
        switch (groupTypeDesc) {
            case "hxdf_health_activity":
                layoutHealthActivity.setVisibility(View.VISIBLE);
                break;
            case "hxdf_micro_classroom":
                layoutMicroClassroom.setVisibility(View.VISIBLE);
                break;
            case "hxdf_today_task":
                layoutTodayTask.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the module query for the home group with group type 1 and posts it as JSON through
     * rq_module, whose handler in initRequest applies the result.
     */
    private void rqModule() {
        setLayoutGone();
        ModuleRqBean moduleRqBean = new ModuleRqBean();
        moduleRqBean.setGroupTypeDesc("首页");
        moduleRqBean.setGroupType("1");

        Gson gson = new Gson();
        gson.toJson(moduleRqBean);

        rq_module.post(gson.toJson(moduleRqBean));
    }

    /**
     * Posts the current person id as receivePersonId; a JSON error is only printed and the request
     * is still sent with whatever the object holds.
     */
    private void rqUnReadMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("receivePersonId",mUserManager.getPersonId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rq_unReadMessage.post(jsonObject);
    }

    /**
     * Receives the login-success broadcast and opens the screen that triggered the login, chosen
     * by requestLoginType; a value matching none of the codes opens nothing.
     */
    private class LoginSuccessReceiver  extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registered in onCreate admits only this action, and the check here
            // repeats it.
            if("action_login_success".equals(action)) {
                if (requestLoginType == REQ_LOGIN_MY_REPORT) {
                    jumpToMyReport();
                } else if (requestLoginType == REQ_LOGIN_HEALTH_ARCHIVE) {
                    jumpToHealthArchive();
                } else if (requestLoginType == REQ_LOGIN_PHYSICAL_GROUP) {
                    jumpToPhysicalGroup();
                } else if (requestLoginType == REQ_LOGIN_ECG) {
                    jumpToEcg();
                } else if(requestLoginType == REQ_LOGIN_RISK_ASSESSMENT) {
                    jumpToRiskAssessment();
                } else if(requestLoginType == REQ_LOGIN_MEDICINE) {
                    jumpToMedicine();
                } else if (requestLoginType == REQ_LOGIN_DISCOMFORT) {
                    jumpToDiscomfort();
                } else if (requestLoginType == REQ_LOGIN_SPORT) {
                    jumpToSport();
                }
            }
        }
    }

    public  void initSwipeListView(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {

                //创建一条菜单
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                deleteItem.setWidth(((int) DensityUtil.fromDpToPx(100)));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(14);
                deleteItem.setBackground(getActivity().getResources().getDrawable(R.drawable.red_corner_retangle));
                deleteItem.setTitleColor(Color.rgb(0xFF, 0x00, 0x00));

                menu.addMenuItem(deleteItem);

            }
        };
    }

    /**
     * Runs on the main thread: re-requests the signed-doctor orders and refreshes the IM contact
     * list. Each step has its own try, so a failure building one request does not skip the other.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateDoctorData(UpdateDoctorData event) {
        Logger.test("RefreshDoctorList home");
        try {
            rqPrivateOder();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The contact request object is created on first use and reused afterwards.
        if(updateDoctorsListRequest == null) {
            updateDoctorsListRequest = new UpdateDoctorsListRequest(getActivity());
        }
        try {
            updateDoctorsListRequest.rqContacts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the hidden-doctor filter to the list already held, without a network request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshDoctorList(RefreshDoctorList event) {
        updateDoctors();
        Logger.test("RefreshDoctorList home");
    }

    /**
     * Attaches tap handlers for the shortcuts, the more links and the list adapters. Many handlers
     * share the single intent created here and retarget it with setClass before each launch;
     * extras put on it by one handler stay on it for later launches.
     */
    private void initEvent() {
        Intent intent = new Intent();
        tvMoreTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), DailyTaskActivity.class);
                startActivity(intent);
            }
        });

        ivMediction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_MEDICINE)) {
                    jumpToMedicine();
                }
            }
        });

        mDailyTaskItemAdapter.setTaskClickListener(new DailyTaskItemAdapter.TaskClickListener() {
            @Override
            public void toDoTask(int position) {
                DailyTask task = tasks.get(position);
                // Mission type 2 opens blood pressure and 3 opens medicine; other types do nothing
                // on tap.
                String missionType = task.getMissionDict().getMissionType();
                if (missionType.equals("2")) {
                    intent.setClass(getActivity(), BloodPressureActivity.class);
                    startActivity(intent);
                } else if (missionType.equals("3")) {
                    intent.setClass(getActivity(), MedicineActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void toDoReward(int position) {
                rewardTask(position);
            }
        });

        tvMoreHealthActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), HealthActivityActivity.class);
                startActivity(intent);
            }
        });

        // Joining and viewing details open the same detail screen with the activity passed as a
        // Serializable extra under key_activity.
        mHealthActivityItemAdapter.setJoinListener(new HealthActivityItemAdapter.JoinListener() {
            @Override
            public void joinActivity(int position) {
                intent.setClass(getActivity(), HealthActivityDetailActivity.class);
                intent.putExtra("key_activity", (Serializable) activities.get(position));
                startActivity(intent);
            }

            @Override
            public void lookDetail(int position) {
                intent.setClass(getActivity(), HealthActivityDetailActivity.class);
                intent.putExtra("key_activity", (Serializable) activities.get(position));
                startActivity(intent);
            }
        });

        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserMessageNotifyActivity.class);
                startActivity(intent);
            }
        });

        tvMoreLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), LessonActivity.class);
                startActivity(intent);
            }
        });
        // Opens the lesson's video list, passing its content id under ContentIdNo.
        mLessonAdapter.setOnItemClick(new LessonAdapter.OnItemClick() {
            @Override
            public void click(LessonBean bean) {
                   intent.setClass(getActivity(), VideoPlayerListActivity.class);
                   intent.putExtra("ContentIdNo", bean.getContentIdNo());
                   startActivity(intent);
            }
        });

        // All four service icons open the same doctor-choice screen.
        ivDoctorOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });

        ivDoctorOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });

        ivSpecialService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });

        ivServiceReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                startActivity(intent);
            }
        });

        ivSport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_SPORT)) {
                    jumpToSport();
                }
            }
        });

        ivDiet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), FoodCureActivity.class);
                startActivity(intent);
            }
        });

        ivDisComfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_DISCOMFORT)) {
                    jumpToDiscomfort();
                }
            }
        });

        queryPhysicalByHospitalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhysicalHospitalActivity.class);
                startActivity(intent);
            }
        });

        queryPhysicalByPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhysicalPackageActivity.class);
                startActivity(intent);
            }
        });

        diseaseAssessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_RISK_ASSESSMENT)) {
                    jumpToRiskAssessment();
                }
            }
        });

        healthArchiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_HEALTH_ARCHIVE)) {
                    jumpToHealthArchive();
                }
            }
        });

        queryReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_MY_REPORT)) {
                    jumpToMyReport();
                }
            }
        });

        teamPhysicalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_PHYSICAL_GROUP)) {
                    jumpToPhysicalGroup();
                }
            }
        });

        youngPhysicalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectSchoolInfoForYoungActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Wires the banner, ECG and health-report taps, and routes the remaining header and shortcut
     * views to this fragment's onClick.
     */
    private void setListeners() {
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void onBannerClick(int which) {
                // which is the banner index; it is valid in advertisements because rqAds fills
                // both lists in the same order.
                AdvertisementProcessor.jumpFromAdvertisement(getActivity(), advertisements.get(which));
            }
        });

        ivEg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToEcg();
            }
        });

        ivHealthReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(jumpToLoginIfNotLoginNow(REQ_LOGIN_HEALTH_ARCHIVE)) {
                    jumpToHealthArchive();
                }
            }
        });

        ivBp.setOnClickListener(this);
        ivBs.setOnClickListener(this);
        ivBmi.setOnClickListener(this);
        layChooseDoctor.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        layScan.setOnClickListener(this);
        layoutSearch.setOnClickListener(this);

    }

    /**
     * Returns true when the caller may open the screen now. In guide mode it stores the target,
     * opens login and returns false; the login-success broadcast then opens the target, so a
     * caller must not open it itself on false.
     */
    private boolean jumpToLoginIfNotLoginNow(int requestLoginType) {
        if (AppConfig.isGuideMode()) {
            this.requestLoginType = requestLoginType;
            Intent intent = new Intent();
            intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
            startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * Each jumpTo method starts one screen and is shared by the direct tap handlers and by
     * LoginSuccessReceiver after login.
     */
    private void jumpToMyReport() {
        startActivity(new Intent(getActivity(), PhysicalReportActivity.class));
    }

    /**
     * The health archive opens PhysicalReportActivity1, a different screen from the report opened
     * by jumpToMyReport.
     */
    private void jumpToHealthArchive() {
        startActivity(new Intent(getActivity(), PhysicalReportActivity1.class));
    }

    private void jumpToPhysicalGroup() {
        startActivity(new Intent(getActivity(), PhysicalGroupActivity.class));
    }

    private void jumpToEcg() {
        startActivity(new Intent(getActivity(), ElectrocardioActivity.class));
    }

    private void jumpToRiskAssessment() {
        startActivity(new Intent(getActivity(), RiskAssessmentActivity.class));
    }

    /**
     * Handles results from the QR scanner and the city picker; other request codes are only
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e("Home Fragment requestCode "+requestCode+" resCode "+resultCode);
        if(requestCode == REQ_CODE_SCAN_QRCODE) {

            // Only a successful scan is handled; the scanner returns its text in the Code extra,
            // which is then classified in order as patient code, doctor code, any text containing
            // http, or invalid.
            if (resultCode == Activity.RESULT_OK) {
                // 扫描二维码回传
                String scanResult = data.getStringExtra("Code");
                Logger.e("dev P_P1"," scanResult value: "+scanResult);
                if(NormalBusinessTypeParser.isPatientInfoBusiness(scanResult)) {
                    // 病人二维码

                    Log.i("O_O","patient");

                    String patientInfo = scanResult;
                    // The patient id is kept in scanPersonId and sent as an invitation by
                    // rqScanPerson.
                    scanPersonId =PatientInfoValueGetter.getPatientId(patientInfo);
                    Logger.e("dev P_P2"," scanPersonId value: "+scanPersonId);
                    rqScanPerson();

                } else if(NormalBusinessTypeParser.isDoctorInfoBusiness(scanResult)) {
                    // 医生二维码

                    Log.i("O_O","doctor");

                    // 获取到doctorId
                    String doctorInfo = scanResult;
                    String doctorId = DoctorInfoValueGetter.getDoctorId(doctorInfo);

                    // Doctor codes are handed with the extracted id to ScanDoctorInfo, which sends
                    // its own request.
                    ScanDoctorInfo scanDoctorInfo = new ScanDoctorInfo(getBaseActivity(), doctorId);
                    scanDoctorInfo.sendDefaultRQ();
                } else {
                    // toUpperCase makes the check match http in any letter case; the whole scanned
                    // text is passed to the activity detail screen under key_url.
                    boolean isActivitySign = scanResult.toUpperCase().indexOf("HTTP") != -1;
                    if(isActivitySign) {
                        Log.i("O_O","activity");

                        Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
                        intent.putExtra("key_url",scanResult);
                        startActivity(intent);

                    } else {
                        Log.i("O_O","invalide code");
                        ToastFactory.showToast(getBaseActivity(), "无效的二维码");
                    }
                }

            }
        } else if(requestCode == REQ_CODE_PICK_CITY) {
            if(resultCode == Activity.RESULT_OK) {
                // The picker returns a City in the city extra.
                City city = (City) data.getSerializableExtra("city");
                if(city.getCityCode() != null) {
                    // Nothing is saved or relabelled when the picked city is the one the label
                    // shows (the picker has already copied it into the static fields). A city with
                    // a null code is ignored.
                    if(!city.getCityName().equals(tvCity.getText().toString())) {
                        cityCode = city.getCityCode();
                        cityName = city.getCityName();
                        // provinceCode is taken from the City's province field.
                        provinceCode = city.getProvince();
                        updateCity();

                        // Saving here also marks the location as chosen by hand, which stops
                        // automatic locating on later launches.
                        setHKLocation();
                    }

                }
            }
        }

    }

    /**
     * Persists the static city fields as the saved location and flags it as chosen by hand, which
     * onActivityCreated checks before locating.
     */
    private void setHKLocation() {
        HKLocation hkLocation = new HKLocation();
        hkLocation.setCityCode(cityCode);
        hkLocation.setCityName(cityName);
        hkLocation.setProvinceCode(provinceCode);
        globalConfigRequester.setCurrentLocation(hkLocation);
        globalConfigRequester.setLocationManualChanged(getActivity(), true);
    }

    /**
     * 显示绑定充值卡的对话框
     */
    private void showBindRechargeCardDialog(final String shortUrl){
        // Confirming calls bindCard with the card's short URL; cancelling does nothing.
        CommonTipDialog tipDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        tipDialog.setTitle("确定绑定充值卡到该账户？");
        tipDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {
            @Override
            public void onSure() {
                bindCard(shortUrl);
            }

            @Override
            public void onCancel() {

            }
        });
        tipDialog.show();
    }

    /**
     * 绑定充值卡
     */
    private void bindCard(String shortUrl){
        // A progress dialog covers the request and is hidden on both outcomes before the result
        // screen opens with success or with the failure message.
        showProgressDialog("加载中...");
        rechargeCardRequester.bindCard(mUserManager.getToken(), shortUrl, new OnBindCardListener() {
            @Override
            public void onBindSuccess() {
                hideProgressDialog();
                startResultActivity(true,null);
            }

            @Override
            public void onBindFail(Exception e) {
                hideProgressDialog();
                startResultActivity(false,e.getMessage());
            }
        });
    }

    /**
     * 启动绑卡结果页面
     */
    private void startResultActivity(boolean result, String detail){
        // The result screen gets the outcome under key_bind_result and the detail under
        // key_result_detail, which is null on success.
        Intent intent = new Intent(getActivity(), RechargeResultActivity.class);
        intent.putExtra("key_bind_result",result);
        intent.putExtra("key_result_detail",detail);
        startActivity(intent);
    }

    private void updateCity() {
        tvCity.setText(cityName);
    }

    /**
     * Shared handler for the views routed here by setListeners. Plain navigations set a target and
     * fall through to the single startActivity at the end; the city and scan cases launch for a
     * result and return early so that call is skipped.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch(v.getId()) {
            case R.id.iv_bp:
                intent.setClass(getActivity(), BloodPressureActivity.class);
                break;
            case R.id.iv_bs:
                intent.setClass(getActivity(), BloodSugarActivity.class);
                break;
            case R.id.iv_bmi:
                intent.setClass(getActivity(), BodyFatActivity.class);
                break;
            case R.id.lay_choose_doctor:
                intent.setClass(getActivity(), ChooseDoctorActivity.class);
                break;
            case R.id.tvCity:
                Intent lIntent = new Intent(getActivity(), ChooseCityActivity.class);
                // physicalServiceSign is set to true for the picker, whose result comes back under
                // REQ_CODE_PICK_CITY.
                lIntent.putExtra("physicalServiceSign",true);
                startActivityForResult(lIntent, REQ_CODE_PICK_CITY);
                return;
            case R.id.layScan:
                // Without camera permission, haveCameraPermission requests it and returns false,
                // so this toast shows alongside the system prompt and the scanner opens later from
                // onRequestPermissionsResult if granted.
                if (haveCameraPermission()) {
                    Intent i = new Intent(getActivity(), CaptureActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, REQ_CODE_SCAN_QRCODE);
                } else {
                    ToastFactory.showToast(getActivity(), "调用摄像头权限已被禁止，请在权限管理重新授权！");
                }
                return;
            case R.id.layoutSearch:
                intent.setClass(getActivity(), PhysicalPackageActivity.class);
                // Carries HOME_SEARCH under the search extra.
                intent.putExtra("search",HOME_SEARCH);
                break;
            default:
                break;
        }

        startActivity(intent);
    }

    private void jumpToMedicine() {
        startActivity(new Intent(getActivity(),MedicineActivity.class));
    }

    private void jumpToDiscomfort() {
        startActivity(new Intent(getActivity(),DiscomfortActivity.class));
    }

    private void jumpToSport() {
        startActivity(new Intent(getActivity(),StepNumActivity.class));
    }

    /**
     * List adapter over the order list it was given, which is privateDoctors, showing doctor name,
     * title, hospital, avatar and service period. Each getView inflates a new row rather than
     * reusing convertView.
     */
    private class MyDoctorListAdapter extends BaseAdapter {

        ArrayList<PrivateDoctorOrderBean> doctors;

        /**
         * Formats service dates as year/month/day separated by slashes; one format object serves
         * all rows of this adapter.
         */
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");//日期转换

        public MyDoctorListAdapter(ArrayList<PrivateDoctorOrderBean> doctors) {
            this.doctors = doctors;
        }

        @Override
        public int getCount() {
            return doctors.size();
        }

        @Override
        public PrivateDoctorOrderBean getItem(int position) {
            return doctors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrivateDoctorOrderBean item = getItem(position);
            View lv_doctoritem = getActivity().getLayoutInflater().inflate(R.layout.home_doctor_item, null);
            TextView tv_doctorname = (TextView) lv_doctoritem.findViewById(R.id.tv_doctorname);
            TextView tv_tech = (TextView) lv_doctoritem.findViewById(R.id.tv_tech);
            TextView tv_hospitalname = (TextView) lv_doctoritem.findViewById(R.id.tv_hospitalname);
            TextView tv_des = (TextView) lv_doctoritem.findViewById(R.id.tv_des);
            ImageView image =(ImageView) lv_doctoritem.findViewById(R.id.img_doctor);
            // Each doctor field is set in its own try, so a missing hospital or other nested value
            // leaves only that field blank and the rest of the row still fills.
            if (item.getDoctorInfo() != null) {
                try {
                    tv_doctorname.setText(item.getDoctorInfo().getPersonName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    tv_tech.setText(item.getDoctorInfo().getTechnicalTitle());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    tv_hospitalname.setText(item.getDoctorInfo().getHospital().getHospitalName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    //加载头像图片
                    ImageLoader.displayImage(item.getDoctorInfo().getPicPath(), image, ImageLoader.getCircle(R.drawable.default_touxiang));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Service start and end are epoch milliseconds, each formatted with sdf and joined by
            // a tilde after the period label.
            tv_des.setText("服务时间:"+sdf.format(new Date(item.getServiceStartDate()))+"~"+sdf.format(new Date(item.getServiceEndDate())));
            return lv_doctoritem;
        }
    }


    /**
     * Requests the current person's private-doctor orders with serviceEndSign set to 1. The URL is
     * rebuilt with the current token on every call, the whole list is asked for as one page of up
     * to 100000 items, and a call still pending is cancelled so only the latest response fills the
     * list.
     */
    private void rqPrivateOder() throws JSONException {
        rq_all_order.setURL(URL.queryPrivateOder(mUserManager.getToken()));
        JSONObject jsonObject =   new JSONObject();
        jsonObject.put("personIdNo",mUserManager.getPersonId());
        jsonObject.put("pageNo",FIRST_PAGE_NO);
        jsonObject.put("pageCount",100000);
        jsonObject.put("serviceEndSign",1);
        rq_all_order.cancel();
        rq_all_order.post(jsonObject);
    }

    /**
     * Creates the city lookup, location, order and scan request objects with their handlers.
     * rqScanPerson also calls it when the scan request does not exist yet, which rebuilds all of
     * them.
     */
    @Override
    public void initRQs() {
        mRequestCitiesNetWork = new RequestCitiesNetWork((BaseActivity) getActivity());
        mRequestCitiesNetWork.setCallBack(new RequestCitiesNetWork.IGetProvince() {
            @Override
            public void getProvinces(ArrayList<Province> provinces) {
                hideProgressDialog();
                for (Province p : provinces) {
                    for (City c : p.getCitys()) {
                        // Names match when either contains the other, so a located name with an
                        // extra suffix still finds its list entry; the first match sets both codes
                        // and ends the search, while cityName keeps the located text.
                        if (c.getCityName().contains(locatedCityName) || locatedCityName.contains(c.getCityName())) {
                            provinceCode = p.getProvinceCode();
                            cityCode = c.getCityCode();
                            Logger.e("匹配到城市 " + c.getCityName() + " " + c.getCityCode());
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError() {
                hideProgressDialog();
            }
        });

        mGetLocationAmap = new GetLocationAmap(getActivity());
        mGetLocationAmap.setOnGetLocation(new GetLocationAmap.OnGetLocation() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(AMapLocation aMapLocation) {
                // The located name is shown at once, the province list is fetched to resolve its
                // codes, and locating stops after this first fix.
                locatedCityName = aMapLocation.getCity();
                cityName = locatedCityName;
                updateCity();
                Logger.e("locate", "HomeFragment 定位到城市 " + locatedCityName);
                mRequestCitiesNetWork.sendDefaultRQ();
                mGetLocationAmap.stopAndClearListener();
            }

            @Override
            public void onFailed() {
                hideProgressDialog();
            }
        });

        rq_all_order = new JsonRequestProxy(URL.queryPrivateOder(mUserManager.getToken()));
        rq_all_order.setJsonResponseListener(new CommonJsonResponseListener2((BaseActivity) getActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Orders are read from data.objectList and parsed one at a time with Gson.
                        JSONArray orders = response.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        // The list is cleared before refilling, so each response replaces the
                        // previous orders rather than adding to them.
                        privateDoctors.clear();
                        for (int i = 0; i < orders.length(); i++) {
                            PrivateDoctorOrderBean temp = gson.fromJson(orders.getJSONObject(i).toString(), PrivateDoctorOrderBean.class);
                            // Kept orders have status 2, 4 or 20, are served to the current person
                            // and carry doctor info; updateDoctors reads the doctor id without a
                            // null check and relies on this filter.
                            if(temp.getCurrentStatus()==2|| temp.getCurrentStatus()==4||temp.getCurrentStatus()==20){
                                if( temp.getServiceToPersonId()==mUserManager.getPersonId()&& temp.getDoctorInfo()!=null){
                                    privateDoctors.add(temp);
                                }
                            }

                        }
                        updateDoctors();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        });

        rq_scan_person = new JsonRequestProxy(URL.scanningDimensionalCode());
        rq_scan_person.setJsonResponseListener(new CommonJsonResponseListener2(getBaseActivity()) {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // A response without a message field throws here and skips the success
                        // toast.
                        response.getString("message");
                        Intent intent = new Intent();
                        ToastFactory.showToast(getActivity(), "邀请成功");
                        // Sets OK as the host activity's result.
                        getActivity().setResult(Activity.RESULT_OK, intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }
        });

    }


    /**
     * Sends the invitation for the scanned patient, with scanPersonId as the inviter id and the
     * user's mobile number. A pending scan request is cancelled first; if none was created yet,
     * initRQs creates it.
     */
    private void rqScanPerson() {
        if (rq_scan_person == null) {
            initRQs();
        } else {
            rq_scan_person.cancel();
        }
        org.json.JSONObject jobj = new org.json.JSONObject();
        try {
            jobj.put("inviteIdNo", scanPersonId);
            jobj.put("invitedphone", mUserManager.getMobilePhone());
            rq_scan_person.post(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Outside guide mode, a label that no longer matches the static cityName is refreshed and
     * saved as a manual choice, and tasks and the unread badge are reloaded; health activities
     * reload in every mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!AppConfig.isGuideMode()) {
            if (!tvCity.getText().toString().equals(cityName)) {
                updateCity();
                setHKLocation();
            }

            queryTaskList();
            rqUnReadMessage();
        }
        queryActivities();
    }


    /**
     * Returns true when the camera may be used. Below API 23 permissions are granted at install
     * time; otherwise a missing grant triggers a runtime request with code 0x05 and returns false.
     */
    private boolean haveCameraPermission() {
        // 6.0以前可以直接获取是否有权限
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        int cameraPermission = getBaseActivity().checkSelfPermission(Manifest.permission.CAMERA);
        // The list holds CAMERA only when it is granted, so an empty list means the permission is
        // missing.
        List<String> permissionLists = new ArrayList<>();
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            permissionLists.add(Manifest.permission.CAMERA);
        }

        if (permissionLists.isEmpty()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0x05);
            return false;
        }
        return true;
    }

    /**
     * Handles the camera request made by haveCameraPermission and passes any other code to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This code must equal the one passed to requestPermissions in haveCameraPermission.
            // flag stays true only when results came back and none is denied, and only then does
            // the scanner open (a cancelled request returns empty arrays).
            case 0x05:
                boolean flag = grantResults.length > 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {// 选择了“始终允许”
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {// 选择了“禁止”
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        // Storage and camera denials each get their own toast, and any denial
                        // clears flag.
                        if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE"))
                            Toast.makeText(getActivity(), "您没有写入本地数据的权限,请先同意授权",Toast.LENGTH_SHORT).show();
                        else if (permissions[i].equals("android.permission.CAMERA"))
                            Toast.makeText(getActivity(), "您没有拍照功能的权限",Toast.LENGTH_SHORT).show();
                        flag = false;
                    }
                }
                if (flag) {
                    Intent i = new Intent(getActivity(), CaptureActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The scanner is launched through the host activity with the scanner request
                    // code.
                    getBaseActivity().startActivityForResult(i, REQ_CODE_SCAN_QRCODE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Loads the current person's daily tasks and refills tasks in place so mDailyTaskItemAdapter,
     * bound to that list, redraws; a failure only hides the progress dialog and keeps the old
     * tasks.
     */
    private void queryTaskList() {
        taskRequester.queryTasks(
                mUserManager.getPersonId(),
                mUserManager.getToken(getActivity()),
                new OnGetDailyTaskListener() {
                    @Override
                    public void onGetDailyTaskSuccess(List<DailyTask> taskList) {
                        hideProgressDialog();
                        tasks.clear();
                        tasks.addAll(taskList);
                        mDailyTaskItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetDailyTaskFail(Exception e) {
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Loads health activities with the current token and refills activities in place for its
     * adapter; a failure only hides the progress dialog and keeps the old list.
     */
    private void queryActivities() {
        activityRequester.queryActivityList(
                mUserManager.getToken(getActivity()),
                new OnGetActivityListener() {
                    @Override
                    public void onGetActivitySuccess(List<HealthActivity> hActivities) {
                        hideProgressDialog();
                        activities.clear();
                        activities.addAll(hActivities);
                        mHealthActivityItemAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onGetActivityFail(Exception e) {
                        hideProgressDialog();
                    }
                });

    }

    /**
     * Claims the reward for the task at position. On success the dialog is built from that task's
     * mission before queryTaskList refreshes the list; a failure shows the exception message.
     */
    private void rewardTask(final int position) {
        taskRequester.getRewardTask(
                tasks.get(position).getMissionDict().getMissionId(),
                mUserManager.getToken(getActivity()),
                new OnGetRewardTaskListener() {
                    @Override
                    public void onGetRewardTaskSuccess() {
                        showRewardDialog(position);
                        queryTaskList();
                    }

                    @Override
                    public void onGetRewardTaskFail(Exception e) {
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Requests the first page of up to PAGE_COUNT (10) lessons, cancelling any pending lesson
     * request first.
     */
    private void rqLessons() {
        mRqLessons.cancel();
        Map<String, Object> data = new HashMap<>();
        data.put("pageCount", PAGE_COUNT);
        data.put("pageNo", FIRST_PAGE_NO);
        mRqLessons.post(mDataParser.toDataStr(data));
    }

    /**
     * 显示完成任务的对话框
     * @param position
     */
    private void showRewardDialog(int position) {
        // The confirm button and the close icon both only dismiss the dialog.
        final RewardDialog rewardDialog = new RewardDialog(getActivity(), R.style.dialog_warn);
        MissionDict missionDict = tasks.get(position).getMissionDict();
        // The points label and the message both use the mission's points, so 20 points shows 20 in
        // the label and in the message naming the mission.
        rewardDialog.setPoint(missionDict.getMissionPoints() + "积分");
        rewardDialog.setContent("恭喜您" + missionDict.getMissionName() + "成功，奖励" + missionDict.getMissionPoints() + "积分！");
        rewardDialog.setSureBtnListener("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog.dismiss();
            }
        });
        rewardDialog.setCancelListener(R.drawable.p_task_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog.dismiss();
            }
        });
        rewardDialog.show();
    }

    private void setLayoutGone(){
    }

    /**
     * Colours the header with RGB 27, 130, 210 at an alpha that grows with the scroll offset over
     * the banner's measured height.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        // 头部背景随滚动距离渐变为不透明
        if (t <= height && t >= 0) {
            // Alpha is t divided by height, scaled to 255 and truncated: with height 300 and t 150
            // it is 127, and at t equal to height it reaches 255.
            layoutHead.setBackgroundColor(Color.argb((int) (((float) t) / height * 255), 27, 130, 210));
        } else if(t > height) {
            // Beyond the banner height the header stays fully opaque; negative offsets leave the
            // colour unchanged.
            layoutHead.setBackgroundColor(Color.argb(255, 27, 130, 210));
        }
    }

}
