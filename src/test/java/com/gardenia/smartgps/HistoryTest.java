/*
 * Tests the history screen under Robolectric against three workouts stored through TestData. One
 * test checks the row order, time and distance formats, the type icon and the unit label. It then
 * checks that picking a row makes that workout current and closes the screen, and that the clock
 * and unit preferences change the rows. The other test checks delete mode, which must remove the
 * ticked workouts together with their lap data and per-second tables.
 */
package com.gardenia.smartgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.data.DatabaseHandler;
import com.gardenia.smartgps.main.history;
import com.gardenia.smartgps.main.main_application;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HistoryTest {
    private main_application app;

    @Before
    public void setUp() throws Exception {
        app = Host.app();
        // The workouts are stored oldest first. The list later shows 20.0 as distance 20.00, 2400
        // as 0:40:00 and 4830 as 1:20:30, and the one stored with 6 carries the cycling icon.
        TestData.store(app, "2026-03-01 07:30:00", 21, 5.0, 10.0, 1800, 0, 140, 170, 52.5, 8, 4, 8);
        TestData.store(app, "2026-03-05 14:05:09", 6, 20.0, 30.0, 2400, 0, 130, 160, 52.6, 8, 8);
        TestData.store(app, "2026-03-08 18:00:00", 12, 8.0, 6.0, 4830, 0, 120, 150, 52.7, 8, 4, 8);
        app.getLatestWorkout();
    }

    private history open() {
        // setup runs create, start and resume, and Host.run then lets the list finish loading,
        // including the app's background work.
        history screen = Robolectric.buildActivity(history.class).setup().get();
        Host.run(200);
        return screen;
    }

    private static String cell(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsWorkoutsNewestFirstAndOpensOne() {
        history screen = open();
        ListView list = screen.findViewById(R.id.history_list);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are newest first. Going by the ids as they stand, history_list_date holds the clock
        // time and history_list_time holds the day.
        assertEquals("18:00", cell(list, 0, R.id.history_list_date));
        assertEquals("05 Mar 2026", cell(list, 1, R.id.history_list_time));
        assertEquals("14:05", cell(list, 1, R.id.history_list_date));
        assertEquals("20.00", cell(list, 1, R.id.history_list_distacne));
        assertEquals("0:40:00", cell(list, 1, R.id.history_list_durstion));
        assertEquals("1:20:30", cell(list, 0, R.id.history_list_durstion));
        assertEquals("01 Mar 2026", cell(list, 2, R.id.history_list_time));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(R.drawable.cycling, shadowOf(row.findViewById(R.id.history_list_type).getBackground()).getCreatedFromResId());
        assertEquals("(km)", ((TextView) screen.findViewById(R.id.history_distance_unit)).getText().toString());

        // Picking a row makes that workout the app's current one and finishes the list screen.
        shadowOf(list).performItemClick(1);
        assertEquals("2026-03-05 14:05:09", app.getCurrentData().getStartTime_S());
        assertTrue(screen.isFinishing());

        // With the 12-hour clock and imperial units, a freshly opened list shows 14:05 as 02:05PM,
        // and 20.0 km becomes 20.0 × 0.6215… = 12.43.
        Host.prefs(app).edit().putBoolean("Setting_User_24_Hour", false).putBoolean("Setting_User_isMetric", false).commit();
        list = open().findViewById(R.id.history_list);
        assertEquals("02:05PM", cell(list, 1, R.id.history_list_date));
        assertEquals(String.format("%.2f", 20.0 * 0.62150403977625860868843078590996), cell(list, 1, R.id.history_list_distacne));
    }

    @Test
    public void deletesTheCheckedWorkoutsWithTheirLapsAndPoints() {
        history screen = open();
        ListView list = screen.findViewById(R.id.history_list);
        // The checkboxes exist only in delete mode.
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.history_date_checkbox) == null);

        // The first tap enters delete mode. The second tap, after rows 0 and 2 are ticked, deletes
        // those workouts.
        screen.findViewById(R.id.hrm_history_delete_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.history_delete_text).getVisibility());
        ListAdapter adapter = list.getAdapter();
        for (int row : new int[] {0, 2}) {
            CheckBox check = adapter.getView(row, null, list).findViewById(R.id.history_date_checkbox);
            check.performClick();
        }
        screen.findViewById(R.id.hrm_history_delete_layout).performClick();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2026-03-05 14:05:09", ((HashMap<?, ?>) list.getAdapter().getItem(0)).get("HRM_History_Data"));
        // The only workout left becomes the current one.
        assertEquals("2026-03-05 14:05:09", app.getCurrentData().getStartTime_S());
        DatabaseHandler db = new DatabaseHandler(app);
        assertTrue(db.ReadGPSLapData("2026-03-08 18:00:00").isEmpty());
        assertTrue(db.ReadGPSLapData("2026-03-01 07:30:00").isEmpty());
        assertFalse(db.ReadGPSLapData("2026-03-05 14:05:09").isEmpty());
        // There is one gps_second_ table per workout, so only the remaining workout's table is
        // left. In LIKE, _ matches any single character, which still matches these names.
        Cursor tables = db.getReadableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE name LIKE ?", new String[] {"gps_second_%"});
        assertEquals(1, tables.getCount());
        tables.close();
    }
}
