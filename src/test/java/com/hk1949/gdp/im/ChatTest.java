/*
 * Tests the doctor, team and customer-service chats through the app's IM proxy and the chat SDK's
 * client. Each chat is opened with IMFactoryProxy, as the app opens it. The started intent is read
 * from the application or from the starting screen and built into the next activity. Picker
 * screens for patient info, reports and clouds return results, which answer() and receiveResult()
 * hand back up the chain. The test then parses the JSON body of the conversation's last message.
 * Incoming messages and calls are pushed in through the chat and call managers.
 */
package com.hk1949.gdp.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.assessment.business.request.AssessRequester;
import com.hk1949.gdp.assessment.business.response.OnCommitAssessOrderListener;
import com.hk1949.gdp.assessment.data.model.AssessOrder;
import com.hk1949.gdp.assessment.data.model.AssessResult;
import com.hk1949.gdp.assessment.ui.activity.AssessReportActivity;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.followup.ui.activity.NewFollowPlanActivity;
import com.hk1949.gdp.im.data.model.ChatPerson;
import com.hk1949.gdp.im.easemob.HKEaseMobAudioCallActivity;
import com.hk1949.gdp.im.easemob.HKEaseMobChatActivity;
import com.hk1949.gdp.im.easemob.HKEaseMobChatFragment;
import com.hk1949.gdp.im.easemob.HKEaseMobVideoCallActivity;
import com.hk1949.gdp.im.extend.cloud.ui.activity.PresentCloudActivity;
import com.hk1949.gdp.im.extend.patientinfo.ui.activity.PatientBasicInfoActivity;
import com.hk1949.gdp.im.extend.report.ui.activity.PhysicalReportMsgActivity;
import com.hk1949.gdp.physicalexam.ui.activity.DisplayPaperReportActivity;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat with a doctor, a team or customer service; calls; patient info, report,
 * Clouds sent in chat; a follow-up plan the doctor sent.
 */
public class ChatTest extends ImTestCase {

    /**
     * Set by login() at the start of each test; sent messages and server records are matched
     * against its person id.
     */
    private Person me;

    /**
     * A chat partner with person id 1, whose name the chat title and the call screen are checked
     * against.
     */
    private static ChatPerson doctor() {
        ChatPerson doctor = new ChatPerson();
        doctor.setPersonId("1");
        doctor.setNickname("王建国");
        return doctor;
    }

    /** The chat opened the way the app opens it (IM.startTextSingleChat), as a user sees it. */
    private HKEaseMobChatActivity openChat(String with, ChatPerson person) {
        // Starting a chat queues the intent on the application, and started() then takes it from
        // there.
        IMFactoryProxy.getInstance().getIMProxy(app).startTextSingleChat(with, person, true);
        return started(HKEaseMobChatActivity.class).get();
    }

