/*
 * Shows the current family member's blood-sugar readings for the current week, read from a local
 * BSDBManager and split across six tabs of BSFirstPageFragment pages. showBSData reloads the
 * week's list and the latest reading, then posts ShowRecentWeekBSDatas and ShowLastBS; those
 * events carry no data, and the values are read through getAllData and getLastBS. A reload is
 * triggered by a RefreshBS event, by the sync-success local broadcast, and by a successful member
 * switch. syncData starts BloodSugarSynchronizeService only when a network is present and guide
 * mode is off. In guide mode, switching members first goes through jumpLogin's login prompt.
 */
package com.hk1949.gdp.device.bloodsugar.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.gdp.device.bloodsugar.data.model.BSGoal;
import com.hk1949.gdp.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.gdp.device.bloodsugar.ui.fragment.BSFirstPageFragment;
import com.hk1949.gdp.device.bloodsugar.ui.service.BloodSugarSynchronizeService;
import com.hk1949.gdp.device.remind.RemindInfoListsActivity;
import com.hk1949.gdp.event.RefreshBS;
import com.hk1949.gdp.event.ShowLastBS;
import com.hk1949.gdp.event.ShowRecentWeekBSDatas;
import com.hk1949.gdp.factory.DialogFactory;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.utils.CalendarUtil;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.NetworkUtil;
import com.hk1949.gdp.widget.NormalDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class BloodSugarActivity extends BaseActivity{

    public static final boolean useLocalDb = true;

    public static final int REQ_CODE_EXCHANGE_MEMBER = 1;
    public static final int REQ_CODE_GOAL_SETTING = 5;
    private static final String[] Title = new String[]{"全部", "空腹", "餐前", "餐后", "睡前", "其他"};

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView tx_top_title;

    private BSFragmentAdaper mViewPagerAdapter;

    /**
     * The same list instance is kept for the activity's lifetime and is refilled in place, so a
     * reference taken through getAllData sees every later reload.
     */
    private ArrayList<BloodSugar> bloodSugars = new ArrayList<>();
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    int personIdNo;
    private SyncSuccessReceiver syncSuccessReceiver = new SyncSuccessReceiver();
    /**
     * Holds the newest stored reading for the current member; it is null until showLastTimeBSData
     * runs, and stays null if queryLast finds nothing.
     */
    private BloodSugar lastBS;
    private BSDBManager mBSDBManager;
    private LoginSuccessReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;
    private View headView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is registered before showBSData runs so that it can receive RefreshBS on
        // the main thread. It stays registered until onDestroy.
        EventBus.getDefault().register(this);
        personIdNo = mUserManager.getPersonId();
        mBSDBManager = BSDBManager.getInstance(getActivity());
        setContentView(R.layout.activity_blood_sugar);
        setLeftImageButtonListener(finishActivity);
        initViews();
        // The receiver is registered before syncData starts the service, so a success broadcast
        // from that sync triggers a reload of the local data.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncSuccessReceiver,
                new IntentFilter("BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS"));
        // Local data is shown first and the network sync is started afterwards; the refreshed rows
        // arrive later through SyncSuccessReceiver.
        showBSData();
        syncData();

    }

    private void syncData() {
        // Either check ends the method silently, so the "sync" menu item does nothing offline or
        // in guide mode.
        if (!NetworkUtil.hasNetwork(this)) return;
        if (AppConfig.isGuideMode()) return;
        Log.i("O_O", "启动同步服务");
        Intent intent = new Intent(this, BloodSugarSynchronizeService.class);
        intent.setAction("com.hk1949.anycare.device.bloodsugar.ui.service.ACTION_BLOOD_SUGAR_SYNC");
        // onDestroy resets the current user, so the member to sync goes with the intent.
        intent.putExtra("personId", mUserManager.getPersonId());
        startService(intent);
    }

    private void showBSData() {
        try {
            // The week list is loaded before the last reading. A JSONException from the week load
            // skips the last-reading load as well.
            showLastWeekBSData();
            showLastTimeBSData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //查询最后一条数据
    private void showLastTimeBSData() {
        int personId = mUserManager.getPersonId();
        // The person id is read again here and not taken from personIdNo, so the load follows a
        // member switch made after onCreate.
        lastBS = mBSDBManager.queryLast(personId);
        EventBus.getDefault().post(new ShowLastBS());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncSuccessReceiver);
        // The login receiver exists only if the login prompt was confirmed. It was registered on
        // the application context, so it must be unregistered there.
        if (loginSuccessReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }
        // Clearing the current user on exit is why syncData puts the person id into the intent.
        mUserManager.setCurrentUser(null);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBS(RefreshBS refreshBS) {
        showBSData();
    }

    private void initViews() {
        if (AppConfig.isGuideMode()) {
            setTitle("未登录");
        } else {
            setTitle(mUserManager.getPersonName());
        }
        setRightImg(R.drawable.icon_top_gengduo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field headView is read when the click happens, which is after the assignment
                // below, so the popup anchors to the top-right icon.
                chooseMore(headView);
            }

        });
        headView = findViewById(R.id.iv_top_right);
        tx_top_title = (TextView) findViewById(R.id.tx_top_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mViewPagerAdapter = new BSFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        tx_top_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In guide mode the title tap only shows the login prompt and does not open member
                // switching.
                if (jumpLogin()) return;
                Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
            }
        });
    }

    /**
     * Returns true and shows a login dialog when guide mode is on; returns false with no side
     * effects otherwise, and the caller then continues with the protected action.
     */
    public boolean jumpLogin() {
        if (AppConfig.isGuideMode()) {
            final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
            dialog.getBtn_choice1().setVisibility(View.GONE);
            dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    // Confirming the prompt again replaces any earlier receiver, so at most one
                    // LoginSuccessReceiver is registered at a time.
                    if (loginSuccessReceiver != null) {
                        getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
                    }
                    loginSuccessReceiver = new LoginSuccessReceiver();
                    loginReceiverFilter = new IntentFilter("action_login_success");
                    getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                    startActivity(intent);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The popup takes a third of the screen in each dimension; for example, a 1080×1920 display
     * gives a 360×640 window.
     */
    private PopupWindow displayPopupWindow(View contentview, View anchorView) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        final PopupWindow mPopupWindow = new PopupWindow(
                contentview, dm.widthPixels * 1 / 3, dm.heightPixels * 1 / 3, false);
        mPopupWindow.setContentView(contentview);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The activity window is dimmed to half opacity while the popup is open; the dismiss
        // listener sets it back to full opacity.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                mPopupWindow.dismiss();
            }
        });
        // 动画效果
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // With a background drawable set, outside touches and the focusable flag let a tap outside
        // the popup or the back key dismiss it, which in turn triggers the opacity restore.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.dismiss();
        // 以下拉的方式显示在位置
        mPopupWindow.showAsDropDown(anchorView);
        return mPopupWindow;
    }

    /**
     * Builds the "more" menu and anchors it under the given view. Each item's handler also
     * dismisses the popup so the dim is lifted.
     */
    private void chooseMore(View headView) {
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.bodyfat_popup_more, null);
        LinearLayout layoutMember = (LinearLayout) contentView.findViewById(R.id.layoutMember);
        LinearLayout layoutGoal = (LinearLayout) contentView.findViewById(R.id.layoutGoal);
        LinearLayout layoutRemind = (LinearLayout) contentView.findViewById(R.id.layoutRemind);
        LinearLayout layoutSync = (LinearLayout) contentView.findViewById(R.id.layoutSync);
        final PopupWindow mPopupWindow = displayPopupWindow(contentView, headView);
        layoutMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In guide mode the menu closes and the login dialog stays on screen in its place.
                if (jumpLogin()) {
                    mPopupWindow.dismiss();
                    return;
                }
                Intent intent = new Intent(getActivity(), ExchangeMemberActivity.class);
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                startActivityForResult(intent, REQ_CODE_EXCHANGE_MEMBER);
                mPopupWindow.dismiss();
            }
        });
        layoutGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BSGoalSettingsActivity.class);
                intent.putExtra("personIdNo", mUserManager.getPersonId());
                // The result comes back to onActivityResult under REQ_CODE_GOAL_SETTING with the
                // "value" and "pos" extras.
                startActivityForResult(intent, REQ_CODE_GOAL_SETTING);
                mPopupWindow.dismiss();
            }
        });
        layoutRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RemindInfoListsActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                mPopupWindow.dismiss();
            }
        });
        layoutSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncData();
                mPopupWindow.dismiss();
            }
        });
    }

    public BloodSugar getLastBS() {
        return lastBS;
    }

    /**
     * Queries the rows that fall between CalendarUtil's week start and week end for the current
     * member. It then returns the pager to the first tab and installs a fresh adapter before
     * announcing the new data.
     */
    private void showLastWeekBSData() throws JSONException{
        long startTime = CalendarUtil.getWeekStartTime();
        long endTime = CalendarUtil.getWeekEndTime();
        Logger.e("开始时间 " + sdf.format(startTime));
        Logger.e("结束时间 " + sdf.format(endTime));
        int personId = mUserManager.getPersonId();
        bloodSugars.clear();
        bloodSugars.addAll(mBSDBManager.queryByDuration(personId, startTime, endTime));
        viewPager.setCurrentItem(0);
        mViewPagerAdapter = new BSFragmentAdaper(getSupportFragmentManager());
        viewPager.setAdapter(mViewPagerAdapter);
        EventBus.getDefault().post(new ShowRecentWeekBSDatas());
    }
    public ArrayList<BloodSugar> getAllData() {
        return bloodSugars;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks need RESULT_OK, so a cancelled member switch or goal edit leaves everything
        // unchanged.
        if (requestCode == REQ_CODE_EXCHANGE_MEMBER && resultCode == RESULT_OK) {
            // The returned "personName" extra becomes the new title, and the member's local data is
            // shown before it is synced.
            setTitle(data.getStringExtra("personName"));
            showBSData();
            syncData();
        }
        if(requestCode == REQ_CODE_GOAL_SETTING&&resultCode==RESULT_OK){
            String value=data.getStringExtra("value");
            // If "pos" is absent it becomes -1. If "value" is empty the method returns without
            // saving; for example, value "6.1" with pos 0 calls setGoal(0, 6.1f).
            int pos=data.getIntExtra("pos",-1);
            if(TextUtils.isEmpty(value)){
                return;
            }
            Logger.e(pos+" 血糖目标 value "+value);
            // Float.parseFloat throws NumberFormatException if value is not numeric text.
            BSGoal.setGoal(pos,Float.parseFloat(value));
        }
    }

    private class BSFragmentAdaper extends FragmentPagerAdapter {

        public BSFragmentAdaper(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return BSFirstPageFragment.getInstance(position);
        }

        @Override
        public int getCount() {
            return Title.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Title[position];
        }


        /**
         * finishUpdate logs a NullPointerException from the base call and carries on, so the pager
         * does not crash the activity when it throws.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                Logger.e("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }

    }

    private class SyncSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // In guide mode a sync broadcast is ignored and the screen is not reloaded.
            if ("BSLocalNetSynchronizer.ACTION_SYNC_BS_SUCCESS".equals(intent.getAction())) {
                if (AppConfig.isGuideMode()) {
                    return;
                }
                showBSData();

            }
        }
    }

    private class LoginSuccessReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // On login the title switches from the guide-mode text to the logged-in person's name.
            if ("action_login_success".equals(intent.getAction())) {
                setTitle(mUserManager.getPersonName());
            }
        }
    }
}
