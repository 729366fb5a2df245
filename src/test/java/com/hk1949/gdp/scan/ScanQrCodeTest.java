/*
 * Drives Home's scan button through the scanner activity with synthetic camera frames and checks
 * what Home does with each decoded text: it may open a doctor, write an invite row, open a link,
 * or show a toast. A frame is a QR matrix painted onto a white luminance plane; scan() opens the
 * scanner, feeds it a frame, returns its result to Home and reports what Home starts next. Helpers
 * drain the started-activity queue so each check sees only intents raised after it. The camera
 * permission flow is tested by answering the system request intent by hand.
 */
package com.hk1949.gdp.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.gdp.bean.DoctorBean;
import com.hk1949.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's scan button opens the app's scanner; a camera frame is decoded by its DecodeHandler; Home acts on the code. */
public class ScanQrCodeTest extends AppTestCase {

    /**
     * The preview size in pixels, wider than it is tall, as a landscape camera frame is.
     */
    private static final int W = 320;
    private static final int H = 240;

    /** A landscape NV21 preview frame (white) with the QR code of text in its middle. */
    static byte[] frame(String text) throws Exception {
        // NV21 size: a W×H luminance plane followed by interleaved chroma at quarter resolution,
        // so 320*240*3/2 = 115200 bytes.
        byte[] data = new byte[W * H * 3 / 2];
        // Only the luminance plane is set to white; the chroma bytes stay zero.
        java.util.Arrays.fill(data, 0, W * H, (byte) 0xff);
        // A null text leaves the frame blank, which is used to check a failed decode.
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) {
                    if (m.get(x, y)) {
                        // Dark modules are written as 0 into the luminance plane, centred with
                        // offsets of (240-160)/2 = 40 rows and (320-160)/2 = 80 columns, so matrix
                        // pixel (0,0) lands at index 40*320+80 = 12880.
                        data[(y + (H - m.getHeight()) / 2) * W + x + (W - m.getWidth()) / 2] = 0;
                    }
                }
            }
        }
        return data;
    }

    private MainActivity home() throws Exception {
        // Camera is granted before Home is built, so a scan click goes straight to the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        // Drains the intents Home started during setup, so the scan's intent is the next one
        // taken.
        started(main);
        return main;
    }

    /** What the activity started since the last call, oldest first. */
    static List<Intent> started(Activity a) {
        List<Intent> l = new java.util.ArrayList<>();
        // Each getNextStartedActivity call removes the most recent remaining intent; inserting
        // each at index 0 reverses them to oldest first. The list is empty when nothing was
        // started.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            l.add(0, i);
        }
        return l;
    }

    /** Clicks Home's scan button, shows the scanner the frame, hands its result back to Home, and returns what Home starts. */
    private Intent scan(MainActivity main, String text) throws Exception {
        main.findViewById(R.id.layScan).performClick();
        Intent toScanner = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup();
        CaptureActivity scanner = c.get();
        // The decoder answers asynchronously, so the scanner's finishing is polled rather than
        // checked at once.
        scanner.decodeFrame(frame(text), W, H);
        assertTrue(waitFor(scanner::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner's result intent is delivered to Home by hand, under the intent that started
        // the scanner.
        shadowOf(main).receiveResult(toScanner, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        c.destroy();
        settle(300);
        // Null when Home handled the code without starting a screen.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void doctorCardOpensTheDoctor() throws Exception {
        login("13800000101");
        MainActivity main = home();
        // a frame without a code: the decoder answers decode_failed and the scanner stays open
        main.findViewById(R.id.layScan).performClick();
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        c.get().decodeFrame(frame(null), W, H);
        settle(500);
        // A frame without a code must leave the scanner open.
        assertFalse(c.get().isFinishing());
        // The scanner is taken through pause, stop and destroy before the real scan begins.
        c.pause().stop().destroy();

        Intent doctor = scan(main, "d_1");
        assertEquals(NewDoctorDetailInfoActivity.class.getName(), doctor.getComponent().getClassName());
        // The doctor arrives as a serializable bean extra.
        DoctorBean bean = (DoctorBean) doctor.getSerializableExtra("bean");
        assertEquals("王建国", bean.getPersonName());
    }

    @Test
    public void patientInviteActivityLinkAndInvalidCode() throws Exception {
        Person me = login("13800000102");
        MainActivity main = home();

        // An invite code starts nothing; the invite row is written asynchronously, with the number
        // after the prefix as inviteIdNo, so p_77 gives 77.
        assertNull(scan(main, "p_77"));
        assertTrue(waitFor(() -> !server.store().rows("invite").isEmpty()));
        Map<String, Object> invite = server.store().rows("invite").get(0);
        assertEquals("77", String.valueOf(invite.get("inviteIdNo")));
        // The invited phone must be the logged-in person's own number.
        assertEquals(me.getMobilephone(), invite.get("invitedphone"));
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        Intent link = scan(main, "https://act.example/a/9");
        assertEquals(HealthActivityDetailActivity.class.getName(), link.getComponent().getClassName());
        // A web link opens the activity detail screen, with the scanned URL passed as key_url.
        assertEquals("https://act.example/a/9", link.getStringExtra("key_url"));

        // Unrecognised text starts nothing and only shows a toast.
        assertNull(scan(main, "hello"));
        assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
    }

    /** Answers the permission request the activity has open, as the system dialog does; returns what it asked. */
    static List<String> answerPermissions(Activity a, Integer result) {
        // Drains every started intent while looking for the permission request, so any other
        // intent among them is dropped.
        for (Intent i : started(a)) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                String[] names = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                // A null result stands for a cancelled dialog: empty names and empty results;
                // otherwise each asked permission gets the same result. Filling an empty array
                // does nothing.
                int[] results = new int[result == null ? 0 : names.length];
                java.util.Arrays.fill(results, result == null ? 0 : result);
                Intent answer = new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, result == null ? new String[0] : names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                // The answer is delivered as RESULT_OK under the request intent, as the system
                // dialog's reply would be.
                shadowOf(a).receiveResult(i, Activity.RESULT_OK, answer);
                // The asked names are returned even for an empty answer; an empty list means no
                // request was found.
                return java.util.Arrays.asList(names);
            }
        }
        return Collections.emptyList();
    }

    @Test
    public void cameraPermissionIsAskedFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        // The permission request Home makes at startup is answered granted; camera is then denied
        // at app level and the queue is drained.
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        started(main);

        // no camera yet: the system is asked for it; the dialog cancelled (empty answer) opens nothing
        main.findViewById(R.id.layScan).performClick();
        // Peeking leaves the request queued for answerPermissions to find.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(main).peekNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.intent.getAction());
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), answerPermissions(main, null));
        settle(100);
        // An empty list means nothing was started.
        assertEquals("[]", started(main).toString());

        // asked again and denied: a toast, no scanner
        main.findViewById(R.id.layScan).performClick();
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        settle(100);
        assertEquals("您没有拍照功能的权限", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", started(main).toString());

        // allowed: the scanner opens
        main.findViewById(R.id.layScan).performClick();
        // The grant is recorded before the answer, so any permission check made after the result
        // sees camera allowed.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        settle(100);
        List<Intent> opened = started(main);
        // Exactly one intent must be started, and it must be the scanner.
        assertEquals(1, opened.size());
        assertEquals(CaptureActivity.class.getName(), opened.get(0).getComponent().getClassName());
    }
}