    /**
     * For screens started from the application context: the next intent there must name cls, and
     * setup() runs create, start and resume.
     */
    private <T extends Activity> ActivityController<T> started(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * Same as started(), but for screens started by a given activity, whose own shadow holds the
     * intent.
     */
    private <T extends Activity> ActivityController<T> startedBy(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static HKEaseMobChatFragment fragment(HKEaseMobChatActivity chat) {
        // The chat UI is the fragment placed in R.id.container.
        return (HKEaseMobChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static ListView messages(HKEaseMobChatActivity chat) {
        // The message list is found by its type inside the fragment's view.
        return Views.find(fragment(chat).getView(), ListView.class);
    }

    private static List<String> shown(HKEaseMobChatActivity chat) {
        ListView list = messages(chat);
        List<String> texts = new java.util.ArrayList<>();
        // Each row is built through the adapter with no view to reuse, so rows that are off screen
        // are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(Views.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    private static EMMessage last(String conversation) {
        // Reads the newest message of the named conversation from the chat client.
        return EMClient.getInstance().chatManager().getConversation(conversation).getLastMessage();
    }

    private static String body(EMMessage message) {
        // Works only for text messages; any other body type fails the cast.
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    /** An action of the chat's extra grid, shown by "+" as the user opens it. */
    private static void extra(HKEaseMobChatActivity chat, String action) {
        // The extra grid is shown by tapping "+" first, and its actions are then clicked by their
        // label.
        Views.click(fragment(chat).getView(), "+");
        Views.click(fragment(chat).getView(), action);
    }

    /** Hands the result of a screen the chat started back to the chat, as the system does. */
    private static void answer(HKEaseMobChatActivity chat, Activity child) {
        // Takes the chat's pending for-result request and delivers the child's result code and
        // intent to it; the child must have set its result first.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void textChatWithDoctorGoesOutIsRecordedAndRepliesShow() throws Exception {
        me = login("13900000011");
        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        View root = fragment(chat).getView();
        Views.find(root, EditText.class).setText("最近总是头疼");
        // Clicking the send label posts the typed text.
        Views.click(root, "发送");

        EMMessage sent = last("doctor_1");
        // The sender is "person_" followed by the user's id.
        assertEquals("person_" + me.getPersonIdNo(), sent.getFrom());
        // The text is sent wrapped in a JSON body whose data field holds the words.
        assertEquals("最近总是头疼", new JSONObject(body(sent)).getString("data"));
        // Sending also records the chat on the server, together with the partner and the chat
        // type.
        assertTrue(waitFor(() -> !server.store().rows("chatRecord").isEmpty()));
        Map<String, Object> record = server.store().rows("chatRecord").get(0);
        assertEquals("doctor_1", record.get("to"));
        assertEquals("chat", record.get("chat_type"));

        EMClient.getInstance().chatManager().deliverIncomingMessage(
                EMMessage.createTxtReceiveMessage("{\"type\":0,\"data\":\"多休息，按时吃药\"}", "doctor_1"));
        settle(50);
        assertEquals("王建国", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
        List<String> texts = shown(chat);
        assertTrue(texts.toString(), texts.contains("最近总是头疼") && texts.contains("多休息，按时吃药"));
        // The reply arrives while the chat is open, so the conversation keeps no unread count.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("doctor_1").getUnreadMsgCount());
    }

    @Test
    public void teamAndCustomerServiceChats() throws Exception {
        me = login("13900000012");
        java.util.ArrayList<ChatPerson> team = new java.util.ArrayList<>();
        team.add(doctor());
        IMFactoryProxy.getInstance().getIMProxy(app).startTextGroupChat(doctor(), "group88", true, team, "王建国");
        HKEaseMobChatActivity group = started(HKEaseMobChatActivity.class).get();
        // The group title is the given name followed by 团队 (team).
        assertEquals("王建国团队", ((TextView) group.findViewById(R.id.tv_title)).getText().toString());
        Views.find(fragment(group).getView(), EditText.class).setText("大家好");
        Views.click(fragment(group).getView(), "发送");
        // Messages in the group conversation have the group chat type.
        assertEquals(EMMessage.ChatType.GroupChat, last("group88").getChatType());
        // A group chat's extra grid offers no 彩云 (cloud) gift, and Views.text gives null when no
        // view shows that text.
        assertNull(Views.text(fragment(group).getView(), "彩云"));

        IMFactoryProxy.getInstance().getIMProxy(app).startCustomerServiceTextSingleChat("client01", doctor());
        HKEaseMobChatActivity service = started(HKEaseMobChatActivity.class).get();
        Views.find(fragment(service).getView(), EditText.class).setText("订单有问题");
        Views.click(fragment(service).getView(), "发送");
        EMMessage asked = last("client01");
        // For customer service the body is the plain text, not the JSON wrapper.
        assertEquals("订单有问题", body(asked));
        // The weichat attribute marks the message as coming from a visitor.
        assertTrue(asked.getStringAttribute("weichat", "").contains("visitor"));
    }

    @Test
    public void serviceRatingInviteIsAnsweredAndMonitorRowIsForDoctors() throws Exception {
        me = login("13900000018");
        IMFactoryProxy.getInstance().getIMProxy(app).startCustomerServiceTextSingleChat("client01", doctor());
        HKEaseMobChatActivity service = started(HKEaseMobChatActivity.class).get();
        EMMessage invite = EMMessage.createTxtReceiveMessage("请对本次服务进行评价", "client01");
        // The weichat attribute carries an inviteEnquiry control with a session id and an invite
        // id, which turns the row into a rating form.
        invite.setAttribute("weichat", "{\"ctrlType\":\"inviteEnquiry\",\"ctrlArgs\":{\"serviceSessionId\":\"s1\",\"inviteId\":7}}");
        EMClient.getInstance().chatManager().deliverIncomingMessage(invite);
        settle(50);
        ListView list = messages(service);
        View row = shownRow(list, 0);
        android.widget.RadioGroup stars = (android.widget.RadioGroup) row.findViewById(R.id.rg_pingjia);
        // The first rating choice is picked before the commit.
        stars.getChildAt(0).performClick();
        row.findViewById(R.id.tv_commit).performClick();
        // The commit flags the invite message itself with isPJ.
        assertTrue(invite.getBooleanAttribute("isPJ", false));
        // No reply message is added, so the conversation still holds only the invite.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("client01").getAllMessages().size());
        // Rebuilt from data, the row now shows 已评价 (rated).
        assertEquals("已评价", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_commit)).getText().toString());

        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        extra(chat, "健康监测");
        JSONObject sent = new JSONObject(body(last("doctor_1")));
        // The monitor card is sent as type 12, with the user's id as its content.
        assertEquals(12, sent.getInt("type"));
        assertEquals(String.valueOf(me.getPersonIdNo()), sent.getJSONObject("data").getString("content"));
        ListView rows = messages(chat);
        View monitor = shownRow(rows, 0);
        // The card row offers 点击查看 (tap to view).
        assertTrue(Views.texts(monitor).contains("点击查看"));
        monitor.performClick();
        // For a patient, tapping the card only shows a toast saying that only doctors may view it.
        assertEquals("仅支持医生端查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void patientInfoIsShownAndSentToDoctor() throws Exception {
        me = login("13900000013");
        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        extra(chat, "患者情况");
        PatientBasicInfoActivity info = startedBy(chat, PatientBasicInfoActivity.class).get();
        ListView list = (ListView) info.findViewById(R.id.lv_patient_info);
        // The info list fills from the server, so the test waits until it has rows.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        View section = list.getAdapter().getView(0, null, list);
        assertEquals("基本信息", ((TextView) section.findViewById(R.id.tv_info_title)).getText().toString());
        ListView details = (ListView) section.findViewById(R.id.lv_info_content);
        // The first detail line is the name, which for this login reads as its phone number.
        assertEquals("姓名：13900000013", ((TextView) details.getAdapter().getView(0, null, details)).getText().toString());

        // The top-right action sets the info screen's result, and answer() passes that result on
        // to the chat.
        info.findViewById(R.id.fl_right).performClick();
        answer(chat, info);
        JSONObject sent = new JSONObject(body(last("doctor_1")));
        // Patient info goes out as type 10, with the user's id as content.
        assertEquals(10, sent.getInt("type"));
        assertEquals(String.valueOf(me.getPersonIdNo()), sent.getJSONObject("data").getString("content"));
        // The chat then shows the card with 基本情况 (basic situation).
        assertTrue(shown(chat).contains("基本情况"));
    }

    @Test
    public void examReportIsPickedSentAndOpenedFromChat() throws Exception {
        me = login("13900000014");
        // A birth date is set and saved on the main user before the report list is opened.
        me.setDateOfBirth(315504000000L);
        com.hk1949.gdp.user.UserManager.getInstance().saveMainUser(me);
        Map<String, Object> report = new HashMap<>();
        report.put("personIdNo", me.getPersonIdNo());
        report.put("dataSource", "2");
        report.put("hospitalName", "第一人民医院");
        report.put("physicalDate", System.currentTimeMillis());
        report.put("itemInfos", new java.util.ArrayList<>());
        // insert returns the stored row, and the sent message must carry that row's visitIdNo.
        int visitId = ((Number) server.store().insert("report", "visitIdNo", report).get("visitIdNo")).intValue();

        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        extra(chat, "体检报告");
        PhysicalReportMsgActivity pick = startedBy(chat, PhysicalReportMsgActivity.class).get();
        ListView list = Views.find(pick.findViewById(R.id.listview), ListView.class);
        // Waits until the list has at least one real row besides its header and footer views.
        assertTrue(waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        shownRow(list, 0).findViewById(R.id.tv_look_report).performClick();

        DisplayPaperReportActivity paper = startedBy(pick, DisplayPaperReportActivity.class).get();
        paper.findViewById(R.id.fl_right).performClick();
        // Results pass in two steps: the paper report answers the picker, then the picker answers
        // the chat.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent,
                shadowOf(paper).getResultCode(), shadowOf(paper).getResultIntent());
        answer(chat, pick);

        JSONObject sent = new JSONObject(body(last("doctor_1")));
        // Reports are sent as type 11, with the visit id as content.
        assertEquals(11, sent.getInt("type"));
        assertEquals(String.valueOf(visitId), sent.getJSONObject("data").getString("content"));

        ListView messages = messages(chat);
        // Taps the newest message, which is the report card.
        shownRow(messages, messages.getAdapter().getCount() - 1).performClick();
        assertTrue(waitFor(() -> {
            // Peeks rather than pops, so the intent stays queued for the read after the wait.
            Intent next = shadowOf(chat).peekNextStartedActivity();
            return next != null && DisplayPaperReportActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        // The report screen is opened for the same visit id.
        assertEquals(visitId, shadowOf(chat).getNextStartedActivity().getIntExtra("visitIdNo", 0));
    }

    @Test
    public void assessmentReportIsPickedSentAndOpenedFromChat() throws Exception {
        me = login("13900000019");
        me.setDateOfBirth(315504000000L);
        com.hk1949.gdp.user.UserManager.getInstance().saveMainUser(me);
        AssessOrder order = new AssessOrder();
        order.setPersonIdNo(me.getPersonIdNo());
        order.setAssessType(1);
        AssessOrder.Answer answer = new AssessOrder.Answer();
        answer.setFactorIdNo(1);
        answer.setFactorAnswer("2");
        order.setAnswerList(java.util.Collections.singletonList(answer));
        // Commits an assessment through the requester; the callbacks do nothing, and the test
        // waits for the report row on the server instead.
        new AssessRequester().assessOrderCommit(com.hk1949.gdp.user.UserManager.getInstance().getToken(), order,
                new OnCommitAssessOrderListener() {
                    @Override
                    public void onCommitAssessOrderSuccess(AssessResult result) {
                    }

                    @Override
                    public void onCommitAssessOrderFail(Exception e) {
                    }
                });
        assertTrue(waitFor(() -> server.store().rows("report").size() == 1));
        // The new report's visit id, which the sent card must carry.
        int visitId = ((Number) server.store().rows("report").get(0).get("visitIdNo")).intValue();

        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        extra(chat, "体检报告");
        PhysicalReportMsgActivity pick = startedBy(chat, PhysicalReportMsgActivity.class).get();
        ListView list = Views.find(pick.findViewById(R.id.listview), ListView.class);
        assertTrue(waitFor(() -> list.getAdapter() != null
                && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount()));
        shownRow(list, 0).findViewById(R.id.tv_look_report).performClick();

        // An assessment report opens the assessment screen rather than the paper report screen.
        AssessReportActivity report = startedBy(pick, AssessReportActivity.class).get();
        report.findViewById(R.id.fl_right).performClick();
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent,
                shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        answer(chat, pick);

        JSONObject sent = new JSONObject(body(last("doctor_1")));
        assertEquals(11, sent.getInt("type"));
        assertEquals(String.valueOf(visitId), sent.getJSONObject("data").getString("content"));
        ListView messages = messages(chat);
        shownRow(messages, messages.getAdapter().getCount() - 1).performClick();
        assertTrue(waitFor(() -> {
            Intent next = shadowOf(chat).peekNextStartedActivity();
            return next != null && AssessReportActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        // Here the id travels under KEY_ASSESS_REPORT_ID.
        assertEquals(visitId, shadowOf(chat).getNextStartedActivity().getIntExtra(AssessReportActivity.KEY_ASSESS_REPORT_ID, 0));
    }

    @Test
    public void cloudsAreGivenToDoctorInChat() throws Exception {
        me = login("13900000015");
        for (Map<String, Object> p : server.store().rows("person")) {
            if (((Number) p.get("personIdNo")).intValue() == me.getPersonIdNo()) {
                // Gives this person 10 clouds by editing the server's person row directly.
                p.put("cloudNum", 10);
            }
        }
        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        extra(chat, "彩云");
        PresentCloudActivity cloud = startedBy(chat, PresentCloudActivity.class).get();
        EditText count = (EditText) cloud.findViewById(R.id.et_cloud_count);
        count.setText("0");
        cloud.findViewById(R.id.btn_next).performClick();
        // A count of zero is treated as no amount entered.
        assertEquals("请输入赠送的彩云个数", ShadowToast.getTextOfLatestToast());

        // 20 is more than the 10 held, so after the confirm the server refuses and the screen
        // stays open.
        count.setText("20");
        cloud.findViewById(R.id.btn_next).performClick();
        Views.clickInDialog("确定");
        assertTrue(waitFor(() -> "彩云余额不足".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(cloud.isFinishing());

        // 3 out of the 10 held, sent with a message, succeeds.
        count.setText("3");
        ((EditText) cloud.findViewById(R.id.et_content)).setText("谢谢王医生");
        cloud.findViewById(R.id.btn_next).performClick();
        Views.clickInDialog("确定");
        assertTrue(waitFor(cloud::isFinishing));
        // Exactly one gift is recorded on the server.
        assertEquals(1, server.store().rows("cloudRecord").size());
        answer(chat, cloud);
        JSONObject sent = new JSONObject(body(last("doctor_1")));
        // The gift card is type 5, titled with the message and holding the count 3 as a number.
        assertEquals(5, sent.getInt("type"));
        assertEquals("谢谢王医生", sent.getJSONObject("data").getString("title"));
        assertEquals(3.0, sent.getJSONObject("data").getDouble("cloudNum"), 0);
    }

    @Test
    public void followUpPlanFromDoctorOpensItsDetails() throws Exception {
        me = login("13900000016");
        Map<String, Object> step = new HashMap<>();
        step.put("followupId", "55");
        step.put("followupStart", "出院后");
        step.put("timeInterval", 7);
        step.put("intervalUnits", "天");
        step.put("content", "复查血压");
        // A plan step for follow-up 55, stored with no key column.
        server.store().insert("followupDetail", null, step);

        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        EMClient.getInstance().chatManager().deliverIncomingMessage(EMMessage.createTxtReceiveMessage(
                "{\"type\":9,\"data\":{\"title\":\"高血压随访\",\"content\":\"55\"}}", "doctor_1"));
        settle(50);
        ListView messages = messages(chat);
        assertTrue(shown(chat).contains("高血压随访"));
        shownRow(messages, 0).performClick();

        NewFollowPlanActivity plan = startedBy(chat, NewFollowPlanActivity.class).get();
        assertEquals("高血压随访", ((TextView) plan.findViewById(R.id.et_plan_name)).getText().toString());
        // All three switches show as off.
        assertTrue(Views.texts(plan.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("提醒医生：关", "提醒患者：关", "患者可见：关")));
        ListView steps = (ListView) plan.findViewById(R.id.lv_service_plan);
        assertTrue(waitFor(() -> steps.getAdapter().getCount() == 1));
        List<String> texts = Views.texts(steps.getAdapter().getView(0, null, steps));
        // The row shows the interval with its unit, 7 and 天 joined, along with the step content.
        assertTrue(texts.toString(), texts.contains("7天") && texts.contains("复查血压"));
        // The plan's own start (each row holds another tv_plan_day), next after tv_first_date.
        ViewGroup form = (ViewGroup) steps.getParent();
        TextView day = (TextView) form.getChildAt(form.indexOfChild(plan.findViewById(R.id.tv_first_date)) + 1);
        // The id check makes sure the neighbour found by position is the day field.
        assertEquals(R.id.tv_plan_day, day.getId());
        assertEquals("出院后", day.getText().toString());
        assertSeen(day);
        for (int id : new int[]{R.id.btn_remind_doctor, R.id.btn_remind_patient, R.id.btn_visible_to_patient}) {
            assertSeen(plan.findViewById(id));
        }
    }

    @Test
    public void videoCallThatCannotBePlacedClosesItsScreen() throws Exception {
        me = login("13900000020");
        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        EMClient.getInstance().logout(true, null); // the chat server is not reachable now
        chat.findViewById(R.id.fl_right).performClick();
        // The top-right button opens a menu popup, and the video call is chosen from it.
        Views.click(shadowOf(app).getLatestPopupWindow().getContentView(), "视频通话");
        HKEaseMobVideoCallActivity video = started(HKEaseMobVideoCallActivity.class).get();
        // The call cannot be placed, so the video screen is already finishing right after setup.
        assertTrue(video.isFinishing());
    }

    @Test
    public void audioCallOutAndVideoCallIn() throws Exception {
        me = login("13900000017");
        HKEaseMobChatActivity chat = openChat("doctor_1", doctor());
        chat.findViewById(R.id.fl_right).performClick();
        Views.click(shadowOf(app).getLatestPopupWindow().getContentView(), "语音通话");
        HKEaseMobAudioCallActivity audio = started(HKEaseMobAudioCallActivity.class).get();
        TextView state = (TextView) audio.findViewById(R.id.call_state);
        // An outgoing call first shows 等待对方接听 (waiting for the other side to answer).
        assertEquals("等待对方接听", state.getText().toString());
        // The far side's answer turns the state to 接通成功 (connected).
        EMClient.getInstance().callManager().remoteAnswer();
        settle(50);
        assertEquals("接通成功", state.getText().toString());
        audio.findViewById(R.id.gungup).performClick();
        settle(50);
        // Hanging up leaves no call session and closes the screen.
        assertNull(EMClient.getInstance().callManager().getCurrentCallSession());
        assertTrue(audio.isFinishing());

        // An incoming video call from doctor_1.
        EMClient.getInstance().callManager().receiveCall("doctor_1", true, "");
        settle(50);
        Intent incoming = shadowOf(app).getNextStartedActivity();
        assertEquals(HKEaseMobVideoCallActivity.class.getName(), incoming.getComponent().getClassName());
        // The incoming-call intent carries key_video_type 1.
        assertEquals(1, incoming.getIntExtra("key_video_type", 0));
        HKEaseMobVideoCallActivity video = Robolectric.buildActivity(HKEaseMobVideoCallActivity.class, incoming).setup().get();
        // The caller is shown by name.
        assertTrue(waitFor(() -> Views.texts(video.getWindow().getDecorView()).contains("王建国")));
        // Answering connects the call.
        video.findViewById(R.id.answer).performClick();
        settle(50);
        assertEquals("接通成功", ((TextView) video.findViewById(R.id.call_state)).getText().toString());
        // A hang-up from the far side closes the screen.
        EMClient.getInstance().callManager().remoteHangup(EMCallStateChangeListener.CallError.ERROR_NONE);
        settle(50);
        assertTrue(video.isFinishing());
    }
}
