/*
 * Stores a workout, changes units, clock format, sex and weight on the profile screen, then opens
 * main_display, history and setting to check that each reads the changed preferences. Toggles are
 * read back from SharedPreferences with the opposite default, so a key that was never written
 * fails. The weight dialog holds a NumberPicker in tenths and is confirmed through its positive
 * button.
 */
package com.gardenia.smartgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.main.history;
import com.gardenia.smartgps.main.main_application;
import com.gardenia.smartgps.main.main_display;
import com.gardenia.smartgps.main.profile;
import com.gardenia.smartgps.main.setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ProfileTest {

    @Test
    public void profileChangesAreStoredAndReachTheOtherScreens() throws Exception {
        main_application app = Host.app();
        SharedPreferences prefs = Host.prefs(app);
        // One 10.0 km, 3000 s workout starting 14:05:09, with eight points and a single lap ending
        // at point 8.
        TestData.store(app, "2026-03-05 14:05:09", 21, 10.0, 12.0, 3000, 0, 130, 160, 52.6, 8, 8);
        app.getLatestWorkout();
        profile screen = Robolectric.buildActivity(profile.class).setup().get();
        assertEquals(R.drawable.setting_but_on, MainScreenTest.background(screen, R.id.profile_metric_but));
        // Weight is kept in tenths: the picker opens on 1760, shown as 176.0, and 805 is later
        // shown as 80.5.
        assertEquals("176.0", MainScreenTest.text(screen, R.id.profile_weight_val));

        screen.findViewById(R.id.profile_metric_but).performClick();
        screen.findViewById(R.id.profile_24_hour_but).performClick();
        screen.findViewById(R.id.profile_male_but).performClick();
        // With true as the default, only a stored false passes.
        assertFalse(prefs.getBoolean("Setting_User_isMetric", true));
        assertFalse(prefs.getBoolean("Setting_User_24_Hour", true));
        assertFalse(prefs.getBoolean("Setting_User_isMale", true));
        assertEquals(R.drawable.setting_but_off, MainScreenTest.background(screen, R.id.profile_male_but));

        screen.findViewById(R.id.profile_weight_but).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's content view holds the NumberPicker as its first child.
        NumberPicker picker = (NumberPicker) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(1760, picker.getValue());
        picker.setValue(805);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertEquals(805, prefs.getInt("Setting_User_Weight", 0));
        assertEquals("80.5", MainScreenTest.text(screen, R.id.profile_weight_val));

        main_display main = Robolectric.buildActivity(main_display.class).setup().get();
        Host.run(300);
        // With metric off, the 10.0 km workout reads 10 / 1.609 ≈ 6.21 mi.
        assertEquals("6.21 mi", MainScreenTest.value(main, R.id.display_data_value_distance));
        history list = Robolectric.buildActivity(history.class).setup().get();
        ListView rows = list.findViewById(R.id.history_list);
        assertEquals("(mi)", MainScreenTest.text(list, R.id.history_distance_unit));
        // With the 24-hour clock off, the 14:05 start is listed as 02:05PM.
        assertEquals("02:05PM", ((android.widget.TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.history_list_date)).getText().toString());
        setting settings = Robolectric.buildActivity(setting.class).setup().get();
        // Unit and clock choices also reach setting: the alarm in 12-hour form and the lap
        // distance in miles.
        assertEquals("08:00 AM", MainScreenTest.text(settings, R.id.setting_alarmtime_val));
        assertEquals("1.0 mi", MainScreenTest.text(settings, R.id.setting_watch_lapdistance));
    }
}
