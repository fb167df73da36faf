/*
 * Writes a workout's summary, per-point track and laps through DatabaseHandler, deriving each
 * point's distance and each lap's share from the totals passed in. Tests call it before
 * app.getLatestWorkout() and before opening screens, so those screens read the stored rows.
 */
package com.gardenia.smartgps;

import com.gardenia.smartgps.data.BLEwatch_lap;
import com.gardenia.smartgps.data.BLEwatch_point;
import com.gardenia.smartgps.data.BLEwatch_summary;
import com.gardenia.smartgps.data.DatabaseHandler;
import com.gardenia.smartgps.main.main_application;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/** Stores workouts the way the app's decoder does, through DatabaseHandler. */
public final class TestData {
    /**
     * Only the static method is meant to be used.
     */
    private TestData() {}

    /**
     * A workout of the given number of points, 0.0001 degree of latitude apart, starting at
     * (lat, 13.4); each lap ends at the points given in lapEnds.
     */
    public static void store(main_application app, String start, int type, double km, double speed, int seconds,
            int caloriesX100, int hr, int hrMax, double lat, int points, int... lapEnds) throws Exception {
        DatabaseHandler db = new DatabaseHandler(app);
        // Parsed in the default time zone; a start not in this format throws ParseException to the
        // caller.
        long millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime();
        // The summary is filed under the stored Setting_User_Unique_Code, or "---" when none is
        // set.
        db.CreateGPSWatchSummary(new BLEwatch_summary(type, millis, start, km, speed, seconds, caloriesX100, hr, hrMax,
                60, 30, 20, null, "v1.5"), Host.prefs(app).getString("Setting_User_Unique_Code", "---"));
        ArrayList<BLEwatch_point> track = new ArrayList<BLEwatch_point>();
        for (int i = 0; i < points; i++) {
            BLEwatch_point point = new BLEwatch_point(lat + i * 0.0001, 13.4, hr, 0);
            point.setSpeed(speed);
            // Cumulative distance grows linearly to km × 10000 at the last point: 10 km over 8
            // points gives point 3 the value 42857. Math.max keeps a one-point workout from
            // dividing by zero.
            point.setDistance((int) (km * 10000 * i / Math.max(points - 1, 1)));
            track.add(point);
        }
        db.CreateGPSSecondData(track, start, true);
        int from = 0;
        for (int l = 0; l < lapEnds.length; l++) {
            int end = lapEnds[l];
            // Each lap takes the share of points it spans, divided by points rather than points -
            // 1: with 8 points and lapEnds {8}, the one lap gets all 10 km and all 3000 s.
            double lapKm = km * (end - from) / points;
            int lapSeconds = seconds * (end - from) / points;
            // The lap's position is its last point, lat + (end - 1) × 0.0001.
            db.CreateGPSLapData(new BLEwatch_lap(start, l + 1, lapKm, lapSeconds, lapKm * 3600 / lapSeconds, "05:00",
                    lat + (end - 1) * 0.0001, 13.4, 100 * (l + 1), hr));
            // lapEnds must rise, since each lap starts where the previous one ended.
            from = end;
        }
    }
}
