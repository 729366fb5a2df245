/*
 * Exercises the exam package list, the hospital list and the detail screens against the server's
 * rows. Packages are reached through the Home search. The tests type queries and open the type,
 * sort and filter popups, then read the list rows back through the adapter, leaving header and
 * footer views out of counts and positions. The hospital screens take their city from
 * HomeFragment's static cityCode and cityName, which are set before the activity is built. Each
 * screen is entered by building the activity from the Intent the previous screen started.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.physicalexam.ui.activity.InputPersonInfoActivityNormal;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalHospitalActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalHospitalDetailActivity;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalPackageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static com.hk1949.gdp.physicalexam.ExamScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse, search and filter packages; exam hospitals by city; a package and the start of booking. */
public class ExamBrowseTest extends ExamTestCase {

    /**
     * Counts package rows only. For example, 8 adapter entries with 1 header and 1 footer give 6.
     */
    private static int rows(PhysicalPackageActivity a) {
        return ((ListView) a.findViewById(R.id.physical_packages)).getAdapter().getCount()
                - ((ListView) a.findViewById(R.id.physical_packages)).getHeaderViewsCount()
                - ((ListView) a.findViewById(R.id.physical_packages)).getFooterViewsCount();
    }

    /**
     * Search narrows the list by text and an empty search restores it; the type popup then narrows
     * it by category. The clicked package reaches the detail screen as the "phyHosInfo" extra.
     */
    @Test
    public void packagesFromHomeSearchAndTypeFilter() throws Exception {
        PhysicalPackageActivity packages = packagesFromHomeSearch();
        assertTrue(shows(packages, "基础体检套餐"));

        EditText search = (EditText) packages.findViewById(R.id.et_search);
        search.setText("精英");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The package that doesn't match must disappear before the matching one is checked, so the
        // search has taken effect.
        gone(packages, "基础体检套餐");
        assertTrue(shows(packages, "上海精英体检"));

        // Clearing the text and searching again brings back the full list, which the teen package
        // showing up again confirms.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        see(packages, "青少年体检套餐");
        packages.findViewById(R.id.physical_type).performClick();
        // The latest popup is the type picker that the click above just opened.
        PopupWindow types = shadowOf(app).getLatestPopupWindow();
        click(types.getContentView(), "青少年体检");
        gone(packages, "基础体检套餐");
        assertTrue(shows(packages, "青少年体检套餐"));
        assertFalse(shows(packages, "上海精英体检"));

        click(packages, "青少年体检套餐");
        // The detail Intent carries the whole PhysicalExamService, and its name must be that of
        // the clicked package.
        Intent detail = startedScreen(packages, PhysicalExamDetailActivity.class);
        assertEquals("青少年体检套餐", ((com.hk1949.gdp.physicalexam.data.model.PhysicalExamService)
                detail.getSerializableExtra("phyHosInfo")).getPackageName());
    }

