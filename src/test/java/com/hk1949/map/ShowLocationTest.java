/*
 * Opens the map screen with a latitude, longitude and place name in its intent and checks the
 * single marker it draws. It then checks that a denied or interrupted location permission request
 * shows a toast and finishes the screen. The permission cases call onRequestPermissionsResult
 * directly rather than going through a system dialog.
 */
package com.hk1949.map;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.hk1949.gdp.AppTestCase;
import com.hk1949.gdp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Show a location on a map (started by its Intent: nothing in the tree starts it). */
public class ShowLocationTest extends AppTestCase {

    private static Intent at(android.content.Context c) {
        // Every test uses the same intent: latitude 32.06, longitude 118.79 and the place name
        // under loc.
        return new Intent(c, ShowLocationActivity.class).putExtra("lat", 32.06).putExtra("lon", 118.79).putExtra("loc", "新街口");
    }

    @Test
    public void locationIsMarkedWithItsName() throws Exception {
        // Every permission the location helper asks for is granted first, so the screen can go on
        // to draw its marker.
        shadowOf(app).grantPermissions(GetLocationAmap.permissions);
        ShowLocationActivity screen = Robolectric.buildActivity(ShowLocationActivity.class, at(app)).setup().get();
        settle(200);
        List<Marker> markers = ((MapView) screen.findViewById(R.id.map)).getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("新街口", markers.get(0).getTitle());
        // The latitude is a double, so it is compared with a tolerance of 1e-6.
        assertEquals(32.06, markers.get(0).getPosition().latitude, 1e-6);
    }

    @Test
    public void deniedLocationPermissionClosesTheMap() throws Exception {
        ShowLocationActivity screen = Robolectric.buildActivity(ShowLocationActivity.class, at(app)).setup().get();
        String[] asked = GetLocationAmap.permissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Each asked permission is reported as denied, delivered with request code 21 straight to
        // the screen's callback.
        screen.onRequestPermissionsResult(21, asked, denied);
        assertEquals("您没有获取位置的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void interruptedPermissionRequestClosesTheMap() throws Exception {
        ShowLocationActivity screen = Robolectric.buildActivity(ShowLocationActivity.class, at(app)).setup().get();
        // Empty arrays, as an interrupted request returns, are handled the same way as a denial.
        screen.onRequestPermissionsResult(21, new String[0], new int[0]);
        assertEquals("您没有获取位置的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
