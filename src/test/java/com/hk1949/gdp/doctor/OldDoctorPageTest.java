/*
 * Exercises the older DoctorDetailInfoActivity with a DoctorBean obtained the way the app obtains
 * one: open ChooseDoctorActivity on a city and tap its first doctor. The first test collects the
 * doctor and opens the introduction, cloud gift and service purchase screens, checking the intent
 * each tap starts and the favorite row stored on the server. The second checks the department text
 * the page loads.
 */
package com.hk1949.gdp.doctor;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.gdp.im.ImTestCase;
import com.hk1949.gdp.im.Views;
import com.hk1949.gdp.mine.wallet.activity.SendDocCloudActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older doctor page: collect, introduction, cloud gift, buy a service. */
public class OldDoctorPageTest extends ImTestCase {

    /** The doctor as the doctor search hands it on. */
    private DoctorBean doctorFromSearch() throws Exception {
        // Only the codes are passed here; the helper needs nothing but the started intent.
        ChooseDoctorActivity chooser = Robolectric.buildActivity(ChooseDoctorActivity.class,
                new Intent(app, ChooseDoctorActivity.class).putExtra("provinceCode", "110000")
                        .putExtra("cityCode", "110100")).setup().get();
        ListView doctors = FindDoctorTest.list(chooser);
        // Waits until both of the city's doctors are listed before tapping row 0. The bean is then
        // read from the intent the tap starts, not built by hand.
        assertTrue(waitFor(() -> FindDoctorTest.names(doctors).size() == 2));
        shownRow(doctors, 0).performClick();
        return (DoctorBean) shadowOf(chooser).getNextStartedActivity().getSerializableExtra("bean");
    }

    @Test
    public void doctorIsCollectedIntroducedGivenCloudsAndBought() throws Exception {
        login("13900000061");
        DoctorBean bean = doctorFromSearch();
        // The page takes the bean and the doctor's name as separate extras, "bean" and "docName".
        DoctorDetailInfoActivity page = Robolectric.buildActivity(DoctorDetailInfoActivity.class,
                new Intent(app, DoctorDetailInfoActivity.class).putExtra("bean", bean).putExtra("docName", bean.getPersonName()))
                .setup().get();
        assertEquals("王建国", ((TextView) page.findViewById(R.id.tv_doctorname)).getText().toString());

        CheckBox collect = (CheckBox) page.findViewById(R.id.cb_collection);
        // settle lets pending work run first, so the checkbox is checked for visible and unchecked
        // only after the page has loaded.
        settle(300);
        assertEquals(View.VISIBLE, collect.getVisibility());
        assertFalse(collect.isChecked());
        // One click ticks the box and, as the wait shows, stores a favorite row on the server.
        collect.performClick();
        assertTrue(waitFor(() -> !server.store().rows("favorite").isEmpty()));
        assertTrue(collect.isChecked());

        // Robolectric only records started activities. The introduction screen is built from the
        // recorded intent to prove it carries enough to show the doctor's name.
        page.findViewById(R.id.layout_doctor_info).performClick();
        Intent intro = shadowOf(page).getNextStartedActivity();
        assertEquals(DoctorIntroduceActivity.class.getName(), intro.getComponent().getClassName());
        DoctorIntroduceActivity introduce = Robolectric.buildActivity(DoctorIntroduceActivity.class, intro).setup().get();
        assertEquals("王建国", ((TextView) introduce.findViewById(R.id.tv_doctorname)).getText().toString());

        page.findViewById(R.id.btn_send_cloud).performClick();
        assertEquals(SendDocCloudActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The buy button in service row 1 leads to PrivateDoctorOrderDetailActivity, carrying the
        // service whose id is 11.
        ListView services = (ListView) page.findViewById(R.id.lv_service);
        shownRow(services, 1).findViewById(R.id.tv_buy).performClick();
        Intent buy = shadowOf(page).getNextStartedActivity();
        assertEquals(PrivateDoctorOrderDetailActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(11, ((com.hk1949.gdp.bean.DoctorServicePrivates) buy.getSerializableExtra("service")).getServiceIdNo());
    }

    /**
     * The department text arrives after the page loads, so the wait polls until it reads the
     * expected department before assertSeen is applied to the same view.
     */
    @Test
    public void doctorPageShowsTheDoctorsDepartment() throws Exception {
        login("13900000062");
        DoctorBean bean = doctorFromSearch();
        DoctorDetailInfoActivity page = Robolectric.buildActivity(DoctorDetailInfoActivity.class,
                new Intent(app, DoctorDetailInfoActivity.class).putExtra("bean", bean).putExtra("docName", bean.getPersonName()))
                .setup().get();
        TextView department = (TextView) page.findViewById(R.id.tv_dep);
        assertTrue(department.getText().toString(), waitFor(() -> "心内科".equals(department.getText().toString())));
        assertSeen(department);
    }
}