    /** The listed packages' prices, top to bottom. */
    private static List<String> prices(PhysicalPackageActivity a) {
        ListView list = (ListView) a.findViewById(R.id.physical_packages);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < rows(a); i++) {
            // Rows are built straight from the adapter, shifted by the header count so that index
            // 0 is the first package. With one header, package 0 is adapter position 1.
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            out.add(((android.widget.TextView) row.findViewById(R.id.tvActualPrice)).getText().toString());
        }
        return out;
    }

    /** Ticks these choices in the filter window (earlier ones stay ticked) and confirms. */
    private void filter(PhysicalPackageActivity a, String... choices) throws InterruptedException {
        a.findViewById(R.id.physical_filter).performClick();
        // The popup needs a moment to open; the assertion then makes sure all four sections are
        // present before any choice is clicked.
        settle(50);
        View window = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(texts(window).containsAll(Arrays.asList("性别", "价格", "医院类型", "医院等级")));
        for (String c : choices) {
            click(window, c);
        }
        // Confirming applies every ticked choice, including those ticked in earlier calls.
        click(window, "确定");
    }

    @Test
    public void packagesSortByPriceAndEachFilterNarrowsThem() throws Exception {
        PhysicalPackageActivity packages = packagesFromHomeSearch();
        packages.findViewById(R.id.physical_sort).performClick();
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "价格从低到高");
        // The sorted prices are polled because the list reorders only after the sort has been
        // applied.
        assertTrue(waitFor(() -> prices(packages).equals(Arrays.asList("¥159", "¥159", "¥299", "¥458", "¥688", "¥799"))));

        // Ticks build up across calls. After the last call the filter holds 男, 体检中心, 综合医院, 二级甲等,
        // 三级甲等 and 300-600元 together.
        filter(packages, "男");
        gone(packages, "女性健康体检套餐");
        // Only the women's package drops out, so five of the six prices stay, still in ascending
        // order.
        assertEquals(Arrays.asList("¥159", "¥159", "¥299", "¥458", "¥799"), prices(packages));
        filter(packages, "体检中心");
        // Adding the 体检中心 hospital type leaves one package, the ¥799 one.
        assertTrue(waitFor(() -> prices(packages).equals(Arrays.asList("¥799"))));
        filter(packages, "综合医院", "二级甲等");
        see(packages, "连云港学生体检套餐");
        // With 综合医院 and the 二级甲等 level also ticked, only the ¥159 student package is left.
        assertEquals(Arrays.asList("¥159"), prices(packages));
        filter(packages, "三级甲等", "300-600元");
        see(packages, "男性入职体检套餐");
        // Adding 三级甲等 and the 300-600元 band leaves the ¥458 package, whose price lies inside that
        // band.
        assertEquals(Arrays.asList("¥458"), prices(packages));
    }

    @Test
    public void hospitalsOfTheCityAndOneHospitalsPackages() throws Exception {
        // The hospital screen lists hospitals for the city in these static fields, so they must be
        // set before the activity is built.
        HomeFragment.cityCode = "310100";
        HomeFragment.cityName = "上海市";
        PhysicalHospitalActivity hospitals = Robolectric.buildActivity(PhysicalHospitalActivity.class).setup().get();
        see(hospitals, "浦东健康体检中心");
        assertFalse(shows(hospitals, "第一人民医院"));

        // another city, picked as ChooseCityActivity returns it
        hospitals.findViewById(R.id.change_city).performClick();
        // The change-city click starts the city picker. Instead of running it, the test feeds back
        // a result as if a City had been chosen.
        Intent toCity = shadowOf(hospitals).getNextStartedActivity();
        City bj = new City();
        bj.setCityCode("110100");
        bj.setCityName("北京市");
        // A RESULT_OK with a "city" extra reloads the list for Beijing, and the Shanghai hospitals
        // go away.
        shadowOf(hospitals).receiveResult(toCity, android.app.Activity.RESULT_OK, new Intent().putExtra("city", bj));
        see(hospitals, "第一人民医院");
        assertFalse(shows(hospitals, "浦东健康体检中心"));

        click(hospitals, "第一人民医院");
        Intent toHospital = startedScreen(hospitals, PhysicalHospitalDetailActivity.class);
        // Only this hospital's packages are listed, so the Shanghai package must not appear.
        PhysicalHospitalDetailActivity hospital = Robolectric.buildActivity(PhysicalHospitalDetailActivity.class, toHospital).setup().get();
        see(hospital, "基础体检套餐");
        assertFalse(shows(hospital, "上海精英体检"));
        click(hospital, "基础体检套餐");
        startedScreen(hospital, PhysicalExamDetailActivity.class);
    }

    /** A hospital with a one-character type label and no level label still opens. */
    @Test
    public void hospitalWithShortLabelsOpens() throws Exception {
        // Edits the server's hospital row in place before the screen loads, so the list and the
        // detail screen get a one-character type label and no level label.
        for (java.util.Map<String, Object> h : server.store().rows("hospital")) {
            if ("第一人民医院".equals(h.get("hospitalName"))) {
                h.put("hospitalTypeLabel", "综");
                h.remove("hospitalLevelLabel");
            }
        }
        HomeFragment.cityCode = "110100";
        HomeFragment.cityName = "北京市";
        PhysicalHospitalActivity hospitals = Robolectric.buildActivity(PhysicalHospitalActivity.class).setup().get();
        see(hospitals, "第一人民医院");
        click(hospitals, "第一人民医院");
        Intent toHospital = startedScreen(hospitals, PhysicalHospitalDetailActivity.class);
        PhysicalHospitalDetailActivity hospital = Robolectric.buildActivity(PhysicalHospitalDetailActivity.class, toHospital).setup().get();
        see(hospital, "基础体检套餐");
        // The label is a space followed by the type, with nothing for the missing level.
        assertEquals(" 综", ((android.widget.TextView) hospital.findViewById(R.id.tv_level_type)).getText().toString());
    }

    @Test
    public void packageDetailStartsBookingForTheLoggedInUser() throws Exception {
        // Logs in first, because booking starts for the logged-in user.
        login("13800000301");
        PhysicalPackageActivity packages = packagesFromHomeSearch();
        see(packages, "基础体检套餐");
        click(packages, "基础体检套餐");
        Intent toDetail = startedScreen(packages, PhysicalExamDetailActivity.class);
        PhysicalExamDetailActivity detail = Robolectric.buildActivity(PhysicalExamDetailActivity.class, toDetail).setup().get();
        // The detail screen loads its data after it is created, and this pause lets it fill in.
        settle(300);
        see(detail, "基础体检套餐");
        see(detail, "¥299");
        see(detail, "第一人民医院\n东城区健康路1号");
        assertSeen(detail.findViewById(R.id.tv_service_agency));
        // shownRow gives the items list's first row as laid out, so its title view can be checked
        // as visible.
        View item = shownRow((ListView) detail.findViewById(R.id.lv_items), 0);
        assertSeen(item.findViewById(R.id.tv_title));
        assertEquals("心电图", ((android.widget.TextView) item.findViewById(R.id.tv_title)).getText().toString());
        detail.findViewById(R.id.btnCommit).performClick();
        Intent toForm = startedScreen(detail, InputPersonInfoActivityNormal.class);
        // The form receives the same package, identified by its serviceIdNo.
        assertEquals(1, ((com.hk1949.gdp.physicalexam.data.model.PhysicalExamService)
                toForm.getSerializableExtra("phyHosInfo")).getServiceIdNo());
    }
}
