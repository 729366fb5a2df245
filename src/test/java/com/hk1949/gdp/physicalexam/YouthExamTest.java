package com.hk1949.gdp.physicalexam;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.hk1949.gdp.R;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.SelectPackageForYoungActivity;
import com.hk1949.gdp.physicalexam.ui.activity.SelectSchoolInfoForYoungActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** B5 a student exam: from Home, county, school, grade and class chosen, then the school's youth package. */
public class YouthExamTest extends ExamTestCase {

    private static Dialog sure() {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_yes).performClick();
        return d;
    }

    @Test
    public void studentExamFromSchoolToPackage() throws Exception {
        login("13800001301");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = ((HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe)).getView();
        View young = home.findViewById(R.id.young_physical);
        assertTrue(waitFor(() -> young.getVisibility() == View.VISIBLE));
        young.performClick();
        SelectSchoolInfoForYoungActivity select = Robolectric.buildActivity(SelectSchoolInfoForYoungActivity.class,
                startedScreen(main, SelectSchoolInfoForYoungActivity.class)).setup().get();
        settle(300);
        select.findViewById(R.id.choose_school_layout).performClick();
        assertEquals("请先选择地区", ShadowToast.getTextOfLatestToast());

        select.findViewById(R.id.choose_location_layout).performClick();
        settle(1000);
        sure();
        see(select, "北京市 东城区");
        // the county has schools: the tip goes and the school and class rows stay
        assertTrue(waitFor(() -> select.findViewById(R.id.tip).getVisibility() == View.GONE));
        select.findViewById(R.id.choose_grade_class_layout).performClick();
        assertEquals("请先选择学校", ShadowToast.getTextOfLatestToast());
        select.findViewById(R.id.choose_school_layout).performClick();
        settle(500);
        sure();
        see(select, "东城第一中学");
        select.findViewById(R.id.choose_grade_class_layout).performClick();
        sure();
        see(select, "1年级 1班");
        select.findViewById(R.id.sure_button).performClick();
        Intent toPackages = startedScreen(select, SelectPackageForYoungActivity.class);
        assertTrue(select.isFinishing());

        SelectPackageForYoungActivity packages = Robolectric.buildActivity(SelectPackageForYoungActivity.class, toPackages).setup().get();
        see(packages, "东城第一中学");
        see(packages, "青少年体检套餐");
        assertFalse(shows(packages, "基础体检套餐"));
        assertFalse(shows(packages, "连云港学生体检套餐"));
        click(packages, "青少年体检套餐");
        Intent detail = startedScreen(packages, PhysicalExamDetailActivity.class);
        assertEquals(1, detail.getIntExtra("grade", 0));
        assertEquals(1, detail.getIntExtra("class", 0));
        assertTrue(detail.hasExtra("school"));
    }
}
