/*
 * Tests the student exam booking through two entry points, both ending with the order handed to
 * ExamAppointPayActivity. The first starts from Home: county, school and grade-class are chosen in
 * that enforced order, the package list shows only the school's youth package, and the detail's
 * booking opens the YOUNG_LYG form with the class filled in. The second opens the detail directly
 * with a package row: the YOUNG form then needs a date and a class picked on the form. sure()
 * accepts whatever dialog was shown last.
 */
package com.hk1949.gdp.physicalexam;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.data.model.PhysicalExamService;
import com.hk1949.gdp.physicalexam.ui.activity.ExamAppointPayActivity;
import com.hk1949.gdp.physicalexam.ui.activity.InputPersonInfoActivityLYGYoung;
import com.hk1949.gdp.physicalexam.ui.activity.InputPersonInfoActivityYoung;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.SelectPackageForYoungActivity;
import com.hk1949.gdp.physicalexam.ui.activity.SelectSchoolInfoForYoungActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A student exam: from Home, county, school, grade and class chosen, the school's youth package, then its booking form. */
public class YouthExamTest extends ExamTestCase {

    /**
     * Robolectric's getLatestDialog is null when no dialog has been shown, so calling this too
     * early throws a NullPointerException.
     */
    private static Dialog sure() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_yes).performClick();
        return d;
    }

    @Test
    public void studentExamFromSchoolToPackage() throws Exception {
        login("13800001301");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Home fragment sits in the mainframe container; its youth entry appears only after it
        // has loaded, hence the wait.
        View home = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe)).getView();
        View young = home.findViewById(R.id.young_physical);
        assertTrue(waitFor(() -> young.getVisibility() == View.VISIBLE));
        young.performClick();
        SelectSchoolInfoForYoungActivity select = Robolectric.buildActivity(SelectSchoolInfoForYoungActivity.class,
                startedScreen(main, SelectSchoolInfoForYoungActivity.class)).setup().get();
        settle(300);
        select.findViewById(R.id.choose_school_layout).performClick();
        // A school cannot be chosen before a county.
        assertEquals("请先选择地区", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.choose_location_layout).performClick();
        // Waits for the location dialog to load, then accepts its default choice, which shows as
        // 北京市 东城区.
        settle(1000);
        sure();
        see(select, "北京市 东城区");
        // the county has schools: the tip goes and the school and class rows stay
        assertTrue(waitFor(() -> select.findViewById(R.id.tip).getVisibility() == View.GONE));
        select.findViewById(R.id.choose_grade_class_layout).performClick();
        // Grade and class need a school first.
        assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.choose_school_layout).performClick();
        settle(500);
        sure();
        see(select, "东城第一中学");
        select.findViewById(R.id.choose_grade_class_layout).performClick();
        sure();
        see(select, "1年级 1班");
        // Confirming finishes the selection screen and starts the package list with the chosen
        // school.
        select.findViewById(R.id.sure_button).performClick();
        Intent toPackages = startedScreen(select, SelectPackageForYoungActivity.class);
        assertTrue(select.isFinishing());

        SelectPackageForYoungActivity packages = Robolectric.buildActivity(SelectPackageForYoungActivity.class, toPackages).setup().get();
        see(packages, "东城第一中学");
        see(packages, "青少年体检套餐");
        // Packages outside the school's youth offer, including the other youth package, must not
        // be listed.
        assertFalse(shows(packages, "基础体检套餐"));
        assertFalse(shows(packages, "连云港学生体检套餐"));
        click(packages, "青少年体检套餐");
        Intent detail = startedScreen(packages, PhysicalExamDetailActivity.class);
        // Both default to 0, so a missing extra fails the check instead of passing as 1.
        assertEquals(1, detail.getIntExtra("grade", 0));
        assertEquals(1, detail.getIntExtra("class", 0));
        assertTrue(detail.hasExtra("school"));

        // 预约 on the detail opens the form of the list's business type (YOUNG_LYG), showing the chosen class
        PhysicalExamDetailActivity page = Robolectric.buildActivity(PhysicalExamDetailActivity.class, detail).setup().get();
        settle(300);
        page.findViewById(R.id.btnCommit).performClick();
        InputPersonInfoActivityLYGYoung form = Robolectric.buildActivity(InputPersonInfoActivityLYGYoung.class,
                startedScreen(page, InputPersonInfoActivityLYGYoung.class)).setup().get();
        settle(500);
        // The form shows the school, grade and class passed along from the selection.
        see(form, "东城第一中学-1年级-1班级");
        assertSeen(form.findViewById(R.id.layout_class));
        form.findViewById(R.id.tv_next).performClick();
        // Name is the first field checked.
        assertEquals("请输入姓名！", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.tvExamMember)).setText("小明");
        ((EditText) form.findViewById(R.id.etIdNo)).setText("110101201001010015");
        form.findViewById(R.id.tv_next).performClick();
        Intent toConfirm = startedScreen(form, ExamAppointPayActivity.class);
        NewPhysicalExamOrder order = (NewPhysicalExamOrder) toConfirm.getSerializableExtra("key_exam_appoint");
        // Compares the order's fields as one list string: name, ID number, the login phone as
        // mobile, then school, grade and class.
        assertEquals("[小明, 110101201001010015, 13800001301, 东城第一中学, 1, 1]", Arrays.asList(order.getPersonName(),
                order.getIdNo(), order.getMobilephone(), order.getSchool(), order.getGrade(), order.getClassInSchool()).toString());
        assertEquals("YOUNG_LYG", String.valueOf(toConfirm.getSerializableExtra("key_physical_business_type")));
    }

    /** The youth package booked from the package list (detail given no type: YOUNG), its class picked on the form. */
    @Test
    public void youthPackageFromListIsBookedWithItsClass() throws Exception {
        login("13800001302");
        // Row 1 is the second seeded package, the one this test books.
        Map<String, Object> row = server.store().rows("physicalPackage").get(1);
        PhysicalExamService pack = DataParserFactory.getDataParser().parseObject(
                DataParserFactory.getDataParser().toDataStr(row), PhysicalExamService.class);
        PhysicalExamDetailActivity page = Robolectric.buildActivity(PhysicalExamDetailActivity.class,
                new Intent(app, PhysicalExamDetailActivity.class).putExtra("phyHosInfo", pack)).setup().get();
        settle(300);
        page.findViewById(R.id.btnCommit).performClick();
        InputPersonInfoActivityYoung form = Robolectric.buildActivity(InputPersonInfoActivityYoung.class,
                startedScreen(page, InputPersonInfoActivityYoung.class)).setup().get();
        settle(500);
        // pickTomorrow comes from the base class and sets the appointment date on the form.
        pickTomorrow(form);
        ((EditText) form.findViewById(R.id.tvExamMember)).setText("小红");
        ((EditText) form.findViewById(R.id.etIdNo)).setText("110101201001010015");
        form.findViewById(R.id.tv_next).performClick();
        // With the date, name and ID filled in, the class is the only field still missing.
        assertEquals("请选择学校年级班级", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.layout_class).performClick();
        // tv_confirm accepts the class dialog's default choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        see(form, "东城第一中学-1年级-1班级");
        form.findViewById(R.id.tv_next).performClick();
        Intent toConfirm = startedScreen(form, ExamAppointPayActivity.class);
        NewPhysicalExamOrder order = (NewPhysicalExamOrder) toConfirm.getSerializableExtra("key_exam_appoint");
        // Besides the student fields, the order must carry bookingIdNo 102.
        assertEquals("[小红, 110101201001010015, 13800001302, 东城第一中学, 1, 1, 102]", Arrays.asList(order.getPersonName(), order.getIdNo(),
                order.getMobilephone(), order.getSchool(), order.getGrade(), order.getClassInSchool(), order.getBookingIdNo()).toString());
        assertEquals("YOUNG", String.valueOf(toConfirm.getSerializableExtra("key_physical_business_type")));
    }
}
