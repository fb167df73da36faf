/*
 * Drives main_display under Robolectric with workouts stored through TestData. It checks the data
 * page's figures, the speed/pace and duration/distance selectors and the graph flags they set, the
 * nautical and imperial units, and the state kept when the screen returns to the front. It also
 * checks the placeholders shown with no workout and the screens opened from the drawer and the
 * history button. Each test binds the app through Host.app, opens the screen with open, and uses
 * Host.run so loading finishes before the checks.
 */
package com.gardenia.smartgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.main.history;
import com.gardenia.smartgps.main.main_application;
import com.gardenia.smartgps.main.main_display;
import com.gardenia.smartgps.main.profile;
import com.gardenia.smartgps.main.setting;
import com.gardenia.smartgps.ulity.Graphview_chart;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MainScreenTest {
    private main_application app;
    private ActivityController<main_display> controller;

    @Before
    public void setUp() {
        app = Host.app();
    }

    private void storeTwo() throws Exception {
        // The second workout is the latest one. The page shows its 12.34 and 18.5 as distance and
        // speed, 2400 as 0:40:00 and 45678 as 456 kcal, and it has three lap rows.
        TestData.store(app, "2026-03-01 07:30:00", 21, 5.0, 10.0, 1800, 35000, 140, 170, 52.5, 20, 10, 20);
        TestData.store(app, "2026-03-08 18:00:00", 6, 12.34, 18.5, 2400, 45678, 150, 181, 52.6, 30, 10, 20, 30);
        app.getLatestWorkout();
    }

    private main_display open() {
        // setup is followed by 500 ms of looper time and background work, so the screen has loaded
        // the current workout before any check.
        controller = Robolectric.buildActivity(main_display.class).setup();
        Host.run(500);
        return controller.get();
    }

    /** The main screen comes back to the front, as after History. */
    private void comeBack() {
        // Runs the same lifecycle steps as returning from another screen, then gives the reload
        // time to finish.
        controller.pause().stop().restart().start().resume();
        Host.run(200);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A cs_TextView_with_unit's value and unit, or its placeholder when it has none. */
    static String value(Activity screen, int id) {
        View field = screen.findViewById(id);
        TextView empty = field.findViewById(R.id.custom_textview_data_null);
        // The placeholder view stands in for both value and unit, so only one of the two is read.
        if (empty.getVisibility() == View.VISIBLE) {
            return empty.getText().toString();
        }
        return ((TextView) field.findViewById(R.id.custom_textview_data)).getText() + " "
                + ((TextView) field.findViewById(R.id.custom_textview_data_unit)).getText();
    }

    static int background(Activity screen, int id) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static boolean graph(Activity screen, String flag) throws Exception {
        // The flags are private fields of Graphview_chart and are read by reflection.
        Field field = Graphview_chart.class.getDeclaredField(flag);
        field.setAccessible(true);
        return field.getBoolean(screen.findViewById(R.id.display_data_graphview));
    }

    @Test
    public void dataPageShowsTheLatestWorkoutAndSwitchesItsFigures() throws Exception {
        storeTwo();
        main_display screen = open();

        assertEquals("08 Mar 2026 18:00", text(screen, R.id.display_data_value_startdate));
        assertEquals("0:40:00", text(screen, R.id.display_data_value_duration));
        assertEquals("18.5 km/h", value(screen, R.id.display_data_value_speed));
        assertEquals("12.34 km", value(screen, R.id.display_data_value_distance));
        assertEquals("456 kcal", value(screen, R.id.display_data_value_calories));
        assertEquals("150 bpm", value(screen, R.id.display_data_value_heartrate));
        assertEquals("181 bpm", value(screen, R.id.display_data_value_heartrate_max));
        ListView laps = screen.findViewById(R.id.display_data_lap_listview);
        assertEquals(3, laps.getAdapter().getCount());
        assertTrue(laps.getLayoutParams().height > 0);

        screen.findViewById(R.id.display_data_sel_pace).performClick();
        assertEquals("PACE", text(screen, R.id.display_data_value_speed_title));
        // Pace is 60 / 18.5 = 3.243 minutes, shown truncated as 03:14.
        assertEquals("03:14 min/km", value(screen, R.id.display_data_value_speed));
        assertEquals("Pace", text(screen, R.id.display_data_laplist_spdpa));
        assertEquals("(/km)", text(screen, R.id.display_data_laplist_spdpa_unit));
        // The chosen selector gets the filled drawable: left for pace, right for distance.
        assertEquals(R.drawable.left_fill, background(screen, R.id.display_data_sel_pace));
        assertTrue(graph(screen, "Display_Pace"));

        screen.findViewById(R.id.display_data_sel_speed).performClick();
        assertEquals("18.5 km/h", value(screen, R.id.display_data_value_speed));
        assertEquals("(km/h)", text(screen, R.id.display_data_laplist_spdpa_unit));
        assertFalse(graph(screen, "Display_Pace"));

        // Duration is the graph's starting axis, and choosing distance turns it off.
        assertTrue(graph(screen, "Display_Duration"));
        screen.findViewById(R.id.display_data_sel_distance).performClick();
        assertFalse(graph(screen, "Display_Duration"));
        assertEquals(R.drawable.right_fill, background(screen, R.id.display_data_sel_distance));
        screen.findViewById(R.id.display_data_sel_duration).performClick();
        assertTrue(graph(screen, "Display_Duration"));
    }

    @Test
    public void nauticalAndImperialPreferencesChangeTheUnits() throws Exception {
        storeTwo();
        Host.prefs(app).edit().putBoolean("Setting_Watch_Neutical", true).commit();
        main_display screen = open();
        // Nautical units divide by 1.852. So 12.34 km is 6.66 NM, 18.5 km/h is 9.99 knots shown as
        // 10.0, and the pace 60 / 9.99 shows as 06:00.
        assertEquals("6.66 NM", value(screen, R.id.display_data_value_distance));
        assertEquals("10.0 knot", value(screen, R.id.display_data_value_speed));
        assertEquals("(NM)", text(screen, R.id.display_data_laplist_distance_unit));
        screen.findViewById(R.id.display_data_sel_pace).performClick();
        assertEquals("06:00 min/NM", value(screen, R.id.display_data_value_speed));
        // The pace selector is kept when the screen comes back to the front.
        comeBack();
        assertEquals("06:00 min/NM", value(screen, R.id.display_data_value_speed));

        Host.prefs(app).edit().putBoolean("Setting_Watch_Neutical", false).putBoolean("Setting_User_isMetric", false).commit();
        screen = open();
        // Imperial units multiply by about 0.6215. So 12.34 km is 7.67 mi, and 18.5 km/h is 11.50,
        // shown as 11.5 mph.
        assertEquals("7.67 mi", value(screen, R.id.display_data_value_distance));
        assertEquals("11.5 mph", value(screen, R.id.display_data_value_speed));
        assertEquals("(mi)", text(screen, R.id.display_data_laplist_distance_unit));
    }

    @Test
    public void comingBackFromHistoryKeepsTheSelectorsAndShowsTheChosenWorkoutsLaps() throws Exception {
        storeTwo();
        // This third workout falls between the other two in start time, so it takes the middle row
        // of the newest-first history, and the data page later shows no laps for it.
        TestData.store(app, "2026-03-04 09:00:00", 21, 3.0, 9.0, 1200, 0, 130, 150, 52.4, 10);
        main_display screen = open();
        screen.findViewById(R.id.display_data_sel_pace).performClick();
        screen.findViewById(R.id.display_data_sel_distance).performClick();

        history list = Robolectric.buildActivity(history.class).setup().get();
        // Row 1 of the newest-first list is the middle workout stored just above.
        shadowOf((ListView) list.findViewById(R.id.history_list)).performItemClick(1);
        comeBack();
        assertEquals("2026-03-04 09:00:00", app.getCurrentData().getStartTime_S());
        // The pace and distance selectors are kept when the screen returns, while the lap list
        // follows the newly chosen workout.
        assertTrue(graph(screen, "Display_Pace"));
        assertFalse(graph(screen, "Display_Duration"));
        assertEquals(0, ((ListView) screen.findViewById(R.id.display_data_lap_listview)).getAdapter().getCount());
    }

    @Test
    public void withNoWorkoutTheFieldsAreEmpty() {
        main_display screen = open();
        // With nothing stored, each value field shows its placeholder. The duration title is
        // INVISIBLE, so it is hidden but still takes its space.
        assertEquals("---", value(screen, R.id.display_data_value_speed));
        assertEquals("---", value(screen, R.id.display_data_value_distance));
        assertEquals("---", value(screen, R.id.display_data_value_heartrate));
        assertEquals("--:--:--", text(screen, R.id.display_data_value_duration));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.display_data_title_duration).getVisibility());
    }

    private static void settle(DrawerLayout drawer) {
        // Sixty steps of 16 ms, about one second, each followed by computeScroll so the drawer's
        // slide advances along with the looper.
        for (int i = 0; i < 60; i++) {
            Host.run(16);
            drawer.computeScroll();
        }
    }

    private Class<?> pick(main_display screen, int position) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        screen.findViewById(R.id.menubar_but_menu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        shadowOf((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(position);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        Host.run(200);
        android.content.Intent next = shadowOf(screen).getNextStartedActivity();
        // Returns null when the entry started nothing or started an intent without an explicit
        // component.
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(android.content.Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void drawerAndHistoryButtonOpenTheirScreens() {
        main_display screen = open();
        // The first drawer entry starts no screen; the next two open setting and profile.
        assertEquals(null, pick(screen, 0));
        assertEquals(setting.class, pick(screen, 1));
        assertEquals(profile.class, pick(screen, 2));
        screen.findViewById(R.id.display_data_history_button).performClick();
        assertEquals(history.class, classOf(shadowOf(screen).getNextStartedActivity()));
    }
}
