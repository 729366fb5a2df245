/*
 * Walks the group-exam flow for a user with two groups. Home shows the group entry once loaded,
 * and only the open group leads on to its hospitals. A hospital leads to that group's packages,
 * and a package's detail page leads to the group booking form. Each next screen is built from the
 * intent the previous one started, and its extras are checked at every hop. The flow ends at the
 * confirm screen, whose order must carry the group's person and ids.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.ui.activity.ExamAppointPayActivity;
import com.hk1949.gdp.physicalexam.ui.activity.InputPersonInfoActivityGroup;
import com.hk1949.gdp.physicalexam.ui.activity.GroupPhysicalPackageActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalGroupActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalGroupAgencyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.Arrays;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A corporate group exam: from Home, the open group's hospitals, a hospital's packages, the package, then its booking form. */
public class GroupExamTest extends ExamTestCase {

    @Test
    public void groupExamFromHistoryToPackage() throws Exception {
        login("13800001401");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe)).getView();
        View team = home.findViewById(R.id.team_physical);
        // The group entry on Home is only clicked once it has become visible.
        assertTrue(waitFor(() -> team.getVisibility() == View.VISIBLE));
        team.performClick();
        PhysicalGroupActivity groups = Robolectric.buildActivity(PhysicalGroupActivity.class,
                startedScreen(main, PhysicalGroupActivity.class)).setup().get();
        see(groups, "王五");
        see(groups, "示例科技有限公司");
        see(groups, "13800001401");
        ListView list = (ListView) groups.findViewById(R.id.lv_physical_group);
        // Both groups must be in the adapter before any row is tapped, because the row order below
        // relies on the open group coming first.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        // the ended group (status 0) opens nothing; the open one lists its two hospitals
        tapItem(list, 1);
        settle(500);
        // Tapping the ended group's row must start nothing, even after half a second.
        assertNull(shadowOf(groups).getNextStartedActivity());
        tapItem(list, 0);
        assertTrue(waitFor(() -> shadowOf(groups).peekNextStartedActivity() != null));
        Intent toAgency = startedScreen(groups, PhysicalGroupAgencyActivity.class);
        // The open group's id, 1, goes to the agency screen as an int extra.
        assertEquals(1, toAgency.getIntExtra(PhysicalGroupAgencyActivity.KEY_PHYSICAL_GROUP_ID, 0));
        PhysicalGroupAgencyActivity agency = Robolectric.buildActivity(PhysicalGroupAgencyActivity.class, toAgency).setup().get();
        see(agency, "浦东健康体检中心");
        click(agency, "第一人民医院");

        GroupPhysicalPackageActivity packages = Robolectric.buildActivity(GroupPhysicalPackageActivity.class,
                startedScreen(agency, GroupPhysicalPackageActivity.class)).setup().get();
        see(packages, "基础体检套餐");
        // Only the group's packages are listed, so the public list's 上海精英体检 must not be shown.
        assertFalse(shows(packages, "上海精英体检"));
        click(packages, "青少年体检套餐");
        Intent detail = startedScreen(packages, PhysicalExamDetailActivity.class);
        // The package id travels as a string, the group id as an int, and the business type as a
        // serializable whose string form is GROUP.
        assertEquals("2", detail.getStringExtra("key_physical_package_id"));
        assertEquals(1, detail.getIntExtra("key_group_id_no", 0));
        Serializable type = detail.getSerializableExtra("key_physical_business_type");
        assertEquals("GROUP", String.valueOf(type));

        // 预约 on the loaded detail opens the group form, filled with the group's person; the user picks a day
        PhysicalExamDetailActivity page = Robolectric.buildActivity(PhysicalExamDetailActivity.class, detail).setup().get();
        // The test waits until the booking button has a click listener, which it may lack while
        // the detail is still loading.
        assertTrue(waitFor(() -> page.findViewById(R.id.btnCommit).hasOnClickListeners()));
        page.findViewById(R.id.btnCommit).performClick();
        InputPersonInfoActivityGroup form = Robolectric.buildActivity(InputPersonInfoActivityGroup.class,
                startedScreen(page, InputPersonInfoActivityGroup.class)).setup().get();
        see(form, "王五");
        form.findViewById(R.id.tv_next).performClick();
        // Going on without a date is refused with a toast. The settle then gives the calendar time
        // before a day is picked.
        assertEquals("请选择预约日期！", ShadowToast.getTextOfLatestToast());
        settle(300);
        pickTomorrow(form);
        form.findViewById(R.id.tv_next).performClick();
        Intent toConfirm = startedScreen(form, ExamAppointPayActivity.class);
        NewPhysicalExamOrder order = (NewPhysicalExamOrder) toConfirm.getSerializableExtra("key_exam_appoint");
        // Name, ID number and phone come from the group's person, followed by group id 1 and
        // booking id 112.
        assertEquals("[王五, 110101198001010010, 13800001401, 1, 112]", Arrays.asList(order.getPersonName(), order.getIdNo(),
                order.getMobilephone(), order.getGroupIdNo(), order.getBookingIdNo()).toString());
        assertEquals("GROUP", String.valueOf(toConfirm.getSerializableExtra("key_physical_business_type")));
    }
}
