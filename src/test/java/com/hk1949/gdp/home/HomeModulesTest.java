/*
 * Drives the home screen of MainActivity under Robolectric and checks where each tap leads. Each
 * test starts the main screen, taps a grid item or a button, and takes the next started intent
 * from the activity's shadow. It then builds the target activity from that intent to prove the
 * screen opens. home() must run before next(), because it sets the main field that next() reads,
 * and it empties the queue of started intents so later reads see only what the taps started. Other
 * tests seed the test server's store and read it back to check task points, the task page URL and
 * the login gate for guests.
 */
package com.hk1949.gdp.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.device.bloodfat.ui.activity.BloodFatActivity;
import com.hk1949.gdp.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.gdp.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.gdp.device.bmi.ui.activity.BodyFatActivity;
import com.hk1949.gdp.device.electrocardio.ElectrocardioActivity;
import com.hk1949.gdp.device.uricacid.ui.activity.UricAcidActivity;
import com.hk1949.gdp.food.activity.FoodCureActivity;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.home.discomfort.DiscomfortActivity;
import com.hk1949.gdp.home.exercise.ui.activity.StepNumActivity;
import com.hk1949.gdp.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.gdp.home.task.ui.activity.DailyTaskActivity;
import com.hk1949.gdp.assessment.ui.activity.RiskAssessmentActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalGroupActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalHospitalActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalPackageActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalReportActivity1;
import com.hk1949.gdp.physicalexam.ui.activity.SelectSchoolInfoForYoungActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Module icons (each server key opens its screen) and daily tasks with their points. */
public class HomeModulesTest extends AppTestCase {

    /**
     * Set by home(); next() reads intents started by this instance, so it is null until home() has
     * run.
     */
    private MainActivity main;

