/*
 * Exercises the profile screens reached from the Mine tab. The tests edit the logged-in user's
 * name, sex, height and birth date, edit a chosen family member instead, and cover two avatar
 * upload paths and a failed upload. Follow-up screens are built from their started Intent. Any
 * result meant for startActivityForResult is handed back by hand through the shadow's
 * receiveResult. Each change is checked where the test can see it: the first person row in the
 * server store, the label on the profile screen, and the values cached in UserManager. Pickers are
 * PopupWindows or Dialogs, taken from the latest one Robolectric recorded.
 */
package com.hk1949.gdp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.activity.MyInfoActivity;
import com.hk1949.gdp.mine.activity.UpdatePerInfoActivity;
import com.hk1949.gdp.user.UserManager;

import com.third.clipimage.ClipImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import javax.imageio.ImageIO;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit my profile from the Mine tab: name (UpdatePerInfoActivity), sex (picker), QR card. */
public class ProfileTest extends MineScreens {

    /** The profile's rows start hidden; it shows those the server's group 3 names (all of them here). */
    private static void rowsShown(MyInfoActivity info) throws InterruptedException {
        // Each row id gets its own wait, and the helper returns only once all eight rows are
        // shown.
        for (int id : new int[] {R.id.layout_person_icon, R.id.layout_name, R.id.layout_sex, R.id.layout_date,
                R.id.layout_phone, R.id.layout_height, R.id.layout_myaddress, R.id.layout_my_2code}) {
            assertTrue(waitFor(() -> info.findViewById(id).isShown()));
        }
    }

    @Test
    public void editsNameAndSexOfMainUser() throws Exception {
        Person me = login("13800000032");
        MainActivity main = openMineTab();
        MyInfoActivity info = follow(main, R.id.layout_person_info, MyInfoActivity.class);
        rowsShown(info);

        // Clicking the name row starts the edit screen for a result; follow builds it from that
        // Intent.
        UpdatePerInfoActivity edit = follow(info, R.id.layout_name, UpdatePerInfoActivity.class);
        ((EditText) edit.findViewById(R.id.et_name)).setText("张三");
        click(edit, R.id.btn_confirm);
        assertTrue(waitFor(edit::isFinishing));
        Map<String, Object> row = server.store().rows("person").get(0);
        assertEquals("张三", row.get("personName"));
        // The edit screen was built on its own, so its result is fed back by hand: the request
        // MyInfoActivity recorded is paired with RESULT_OK and the edit screen's result Intent.
        Intent back = shadowOf(edit).getResultIntent();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, back);
        assertEquals("张三", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
        // The new name must also reach the user cache, not just the label.
        assertEquals("张三", UserManager.getInstance(app).getPersonName());

        click(info, R.id.layout_sex);
        settle(50); // the picker is laid out
        // The sex picker is a PopupWindow shown by the app, taken as the latest one.
        PopupWindow sex = shadowOf(app).getLatestPopupWindow();
        sex.getContentView().findViewById(R.id.btn_female).performClick();
        // The store is polled until the female choice is saved; settle then gives the screen time
        // to update its label.
        assertTrue(waitFor(() -> "女".equals(server.store().rows("person").get(0).get("sex"))));
        settle(200);
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("女", UserManager.getInstance(app).getSex());

        click(info, R.id.layout_height);
        settle(50); // the picker is laid out
        // Confirms the height picker without moving it, so whatever value it starts on is saved;
        // the test then reads that value back from the store.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(waitFor(() -> server.store().rows("person").get(0).get("height") != null));
        Object height = server.store().rows("person").get(0).get("height");
        // The label shows the stored height followed by cm; for example a stored 170 must read
        // 170cm.
        assertTrue(waitFor(() -> (height + "cm").equals(((TextView) info.findViewById(R.id.tv_height)).getText().toString())));

        click(info, R.id.layout_date);
        settle(50); // the picker is laid out
        // The date picker's confirm button is found by its text.
        withText(shadowOf(app).getLatestPopupWindow().getContentView(), "确定").performClick();
        assertTrue(waitFor(() -> server.store().rows("person").get(0).get("dateOfBirth") != null));
        // Since the picker was not moved, the label should show today's date in yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(waitFor(() -> today.equals(((TextView) info.findViewById(R.id.tv_date)).getText().toString())));

        ImageView qr = (ImageView) info.findViewById(R.id.two_dimensional_code);
        // The QR card image must already have a drawable after the profile loads.
        assertNotNull(qr.getDrawable());
    }

