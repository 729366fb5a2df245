/*
 * Walks the family-member screens reached from the Mine tab through helpers inherited from
 * MineScreens, checking each step against the server's person rows and the toasts shown. The
 * member flow is one ordered test: saving is refused until a relation and an SMS code are given;
 * the member is then added, edited, given an avatar through the image picker and clip screen, and
 * deleted. Separate tests check that editing shows the member's birth date and that picking a
 * member on the switch screen makes it the current user.
 */
package com.hk1949.gdp.familymember;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.familymember.ui.activity.AddFamilyMemeberActivity;
import com.hk1949.gdp.familymember.ui.activity.ExchangeMemberActivity;
import com.hk1949.gdp.familymember.ui.activity.FamilyMemeberActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.MineScreens;
import com.hk1949.gdp.user.UserManager;
import com.hk1949.gdp.utils.DateUtil;
import com.third.clipimage.ClipImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Family members from the Mine tab: add (with the member's SMS code), edit, avatar, delete; switch the current member. */
public class FamilyMembersTest extends MineScreens {

    private List<Map<String, Object>> members(Person owner) {
        // A row belongs to owner when its ownerIdNo equals owner's personIdNo as text, so Integer
        // and Long ids with the same value still match; rows keep the store's order.
        return server.store().rows("person").stream()
                .filter(p -> String.valueOf(owner.getPersonIdNo()).equals(String.valueOf(p.get("ownerIdNo"))))
                .collect(Collectors.toList());
    }

    @Test
    public void addsEditsAndDeletesMember() throws Exception {
        Person me = login("13800000046");
        MainActivity main = openMineTab();
        FamilyMemeberActivity family = follow(main, R.id.layout_exchange, FamilyMemeberActivity.class);
        ListView list = (ListView) family.findViewById(R.id.lv_family_member);
        settle(300);
        assertEquals(0, list.getAdapter().getCount());

        AddFamilyMemeberActivity add = follow(family, R.id.fl_right, AddFamilyMemeberActivity.class);
        // Saving with nothing filled in is refused with the relation prompt first.
        click(add, R.id.lay_right_text);
        assertEquals("请选择与本人关系", toast());
        click(add, R.id.layout_relation);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.wv_data) != null));
        // Confirming the picker as shown sets the relation to 父亲.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals("父亲", ((TextView) add.findViewById(R.id.tv_relation)).getText().toString());
        ((EditText) add.findViewById(R.id.et_input_name)).setText("张父");
        click(add, R.id.layout_sex);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_male).performClick();
        click(add, R.id.layout_height);
        PopupWindow height = shadowOf(app).getLatestPopupWindow();
        // The height popup is confirmed as shown; its value is read back and later compared with
        // the stored height after removing the cm suffix.
        height.getContentView().findViewById(R.id.btn_confirm).performClick();
        String cm = ((TextView) add.findViewById(R.id.tv_height)).getText().toString();
        assertTrue(cm, cm.endsWith("cm"));

        ((EditText) add.findViewById(R.id.et_input_phone)).setText("13900000046");
        // With a phone number entered, saving is refused until an SMS code is requested and the
        // code the server issued is typed in.
        click(add, R.id.lay_right_text);
        assertEquals("请输入验证码!", toast());
        click(add, R.id.tv_get_verify_code);
        assertTrue(waitFor(() -> server.store().smsCode("13900000046") != null));
        ((EditText) add.findViewById(R.id.et_verify_code)).setText(server.store().smsCode("13900000046"));
        click(add, R.id.lay_right_text);
        // The add screen finishes after a successful save, and the stored row carries the name,
        // sex, relation and height as entered.
        assertTrue(waitFor(add::isFinishing));
        assertEquals("为您关注家人成功", toast());
        Map<String, Object> dad = members(me).get(0);
        assertEquals("张父", dad.get("personName"));
        assertEquals("男", dad.get("sex"));
        assertEquals("父亲", dad.get("relation"));
        assertEquals(cm.replace("cm", ""), String.valueOf(dad.get("height")));
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1));

        // The edit button reopens the add screen with the member loaded; saving a new name updates
        // both the server row and the list's first item.
        row(list, 0).findViewById(R.id.btn_edit).performClick();
        AddFamilyMemeberActivity edit = follow(family, AddFamilyMemeberActivity.class);
        assertEquals("张父", ((EditText) edit.findViewById(R.id.et_input_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_input_name)).setText("张大父");
        click(edit, R.id.lay_right_text);
        assertTrue(waitFor(edit::isFinishing));
        assertEquals("更新家庭成员信息成功", toast());
        assertEquals("张大父", members(me).get(0).get("personName"));
        assertTrue(waitFor(() -> "张大父".equals(((Person) list.getAdapter().getItem(0)).getPersonName())));

        assertEquals("[更改头像]", com.hk1949.gdp.im.Views.texts((android.view.View) row(list, 0).findViewById(R.id.iv_member).getParent()).toString());
        row(list, 0).findViewById(R.id.iv_member).performClick();
        // Tapping the avatar asks the image selector for a result; the test answers with one 30×40
        // PNG written to the cache dir, passed under the select_result key.
        ShadowActivity.IntentForResult pick = shadowOf(family).getNextStartedActivityForResult();
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", pick.intent.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "dad.png");
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(photo.getAbsolutePath());
        shadowOf(family).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // The chosen image then goes to ClipImageActivity; its result code and intent are handed
        // back to the family screen, which uploads the avatar and stores its picPath.
        ShadowActivity.IntentForResult clip = shadowOf(family).getNextStartedActivityForResult();
        ClipImageActivity clipper = Robolectric.buildActivity(ClipImageActivity.class, clip.intent).setup().get();
        shadowOf(family).receiveResult(clip.intent, shadowOf(clipper).getResultCode(), shadowOf(clipper).getResultIntent());
        assertTrue(waitFor(() -> members(me).get(0).get("picPath") != null));
        // The uploaded file exists in the server store at that path.
        assertNotNull(server.store().file((String) members(me).get(0).get("picPath")));

        row(list, 0).findViewById(R.id.btn_delete).performClick();
        // Delete asks for confirmation, and the second choice confirms it, removing both the
        // server row and the list row.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> members(me).isEmpty() && list.getAdapter().getCount() == 0));
        assertEquals("删除家庭成员成功", toast());
    }

    /** Editing a member shows the member's own birth date, the one its save keeps. */
    @Test
    public void editShowsMemberBirthDate() throws Exception {
        login("13800000048");
        Person dad = new Person();
        dad.setPersonName("张父");
        dad.setDateOfBirth(DateUtil.getTimeInMills("1960-05-06", "yyyy-MM-dd"));
        // The member arrives under KEY_FAMILY_MEMBER with only a name and a birth date; the date
        // field must show that date as yyyy-MM-dd.
        AddFamilyMemeberActivity edit = Robolectric.buildActivity(AddFamilyMemeberActivity.class, new Intent(app,
                AddFamilyMemeberActivity.class).putExtra(AddFamilyMemeberActivity.KEY_FAMILY_MEMBER, dad)).setup().get();
        assertEquals("1960-05-06", ((TextView) edit.findViewById(R.id.tv_date)).getText().toString());
    }

    @Test
    public void switchesCurrentMember() throws Exception {
        Person me = login("13800000047");
        Map<String, Object> mum = member(me, "李母");
        ExchangeMemberActivity exchange = Robolectric.buildActivity(ExchangeMemberActivity.class,
                new Intent(app, ExchangeMemberActivity.class)).setup().get();
        ListView list = (ListView) exchange.findViewById(R.id.listview);
        // Once loaded, the switch list holds two rows, and the logged-in person is still the
        // current user.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2));
        assertTrue(UserManager.getInstance(app).isCurrentUserMain());

        // Tapping the second row finishes the screen at once and returns the member's name plus
        // its memberIdNo as personIdNo; UserManager then reports that member as the current user.
        row(list, 1).performClick();
        assertTrue(exchange.isFinishing());
        Intent result = shadowOf(exchange).getResultIntent();
        assertEquals("李母", result.getStringExtra("personName"));
        assertEquals(((Number) mum.get("memberIdNo")).intValue(), result.getIntExtra("personIdNo", 0));
        assertFalse(UserManager.getInstance(app).isCurrentUserMain());
        assertEquals("李母", UserManager.getInstance(app).getPersonName());
    }
}
