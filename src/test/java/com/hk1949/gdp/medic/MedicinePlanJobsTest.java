/*
 * Robolectric tests for the medication plan screens, using the same AppTestCase server store,
 * login, waitFor and settle helpers. A @Before step re-enables ButterKnife's static click flag
 * before each test runs. Helpers find views by their exact text, filter medicationRecord rows to
 * one person, walk the add-drug flow through the dictionary and its amount dialog, and turn a
 * nearby-drugstore visit into one comparable string. The tests cover taking and skipping planned
 * doses, the points row that follows, adding a record, reading a lone decimal point as a dose,
 * listing, editing, adding and deleting reminders, the history web page, drugstores at two
 * positions, and a search that survives stop and restart.
 */
package com.hk1949.gdp.medic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineAddActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineDictionaryActivity;
import com.hk1949.gdp.home.medicine.ui.activity.AddMedicineRemindActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineRecordActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineRemindActivity;
import com.hk1949.gdp.home.medicine.ui.activity.NearDrugstoreActivity;
import com.hk1949.gdp.home.medicine.data.model.DrugBean;
import com.hk1949.gdp.home.medicine.data.model.MedicineRemindBean;
import com.hk1949.gdp.home.medicine.ui.dialog.DrugsDialog;
import com.hk1949.gdp.home.medicine.ui.fragment.DrugsListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Today's medication plan, add a record from the dictionary, manage reminders, history page, nearby drugstores. */
public class MedicinePlanJobsTest extends AppTestCase {

