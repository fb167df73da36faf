/*
 * Runs the app against GpsWatchStandIn objects, each with an address, a firmware version, a
 * 224-byte settings block and a list of workouts, and checks pairing, workout download and
 * decoding, and the settings block written back. Most tests store the watch's address as the
 * paired device, open main_display and let Host.run(40000) cover reconnect and sync, then read
 * results from DatabaseHandler, the GPS_STATUS broadcasts and the watch's filesSent,
 * settingsReceived, clock and settings. A dropLink followed by another run starts a second sync,
 * which must not download any workout twice.
 */
package com.gardenia.smartgps;

import static com.gardenia.smartgps.watch.GpsWatchStandIn.Sample.at;
import static com.gardenia.smartgps.watch.GpsWatchStandIn.Sample.noFix;
import static com.gardenia.smartgps.watch.GpsWatchStandIn.Sample.pause;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.data.BLEwatch_lap;
import com.gardenia.smartgps.data.BLEwatch_point;
import com.gardenia.smartgps.data.BLEwatch_summary;
import com.gardenia.smartgps.data.DatabaseHandler;
import com.gardenia.smartgps.main.history;
import com.gardenia.smartgps.main.main_application;
import com.gardenia.smartgps.main.main_display;
import com.gardenia.smartgps.main.profile;
import com.gardenia.smartgps.main.setting;
import com.gardenia.smartgps.watch.GpsWatchStandIn;
import com.gardenia.smartgps.watch.GpsWatchStandIn.Workout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WatchTest {
    /**
     * Used both as the watch's address and as the stored Setting_Watch_Device_ID.
     */
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private main_application app;
    private SharedPreferences prefs;
    private DatabaseHandler db;

    @Before
    public void setUp() {
        app = Host.app();
        prefs = Host.prefs(app);
        db = new DatabaseHandler(app);
    }

    /** The watch's own settings: every byte a different value. */
    private static byte[] watchSettings() {
        byte[] config = new byte[224];
        for (int i = 0; i < config.length; i++) {
            // Distinct values let the byte-by-byte comparisons tell a rewritten byte from one
            // passed through: byte 0 is 3, byte 1 is 10.
            config[i] = (byte) (i * 7 + 3);
        }
        return config;
    }

    private GpsWatchStandIn watch(int version) {
        // The version ends up stored as text: 15 becomes v1.5 and 13 becomes v1.3.
        GpsWatchStandIn watch = new GpsWatchStandIn(ADDRESS, version, watchSettings());
        // false keeps the watch out of pairing mode; only the pairing tests pass true.
        watch.switchOn(false);
        return watch;
    }

    /** The paired watch in range: the main screen reconnects to it and syncs. */
    private main_display sync(GpsWatchStandIn watch) {
        // Storing the address makes main_display treat the watch as paired and reconnect on start.
        prefs.edit().putString("Setting_Watch_Device_ID", ADDRESS).commit();
        main_display screen = Robolectric.buildActivity(main_display.class).setup().get();
        Host.run(40000);
        return screen;
    }

    private List<String> messages() {
        List<String> found = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only GPS_STATUS broadcasts count; Data_Receiving messages get their count and size
            // appended, e.g. "Data_Receiving 1 of 3".
            if ("GPS_STATUS".equals(intent.getAction())) {
                String message = intent.getStringExtra("Data_Message");
                if (message.equals("Data_Receiving")) {
                    message += " " + intent.getIntExtra("Data_Count", 0) + " of " + intent.getIntExtra("Data_Size", 0);
                }
                found.add(message);
            }
        }
        return found;
    }

    /** A long ride: every sample a full record, so its file spans several pages. */
    private static Workout longRide() {
        Workout ride = new Workout(2026, 5, 10, 7, 0, 0, 0);
        for (int i = 0; i < 300; i++) {
            // 300 samples 0.0001° of latitude apart, heart rate cycling from 140 to 159; the laps
            // end at samples 150 and 300 with 120 and 130 calories.
            ride.add(at(52.4 + i * 0.0001, 13.3, 140 + i % 20, 1000, 111));
        }
        return ride.lap(150, 120).lap(300, 130);
    }

    /** Every record form of the newer layout: 0x80, delta, 0x84, 0x83, 0x81, 0x84 again, delta. */
    private static Workout everyRecord() {
        return new Workout(2026, 5, 12, 18, 30, 0, 1)
                .add(at(52.5, 13.4, 120, 1500, 170))
                .add(at(52.50001, 13.399995, 122, 1520, 170))
                .add(at(52.51, 13.41, 124, 1540, 170))
                .add(noFix(126))
                .add(pause(2))
                .add(at(52.52, 13.42, 128, 1560, 170))
                .add(at(52.520005, 13.420012, 130, 1580, 170))
                .lap(3, 20).lap(7, 15);
    }

    @Test
    public void pairingFindsTheWatchInPairingModeAndStoresIt() {
        GpsWatchStandIn watch = new GpsWatchStandIn(ADDRESS, 15, watchSettings());
        // true puts the watch in pairing mode, which the pair button on the setting screen
        // searches for.
        watch.switchOn(true);
        setting screen = Robolectric.buildActivity(setting.class).setup().get();
        screen.findViewById(R.id.setting_pairing_pair).performClick();
        ShadowProgressDialog dialog = Shadow.extract(ShadowDialog.getLatestDialog());
        assertEquals(app.getString(R.string.Setting_device_bluetooth_pairing), dialog.getMessage().toString());
        // Within this run the app stores the address and firmware version and sets the watch's
        // clock, whose first three entries are year minus 2000, month counted from 1, and day.
        Host.run(2500);

        assertEquals(ADDRESS, prefs.getString("Setting_Watch_Device_ID", "---"));
        assertEquals("v1.5", prefs.getString("Setting_GPS_Device_Version", "---"));
        assertEquals(app.getString(R.string.Setting_device_bluetooth_success), dialog.getMessage().toString());
        assertEquals(ADDRESS, MainScreenTest.text(screen, R.id.setting_pairing_id));
        assertEquals("Unpair", MainScreenTest.text(screen, R.id.setting_pairing_pair));
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) - 2000, watch.clock[0]);
        assertEquals(now.get(Calendar.MONTH) + 1, watch.clock[1]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), watch.clock[2]);

        // Paired, the watch drops the link and advertises normally; the app reconnects and syncs.
        Host.run(30000);
        // The sync after pairing wrote the settings exactly once.
        assertEquals(1, watch.settingsReceived);
    }

    @Test
    public void pairingFinishesOnASettingScreenRecreatedMeanwhile() {
        GpsWatchStandIn watch = new GpsWatchStandIn(ADDRESS, 15, watchSettings());
        watch.switchOn(true);
        ActivityController<setting> controller = Robolectric.buildActivity(setting.class).setup();
        controller.get().findViewById(R.id.setting_pairing_pair).performClick();
        // The activity is recreated mid-search, and the address still shows on the new instance,
        // so the result is not tied to the screen that started pairing.
        controller.recreate();
        Host.run(2500);
        assertEquals(ADDRESS, MainScreenTest.text(controller.get(), R.id.setting_pairing_id));
        Host.run(30000);
        assertEquals(1, watch.settingsReceived);
    }

    @Test
    public void syncDownloadsNewWorkoutsOnceAndShowsThem() {
        GpsWatchStandIn watch = watch(15);
        watch.workouts.add(longRide());
        watch.workouts.add(everyRecord());
        // recording() leaves the third workout unfinished: it counts in the size of 3 but is never
        // sent, so only two files arrive.
        watch.workouts.add(new Workout(2026, 5, 13, 6, 0, 0, 0).recording());
        main_display screen = sync(watch);

        assertEquals(2, watch.filesSent);
        List<String> messages = messages();
        assertTrue(messages.toString(), messages.contains("Data_Receiving 1 of 3"));
        assertTrue(messages.toString(), messages.contains("Data_Receiving 2 of 3"));
        assertEquals("2 workouts received", MainScreenTest.text(screen, R.id.main_data_received));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.menubar_but_ble).getVisibility());

        List<BLEwatch_summary> stored = db.ReadGPSAllSummary();
        assertEquals(2, stored.size());
        // The list comes back newest first, so the 10 May ride is at index 1.
        BLEwatch_summary ride = stored.get(1);
        assertEquals("2026-05-10 07:00:00", ride.getStartTime_S());
        assertEquals(21, ride.getType());
        // Each sample after the first stands for four seconds: 300 samples give 1200 s, and 1 +
        // 299 × 4 = 1197 stored points.
        assertEquals(1200, ride.getduration());
        assertEquals(3.33, ride.getdistance(), 1e-9);
        assertEquals(10.0, ride.getSpeed(), 1e-9);
        // The mean of 140..159 is 149.5, stored as 149; the maximum is 159.
        assertEquals(149, ride.getHeartRate());
        assertEquals(159, ride.getHeartRate_max());
        // Summary calories are the lap calories times 100: (120 + 130) × 100 = 25000.
        assertEquals(25000, ride.getcalories());
        assertEquals(1 + 299 * 4, db.ReadGPSSecondData(ride.getStartTime_S()).size());
        List<BLEwatch_lap> laps = db.ReadGPSLapData(ride.getStartTime_S());
        assertEquals(2, laps.size());
        // Lap 2 covers samples 151..300: 150 × 4 = 600 s and half of 3.33 km.
        assertEquals(600, laps.get(1).getDuration());
        assertEquals(1.665, laps.get(1).getDistance(), 1e-9);
        assertEquals(130, laps.get(1).getCalories());
        // A lap's position is its last sample, index 149 for the first lap.
        assertEquals(52.4 + 149 * 0.0001, laps.get(0).getLatitude(), 1e-7);

        // The main screen shows the newest workout; History lists both.
        assertEquals("12 May 2026 18:30", MainScreenTest.text(screen, R.id.display_data_value_startdate));
        // everyRecord's laps carry 20 and 15 calories, giving 35 kcal.
        assertEquals("35 kcal", MainScreenTest.value(screen, R.id.display_data_value_calories));
        Fragment mapPage = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        GoogleMap map = ((SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.main_display_map)).getMap();
        // The route drops every point at latitude 200: of 29 points, the 4 from noFix and the 8
        // from pause go, leaving 17.
        assertEquals(29 - 4 - 8, map.polylines.get(0).points.size());
        ListView list = Robolectric.buildActivity(history.class).setup().get().findViewById(R.id.history_list);
        assertEquals(2, list.getAdapter().getCount());

        // A setting changed on the watch itself meanwhile is read afresh and kept.
        watch.settings[3] = 99;
        watch.dropLink();
        Host.run(40000);
        assertEquals(2, watch.filesSent);
        assertEquals(2, db.ReadGPSAllSummary().size());
        assertEquals(2, watch.settingsReceived);
        assertEquals(99, watch.settings[3]);
    }

    @Test
    public void newerLayoutDecodesEveryRecordForm() {
        GpsWatchStandIn watch = watch(15);
        watch.workouts.add(everyRecord());
        sync(watch);

        BLEwatch_summary summary = db.ReadGPSAllSummary().get(0);
        assertEquals(6, summary.getType());
        assertEquals(32, summary.getduration());
        assertEquals(0.08, summary.getdistance(), 1e-9);
        assertEquals(125, summary.getHeartRate());
        assertEquals(130, summary.getHeartRate_max());
        assertEquals(24, summary.getHeartRate_N());
        assertEquals(0, summary.getHeartRate_H());
        List<BLEwatch_point> points = db.ReadGPSSecondData(summary.getStartTime_S());
        // Each record after the first fills four one-second points; noFix fills four at latitude
        // 200 that keep its heart rate, and pause(2) fills eight at latitude 200 with heart rate
        // 0.
        assertEquals(1 + 4 + 4 + 4 + 8 + 4 + 4, points.size());
        assertEquals(52.5, points.get(0).getLatitude(), 1e-7);
        // A sample's values repeat over its four points: the second sample is points 1..4, and the
        // third starts at point 5 with 52.51.
        assertEquals(52.50001, points.get(1).getLatitude(), 1e-7);
        assertEquals(13.399995, points.get(4).getLongitude(), 1e-7);
        // Speed is the sample's value over 100: 1520 becomes 15.2.
        assertEquals(15.2, points.get(4).getSpeed(), 1e-9);
        assertEquals(340, points.get(4).getdistance());
        assertEquals(52.51, points.get(5).getLatitude(), 1e-7);
        assertEquals(200, points.get(9).getLatitude(), 0);
        // Points 9..12 come from noFix, 13..20 from pause(2), and 21..28 from the last two
        // samples.
        assertEquals(126, points.get(12).getHeartRate());
        assertEquals(0, points.get(13).getHeartRate());
        assertEquals(200, points.get(20).getLatitude(), 0);
        assertEquals(52.52, points.get(21).getLatitude(), 1e-7);
        assertEquals(13.420012, points.get(28).getLongitude(), 1e-7);
        assertEquals(850, points.get(28).getdistance());
        List<BLEwatch_lap> laps = db.ReadGPSLapData(summary.getStartTime_S());
        // Lap durations follow the four-second records: 12 s for lap 1.
        assertEquals(12, laps.get(0).getDuration());
        assertEquals(0.051, laps.get(0).getDistance(), 1e-9);
        assertEquals(15.3, laps.get(0).getSpeed(), 1e-9);
        assertEquals(122, laps.get(0).getHeartRate());
        assertEquals(20, laps.get(0).getCalories());
        assertEquals(52.51, laps.get(0).getLatitude(), 1e-7);
        assertEquals(20, laps.get(1).getDuration());
        assertEquals(15, laps.get(1).getCalories());
    }

    @Test
    public void olderLayoutDecodesEveryRecordFormAndLap() {
        // Version 14 takes the older layout, where the first record also spans four points, so
        // nine records give 36 points and 36 s.
        GpsWatchStandIn watch = watch(14);
        watch.workouts.add(new Workout(2026, 6, 1, 9, 0, 0, 2)
                .add(at(47.0, 8.0, 110, 0, 100))
                .add(at(47.00001, 8.00001, 110, 0, 100))
                .add(at(47.000015, 8.000007, 115, 0, 100))
                .add(at(47.01, 8.01, 116, 0, 100))
                .add(at(47.01001, 8.01, 116, 0, 100))
                .add(at(47.02, 8.02, 117, 0, 100))
                .add(noFix(118))
                .add(pause(1))
                .add(at(47.03, 8.03, 119, 0, 100))
                .lap(2, 12).lap(5, 9).lap(9, 7));
        sync(watch);

        BLEwatch_summary summary = db.ReadGPSAllSummary().get(0);
        assertEquals(12, summary.getType());
        assertEquals(36, summary.getduration());
        List<BLEwatch_point> points = db.ReadGPSSecondData(summary.getStartTime_S());
        assertEquals(36, points.size());
        // Point 3 still holds the first sample, and point 4 starts the second.
        assertEquals(47.0, points.get(3).getLatitude(), 1e-7);
        assertEquals(8.00001, points.get(4).getLongitude(), 1e-7);
        assertEquals(110, points.get(7).getHeartRate());
        assertEquals(8.000007, points.get(8).getLongitude(), 1e-7);
        assertEquals(115, points.get(8).getHeartRate());
        assertEquals(47.01001, points.get(16).getLatitude(), 1e-7);
        // noFix at points 24..27 keeps heart rate 118, pause(1) at 28..31 has heart rate 0, and
        // the last sample ends at point 35.
        assertEquals(200, points.get(24).getLatitude(), 0);
        assertEquals(118, points.get(24).getHeartRate());
        assertEquals(0, points.get(28).getHeartRate());
        assertEquals(47.03, points.get(35).getLatitude(), 1e-7);
        List<BLEwatch_lap> laps = db.ReadGPSLapData(summary.getStartTime_S());
        assertEquals(3, laps.size());
        // Lap 1 ends after two records, 2 × 4 = 8 s; lap 2 spans three, 12 s.
        assertEquals(8, laps.get(0).getDuration());
        assertEquals(0.02, laps.get(0).getDistance(), 1e-9);
        assertEquals(9.0, laps.get(0).getSpeed(), 1e-9);
        assertEquals(47.000015, laps.get(0).getLatitude(), 1e-7);
        assertEquals(12, laps.get(1).getDuration());
        assertEquals(47.02, laps.get(1).getLatitude(), 1e-7);
        // Each lap keeps the calories given to lap().
        assertEquals(12, laps.get(0).getCalories());
        assertEquals(9, laps.get(1).getCalories());
        assertEquals(7, laps.get(2).getCalories());
    }

    @Test
    public void settingsReachTheWatchWithAValidChecksum() {
        prefs.edit().putBoolean("Setting_Watch_Keytone", false).putBoolean("Setting_User_isMetric", false)
                .putBoolean("Setting_User_24_Hour", false).putBoolean("Setting_Watch_DST", true)
                .putInt("User_Watch_Dual_Time", 30).putInt("Setting_Watch_Lap_Distance", 25)
                .putBoolean("Setting_Watch_HR_Alert", true).putInt("User_Watch_HeartRate_Lower", 90)
                .putInt("User_Watch_HeartRate_Upper", 170).putBoolean("Setting_Watch_Alarm", true)
                .putInt("User_Watch_Alarm_1_Hour", 6).putInt("User_Watch_Alarm_1_Minute", 30)
                .putBoolean("Setting_Watch_Act_3", false).putInt("User_Watch_Interval_2_Activity", 5)
                .putInt("User_Watch_User_Profile", 2).putBoolean("Setting_User_isMale", false)
                .putInt("Setting_User_Weight", 805).commit();
        GpsWatchStandIn watch = watch(15);
        // Copied before syncing for the untouched-byte comparison below.
        byte[] before = watch.settings.clone();
        sync(watch);

        assertEquals(1, watch.settingsReceived);
        byte[] after = watch.settings;
        // Key tone off sets bit 0 of byte 12; turning it on later clears the bit again.
        assertEquals(1, after[12] & 0x01);
        assertEquals(0x08, after[12] & 0x08);
        assertEquals(0x03, after[2] & 0x03);
        assertEquals(30, after[4]);
        assertEquals(0x01, after[94]);
        assertEquals(25, after[88]);
        assertEquals(0x80, after[17] & 0x80);
        assertEquals(90, after[18] & 0xff);
        assertEquals(170, after[19] & 0xff);
        assertArrayEquals(new byte[] {1, 30, 6}, new byte[] {after[131], after[132], after[133]});
        assertEquals(0x0B, after[135] & 0x0F);
        assertEquals(5, after[139]);
        assertEquals(2, after[26]);
        assertEquals(0, after[5]);
        // Weight in tenths is written low byte first: 805 is 37, then 3.
        assertArrayEquals(new byte[] {(byte) (805 % 256), (byte) (805 / 256)}, new byte[] {after[10], after[11]});
        assertEquals(3, after[134]);
        // Bytes the preferences do not cover keep the watch's own values from watchSettings.
        for (int i : new int[] {3, 6, 7, 8, 9, 13, 20, 25, 57, 87, 95, 130, 148, 223}) {
            assertEquals("byte " + i, before[i], after[i]);
        }

        setting settings = Robolectric.buildActivity(setting.class).setup().get();
        // A change on the setting screen reaches the watch by itself within 6000, as a second
        // settings write.
        settings.findViewById(R.id.setting_watch_key_tone).performClick();
        Host.run(6000);
        assertEquals(2, watch.settingsReceived);
        assertEquals(0, watch.settings[12] & 0x01);

        profile profile = Robolectric.buildActivity(profile.class).setup().get();
        // Switching to male writes 0x10 into byte 5, which held 0 for female.
        profile.findViewById(R.id.profile_male_but).performClick();
        Host.run(6000);
        assertEquals(3, watch.settingsReceived);
        assertEquals(0x10, watch.settings[5]);
    }

    @Test
    public void firmwareBelow14GetsNoSettings() {
        GpsWatchStandIn watch = watch(13);
        byte[] before = watch.settings.clone();
        // Firmware 13 is recorded as v1.3 and gets its clock set, but it is sent no settings and
        // its block stays byte-for-byte the same.
        sync(watch);
        assertEquals("v1.3", prefs.getString("Setting_GPS_Device_Version", "---"));
        assertNotNull(watch.clock);
        assertEquals(0, watch.settingsReceived);
        assertArrayEquals(before, watch.settings);
    }

    @Test
    public void settingsChangedInQuickSuccessionDownloadNoWorkoutTwice() {
        GpsWatchStandIn watch = watch(15);
        watch.workouts.add(everyRecord());
        watch.workouts.add(new Workout(2026, 5, 14, 8, 0, 0, 0).add(at(52.5, 13.4, 120, 1500, 170)).lap(1, 5));
        sync(watch);
        assertEquals(2, watch.filesSent);
        int received = watch.settingsReceived;

        setting settings = Robolectric.buildActivity(setting.class).setup().get();
        // Two toggles 50 apart each ask for a settings write; the run ends with at least one more
        // write and still two workouts stored, so the overlapping syncs download nothing again.
        settings.findViewById(R.id.setting_watch_key_tone).performClick();
        Host.run(50);
        settings.findViewById(R.id.setting_watch_nautical).performClick();
        Host.run(12000);
        assertTrue(watch.settingsReceived > received);
        assertEquals(2, db.ReadGPSAllSummary().size());

        received = watch.settingsReceived;
        // A later reconnect writes settings again, while filesSent stays at 2.
        watch.dropLink();
        Host.run(40000);
        assertTrue(watch.settingsReceived > received);
        assertEquals(2, watch.filesSent);
        assertEquals(2, db.ReadGPSAllSummary().size());
    }
}
