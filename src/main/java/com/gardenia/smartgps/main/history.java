/*
 * Lists stored workouts from the application object, loads one as the current workout when its row
 * is tapped, and deletes checked rows. A delete toggle in the custom action bar switches the list
 * between browse and select modes. Leaving select mode deletes the checked rows and then rebuilds
 * the list. A broadcast receiver, registered in onCreate and removed in onDestroy, reloads the
 * list each time a workout finishes decoding.
 */
package com.gardenia.smartgps.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.ulity.History_listadapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class history  extends Activity{
	private RelativeLayout DeleteLayout;
	private TextView DeleteText,tv_distanceunit;
	private ImageView DeleteIcon;
	private boolean Delete_Sel = false;
	private History_listadapter ListAdapter;
	private ListView  history_List;
	private SharedPreferences Prefs;
	/**
	 * Reused scratch list of checked row positions, cleared at the start of each DeleteRecord.
	 */
	private List<Integer> listItemID=new ArrayList<Integer>();
	private main_application BackgroundProcess;

	/**
	 * Reacts only to the "One_Data_Decode_Finish" message of the "GPS_STATUS" action, so newly
	 * decoded workouts appear without reopening the screen.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {		
			final String action = intent.getAction();
			if (action.equals("GPS_STATUS")) {
				String temp_message = intent.getStringExtra("Data_Message");
				if (temp_message.equals("One_Data_Decode_Finish"))
					LoadList();
			}
		}
	};

	
	private void BroadcastRegister() {
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * unregisterReceiver throws if the receiver is not registered, so that case is caught here.
	 */
	private void BroadcastUnRegister() {
		try {
			unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.history_screen);  
		InitComp();
		BroadcastRegister();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		BroadcastUnRegister();
		super.onDestroy();
	}

	/**
	 * The order matters: InitParam finds the ListView before LoadList fills it, and InitActionBar
	 * finds the delete views that DisplayList later uses.
	 */
	private void InitComp()
	{
		Prefs = this.getSharedPreferences(
				getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
		BackgroundProcess = (main_application) getApplicationContext(); 

		InitParam();
		LoadList();
		InitActionBar();
	}

	/**
	 * Row positions come from the adapter's mChecked flags and index into that same adapter. It
	 * must therefore run before LoadList replaces the adapter, which DisplayList ensures.
	 */
	public void DeleteRecord(){

		listItemID.clear();
		for(int i=0;i<ListAdapter.mChecked.size();i++){
			if(ListAdapter.mChecked.get(i)==true){
				listItemID.add(i);
			}
		}

		if(listItemID.size()!=0)
		{
			for (int i = 0 ; i < listItemID.size() ; i++)
			{
				// The "HRM_History_Data" value of each checked row tells the application which
				// workout to delete.
				String ListData = ListAdapter.getItem(listItemID.get(i)).get("HRM_History_Data");
				BackgroundProcess.DeleteWorkout(ListData);
			}
		}
	}

	//*********************************************************************************************
	//*  Start Class Function
	//*******
	private AdapterView.OnItemClickListener List_Click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View arg1,
				int position, long arg3) {
			// Any failure, such as a row string without both markers making substring throw, skips
			// loading and falls through to the catch.
			try {

				// the unique code sits between the "@#!" and "!#@" markers
				String ListData = adapter.getItemAtPosition(position).toString();
				ListData = ListData.substring(ListData.indexOf("@#!") + 3, ListData.indexOf("!#@"));

				BackgroundProcess.getDataFromUniqueCode(ListData);
				// Returns to the previous screen, which can then show the newly selected workout.
				onBackPressed();
			} catch (Exception e) {

				// Redraws the list in the current mode; when delete mode is off, this path also
				// runs DeleteRecord on any checked rows.
				DisplayList(Delete_Sel);
			}
		}
	};

	private void InitParam()
	{
		history_List = (ListView) findViewById(R.id.history_list);
		// The nautical setting overrides the metric one; with neither saved, metric defaults to
		// true, so kilometres are shown.
		tv_distanceunit = (TextView) findViewById(R.id.history_distance_unit);

		//*** distance unit
		if(Prefs.getBoolean("Setting_Watch_Neutical", false)){

			tv_distanceunit.setText(getString(R.string.data_lap_unit_nm));
		}else{
			if(Prefs.getBoolean(
					"Setting_User_isMetric", true)){
				tv_distanceunit.setText(getString(R.string.data_lap_unit_km));
			}else{
				tv_distanceunit.setText(getString(R.string.data_lap_unit_mi));
			}

		}

		history_List.setOnItemClickListener(List_Click);


	}



	/**
	 * True enters select mode by swapping the delete icon for text; false deletes the checked rows
	 * and restores the icon. Both then rebuild the list with the current mode.
	 */
	private void DisplayList(boolean sel)
	{
		if (sel)
		{
			DeleteText.setVisibility(View.VISIBLE);
			DeleteIcon.setVisibility(View.INVISIBLE);
		}else {
			DeleteRecord();
			DeleteText.setVisibility(View.GONE);
			DeleteIcon.setVisibility(View.VISIBLE);
		}
		LoadList();
	}


	/**
	 * A new adapter is built on every call and receives Delete_Sel, so the check marks reset and
	 * the rows match the current mode.
	 */
	private void LoadList()
	{
		ArrayList<HashMap<String, String>> List = new ArrayList<HashMap<String, String>>();

		List = BackgroundProcess.getHistoryList();

		ListAdapter = new History_listadapter(
				this,0,List,Delete_Sel);
		history_List.setAdapter(ListAdapter);
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("GPS_STATUS");				

		return intentFilter;
	}
	
	//----  Action Bar Function ---//
	//-----------------------------------------------------------

	private void InitActionBar()
	{
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setCustomView(R.layout.custom_titlebar_history);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);

		DeleteLayout = (RelativeLayout) findViewById(R.id.hrm_history_delete_layout);
		DeleteText = (TextView) findViewById(R.id.history_delete_text);
		DeleteIcon = (ImageView) findViewById(R.id.history_delete_icon);

		LinearLayout but_menu = (LinearLayout) findViewById(R.id.menubar_but_menu);

		but_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// First tap enters select mode; second tap deletes the checked rows and returns to browse
		// mode.
		DeleteLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Delete_Sel = !Delete_Sel;
				DisplayList(Delete_Sel);
			}
		});

	}
}
