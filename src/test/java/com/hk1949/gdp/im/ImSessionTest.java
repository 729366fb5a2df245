/*
 * Checks what the IM layer does around a logged-in session: the IM user follows the account
 * through log-in, kick-off and token changes, and incoming messages raise notifications, the
 * message-tab badge and per-conversation unread counts. Messages are injected through EMClient's
 * chatManager().deliverIncomingMessage, and each test then reads the resulting state from
 * EMClient, the NotificationManager shadow, toasts or the MessageQuery from IMFactoryProxy.
 * settle() and waitFor() from ImTestCase give the app's asynchronous work time to finish before
 * the asserts run.
 */
package com.hk1949.gdp.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.base.AppConfig;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.gdp.push.MIPushReceiver;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IM session after log-in, new-message notification and badge, the push receiver. */
public class ImSessionTest extends ImTestCase {

    @Test
    public void logInConnectsImAndKickOffLogsOut() throws Exception {
        Person me = login("13900000001");
        // The IM user name is "person_" followed by the account's personIdNo.
        assertEquals("person_" + me.getPersonIdNo(), EMClient.getInstance().getCurrentUser());

        // MainActivity is set up first so a screen is running when the disconnect notices arrive.
        Robolectric.buildActivity(MainActivity.class).setup();
        // After this first disconnect code the account stays out of guide mode. Only the second
        // code below logs the user out, clears the IM user and opens the verify-code login screen.
        EMClient.getInstance().notifyDisconnected(207);
        settle(100);
        assertFalse(AppConfig.isGuideMode());

        EMClient.getInstance().notifyDisconnected(206);
        settle(100);
        assertEquals("该账号已在另一台设备登陆！", ShadowToast.getTextOfLatestToast());
        assertTrue(AppConfig.isGuideMode());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertTrue(startedSince(VerifyCodeLoginActivity.class));
    }

    /**
     * Drains the application's queue of started intents up to the first match, so later checks see
     * only intents started after that one.
     */
    private boolean startedSince(Class<?> cls) {
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (cls.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void refusedImPasswordIsRegisteredAgainWithNewToken() throws Exception {
        Person me = login("13900000002");
        String imUser = "person_" + me.getPersonIdNo();
        LogoutLoginProcessor.logout(app);
        // The IM side is left with the old token as this user's password, so logging in with
        // token-new reaches imUser only if the app registers it again.
        EMClient.getInstance().setUserPassword(imUser, "token-13900000002");

        server.store().setToken("token-new", me.getPersonIdNo());
        LogoutLoginProcessor.loginFromNetwork(app, "token-new", me);
        assertTrue(waitFor(() -> imUser.equals(EMClient.getInstance().getCurrentUser())));

        // acting for a family member, the app restarts after the token changed again
        Person member = new Person();
        // The current user becomes a different person, yet after the restart the IM session must
        // still belong to the account holder's imUser, not to the member's id.
        member.setPersonIdNo(me.getPersonIdNo() + 500);
        member.setPersonName("妈妈");
        com.hk1949.gdp.user.UserManager.getInstance().setCurrentUser(member);
        server.store().setToken("token-newer", me.getPersonIdNo());
        new com.hk1949.gdp.global.business.request.GlobalConfigRequester().setToken(app, "token-newer");
        EMClient.getInstance().logout(true, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> imUser.equals(EMClient.getInstance().getCurrentUser())));
    }

    @Test
    public void incomingMessageNotifiesAndBadgesMessagesTab() throws Exception {
        login("13900000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.tv_message_unread);
        assertEquals(View.GONE, badge.getVisibility());

        // Two messages from the same sender should give a badge of 2 but a single notification
        // that summarises one contact and two messages.
        EMMessage message = EMMessage.createTxtReceiveMessage("{\"type\":0,\"data\":\"您好\"}", "doctor_7");
        message.setAttribute("nickname", "王医生");
        EMClient.getInstance().chatManager().deliverIncomingMessage(message);
        EMClient.getInstance().chatManager().deliverIncomingMessage(
                EMMessage.createTxtReceiveMessage("{\"type\":0,\"data\":\"在吗\"}", "doctor_7"));
        settle(100);

        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notes = shadowOf(nm).getAllNotifications();
        assertEquals(1, notes.size());
        assertEquals("1个联系人发来2条消息", shadowOf(notes.get(0)).getContentText().toString());
        Intent open = shadowOf(notes.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notification reopens MainActivity with launch page 2.
        assertEquals(2, open.getIntExtra("key_launch_page", 0));
    }

    @Test
    public void medicationPushNotifiesAndOpensMedicines() throws Exception {
        login("13900000004");
        EMMessage push = EMMessage.createTxtReceiveMessage("服药提醒", "admin");
        // The push carries its title and type inside em_apns_ext; the notification shows that
        // title and opens the medicine screen.
        push.setAttribute("em_apns_ext", "{\"em_push_title\":\"该服药了\",\"extern\":{\"type\":5000}}");
        EMClient.getInstance().chatManager().deliverIncomingMessage(push);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("该服药了", shadowOf(note).getContentText().toString());
        assertEquals(MedicineActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        // The push is not counted as unread in the admin conversation.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("admin").getUnreadMsgCount());

        // The manifest must register MIPushReceiver for the push receive action inside this
        // package.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName()), 0);
        assertEquals(MIPushReceiver.class.getName(), receivers.get(0).activityInfo.name);
    }

    @Test
    public void unreadCountsAndLastMessagesPerDoctorTeamAndService() throws Exception {
        login("13900000005");
        EMClient.getInstance().chatManager().deliverIncomingMessage(
                EMMessage.createTxtReceiveMessage("{\"type\":0,\"data\":\"复诊\"}", "doctor_3"));
        // This message comes from doctor_4 but in group group9, so it counts for the group and not
        // for "4".
        EMMessage team = EMMessage.createTxtReceiveMessage("{\"type\":0,\"data\":\"团队通知\"}", "doctor_4");
        team.setChatType(EMMessage.ChatType.GroupChat);
        team.setTo("group9");
        EMClient.getInstance().chatManager().deliverIncomingMessage(team);
        EMClient.getInstance().chatManager().deliverIncomingMessage(
                EMMessage.createTxtReceiveMessage("您好，请问有什么可以帮您", "client01"));

        MessageQuery query = IMFactoryProxy.getInstance().getMessageQuery();
        assertEquals(3, query.getAllUnreadMessageNum(app));
        // Conversations are queried by the bare id after the "doctor_" prefix. The boolean after
        // the id marks a group conversation.
        assertEquals(1, query.getUnreadMessageNum(app, "3", false, false));
        assertEquals(1, query.getUnreadMessageNum(app, "group9", true, false));
        assertEquals(0, query.getUnreadMessageNum(app, "4", false, false));
        assertEquals(1, query.getCustomerServiceUnreadMessageNum(app));
        assertEquals("您好，请问有什么可以帮您", new String(query.getCustomerServiceLastMessage(app).getMessage()));
        assertEquals(HKMessage.Type.TEXT, query.getLastMessage(app, "3", false, false).getType());

        // a chat opened without the partner is refused
        Intent broken = new Intent(app, com.hk1949.gdp.im.easemob.HKEaseMobChatActivity.class).putExtra("key_chat_with", "doctor_3");
        assertTrue(Robolectric.buildActivity(com.hk1949.gdp.im.easemob.HKEaseMobChatActivity.class, broken).setup().get().isFinishing());
        assertEquals("HKEaseMobChatActivity\n启动参数缺失", ShadowToast.getTextOfLatestToast());
    }
}