    /**
     * ButterKnife's bound views take one click per looper turn (a static flag set back by a posted
     * task); a test that ended right after such a click leaves it unset for the next test.
     */
    @Before
    public void clicksEnabled() {
        // The flag is set through reflection before any activity exists. Within a test, two bound
        // clicks still need a settle between them, as the form steps below do.
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // Matches the whole text exactly, after toString. The search is depth-first in child
        // order, so the first match wins. It returns null when the text is absent, and a caller
        // that clicks the result then fails with a NullPointerException.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Both ids go through String.valueOf, so a stored 12 and "12" match alike; rows keep their
     * store order.
     */
    private List<Map<String, Object>> records(int personIdNo) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : server.store().rows("medicationRecord")) {
            if (String.valueOf(personIdNo).equals(String.valueOf(r.get("personIdNo")))) {
                out.add(r);
            }
        }
        return out;
    }

    /** 添加药品 on a form: the dictionary's first drug, with this amount; answers the dictionary screen. */
    private static MedicineDictionaryActivity pickDrug(Activity form, String amount) throws InterruptedException {
        // Opens the form's drug picker and builds the dictionary from the intent that was started
        // for a result. It waits for the drug list, taps the first drug, types the amount into the
        // dialog, and confirms with the dialog's second button. The dictionary is returned because
        // the caller must deliver its result intent back to the form itself.
        form.findViewById(R.id.layout_AddMedic).performClick();
        Intent dictIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        MedicineDictionaryActivity dict = Robolectric.buildActivity(MedicineDictionaryActivity.class, dictIntent).setup().get();
        ListView drugs = ((PullToRefreshListView) dict.findViewById(R.id.ptrListView)).getRefreshableView();
        assertTrue(waitFor(() -> MedicJobsTest.rows(drugs) != null && MedicJobsTest.rows(drugs).getCount() > 0));
        shownRow(drugs, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText(amount);
        ((DrugsDialog) dialog).getBtn_choice2().performClick();
        return dict;
    }

    @Test
    public void takeADoseWithASideEffectSkipAnotherAndGetCashback() throws Exception {
        Person me = login("13900000601");
        // t1 is now and t2 ten minutes later. If adding ten minutes crosses midnight, for example
        // 23:55 becoming 00:05, the day differs and t2 falls back to t1, so only one time is used.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 10);
        Calendar dayStart = Calendar.getInstance();
        // two times today that are within the next half hour (the plan refuses doses more than 30 minutes early)
        String t1 = new SimpleDateFormat("HH:mm").format(new Date());
        String t2 = new SimpleDateFormat("HH:mm").format(soon.getTime());
        if (soon.get(Calendar.DAY_OF_YEAR) != dayStart.get(Calendar.DAY_OF_YEAR)) {
            t2 = t1;
        }
        Map<String, Object> drug = new HashMap<String, Object>();
        drug.put("drugIdNo", 1);
        drug.put("drugName", "硝苯地平缓释片");
        drug.put("drugUseAmount", "1");
        drug.put("drugUseUnit", "片");
        List<Object> drugs = new ArrayList<Object>();
        drugs.add(drug);
        Map<String, Object> remind = new HashMap<String, Object>();
        remind.put("personIdNo", me.getPersonIdNo());
        // Two distinct times are joined with "|", e.g. "09:00|09:10"; equal times give a single
        // entry.
        remind.put("remindTime", t1.equals(t2) ? t1 : t1 + "|" + t2);
        remind.put("monitorDrugUseBeans", drugs);
        server.store().insert("medicationRemind", "adviceIdNo", remind);

        MedicineActivity plan = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        ListView today = (ListView) plan.findViewById(R.id.lv_today);
        assertTrue(waitFor(() -> today.getAdapter() != null && today.getAdapter().getCount() >= 1));
        View first = shownRow(today, 0);
        // The row names the drug with its amount and unit in brackets.
        assertNotNull(withText(first, "硝苯地平缓释片(1片)"));

        // take: in the side-effect dialog choose "其他"; saved empty it is refused, then typed in
        first.findViewById(R.id.tv_eat).performClick();
        Dialog effects = ShadowDialog.getLatestDialog();
        android.widget.GridView choices = (android.widget.GridView) effects.findViewById(R.id.gv_choose);
        // The "其他" choice is the last cell of the side-effect grid, so its index is count − 1.
        int other = choices.getAdapter().getCount() - 1;
        tapItem(choices, other);
        effects.findViewById(R.id.btn_save).performClick();
        assertEquals("其他不能为空！", ShadowToast.getTextOfLatestToast());
        // After the refusal, a settle gives any request time to run; zero records then confirms
        // that nothing was saved.
        settle(200);
        assertEquals(0, records(me.getPersonIdNo()).size());
        ((EditText) effects.findViewById(R.id.et_inport)).setText("头晕");
        effects.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> records(me.getPersonIdNo()).size() == 1));
        Map<String, Object> taken = records(me.getPersonIdNo()).get(0);
        // completeFlag "2" marks a taken dose; the skipped dose below is stored with "3".
        assertEquals("2", String.valueOf(taken.get("completeFlag")));
        assertTrue(String.valueOf(taken.get("adverseReaction")).contains("头晕"));
        // the day's cashback is claimed once a dose is taken
        assertTrue(waitFor(() -> !server.store().rows("pointRecord").isEmpty()));
        // recordType "3" is the kind of points row this claim creates.
        assertEquals("3", String.valueOf(server.store().rows("pointRecord").get(0).get("recordType")));
        // every dose of today and tomorrow is laid out, and the taken one says so instead of offering take/skip
        ListView tomorrow = (ListView) plan.findViewById(R.id.lv_tomorrow);
        // Waits until every row of both lists is laid out (child count equals adapter count) and
        // the first row of today shows its taken marker.
        assertTrue(waitFor(() -> today.getChildCount() == today.getAdapter().getCount()
                && tomorrow.getChildCount() == tomorrow.getAdapter().getCount()
                && today.getChildAt(0).findViewById(R.id.tv_eated).isShown()));
        View takenRow = today.getChildAt(0);
        assertTrue(((TextView) takenRow.findViewById(R.id.tv_eated)).getText().length() > 0);
        assertFalse(takenRow.findViewById(R.id.tv_eat).isShown());
        // None of the four state views (skip, take, taken, skipped) shows on tomorrow's first row.
        for (int id : new int[] {R.id.tv_ignore, R.id.tv_eat, R.id.tv_eated, R.id.tv_ignored}) {
            assertFalse(tomorrow.getChildAt(0).findViewById(id).isShown()); // tomorrow's dose: not offered, not marked
        }

        // This runs only when two distinct times were seeded. The second row's skip button is
        // checked through getView with no recycled view, then clicked.
        if (!t1.equals(t2)) {
            assertTrue(waitFor(() -> today.getAdapter().getCount() == 2
                    && today.getAdapter().getView(1, null, today).findViewById(R.id.tv_ignore).getVisibility() == View.VISIBLE));
            shownRow(today, 1).findViewById(R.id.tv_ignore).performClick();
            assertTrue(waitFor(() -> records(me.getPersonIdNo()).size() == 2));
            // get(1) relies on the records list keeping store order, so the skipped dose comes
            // second.
            assertEquals("3", String.valueOf(records(me.getPersonIdNo()).get(1).get("completeFlag")));
        }
    }

    @Test
    public void addARecordChoosingTheDrugFromTheDictionary() throws Exception {
        Person me = login("13900000602");
        MedicineActivity plan = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        plan.findViewById(R.id.lay_add_medicine).performClick();
        Intent addIntent = shadowOf(plan).getNextStartedActivity();
        assertEquals(MedicineAddActivity.class.getName(), addIntent.getComponent().getClassName());
        MedicineAddActivity add = Robolectric.buildActivity(MedicineAddActivity.class, addIntent).setup().get();
        add.findViewById(R.id.btn_save).performClick();
        // Saving without any drug is refused with a toast.
        assertEquals("请至少添加一种药品！", ShadowToast.getTextOfLatestToast());

        MedicineDictionaryActivity dict = pickDrug(add, "2");
        // The dictionary set RESULT_OK and holds its result intent; the form has not seen it yet.
        assertEquals(Activity.RESULT_OK, shadowOf(dict).getResultCode());
        // the chosen drug comes back as the framework delivers a result (request CHOOSE_DRUG = 1)
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, add, "onActivityResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 1),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(dict).getResultIntent()));
        // The adapter can be null before any drug is chosen, and that counts as zero; after the
        // first result it holds one drug.
        ListView chosen = (ListView) add.findViewById(R.id.lv_listView);
        assertEquals(1, chosen.getAdapter() == null ? 0 : chosen.getAdapter().getCount());
        settle(50); // a second drug listed: the form runs past the window, 保存 stays reachable
        MedicineDictionaryActivity second = pickDrug(add, "1");
        // The second pick is delivered through the shadow with the dictionary's own intent, and
        // the list grows to two.
        shadowOf(add).receiveResult(second.getIntent(), Activity.RESULT_OK, shadowOf(second).getResultIntent());
        assertEquals(2, chosen.getAdapter().getCount());

        add.findViewById(R.id.lay_eat_date).performClick();
        PopupWindow when = shadowOf(app).getLatestPopupWindow();
        // The date popup is confirmed with its default value.
        withText(when.getContentView(), "确定").performClick();
        settle(50); // the bound views ignore a second click until the looper has run
        add.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> records(me.getPersonIdNo()).size() == 1));
        Map<String, Object> saved = records(me.getPersonIdNo()).get(0);
        Map<?, ?> drug = (Map<?, ?>) ((List<?>) saved.get("monitorDrugUseBeans")).get(0);
        // The typed "2" is stored as "2.0", so the amount passes through a decimal value before
        // saving.
        assertEquals("2.0", String.valueOf(drug.get("drugUseAmount")));
        // The time confirmed in the date popup is saved as factExcuteTime.
        assertNotNull(saved.get("factExcuteTime"));
    }

    /** A dose box holding only the decimal point typed so far reads as the least dose, and confirming it adds the drug. */
    @Test
    public void aLoneDecimalPointReadsAsTheLeastDose() throws Exception {
        login("13900000607");
        MedicineDictionaryActivity dict = Robolectric.buildActivity(MedicineDictionaryActivity.class).setup().get();
        ListView drugs = ((PullToRefreshListView) dict.findViewById(R.id.ptrListView)).getRefreshableView();
        assertTrue(waitFor(() -> MedicJobsTest.rows(drugs) != null && MedicJobsTest.rows(drugs).getCount() > 0));
        shownRow(drugs, 0).performClick();
        DrugsDialog dialog = (DrugsDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText(".");
        dialog.getBtn_choice2().performClick();
        // The chosen drug comes back as the serializable "medic" extra, with the dose set to 0.5.
        assertEquals("0.5", ((MedicineRemindBean.MonitorDrugUseBeansBean) shadowOf(dict).getResultIntent()
                .getSerializableExtra("medic")).getDrugUseAmount());
    }

    @Test
    public void remindersAreListedEditedAndDeleted() throws Exception {
        Person me = login("13900000604");
        Map<String, Object> drug = new HashMap<String, Object>();
        drug.put("drugIdNo", 2);
        drug.put("drugName", "二甲双胍片");
        drug.put("drugUseAmount", "1");
        drug.put("drugUseUnit", "片");
        List<Object> drugs = new ArrayList<Object>();
        drugs.add(drug);
        Map<String, Object> remind = new HashMap<String, Object>();
        remind.put("personIdNo", me.getPersonIdNo());
        remind.put("remindTime", "08:00|20:00");
        remind.put("monitorDrugUseBeans", drugs);
        // A copy of the map is inserted first, then the original, so the store holds two reminders
        // with the same content and their own keys.
        server.store().insert("medicationRemind", "adviceIdNo", new HashMap<String, Object>(remind));
        server.store().insert("medicationRemind", "adviceIdNo", remind);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_mediction).performClick(); // 吃药 on the home tab
        // The plan screen is opened from the home tab's icon rather than built directly.
        MedicineActivity plan = Robolectric.buildActivity(MedicineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        plan.findViewById(R.id.lay_remind).performClick();
        Intent listIntent = shadowOf(plan).getNextStartedActivityForResult().intent;
        MedicineRemindActivity reminders = Robolectric.buildActivity(MedicineRemindActivity.class, listIntent).setup().get();
        ListView list = (ListView) reminders.findViewById(R.id.lv_medicine_remind);
        // Both seeded reminders are listed.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        View row = shownRow(list, 0);
        assertSeen(reminders.findViewById(R.id.tv_no_add)); // 添加提醒 below the two reminders
        // tv_remind_1 shows the first of the reminder's "|"-separated times.
        assertEquals("08:00", ((TextView) row.findViewById(R.id.tv_remind_1)).getText().toString());

        // edit: the form opens filled in and saves the change
        row.findViewById(R.id.tv_edit).performClick();
        Intent editIntent = shadowOf(reminders).getNextStartedActivityForResult().intent;
        AddMedicineRemindActivity edit = Robolectric.buildActivity(AddMedicineRemindActivity.class, editIntent).setup().get();
        // The settle lets the debounce flag reset and the prefilled form finish loading before
        // saving.
        settle(50);
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> edit.isFinishing()));
        // Saving the prefilled form unchanged must keep the stored times exactly.
        assertEquals("08:00|20:00", String.valueOf(server.store().rows("medicationRemind").get(0).get("remindTime")));

        // a new reminder with nothing filled in is refused
        reminders.findViewById(R.id.btn_add_remind).performClick();
        AddMedicineRemindActivity empty = Robolectric.buildActivity(AddMedicineRemindActivity.class,
                shadowOf(reminders).getNextStartedActivityForResult().intent).setup().get();
        settle(50);
        // This form stays open after the refusal and is filled in at the end of the test.
        empty.findViewById(R.id.btn_save).performClick();
        assertEquals("请将信息填写完整！", ShadowToast.getTextOfLatestToast());

        // long-press delete
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        ((com.hk1949.gdp.widget.WRDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        // Confirming the long-press dialog removes one reminder from the store.
        assertTrue(waitFor(() -> server.store().rows("medicationRemind").size() == 1));

        // filled in: a drug from the dictionary and the picker's times, then saved
        settle(50);
        MedicineDictionaryActivity dict = pickDrug(empty, "1");
        shadowOf(empty).receiveResult(dict.getIntent(), Activity.RESULT_OK, shadowOf(dict).getResultIntent());
        empty.findViewById(R.id.layout_add_time).performClick();
        // The time picker is confirmed with its defaults, and the text it writes is read back.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        String times = ((TextView) empty.findViewById(R.id.tv_eat_time)).getText().toString();
        settle(50);
        empty.findViewById(R.id.btn_save).performClick();
        assertTrue(waitFor(() -> server.store().rows("medicationRemind").size() == 2));
        // The form shows times joined by "、", but the store holds them joined by "|", e.g.
        // "08:00、20:00" becomes "08:00|20:00"; the new reminder is the second row.
        assertEquals(times.replace("、", "|"), server.store().rows("medicationRemind").get(1).get("remindTime"));
    }

    @Test
    public void historyPageAndNearbyDrugstoresOpenFromThePlan() throws Exception {
        Person me = login("13900000603");
        MedicineActivity plan = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        plan.findViewById(R.id.lay_record).performClick();
        Intent history = shadowOf(plan).getNextStartedActivity();
        assertEquals(MedicineRecordActivity.class.getName(), history.getComponent().getClassName());
        MedicineRecordActivity page = Robolectric.buildActivity(MedicineRecordActivity.class, history).setup().get();
        // The history page is a WebView found under the decor view; its last loaded URL names the
        // record path and the person's id.
        android.webkit.WebView web = findWebView(page.getWindow().getDecorView());
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("medication/record") && url.contains("personId=" + me.getPersonIdNo()));
        // the page's fixed host reaches the stand-in as the start routes it
        assertTrue(fetch(url).contains("healthapp.example/webapp/"));

        // the seed list's drugstores within 5 km of where the phone is, nearest first
        // (the start's position in Shanghai with no map app, then the user in Nanjing with all three)
        assertEquals("2 人民广场药房 上海市黄浦区西藏中路120号 0.231km\n手机未安装百度地图\n手机未安装腾讯地图\n手机未安装高德地图",
                nearestDrugstore(plan));
        // Moves the reported position to the given latitude, longitude, city and district; the
        // next map visit lists the stores near there.
        System.setProperty("gdp.location", "32.0418,118.7845,南京市,玄武区");
        // Registering the three map packages with the shadow package manager makes each navigation
        // choice start an intent instead of showing the "not installed" toast.
        for (String mapApp : new String[] {"com.baidu.BaiduMap", "com.tencent.map", "com.autonavi.minimap"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = mapApp;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        String nanjing = nearestDrugstore(plan);
        // The regex escapes "?" and uses ".*" for the link parameters around the store name that
        // are not checked.
        assertTrue(nanjing, nanjing.matches("3 新街口大药房 南京市玄武区中山路18号 0.178km\n"
                + "baidumap://map/direction\\?.*destination=新街口大药房&.*\n"
                + "qqmap://map/routeplan\\?.*&to=新街口大药房&.*\n"
                + "androidamap://route\\?.*&dname=新街口大药房&.*"));
    }

    @Test
    public void reminderWithoutDrugsIsListed() throws Exception {
        Person me = login("13900000605");
        // A reminder with an empty drug list must still appear with its time.
        Map<String, Object> remind = new HashMap<String, Object>();
        remind.put("personIdNo", me.getPersonIdNo());
        remind.put("remindTime", "08:00");
        remind.put("monitorDrugUseBeans", new ArrayList<Object>());
        server.store().insert("medicationRemind", "adviceIdNo", remind);

        MedicineActivity plan = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        plan.findViewById(R.id.lay_remind).performClick();
        MedicineRemindActivity reminders = Robolectric.buildActivity(MedicineRemindActivity.class,
                shadowOf(plan).getNextStartedActivityForResult().intent).setup().get();
        ListView list = (ListView) reminders.findViewById(R.id.lv_medicine_remind);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        assertEquals("08:00", ((TextView) shownRow(list, 0).findViewById(R.id.tv_remind_1)).getText().toString());
    }

    @Test
    public void drugSearchStaysWhenTheUserComesBack() throws Exception {
        login("13900000606");
        MedicineActivity plan = Robolectric.buildActivity(MedicineActivity.class).setup().get();
        plan.findViewById(R.id.lay_add_medicine).performClick();
        MedicineAddActivity add = Robolectric.buildActivity(MedicineAddActivity.class, shadowOf(plan).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.layout_AddMedic).performClick();
        org.robolectric.android.controller.ActivityController<MedicineDictionaryActivity> dict = Robolectric.buildActivity(
                MedicineDictionaryActivity.class, shadowOf(add).getNextStartedActivityForResult().intent).setup();
        ((EditText) dict.get().findViewById(R.id.et_search_content)).setText("硝苯");
        dict.get().findViewById(R.id.iv_search).performClick();
        ListView library = null;
        // The dictionary hosts several DrugsListFragment instances; the one whose "drugClassName"
        // argument is "药品库" holds the searched list, and if several match the last one wins.
        for (android.support.v4.app.Fragment f : dict.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof DrugsListFragment && "药品库".equals(f.getArguments().getString("drugClassName"))) {
                library = ((PullToRefreshListView) f.getView().findViewById(R.id.ptrListView)).getRefreshableView();
            }
        }
        // The result is copied to a variable that is not reassigned, so the lambdas can capture
        // it.
        ListView found = library;
        assertTrue(waitFor(() -> MedicJobsTest.rows(found).getCount() == 1));

        // Runs the stop and restart lifecycle as leaving and returning would.
        dict.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
        // Waiting for a non-empty list and then requiring exactly one row catches a reload that
        // brings back the unfiltered list.
        assertTrue(waitFor(() -> MedicJobsTest.rows(found).getCount() > 0));
        assertEquals(1, MedicJobsTest.rows(found).getCount());
        assertEquals("硝苯地平缓释片", ((DrugBean) MedicJobsTest.rows(found).getItem(0)).getDrugName());
    }

    /**
     * Near drugstore from the plan, where the phone is: how many stores the map shows, the first one's
     * popup, then what each map choice of its navigation does (the link it opens, as the map app
     * reads it, or the message).
     */
    private String nearestDrugstore(MedicineActivity plan) throws Exception {
        plan.findViewById(R.id.lay_near_drugstore).performClick();
        Intent near = shadowOf(plan).getNextStartedActivity();
        assertEquals(NearDrugstoreActivity.class.getName(), near.getComponent().getClassName());
        NearDrugstoreActivity map = Robolectric.buildActivity(NearDrugstoreActivity.class, near).setup().get();
        // The settle gives the map time to place a child view for each store within range.
        settle(300);
        ViewGroup stores = map.findViewById(R.id.mapview);
        stores.getChildAt(0).performClick();
        settle(100);
        View shown = shadowOf(app).getLatestPopupWindow().getContentView();
        // The result starts with the number of store views, then the name, address and distance
        // from the first store's popup.
        String out = stores.getChildCount() + " " + ((TextView) shown.findViewById(R.id.tv_store_name)).getText()
                + " " + ((TextView) shown.findViewById(R.id.tv_store_adress)).getText()
                + " " + ((TextView) shown.findViewById(R.id.tv_store_distance)).getText();
        // The navigate button's parent holds exactly one text, "导航".
        assertEquals("[导航]", com.hk1949.gdp.im.Views.texts((View) shown.findViewById(R.id.iv_navigate).getParent()).toString());
        shown.findViewById(R.id.iv_navigate).performClick();
        settle(50);
        View choices = shadowOf(app).getLatestPopupWindow().getContentView();
        // Each map choice is clicked in turn. The decoded data URI of the started intent is
        // appended, or the latest toast when no intent was started.
        for (String choice : new String[] {"百度地图", "腾讯地图", "高德地图"}) {
            withText(choices, choice).performClick();
            Intent go = shadowOf(map).getNextStartedActivity();
            out += "\n" + (go == null ? ShadowToast.getTextOfLatestToast() : android.net.Uri.decode(go.getDataString()));
        }
        return out;
    }

    /**
     * Same depth-first search as findList, here for the first WebView under root, or null.
     */
    static android.webkit.WebView findWebView(View root) {
        if (root instanceof android.webkit.WebView) {
            return (android.webkit.WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((ViewGroup) root).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
