/*
 * Robolectric tests drive the delivery-address screens end to end against a test server, then read
 * its store rows back to check what the app sent. A helper fills in the add form, accepts the city
 * dialog's region and saves. The first test checks validation, the row text, the default flag and
 * deletion. The second opens the list with the "choose" extra and checks that the tapped address
 * comes back as the activity's result. Each test logs in with its own phone number.
 */
package com.hk1949.gdp.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.AddressEntity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.mine.address.activity.AddReceiptAddressActivity;
import com.hk1949.gdp.mine.address.activity.MyAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses from the Mine tab: add, list, set the default, delete; and as a picker. */
public class AddressTest extends MineScreens {

    /**
     * Adds one address through the form that the list's top-right action opens, and returns only
     * once the form is finishing. The phone is fixed, so only the name and street vary. The region
     * is not picked by hand: the dialog's default selection is accepted, and the assertion pins it
     * to 北京市 北京市 东城区.
     */
    private void addAddress(MyAddressActivity list, String name, String street) throws Exception {
        AddReceiptAddressActivity add = follow(list, R.id.lay_right_text, AddReceiptAddressActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000000");
        ((EditText) add.findViewById(R.id.et_detail_address)).setText(street);
        add.findViewById(R.id.tv_select_address).performClick();
        Dialog city = ShadowDialog.getLatestDialog();
        // Pauses so the city dialog can settle before its confirm button is tapped.
        settle(300);
        city.findViewById(R.id.btn_yes).performClick();
        assertEquals("北京市 北京市 东城区", ((TextView) add.findViewById(R.id.tv_select_address)).getText().toString());
        // On the form, the same top-right id that opened it on the list now saves it.
        add.findViewById(R.id.lay_right_text).performClick();
        assertTrue(waitFor(add::isFinishing));
    }

    /**
     * Rows of the server's address table, in the order the store holds them; the tests index into
     * this list, so index 0 is the first address added.
     */
    private List<Map<String, Object>> addresses() {
        return server.store().rows("address");
    }

    /**
     * Returns the on-screen view of the i-th list row, so clicks reach that row's real child
     * views.
     */
    private View row(MyAddressActivity list, int i) {
        ListView lv = (ListView) list.findViewById(R.id.listview);
        return shownRow(lv, i);
    }

    @Test
    public void managesAddressesFromMineTab() throws Exception {
        login("13800000036");
        MainActivity main = openMineTab();
        assertEquals("我的地址|", texts(main.findViewById(R.id.layout_myaddress)));
        MyAddressActivity list = follow(main, R.id.layout_myaddress, MyAddressActivity.class);
        settle(200);

        // Saving an untouched form is rejected: the default switch starts off, and a toast asks
        // for the consignee's name.
        AddReceiptAddressActivity empty = follow(list, R.id.lay_right_text, AddReceiptAddressActivity.class);
        assertEquals("设为默认：关", ((TextView) empty.findViewById(R.id.btn_setting_default)).getText().toString());
        empty.findViewById(R.id.lay_right_text).performClick();
        assertEquals("请填写收货人姓名", toast());

        addAddress(list, "李四", "长安街1号");
        addAddress(list, "王五", "建国路2号");
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // The two adds give two rows. The first row joins province, city, district and street with
        // no spaces, unlike the spaced region label on the form.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
        assertEquals("北京市北京市东城区长安街1号", ((TextView) row(list, 0).findViewById(R.id.tv_address)).getText().toString());

        // Marking the second row as default must set defaultSign on that server row and leave the
        // first unset; the adapter item must show the flag once it reloads.
        row(list, 1).findViewById(R.id.layout_default_address).performClick();
        assertTrue(waitFor(() -> Boolean.TRUE.equals(addresses().get(1).get("defaultSign"))));
        assertFalse(Boolean.TRUE.equals(addresses().get(0).get("defaultSign")));
        assertTrue(waitFor(() -> ((AddressEntity) lv.getAdapter().getItem(1)).isDefaultSign()));

        // Deleting asks for confirmation, and the dialog's second choice button confirms.
        // Afterwards the server and the list each hold one row, and the one left is 王五.
        row(list, 0).findViewById(R.id.layout_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice2).performClick();
        assertTrue(waitFor(() -> addresses().size() == 1 && lv.getAdapter().getCount() == 1));
        assertEquals("王五", addresses().get(0).get("consignee"));
    }

    @Test
    public void picksAnAddressForTheCaller() throws Exception {
        login("13800000037");
        // With "choose" set to true, the list acts as a picker: tapping a row finishes it with
        // RESULT_OK and an AddressEntity under "addressEntity".
        Intent pick = new Intent(app, MyAddressActivity.class).putExtra("choose", true);
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class, pick).setup().get();
        addAddress(list, "赵六", "南京路3号");
        ListView lv = (ListView) list.findViewById(R.id.listview);
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 1));
        row(list, 0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        AddressEntity chosen = (AddressEntity) shadowOf(list).getResultIntent().getSerializableExtra("addressEntity");
        assertEquals("赵六", chosen.getName());
    }
}