    /**
     * Builds and resumes MainActivity, finds the HomeFragment in the main frame and returns that
     * fragment's root view once the module grid is filled.
     */
    private View home() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe)).getView();
        GridView grid = root.findViewById(R.id.gv_main_layout);
        // The grid gets its adapter only after the module list arrives, so the test waits for all
        // 10 items, the same count as the expected screen list in everyModuleKeyOpensItsScreen.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10));
        // Drains every intent queued during startup; without this, the first next() after a tap
        // would return a startup intent instead of the tapped screen.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the start's own requests (location permission)
        }
        return root;
    }

    /**
     * Pops the oldest intent still queued on the main activity's shadow, or returns null when none
     * is left.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void everyModuleKeyOpensItsScreen() throws Exception {
        login("13800000022");
        // the step screen binds the step service, as the phone would connect it
        com.today.step.lib.TodayStepService steps = Robolectric.buildService(com.today.step.lib.TodayStepService.class).create().get();
        // Registers the created service's binder under its component name, so a bindService call
        // for TodayStepService is answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.today.step.lib.TodayStepService.class), steps.onBind(new Intent()));
        GridView grid = home().findViewById(R.id.gv_main_layout);
        // Expected screens in grid order; entry i must match the item at position i, so position 6
        // opens MedicineActivity.
        List<Class<?>> expected = Arrays.<Class<?>>asList(BloodPressureActivity.class, BloodSugarActivity.class,
                BodyFatActivity.class, ElectrocardioActivity.class, BloodFatActivity.class, UricAcidActivity.class,
                MedicineActivity.class, StepNumActivity.class, FoodCureActivity.class, DiscomfortActivity.class);
        List<String> opened = new ArrayList<>();
        List<String> words = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            tapItem(grid, i);
            // Adapter position i becomes a child index by subtracting the first visible position,
            // since the grid holds views only for shown items; with the first visible at 0, item 3
            // is child 3.
            words.add(((TextView) grid.getChildAt(i - grid.getFirstVisiblePosition()).findViewById(R.id.tv_name)).getText().toString());
            // A tap that starts nothing leaves next() returning null, and the test then fails on
            // the following line.
            Intent intent = next();
            opened.add(intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) expected.get(i), intent).setup().get();
            settle(100);
            assertNotNull(screen.getWindow().getDecorView());
        }
        List<String> names = new ArrayList<>();
        for (Class<?> c : expected) {
            names.add(c.getName());
        }
        // Names are compared in order, so a swapped pair of keys fails even though the same set of
        // screens opens.
        assertEquals(names, opened);
        // The labels read from the tapped cells must appear in this order, matching the expected
        // screens one to one.
        assertEquals(Arrays.asList("血压", "血糖", "体脂", "心电", "血脂", "尿酸", "吃药", "运动", "营养食疗", "不适症状"), words);
    }

    @Test
    public void everySectionKeyShowsAButtonThatOpensItsScreen() throws Exception {
        login("13800000024");
        View root = home();
        // The buttons and their expected screens are parallel lists; entry i of one belongs with
        // entry i of the other.
        int[] buttons = {R.id.iv_health_report, R.id.physical_by_hospital, R.id.physical_by_package, R.id.disease_assess,
                R.id.team_physical, R.id.young_physical, R.id.query_report};
        List<Class<?>> expected = Arrays.<Class<?>>asList(PhysicalReportActivity1.class, PhysicalHospitalActivity.class,
                PhysicalPackageActivity.class, RiskAssessmentActivity.class, PhysicalGroupActivity.class,
                SelectSchoolInfoForYoungActivity.class, PhysicalReportActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            View button = root.findViewById(buttons[i]);
            // Each section must be visible before it is clicked, because performClick would still
            // work on a hidden button.
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            Intent intent = next();
            assertEquals(expected.get(i).getName(), intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) expected.get(i), intent).setup().get();
            settle(100);
            assertNotNull(screen.getWindow().getDecorView());
        }
    }

    @Test
    public void taskDetailPageOpensByItsIntentWithTheMissionAndToken() throws Exception {
        login("13800000025");
        // Only the mission id is set, to 2, and the page URL must carry it as missionId=2.
        com.hk1949.gdp.home.task.data.model.MissionDict mission = new com.hk1949.gdp.home.task.data.model.MissionDict();
        mission.setMissionId(2);
        com.hk1949.gdp.home.task.data.model.DailyTask task = new com.hk1949.gdp.home.task.data.model.DailyTask();
        task.setMissionDict(mission);
        // The page is opened straight from its intent, with the task under KEY_TASK, without going
        // through the task list.
        Intent intent = new Intent(app, com.hk1949.gdp.home.task.ui.activity.TaskDetailActivity.class)
                .putExtra(com.hk1949.gdp.home.task.ui.activity.TaskDetailActivity.KEY_TASK, task);
        Activity page = Robolectric.buildActivity(com.hk1949.gdp.home.task.ui.activity.TaskDetailActivity.class, intent).setup().get();
        // Reads the last URL loaded into the detail WebView from its shadow; the assertion message
        // is the URL itself, so a mismatch shows what was actually loaded.
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_detail_task)).getLastLoadedUrl();
        // The URL must end with the mission id and the token for this login, written as "token-"
        // followed by the phone number.
        assertTrue(url, url.endsWith("ghp/missionDetails/common?missionId=2&token=token-13800000025"));
    }

    @Test
    public void gatedModuleAsksForLoginInGuideModeThenGoesOn() throws Exception {
        // No login comes first, so the app runs as a guest.
        GridView grid = home().findViewById(R.id.gv_main_layout);
        tapItem(grid, 6); // monitor_drug_use
        // A guest's tap on a gated module opens the login screen instead of the module.
        assertEquals(VerifyCodeLoginActivity.class.getName(), next().getComponent().getClassName());
        // Sending the login-success broadcast from the main activity ends the login, and the app
        // then starts the module the guest first chose.
        main.sendBroadcast(new Intent("action_login_success"));
        settle(100);
        assertEquals(MedicineActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void dailyTasksGoToTheTaskAndGiveItsPointsOnce() throws Exception {
        com.hk1949.gdp.bean.Person me = login("13800000023");
        Map<String, Object> bp = new HashMap<>();
        bp.put("personIdNo", me.getPersonIdNo());
        // The reading is timed now, so the blood pressure task counts as done and its row offers
        // the reward.
        bp.put("measureDatetime", System.currentTimeMillis());
        bp.put("systolicPressure", 120);
        server.store().insert("bloodPressure", "bpIdNo", bp);

        home().findViewById(R.id.tv_more_task).performClick();
        Intent intent = next();
        assertEquals(DailyTaskActivity.class.getName(), intent.getComponent().getClassName());
        DailyTaskActivity tasksScreen = Robolectric.buildActivity(DailyTaskActivity.class, intent).setup().get();
        ListView list = tasksScreen.findViewById(R.id.lv_list);
        // Two tasks are expected: row 0 is the blood pressure task and row 1 is the drug task.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        View bpRow = shownRow(list, 0);
        View drugRow = shownRow(list, 1);
        // A done task shows 领奖 (claim reward), and one not done shows 去完成 (go and do it).
        assertEquals("领奖", ((TextView) bpRow.findViewById(R.id.btn_task)).getText().toString());
        assertEquals("去完成", ((TextView) drugRow.findViewById(R.id.btn_task)).getText().toString());

        drugRow.findViewById(R.id.btn_task).performClick();
        // The unfinished drug task leads to the medicine screen, which the task screen itself
        // starts.
        assertEquals(MedicineActivity.class.getName(), shadowOf(tasksScreen).getNextStartedActivity().getComponent().getClassName());

        bpRow.findViewById(R.id.btn_task).performClick();
        // a second tap before the reply is refused by the server and changes nothing
        bpRow.findViewById(R.id.btn_task).performClick();
        // the day's check-in cashback gave 1 point on the home screen; the task gives its 5
        assertTrue(waitFor(() -> server.store().rows("pointRecord").size() == 2));
        // After the claim, the button on the blood pressure row is hidden.
        assertTrue(waitFor(() -> shownRow(list, 0).findViewById(R.id.btn_task).getVisibility() == View.GONE));
        // Points are read from the last person row: 1 from the check-in plus 5 from the task gives
        // 6.
        assertEquals(6, ((Number) server.store().rows("person").get(server.store().rows("person").size() - 1).get("points")).intValue());
        boolean rewardShown = false;
        // Scans every dialog Robolectric has recorded as shown, looking for a RewardDialog that is
        // still open.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            rewardShown |= d instanceof com.hk1949.gdp.home.task.ui.dialog.RewardDialog && d.isShowing();
        }
        assertTrue(rewardShown);
        // After more time passes the record count is still 2, so the second tap added no third
        // record.
        settle(300);
        assertEquals(2, server.store().rows("pointRecord").size());
        // Claiming the reward keeps the task screen open.
        assertFalse(tasksScreen.isFinishing());
    }
}
