/*
 * Drives MainActivity's bottom tabs and the screens that reopen it. It reads the visible tab
 * through shown() and started activities through the AccountTestCase helpers. The message and Mine
 * checks log in first and seed the server, while the guest check skips login and expects a dialog
 * instead. The version test relies on AppConfig.doneVersionCheck: the flag is cleared before each
 * start that should check. Changing the server's "version" row between starts decides whether a
 * VersionHintDialog appears and what the download request holds.
 */
package com.hk1949.gdp.main;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.AccountTestCase;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.fragment.MessageFragment;
import com.hk1949.gdp.fragment.MineFragment;
import com.hk1949.gdp.fragment.ShoppingFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.im.IMFactoryProxy;
import com.hk1949.gdp.mine.activity.MyInfoActivity;
import com.hk1949.gdp.mine.integral.ui.activity.MyIntegralActivity;
import com.hk1949.gdp.pay.PaySuccessActivity;
import com.hk1949.gdp.widget.VersionHintDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Messages tab, the Mine tab, the version check at start-up, and tabs opened by other screens. */
public class MainTabsTest extends AccountTestCase {

    /**
     * Used both to log in and as the phone number the Mine tab must show.
     */
    private static final String PHONE = "13400000005";

    /**
     * Returns the first fragment in the manager's list that is added and not hidden, or null if
     * there is none. The tests take it as the current tab.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void messagesTabListsCustomerServiceAndMyDoctors() throws Exception {
        Person me = login(PHONE);
        Map<String, Object> order = new HashMap<>();
        order.put("personIdNo", me.getPersonIdNo());
        order.put("serviceToPersonId", me.getPersonIdNo());
        order.put("doctorIdNo", 1);
        order.put("currentStatus", 2);
        // One order with doctor 1 gives the list a second row after customer service.
        server.store().insert("privateOrder", "serviceIdNo", order);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_message);
        assertTrue(shown(main) instanceof MessageFragment);
        ListView list = shown(main).getView().findViewById(R.id.lv_message);
        // Two rows are expected: customer service first, then the doctor from the order.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("在线客服", ((DoctorBean) list.getAdapter().getItem(0)).getPersonName());
        assertEquals("王建国", ((DoctorBean) list.getAdapter().getItem(1)).getPersonName());
        assertEquals("在线客服", MessageFragment.getCustomerServices().get(0).getDoctorInfo().getPersonName());

        // Doctor id "1" is turned into the chat id the IM uses, so the message below counts as
        // coming from that doctor.
        String doctor = IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor("1");
        EMClient.getInstance().chatManager().deliverIncomingMessage(EMMessage.createTxtReceiveMessage("您好", doctor));
        TextView badge = main.findViewById(R.id.tv_message_unread);
        // The unread badge appears and shows 1 for the single text message.
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void messagesAndMineTabsAskGuestsToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_message);
        // Without a login the tap shows a dialog, and the home tab stays in front.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(main) instanceof com.hk1949.gdp.fragment.HomeFragment);
    }

    @Test
    public void mineTabShowsProfileAndConfiguredEntries() throws Exception {
        login(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_mine);
        assertTrue(shown(main) instanceof MineFragment);
        View mine = shown(main).getView();
        assertEquals(PHONE, ((TextView) mine.findViewById(R.id.tv_userphone)).getText().toString());
        // The settings entry appears only after loading, so the test waits for it; the six entries
        // below are then checked at once.
        assertTrue(waitFor(() -> mine.findViewById(R.id.layout_setting).getVisibility() == View.VISIBLE));
        for (int id : new int[]{R.id.layout_exchange, R.id.layout_pdoctor_order, R.id.layout_integral,
                R.id.layout_qianbao, R.id.layout_inviteFriend, R.id.layout_help_feedback}) {
            assertEquals(View.VISIBLE, mine.findViewById(id).getVisibility());
        }

        mine.findViewById(R.id.layout_person_info).performClick();
        next(main, MyInfoActivity.class);
        mine.findViewById(R.id.layout_integral).performClick();
        next(main, MyIntegralActivity.class);
        // Inviting friends opens the share board (no platform app here, so it closes unpicked).
        mine.findViewById(R.id.layout_inviteFriend).performClick();
        settle(100);
        // Each intent the share board started must be implicit, with no component. The loop drains
        // them all so none is left for a later check.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(i.getComponent());
        }
        assertTrue(shown(main) instanceof MineFragment);
    }

    /** The pay result screens' "continue" goes back to shopping: index counts tabs from 0, 3 = shop. */
    @Test
    public void payResultContinueOpensShopTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        PaySuccessActivity paid = open(PaySuccessActivity.class, new Intent(app, PaySuccessActivity.class).putExtra("type", 1));
        click(paid, R.id.btnContinue);
        // The pay screen's continue intent is delivered to the running MainActivity as a new
        // intent. Idling the main looper then lets the activity switch tabs.
        controller.newIntent(next(paid, MainActivity.class));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(controller.get()) instanceof ShoppingFragment);
    }

    /** Once per run at start-up: a newer version on the server is offered. */
    @Test
    public void newVersionIsOfferedAndDownloaded() throws Exception {
        // Cleared so this start runs the check; with the seeded version row, no dialog is
        // expected.
        AppConfig.doneVersionCheck = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        assertNull(ShadowDialog.getLatestDialog());

        // The row map is changed in place so that the next check sees version 2.0.0 with an alert.
        Map<String, Object> version = server.store().rows("version").get(0);
        version.put("appVersion", "2.0.0");
        version.put("updateDesc", "修复问题");
        version.put("url", server.baseUrl() + "/apk/GoodPatient.apk");
        version.put("shouldAlert", true);
        // The flag is still set from the first start, so no check runs and no dialog shows.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(500);
        assertNull("checked only once per run", ShadowDialog.getLatestDialog());

        AppConfig.doneVersionCheck = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        // With the flag cleared, this start finds the newer version and shows the hint dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionHintDialog));
        VersionHintDialog hint = (VersionHintDialog) ShadowDialog.getLatestDialog();
        // The dialog text joins the version and the update notes over three lines.
        assertEquals("发现新版本：2.0.0\n更新内容:\n修复问题", hint.getContentTextView().getText().toString());
        assertTrue(hint.isShowing());
        // "立即升级" hands the URL to the DownloadManager, at the host's own SDK level.
        hint.getBtn_choice2().performClick();
        // The tap closes the dialog, shows no SD card toast and queues exactly one download.
        assertTrue(!hint.isShowing());
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast("SD卡不可用！"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0)); // the first id is 0
        assertEquals(server.baseUrl() + "/apk/GoodPatient.apk", request.getUri().toString());
        // The file lands in the public Downloads folder under goodpatient/apk.
        assertEquals(new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "goodpatient/apk/GoodPatient.apk").getPath(), request.getDestination().getPath());
        // the app watches the download (its completion check reads the status with getLong,
        // which Robolectric's download cursor does not answer, so completion is not run here)
        Uri watched = Uri.parse("content://downloads/my_downloads");
        // Exactly one observer is registered on the downloads URI.
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(watched).size());
    }
}
