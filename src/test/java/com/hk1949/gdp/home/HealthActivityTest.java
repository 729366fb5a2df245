/*
 * Exercises the health activity screens under Robolectric, mainly by reading the last URL each
 * WebView loaded. The detail page and my-activities page must carry the login token. Their
 * JavaScript bridge methods are called directly with JSON holding a callback name. Photo requests
 * run through a chooser dialog, the album screen's result and an upload to the fake server's file
 * store, ending in a javascript: callback URL. Links and scanned addresses are checked to load in
 * place only on the page's own host.
 */
package com.hk1949.gdp.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.ListView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.gdp.home.healthactivity.ui.activity.HealthActivityListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Health activities: the list, an activity's page with its bridge (log in, photos), my activities. */
public class HealthActivityTest extends AppTestCase {

    /**
     * The shadow records the last URL loaded, including javascript: URLs, which is how bridge
     * callbacks are observed.
     */
    private static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void activityOpensItsPageSignedWithTheTokenAndTakesPhotos() throws Exception {
        login("13800000061");
        HealthActivityActivity list = Robolectric.buildActivity(HealthActivityActivity.class,
                HomeStart.tap(R.id.tv_more_health_activity, HealthActivityActivity.class)).setup().get();
        ListView lv = list.findViewById(R.id.lv_list);
        // One activity is expected; its button inside row 0 opens the detail page.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        shownRow(lv, 0).findViewById(R.id.btn_activity).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthActivityDetailActivity.class.getName(), intent.getComponent().getClassName());

        HealthActivityDetailActivity page = Robolectric.buildActivity(HealthActivityDetailActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_detail_activity);
        // The token is "token-" plus the login phone; here token comes before appFrom, while an
        // in-page link below gets appFrom first.
        assertEquals("http://webapp.example/ghp/activity/detail?token=token-13800000061&appFrom=android&activityIdNo=1", lastUrl(web));

        // the page asks for photos: the user picks the album and one picture
        page.activityUploadPic("{\"fnName\":\"onPics\",\"count\":3}");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog pick = ShadowDialog.getLatestDialog();
        ((com.byl.datepicker.wheelview.WheelView) pick.findViewById(R.id.wv_data)).setCurrentItem(1);
        pick.findViewById(R.id.btn_sure).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MultiImageSelectorActivity.class.getName(), album.intent.getComponent().getClassName());

        // A real 40×30 JPEG is written so the upload reads an actual file.
        File photo = new File(app.getCacheDir(), "walk.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, picked));
        // The callback is a javascript: URL calling onPics, the fnName from the request, with a
        // JSON array argument.
        assertTrue(waitFor(() -> lastUrl(web).startsWith("javascript:onPics('[")));
        boolean stored = false;
        // The upload must land under the hkfs/Avatar/ key prefix in the fake server's file store.
        for (String key : server.store().fileKeys()) {
            stored |= key.startsWith("hkfs/Avatar/");
        }
        assertTrue(stored);

        // the page asks to log in: the login screen opens for a result
        page.gotoLogin("{\"fnName\":\"onLogin\"}");
        // gotoLogin starts VerifyCodeLoginActivity for a result rather than a plain start.
        assertEquals(VerifyCodeLoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void activityPageLoadsOnlyItsOwnHostInPlace() throws Exception {
        login("13800000062");
        Intent intent = new Intent(app, HealthActivityDetailActivity.class).putExtra("key_url", "http://webapp.example/ghp/activity/detail");
        HealthActivityDetailActivity page = Robolectric.buildActivity(HealthActivityDetailActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_detail_activity);

        // a link to another site stays out of the page with the app's bridge
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/pay"));
        assertEquals("http://webapp.example/ghp/activity/detail", lastUrl(web));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://webapp.example/ghp/activity/sign");
        // A link on the same host is loaded in place with appFrom and the token appended.
        assertEquals("http://webapp.example/ghp/activity/sign?appFrom=android&token=token-13800000062", lastUrl(web));

        // so does a scanned code's address
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        page.gotoScanCode("{\"fnName\":\"onScan\"}");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("Code", "http://other.example/a/9"));
        // The scanned address on another host leaves the last loaded URL unchanged.
        assertEquals("http://webapp.example/ghp/activity/sign?appFrom=android&token=token-13800000062", lastUrl(web));
    }

    @Test
    public void myActivitiesPageCarriesTheToken() throws Exception {
        login("13800000062");
        HealthActivityListActivity mine = Robolectric.buildActivity(HealthActivityListActivity.class).setup().get();
        String url = lastUrl(mine.findViewById(R.id.web_detail_activity));
        assertTrue(url, url.contains("ghp/person/activity?token=token-13800000062&appFrom=android"));
    }

    /** My activities' page asks for a photo; the album photo is over 1,000,000 bytes, so it is shrunk and uploaded. */
    @Test
    public void myActivitiesUploadsALargeAlbumPhoto() throws Exception {
        login("13800000063");
        HealthActivityListActivity mine = Robolectric.buildActivity(HealthActivityListActivity.class).setup().get();
        WebView web = mine.findViewById(R.id.web_detail_activity);
        mine.activityUploadPic("{\"fnName\":\"onPics\",\"count\":1}");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog pick = ShadowDialog.getLatestDialog();
        ((com.byl.datepicker.wheelview.WheelView) pick.findViewById(R.id.wv_data)).setCurrentItem(1);
        pick.findViewById(R.id.btn_sure).performClick();
        ShadowActivity.IntentForResult album = shadowOf(mine).getNextStartedActivityForResult();

        File photo = new File(app.getCacheDir(), "big.png");
        BufferedImage noise = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        // Seed 1 makes the pixels repeatable. Random RGB barely compresses, and 800 × 600 × 3
        // gives 1,440,000 raw bytes, which is how the PNG ends up over 1,000,000 bytes; the next
        // assertion checks this precondition.
        noise.setRGB(0, 0, 800, 600, new java.util.Random(1).ints(800 * 600).toArray(), 0, 800);
        ImageIO.write(noise, "png", photo);
        assertTrue(photo.length() > 1000000);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        shadowOf(mine).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, picked));
        assertTrue(waitFor(() -> lastUrl(web).startsWith("javascript:onPics('[")));
        // Same prefix check as the loop in the first test, written as a stream.
        assertTrue(server.store().fileKeys().stream().anyMatch(k -> k.startsWith("hkfs/Avatar/")));
    }

    @Test
    public void activityWithoutParamsClosesAtOnce() throws Exception {
        HealthActivityDetailActivity page = Robolectric.buildActivity(HealthActivityDetailActivity.class).setup().get();
        // Built with no extras, the detail page finishes during setup.
        assertTrue(page.isFinishing());
    }

    @Test
    public void activityWithoutParamsClosesWithoutACrash() throws Exception {
        // Running the full lifecycle through destroy must complete without throwing.
        Robolectric.buildActivity(HealthActivityDetailActivity.class).setup().destroy();
    }
}
