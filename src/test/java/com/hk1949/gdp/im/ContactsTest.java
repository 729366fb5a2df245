/*
 * Drives the contacts and friend screens end to end against the fake server behind ImTestCase,
 * seeding rows through server.store() and then clicking through real activities built by
 * Robolectric. Each test follows one chain of screens: next() picks up the intent the current
 * screen started, checks its target and builds that activity, and rows() and row() read list
 * contents while ignoring header and footer views. Switching users happens in place by logging
 * out, binding a token to a person id on the fake server and logging in from the network. Results
 * are checked through list texts, toasts, started intents and the rows the server ends up holding.
 */
package com.hk1949.gdp.im;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hk1949.gdp.R;
import com.hk1949.gdp.account.business.process.LogoutLoginProcessor;
import com.hk1949.gdp.bean.Person;
import com.hk1949.gdp.doctor.NewDoctorDetailInfoActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.im.easemob.HKEaseMobChatActivity;
import com.hk1949.gdp.im.extend.friends.ui.activity.AddDoctorFriendActivity;
import com.hk1949.gdp.im.extend.friends.ui.activity.ContactsActivity;
import com.hk1949.gdp.im.extend.friends.ui.activity.MyQRCodeActivity;
import com.hk1949.gdp.im.extend.friends.ui.activity.MyDoctorActivity;
import com.hk1949.gdp.im.extend.friends.ui.activity.NewFriendsActivity;
import com.hk1949.gdp.im.extend.friends.ui.activity.SearchSomebodyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts and friends: search and add, accept a request, the contacts list, my doctors. */
public class ContactsTest extends ImTestCase {

