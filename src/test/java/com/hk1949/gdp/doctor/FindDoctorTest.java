/*
 * Drives ChooseDoctorActivity under Robolectric against the test server that ImTestCase provides,
 * after a login, and checks the doctor list it shows. Helpers open the chooser on a province and
 * city, dig the ListView out of its pull-to-refresh view, and read each data row's texts while
 * skipping header and footer rows. The list fills asynchronously, so every check polls with
 * waitFor. Tests narrow the list by department, hospital or name, and follow a tapped row either
 * to the doctor page or, when a visit id is passed, to the grant screen whose result closes the
 * chooser.
 */
package com.hk1949.gdp.doctor;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hk1949.gdp.R;
import com.hk1949.gdp.disease.ui.activity.GrantAuthoActivity;
import com.hk1949.gdp.im.ImTestCase;
import com.hk1949.gdp.im.Views;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find a doctor by city, department and name; grant a doctor access to a report. */
public class FindDoctorTest extends ImTestCase {

    /**
     * setup() runs create, start and resume, so the chooser's views exist and can be found as soon
     * as this returns.
     */
    private ChooseDoctorActivity open(Intent intent) {
        return Robolectric.buildActivity(ChooseDoctorActivity.class, intent).setup().get();
    }

    /**
     * The city name extra is the same fixed text for every city; the list depends only on the two
     * codes.
     */
    private Intent inCity(String provinceCode, String cityCode) {
        return new Intent(app, ChooseDoctorActivity.class)
                .putExtra("provinceCode", provinceCode).putExtra("cityCode", cityCode).putExtra("cityName", "城市");
    }

    /**
     * Package-private and static so the other doctor tests reach the same inner ListView without
     * repeating the lookup.
     */
    static ListView list(ChooseDoctorActivity chooser) {
        return Views.find(chooser.findViewById(R.id.ptrlv_doctor_list), ListView.class);
    }

