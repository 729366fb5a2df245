package com.hk1949.gdp.global.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.base.BaseActivity;
import com.hk1949.gdp.base.BaseApplication;
import com.hk1949.gdp.event.VersionUpdate;
import com.hk1949.gdp.fragment.DiscoveryFragment;
import com.hk1949.gdp.fragment.EducationFragment;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.fragment.MineFragment;
import com.hk1949.gdp.fragment.PreselectFragment;
import com.hk1949.gdp.fragment.ShoppingFragment;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.im.IM;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.im.OnIMListenerImpl;
import com.hk1949.gdp.topic.event.RefreshBottomNavigation;
import com.hk1949.gdp.utils.Logger;
import com.hk1949.gdp.utils.ToastUtil;
import com.hk1949.gdp.version.VersionHelper;
import com.hk1949.gdp.widget.VersionHintDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;

/**
 * The launcher: seven tabs shown in R.id.mainframe and picked in the bottom bar R.id.commonbottom:
 * 1 home, 2 messages, 3 education (info columns and topics), 4 shop, 5 mine, 6 discovery (ads,
 * diet columns, health info, exam knowledge), 7 native shop (class tree, search, cart). Messages
 * and mine need an account; in guide mode they offer the log-in instead.
 * <p>
 * Started with the extra "key_launch_page" (tab number, 1 to 7) or "index" (tab position, 0 to 6)
 * it opens that tab, also when it is already running (onNewIntent).
 * <p>
 * At start-up it restores what the saved state implies: the DEBUG switch, the session of a saved
 * token (guide mode off, IM signed in and listened to), and runs the version check once per
 * process.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_LAUNCH_PAGE = "key_launch_page";
    private static final String KEY_INDEX = "index";

    private static final int TAB_HOME = 1;
    private static final int TAB_MESSAGE = 2;
    private static final int TAB_EDUCATION = 3;
    private static final int TAB_SHOP = 4;
    private static final int TAB_MINE = 5;
    private static final int TAB_DISCOVERY = 6;
    private static final int TAB_PRESELECT = 7;

    private static final String STATE_TAB = "state_tab";
    private static final String FRAGMENT_TAG_PREFIX = "main_tab_";

    private final int[] tabViewIds = {R.id.tab_home, R.id.tab_message, R.id.tab_education,
            R.id.tab_shop, R.id.tab_mine, R.id.tab_discovery, R.id.tab_preselect};

    private LinearLayout commonbottom;
    private TextView tvMessageUnread;
    private int currentTab;

    private VersionHelper versionHelper;
    private VersionHintDialog versionHintDialog;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUnreadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        restoreSession();

        commonbottom = (LinearLayout) findViewById(R.id.commonbottom);
        tvMessageUnread = (TextView) findViewById(R.id.tv_message_unread);
        for (int id : tabViewIds) {
            findViewById(id).setOnClickListener(this);
        }

        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(messageReceiver, new IntentFilter(IM.ACTION_RECEIVE_MESSAGE));

        int tab = savedInstanceState == null ? TAB_HOME : savedInstanceState.getInt(STATE_TAB, TAB_HOME);
        setTabSelection(getLaunchTab(getIntent(), tab));

        checkVersionOnce();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setTabSelection(getLaunchTab(intent, currentTab));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUnreadMessages();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

    /**
     * "key_launch_page" counts tabs from 1, "index" from 0; without either the tab stays
     * defaultTab.
     */
    private int getLaunchTab(Intent intent, int defaultTab) {
        if (intent == null) {
            return defaultTab;
        }
        if (intent.hasExtra(KEY_LAUNCH_PAGE)) {
            return intent.getIntExtra(KEY_LAUNCH_PAGE, defaultTab);
        }
        if (intent.hasExtra(KEY_INDEX)) {
            return intent.getIntExtra(KEY_INDEX, defaultTab - 1) + 1;
        }
        return defaultTab;
    }

    /**
     * The saved DEBUG switch, and the saved log-in: a token means the user is signed in, so guide
     * mode ends and IM signs in again. The IM listener turns IM events into local broadcasts.
     */
    private void restoreSession() {
        Context app = getApplicationContext();
        GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
        BaseApplication.DEBUG = globalConfigRequester.isDebugMode(app);

        IM im = IMFactoryProxy.getInstance().getIMProxy(app);
        im.setOnIMListener(new OnIMListenerImpl(app));
        if (globalConfigRequester.getToken(app) != null) {
            AppConfig.setGuideMode(false);
            im.start();
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabViewIds.length; i++) {
            if (tabViewIds[i] == v.getId()) {
                setTabSelection(i + 1);
                return;
            }
        }
    }

    /**
     * Shows tab 1 to 7 (see TAB_*); other numbers show the home tab. Messages and mine ask to log
     * in first while in guide mode, and the tab stays as it was.
     */
    public void setTabSelection(int tab) {
        if (tab < TAB_HOME || tab > TAB_PRESELECT) {
            tab = TAB_HOME;
        }
        if ((tab == TAB_MESSAGE || tab == TAB_MINE) && refuseGuide()) {
            if (currentTab == 0) {
                setTabSelection(TAB_HOME);
            }
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = TAB_HOME; i <= TAB_PRESELECT; i++) {
            Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG_PREFIX + i);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.mainframe, createTabFragment(i), FRAGMENT_TAG_PREFIX + i);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        currentTab = tab;

        for (int i = 0; i < tabViewIds.length; i++) {
            findViewById(tabViewIds[i]).setSelected(i + 1 == tab);
        }
        // The shop hides the bar on some of its pages; every other tab shows it.
        commonbottom.setVisibility(View.VISIBLE);
    }

    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_MESSAGE:
                return new MessageFragment();
            case TAB_EDUCATION:
                return new EducationFragment();
            case TAB_SHOP:
                return new ShoppingFragment();
            case TAB_MINE:
                return new MineFragment();
            case TAB_DISCOVERY:
                return new DiscoveryFragment();
            case TAB_PRESELECT:
                return new PreselectFragment();
            case TAB_HOME:
            default:
                return new HomeFragment();
        }
    }

    /**
     * Posted by the education tab's topics: the bar hides while the comment input is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshBottomNavigation(RefreshBottomNavigation event) {
        if (currentTab == TAB_EDUCATION) {
            commonbottom.setVisibility(event.isHide() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The badge on the messages tab: all unread IM messages, hidden at 0 and in guide mode.
     */
    private void updateUnreadMessages() {
        if (tvMessageUnread == null) {
            return;
        }
        int unread = 0;
        if (!AppConfig.isGuideMode()) {
            try {
                unread = IMFactoryProxy.getInstance().getMessageQuery().getAllUnreadMessageNum(this);
            } catch (RuntimeException e) {
                Logger.e("MainActivity", "unread count not available: " + e);
            }
        }
        if (unread > 0) {
            tvMessageUnread.setText(unread > 99 ? "99+" : String.valueOf(unread));
            tvMessageUnread.setVisibility(View.VISIBLE);
        } else {
            tvMessageUnread.setVisibility(View.GONE);
        }
    }

    /**
     * Results of requests the activity itself started (e.g. the home tab's scanner, started
     * through getBaseActivity()) go to every tab fragment; fragment-started ones are routed by
     * the framework.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff0000) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * BaseActivity handles its own request (checkPermissionForAndroidM) and the framework routes
     * fragment-started ones; other requests the activity made go to every tab fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 21 && (requestCode & 0xffff0000) == 0) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    /**
     * Once per process (AppConfig.doneVersionCheck): asks the server for a newer version and
     * offers to download it.
     */
    private void checkVersionOnce() {
        if (AppConfig.doneVersionCheck) {
            return;
        }
        AppConfig.doneVersionCheck = true;
        versionHelper = new VersionHelper();
        versionHelper.setOnVersionUpdateListener(new VersionHelper.OnVersionUpdateListener() {
            @Override
            public void onVersionUpdate(VersionUpdate event) {
                if (event != null && event.shouldAlert && !isFinishing()) {
                    showVersionHint(event);
                }
            }
        });
        versionHelper.doVersionCheck();
    }

    private void showVersionHint(final VersionUpdate event) {
        versionHintDialog = new VersionHintDialog(this, R.style.dialog_warn);
        versionHintDialog.setTextViewContent("发现新版本：" + event.newVersionCode + "\n更新内容:\n" + event.updateDesc);
        versionHintDialog.setCancelable(false);
        versionHintDialog.setChoiceTwoListener("立即升级", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionHintDialog.dismiss();
                if (!versionHelper.isHttpUrl(event.url)) {
                    ToastUtil.showToast(MainActivity.this, "无效的下载地址");
                    return;
                }
                try {
                    if (versionHelper.downloadNewVersion(MainActivity.this, event) == VersionHelper.INVALID_DOWNLOAD_ID) {
                        ToastUtil.showToast(MainActivity.this, "系统下载服务已经被禁用，请开启！");
                    }
                } catch (IOException e) {
                    ToastUtil.showToast(MainActivity.this, "SD卡不可用！");
                }
            }
        });
        versionHintDialog.setChoiceOneButton("残忍拒绝", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionHintDialog.dismiss();
            }
        });
        versionHintDialog.show();
    }
}
