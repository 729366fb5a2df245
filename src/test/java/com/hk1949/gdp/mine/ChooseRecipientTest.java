/*
 * Robolectric tests for choosing who receives clouds. The first test walks the gift screen: it
 * starts the member chooser for a result, adds a friend through the chooser's form and picks that
 * friend. It then hands the chooser's result back to the gift screen by hand and sends 2 of 5
 * clouds, checking both balances in the person table. The second test seeds a paid private-service
 * order with doctor 1, a family member and a linkman. It checks that each section lists one entry
 * and that choosing the doctor returns id, type and name extras.
 */
package com.hk1949.gdp.mine;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.gdp.Billing;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.mine.member.activity.AddFriendsActivity;
import com.hk1949.gdp.mine.member.activity.ChooseMemberActivity;
import com.hk1949.gdp.mine.wallet.activity.WithDrawalsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a recipient (friend or doctor) for clouds; add a contact person first. */
public class ChooseRecipientTest extends MineScreens {

    /**
     * Finds a person row by id by comparing string forms, so an id and a stored value of different
     * numeric types still match. Returns null when no row has that id.
     */
    private Map<String, Object> person(Object id) {
        for (Map<String, Object> p : server.store().rows("person")) {
            if (String.valueOf(p.get("personIdNo")).equals(String.valueOf(id))) {
                return p;
            }
        }
        return null;
    }

    @Test
    public void addsFriendAndGivesCloudsToFriend() throws Exception {
        Person me = login("13800000048");
        // The sender's balance is set straight in the store so the gift can be checked by
        // arithmetic: 5 minus 2 leaves 3.
        person(me.getPersonIdNo()).put("cloudNum", 5);
        Map<String, Object> friendRow = new HashMap<>();
        friendRow.put("mobilephone", "13900000048");
        friendRow.put("personName", "老王");
        // The friend is a registered person whose mobile matches the number typed below; insert
        // returns the stored row with its generated personIdNo.
        Object friendId = server.store().insert("person", "personIdNo", friendRow).get("personIdNo");

        WithDrawalsActivity give = Robolectric.buildActivity(WithDrawalsActivity.class,
                new Intent(app, WithDrawalsActivity.class)).setup().get();
        click(give, R.id.layout_give);
        // The gift screen starts the chooser for a result. The chooser is built from that same
        // intent so it reads the same extras, and its result is passed back by hand later.
        ShadowActivity.IntentForResult choose = shadowOf(give).getNextStartedActivityForResult();
        ChooseMemberActivity chooser = Robolectric.buildActivity(ChooseMemberActivity.class, choose.intent).setup().get();
        TextView hint = (TextView) chooser.findViewById(R.id.tv_content);
        // With no linkman rows yet, the friend section shows a hint to add a friend first.
        assertTrue(waitFor(() -> "您还没有好友，请新增好友。".equals(hint.getText().toString())));

        AddFriendsActivity add = follow(chooser, R.id.lay_right_text, AddFriendsActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("老王");
        ((EditText) add.findViewById(R.id.et_phone)).setText("1390000");
        // A seven-digit number fails the phone check with a toast; the full eleven-digit number is
        // then accepted.
        click(add, R.id.btn_confirm);
        assertEquals("请填写正确的手机号码", toast());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000048");
        click(add, R.id.btn_confirm);
        assertTrue(waitFor(add::isFinishing));
        assertEquals("添加好友成功", toast());
        // Adding a friend creates a linkman row under the typed name; the chooser then lists it
        // with its phone.
        Map<String, Object> linkman = server.store().rows("linkman").get(0);
        assertEquals("老王", linkman.get("personName"));

        LinearLayout friends = (LinearLayout) chooser.findViewById(R.id.layout_friend);
        assertTrue(waitFor(() -> friends.getChildCount() == 1));
        assertEquals("13900000048", ((TextView) friends.getChildAt(0).findViewById(R.id.tv_phone)).getText().toString());
        friends.getChildAt(0).findViewById(R.id.layout_choose).performClick();
        assertTrue(chooser.isFinishing());
        // Robolectric does not carry a result between activities on its own, so the chooser's
        // result code and intent are delivered to the gift screen, which then shows the chosen
        // name.
        shadowOf(give).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("老王", ((TextView) give.findViewById(R.id.tv_name)).getText().toString());

        // Waits until the balance of 5 loaded from the store is shown before entering the amount.
        assertTrue(waitFor(() -> ((TextView) give.findViewById(R.id.tv_cloud_count)).getText().toString().contains("5")));
        ((EditText) give.findViewById(R.id.et_count)).setText("2");
        click(give, R.id.btn_confirm);
        // The confirm dialog's second button sends. Afterwards the sender holds 3, and the friend,
        // who had no cloudNum, holds 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(give::isFinishing));
        assertEquals("3", String.valueOf(person(me.getPersonIdNo()).get("cloudNum")));
        assertEquals("2", String.valueOf(person(friendId).get("cloudNum")));
    }

    @Test
    public void choosesMyDoctor() throws Exception {
        Person me = login("13800000049");
        Map<String, Object> order = new HashMap<>();
        order.put("personIdNo", me.getPersonIdNo());
        order.put("doctorIdNo", 1);
        order.put("currentStatus", 1);
        Object serviceId = server.store().insert("privateOrder", "serviceIdNo", order).get("serviceIdNo");
        // The new order is marked paid before the chooser opens; markPaid must report true.
        assertTrue(Billing.markPaid(server.store(), serviceId));
        member(me, "小红");
        Map<String, Object> friend = new HashMap<>();
        friend.put("personIdNo", me.getPersonIdNo());
        friend.put("personName", "老王");
        server.store().insert("linkman", "linkmanIdNo", friend);

        // The chooser opens with selfEnable set to false. The doctor, family and friend sections
        // each list the one row seeded above.
        Intent intent = new Intent(app, ChooseMemberActivity.class).putExtra("selfEnable", false);
        ChooseMemberActivity chooser = Robolectric.buildActivity(ChooseMemberActivity.class, intent).setup().get();
        LinearLayout doctors = (LinearLayout) chooser.findViewById(R.id.layout_doctor);
        assertTrue(waitFor(() -> doctors.getChildCount() == 1));
        assertTrue(waitFor(() -> ((LinearLayout) chooser.findViewById(R.id.layout_family)).getChildCount() == 1
                && ((LinearLayout) chooser.findViewById(R.id.layout_friend)).getChildCount() == 1));
        assertEquals("王建国", ((TextView) doctors.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        doctors.getChildAt(0).findViewById(R.id.layout_choose).performClick();
        Intent result = shadowOf(chooser).getResultIntent();
        // Choosing the doctor returns its id 1 as memberIdNo, a dispatch person type of 1 and its
        // name. The 0 defaults apply only when an extra is absent.
        assertEquals(1, result.getIntExtra("memberIdNo", 0));
        assertEquals(1, result.getIntExtra("key_dispatch_person_type", 0));
        assertEquals("王建国", result.getStringExtra("name"));
    }
}