    /**
     * Reads positions from the first data row up to the last before the footers. With one header,
     * two doctors and one footer the adapter reports 4, so positions 1 and 2 are read. Each row is
     * built fresh by getView with no recycled view, and kept as the string form of its text list.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(Views.texts(list.getAdapter().getView(i, null, list)).toString());
        }
        return names;
    }

    /**
     * True only when the row count equals the number of names given and each row, in order,
     * contains its matching name. Called with no names, it means the list is empty. Inside waitFor
     * it is re-evaluated until the async load matches or the wait gives up.
     */
    private static boolean shows(ListView list, String... doctors) {
        List<String> rows = names(list);
        if (rows.size() != doctors.length) {
            return false;
        }
        for (int i = 0; i < doctors.length; i++) {
            if (!rows.get(i).contains(doctors[i])) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void doctorsAreFoundByCityDepartmentAndName() throws Exception {
        login("13900000031");
        ChooseDoctorActivity beijing = open(inCity("110000", "110100"));
        ListView doctors = list(beijing);
        // The message prints the rows actually shown if the wait fails.
        assertTrue(names(doctors).toString(), waitFor(() -> shows(doctors, "王建国", "李慧")));

        // The department filter opens a popup window. Its first row is the all-departments entry,
        // and the row at position 2 narrows the list to a single doctor.
        beijing.findViewById(R.id.layDepartment).performClick();
        assertTrue(waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView departments = (ListView) popup.getContentView().findViewById(R.id.listView);
        assertEquals("全部科室", Views.texts(departments.getAdapter().getView(0, null, departments)).get(0));
        shownRow(departments, 2).performClick();
        assertTrue(waitFor(() -> shows(doctors, "李慧")));

        // The name filter reacts to text changes, so setting text alone refilters. A name that
        // matches no one empties the list and brings up the empty-list text.
        Views.find(beijing.findViewById(R.id.filter_edit), EditText.class).setText("王");
        assertTrue(waitFor(() -> shows(doctors, "王建国")));
        Views.find(beijing.findViewById(R.id.filter_edit), EditText.class).setText("赵");
        assertTrue(waitFor(() -> shows(doctors)));
        assertTrue(Views.texts(beijing.getWindow().getDecorView()).contains("暂无医生"));

        // A second chooser on another city's codes lists only that city's doctor. Tapping the row
        // starts NewDoctorDetailInfoActivity with the whole DoctorBean as the serializable "bean"
        // extra.
        ChooseDoctorActivity nanjing = open(inCity("320000", "320100"));
        assertTrue(waitFor(() -> shows(list(nanjing), "赵明")));
        ListView there = list(nanjing);
        shownRow(there, 0).performClick();
        Intent detail = shadowOf(nanjing).getNextStartedActivity();
        assertEquals(NewDoctorDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("赵明", ((com.hk1949.gdp.bean.DoctorBean) detail.getSerializableExtra("bean")).getPersonName());
    }

    /**
     * Picking a hospital after a department must reset the department filter to all, so both
     * doctors are listed again.
     */
    @Test
    public void hospitalPickedAfterADepartmentListsAllItsDoctors() throws Exception {
        login("13900000033");
        ChooseDoctorActivity beijing = open(inCity("110000", "110100"));
        ListView doctors = list(beijing);
        assertTrue(waitFor(() -> shows(doctors, "王建国", "李慧")));
        beijing.findViewById(R.id.layDepartment).performClick();
        assertTrue(waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        PopupWindow departments = shadowOf(app).getLatestPopupWindow();
        shownRow((ListView) departments.getContentView().findViewById(R.id.listView), 2).performClick();
        assertTrue(waitFor(() -> shows(doctors, "李慧")));

        // a hospital picked afterwards sets the department back to all departments, and the list with it
        beijing.findViewById(R.id.layHospital).performClick();
        // The department popup is kept so the wait can tell when a new popup, the hospital one,
        // has become the latest. Its row at position 1 is the hospital picked.
        assertTrue(waitFor(() -> shadowOf(app).getLatestPopupWindow() != departments));
        ListView hospitals = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        shownRow(hospitals, 1).performClick();
        assertTrue(names(doctors).toString(), waitFor(() -> shows(doctors, "王建国", "李慧")));
    }

    /**
     * With a visitIdNo extra, tapping a doctor asks for confirmation and then starts
     * GrantAuthoActivity for a result instead of opening the doctor page.
     */
    @Test
    public void reportIsGrantedToChosenDoctor() throws Exception {
        login("13900000032");
        ChooseDoctorActivity chooser = open(inCity("110000", "110100").putExtra("visitIdNo", 88));
        ListView doctors = list(chooser);
        assertTrue(waitFor(() -> shows(doctors, "王建国", "李慧")));
        shownRow(doctors, 0).performClick();
        Views.clickInDialog("确定");

        org.robolectric.shadows.ShadowActivity.IntentForResult grant = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(GrantAuthoActivity.class.getName(), grant.intent.getComponent().getClassName());
        // The grant screen is built from the captured intent, so the doctor and visit reach it.
        // Confirming saves an auth row on the server, shows the success toast and finishes the
        // screen.
        GrantAuthoActivity grantScreen = Robolectric.buildActivity(GrantAuthoActivity.class, grant.intent).setup().get();
        Views.click(grantScreen.getWindow().getDecorView(), "确定");
        assertTrue(waitFor(grantScreen::isFinishing));
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        // The first doctor has id 1, and the visit id is the 88 passed to the chooser. Both are
        // compared as strings because the store may hold them as numbers.
        Map<String, Object> auth = server.store().rows("auth").get(0);
        assertEquals("1", String.valueOf(auth.get("doctorIdNo")));
        assertEquals("88", String.valueOf(auth.get("visitIdNo")));
        // Robolectric does not deliver results by itself. Handing the grant screen's result code
        // back to the chooser is what makes it finish.
        shadowOf(chooser).receiveResult(grant.intent, shadowOf(grantScreen).getResultCode(), null);
        assertTrue(chooser.isFinishing());
    }
}
