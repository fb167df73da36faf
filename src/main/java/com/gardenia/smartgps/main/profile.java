/*
 * Shows four user settings and edits them through the shared preferences file. Toggles flip their
 * stored flag, and a number-picker dialog stores the weight as an integer. After each change,
 * RefreshComp redraws the controls and, once main_application reports that all data has arrived,
 * asks it to send the new settings. A GPS_STATUS receiver and a check on resume keep the Bluetooth
 * icon in the title bar matching the connection.
 */
package com.gardenia.smartgps.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.ulity.cs_Button;

/**
 * Profile screen: units, clock format, gender and weight, read by the other screens and sent to
 * the watch. Each handler writes its key and then calls RefreshComp(true), as setting does.
 */
public class profile extends Activity {

	private SharedPreferences Prefs;
	private main_application BackgroundProcess;
	private ImageView Ble_Icon;
	private cs_Button But_Metric, But_24Hour, But_Male;
	private RelativeLayout Layout_Weight;
	private TextView Tv_Weight;

	/**
	 * Only the Data_Message values Device_Connected and Device_Disconnected change the icon; any
	 * other message is ignored.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals("GPS_STATUS")){
	        	final String data = intent.getStringExtra("Data_Message");
	        	if (data.equals("Device_Connected"))
	        		showBleIcon(true);
	        	else if (data.equals("Device_Disconnected"))
	        		showBleIcon(false);
	        }
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_screen);
		InitComp();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GPS_STATUS");
		// Registered after InitComp, so Ble_Icon exists when a broadcast arrives. It stays
		// registered until onDestroy, so the icon also follows the link while another screen is in
		// front.
		registerReceiver(mGattUpdateReceiver, intentFilter);
	}

	@Override
	protected void onDestroy(){
		try {
			// Wrapped so that a receiver that is no longer registered cannot stop onDestroy.
			unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e){}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// With false the controls are only redrawn from stored values, so coming back to this
		// screen sends nothing to the watch.
		RefreshComp(false);
		// Reads the current link state, because the receiver only reports changes.
		showBleIcon(BackgroundProcess.getConnectStatus());
		super.onResume();
	}

	private void showBleIcon(boolean show){
		Ble_Icon.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void InitComp(){
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
		BackgroundProcess = (main_application) getApplicationContext();
		But_Metric = (cs_Button) findViewById(R.id.profile_metric_but);
		But_24Hour = (cs_Button) findViewById(R.id.profile_24_hour_but);
		But_Male = (cs_Button) findViewById(R.id.profile_male_but);
		Layout_Weight = (RelativeLayout) findViewById(R.id.profile_weight_but);
		Tv_Weight = (TextView) findViewById(R.id.profile_weight_val);

		But_Metric.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// An unset key reads as true, so the first tap stores false. commit finishes
				// before RefreshComp reads the key back, and the other two toggles follow the same
				// pattern.
				Prefs.edit().putBoolean("Setting_User_isMetric", !Prefs.getBoolean("Setting_User_isMetric", true)).commit();
				RefreshComp(true);
			}});

		But_24Hour.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_User_24_Hour", !Prefs.getBoolean("Setting_User_24_Hour", true)).commit();
				RefreshComp(true);
			}});

		But_Male.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				Prefs.edit().putBoolean("Setting_User_isMale", !Prefs.getBoolean("Setting_User_isMale", true)).commit();
				RefreshComp(true);
			}});

		Layout_Weight.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				RelativeLayout linearLayout = new RelativeLayout(profile.this);
				final NumberPicker aNumberPicker = new NumberPicker(profile.this);
				// The weight stays in the stored number's own scale, shown with one decimal:
				// 1760 shows "176.0".
				aNumberPicker.setMinValue(200);
				// The range 200 to 3000 shows as 20.0 to 300.0. Turning wrap off keeps the wheel
				// from jumping from one end to the other.
				aNumberPicker.setMaxValue(3000);
				aNumberPicker.setWrapSelectorWheel(false);
				aNumberPicker.setFormatter(new NumberPicker.Formatter() {
					public String format(int value) { return String.format("%.1f", value/(double)10); }
				});
				// Keeps the picker's text field from taking focus, so no keyboard opens and the
				// value changes only by scrolling.
				aNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				// An unset weight starts at 1760, the same default that RefreshComp displays.
				aNumberPicker.setValue(Prefs.getInt("Setting_User_Weight", 1760));
				RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				linearLayout.addView(aNumberPicker,numPicerParams);
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(profile.this);
				alertDialogBuilder.setTitle(getString(R.string.Profile_Select_Weight));
				alertDialogBuilder.setView(linearLayout);
				// Because the dialog is not cancelable, only its buttons close it. Select stores
				// the wheel's value and refreshes with sending, while Cancel leaves the stored
				// weight unchanged.
				alertDialogBuilder.setCancelable(false).setPositiveButton(getString(R.string.Common_Action_Select),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Prefs.edit().putInt("Setting_User_Weight", aNumberPicker.getValue()).commit();
						RefreshComp(true);
					}
				}).setNegativeButton(getString(R.string.Common_Action_Cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				alertDialogBuilder.create().show();
			}});

		// Ble_Icon and the menu button are found only after the custom title bar is set. The menu
		// button works as back.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.custom_titlebar);
		Ble_Icon = (ImageView) findViewById(R.id.menubar_but_ble);
		LinearLayout but_menu = (LinearLayout) findViewById(R.id.menubar_but_menu);
		but_menu.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				onBackPressed();
			}});
	}

	/**
	 * Redraws every control from the stored values. With Data_Change true it also passes the
	 * settings to main_application, but only while isAllDataReceived is true.
	 */
	private void RefreshComp(boolean Data_Change){
		But_Metric.setBackgroundResource(Prefs.getBoolean("Setting_User_isMetric", true) ? R.drawable.setting_but_on : R.drawable.setting_but_off);
		But_24Hour.setBackgroundResource(Prefs.getBoolean("Setting_User_24_Hour", true) ? R.drawable.setting_but_on : R.drawable.setting_but_off);
		But_Male.setBackgroundResource(Prefs.getBoolean("Setting_User_isMale", true) ? R.drawable.setting_but_on : R.drawable.setting_but_off);
		Tv_Weight.setText(String.format("%.1f", Prefs.getInt("Setting_User_Weight", 1760)/(double)10));

		if (Data_Change && BackgroundProcess.isAllDataReceived())
			BackgroundProcess.ChanegConfigSettingAndSend();
	}
}
