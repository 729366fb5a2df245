/*
 * Checks a file-type hospital report end to end against the test server. It uploads a PDF body,
 * builds the report model from a map through the app's own parser, and opens the report screen
 * with it. It then follows both things a user can do there. Tapping the photo cell must start the
 * picture viewer with the photo's URL. Tapping the PDF's name must download the file and start the
 * PDF reader on a local copy whose bytes match the upload.
 */
package com.hk1949.gdp.physicalexam;

import android.content.Intent;
import android.widget.GridView;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.PictureViewer;
import com.hk1949.gdp.physicalexam.data.model.HealthReport;
import com.hk1949.gdp.physicalexam.ui.activity.HospitalFileReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.ReportPDFReadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.hk1949.gdp.physicalexam.ExamScreens.click;
import static com.hk1949.gdp.physicalexam.ExamScreens.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A file-type report: its photos open in the picture viewer, its PDF is downloaded and opened. */
public class FileReportTest extends ExamTestCase {

    /**
     * Builds one entry of the report's fileInfos list under the keys the parser reads. The name
     * fills both fileName and fileRename. The two calls below pass type 3 for the photo and type 1
     * for the PDF.
     */
    private static Map<String, Object> file(int id, String name, String path, String url, int type) {
        Map<String, Object> f = new HashMap<>();
        f.put("fileIdNo", id);
        f.put("fileName", name);
        f.put("fileRename", name);
        f.put("filePath", path);
        f.put("fileURL", url);
        f.put("fileType", type);
        return f;
    }

    @Test
    public void photosAndPdfOfAFileReport() throws Exception {
        login("13800001001");
        // The PDF body is put on the server first so the download started later has real bytes to
        // fetch, and the 200 reply confirms the upload before any screen is built.
        byte[] pdf = "%PDF-1.4 report".getBytes("UTF-8");
        HttpURLConnection put = (HttpURLConnection) new URL(server.baseUrl() + "/reports/r1.pdf").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(pdf);
        assertEquals(200, put.getResponseCode());

        Map<String, Object> row = new HashMap<>();
        row.put("visitIdNo", 9);
        row.put("hospitalName", "第一人民医院");
        row.put("physicalDateTime", System.currentTimeMillis());
        row.put("fileInfos", Arrays.asList(
                file(1, "胸片.jpg", "p1.jpg", server.baseUrl() + "/reports/p1.jpg", 3),
                file(2, "体检报告.pdf", "r1.pdf", server.baseUrl() + "/reports/r1.pdf", 1)));
        DataParser parser = DataParserFactory.getDataParser();
        // The map goes through the parser's string form and back, so the activity gets a
        // HealthReport shaped as the app itself would parse it.
        HealthReport report = parser.parseObject(parser.toDataStr(row), HealthReport.class);
        HospitalFileReportActivity screen = Robolectric.buildActivity(HospitalFileReportActivity.class,
                new Intent(app, HospitalFileReportActivity.class).putExtra("key_health_report", report)).setup().get();
        // One photo and one PDF, so the counts 1张 and 1份 must appear once the screen has loaded.
        see(screen, "1张");
        see(screen, "1份");

        GridView pics = (GridView) screen.findViewById(R.id.gridView);
        shownItem(pics, 0).findViewById(R.id.iv_pic).performClick();
        Intent picture = startedScreen(screen, PictureViewer.class);
        assertEquals(server.baseUrl() + "/reports/p1.jpg", picture.getStringExtra("url"));

        click(screen, "体检报告.pdf");
        // The download finishes in the background, so the test waits until a started activity is
        // queued before looking for the reader.
        assertTrue(waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent reader = startedScreen(screen, ReportPDFReadActivity.class);
        File saved = new File(reader.getStringExtra("pdfPath"));
        // The local path ends in the visitIdNo 9 and the filePath r1.pdf from the row above.
        assertTrue(saved.getPath().endsWith("/9/r1.pdf"));
        assertEquals(Arrays.toString(pdf), Arrays.toString(Files.readAllBytes(saved.toPath())));
    }
}