    /**
     * Takes the next intent that `from` started, checks that it targets `cls`, and builds that
     * activity from the same intent so its extras arrive. If nothing was started, the intent is
     * null and the call fails here.
     */
    private <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Counts data rows only; for example, an adapter count of 3 with one header view gives 2. A
     * list with no adapter yet counts as 0.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int i) {
        return shownRow(list, i);
    }

    /**
     * The looper is idled after the tab click so the work the tab switch posts runs before the
     * contacts entry on that tab is clicked.
     */
    private ContactsActivity contactsFromMessagesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.lay_contacts).performClick();
        return next(main, ContactsActivity.class);
    }

    @Test
    public void friendIsSearchedAskedAcceptedAndChattedWith() throws Exception {
        Map<String, Object> row = new HashMap<>();
        row.put("personName", "张三");
        row.put("mobilephone", "13900000052");
        // insert returns the stored row, and the generated personIdNo is read back from it as a
        // Number.
        int friendId = ((Number) server.store().insert("person", "personIdNo", row).get("personIdNo")).intValue();
        Person me = login("13900000051");

        ContactsActivity contacts = contactsFromMessagesTab();
        ListView list = (ListView) contacts.findViewById(R.id.lv_all_contacts);
        // The list counts as loaded once it has an adapter; only then does the 0 row count mean
        // there are no friends rather than nothing fetched yet.
        assertTrue(waitFor(() -> list.getAdapter() != null));
        assertEquals(0, rows(list));
        assertEquals(View.GONE, contacts.findViewById(R.id.tv_red_remind).getVisibility());
        contacts.findViewById(R.id.searchView).performClick();
        SearchSomebodyActivity search = next(contacts, SearchSomebodyActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("139000000");
        ListView found = (ListView) search.findViewById(R.id.lv_somebody);
        assertTrue(waitFor(() -> rows(found) == 1));
        assertTrue(Views.texts(row(found, 0)).toString(), Views.texts(row(found, 0)).contains("张三"));
        row(found, 0).findViewById(R.id.tv_apply_or_add).performClick();
        assertTrue(waitFor(() -> "已发送好友申请，请耐心等待".equals(ShadowToast.getTextOfLatestToast())));

        // the friend logs in on their phone and accepts
        LogoutLoginProcessor.logout(app);
        Person friend = new Person();
        friend.setPersonIdNo(friendId);
        friend.setPersonName("张三");
        // The fake server only accepts this token once it is bound to the friend's id, so
        // loginFromNetwork acts as the friend.
        server.store().setToken("token-friend", friendId);
        LogoutLoginProcessor.loginFromNetwork(app, "token-friend", friend);
        ContactsActivity theirs = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        // The red dot on the new-friend entry shows because the pending request is addressed to
        // this user.
        assertTrue(waitFor(() -> theirs.findViewById(R.id.tv_red_remind).getVisibility() == View.VISIBLE));
        theirs.findViewById(R.id.layout_new_friend).performClick();
        NewFriendsActivity asked = next(theirs, NewFriendsActivity.class);
        ListView requests = (ListView) asked.findViewById(R.id.lv_new_doc_friends);
        assertTrue(waitFor(() -> rows(requests) == 1));
        assertTrue(Views.texts(row(requests, 0)).contains("13900000051"));
        row(requests, 0).findViewById(R.id.tv_apply_or_add).performClick();
        // String.valueOf lets the check pass whether the server stores the status as a number or a
        // string.
        assertTrue(waitFor(() -> "1".equals(String.valueOf(server.store().rows("friendApply").get(0).get("status")))));

        LogoutLoginProcessor.logout(app);
        server.store().setToken("token-13900000051", me.getPersonIdNo());
        LogoutLoginProcessor.loginFromNetwork(app, "token-13900000051", me);
        ContactsActivity mine = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        ListView myList = (ListView) mine.findViewById(R.id.lv_all_contacts);
        // One row means one group; the nested list inside it holds the friends, headed by the
        // first character of the friend's name.
        assertTrue(waitFor(() -> rows(myList) == 1));
        View group = row(myList, 0);
        assertTrue(Views.texts(group).contains("张"));
        ListView friends = (ListView) group.findViewById(R.id.lv_contacts);
        assertTrue(Views.texts(row(friends, 0)).contains("张三"));
        // The chat is started from the application context, so the intent is read from app rather
        // than from the activity.
        tapItem(friends, 0);
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(HKEaseMobChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("person_" + friendId, chat.getStringExtra("key_chat_with"));
    }

    private int person(String name, String phone) {
        Map<String, Object> row = new HashMap<>();
        row.put("personName", name);
        row.put("mobilephone", phone);
        return ((Number) server.store().insert("person", "personIdNo", row).get("personIdNo")).intValue();
    }

    /**
     * Adds a one-way contact link from personIdNo to friendIdNo; personName is the name under
     * which the owner sees that friend.
     */
    private void link(int personIdNo, int friendIdNo, String friendName) {
        Map<String, Object> row = new HashMap<>();
        row.put("personIdNo", personIdNo);
        row.put("friendIdNo", friendIdNo);
        row.put("personName", friendName);
        server.store().insert("linkman", "linkmanIdNo", row);
    }

    @Test
    public void peopleMyContactsKnowAreSuggestedAndAsked() throws Exception {
        Person me = login("13900000054");
        int friend = person("李四", "13900000055");
        int stranger = person("王五", "13900000056");
        // Me and the friend are linked both ways, and the friend is also linked to the stranger.
        // Only the stranger, reachable through the friend and not yet linked to me, should be
        // suggested.
        link(me.getPersonIdNo(), friend, "李四");
        link(friend, me.getPersonIdNo(), "13900000054");
        link(friend, stranger, "王五");

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        contacts.findViewById(R.id.layout_new_friend).performClick();
        NewFriendsActivity newFriends = next(contacts, NewFriendsActivity.class);
        ListView suggested = (ListView) newFriends.findViewById(R.id.lv_somebody);
        assertTrue(waitFor(() -> rows(suggested) == 1));
        assertTrue(Views.texts(row(suggested, 0)).contains("王五"));
        row(suggested, 0).findViewById(R.id.tv_apply_or_add).performClick();
        assertTrue(waitFor(() -> server.store().rows("friendApply").size() == 1));
        assertEquals(String.valueOf(stranger), String.valueOf(server.store().rows("friendApply").get(0).get("receivePersonId")));
    }

    /** The QR code picture the screen shows (the largest bitmap in it). */
    private static android.graphics.Bitmap qrCode(View v) {
        // Compares by width only, so on a tie the first bitmap found wins. A view that is neither
        // an ImageView with a bitmap nor a group returns null.
        android.graphics.Bitmap best = null;
        if (v instanceof android.widget.ImageView
                && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
            best = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) v).getDrawable()).getBitmap();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.graphics.Bitmap b = qrCode(((android.view.ViewGroup) v).getChildAt(i));
                if (b != null && (best == null || b.getWidth() > best.getWidth())) {
                    best = b;
                }
            }
        }
        return best;
    }

    /** A camera preview frame (NV21, white) showing the picture in its middle, as the phone's camera sees it. */
    private static byte[] frame(android.graphics.Bitmap picture, int w, int h) {
        // NV21 stores a w*h luminance plane followed by w*h/2 bytes of chroma. Only the luminance
        // plane is filled with white; the chroma bytes stay 0.
        byte[] data = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(data, 0, w * h, (byte) 0xff);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // A pixel whose low byte is under 128 counts as dark and is drawn black. The
                // picture is offset to the centre, and it must be no larger than w by h or the
                // index falls outside the array.
                if ((picture.getPixel(x, y) & 0xff) < 128) {
                    data[(y + (h - picture.getHeight()) / 2) * w + x + (w - picture.getWidth()) / 2] = 0;
                }
            }
        }
        return data;
    }

    @Test
    public void friendScansMyQrCodeAndIsInvited() throws Exception {
        Person me = login("13900000057");
        AddDoctorFriendActivity add = Robolectric.buildActivity(AddDoctorFriendActivity.class).setup().get();
        add.findViewById(R.id.lay_my_eq).performClick();
        MyQRCodeActivity mine = next(add, MyQRCodeActivity.class);
        // The QR bitmap is taken from the first user's screen before switching accounts, so it
        // encodes that user.
        android.graphics.Bitmap code = qrCode(mine.getWindow().getDecorView());

        LogoutLoginProcessor.logout(app);
        Person friend = login("13900000058");
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        AddDoctorFriendActivity scan = Robolectric.buildActivity(AddDoctorFriendActivity.class).setup().get();
        scan.findViewById(R.id.lay_search).performClick();
        // The scan entry starts the scanner for a result, so the request is read back to hand the
        // answer to the same request later.
        org.robolectric.shadows.ShadowActivity.IntentForResult toScanner = shadowOf(scan).getNextStartedActivityForResult();
        com.hk1949.zxing.activity.CaptureActivity scanner =
                Robolectric.buildActivity(com.hk1949.zxing.activity.CaptureActivity.class, toScanner.intent).setup().get();
        // The margins put the code 80 pixels from each side and 40 from the top and bottom. A 200
        // by 200 code gives a 360 by 280 frame.
        int w = code.getWidth() + 160;
        int h = code.getHeight() + 80;
        scanner.decodeFrame(frame(code, w, h), w, h);
        assertTrue(waitFor(scanner::isFinishing));
        // Robolectric does not route the scanner's result back by itself, so the result code and
        // intent are passed to the scan screen by hand.
        shadowOf(scan).receiveResult(toScanner.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(waitFor(() -> !server.store().rows("invite").isEmpty()));
        Map<String, Object> invite = server.store().rows("invite").get(0);
        // The invite names the code's owner as inviter and the scanning user's phone as invitee.
        assertEquals(String.valueOf(me.getPersonIdNo()), String.valueOf(invite.get("inviteIdNo")));
        assertEquals(friend.getMobilephone(), invite.get("invitedphone"));
        assertTrue(waitFor(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** The phone's address book: two contacts with one number each. */
    public static class PhoneBook extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            // Phone-number queries get one row. A selection ending in "=1" targets contact 1,
            // whose number is formatted with a dash and a space, and every other contact gets
            // 13900000060.
            if (uri.toString().startsWith(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                android.database.MatrixCursor phones = new android.database.MatrixCursor(
                        new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER});
                phones.addRow(new Object[]{selection.endsWith("=1") ? "139-0000 0059" : "13900000060"});
                return phones;
            }
            // Every other URI, such as the contacts list, returns the same two contacts with ids 1
            // and 2.
            android.database.MatrixCursor people = new android.database.MatrixCursor(new String[]{
                    android.provider.ContactsContract.Contacts._ID, android.provider.ContactsContract.Contacts.DISPLAY_NAME});
            people.addRow(new Object[]{"1", "老赵"});
            people.addRow(new Object[]{"2", "小钱"});
            return people;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void phoneContactsShowWhoToAddAndWhoToInvite() throws Exception {
        // Contact 1's formatted number must still match this registered 13900000059 for that row
        // to offer adding rather than inviting.
        int registered = person("赵大", "13900000059");
        login("13900000061");
        android.content.pm.ProviderInfo book = new android.content.pm.ProviderInfo();
        // Registering under the ContactsContract authority sends the app's address-book queries to
        // PhoneBook.
        book.authority = android.provider.ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(PhoneBook.class).create(book);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS);

        NewFriendsActivity newFriends = Robolectric.buildActivity(NewFriendsActivity.class).setup().get();
        newFriends.findViewById(R.id.lay_add_phone_people).performClick();
        com.hk1949.gdp.im.extend.friends.ui.activity.MayKnowAndPhoneContactsActivity phone =
                next(newFriends, com.hk1949.gdp.im.extend.friends.ui.activity.MayKnowAndPhoneContactsActivity.class);
        ListView groups = (ListView) phone.findViewById(R.id.lv_somebody);
        // Two group rows are expected; each group's first person is read and checked.
        assertTrue(waitFor(() -> rows(groups) == 2));
        java.util.List<String> shown = new java.util.ArrayList<>();
        View add = null;
        for (int g = 0; g < rows(groups); g++) {
            ListView people = (ListView) row(groups, g).findViewById(R.id.lv_contacts);
            View person = row(people, 0);
            shown.addAll(Views.texts(person));
            if (Views.texts(person).contains("赵大")) {
                add = person.findViewById(R.id.tv_apply_or_add);
            }
        }
        assertTrue(shown.toString(), shown.contains("邀 请") && shown.contains("添 加") && shown.contains("手机联系人：老赵"));
        // add stays null, and this click fails, if no row showed the registered person's name.
        add.performClick();
        assertTrue(waitFor(() -> server.store().rows("friendApply").size() == 1));
        assertEquals(String.valueOf(registered), String.valueOf(server.store().rows("friendApply").get(0).get("receivePersonId")));
    }

    @Test
    public void myDoctorsAreListedAndOpened() throws Exception {
        Person me = login("13900000053");
        Map<String, Object> order = new HashMap<>();
        order.put("personIdNo", me.getPersonIdNo());
        order.put("serviceToPersonId", me.getPersonIdNo());
        order.put("doctorIdNo", 2);
        order.put("currentStatus", 4);
        order.put("serviceEndSign", 1);
        server.store().insert("privateOrder", "serviceIdNo", order);
        // The copy keeps the owner fields and drops any serviceIdNo, so the second order is stored
        // as its own row with a different doctor and status.
        order = new HashMap<>(order);
        order.remove("serviceIdNo");
        order.put("doctorIdNo", 1);
        order.put("currentStatus", 7);
        server.store().insert("privateOrder", "serviceIdNo", order);

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        contacts.findViewById(R.id.layout_my_doctor).performClick();
        MyDoctorActivity doctors = next(contacts, MyDoctorActivity.class);
        ListView list = (ListView) doctors.findViewById(R.id.lv_my_doctor);
        // Only one of the two seeded orders yields a listed doctor.
        assertTrue(waitFor(() -> rows(list) == 1));
        assertTrue(Views.texts(row(list, 0)).contains("李慧"));
        // Item positions count header views, so the header count is the position of the first
        // doctor row.
        tapItem(list, list.getHeaderViewsCount());
        Intent detail = shadowOf(doctors).getNextStartedActivity();
        assertEquals(NewDoctorDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
    }
}
