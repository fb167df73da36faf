/*
 * Seeds one workout straight through DatabaseHandler, opens main_display, finds the map page of
 * its pager and checks what the map received: one route polyline, start, end and lap markers, the
 * camera bounds, and the buttons that switch map type and lock scrolling. The seeded track mixes
 * valid points with points at latitude and longitude 200, and one lap sits at (0,0), so the
 * assertions show which input the page leaves out. The map's state is read from its polylines,
 * markers, camera, uiSettings and mapType fields after each click.
 */
package com.gardenia.smartgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.data.BLEwatch_lap;
import com.gardenia.smartgps.data.BLEwatch_point;
import com.gardenia.smartgps.data.BLEwatch_summary;
import com.gardenia.smartgps.data.DatabaseHandler;
import com.gardenia.smartgps.main.main_application;
import com.gardenia.smartgps.main.main_display;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MapPageTest {

    /**
     * Only the workout start, lap number, lap seconds and lap position vary; every other lap value
     * is fixed, so each marker's snippet depends on the seconds alone.
     */
    private static BLEwatch_lap lap(String start, int n, int seconds, double lat, double lon) {
        return new BLEwatch_lap(start, n, 1.0, seconds, 10.0, "06:00", lat, lon, 50, 140);
    }

    @Test
    public void mapPageShowsTheRouteMarkersAndMapControls() {
        main_application app = Host.app();
        String start = "2026-04-02 09:15:00";
        DatabaseHandler db = new DatabaseHandler(app);
        db.CreateGPSWatchSummary(new BLEwatch_summary(21, 0, start, 4.0, 10.0, 4000, 0, 0, 0, 0, 0, 0, null, "v1.5"), "AB");
        ArrayList<BLEwatch_point> points = new ArrayList<BLEwatch_point>();
        // The two entries at (200, 200) never reach the route: the polyline holds only 52.1, 52.2
        // and 52.3, three of the five points.
        double[][] track = {{200, 200}, {52.1, 13.1}, {52.2, 13.2}, {200, 200}, {52.3, 13.3}};
        for (double[] p : track) {
            points.add(new BLEwatch_point(p[0], p[1], 140, 0));
        }
        db.CreateGPSSecondData(points, start, true);
        // Lap 1 (125 s) and lap 3 (3725 s) get markers; lap 2 at (0,0) and lap 4, which sits on
        // the last track point, get none, which is why four markers are expected.
        db.CreateGPSLapData(lap(start, 1, 125, 52.15, 13.15));
        db.CreateGPSLapData(lap(start, 2, 200, 0, 0));
        db.CreateGPSLapData(lap(start, 3, 3725, 52.25, 13.25));
        db.CreateGPSLapData(lap(start, 4, 300, 52.3, 13.3));
        // Runs once the workout rows exist and before main_display is built.
        app.getLatestWorkout();

        main_display screen = Robolectric.buildActivity(main_display.class).setup().get();
        Host.run(500);
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
        // position 1 names the map page.
        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        GoogleMap map = ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.main_display_map)).getMap();

        assertEquals(1, map.polylines.size());
        List<LatLng> route = map.polylines.get(0).points;
        assertEquals(3, route.size());
        assertEquals(52.1, route.get(0).latitude, 1e-9);
        assertEquals(52.3, route.get(2).latitude, 1e-9);
        List<MarkerOptions> markers = map.markers;
        assertEquals(4, markers.size());
        assertEquals("Start", markers.get(0).title);
        assertEquals(52.1, markers.get(0).position.latitude, 1e-9);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, markers.get(0).icon.hue, 0);
        assertEquals("End", markers.get(1).title);
        assertEquals(13.3, markers.get(1).position.longitude, 1e-9);
        assertEquals("Lap 1", markers.get(2).title);
        // Snippets are h:mm:ss of the lap seconds: 125 s is 0:02:05, and 3725 s, one hour more, is
        // 1:02:05.
        assertEquals("0:02:05", markers.get(2).snippet);
        assertEquals(52.15, markers.get(2).position.latitude, 1e-9);
        assertEquals("Lap 3", markers.get(3).title);
        assertEquals("1:02:05", markers.get(3).snippet);
        // The north-east corner stops at 52.3, the highest valid latitude, so the points at 200 do
        // not widen the camera bounds.
        assertEquals(52.3, map.camera.bounds.northeast.latitude, 1e-9);

        // The map opens locked, with scrolling off and the dark lock icon.
        assertFalse(map.uiSettings.scrollGesturesEnabled);
        assertEquals(R.drawable.map_lock, MainScreenTest.background(screen, R.id.main_display_map_lock));
        screen.findViewById(R.id.display_map_map_hybird).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.mapType);
        assertEquals(R.drawable.cs_map_switch_on, MainScreenTest.background(screen, R.id.display_map_map_hybird));
        assertEquals(R.drawable.cs_map_switch_off, MainScreenTest.background(screen, R.id.display_map_map_standard));
        // Hybrid switches the lock button to its white icon while it stays locked; the icon's
        // colour follows the map type, and the standard type later brings back the dark unlocked
        // icon.
        assertEquals(R.drawable.map_lock_white, MainScreenTest.background(screen, R.id.main_display_map_lock));
        // Each click of the lock button flips scroll gestures and swaps the icon between lock and
        // unlock.
        screen.findViewById(R.id.main_display_map_lock).performClick();
        assertTrue(map.uiSettings.scrollGesturesEnabled);
        assertEquals(R.drawable.map_unlock_white, MainScreenTest.background(screen, R.id.main_display_map_lock));
        screen.findViewById(R.id.display_map_map_satellite).performClick();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        assertEquals(R.drawable.cs_map_switch_off, MainScreenTest.background(screen, R.id.display_map_map_hybird));
        screen.findViewById(R.id.display_map_map_standard).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);
        assertEquals(R.drawable.map_unlock, MainScreenTest.background(screen, R.id.main_display_map_lock));
        screen.findViewById(R.id.main_display_map_lock).performClick();
        assertFalse(map.uiSettings.scrollGesturesEnabled);
        assertEquals(R.drawable.map_lock, MainScreenTest.background(screen, R.id.main_display_map_lock));
    }
}
