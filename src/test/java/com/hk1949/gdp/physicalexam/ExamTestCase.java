package com.hk1949.gdp.physicalexam;

import android.app.Activity;
import android.app.Dialog;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.ui.activity.InputPersonInfoActivityNormal;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalPackageActivity;
import com.hk1949.gdp.widget.CalendarView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.root;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.started;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static com.hk1949.gdp.physicalexam.ExamScreens.texts;

/** The exam tests' base: the package list and booking form from Home, waiting until a screen shows a text, picking an exam day. */
public abstract class ExamTestCase extends AppTestCase {

    /** Home → search: the package list, once its packages show. */
    protected PhysicalPackageActivity packagesFromHomeSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        started(main);
        main.findViewById(R.id.layoutSearch).performClick();
        PhysicalPackageActivity packages = Robolectric.buildActivity(PhysicalPackageActivity.class,
                startedScreen(main, PhysicalPackageActivity.class)).setup().get();
        see(packages, "上海精英体检");
        return packages;
    }

    /** Home → search → 基础体检套餐 → 预约: the booking form as a user opens it. */
    protected InputPersonInfoActivityNormal bookingForm() throws Exception {
        PhysicalPackageActivity packages = packagesFromHomeSearch();
        click(packages, "基础体检套餐");
        PhysicalExamDetailActivity detail = Robolectric.buildActivity(PhysicalExamDetailActivity.class,
                startedScreen(packages, PhysicalExamDetailActivity.class)).setup().get();
        settle(300);
        detail.findViewById(R.id.btnCommit).performClick();
        InputPersonInfoActivityNormal form = Robolectric.buildActivity(InputPersonInfoActivityNormal.class,
                startedScreen(detail, InputPersonInfoActivityNormal.class)).setup().get();
        settle(500);
        return form;
    }

    /** Waits until the screen shows the text; fails with what it shows instead. */
    protected static void see(Activity a, String text) throws InterruptedException {
        if (!waitFor(() -> shows(a, text))) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root(a)));
        }
    }

    /** Waits until the screen no longer shows the text. */
    protected static void gone(Activity a, String text) throws InterruptedException {
        if (!waitFor(() -> !shows(a, text))) {
            throw new AssertionError("still \"" + text + "\" in " + texts(root(a)));
        }
    }

    /** Clicks tomorrow in a booking form's calendar and picks the first time offered. */
    protected static void pickTomorrow(Activity form) throws Exception {
        CalendarView calendar = (CalendarView) form.findViewById(R.id.appoint_calendar);
        Field f = CalendarView.class.getDeclaredField("days");
        f.setAccessible(true);
        List<?> days = (List<?>) f.get(calendar);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        int index = -1;
        for (int i = 0; i < days.size(); i++) {
            Calendar d = (Calendar) days.get(i);
            if (d != null && d.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                    && d.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR)) {
                index = i;
            }
        }
        if (index < 0) {
            calendar.nextMonth();
            pickTomorrow(form);
            return;
        }
        tapItem(calendar, index + 7);
        Dialog times = ShadowDialog.getLatestDialog();
        times.findViewById(R.id.btn_sure).performClick();
    }
}
