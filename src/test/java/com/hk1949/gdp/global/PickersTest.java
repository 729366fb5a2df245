/*
 * Covers the city picker opened from Home and the hospital picker opened from three screens, using
 * Robolectric and the fake server. Each picker lists saved history rows first and server rows
 * after them. The tests therefore read the history size from the cache before building a picker
 * and tap the row at that index to pick the first server entry. A pick is handed back to the
 * caller by passing the picker's result Intent to receiveResult with the original request Intent.
 */
package com.hk1949.gdp.global;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;
import com.hk1949.gdp.bean.City;
import com.hk1949.gdp.fragment.HomeFragment;
import com.hk1949.gdp.global.business.request.GlobalConfigRequester;
import com.hk1949.gdp.global.data.model.Hospital;
import com.hk1949.gdp.global.ui.activity.ChooseCityActivity;
import com.hk1949.gdp.global.ui.activity.ChooseHospitalActivity;
import com.hk1949.gdp.global.ui.activity.MainActivity;
import com.hk1949.gdp.physicalexam.ui.activity.AddReportActivity;
import com.hk1949.gdp.physicalexam.ui.activity.GroupCheckActivity;
import com.hk1949.gdp.physicalexam.ui.activity.WriteReportLastStepActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pick my city for Home, the hospital picker every caller uses. */
public class PickersTest extends AppTestCase {

    /**
     * Both pickers show their rows in the view with id listView.
     */
    private static ListView list(Activity a) {
        return a.findViewById(R.id.listView);
    }

    /** Rows a picker lists from its saved history (kept by the app's cache from earlier picks). */
    private static int history(String cacheName) {
        // Anything other than a HospitalHistory or CityHistory, including null since instanceof is
        // false on null, counts as 0 rows. This way the tests work whether or not earlier picks
        // were cached.
        Object h = com.hk1949.gdp.utils.CacheUtil.getInstance().readObject(cacheName);
        return h instanceof com.hk1949.gdp.bean.HospitalHistory ? ((com.hk1949.gdp.bean.HospitalHistory) h).mHistory.size()
                : h instanceof com.hk1949.gdp.bean.CityHistory ? ((com.hk1949.gdp.bean.CityHistory) h).mHistory.size() : 0;
    }

    /** Clicks row i of a picker list as the user taps it. */
    private static void tap(ListView lv, int i) {
        shownRow(lv, i).performClick();
    }

