/*
 * Settings screen for a paired GPS watch, where every control reads and writes a value in one
 * private SharedPreferences file and RefreshComp redraws all widgets from those values. onCreate
 * binds the views and installs listeners through InitComp, applies each section's collapsed or
 * expanded state with ColumnDisplay, and registers a receiver for GPS_STATUS broadcasts. onResume
 * then fills the widgets without sending anything. Each handler that changes a watch setting
 * commits its preference first and then calls RefreshComp(true), which calls
 * ChanegConfigSettingAndSend on the application object only when isAllDataReceived returns true.
 */
package com.gardenia.smartgps.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.ulity.cs_Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class setting extends Activity {
	
	/**
	 * One preference store shared by every handler. RefreshComp reads it afresh on each call
	 * instead of caching values, so a committed change shows up on the next refresh.
	 */
	private SharedPreferences Prefs;
	/**
	 * The application object, cast from getApplicationContext in InitComp. The cast throws
	 * ClassCastException unless the running application object is a main_application.
	 */
	private main_application BackgroundProcess;
	/**
	 * Created only when a pairing scan starts, so it stays null until then. That is why the
	 * receiver and the delayed tasks check it before use.
	 */
	private ProgressDialog progressDialog;
	/**
	 * DHandler carries the auto-dismiss task and MsgHandler the 20-second "not found" timeout.
	 * Both are created anew for each scan, so a new scan replaces the previous pair in these
	 * fields.
	 */
	private Handler DHandler, MsgHandler;
	/**
	 * scanrun swaps the dialog message after the timeout and then schedules dismissrun 2000 ms
	 * later. The Finish_Pairing branch of the receiver removes both from their handlers.
	 */
	private Runnable scanrun, dismissrun;
	/**
	 * Bound in InitActionBar from the custom title bar. showBleIcon dereferences it, so
	 * InitActionBar must have run before onResume or the receiver calls showBleIcon.
	 */
	private ImageView Ble_Icon;
	
	/**
	 * Clickable section headers; each one flips its own Setting_Display_Layout_ preference and
	 * then reruns ColumnDisplay.
	 */
	private View LayoutT_Pairing, LayoutT_Workout, LayoutT_Interval, LayoutT_WatchSetting, LayoutT_Alarm, LayoutT_HeartRate, LayoutT_Firmware;
	/**
	 * Arrow per section header: it shows arrow_white_down while the section is expanded and
	 * arrow_white_left while it is collapsed.
	 */
	private ImageView LayoutA_Pairing, LayoutA_Workout, LayoutA_Interval, LayoutA_WatchSetting, LayoutA_Alarm, LayoutA_HeartRate, LayoutA_Firmware;
	/**
	 * Section bodies shown or hidden by ColumnDisplay. The alarm body is a RelativeLayout and is
	 * declared separately below.
	 */
	private LinearLayout Layout_Pairing, Layout_Workout, Layout_Interval, Layout_Firmware, Layout_WatchSetting, Layout_HeartRate;
	
	private RelativeLayout Layout_Alarm;
	
	private TextView Tv_FirmwareVer, Tv_FirmwareCheck;
	/**
	 * Tv_WorkoutP1 and Tv_WorkoutP2 select display page 1 or 2. The top, middle and bottom texts
	 * show the entries chosen for the current profile and page.
	 */
	private TextView Tv_WorkoutP1, Tv_WorkoutP2, Tv_WorkoutTop, Tv_WorkoutMiddle, Tv_WorkoutBottom, Tv_WorkoutMode;
	private TextView Tv_PairDevice, Tv_PairID;
	/**
	 * Interval_n_Act shows an IntervalType entry and Interval_n_Int shows an mm:ss duration.
	 * tv_DualTime shows a signed hour offset, and tv_WatchLapDistance shows a distance with its
	 * unit.
	 */
	private TextView Interval_1_Act, Interval_1_Int, Interval_2_Act, Interval_2_Int, Interval_3_Act, Interval_3_Int, Interval_4_Act, Interval_4_Int, Interval_Repeat_Count, tv_DualTime, tv_WatchLapDistance;
	private TextView Tv_HeartRateUp, Tv_HeartRateLower, Tv_AlarmTime;
	
	/**
	 * Tappable rows that open picker dialogs. But_WatchLapDistance is a row here, not a toggle
	 * button.
	 */
	private RelativeLayout Layout_WorkoutMode, Layout_WorkoutTop, Layout_WorkoutMiddle, Layout_WorkoutBottom, But_WatchLapDistance, Layout_AlarmTime;
	private RelativeLayout Interval_1_But, Interval_1_But_Act, Interval_1_But_Int, Interval_2_But, Interval_2_But_Act, Interval_2_But_Int, Interval_3_But, Interval_3_But_Act, Interval_3_But_Int, Interval_4_But, Interval_4_But_Act, Interval_4_But_Int, Interval_Repeat_But;
	/**
	 * Layout_DST and Layout_WatchLapDistance are hidden or shown by RefreshComp depending on the
	 * clock-sync and auto-lap toggles.
	 */
	private RelativeLayout Layout_DST, Layout_DualTime, Layout_WatchLapDistance, Layout_HeartRateUp, Layout_HeartRateLower;
	
	/**
	 * These arrows turn red when their interval is switched off and gray when it is on.
	 */
	private ImageView Interval_1_Act_arrow, Interval_1_Int_arrow, Interval_2_Act_arrow, Interval_2_Int_arrow, Interval_3_Act_arrow, Interval_3_Int_arrow, Interval_4_Act_arrow, Interval_4_Int_arrow;
	
	/**
	 * Each interval's platform background reflects its on/off flag. Layout_WorkoutPage shows the
	 * selected page through a left or right switch background.
	 */
	private LinearLayout Interval_1_Platform, Interval_2_Platform, Interval_3_Platform, Interval_4_Platform, Layout_WorkoutPage;
	
	/**
	 * Divider lines that are hidden and shown together with the DST row and the lap-distance row.
	 */
	private View Layout_line_WatchLapDistance, Layout_line_DST;
	/**
	 * Toggle buttons whose background resource shows the on or off state of a boolean preference.
	 */
	private cs_Button But_WatchSync, But_WatchDST, But_WatchKey, But_WatchNautical, But_WatchAutoLap, But_WatchScroll, But_WatchDeleteSync, But_Alarm, But_HeartRateAlert;
	
	/**
	 * Loaded once from resources in InitParam. Stored preference integers index straight into
	 * these arrays, so a stored value outside an array's range makes RefreshComp throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] ProfileType, DisplayType, DisplayType_MID, IntervalType;
	
	//Broadcast Receiver Start
	private void BroadcastRegister() {
	    // The filter matches only the GPS_STATUS action, so onReceive sees no other broadcasts.
	    registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * Called from onDestroy. The empty catch absorbs the IllegalArgumentException that
	 * unregisterReceiver throws when the receiver is not currently registered.
	 */
	private void BroadcastUnRegister() {
	    try {
	    	unregisterReceiver(mGattUpdateReceiver);
	    } catch (Exception e){}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch views and
	 * the dialog directly. It acts on three Data_Message values and ignores any other.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // The filter already limits deliveries to this action; the Data_Message extra then
	        // selects the branch.
	        if (intent.getAction().equals("GPS_STATUS")){
	        	final String data = intent.getStringExtra("Data_Message");
	        	
	        	// When pairing finishes, both timeout runnables are cancelled first, so the "not
	        	// found" message and the auto-dismiss cannot overwrite the success message. The
	        	// handlers and the dialog exist only once a pairing attempt has started on this
	        	// screen, not on one recreated meanwhile. The empty catch absorbs the case where the
	        	// handlers were never created.
	        	if (data.equals("Finish_Pairing")){
	        		try {
	        			MsgHandler.removeCallbacks(scanrun);
	        			DHandler.removeCallbacks(dismissrun);
	        		} catch (Exception e){}
	        		// The success text replaces the "pairing" or "not found" message. If no dialog
	        		// was created on this screen, only the delayed connect call and the refresh
	        		// below happen.
	        		if (progressDialog != null){ progressDialog.setMessage(getString(R.string.Setting_device_bluetooth_success)); }
					// A new handler on the main thread. The posted task dismisses the dialog and
					// then calls GPSWatch_ConnectDevice(false) 2000 ms later, so the success
					// message stays visible for two seconds.
					Handler DialogHandler = new Handler();
					DialogHandler.postDelayed(new Runnable(){public void run(){if (progressDialog != null){ progressDialog.dismiss(); }BackgroundProcess.GPSWatch_ConnectDevice(false);}}, 2000);
					// Passing true redraws the pair row from the stored device ID and lets
					// RefreshComp send the configuration if isAllDataReceived reports that
					// everything has arrived.
					RefreshComp(true);
	        	} else if (data.equals("Device_Connected")){
	        		// Connection changes only toggle the title-bar icon; no preference is written.
	        		showBleIcon(true);
	        	} else if (data.equals("Device_Disconnected")){
	        		showBleIcon(false);
	        	}
	        }
	    }
	};
	
	/**
	 * The widgets are not filled here. The first RefreshComp runs in onResume, which the activity
	 * lifecycle calls after onCreate, so every view field is bound by then.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.setting_screen);
		InitComp();
		ColumnDisplay();
		BroadcastRegister();
	}
	
	/**
	 * The receiver is removed before super.onDestroy, which pairs with the registration made in
	 * onCreate.
	 */
	@Override
	protected void onDestroy(){
		BroadcastUnRegister();
		super.onDestroy();
	}
	
	/**
	 * Prefs and BackgroundProcess are assigned first because every listener installed by the
	 * Init*Part methods reads both. InitParam runs before them so the string arrays exist before
	 * any picker or refresh indexes them. InitActionBar comes last and sets Ble_Icon.
	 */
	private void InitComp(){
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
		BackgroundProcess = (main_application) getApplicationContext();
		InitParam();
		InitPairPart();
		InitWorkoutPart();
		InitIntervalPart();
		InitWatchSetting();
		InitAlarmPart();
		InitHeartRatePart();
		InitFirmwarePart();
		InitActionBar();
	}
	
	/**
	 * Replaces the standard title with a custom view whose menu area behaves like the back button.
	 * Ble_Icon lives in this custom view, so it stays null until this method runs.
	 */
	private void InitActionBar(){
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true); 
        getActionBar().setCustomView(R.layout.custom_titlebar);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        Ble_Icon = (ImageView) findViewById(R.id.menubar_but_ble);

        // A tap anywhere on the menu area calls onBackPressed, which leaves the screen the same
        // way the system back key does.
        LinearLayout but_menu = (LinearLayout) findViewById(R.id.menubar_but_menu);
        but_menu.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				onBackPressed();
			}});
	}
	
	/**
	 * Redraws every widget with Data_Change false, so coming back to this screen never sends a
	 * configuration. The icon follows getConnectStatus instead of waiting for the next connect or
	 * disconnect broadcast.
	 */
	@Override
	protected void onResume() {
		RefreshComp(false);
		showBleIcon(BackgroundProcess.getConnectStatus());
		super.onResume();	
	}
	
	/**
	 * GONE, rather than INVISIBLE, removes the icon from layout, so the title bar reflows when no
	 * device is connected.
	 */
	private void showBleIcon(boolean show){
        if (show){
        	Ble_Icon.setVisibility(View.VISIBLE);
        } else {
        	Ble_Icon.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Array lengths set the picker ranges for the workout mode, display rows and interval
	 * activities, and their order fixes what each stored index means.
	 */
	private void InitParam(){
		ProfileType = getResources().getStringArray(R.array.Profile_Type);
		DisplayType = getResources().getStringArray(R.array.Display_Type);
		DisplayType_MID = getResources().getStringArray(R.array.Display_Type_Mid);
		IntervalType = getResources().getStringArray(R.array.Interval_Type);
	}
	
	/**
	 * Rewrites every widget from preferences in one pass, then optionally sends. Handlers that
	 * change a watch setting commit first and call this with true. onResume and unpairing pass
	 * false, and section header taps skip it entirely.
	 */
	private void RefreshComp(boolean Data_Change){
		// "---" marks that no watch is paired. It is shown as is, and it also switches the action
		// label between the pair string and the unpair string.
		Tv_PairID.setText(Prefs.getString("Setting_Watch_Device_ID", "---"));
		if (Prefs.getString("Setting_Watch_Device_ID", "---").equals("---"))
			Tv_PairDevice.setText(getString(R.string.Setting_Pairing));
		else
			Tv_PairDevice.setText(getString(R.string.Setting_UnPair));

		
		// The stored profile 0..4 selects one of the five key groups below. For example, profile 1
		// on page 1 reads User_Watch_User_Profile_2_11 (default 10) for the top row.
		Tv_WorkoutMode.setText(ProfileType[Prefs.getInt("User_Watch_User_Profile", 0)]);
		

		// The page flag defaults to true, so page 1 is selected until the user taps page 2.
		if (Prefs.getBoolean("User_Watch_User_isPage1", true))
			Layout_WorkoutPage.setBackgroundResource(R.drawable.setting_switch_left);
		else
			Layout_WorkoutPage.setBackgroundResource(R.drawable.setting_switch_right);

		
		// In each key, the first suffix digit is the page (1 or 2) and the second is the row (1
		// top, 2 middle, 3 bottom). Top and bottom index DisplayType, middle indexes
		// DisplayType_MID. These defaults are repeated in the three picker handlers and must stay
		// equal, or an unset key would show one entry and preselect another. For a profile outside
		// 0..4 no branch runs and the rows keep their previous text.
		if (Prefs.getInt("User_Watch_User_Profile", 0) == 0){
			if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_1_11", 3)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_1_12", 0)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_1_13", 8)]);
			} else {
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_1_21", 6)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_1_22", 2)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_1_23", 1)]);
			}
		} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 1){
			if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_2_11", 10)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_2_12", 0)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_2_13", 3)]);
			} else {
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_2_21", 9)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_2_22", 2)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_2_23", 1)]);
			}
		} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 2){
			if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_3_11", 0)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_3_12", 0)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_3_13", 3)]);
			} else {
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_3_21", 11)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_3_22", 2)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_3_23", 1)]);
			}
		} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 3){
			if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_4_11", 0)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_4_12", 3)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_4_13", 3)]);
			} else {
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_4_21", 6)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_4_22", 2)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_4_23", 5)]);
			}
		} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 4){
			if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_5_11", 4)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_5_12", 1)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_5_13", 0)]);
			} else {
				Tv_WorkoutTop.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_5_21", 12)]);
				Tv_WorkoutMiddle.setText(DisplayType_MID[Prefs.getInt("User_Watch_User_Profile_5_22", 0)]);
				Tv_WorkoutBottom.setText(DisplayType[Prefs.getInt("User_Watch_User_Profile_5_23", 13)]);
			}
		}
		
		// Each interval's enabled flag defaults to true. On shows interval_but_on with gray
		// arrows; off shows interval_but_off with red arrows on both the activity row and the
		// duration row.
		if (Prefs.getBoolean("Setting_Watch_Act_1", true)){
			Interval_1_Platform.setBackgroundResource(R.drawable.interval_but_on);
			Interval_1_Act_arrow.setImageResource(R.drawable.arrow_gray_down);
			Interval_1_Int_arrow.setImageResource(R.drawable.arrow_gray_down);
		} else {
			Interval_1_Platform.setBackgroundResource(R.drawable.interval_but_off);
			Interval_1_Act_arrow.setImageResource(R.drawable.arrow_red_down);
			Interval_1_Int_arrow.setImageResource(R.drawable.arrow_red_down);
		}
		
		if (Prefs.getBoolean("Setting_Watch_Act_2", true)){
			Interval_2_Platform.setBackgroundResource(R.drawable.interval_but_on);
			Interval_2_Act_arrow.setImageResource(R.drawable.arrow_gray_down);
			Interval_2_Int_arrow.setImageResource(R.drawable.arrow_gray_down);
		} else {
			Interval_2_Platform.setBackgroundResource(R.drawable.interval_but_off);
			Interval_2_Act_arrow.setImageResource(R.drawable.arrow_red_down);
			Interval_2_Int_arrow.setImageResource(R.drawable.arrow_red_down);
		}
		
		if (Prefs.getBoolean("Setting_Watch_Act_3", true)){
			Interval_3_Platform.setBackgroundResource(R.drawable.interval_but_on);
			Interval_3_Act_arrow.setImageResource(R.drawable.arrow_gray_down);
			Interval_3_Int_arrow.setImageResource(R.drawable.arrow_gray_down);
		} else {
			Interval_3_Platform.setBackgroundResource(R.drawable.interval_but_off);
			Interval_3_Act_arrow.setImageResource(R.drawable.arrow_red_down);
			Interval_3_Int_arrow.setImageResource(R.drawable.arrow_red_down);
		}
		
		if (Prefs.getBoolean("Setting_Watch_Act_4", true)){
			Interval_4_Platform.setBackgroundResource(R.drawable.interval_but_on);
			Interval_4_Act_arrow.setImageResource(R.drawable.arrow_gray_down);
			Interval_4_Int_arrow.setImageResource(R.drawable.arrow_gray_down);
		} else {
			Interval_4_Platform.setBackgroundResource(R.drawable.interval_but_off);
			Interval_4_Act_arrow.setImageResource(R.drawable.arrow_red_down);
			Interval_4_Int_arrow.setImageResource(R.drawable.arrow_red_down);
		}
		
		// The default activities 0, 1, 2 and 3 give the four intervals different IntervalType
		// entries until the user changes them.
		Interval_1_Act.setText(IntervalType[Prefs.getInt("User_Watch_Interval_1_Activity", 0)]);
		Interval_2_Act.setText(IntervalType[Prefs.getInt("User_Watch_Interval_2_Activity", 1)]);
		Interval_3_Act.setText(IntervalType[Prefs.getInt("User_Watch_Interval_3_Activity", 2)]);
		Interval_4_Act.setText(IntervalType[Prefs.getInt("User_Watch_Interval_4_Activity", 3)]);
		
		// Builds mm:ss by prefixing "0" to values under 10. Minute 5 and second 0 give "05:00",
		// and minute 12 with second 7 gives "12:07". The same pattern repeats for intervals 2 to 4
		// with default minutes 4, 3 and 2.
		Interval_1_Int.setText(((Prefs.getInt("User_Watch_Interval_1_Minute", 5) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_1_Minute", 5) + ":" + ((Prefs.getInt("User_Watch_Interval_1_Second", 0) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_1_Second", 0));
		Interval_2_Int.setText(((Prefs.getInt("User_Watch_Interval_2_Minute", 4) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_2_Minute", 4) + ":" + ((Prefs.getInt("User_Watch_Interval_2_Second", 0) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_2_Second", 0));
		Interval_3_Int.setText(((Prefs.getInt("User_Watch_Interval_3_Minute", 3) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_3_Minute", 3) + ":" + ((Prefs.getInt("User_Watch_Interval_3_Second", 0) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_3_Second", 0));
		Interval_4_Int.setText(((Prefs.getInt("User_Watch_Interval_4_Minute", 2) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_4_Minute", 2) + ":" + ((Prefs.getInt("User_Watch_Interval_4_Second", 0) < 10)?"0":"") + Prefs.getInt("User_Watch_Interval_4_Second", 0));
		
		// The repeat count is stored zero-based and shown one-based: the default 2 displays as
		// "3", matching the picker that lists 1..99.
		Interval_Repeat_Count.setText(String.valueOf(Prefs.getInt("User_Watch_Interval_Repeat", 2) + 1));
		
		// Clock sync on reveals the DST row and its divider; off hides both. Setting_Watch_DST
		// keeps its stored value while hidden.
		if (Prefs.getBoolean("Setting_Watch_Clock", false)){
			But_WatchSync.setBackgroundResource(R.drawable.setting_but_on);
			Layout_DST.setVisibility(View.VISIBLE);
			Layout_line_DST.setVisibility(View.VISIBLE);	
		} else {
			But_WatchSync.setBackgroundResource(R.drawable.setting_but_off);
			Layout_DST.setVisibility(View.GONE);	
			Layout_line_DST.setVisibility(View.GONE);	
		}
		
		if (Prefs.getBoolean("Setting_Watch_DST", false))
			But_WatchDST.setBackgroundResource(R.drawable.setting_but_on);
		else
			But_WatchDST.setBackgroundResource(R.drawable.setting_but_off);
		
		// The dual-time offset is stored as an index 0..48, where 24 means zero. The default 25
		// shows "+1", 24 shows "+0", and 20 shows "-4", because the minus sign comes from the
		// subtraction and the plus sign is added only for 24 and above.
		tv_DualTime.setText(((Prefs.getInt("User_Watch_Dual_Time", 25) >= 24)?"+":"") + String.valueOf(Prefs.getInt("User_Watch_Dual_Time", 25) - 24));
		
		if (Prefs.getBoolean("Setting_Watch_Keytone", false))
			But_WatchKey.setBackgroundResource(R.drawable.setting_but_on);
		else
			But_WatchKey.setBackgroundResource(R.drawable.setting_but_off);
		
		// The key is spelled Neutical here, in the lap-distance unit choice below and in the
		// toggle handler. All three must use the same spelling.
		if (Prefs.getBoolean("Setting_Watch_Neutical", false))
			But_WatchNautical.setBackgroundResource(R.drawable.setting_but_on);
		else
			But_WatchNautical.setBackgroundResource(R.drawable.setting_but_off);

		// Auto lap on reveals the lap-distance row and its divider. The distance value itself
		// stays stored while the row is hidden.
		if (Prefs.getBoolean("Setting_Watch_Auto", false)){
			But_WatchAutoLap.setBackgroundResource(R.drawable.setting_but_on);
			Layout_WatchLapDistance.setVisibility(View.VISIBLE);
			Layout_line_WatchLapDistance.setVisibility(View.VISIBLE);	
		} else {
			But_WatchAutoLap.setBackgroundResource(R.drawable.setting_but_off);
			Layout_WatchLapDistance.setVisibility(View.GONE);	
			Layout_line_WatchLapDistance.setVisibility(View.GONE);	
		}
		
		// Lap distance is stored in tenths, so the default 10 shows "1.0". The nautical flag takes
		// precedence over the metric flag when choosing the unit. String.format uses the default
		// locale, so the decimal separator can be a comma.
		if (Prefs.getBoolean("Setting_Watch_Neutical", false))
			tv_WatchLapDistance.setText(String.format("%.1f", Prefs.getInt("Setting_Watch_Lap_Distance", 10)/(double)10) + " " + getString(R.string.unit_nm));
		else if (Prefs.getBoolean("Setting_User_isMetric", true))
			tv_WatchLapDistance.setText(String.format("%.1f", Prefs.getInt("Setting_Watch_Lap_Distance", 10)/(double)10) + " " + getString(R.string.unit_km));
		else
			tv_WatchLapDistance.setText(String.format("%.1f", Prefs.getInt("Setting_Watch_Lap_Distance", 10)/(double)10) + " " + getString(R.string.unit_mi));
		
		if (Prefs.getBoolean("Setting_Watch_Scroll", false))
			But_WatchScroll.setBackgroundResource(R.drawable.setting_but_on);
		else
			But_WatchScroll.setBackgroundResource(R.drawable.setting_but_off);
		
		if (Prefs.getBoolean("Setting_Watch_Delete_All", false))
			But_WatchDeleteSync.setBackgroundResource(R.drawable.setting_but_on);
		else
			But_WatchDeleteSync.setBackgroundResource(R.drawable.setting_but_off);
		
		if (Prefs.getBoolean("Setting_Watch_Alarm", false))
			But_Alarm.setBackgroundResource(R.drawable.setting_but_on);
		else
			But_Alarm.setBackgroundResource(R.drawable.setting_but_off);
		
		// The calendar starts at the current moment and only the hour and minute are replaced.
		// Only the time of day is formatted, so the date part does not matter.
		Calendar Alarm = Calendar.getInstance();
	    Alarm.set(Calendar.HOUR_OF_DAY, Prefs.getInt("User_Watch_Alarm_1_Hour", 8));
	    Alarm.set(Calendar.MINUTE, Prefs.getInt("User_Watch_Alarm_1_Minute", 0));

		// The same 24-hour preference also drives the TimePickerDialog. Hour 8 and minute 0 format
		// as "08:00" in 24-hour mode, or as "08:00" followed by the locale's AM marker in 12-hour
		// mode.
		if (Prefs.getBoolean("Setting_User_24_Hour", true)){
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Tv_AlarmTime.setText(sdf.format(Alarm.getTime()));
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
			Tv_AlarmTime.setText(sdf.format(Alarm.getTime()));
		}
		
		if (Prefs.getBoolean("Setting_Watch_HR_Alert", false))
			But_HeartRateAlert.setBackgroundResource(R.drawable.setting_but_on);
		else
			But_HeartRateAlert.setBackgroundResource(R.drawable.setting_but_off);
		
		// The bounds default to 180 and 100. Both heart-rate pickers clamp on save so that the
		// upper bound stays above the lower one.
		Tv_HeartRateUp.setText(String.valueOf(Prefs.getInt("User_Watch_HeartRate_Upper", 180)));
		Tv_HeartRateLower.setText(String.valueOf(Prefs.getInt("User_Watch_HeartRate_Lower", 100)));
		
		// The stored version is appended after " - " only when one is stored. Unpairing resets it
		// to "---", which returns the label to the bare title.
		if (Prefs.getString("Setting_GPS_Device_Version", "---").equals("---"))
			Tv_FirmwareVer.setText(getString(R.string.Setting_Firmware_Version));
		else
			Tv_FirmwareVer.setText(getString(R.string.Setting_Firmware_Version) + " - " + Prefs.getString("Setting_GPS_Device_Version", "---"));
		
		// The send happens only for callers passing true, and only while isAllDataReceived returns
		// true. Otherwise the change stays in preferences, and only a later refresh with true can
		// send it.
		if (Data_Change && BackgroundProcess.isAllDataReceived())
			BackgroundProcess.ChanegConfigSettingAndSend();
	}
	
	/**
	 * Each of the seven sections follows its own preference, which defaults to true (expanded).
	 * Runs once in onCreate and again after every header tap. It changes only visibility and
	 * arrows, never values inside the sections.
	 */
	private void ColumnDisplay(){
		if (!Prefs.getBoolean("Setting_Display_Layout_Pairing", true)) 
	    {
	    	LayoutA_Pairing.setImageResource(R.drawable.arrow_white_left);
	    	Layout_Pairing.setVisibility(View.GONE);
	    } else {
	    	LayoutA_Pairing.setImageResource(R.drawable.arrow_white_down);
	    	Layout_Pairing.setVisibility(View.VISIBLE);
	    }
		
		if (!Prefs.getBoolean("Setting_Display_Layout_Workout", true)) 
	    {
	    	LayoutA_Workout.setImageResource(R.drawable.arrow_white_left);
	    	Layout_Workout.setVisibility(View.GONE);
	    } else {
	    	LayoutA_Workout.setImageResource(R.drawable.arrow_white_down);
	    	Layout_Workout.setVisibility(View.VISIBLE);
	    }
		
		if (!Prefs.getBoolean("Setting_Display_Layout_Interval", true)) 
	    {
	    	LayoutA_Interval.setImageResource(R.drawable.arrow_white_left);
	    	Layout_Interval.setVisibility(View.GONE);
	    } else {
	    	LayoutA_Interval.setImageResource(R.drawable.arrow_white_down);
	    	Layout_Interval.setVisibility(View.VISIBLE);
	    }
		
		if (!Prefs.getBoolean("Setting_Display_Layout_WatchSetting", true)) 
	    {
	    	LayoutA_WatchSetting.setImageResource(R.drawable.arrow_white_left);
	    	Layout_WatchSetting.setVisibility(View.GONE);
	    } else {
	    	LayoutA_WatchSetting.setImageResource(R.drawable.arrow_white_down);
	    	Layout_WatchSetting.setVisibility(View.VISIBLE);
	    }
		
		if (!Prefs.getBoolean("Setting_Display_Layout_Alarm", true)) 
	    {
	    	LayoutA_Alarm.setImageResource(R.drawable.arrow_white_left);
	    	Layout_Alarm.setVisibility(View.GONE);
	    } else {
	    	LayoutA_Alarm.setImageResource(R.drawable.arrow_white_down);
	    	Layout_Alarm.setVisibility(View.VISIBLE);
	    }
		
		if (!Prefs.getBoolean("Setting_Display_Layout_Heartrate", true)) 
	    {
	    	LayoutA_HeartRate.setImageResource(R.drawable.arrow_white_left);
	    	Layout_HeartRate.setVisibility(View.GONE);
	    } else {
	    	LayoutA_HeartRate.setImageResource(R.drawable.arrow_white_down);
	    	Layout_HeartRate.setVisibility(View.VISIBLE);
	    }
		
		if (!Prefs.getBoolean("Setting_Display_Layout_Firmware", true)) 
	    {
	    	LayoutA_Firmware.setImageResource(R.drawable.arrow_white_left);
	    	Layout_Firmware.setVisibility(View.GONE);
	    } else {
	    	LayoutA_Firmware.setImageResource(R.drawable.arrow_white_down);
	    	Layout_Firmware.setVisibility(View.VISIBLE);
	    }
	}
	
	/**
	 * Binds the pairing section and installs its two listeners. One toggles the section; the other
	 * either starts a scan or unpairs, depending on the stored device ID.
	 */
	private void InitPairPart(){
		LayoutT_Pairing = findViewById(R.id.setting_layout_title_pairing);
		LayoutA_Pairing = (ImageView) findViewById(R.id.setting_arrow_pairing);
		Layout_Pairing = (LinearLayout) findViewById(R.id.setting_layout_content_pairing);
		Tv_PairDevice = (TextView) findViewById(R.id.setting_pairing_pair);
		Tv_PairID = (TextView) findViewById(R.id.setting_pairing_id);

		// Header taps flip the stored flag and redraw the sections only, so nothing is sent to the
		// watch.
		LayoutT_Pairing.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Display_Layout_Pairing", !Prefs.getBoolean("Setting_Display_Layout_Pairing", true)).commit();
				ColumnDisplay();
			}});
		
		Tv_PairDevice.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				// With no stored ID ("---") the tap starts pairing; with an ID stored it unpairs.
				if (Prefs.getString("Setting_Watch_Device_ID", "---").equals("---")){
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					// With Bluetooth off, an OK-only dialog is shown instead, and no scan or
					// timeout is started.
					if (bluetoothManager.getAdapter().isEnabled()){
						// Not cancelable, so the dialog stays up until the success path dismisses
						// it 2000 ms after Finish_Pairing, or until dismissrun closes it about 22
						// s after the scan starts.
						progressDialog = new ProgressDialog(setting.this);
						progressDialog.setMessage(getString(R.string.Setting_device_bluetooth_pairing));
						progressDialog.setCancelable(false);
						progressDialog.show();
		
						// The scan is requested before the timeout is scheduled. The receiver's
						// Finish_Pairing branch is what ends the wait early.
						BackgroundProcess.GPS_ScanningDevice();
						
						// New handlers are created for each scan, and the receiver cancels through
						// whatever these fields hold when Finish_Pairing arrives.
						DHandler = new Handler();
						MsgHandler = new Handler();	
					    // dismissrun is read from its field only when scanrun runs 20 s later, so
					    // assigning it after this line is fine.
					    scanrun =  new Runnable() { @Override public void run() { 
					    	progressDialog.setMessage(getString(R.string.Setting_device_bluetooth_not_find));
					       	DHandler.postDelayed(dismissrun, 2000);
					    }};
					    // Errors during dismissal are swallowed, for example when the dialog's
					    // window is already gone.
					    dismissrun =  new Runnable() { @Override	public void run() { try{progressDialog.dismiss();}catch(Exception e){}}};// Auto Dismiss
					    // The timeline is 20000 ms until the "not found" message, then 2000 ms
					    // more until dismissal, unless Finish_Pairing removes both runnables
					    // first.
					    MsgHandler.postDelayed(scanrun, 20000);
					} else {
						AlertDialog.Builder dialog = new AlertDialog.Builder(setting.this);
						TextView myMsg = new TextView(setting.this);
						myMsg.setText(getString(R.string.Setting_device_bluetooth_off));
						myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
						dialog.setView(myMsg);
						dialog.setCancelable(false);
						dialog.setPositiveButton(getString(R.string.Common_Action_OK),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {}});
						dialog.show();
					}
				} else {
					// Unpairing clears the ID and the stored firmware version, so RefreshComp
					// shows the pair label and the bare version label. It passes false, so nothing
					// is sent.
					BackgroundProcess.GPSWatch_DisconnectDevice();
					Prefs.edit().putString("Setting_Watch_Device_ID", "---").commit();
					Prefs.edit().putString("Setting_GPS_Device_Version", "---").commit();
					showBleIcon(false);
					RefreshComp(false);
				}
			}});
	}
	
	/**
	 * Binds the workout section: a page switch, a profile picker and three row pickers. All of
	 * them store into the key group chosen by the current profile and page.
	 */
	private void InitWorkoutPart(){
		LayoutT_Workout = findViewById(R.id.setting_layout_title_workout);
		LayoutA_Workout = (ImageView) findViewById(R.id.setting_arrow_workout);
		Layout_Workout = (LinearLayout) findViewById(R.id.setting_layout_content_workout);
		Layout_WorkoutPage = (LinearLayout) findViewById(R.id.setting_workout_page);
		Tv_WorkoutP1 = (TextView) findViewById(R.id.setting_workout_p1);
		Tv_WorkoutP2 = (TextView) findViewById(R.id.setting_workout_p2);
		Tv_WorkoutTop = (TextView) findViewById(R.id.setting_workout_mode_top);
		Tv_WorkoutMiddle = (TextView) findViewById(R.id.setting_workout_mode_middle);
		Tv_WorkoutBottom = (TextView) findViewById(R.id.setting_workout_mode_bottom);
		Tv_WorkoutMode = (TextView) findViewById(R.id.setting_workout_mode);
		Layout_WorkoutTop = (RelativeLayout) findViewById(R.id.setting_workout_but_mode_top);
		Layout_WorkoutMiddle = (RelativeLayout) findViewById(R.id.setting_workout_but_mode_middle);
		Layout_WorkoutBottom = (RelativeLayout) findViewById(R.id.setting_workout_but_mode_bottom);
		Layout_WorkoutMode = (RelativeLayout) findViewById(R.id.setting_workout_but_mode);
				
		// Collapsing or expanding the workout section leaves the page and profile settings
		// untouched.
		LayoutT_Workout.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Display_Layout_Workout", !Prefs.getBoolean("Setting_Display_Layout_Workout", true)).commit();
				ColumnDisplay();
			}});
		
		// Acts only when page 2 is selected, so tapping the page that is already active writes
		// nothing and sends nothing.
		Tv_WorkoutP1.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				if (!Prefs.getBoolean("User_Watch_User_isPage1", true)){
					Prefs.edit().putBoolean("User_Watch_User_isPage1", true).commit();
					RefreshComp(true);
				}
			}});
		
		// The mirror of the page-1 handler: acts only while page 1 is selected.
		Tv_WorkoutP2.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
					Prefs.edit().putBoolean("User_Watch_User_isPage1", false).commit();
					RefreshComp(true);
				}
			}});
		
		// The picker index equals the stored profile number, so the stored value preselects its
		// entry directly with no offset.
		Layout_WorkoutMode.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[ProfileType.length];
		        // Copies the first five ProfileType entries into an array sized to ProfileType.
		        // Profile numbers 0..4 map to these entries.
		        for (int i = 0; i < 5; i++) nums[i] = ProfileType[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		        aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile", 0));
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = 
		                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Workout_Mode));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Changing the profile also changes which key group the three rows read in
						// RefreshComp. The rows then show that profile's stored or default
						// choices.
						Prefs.edit().putInt("User_Watch_User_Profile", aNumberPicker.getValue()).commit();
						Tv_WorkoutMode.setText(ProfileType[Prefs.getInt("User_Watch_User_Profile", 0)]);
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Preselects the stored top-row value for the current profile and page, falling back to
		// RefreshComp's defaults. For profiles 0..4 these are 3, 10, 0, 0, 4 on page 1 and 6, 9,
		// 11, 6, 12 on page 2.
		Layout_WorkoutTop.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[DisplayType.length];
		        // Copies fourteen DisplayType entries, which covers the largest default index, 13,
		        // used by the bottom row.
		        for (int i = 0; i < 14; i++) nums[i] = DisplayType[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		        if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
		        	if (Prefs.getInt("User_Watch_User_Profile", 0) == 0){
						// The key is built as prefix plus (profile + 1) plus suffix, so profile 0
						// on page 1 reads User_Watch_User_Profile_1_11.
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_11", 3));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 1){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_11", 10));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 2){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_11", 0));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 3){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_11", 0));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 4){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_11", 4));
					}
		        } else {
		        	if (Prefs.getInt("User_Watch_User_Profile", 0) == 0){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_21", 6));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 1){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_21", 9));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 2){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_21", 11));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 3){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_21", 6));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 4){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_21", 12));
					}
		        }
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = 
		                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Workout_Mode_Display));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Saves into the page that is selected when Select is pressed: suffix _11
						// on page 1 and _21 on page 2.
						if (Prefs.getBoolean("User_Watch_User_isPage1", true))
							Prefs.edit().putInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_11" , aNumberPicker.getValue()).commit();
						else
							Prefs.edit().putInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_21" , aNumberPicker.getValue()).commit();
							
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// The middle row uses DisplayType_MID. Its defaults are 0, 0, 0, 3, 1 on page 1 and 2, 2,
		// 2, 2, 0 on page 2 for profiles 0..4.
		Layout_WorkoutMiddle.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[DisplayType_MID.length];
		        // Copies five DisplayType_MID entries; the middle defaults go no higher than 3.
		        for (int i = 0; i < 5; i++) nums[i] = DisplayType_MID[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		        if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
		        	if (Prefs.getInt("User_Watch_User_Profile", 0) == 0){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_12", 0));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 1){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_12", 0));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 2){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_12", 0));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 3){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_12", 3));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 4){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_12", 1));
					}
		        } else {
		        	if (Prefs.getInt("User_Watch_User_Profile", 0) == 0){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_22", 2));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 1){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_22", 2));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 2){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_22", 2));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 3){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_22", 2));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 4){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_22", 0));
					}
		        }
		        
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = 
		                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Workout_Mode_Display));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Saves suffix _12 on page 1 and _22 on page 2, matching the keys
						// RefreshComp reads for the middle row.
						if (Prefs.getBoolean("User_Watch_User_isPage1", true))
							Prefs.edit().putInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_12" , aNumberPicker.getValue()).commit();
						else
							Prefs.edit().putInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_22" , aNumberPicker.getValue()).commit();
						
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// The bottom row uses DisplayType like the top row. Its defaults are 8, 3, 3, 3, 0 on page
		// 1 and 1, 1, 1, 5, 13 on page 2 for profiles 0..4.
		Layout_WorkoutBottom.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[DisplayType.length];
		        for (int i = 0; i < 14; i++) nums[i] = DisplayType[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		        if (Prefs.getBoolean("User_Watch_User_isPage1", true)){
		        	if (Prefs.getInt("User_Watch_User_Profile", 0) == 0){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_13", 8));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 1){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_13", 3));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 2){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_13", 3));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 3){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_13", 3));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 4){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_13", 0));
					}
		        } else {
		        	if (Prefs.getInt("User_Watch_User_Profile", 0) == 0){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_23", 1));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 1){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_23", 1));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 2){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_23", 1));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 3){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_23", 5));
					} else if (Prefs.getInt("User_Watch_User_Profile", 0) == 4){
						aNumberPicker.setValue(Prefs.getInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_23", 13));
					}
		        }
		        
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = 
		                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Workout_Mode_Display));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Saves suffix _13 on page 1 and _23 on page 2, matching the bottom-row
						// keys in RefreshComp.
						if (Prefs.getBoolean("User_Watch_User_isPage1", true))
							Prefs.edit().putInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_13" , aNumberPicker.getValue()).commit();
						else
							Prefs.edit().putInt("User_Watch_User_Profile_" + (Prefs.getInt("User_Watch_User_Profile", 0)+1)  + "_23" , aNumberPicker.getValue()).commit();
						
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
	}
	
	/**
	 * Binds the firmware section: a version label filled by RefreshComp and a check action.
	 */
	private void InitFirmwarePart(){
		LayoutT_Firmware = findViewById(R.id.setting_layout_title_firmware);
		LayoutA_Firmware = (ImageView) findViewById(R.id.setting_arrow_firmware);
		Layout_Firmware = (LinearLayout) findViewById(R.id.setting_layout_content_firmware);
		Tv_FirmwareVer = (TextView) findViewById(R.id.setting_firmware_version);
		Tv_FirmwareCheck = (TextView) findViewById(R.id.setting_firmware_check);
		
		LayoutT_Firmware.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Display_Layout_Firmware", !Prefs.getBoolean("Setting_Display_Layout_Firmware", true)).commit();
				ColumnDisplay();
			}});
		
		// Only a paired state shows the firmware message; with no stored ID the tap does nothing.
		Tv_FirmwareCheck.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				if (!Prefs.getString("Setting_Watch_Device_ID", "---").equals("---")){
					AlertDialog.Builder dialog = new AlertDialog.Builder(setting.this);
					TextView myMsg = new TextView(setting.this);
					myMsg.setText(getString(R.string.Setting_device_firmware));
					myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
					dialog.setView(myMsg);
					dialog.setCancelable(false);
					dialog.setPositiveButton(getString(R.string.Common_Action_OK),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {}});
					dialog.show();
				}
			}});
	}
	
	/**
	 * Binds the heart-rate section: an alert toggle and two pickers that keep the upper bound
	 * strictly above the lower bound.
	 */
	private void InitHeartRatePart(){
		LayoutT_HeartRate = findViewById(R.id.setting_layout_title_heartrate);
		LayoutA_HeartRate = (ImageView) findViewById(R.id.setting_arrow_heartrate);
		Layout_HeartRate = (LinearLayout) findViewById(R.id.setting_layout_content_heartrate);
		But_HeartRateAlert = (cs_Button) findViewById(R.id.setting_heartrate_but);
		Layout_HeartRateUp = (RelativeLayout) findViewById(R.id.setting_heartrate_but_up);
		Layout_HeartRateLower = (RelativeLayout) findViewById(R.id.setting_heartrate_but_low);
		Tv_HeartRateUp = (TextView) findViewById(R.id.setting_heartrate_val_up);
		Tv_HeartRateLower = (TextView) findViewById(R.id.setting_heartrate_val_low);
		
		LayoutT_HeartRate.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Display_Layout_Heartrate", !Prefs.getBoolean("Setting_Display_Layout_Heartrate", true)).commit();
				ColumnDisplay();
			}});
		
		// Flipping the alert flag triggers a refresh that may send the new configuration.
		But_HeartRateAlert.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_HR_Alert", !Prefs.getBoolean("Setting_Watch_HR_Alert", false)).commit();
				RefreshComp(true);
			}});
		
		Layout_HeartRateUp.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        // The 241 entries cover 40..280 bpm, and entry i shows i + 40. A stored 180
		        // therefore preselects index 140.
		        String[] nums = new String[241];
		        for (int i = 0; i < 241; i++) nums[i] = String.valueOf(i + 40);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("User_Watch_HeartRate_Upper", 180)-40);
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Upper_Zone));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The clamp keeps the upper bound strictly above the lower one: with lower
						// 100, choosing 90 stores 101.
						int value = aNumberPicker.getValue() + 40;
						
						if (value <= Prefs.getInt("User_Watch_HeartRate_Lower", 100))
							value = Prefs.getInt("User_Watch_HeartRate_Lower", 100) + 1;
						
						Prefs.edit().putInt("User_Watch_HeartRate_Upper", value).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		Layout_HeartRateLower.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[241];
		        for (int i = 0; i < 241; i++) nums[i] = String.valueOf(i + 40);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				// Same 40-bpm offset as the upper picker; the default lower bound 100 preselects
				// index 60.
				aNumberPicker.setValue(Prefs.getInt("User_Watch_HeartRate_Lower", 100)-40);
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Lower_Zone));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int value = aNumberPicker.getValue() + 40;
						
						// The clamp keeps the lower bound strictly below the upper one: with upper
						// 180, choosing 200 stores 179.
						if (value >= Prefs.getInt("User_Watch_HeartRate_Upper", 180))
							value = Prefs.getInt("User_Watch_HeartRate_Upper", 180) - 1;
						
						Prefs.edit().putInt("User_Watch_HeartRate_Lower", value).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
	}
	
	/**
	 * Binds the watch-setting section: six boolean toggles, a DST toggle shown only under clock
	 * sync, a dual-time picker and a lap-distance picker shown only under auto lap.
	 */
	private void InitWatchSetting(){
		LayoutT_WatchSetting = findViewById(R.id.setting_layout_title_watchsetting);
		LayoutA_WatchSetting = (ImageView) findViewById(R.id.setting_arrow_watchsetting);
		Layout_WatchSetting = (LinearLayout) findViewById(R.id.setting_layout_content_watchsetting);
		
		But_WatchSync = (cs_Button) findViewById(R.id.setting_watch_sync_time);
		
		But_WatchScroll = (cs_Button) findViewById(R.id.setting_watch_scroll_view);
		
		But_WatchKey = (cs_Button) findViewById(R.id.setting_watch_key_tone);
		
		But_WatchNautical = (cs_Button) findViewById(R.id.setting_watch_nautical);
		
		But_WatchAutoLap = (cs_Button) findViewById(R.id.setting_watch_auto_lap);
		
		But_WatchDeleteSync = (cs_Button) findViewById(R.id.setting_watch_delete_sync);
		
		Layout_DualTime = (RelativeLayout) findViewById(R.id.setting_watch_layout_dualtime);
		tv_DualTime = (TextView) findViewById(R.id.setting_watch_dualtime);
		
		Layout_DST = (RelativeLayout) findViewById(R.id.setting_watch_layout_dst);
		Layout_line_DST = findViewById(R.id.setting_watch_layout_dst_line);
		But_WatchDST = (cs_Button) findViewById(R.id.setting_watch_sync_time_dst);
		
		// The DST row is visible only while clock sync is on, so in practice this toggle is
		// reached only in that state.
		But_WatchDST.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_DST", !Prefs.getBoolean("Setting_Watch_DST", false)).commit();
				RefreshComp(true);
			}});	
		
		Layout_WatchLapDistance = (RelativeLayout) findViewById(R.id.setting_watch_layout_lapd);
		Layout_line_WatchLapDistance = findViewById(R.id.setting_watch_layout_lap_line);
		But_WatchLapDistance = (RelativeLayout) findViewById(R.id.setting_watch_layout_lapdistance);
		tv_WatchLapDistance = (TextView) findViewById(R.id.setting_watch_lapdistance);
		
		But_WatchLapDistance.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        // The 50 entries show 0.1 to 5.0, and index i stores i + 1 tenths. A stored 10
		        // preselects index 9, "1.0". The picker omits the unit; only the row label shows
		        // it.
		        String[] nums = new String[50];
		        for (int i = 0; i < 50; i++) nums[i] = String.format("%.1f", (i+1)/(double)10);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("Setting_Watch_Lap_Distance", 10) - 1);
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Lap_Distance));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Adding 1 back turns the zero-based index into tenths, so the stored
						// range is 1..50.
						Prefs.edit().putInt("Setting_Watch_Lap_Distance", aNumberPicker.getValue() + 1).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// A header tap hides or shows the whole watch-setting section. The DST and lap rows inside
		// still follow their own toggles.
		LayoutT_WatchSetting.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Display_Layout_WatchSetting", !Prefs.getBoolean("Setting_Display_Layout_WatchSetting", true)).commit();
				ColumnDisplay();
			}});
		
		Layout_DualTime.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[49];
		        // Builds "-24" to "+24"; zero gets a "+" because "0" does not start with "-". The
		        // picker index equals the stored value, so reading and writing need no offset.
		        for (int i = 0; i < 49; i++) { nums[i] = String.valueOf(i-24); if (!nums[i].startsWith("-")) nums[i] = "+" + nums[i]; }
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("User_Watch_Dual_Time", 25));
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Dual_Time));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stores the raw index 0..48, and RefreshComp subtracts 24 for display.
						Prefs.edit().putInt("User_Watch_Dual_Time", aNumberPicker.getValue()).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Clock sync also shows or hides the DST row through RefreshComp.
		But_WatchSync.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Clock", !Prefs.getBoolean("Setting_Watch_Clock", false)).commit();
				RefreshComp(true);
			}});	
		
		But_WatchKey.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Keytone", !Prefs.getBoolean("Setting_Watch_Keytone", false)).commit();
				RefreshComp(true);
			}});	
		
		// The nautical flag changes the unit shown for the lap distance but not its stored tenths.
		But_WatchNautical.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Neutical", !Prefs.getBoolean("Setting_Watch_Neutical", false)).commit();
				RefreshComp(true);
			}});	
		
		// Auto lap also shows or hides the lap-distance row through RefreshComp.
		But_WatchAutoLap.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Auto", !Prefs.getBoolean("Setting_Watch_Auto", false)).commit();
				RefreshComp(true);
			}});	
		
		But_WatchScroll.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Scroll", !Prefs.getBoolean("Setting_Watch_Scroll", false)).commit();
				RefreshComp(true);
			}});	
		
		But_WatchDeleteSync.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Delete_All", !Prefs.getBoolean("Setting_Watch_Delete_All", false)).commit();
				RefreshComp(true);
			}});	
	}
	
	/**
	 * Binds the alarm section: an on/off toggle and a time row. Only the keys for alarm 1 are read
	 * and written.
	 */
	private void InitAlarmPart(){
		LayoutT_Alarm = findViewById(R.id.setting_layout_title_alarm);
		LayoutA_Alarm = (ImageView) findViewById(R.id.setting_arrow_alarm);
		Layout_Alarm = (RelativeLayout) findViewById(R.id.setting_layout_content_alarm);
		But_Alarm = (cs_Button) findViewById(R.id.setting_alarm_but);
		Layout_AlarmTime = (RelativeLayout) findViewById(R.id.setting_alarmtime_but);
		Tv_AlarmTime = (TextView) findViewById(R.id.setting_alarmtime_val);
		
		LayoutT_Alarm.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Display_Layout_Alarm", !Prefs.getBoolean("Setting_Display_Layout_Alarm", true)).commit();
				ColumnDisplay();
			}});
		
		// The alarm flag is independent of the stored time, which stays set while the alarm is
		// off.
		But_Alarm.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Alarm", !Prefs.getBoolean("Setting_Watch_Alarm", false)).commit();
				RefreshComp(true);
			}});	
		
		Layout_AlarmTime.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				// Defaults 8 and 0 match RefreshComp, so an unset alarm shows and preselects
				// 08:00.
				int hour = Prefs.getInt("User_Watch_Alarm_1_Hour", 8);
				int minute = Prefs.getInt("User_Watch_Alarm_1_Minute", 0);
				final TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(setting.this, new TimePickerDialog.OnTimeSetListener() {  
				    @Override  
				    public void onTimeSet(TimePicker timePicker,  int selectedHour, int selectedMinute) {
				    	// Hour and minute are committed separately before the refresh, so
				    	// RefreshComp reads both new values.
				    	Prefs.edit().putInt("User_Watch_Alarm_1_Hour", selectedHour).commit();
						Prefs.edit().putInt("User_Watch_Alarm_1_Minute", selectedMinute).commit();
						RefreshComp(true);
				    }  
				}, hour, minute, Prefs.getBoolean("Setting_User_24_Hour", true));
				// Every "1" character is removed from the title string before it is shown.
				mTimePicker.setTitle(getString(R.string.Setting_Select_Alarm_Time).replace("1", ""));
				mTimePicker.show();
			}});
	}
	
	/**
	 * Binds four intervals, each with an on/off row, an activity picker and an mm:ss duration
	 * picker, plus a repeat-count picker. Every change commits and then calls RefreshComp(true).
	 */
	private void InitIntervalPart(){
		LayoutT_Interval = findViewById(R.id.setting_layout_title_interval);
		LayoutA_Interval = (ImageView) findViewById(R.id.setting_arrow_interval);
		Layout_Interval = (LinearLayout) findViewById(R.id.setting_layout_content_interval);
		/////Layout/////
		Interval_1_Platform = (LinearLayout) findViewById(R.id.setting_interval_platform_1);
		Interval_1_But = (RelativeLayout) findViewById(R.id.setting_interval_1_but);
		Interval_1_But_Act = (RelativeLayout) findViewById(R.id.setting_interval_1_but_act);
		Interval_1_But_Int = (RelativeLayout) findViewById(R.id.setting_interval_1_but_int);
		
		Interval_2_Platform = (LinearLayout) findViewById(R.id.setting_interval_platform_2);
		Interval_2_But = (RelativeLayout) findViewById(R.id.setting_interval_2_but);
		Interval_2_But_Act = (RelativeLayout) findViewById(R.id.setting_interval_2_but_act);
		Interval_2_But_Int = (RelativeLayout) findViewById(R.id.setting_interval_2_but_int);
		
		Interval_3_Platform = (LinearLayout) findViewById(R.id.setting_interval_platform_3);
		Interval_3_But = (RelativeLayout) findViewById(R.id.setting_interval_3_but);
		Interval_3_But_Act = (RelativeLayout) findViewById(R.id.setting_interval_3_but_act);
		Interval_3_But_Int = (RelativeLayout) findViewById(R.id.setting_interval_3_but_int);
		
		Interval_4_Platform = (LinearLayout) findViewById(R.id.setting_interval_platform_4);
		Interval_4_But = (RelativeLayout) findViewById(R.id.setting_interval_4_but);
		Interval_4_But_Act = (RelativeLayout) findViewById(R.id.setting_interval_4_but_act);
		Interval_4_But_Int = (RelativeLayout) findViewById(R.id.setting_interval_4_but_int);
		
		Interval_Repeat_But = (RelativeLayout) findViewById(R.id.setting_interval_repeat_but);
		
		//Text
		Interval_1_Act = (TextView) findViewById(R.id.setting_interval_1_Activity);
		Interval_1_Int = (TextView) findViewById(R.id.setting_interval_1_Duration);
		Interval_2_Act = (TextView) findViewById(R.id.setting_interval_2_Activity);
		Interval_2_Int = (TextView) findViewById(R.id.setting_interval_2_Duration);
		Interval_3_Act = (TextView) findViewById(R.id.setting_interval_3_Activity);
		Interval_3_Int = (TextView) findViewById(R.id.setting_interval_3_Duration);
		Interval_4_Act = (TextView) findViewById(R.id.setting_interval_4_Activity);
		Interval_4_Int = (TextView) findViewById(R.id.setting_interval_4_Duration);
		
		//Arrow
		Interval_1_Act_arrow = (ImageView) findViewById(R.id.setting_interval_1_act_arrow);
		Interval_1_Int_arrow = (ImageView) findViewById(R.id.setting_interval_1_int_arrow);
		Interval_2_Act_arrow = (ImageView) findViewById(R.id.setting_interval_2_act_arrow);
		Interval_2_Int_arrow = (ImageView) findViewById(R.id.setting_interval_2_int_arrow);
		Interval_3_Act_arrow = (ImageView) findViewById(R.id.setting_interval_3_act_arrow);
		Interval_3_Int_arrow = (ImageView) findViewById(R.id.setting_interval_3_int_arrow);
		Interval_4_Act_arrow = (ImageView) findViewById(R.id.setting_interval_4_act_arrow);
		Interval_4_Int_arrow = (ImageView) findViewById(R.id.setting_interval_4_int_arrow);
		
		Interval_Repeat_Count = (TextView) findViewById(R.id.setting_interval_repeat_count);
		
		LayoutT_Interval.setOnClickListener(new TextView.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Display_Layout_Interval", !Prefs.getBoolean("Setting_Display_Layout_Interval", true)).commit();
				ColumnDisplay();
			}});
		
		// Each interval's flag defaults to true. RefreshComp recolors that interval's platform and
		// arrows after the flip.
		Interval_1_But.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Act_1", !Prefs.getBoolean("Setting_Watch_Act_1", true)).commit();
				RefreshComp(true);
			}});
		
		Interval_2_But.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Act_2", !Prefs.getBoolean("Setting_Watch_Act_2", true)).commit();
				RefreshComp(true);
			}});
		
		Interval_3_But.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Act_3", !Prefs.getBoolean("Setting_Watch_Act_3", true)).commit();
				RefreshComp(true);
			}});
		
		Interval_4_But.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_Watch_Act_4", !Prefs.getBoolean("Setting_Watch_Act_4", true)).commit();
				RefreshComp(true);
			}});
		
		// Activity picker for interval 1, default 0. Unlike most pickers here, wrapping of the
		// selector wheel is not turned off.
		Interval_1_But_Act.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[IntervalType.length];
		        // Copies seven IntervalType entries into an array sized to IntervalType. The
		        // picker index is stored as is.
		        for (int i = 0; i < 7; i++) nums[i] = IntervalType[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("User_Watch_Interval_1_Activity", 0));
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Activity));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Prefs.edit().putInt("User_Watch_Interval_1_Activity", aNumberPicker.getValue()).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Same activity picker for interval 2, whose default activity is 1.
		Interval_2_But_Act.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[IntervalType.length];
		        for (int i = 0; i < 7; i++) nums[i] = IntervalType[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("User_Watch_Interval_2_Activity", 1));
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Activity));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Prefs.edit().putInt("User_Watch_Interval_2_Activity", aNumberPicker.getValue()).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Same activity picker for interval 3, whose default activity is 2.
		Interval_3_But_Act.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[IntervalType.length];
		        for (int i = 0; i < 7; i++) nums[i] = IntervalType[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("User_Watch_Interval_3_Activity", 2));
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Activity));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Prefs.edit().putInt("User_Watch_Interval_3_Activity", aNumberPicker.getValue()).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Same activity picker for interval 4, whose default activity is 3.
		Interval_4_But_Act.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[IntervalType.length];
		        for (int i = 0; i < 7; i++) nums[i] = IntervalType[i];
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("User_Watch_Interval_4_Activity", 3));
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Activity));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Prefs.edit().putInt("User_Watch_Interval_4_Activity", aNumberPicker.getValue()).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Duration picker for interval 1. The local hour holds the stored minutes and minute holds
		// the stored seconds; both default to 05:00.
		Interval_1_But_Int.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				int hour = Prefs.getInt("User_Watch_Interval_1_Minute", 5);
				int minute = Prefs.getInt("User_Watch_Interval_1_Second", 0);
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        // The left wheel offers minutes 0..99 and the right wheel seconds 0..59, both
		        // zero-padded to two digits like the row label.
		        String[] nums = new String[100];
		        for (int i = 0; i < 100; i++) nums[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(hour);
		       
		        final NumberPicker aNumberPicker_sig = new NumberPicker(setting.this);
		        String[] nums_sig = new String[60];
		        for (int i = 0; i < 60; i++) nums_sig[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker_sig.setMaxValue(nums_sig.length-1);
		        aNumberPicker_sig.setMinValue(0);
		        aNumberPicker_sig.setDisplayedValues(nums_sig);
		        aNumberPicker_sig.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker_sig.setValue(minute);
		       
				TextView Tpoint = new TextView(setting.this);
				Tpoint.setText(":");
				// RelativeLayout placement rules refer to views by ID, so the colon gets a fixed
				// ID that the two pickers' LEFT_OF and RIGHT_OF rules use.
				Tpoint.setId(80164523);
				
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10,50);
		        linearLayout.setLayoutParams(params);
		        
		        //Middle
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        // The colon is centered, the minute wheel sits to its left and the seconds wheel
		        // to its right, each with a 10-pixel gap.
		        numPicerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        linearLayout.addView(Tpoint,numPicerParams);
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.LEFT_OF,Tpoint.getId());
		        numPicerParams.setMargins(0, 0, 10, 0);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.RIGHT_OF,Tpoint.getId());
		        numPicerParams.setMargins(10, 0, 0, 0);
		        linearLayout.addView(aNumberPicker_sig,numPicerParams); 
		        
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Duration));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A zero duration is never stored: choosing 00:00 saves 00:30 instead.
						if (aNumberPicker.getValue() == 0 && aNumberPicker_sig.getValue() == 0){
							Prefs.edit().putInt("User_Watch_Interval_1_Minute", 0).commit();
							Prefs.edit().putInt("User_Watch_Interval_1_Second", 30).commit();
						} else {
							Prefs.edit().putInt("User_Watch_Interval_1_Minute", aNumberPicker.getValue()).commit();
							Prefs.edit().putInt("User_Watch_Interval_1_Second", aNumberPicker_sig.getValue()).commit();
						}
							
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Duration picker for interval 2, default 04:00, with the same 00:00 to 00:30
		// substitution.
		Interval_2_But_Int.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				int hour = Prefs.getInt("User_Watch_Interval_2_Minute", 4);
				int minute = Prefs.getInt("User_Watch_Interval_2_Second", 0);
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[100];
		        for (int i = 0; i < 100; i++) nums[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(hour);
		       
		        final NumberPicker aNumberPicker_sig = new NumberPicker(setting.this);
		        String[] nums_sig = new String[60];
		        for (int i = 0; i < 60; i++) nums_sig[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker_sig.setMaxValue(nums_sig.length-1);
		        aNumberPicker_sig.setMinValue(0);
		        aNumberPicker_sig.setDisplayedValues(nums_sig);
		        aNumberPicker_sig.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker_sig.setValue(minute);
		       
				TextView Tpoint = new TextView(setting.this);
				Tpoint.setText(":");
				Tpoint.setId(80164523);
				
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10,50);
		        linearLayout.setLayoutParams(params);
		        
		        //Middle
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        linearLayout.addView(Tpoint,numPicerParams);
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.LEFT_OF,Tpoint.getId());
		        numPicerParams.setMargins(0, 0, 10, 0);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.RIGHT_OF,Tpoint.getId());
		        numPicerParams.setMargins(10, 0, 0, 0);
		        linearLayout.addView(aNumberPicker_sig,numPicerParams); 
		        
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Duration));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (aNumberPicker.getValue() == 0 && aNumberPicker_sig.getValue() == 0){
							Prefs.edit().putInt("User_Watch_Interval_2_Minute", 0).commit();
							Prefs.edit().putInt("User_Watch_Interval_2_Second", 30).commit();
						} else {
							Prefs.edit().putInt("User_Watch_Interval_2_Minute", aNumberPicker.getValue()).commit();
							Prefs.edit().putInt("User_Watch_Interval_2_Second", aNumberPicker_sig.getValue()).commit();
						}
							
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Duration picker for interval 3, default 03:00.
		Interval_3_But_Int.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				int hour = Prefs.getInt("User_Watch_Interval_3_Minute", 3);
				int minute = Prefs.getInt("User_Watch_Interval_3_Second", 0);
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[100];
		        for (int i = 0; i < 100; i++) nums[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(hour);
		       
		        final NumberPicker aNumberPicker_sig = new NumberPicker(setting.this);
		        String[] nums_sig = new String[60];
		        for (int i = 0; i < 60; i++) nums_sig[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker_sig.setMaxValue(nums_sig.length-1);
		        aNumberPicker_sig.setMinValue(0);
		        aNumberPicker_sig.setDisplayedValues(nums_sig);
		        aNumberPicker_sig.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker_sig.setValue(minute);
		       
				TextView Tpoint = new TextView(setting.this);
				Tpoint.setText(":");
				Tpoint.setId(80164523);
				
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10,50);
		        linearLayout.setLayoutParams(params);
		        
		        //Middle
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        linearLayout.addView(Tpoint,numPicerParams);
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.LEFT_OF,Tpoint.getId());
		        numPicerParams.setMargins(0, 0, 10, 0);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.RIGHT_OF,Tpoint.getId());
		        numPicerParams.setMargins(10, 0, 0, 0);
		        linearLayout.addView(aNumberPicker_sig,numPicerParams); 
		        
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Duration));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (aNumberPicker.getValue() == 0 && aNumberPicker_sig.getValue() == 0){
							Prefs.edit().putInt("User_Watch_Interval_3_Minute", 0).commit();
							Prefs.edit().putInt("User_Watch_Interval_3_Second", 30).commit();
						} else {
							Prefs.edit().putInt("User_Watch_Interval_3_Minute", aNumberPicker.getValue()).commit();
							Prefs.edit().putInt("User_Watch_Interval_3_Second", aNumberPicker_sig.getValue()).commit();
						}
							
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// Duration picker for interval 4, default 02:00.
		Interval_4_But_Int.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				int hour = Prefs.getInt("User_Watch_Interval_4_Minute", 2);
				int minute = Prefs.getInt("User_Watch_Interval_4_Second", 0);
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[100];
		        for (int i = 0; i < 100; i++) nums[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(hour);
		       
		        final NumberPicker aNumberPicker_sig = new NumberPicker(setting.this);
		        String[] nums_sig = new String[60];
		        for (int i = 0; i < 60; i++) nums_sig[i] = ((i < 10)?"0":"") + String.valueOf(i);
		        aNumberPicker_sig.setMaxValue(nums_sig.length-1);
		        aNumberPicker_sig.setMinValue(0);
		        aNumberPicker_sig.setDisplayedValues(nums_sig);
		        aNumberPicker_sig.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker_sig.setValue(minute);
		       
				TextView Tpoint = new TextView(setting.this);
				Tpoint.setText(":");
				Tpoint.setId(80164523);
				
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10,50);
		        linearLayout.setLayoutParams(params);
		        
		        //Middle
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		        linearLayout.addView(Tpoint,numPicerParams);
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.LEFT_OF,Tpoint.getId());
		        numPicerParams.setMargins(0, 0, 10, 0);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        
		        numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.RIGHT_OF,Tpoint.getId());
		        numPicerParams.setMargins(10, 0, 0, 0);
		        linearLayout.addView(aNumberPicker_sig,numPicerParams); 
		        
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_Duration));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (aNumberPicker.getValue() == 0 && aNumberPicker_sig.getValue() == 0){
							Prefs.edit().putInt("User_Watch_Interval_4_Minute", 0).commit();
							Prefs.edit().putInt("User_Watch_Interval_4_Second", 30).commit();
						} else {
							Prefs.edit().putInt("User_Watch_Interval_4_Minute", aNumberPicker.getValue()).commit();
							Prefs.edit().putInt("User_Watch_Interval_4_Second", aNumberPicker_sig.getValue()).commit();
						}
							
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
		
		// The 99 entries show 1..99, and the index is stored directly. A stored 2 therefore
		// preselects "3", matching RefreshComp's + 1 display.
		Interval_Repeat_But.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(setting.this);
		        final NumberPicker aNumberPicker = new NumberPicker(setting.this);
		        String[] nums = new String[99];
		        for (int i = 0; i < 99; i++) nums[i] = String.valueOf(i+1);
		        aNumberPicker.setMaxValue(nums.length-1);
		        aNumberPicker.setMinValue(0);
		        aNumberPicker.setWrapSelectorWheel(false);
		        aNumberPicker.setDisplayedValues(nums);    
		        aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				aNumberPicker.setValue(Prefs.getInt("User_Watch_Interval_Repeat", 2));
		        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50,50);
		        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		        linearLayout.setLayoutParams(params);
		        linearLayout.addView(aNumberPicker,numPicerParams); 
		        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(setting.this);
		        alertDialogBuilder.setTitle(getString(R.string.Setting_Select_Interval_RepeatCount));
		        alertDialogBuilder.setView(linearLayout);
		        alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Stores the zero-based index, so the stored range is 0..98.
						Prefs.edit().putInt("User_Watch_Interval_Repeat", aNumberPicker.getValue()).commit();
						RefreshComp(true);
					}
		        }).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
		        });
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();	
			}});
	}
	
	/**
	 * Static because it uses no instance state. The action string must match the one onReceive
	 * compares against, or no branch would ever run.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPS_STATUS");
        return intentFilter;
    }
}
