/*
 * Drives the setting screen: collapsible sections, toggles, picker dialogs, the alarm
 * TimePickerDialog and the pairing and firmware rows, reading results from both the views and
 * SharedPreferences. open() builds a fresh activity on every call and replaces screen, so calling
 * it again mid-test checks that a choice survives a new screen and is not only held in the current
 * views. pick and select assert each picker's starting value before changing it, so every call
 * also checks how the stored value maps onto the picker.
 */
package com.gardenia.smartgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.main.main_application;
import com.gardenia.smartgps.main.setting;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SettingsTest {
    private main_application app;
    private SharedPreferences prefs;
    /**
     * The activity built by the latest open(); text and background read from it, so they follow
     * whichever screen was opened last.
     */
    private setting screen;

    @Before
    public void setUp() {
        app = Host.app();
        prefs = Host.prefs(app);
    }

    /**
     * Builds, starts and resumes a new setting activity, then lets Host.run(100) pass before any
     * view is read.
     */
    private setting open() {
        screen = Robolectric.buildActivity(setting.class).setup().get();
        Host.run(100);
        return screen;
    }

    private String text(int id) {
        return MainScreenTest.text(screen, id);
    }

    private int background(int id) {
        return MainScreenTest.background(screen, id);
    }

    /**
     * Depth-first in child order, so index i of opensOn and values belongs to the i-th picker
     * found; a NumberPicker is added without looking inside it.
     */
    private static void collect(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Opens a row's picker, checks what it opens on, picks the given values and presses the button. */
    private void pick(int row, int[] opensOn, int[] values, int button) {
        screen.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<NumberPicker>();
        collect(shadowOf(dialog).getView(), pickers);
        // opensOn and values need an entry for every picker the dialog holds; a shorter array
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pickers.size(); i++) {
            assertEquals(opensOn[i], pickers.get(i).getValue());
            pickers.get(i).setValue(values[i]);
        }
        // The button is clicked only after every picker is set, so a negative button discards the
        // new values.
        dialog.getButton(button).performClick();
        Host.run(50);
    }

    /**
     * For rows whose dialog holds a single picker, confirmed with the positive button.
     */
    private void select(int row, int opensOn, int value) {
        pick(row, new int[] {opensOn}, new int[] {value}, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void sectionsTogglesAndPickersKeepTheirState() {
        open();
        // The interval section starts expanded; a click on its title hides the content and turns
        // the arrow to point left.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_layout_content_interval).getVisibility());
        screen.findViewById(R.id.setting_layout_title_interval).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.setting_layout_content_interval).getVisibility());
        assertEquals(R.drawable.arrow_white_left, shadowOf(((android.widget.ImageView) screen.findViewById(R.id.setting_arrow_interval)).getDrawable()).getCreatedFromResId());

        // The DST row stays hidden until watch time sync is switched on.
        assertEquals(View.GONE, screen.findViewById(R.id.setting_watch_layout_dst).getVisibility());
        screen.findViewById(R.id.setting_watch_sync_time).performClick();
        assertTrue(prefs.getBoolean("Setting_Watch_Clock", false));
        assertEquals(R.drawable.setting_but_on, background(R.id.setting_watch_sync_time));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_watch_layout_dst).getVisibility());

        // The dual-time label is the picker value minus 24: the picker opens on 25 for +1, and 20
        // gives -4.
        assertEquals("+1", text(R.id.setting_watch_dualtime));
        // Cancelling leaves the preference unwritten, so the key stays absent.
        pick(R.id.setting_watch_layout_dualtime, new int[] {25}, new int[] {20}, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("User_Watch_Dual_Time"));
        select(R.id.setting_watch_layout_dualtime, 25, 20);
        assertEquals(20, prefs.getInt("User_Watch_Dual_Time", 0));
        assertEquals("-4", text(R.id.setting_watch_dualtime));

        // On the reopened screen, the collapsed section, the visible DST row and the -4 label all
        // come back from stored state.
        open();
        assertEquals(View.GONE, screen.findViewById(R.id.setting_layout_content_interval).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_watch_layout_dst).getVisibility());
        assertEquals("-4", text(R.id.setting_watch_dualtime));
    }

    @Test
    public void everyToggleFlipsItsPreferenceAndShowsIt() {
        open();
        int[] toggles = {R.id.setting_watch_sync_time_dst, R.id.setting_watch_key_tone, R.id.setting_watch_nautical,
                R.id.setting_watch_scroll_view, R.id.setting_watch_delete_sync, R.id.setting_alarm_but, R.id.setting_heartrate_but};
        String[] keys = {"Setting_Watch_DST", "Setting_Watch_Keytone", "Setting_Watch_Neutical", "Setting_Watch_Scroll",
                "Setting_Watch_Delete_All", "Setting_Watch_Alarm", "Setting_Watch_HR_Alert"};
        // Each toggle starts off: the first click must write true and show setting_but_on, the
        // second must write false and show setting_but_off; the opposite defaults make a missing
        // key fail either way.
        for (int i = 0; i < toggles.length; i++) {
            screen.findViewById(toggles[i]).performClick();
            assertTrue(keys[i], prefs.getBoolean(keys[i], false));
            assertEquals(keys[i], R.drawable.setting_but_on, background(toggles[i]));
            screen.findViewById(toggles[i]).performClick();
            assertFalse(keys[i], prefs.getBoolean(keys[i], true));
            assertEquals(keys[i], R.drawable.setting_but_off, background(toggles[i]));
        }
        // Interval 2 starts on, so one click stores false and its platform shows interval_but_off.
        screen.findViewById(R.id.setting_interval_2_but).performClick();
        assertFalse(prefs.getBoolean("Setting_Watch_Act_2", true));
        assertEquals(R.drawable.interval_but_off, background(R.id.setting_interval_platform_2));
    }

    @Test
    public void autoLapShowsTheLapDistanceInTheChosenUnit() {
        open();
        // The lap distance row appears only while auto lap is on.
        assertEquals(View.GONE, screen.findViewById(R.id.setting_watch_layout_lapd).getVisibility());
        screen.findViewById(R.id.setting_watch_auto_lap).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_watch_layout_lapd).getVisibility());
        assertEquals("1.0 km", text(R.id.setting_watch_lapdistance));
        // The stored tenths are the picker index plus one: index 9 is 10, shown as 1.0 km; index
        // 24 stores 25, shown as 2.5 km.
        select(R.id.setting_watch_layout_lapdistance, 9, 24);
        assertEquals(25, prefs.getInt("Setting_Watch_Lap_Distance", 0));
        assertEquals("2.5 km", text(R.id.setting_watch_lapdistance));
        // Nautical overrides the unit with NM; it is turned off again before the metric flag is
        // cleared, so the later label reflects the metric flag alone.
        screen.findViewById(R.id.setting_watch_nautical).performClick();
        assertEquals("2.5 NM", text(R.id.setting_watch_lapdistance));
        screen.findViewById(R.id.setting_watch_nautical).performClick();
        prefs.edit().putBoolean("Setting_User_isMetric", false).commit();
        open();
        assertEquals("2.5 mi", text(R.id.setting_watch_lapdistance));
        screen.findViewById(R.id.setting_watch_auto_lap).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.setting_watch_layout_lapd).getVisibility());
    }

    @Test
    public void heartRateZonesStayApart() {
        open();
        // Picker values are beats minus 40: the upper picker opens on 140 for 180, and the lower
        // one on 60 for 100.
        assertEquals("180", text(R.id.setting_heartrate_val_up));
        // Choosing 50 asks for 90, but the upper limit is kept above the lower one, so it becomes
        // 100 + 1 = 101.
        select(R.id.setting_heartrate_but_up, 140, 50);
        assertEquals(101, prefs.getInt("User_Watch_HeartRate_Upper", 0));
        assertEquals("101", text(R.id.setting_heartrate_val_up));
        // 150 asks for 190, but the lower limit stays below the upper one, giving 101 - 1 = 100.
        select(R.id.setting_heartrate_but_low, 60, 150);
        assertEquals(100, prefs.getInt("User_Watch_HeartRate_Lower", 0));
        // After the clamps the upper picker opens on 61 (101); 170 gives 210, which leaves room
        // for the lower choice of 80, giving 120.
        select(R.id.setting_heartrate_but_up, 61, 170);
        select(R.id.setting_heartrate_but_low, 60, 80);
        assertEquals("210", text(R.id.setting_heartrate_val_up));
        assertEquals("120", text(R.id.setting_heartrate_val_low));
    }

    @Test
    public void workoutProfilePagesAndRowsFollowTheStoredChoice() {
        open();
        // The mode picker opens on 0, Running; index 3 selects User 1, whose rows show Time of day
        // and Distance.
        assertEquals("Running", text(R.id.setting_workout_mode));
        assertEquals("Speed", text(R.id.setting_workout_mode_top));
        select(R.id.setting_workout_but_mode, 0, 3);
        assertEquals("User 1", text(R.id.setting_workout_mode));
        assertEquals("Time of day", text(R.id.setting_workout_mode_top));
        assertEquals("Distance", text(R.id.setting_workout_mode_middle));
        // The p2 switch shows the second page of the user profile, whose top row reads Pace, and
        // the page background turns to setting_switch_right.
        screen.findViewById(R.id.setting_workout_p2).performClick();
        assertEquals(R.drawable.setting_switch_right, background(R.id.setting_workout_page));
        assertEquals("Pace", text(R.id.setting_workout_mode_top));
        select(R.id.setting_workout_but_mode_top, 6, 12);
        select(R.id.setting_workout_but_mode_middle, 2, 4);
        select(R.id.setting_workout_but_mode_bottom, 5, 13);
        // The top row's choice 12, Calories, is stored under User_Watch_User_Profile_4_21.
        assertEquals(12, prefs.getInt("User_Watch_User_Profile_4_21", 0));
        assertEquals("Calories", text(R.id.setting_workout_mode_top));
        assertEquals("Heart rate", text(R.id.setting_workout_mode_middle));
        assertEquals("Heart-rate zone", text(R.id.setting_workout_mode_bottom));
        // Page 1's own top row is unchanged on return, so each page keeps its own rows.
        screen.findViewById(R.id.setting_workout_p1).performClick();
        assertEquals("Time of day", text(R.id.setting_workout_mode_top));
    }

    @Test
    public void intervalsRepeatAndAlarmPickers() {
        open();
        assertEquals("Recovery", text(R.id.setting_interval_3_Activity));
        // Activity picker index 2 is Recovery and index 6 is Rest.
        select(R.id.setting_interval_3_but_act, 2, 6);
        assertEquals("Rest", text(R.id.setting_interval_3_Activity));
        assertEquals("05:00", text(R.id.setting_interval_1_Duration));
        // Duration pickers are minutes then seconds; 0:00 is not kept and shows as 00:30, while 12
        // and 5 show as 12:05.
        pick(R.id.setting_interval_1_but_int, new int[] {5, 0}, new int[] {0, 0}, DialogInterface.BUTTON_POSITIVE);
        assertEquals("00:30", text(R.id.setting_interval_1_Duration));
        pick(R.id.setting_interval_4_but_int, new int[] {2, 0}, new int[] {12, 5}, DialogInterface.BUTTON_POSITIVE);
        assertEquals("12:05", text(R.id.setting_interval_4_Duration));
        assertEquals("3", text(R.id.setting_interval_repeat_count));
        // The repeat count shows the stored value plus one: the picker opens on 2 for 3, and 9 is
        // stored and shown as 10.
        select(R.id.setting_interval_repeat_but, 2, 9);
        assertEquals("10", text(R.id.setting_interval_repeat_count));
        assertEquals(9, prefs.getInt("User_Watch_Interval_Repeat", 0));

        assertEquals("08:00", text(R.id.setting_alarmtime_val));
        screen.findViewById(R.id.setting_alarmtime_but).performClick();
        // The alarm opens a TimePickerDialog on hour 8 in 24-hour view, because the 24-hour flag
        // is on by default.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog opened = Shadow.extract(time);
        assertEquals(8, opened.getHourOfDay());
        assertTrue(opened.getIs24HourView());
        time.updateTime(18, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("18:45", text(R.id.setting_alarmtime_val));
        // With the 24-hour flag cleared, the reopened screen shows 18:45 as 06:45 PM.
        prefs.edit().putBoolean("Setting_User_24_Hour", false).commit();
        open();
        assertEquals("06:45 PM", text(R.id.setting_alarmtime_val));
    }

    /**
     * Expects the latest dialog to be an AlertDialog whose content view is a TextView and returns
     * its text; any other dialog makes a cast throw.
     */
    private String notice() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) shadowOf((AlertDialog) dialog).getView();
        return message.getText().toString();
    }

    @Test
    public void pairingUnpairingAndFirmwareNotices() {
        open();
        screen.findViewById(R.id.setting_firmware_check).performClick();
        // With no watch paired, the firmware check opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With Bluetooth off, Pair shows the bluetooth-off notice instead of starting a search.
        shadowOf(adapter).setEnabled(false);
        assertEquals("Pair", text(R.id.setting_pairing_pair));
        screen.findViewById(R.id.setting_pairing_pair).performClick();
        assertEquals(app.getString(R.string.Setting_device_bluetooth_off), notice());

        // A stored device ID and version make the screen show both and treat the watch as paired.
        prefs.edit().putString("Setting_Watch_Device_ID", "00:11:22:33:44:55").putString("Setting_GPS_Device_Version", "v1.5").commit();
        open();
        assertEquals("00:11:22:33:44:55", text(R.id.setting_pairing_id));
        assertEquals("Firmware version - v1.5", text(R.id.setting_firmware_version));
        screen.findViewById(R.id.setting_firmware_check).performClick();
        assertEquals(app.getString(R.string.Setting_device_firmware), notice());
        // On a paired screen this button unpairs: both keys reset to "---", the unpaired value,
        // and the labels return to Pair and a bare Firmware version.
        screen.findViewById(R.id.setting_pairing_pair).performClick();
        assertEquals("---", prefs.getString("Setting_Watch_Device_ID", ""));
        assertEquals("---", prefs.getString("Setting_GPS_Device_Version", ""));
        assertEquals("Pair", text(R.id.setting_pairing_pair));
        assertEquals("Firmware version", text(R.id.setting_firmware_version));
    }
}