    /** The user allows, in the system's dialog, the permissions the screen asked for (with the app's request code 21). */
    private void allowAsked(Activity screen) {
        // Pops started intents until the permission request appears, discarding any intents
        // started before it.
        Intent ask;
        while (!"android.content.pm.action.REQUEST_PERMISSIONS".equals((ask = shadowOf(screen).getNextStartedActivity()).getAction())) {
        }
        // The permission names come from the request Intent itself, so exactly what the screen
        // asked for is granted.
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app).grantPermissions(names);
        // new int[names.length] is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // result reports the permission as granted.
        screen.onRequestPermissionsResult(21, names, new int[names.length]);
    }

    @Test
    public void homeCityPickOffersCitiesWithExamServiceAndIsKept() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        TextView tvCity = home.getView().findViewById(R.id.tvCity);
        // allowed to locate, Home takes the city where the phone is (the start's position, Shanghai)
        allowAsked(main);
        // HomeFragment.cityCode is static; 310100 is the Shanghai code the start's position
        // yields.
        assertTrue(waitFor(() -> "310100".equals(HomeFragment.cityCode)));
        assertEquals("上海市", tvCity.getText().toString());
        tvCity.performClick();
        // The same request Intent is used to build the picker and later to route its result back
        // to main.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChooseCityActivity.class.getName(), req.intent.getComponent().getClassName());

        // Read before the picker is built, because its list begins with this many history rows.
        int seen = history("cache_city_history");
        ChooseCityActivity picker = Robolectric.buildActivity(ChooseCityActivity.class, req.intent).setup().get();
        assertTrue(waitFor(() -> "上海市(当前位置)".equals(((TextView) picker.findViewById(R.id.tvLocCity)).getText().toString())));
        // Nanjing has a remote-medicine hospital only; Home asks for cities with exam service
        assertTrue(waitFor(() -> list(picker).getAdapter().getCount() == seen + 1));
        tap(list(picker), seen);
        assertTrue(picker.isFinishing());
        // The picker finishes and returns the choice as the Serializable extra "city".
        City city = (City) shadowOf(picker).getResultIntent().getSerializableExtra("city");
        assertEquals("110100", city.getCityCode());
        assertEquals("110000", city.getProvince());

        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("北京市", tvCity.getText().toString());
        // A fresh GlobalConfigRequester reads stored state, which shows the manual choice was
        // persisted and not only shown in the fragment.
        GlobalConfigRequester config = new GlobalConfigRequester();
        assertTrue(config.isLocationManualChanged(app));
        assertEquals("110100", config.getCurrentLocation().getCityCode());

        // the next start shows the kept city
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment laterHome = (HomeFragment) later.getSupportFragmentManager().findFragmentById(R.id.mainframe);
        assertEquals("北京市", ((TextView) laterHome.getView().findViewById(R.id.tvCity)).getText().toString());

        // the next picker lists the recent choice first, and searching narrows the server's list
        ChooseCityActivity again = Robolectric.buildActivity(ChooseCityActivity.class, req.intent).setup().get();
        // Read after the picker is built; the Beijing pick is now in history, and row 0 must be
        // that recent choice.
        int recent = history("cache_city_history");
        assertTrue(waitFor(() -> list(again).getAdapter().getCount() == recent + 1));
        assertEquals("北京市", ((City) list(again).getAdapter().getItem(0)).getCityName());
        ((TextView) again.findViewById(R.id.etSearch)).setText("南京");
        // Searching 南京 removes the single server row and leaves only the history rows.
        assertTrue(waitFor(() -> list(again).getAdapter().getCount() == recent));
    }

    /** Starts the caller, taps its hospital row, picks the first hospital and hands the result back. */
    private Hospital pickFrom(Activity caller, int layoutId) throws Exception {
        // Clicks the caller's hospital row, expects ChooseHospitalActivity to be started for a
        // result, taps the first server hospital after the history rows, and returns the Hospital
        // from the "hospital" extra after delivering RESULT_OK to the caller.
        caller.findViewById(layoutId).performClick();
        ShadowActivity.IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ChooseHospitalActivity.class.getName(), req.intent.getComponent().getClassName());
        int seen = history("cache_hospital_history");
        ChooseHospitalActivity picker = Robolectric.buildActivity(ChooseHospitalActivity.class, req.intent).setup().get();
        assertTrue(waitFor(() -> list(picker).getAdapter().getCount() == seen + 1));
        tap(list(picker), seen);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(caller).receiveResult(req.intent, Activity.RESULT_OK, result);
        return (Hospital) result.getSerializableExtra("hospital");
    }

    @Test
    public void everyCallerGetsThePickedHospitalBack() throws Exception {
        login("13800000031");
        // The static Home codes are set to Beijing before the callers are built; 第一人民医院 is the
        // first hospital expected for this setup.
        HomeFragment.provinceCode = "110000";
        HomeFragment.cityCode = "110100";
        GroupCheckActivity group = Robolectric.buildActivity(GroupCheckActivity.class).setup().get();
        assertEquals("第一人民医院", pickFrom(group, R.id.layoutChooseHos).getHospitalName());
        // GroupCheckActivity shows the name in tvHosName, while the two report screens below use
        // etHospitalName.
        assertEquals("第一人民医院", ((TextView) group.findViewById(R.id.tvHosName)).getText().toString());

        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class).setup().get();
        pickFrom(add, R.id.layHospital);
        assertEquals("第一人民医院", ((TextView) add.findViewById(R.id.etHospitalName)).getText().toString());

        WriteReportLastStepActivity write = Robolectric.buildActivity(WriteReportLastStepActivity.class).setup().get();
        pickFrom(write, R.id.layHospital);
        assertEquals("第一人民医院", ((TextView) write.findViewById(R.id.etHospitalName)).getText().toString());
    }

    @Test
    public void hospitalPickerFollowsAnotherCityAndTheSearch() throws Exception {
        // The picker is started directly with exam-service filtering and Beijing codes, with no
        // caller screen.
        Intent intent = new Intent(app, ChooseHospitalActivity.class)
                .putExtra("physicalServiceSign", true).putExtra("provinceCode", "110000").putExtra("cityCode", "110100");
        int seen = history("cache_hospital_history");
        ChooseHospitalActivity picker = Robolectric.buildActivity(ChooseHospitalActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> list(picker).getAdapter().getCount() == seen + 1));
        // a search that matches nothing leaves only the recent ones
        ((TextView) picker.findViewById(R.id.etSearch)).setText("不存在");
        // A search that matches no hospital leaves only the history rows, and clearing the text
        // brings the server row back.
        assertTrue(waitFor(() -> list(picker).getAdapter().getCount() == seen));
        ((TextView) picker.findViewById(R.id.etSearch)).setText("");
        assertTrue(waitFor(() -> list(picker).getAdapter().getCount() == seen + 1));

        // the city chosen through the title bar's city picker, in another province
        picker.findViewById(R.id.lay_right_text).performClick();
        // The title bar's city control starts ChooseCityActivity for a result from inside the
        // hospital picker.
        ShadowActivity.IntentForResult req = shadowOf(picker).getNextStartedActivityForResult();
        int recent = history("cache_city_history");
        ChooseCityActivity cities = Robolectric.buildActivity(ChooseCityActivity.class, req.intent).setup().get();
        // Opened from the hospital picker, the city list shows two server cities after the history
        // rows; index recent + 1 is the second one, Shanghai.
        assertTrue(waitFor(() -> list(cities).getAdapter().getCount() == recent + 2));
        tap(list(cities), recent + 1);
        shadowOf(picker).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("上海市", ((TextView) picker.findViewById(R.id.tv_right_text)).getText().toString());
        // a new city empties the recent list on screen
        assertTrue(waitFor(() -> list(picker).getAdapter().getCount() == 1
                && "浦东健康体检中心".equals(((Hospital) list(picker).getAdapter().getItem(0)).getHospitalName())));
    }
}
