/*
 * Robolectric tests for help and feedback. They open help from the Mine tab, move on to the
 * feedback form, and pick photos through the form's source wheel and a faked gallery result. They
 * then watch for uploaded keys under FILE/feedback/ in the store's files, the loading dialog, the
 * saved feedback row and toasts. The cases cover a normal send, a photo deleted before sending,
 * the progress dialog, a file name with no extension, and a missing file whose failed upload is
 * reported and whose upload thread ends.
 */
package com.hk1949.gdp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.byl.datepicker.wheelview.WheelView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.helpandfeedback.ui.activity.FeedbackActivity;
import com.hk1949.gdp.mine.helpandfeedback.ui.activity.HelpAndFeedBackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help and feedback: the help page, then a question with a photo (uploaded to OSS) sent as feedback. */
public class FeedbackTest extends MineScreens {

    @Test
    public void sendsFeedbackWithPhoto() throws Exception {
        login("13800000045");
        MainActivity main = openMineTab();
        HelpAndFeedBackActivity help = follow(main, R.id.layout_help_feedback, HelpAndFeedBackActivity.class);
        WebView page = (WebView) help.findViewById(R.id.wv_feedback_and_help_detail);
        // The help page is a WebView whose last loaded URL ends with systemHelper. Its title bar
        // reads back, the title and the feedback action.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("systemHelper"));
        assertEquals("返回|帮助与反馈|意见反馈|", texts(help.findViewById(R.id.ct_title)));
        FeedbackActivity feedback = follow(help, R.id.fl_right, FeedbackActivity.class);
        assertEquals("返回|意见反馈|联系客服|", texts(feedback.findViewById(R.id.ct_title)));
        // The commit button starts disabled.
        assertFalse(feedback.findViewById(R.id.btn_commit).isEnabled());

        // The picker helper returns the gallery intent, which targets the multi-image selector.
        // The photo's upload then shows up as a store key under FILE/feedback/.
        Intent gallery = pickFromAlbum(feedback, png(app.getCacheDir(), "screen.png"));
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", gallery.getComponent().getClassName());
        assertTrue(waitFor(() -> server.store().fileKeys().stream().anyMatch(k -> k.contains("FILE/feedback/"))));

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("无法登录");
        settle(500);
        click(feedback, R.id.btn_commit);
        assertTrue(waitFor(() -> server.store().rows("feedback").size() == 1));
        Map<String, Object> saved = server.store().rows("feedback").get(0);
        assertEquals("无法登录", saved.get("feedbackText"));
        // The saved row holds the text and exactly one picture path under the upload folder.
        List<?> pics = (List<?>) saved.get("feedbackPics");
        assertEquals(1, pics.size());
        assertTrue(String.valueOf(pics.get(0)).contains("FILE/feedback/"));
        // The success toast can come after the row is saved, so the test waits for it.
        assertTrue(waitFor(() -> "提交问题反馈成功".equals(toast())));
    }

    /** A photo deleted after its upload is not sent with the feedback. */
    @Test
    public void deletedPhotoIsNotSent() throws Exception {
        login("13800000048");
        FeedbackActivity feedback = follow(follow(openMineTab(), R.id.layout_help_feedback, HelpAndFeedBackActivity.class),
                R.id.fl_right, FeedbackActivity.class);
        pickFromAlbum(feedback, png(app.getCacheDir(), "a.png"), png(app.getCacheDir(), "b.png"));
        // Both photos upload under the loading dialog. The test waits for the dialog to close
        // before deleting the grid's first cell.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        shownItem((GridView) feedback.findViewById(R.id.gv_feedback_pic), 0).findViewById(R.id.iv_delete).performClick();
        // Deleting shows the dialog again. Once it closes, the feedback must carry one picture,
        // not two.
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("无法登录");
        click(feedback, R.id.btn_commit);
        assertTrue(waitFor(() -> server.store().rows("feedback").size() == 1));
        assertEquals(1, ((List<?>) server.store().rows("feedback").get(0).get("feedbackPics")).size());
    }

    /** While a chosen photo uploads the screen waits under the loading dialog, which closes once it is up. */
    @Test
    public void photoUploadsUnderProgressDialog() throws Exception {
        login("13800000049");
        FeedbackActivity feedback = follow(follow(openMineTab(), R.id.layout_help_feedback, HelpAndFeedBackActivity.class),
                R.id.fl_right, FeedbackActivity.class);
        pickFromAlbum(feedback, png(app.getCacheDir(), "screen.png"));
        // The latest dialog right after picking is the loading dialog. It must show while the
        // upload runs and be closed once the file key appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(waitFor(() -> !progress.isShowing() && server.store().fileKeys().stream().anyMatch(k -> k.contains("FILE/feedback/"))));
    }

    /** A gallery photo whose file name has no extension is uploaded all the same. */
    @Test
    public void uploadsPhotoWithoutExtension() throws Exception {
        login("13800000046");
        MainActivity main = openMineTab();
        HelpAndFeedBackActivity help = follow(main, R.id.layout_help_feedback, HelpAndFeedBackActivity.class);
        FeedbackActivity feedback = follow(help, R.id.fl_right, FeedbackActivity.class);
        // A new temp folder holds a PNG whose name has no extension.
        pickFromAlbum(feedback, png(java.nio.file.Files.createTempDirectory("gallery").toFile(), "IMG_0001"));
        assertTrue(waitFor(() -> server.store().fileKeys().stream().anyMatch(k -> k.contains("FILE/feedback/"))));
    }

    /** A gallery photo that fails to upload (its file is gone): the failure is told and the upload's thread ends. */
    @Test
    public void failedPhotoUploadIsToldAndEnds() throws Exception {
        login("13800000047");
        FeedbackActivity feedback = follow(follow(openMineTab(), R.id.layout_help_feedback, HelpAndFeedBackActivity.class),
                R.id.fl_right, FeedbackActivity.class);
        // This file is never written, so its upload fails. The thread check passes once no live
        // stack mentions AliUploader.
        pickFromAlbum(feedback, new File(app.getCacheDir(), "gone.png"));
        assertTrue(waitFor(() -> "上传图片失败，请重试!".equals(toast())));
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("AliUploader"))));
    }

    /** Taps 上传图片, picks 相册, and has the gallery return these files as chosen; gives the gallery's intent. */
    private Intent pickFromAlbum(FeedbackActivity feedback, File... photos) throws Exception {
        click(feedback, R.id.tv_upload_pic);
        Dialog pickType = ShadowDialog.getLatestDialog();
        ((WheelView) pickType.findViewById(R.id.wv_data)).setCurrentItem(1);
        pickType.findViewById(R.id.btn_sure).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(feedback).getNextStartedActivityForResult();
        ArrayList<String> chosen = new ArrayList<>();
        for (File photo : photos) {
            chosen.add(photo.getAbsolutePath());
        }
        // The gallery never runs. Its reply goes straight to the form as RESULT_OK, with the
        // absolute paths under select_result.
        shadowOf(feedback).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        return gallery.intent;
    }

    /** A small PNG image of that name in that folder. */
    private static File png(File dir, String name) throws java.io.IOException {
        File photo = new File(dir, name);
        // A 20 by 20 black RGB image. ImageIO picks the format from its argument, not the file
        // name, so the file is a real PNG even without an extension.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", photo);
        return photo;
    }
}
