/*
 * Tests two screens that get their data only from Intent extras, an old order's check-code screen
 * and a report record screen, and check what they render. Each model object is built from a plain
 * map and round-tripped through the app's DataParser. The record test also seeds exceptionItem
 * rows in the test server's store, which the record screen loads when its results tab is opened.
 * login, see, settle, server and app come from ExamTestCase, and each test logs in first with its
 * own phone number.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.physicalexam.data.model.FileInfo;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.gdp.physicalexam.ui.activity.PhysicalExamOrderCheckActivity;
import com.hk1949.gdp.physicalexam.ui.activity.RecordInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.locate;
import static com.hk1949.gdp.physicalexam.ExamScreens.root;
import static com.hk1949.gdp.physicalexam.ExamScreens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An old order's check code screen, an old report record with its abnormal items. */
public class OldOrderAndRecordTest extends ExamTestCase {

    /**
     * Shared by both tests: a map is turned into the parser's text form and parsed back, so the
     * model's fields are filled from the map's keys without calling its setters.
     */
    private final DataParser parser = DataParserFactory.getDataParser();

    @Test
    public void orderCheckCodeShowsOrderCodesAndPackage() throws Exception {
        Person me = login("13800001201");
        Map<String, Object> row = new HashMap<>();
        row.put("orderIdNo", "7001");
        row.put("personName", "张三");
        row.put("packageName", "基础体检套餐");
        row.put("hospitalName", "第一人民医院");
        row.put("address", "东城区健康路1号");
        // The appointment date is given as epoch milliseconds for the current moment.
        row.put("appointPhysicalDate", System.currentTimeMillis());
        // Uses the first seeded package row as the order's package; the URL check at the end
        // expects that package's packageIdNo to be 1.
        row.put("physicalInfo", server.store().rows("physicalPackage").get(0));
        NewPhysicalExamOrder order = parser.parseObject(parser.toDataStr(row), NewPhysicalExamOrder.class);
        // The order travels under the "bean" extra; setup() drives the activity through create,
        // start and resume before any view is read.
        PhysicalExamOrderCheckActivity check = Robolectric.buildActivity(PhysicalExamOrderCheckActivity.class,
                new Intent(app, PhysicalExamOrderCheckActivity.class).putExtra("bean", order)).setup().get();
        // Lets the screen's pending work run before its texts are checked.
        settle(300);
        // Each string must appear somewhere on screen: order number, name, package, hospital and
        // address from the order, then the recommended-items heading and the 心电图 item that comes
        // from the package row.
        for (String s : new String[] {"7001", "张三", "基础体检套餐", "第一人民医院", "东城区健康路1号", "推荐体检项目", "心电图"}) {
            see(check, s);
        }
        // the unselected, unrecommended item is in neither list; nothing is marked present
        assertFalse(shows(check, "赠送体检项目"));
        assertFalse(shows(check, "血常规"));
        // The one-dimensional code must be a BitmapDrawable that carries a bitmap; the cast throws
        // if the view holds another kind of drawable. The two-dimensional code is only checked for
        // a drawable.
        assertNotNull(((BitmapDrawable) ((ImageView) check.findViewById(R.id.one_dimensional_code)).getDrawable()).getBitmap());
        assertNotNull(((ImageView) check.findViewById(R.id.two_dimensional_code)).getDrawable());
        // The WebView shadow records the last URL passed to it, and only the suffix is compared,
        // so the host part may change freely.
        String url = shadowOf((WebView) check.findViewById(R.id.webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/detail/physicalPackage.html?packageIdNo=1&contentType=1"));
    }

    @Test
    public void reportRecordShowsItemsAndAbnormalResults() throws Exception {
        login("13800001202");
        // One file of class 血常规 with a single normal item; this is what the items tab shows.
        Map<String, Object> item = new HashMap<>();
        item.put("itemName", "白细胞");
        item.put("qualitativeResult", "正常");
        Map<String, Object> cls = new HashMap<>();
        cls.put("fileClassName", "血常规");
        Map<String, Object> file = new HashMap<>();
        file.put("fileType", 0);
        file.put("fileClassInfo", cls);
        file.put("itemLists", Arrays.asList(item));
        // visitIdNo 55 ties the record to the exceptionItem rows below that carry the same visit
        // number.
        Map<String, Object> rec = new HashMap<>();
        rec.put("visitIdNo", 55);
        rec.put("hospitalName", "第一人民医院");
        rec.put("physicalDateTime", 0L);
        rec.put("fileInfos", Arrays.asList(file));
        HealthReport record = parser.parseObject(parser.toDataStr(rec), HealthReport.class);
        Map<String, Object> abnormal = new HashMap<>();
        abnormal.put("visitIdNo", 55);
        abnormal.put("itemName", "尿酸");
        abnormal.put("qualitativeResult", "偏高");
        abnormal.put("resultPrompt", "↑");
        // An abnormal result for visit 55; it must show on the results tab.
        server.store().insert("exceptionItem", "autoIdNo", abnormal);
        // A copy moved to visit 56 under another name; it must not show, because results are
        // expected only for the record's own visit.
        Map<String, Object> other = new HashMap<>(abnormal);
        other.put("visitIdNo", 56);
        other.put("itemName", "血糖");
        server.store().insert("exceptionItem", "autoIdNo", other);
        // Quantity 140 lies between the reference bounds 120 and 160, so this row is listed
        // without a low or high mark; the key reusltType is used exactly as written.
        Map<String, Object> inRange = new HashMap<>();
        inRange.put("visitIdNo", 55);
        inRange.put("itemName", "血红蛋白");
        inRange.put("reusltType", true);
        inRange.put("quantityResult", 140);
        inRange.put("referenceLower", "120");
        inRange.put("referenceUpper", "160");
        server.store().insert("exceptionItem", "autoIdNo", inRange);

        // Passes the record, its first file and the person fields for the header; an age of 40 is
        // expected to render as "40岁".
        RecordInfoActivity info = Robolectric.buildActivity(RecordInfoActivity.class,
                new Intent(app, RecordInfoActivity.class).putExtra("record", record)
                        .putExtra("fileInfo", record.getFileInfos().get(0)).putExtra("personName", "张三")
                        .putExtra("personSex", "男").putExtra("personAge", 40)).setup().get();
        for (String s : new String[] {"张三", "40岁", "第一人民医院", "血常规", "白细胞"}) {
            see(info, s);
        }
        // For this file of fileType 0, the report layout shows and the picture grid stays gone.
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_report).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.gv_pics).getVisibility());

        // Opening the results tab loads visit 55's rows from the server; 尿酸 appears and the
        // visit-56 item 血糖 does not.
        info.findViewById(R.id.tv_result).performClick();
        see(info, "尿酸");
        assertFalse(shows(info, "血糖"));
        // a value inside its reference range is marked neither low nor high
        assertEquals(View.GONE, locate(root(info), "血红蛋白").row.findViewById(R.id.iv_img).getVisibility());
        // The hint layout is shown on the results tab and hidden again once the items tab is back.
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_hint).getVisibility());
        info.findViewById(R.id.tv_project).performClick();
        see(info, "白细胞");
        assertEquals(View.GONE, info.findViewById(R.id.layout_hint).getVisibility());
    }
}
