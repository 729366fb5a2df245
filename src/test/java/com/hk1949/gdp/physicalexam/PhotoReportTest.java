/*
 * Covers AddReportActivity, the screen for photographed reports. The first test creates a report:
 * the checks run in order (photos, then date), photo paths are delivered by calling
 * onActivityResult directly, the type and hospital are chosen, and the saved row and uploaded
 * files are then checked in the test server's store. The second test opens an existing row for
 * editing. It reads the result back from the same map it inserted, because the store keeps that
 * map as the row and writes changes and visitIdNo into it.
 */
package com.hk1949.gdp.physicalexam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.gdp.physicalexam.ui.activity.AddReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photographed report: photos picked, type, hospital and date chosen, report saved. */
public class PhotoReportTest extends ExamTestCase {

    @Test
    public void photographedReportIsUploadedAndSaved() throws Exception {
        Person me = login("13800001101");
        // Static city state on HomeFragment, set by hand because no Home screen runs here.
        HomeFragment.cityCode = "110100";
        HomeFragment.provinceCode = "110000";
        HomeFragment.cityName = "北京市";
        // Without a visitIdNo extra, unlike the edit test below, the screen starts a new report
        // for this person.
        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class,
                new Intent(app, AddReportActivity.class).putExtra("personIdNo", me.getPersonIdNo())
                        .putExtra("personName", me.getPersonName())).setup().get();
        settle(300);
        // The photo check comes before every other one.
        add.findViewById(R.id.btnOK).performClick();
        assertEquals("请先添加报告图片!", ShadowToast.getTextOfLatestToast());

        // two photos come back from the picker, as MultiImageSelectorActivity returns them
        ArrayList<String> photos = new ArrayList<>();
        // Writes two 40 by 30 JPEGs to the cache directory; the green channel is 0 for the first
        // and 100 for the second, so the two files differ.
        for (int i = 0; i < 2; i++) {
            Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(200, 100 * i, 50));
            File f = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(f.getAbsolutePath());
        }
        // Calls the screen's result handler directly with request code 2 and the paths under
        // "select_result".
        add.onActivityResult(2, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
        // The longer wait gives the grid time to load both images before it is checked.
        settle(1500);
        assertSeen(add.findViewById(R.id.gridView));

        // Waits until the type dialog has its yes button, then accepts the default type, which the
        // saved row must carry as 体检报告.
        add.findViewById(R.id.layType).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        add.findViewById(R.id.layHospital).performClick();
        Intent toHospital = startedScreen(add, ChooseHospitalActivity.class);
        ChooseHospitalActivity choose = Robolectric.buildActivity(ChooseHospitalActivity.class, toHospital).setup().get();
        see(choose, "第一人民医院");
        click(choose, "第一人民医院");
        shadowOf(add).receiveResult(toHospital, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        see(add, "第一人民医院");

        // With photos, type and hospital set, the date is the only field still missing.
        add.findViewById(R.id.btnOK).performClick();
        assertEquals("请选择体检日期", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.layDate).performClick();
        // Pressing 确定 accepts the date the dialog already shows.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        add.findViewById(R.id.btnOK).performClick();
        // If the save never arrives, the failure message shows the latest toast and every text on
        // the screen.
        assertTrue(ShadowToast.getTextOfLatestToast() + ExamScreens.texts(ExamScreens.root(add)), waitFor(() -> !server.store().rows("report").isEmpty()));
        Map<String, Object> report = server.store().rows("report").get(0);
        // Photographed reports are saved with dataSource 1.
        assertEquals("1", String.valueOf(report.get("dataSource")));
        assertEquals("H001", String.valueOf(report.get("hospitalIdNo")));
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(report.get("personIdNo")));
        assertEquals("体检报告", report.get("physicalPackage"));
        // both photos went to OSS under the user's folder, and the report names the stored files
        List<?> files = (List<?>) report.get("fileInfos");
        assertEquals(2, files.size());
        for (Object f : files) {
            // Each filePath must sit under FILE/HAFILES/<personIdNo>/ and match the end of a key
            // in the store's uploaded files.
            String path = String.valueOf(((Map<?, ?>) f).get("filePath"));
            assertTrue(path, path.contains("FILE/HAFILES/" + me.getPersonIdNo() + "/"));
            assertTrue(path, server.store().fileKeys().stream().anyMatch(k -> k.endsWith(path)));
        }
    }

    /** An edited report is saved under the member picked in the chooser, and keeps its date when the picker is cancelled. */
    @Test
    public void editedReportTakesPickedMemberAndKeepsItsDate() throws Exception {
        Person me = login("13800001102");
        // Adds the family member 妈妈, who will be offered in the name popup.
        member(me, "妈妈");
        // A fixed exam timestamp in milliseconds, stored in the row and passed as phyDateTime.
        long examDay = 1588291200000L;
        Map<String, Object> r = new HashMap<>();
        r.put("personIdNo", me.getPersonIdNo());
        r.put("personName", me.getPersonName());
        r.put("dataSource", "1");
        r.put("hospitalName", "第一人民医院");
        r.put("physicalPackage", "体检报告");
        r.put("physicalDateTime", examDay);
        r.put("fileInfos", Collections.singletonList(Collections.singletonMap("filePath", "FILE/a.jpg")));
        // The insert assigns visitIdNo into r and keeps r as the stored row, which is why r itself
        // is read after saving.
        server.store().insert("report", "visitIdNo", r);
        // The visitIdNo extra puts the screen in edit mode for the inserted row; phyDateTime
        // carries the stored date.
        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class, new Intent(app, AddReportActivity.class)
                .putExtra("visitIdNo", ((Number) r.get("visitIdNo")).intValue()).putExtra("phyDateTime", examDay)
                .putExtra("personName", me.getPersonName()).putExtra("personIdNo", me.getPersonIdNo())).setup().get();
        see(add, "第一人民医院");
        // The name row opens a popup of members, and 妈妈 is picked from it.
        add.findViewById(R.id.layoutName).performClick();
        assertTrue(waitFor(() -> shadowOf(app).getLatestPopupWindow() != null));
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "妈妈");
        add.findViewById(R.id.layDate).performClick();
        // Cancelling the date dialog must leave the passed-in date unchanged.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        add.findViewById(R.id.btnOK).performClick();
        // A successful save finishes the screen; if it does not, the latest toast is shown.
        assertTrue(ShadowToast.getTextOfLatestToast(), waitFor(add::isFinishing));
        // The stored row, which is r itself, now names the picked member and still holds the
        // original date.
        assertEquals("妈妈", r.get("personName"));
        assertEquals(examDay, ((Number) r.get("physicalDateTime")).longValue());
    }
}
