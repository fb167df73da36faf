/*
 * Builds one row per lap from a map of precomputed values, copying lap number, distance, duration,
 * speed or pace, calories and heart rate into text views. A fresh row is inflated on each call,
 * and even rows get the same striped background as the history list.
 */
package com.gardenia.smartgps.ulity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardenia.smart.gps.R;

import java.util.ArrayList;
import java.util.HashMap;

//******************************************************************************************************************************************
//Class Name: LapAdapter
//Descriptions:
//	self-define ListView layout,to show Lap data in View Group
//******************************************************************************************************************************************
public class LapAdapter extends ArrayAdapter<HashMap<String, Object>>
{

	private Context context;
	private ArrayList<HashMap<String, Object>> data;

	public LapAdapter( Context context , int resourceId , ArrayList<HashMap<String, Object>> objects )
	{
		super( context, resourceId, objects );
		this.context = context;
		this.data = objects;

	}

	@Override
	public View getView( final int position , View convertView , ViewGroup parent )
	{

		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflator = ((Activity) context).getLayoutInflater();
		View row = inflator.inflate( R.layout.custom_laplist_adapter , parent, false );
		
		// Reference the widgets
		TextView TVLapNum 		= (TextView) row.findViewById(R.id.display_laplist_lap);
		TextView TVLapDistance 	= (TextView) row.findViewById(R.id.display_laplist_distance);
		TextView TVLapDurat 	= (TextView) row.findViewById(R.id.display_laplist_duration);
		TextView TVLapSpdPa 	= (TextView) row.findViewById(R.id.display_laplist_spdpa);
		TextView TVLapCal 		= (TextView) row.findViewById(R.id.display_laplist_calories);
		TextView TVLapHR 		= (TextView) row.findViewById(R.id.display_laplist_hr);

		
		
		// Each value is cast to String, so a map holding another type for these keys throws
		// ClassCastException.
		TVLapNum.setText	 ((String) data.get(position).get("LAP_NUMBER"	));
		TVLapDistance.setText((String) data.get(position).get("LAP_DISTANCE"));
		TVLapDurat.setText	 ((String) data.get(position).get("LAP_DURATION"));
		TVLapSpdPa.setText	 ((String) data.get(position).get("LAP_SPDPA"	));
		String DisplayCalories = (String) data.get(position).get("LAP_CALORIES");
		// Only one leading minus is removed, so "-120" displays as "120"; a value without a minus
		// is shown unchanged, and a missing key makes startsWith throw on null.
		if(DisplayCalories.startsWith("-"))
		{
			DisplayCalories = DisplayCalories.substring(1);
		}
		TVLapCal.setText	 (DisplayCalories);
		TVLapHR.setText		 ((String) data.get(position).get("LAP_HR"		));
		
		
		// Even positions get the translucent background at alpha 200 of 255; odd ones keep the
		// layout default.
		if(position%2 == 0)
		{
			row.setBackgroundResource(R.drawable.display_data_odd_lap_background);
			row.getBackground().setAlpha(200);
		}
		
		return row;

	}
}