    /** With a family member chosen as the current user, the profile edits that member (family/updateMember). */
    @Test
    public void editsCurrentMembersName() throws Exception {
        Person me = login("13800000031");
        // The member's row as a map: its id fields build the Person set as current user, and the
        // same map is checked after the edit.
        Map<String, Object> son = member(me, "小明");
        Person current = new Person();
        current.setPersonIdNo(((Number) son.get("personIdNo")).intValue());
        current.setFamilyIdNo(((Number) son.get("familyIdNo")).intValue());
        current.setMemberIdNo(((Number) son.get("memberIdNo")).intValue());
        current.setPersonName("小明");
        // With a current user other than the logged-in person, the profile and its edits target
        // that member.
        UserManager.getInstance(app).setCurrentUser(current);

        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        rowsShown(info);
        UpdatePerInfoActivity edit = follow(info, R.id.layout_name, UpdatePerInfoActivity.class);
        // The name field starts with the current member's name, not the account's.
        assertEquals("小明", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("");
        click(edit, R.id.btn_confirm);
        // An empty name is refused with a toast, and the screen stays for the next attempt.
        assertEquals("姓名不能为空", toast());
        ((EditText) edit.findViewById(R.id.et_name)).setText("王小明");
        click(edit, R.id.btn_confirm);
        assertTrue(waitFor(edit::isFinishing));
        // The member's row now holds the new name, while the logged-in person's name is still its
        // phone number, so only the member was updated.
        assertEquals("王小明", son.get("personName"));
        assertEquals("13800000031", server.store().rows("person").get(0).get("personName"));
    }

    /** The Mine tab's avatar: pick (gallery) → clip → Person/uploadPic; the stored path becomes the avatar. */
    @Test
    public void uploadsAvatarFromMineTab() throws Exception {
        login("13800000033");
        MainActivity main = openMineTab();
        // Tapping the avatar on the Mine tab starts an image selector for a result.
        main.findViewById(R.id.iv_touxiang).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.intent.getComponent().getClassName());

        File photo = new File(app.getCacheDir(), "photo.png");
        // Writes a real 40x30 PNG so the clip screen has an image to load.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        // The selector's reply carries the chosen paths under select_result, which leads
        // MainActivity to start clipping.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        ShadowActivity.IntentForResult clip = shadowOf(main).getNextStartedActivityForResult();
        // The clip request passes the chosen file's path in its path extra.
        assertEquals(photo.getAbsolutePath(), clip.intent.getStringExtra("path"));
        ClipImageActivity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip.intent).setup().get();
        // The clip screen is built from that request and set up; its own result code and Intent
        // are then fed back to MainActivity as if it had finished.
        shadowOf(main).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());

        assertTrue(waitFor(() -> server.store().rows("person").get(0).get("picPath") != null));
        // On this path picPath is a store key, and the store must hold a file under that key.
        String key = (String) server.store().rows("person").get(0).get("picPath");
        assertNotNull(server.store().file(key));
        assertTrue(waitFor(() -> key.equals(UserManager.getInstance(app).getPicPath())));
        // The toast is read only after the cached path matches, so it reflects the finished
        // update.
        assertEquals("已更新头像", toast());
    }

    /** On the profile screen the user taps the avatar and picks the album: the album's request. */
    private static ShadowActivity.IntentForResult albumForAvatar(MyInfoActivity info) throws Exception {
        rowsShown(info);
        click(info, R.id.layout_person_icon);
        settle(50); // the picker is laid out
        Dialog type = ShadowDialog.getLatestDialog();
        ((WheelView) type.findViewById(R.id.wv_data)).setCurrentItem(1);
        // Wheel item 1 is selected before confirming; the next for-result start is the album
        // request returned to the caller.
        type.findViewById(R.id.btn_sure).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    /** The profile screen's avatar: album pick → OSS upload → person/update with the signed picture URL. */
    @Test
    public void uploadsAvatarFromProfile() throws Exception {
        login("13800000030");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = albumForAvatar(info);
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));

        assertTrue(waitFor(() -> server.store().rows("person").get(0).get("picPath") != null));
        String url = (String) server.store().rows("person").get(0).get("picPath");
        // On this path picPath is a URL containing Avatar/, unlike the Mine tab path, where it is
        // a store key.
        assertTrue(url, url.contains("Avatar/"));
        // The picture itself is stored under a key starting with hkfs/Avatar/.
        assertTrue(server.store().fileKeys().stream().anyMatch(k -> k.startsWith("hkfs/Avatar/")));
        assertTrue(waitFor(() -> url.equals(UserManager.getInstance(app).getPicPath())));
        assertEquals("图片更新成功", toast());
    }

    /** An album photo that fails to upload as the avatar (its file is gone): the failure is told and the upload's thread ends. */
    @Test
    public void failedAvatarUploadIsToldAndEnds() throws Exception {
        login("13800000034");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = albumForAvatar(info);
        ArrayList<String> chosen = new ArrayList<>();
        // The path names gone.png in the cache directory, which the test never creates.
        chosen.add(new File(app.getCacheDir(), "gone.png").getAbsolutePath());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        assertTrue(waitFor(() -> "上传图片失败，请重试!".equals(toast())));
        // Every live thread's stack trace is turned into a string; once none mentions AliUploader,
        // the upload's thread has ended.
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("AliUploader"))));
    }
}
