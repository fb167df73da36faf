/*
 * Shows the current workout session held by the application object as a summary panel, a chart and
 * a lap table. onCreateView inflates the layout, then InitComp looks up the views and styles the
 * two selector pairs from the isDisplayPace and isDisplayDistance flags, and InitAction attaches
 * click handlers that flip those flags and redraw. Each onResume runs FillData, which reads the
 * session, converts speed, pace and distance to nautical, metric or imperial units depending on
 * two SharedPreferences keys, thins the per-point series for the chart, and calls FillLap to
 * rebuild the lap rows. The click handlers and FillLap share ReadingData and the two flags with
 * FillData.
 */
package com.gardenia.smartgps.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.data.BLEwatch_lap;
import com.gardenia.smartgps.data.BLEwatch_point;
import com.gardenia.smartgps.data.BLEwatch_summary;
import com.gardenia.smartgps.ulity.Graphview_chart;
import com.gardenia.smartgps.ulity.LapAdapter;
import com.gardenia.smartgps.ulity.ListUtility;
import com.gardenia.smartgps.ulity.XY_chart_dataset;
import com.gardenia.smartgps.ulity.cs_TextView;
import com.gardenia.smartgps.ulity.cs_TextView_with_fonts;
import com.gardenia.smartgps.ulity.cs_TextView_with_unit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fragment whose views are all found once in InitComp and then rewritten in place by FillData,
 * FillLap and the selector handlers.
 */
public class display_data  extends Fragment{
	private View view;
	private SharedPreferences Prefs;
	private main_application BackgroundProcess;
	
	private ListView LapLisView;
	private TextView tv_LapDistanceUnit;
	private TextView tv_LapSpeedPace;
	private TextView tv_LapSpeedUnit;
	
	/**
	 * Set by FillData; stays null until the first resume. The click handlers dereference it inside
	 * try blocks, so a click with no session does not crash.
	 */
	private BLEwatch_summary ReadingData = null;
	private TextView Data_StartTime;
	private TextView Data_Duration;
	private cs_TextView_with_fonts Data_Speed_Title;
	private cs_TextView_with_unit Data_Speed;
	private cs_TextView_with_unit Data_Calories;
	private cs_TextView_with_unit Data_Distance;
	private cs_TextView_with_unit Data_HeartRate_max;
	private cs_TextView_with_unit Data_HeartRate;
	private cs_TextView Data_sel_Pace;
	private cs_TextView Data_sel_Speed;
	private cs_TextView Data_sel_Duration;
	private cs_TextView Data_sel_Distance;
	private Graphview_chart Data_Graph;
	
	/**
	 * Chooses speed (false) or pace (true) for the summary value, the chart and the lap column;
	 * both flags live on the fragment object rather than on its view.
	 */
	private boolean isDisplayPace = false;
	/**
	 * Chooses a distance (true) or duration (false) X axis for the chart; Data_Graph gets the
	 * inverse through setDisplay_Duration.
	 */
	private boolean isDisplayDistance = false;

	/**
	 * Multiplying a km figure by this gives miles, for example 10 km gives about 6.21 mi.
	 */
	private double KMtoMilemulti = 0.621371192;
	/**
	 * Kilometres per nautical mile; km figures are divided by it, so 18.52 km/h shows as 10.0
	 * knots.
	 */
	private double KMtoNM = 1.852;
	SimpleDateFormat sdf_startdate = new SimpleDateFormat("dd MMM yyyy HH:mm");
	/**
	 * Formats only minutes and seconds; the hour count is prepended separately, so durations of 24
	 * hours or more still show their full hours.
	 */
	SimpleDateFormat sdf_duration = new SimpleDateFormat("mm:ss");
    
	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// Inflated without a parent; the fragment manager attaches the returned view.
		view = inflater.inflate(R.layout.display_data, null);
		Prefs = getActivity().getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE);	
		// Must run before InitAction, which adds listeners to the views that InitComp looks up.
		InitComp();
		InitAction();
	    return view;
	}
	
	/**
	 * Refreshes on every resume, for example after returning from the history activity, so the
	 * panel reflects whatever session the application now holds.
	 */
	public void onResume(){
		FillData();
		super.onResume();
	}
	
	private void InitComp()
	{
		// The application object supplies getCurrentData to FillData, so this cast has to happen
		// before the first resume.
		BackgroundProcess = (main_application) getActivity().getApplicationContext();
		View backgroundimage = view.findViewById(R.id.display_data_layout_11);
        // Alpha 220 of 255 leaves these panel backgrounds slightly see-through.
        backgroundimage.getBackground().setAlpha(220);
		view.findViewById(R.id.display_data_layout_12).getBackground().setAlpha(220);
	    view.findViewById(R.id.display_data_layout_21).getBackground().setAlpha(220);
	    view.findViewById(R.id.display_data_layout_22).getBackground().setAlpha(220);
	    view.findViewById(R.id.display_data_layout_23).getBackground().setAlpha(220);
	    //history button
	    LinearLayout display_data_history_button = ((LinearLayout) view.findViewById(R.id.display_data_history_button));
	    display_data_history_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent History = new Intent(getActivity(),history.class);
				startActivity(History);
			}
		});
	    tv_LapDistanceUnit = ((TextView) view.findViewById(R.id.display_data_laplist_distance_unit));
	    tv_LapSpeedUnit = ((TextView) view.findViewById(R.id.display_data_laplist_spdpa_unit));
	    tv_LapSpeedPace = ((TextView) view.findViewById(R.id.display_data_laplist_spdpa));
	    LapLisView = ((ListView) view.findViewById(R.id.display_data_lap_listview));
	    
	    Data_Graph = ((Graphview_chart) view.findViewById(R.id.display_data_graphview));
	    Data_StartTime = ((TextView) view.findViewById(R.id.display_data_value_startdate));
	    Data_Duration = ((TextView) view.findViewById(R.id.display_data_value_duration));
        Data_Speed = ((cs_TextView_with_unit) view.findViewById(R.id.display_data_value_speed));
        Data_Speed_Title = ((cs_TextView_with_fonts) view.findViewById(R.id.display_data_value_speed_title));
        Data_Calories =  ((cs_TextView_with_unit) view.findViewById(R.id.display_data_value_calories));
        Data_Distance =  ((cs_TextView_with_unit) view.findViewById(R.id.display_data_value_distance));
        Data_HeartRate_max =  ((cs_TextView_with_unit) view.findViewById(R.id.display_data_value_heartrate_max));
        Data_HeartRate =  ((cs_TextView_with_unit) view.findViewById(R.id.display_data_value_heartrate));
        Data_sel_Pace =  ((cs_TextView) view.findViewById(R.id.display_data_sel_pace));
        Data_sel_Speed =  ((cs_TextView) view.findViewById(R.id.display_data_sel_speed));
        Data_sel_Duration =  ((cs_TextView) view.findViewById(R.id.display_data_sel_duration));
        Data_sel_Distance =  ((cs_TextView) view.findViewById(R.id.display_data_sel_distance));
        
        // Restyles the selectors from the flags, so a recreated view matches the mode kept on the
        // fragment; both flags start false, which selects speed and duration.
        if(isDisplayPace)
        {
        	Data_sel_Pace.setBackgroundResource(R.drawable.left_fill);
			Data_sel_Pace.setTextColor(Color.rgb(255, 255, 255));
			Data_sel_Speed.setBackgroundResource(R.drawable.right_not_fill);
			Data_sel_Speed.setTextColor(Color.rgb(255, 255, 255));
	    }
		else
		{
			Data_sel_Speed.setBackgroundResource(R.drawable.right_fill);
			Data_sel_Speed.setTextColor(Color.rgb(255, 255, 255));
			Data_sel_Pace.setBackgroundResource(R.drawable.left_not_fill);
			Data_sel_Pace.setTextColor(Color.rgb(255, 255, 255));
		}
        if(!isDisplayDistance)
        {
        	Data_sel_Duration.setBackgroundResource(R.drawable.left_fill);
			Data_sel_Duration.setTextColor(Color.rgb(255, 255, 255));
			Data_sel_Distance.setBackgroundResource(R.drawable.right_not_fill);
			Data_sel_Distance.setTextColor(Color.rgb(255, 255, 255));
	    }
		else
		{
			Data_sel_Distance.setBackgroundResource(R.drawable.right_fill);
			Data_sel_Distance.setTextColor(Color.rgb(255, 255, 255));
			Data_sel_Duration.setBackgroundResource(R.drawable.left_not_fill);
			Data_sel_Duration.setTextColor(Color.rgb(255, 255, 255));
		}
        // The chart is configured before any data is set; FillData sets the same modes again
        // before supplying the datasets.
        Data_Graph.setDisplay_Pace(isDisplayPace);
        Data_Graph.setDisplay_Duration(!isDisplayDistance);
        Data_Graph.ReDrawGraph();
	}
	
	private void InitAction()
	{
		Data_sel_Pace.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Acts only when switching modes; tapping the already selected pace button does
				// nothing.
				if(!isDisplayPace){
					Data_sel_Pace.setBackgroundResource(R.drawable.left_fill);
					Data_sel_Pace.setTextColor(Color.rgb(255, 255, 255));
					Data_sel_Speed.setBackgroundResource(R.drawable.right_not_fill);
					Data_sel_Speed.setTextColor(Color.rgb(255, 255, 255));
					
					// Because of the guard above, this toggle always ends with isDisplayPace set
					// to true.
					isDisplayPace = isDisplayPace?false:true;
					
					Data_Graph.setDisplay_Pace(isDisplayPace);
			        Data_Graph.ReDrawGraph();
					
					// The nautical setting takes precedence over the metric setting, in the same
					// order FillData uses.
					if(Prefs.getBoolean("Setting_Watch_Neutical", false) ){
						try{
							if(isDisplayPace){
								Data_Speed_Title.setText(getString(R.string.data_title_pace));
								// Pace per nautical mile comes from the speed converted to knots,
								// for example 18.52 km/h becomes 10 knots and SpeedToPace gives
								// "06:00".
								Data_Speed.setValue(SpeedToPace(ReadingData.getSpeed()/KMtoNM), getString(R.string.unit_min_per_nm));
							}
							else{
								Data_Speed_Title.setText(getString(R.string.data_title_speed));
								Data_Speed.setValue(String.format("%.1f", ReadingData.getSpeed()/KMtoNM),getString(R.string.unit_knot));
							}
						}
						catch(Exception ex){
							
						}	
					}
					else{
						try{
							if(isDisplayPace){
								Data_Speed_Title.setText(getString(R.string.data_title_pace));
								Data_Speed.setValue(SpeedToPace(Prefs.getBoolean("Setting_User_isMetric",true)?ReadingData.getSpeed():ReadingData.getSpeed()*KMtoMilemulti),
										Prefs.getBoolean("Setting_User_isMetric",true)?getString(R.string.unit_min_per_km):getString(R.string.unit_min_per_mile));
							}	
							else{
								Data_Speed_Title.setText(getString(R.string.data_title_speed));
								Data_Speed.setValue(String.format("%.1f", Prefs.getBoolean("Setting_User_isMetric",true)?ReadingData.getSpeed():ReadingData.getSpeed()*KMtoMilemulti),
										Prefs.getBoolean("Setting_User_isMetric",true)?getString(R.string.unit_km_per_hour):getString(R.string.unit_mile_per_hour));
							}
						}
						catch(Exception ex){
							
						}
					}
					// The lap header units and values depend on isDisplayPace, so the table is
					// rebuilt, but only when the session has laps.
					try{
						if(ReadingData.GetLap_Dataset().size() > 0){
							FillLap();
						}
					}
					catch(Exception ex){
						
					}
				}
			}
		});
		// Mirror of the pace handler: acts only when leaving pace mode and then always sets
		// isDisplayPace to false.
		Data_sel_Speed.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(isDisplayPace){
					Data_sel_Speed.setBackgroundResource(R.drawable.right_fill);
					Data_sel_Speed.setTextColor(Color.rgb(255, 255, 255));
					Data_sel_Pace.setBackgroundResource(R.drawable.left_not_fill);
					Data_sel_Pace.setTextColor(Color.rgb(255, 255, 255));
					
					isDisplayPace = isDisplayPace?false:true;
					
					Data_Graph.setDisplay_Pace(isDisplayPace);
			        Data_Graph.ReDrawGraph();
					
					try{
						if(Prefs.getBoolean("Setting_Watch_Neutical", false) ){
							if(isDisplayPace){
								Data_Speed_Title.setText(getString(R.string.data_title_pace));
								Data_Speed.setValue(SpeedToPace(ReadingData.getSpeed()/KMtoNM), getString(R.string.unit_min_per_nm));
							}
							else{
								Data_Speed_Title.setText(getString(R.string.data_title_speed));
								Data_Speed.setValue(String.format("%.1f", ReadingData.getSpeed()/KMtoNM),getString(R.string.unit_knot));
							}	
						}
						else{
							if(isDisplayPace){
								Data_Speed_Title.setText(getString(R.string.data_title_pace));
								Data_Speed.setValue(SpeedToPace(Prefs.getBoolean("Setting_User_isMetric",true)?ReadingData.getSpeed():ReadingData.getSpeed()*KMtoMilemulti),
										Prefs.getBoolean("Setting_User_isMetric",true)?getString(R.string.unit_min_per_km):getString(R.string.unit_min_per_mile));
							}	
							else{
								Data_Speed_Title.setText(getString(R.string.data_title_speed));
								Data_Speed.setValue(String.format("%.1f", Prefs.getBoolean("Setting_User_isMetric",true)?ReadingData.getSpeed():ReadingData.getSpeed()*KMtoMilemulti),
										Prefs.getBoolean("Setting_User_isMetric",true)?getString(R.string.unit_km_per_hour):getString(R.string.unit_mile_per_hour));
							}
						}
					}
					catch(Exception ex){
						
					}
					try{
						if(ReadingData.GetLap_Dataset().size() > 0){
							FillLap();
						}
					}
					catch(Exception ex){
						
					}
				}	
			}
		});
		// Switches the chart X axis back to duration; ignored when duration is already selected.
		Data_sel_Duration.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(isDisplayDistance)
				{
					Data_sel_Duration.setBackgroundResource(R.drawable.left_fill);
					Data_sel_Duration.setTextColor(Color.rgb(255, 255, 255));
					Data_sel_Distance.setBackgroundResource(R.drawable.right_not_fill);
					Data_sel_Distance.setTextColor(Color.rgb(255, 255, 255));
					isDisplayDistance = !isDisplayDistance;
					
					// The chart takes a duration flag, so it receives the inverse of
					// isDisplayDistance.
					Data_Graph.setDisplay_Duration(!isDisplayDistance);
					Data_Graph.ReDrawGraph();
				}
			}
		});
		// Switches the chart X axis to distance; ignored when distance is already selected.
		Data_sel_Distance.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				if(!isDisplayDistance)
				{
					Data_sel_Distance.setBackgroundResource(R.drawable.right_fill);
					Data_sel_Distance.setTextColor(Color.rgb(255, 255, 255));
					Data_sel_Duration.setBackgroundResource(R.drawable.left_not_fill);
					Data_sel_Duration.setTextColor(Color.rgb(255, 255, 255));	
					isDisplayDistance = !isDisplayDistance;
					
					Data_Graph.setDisplay_Duration(!isDisplayDistance);
					Data_Graph.ReDrawGraph();
				}	
			}
		});
	}
	
	public void FillData()
	{
        // Reads the session again on each call, so a session replaced in the application shows up
        // on the next resume.
        ReadingData = BackgroundProcess.getCurrentData();

		// With no session, the else branch blanks every value and hides the duration title.
		if(ReadingData != null)
		{
			((TextView)view.findViewById(R.id.display_data_title_duration)).setVisibility(View.VISIBLE);
			// Duration is built from a calendar cleared to midnight plus the duration in seconds,
			// for example 3725 s gives 3725/3600 = 1 hour and "02:05" from the calendar, shown as
			// "1:02:05".
			Calendar timecal = Calendar.getInstance();
			timecal.setTimeInMillis(ReadingData.getStartTime());
			Data_StartTime.setText(sdf_startdate.format(timecal.getTime()));
			timecal.set(Calendar.HOUR_OF_DAY, 0);
			timecal.set(Calendar.MINUTE, 0);
			timecal.set(Calendar.SECOND, 0);
			timecal.add(Calendar.SECOND, ReadingData.getduration());
			Data_Duration.setText((ReadingData.getduration()/3600) + ":"+sdf_duration.format(timecal.getTime()));
			// Speed or Pace
			if(isDisplayPace){
				Data_Speed_Title.setText(getString(R.string.data_title_pace));
				Data_Speed.setValue(SpeedToPace(ReadingData.getSpeed()), getString(R.string.unit_min_per_km));
			}else{
				Data_Speed_Title.setText(getString(R.string.data_title_speed));
				Data_Speed.setValue(String.format("%.1f", ReadingData.getSpeed()),getString(R.string.unit_km_per_hour));
			}
			
			//Convet distance unit
			Data_Distance.setValue(String.format("%.2f", ReadingData.getdistance()), getString(R.string.unit_km));
			// Nautical mode converts speed, pace and distance by KMtoNM, and the chart gets both
			// the metric flag and the NM flag.
			if(Prefs.getBoolean("Setting_Watch_Neutical", false) ){
				if(isDisplayPace){
					Data_Speed_Title.setText(getString(R.string.data_title_pace));
					Data_Speed.setValue(SpeedToPace(ReadingData.getSpeed()/KMtoNM), getString(R.string.unit_min_per_nm));
				}
				else{
					Data_Speed_Title.setText(getString(R.string.data_title_speed));
					Data_Speed.setValue(String.format("%.1f", ReadingData.getSpeed()/KMtoNM),getString(R.string.unit_knot));
				}	
				Data_Distance.setValue(String.format("%.2f", ReadingData.getdistance()/KMtoNM), getString(R.string.unit_nm));
				
				Data_Graph.setDisplay_Metric(true);
				Data_Graph.setisDisplayNM(true);
			}
			else{
				Data_Graph.setisDisplayNM(false);
				// Without nautical mode the chart follows the metric setting, which defaults to
				// true when the key is absent.
				if(Prefs.getBoolean("Setting_User_isMetric",true))
				{
					Data_Graph.setDisplay_Metric(true);
				}
				else
				{
					Data_Graph.setDisplay_Metric(false);
				}
				// Distance shows two decimals, in km as stored or in miles after KMtoMilemulti.
				Data_Distance.setValue(String.format("%.2f", Prefs.getBoolean("Setting_User_isMetric",true)?ReadingData.getdistance():ReadingData.getdistance()*KMtoMilemulti), 
						Prefs.getBoolean("Setting_User_isMetric",true)?getString(R.string.unit_km):getString(R.string.unit_mile));
				if(isDisplayPace){
					Data_Speed_Title.setText(getString(R.string.data_title_pace));
					Data_Speed.setValue(SpeedToPace(Prefs.getBoolean("Setting_User_isMetric",true)?ReadingData.getSpeed():ReadingData.getSpeed()*KMtoMilemulti),
							Prefs.getBoolean("Setting_User_isMetric",true)?getString(R.string.unit_min_per_km):getString(R.string.unit_min_per_mile));
				}	
				else{
					Data_Speed_Title.setText(getString(R.string.data_title_speed));
					Data_Speed.setValue(String.format("%.1f", Prefs.getBoolean("Setting_User_isMetric",true)?ReadingData.getSpeed():ReadingData.getSpeed()*KMtoMilemulti),
							Prefs.getBoolean("Setting_User_isMetric",true)?getString(R.string.unit_km_per_hour):getString(R.string.unit_mile_per_hour));
				}
			}
			
			// The stored calorie value is divided by 100 before display.
			Data_Calories.setValue(String.valueOf(ReadingData.getcalories()/100),getString(R.string.unit_kcal));
			// A heart rate of 0 means there was no reading; it shows "---" with an empty unit.
			if(ReadingData.getHeartRate() == 0){
				Data_HeartRate.setValue("---", "");
			}else{
				Data_HeartRate.setValue(String.valueOf(ReadingData.getHeartRate()),getString(R.string.unit_bpm));
			}
			if(ReadingData.getHeartRate_max() == 0){
				Data_HeartRate_max.setValue("---", "");
			}else{
				Data_HeartRate_max.setValue(String.valueOf(ReadingData.getHeartRate_max()),getString(R.string.unit_bpm));
			}
			
			// Four parallel series, one entry per recorded point with the point index as X, later
			// thinned together.
			ArrayList<XY_chart_dataset> SpeedData = new ArrayList<XY_chart_dataset>();
			ArrayList<XY_chart_dataset> PaceData = new ArrayList<XY_chart_dataset>();
			ArrayList<XY_chart_dataset> DistanceData = new ArrayList<XY_chart_dataset>();
			ArrayList<XY_chart_dataset> HRData = new ArrayList<XY_chart_dataset>();
			// The graph follows the selectors on every refill.
			Data_Graph.setDisplay_Duration(!isDisplayDistance);
			Data_Graph.setDisplay_Pace(isDisplayPace);
			
			// Lat_old and Lon_old at 0 mean no previous fix, so the first point adds no distance.
			double Lat_old = 0,Lon_old = 0,ProDistance = 0;
			int Distance = 0;
			
			ArrayList<BLEwatch_point> SecondData = ReadingData.GetPoint_Dataset();
			for(int i = 0; i < SecondData.size();i++)
			{
				double Lat_new = SecondData.get(i).getLatitude();
				double Lon_new = SecondData.get(i).getLongitude();
				ProDistance = 0;
				// A point at exactly 0,0 is treated as having no fix, and no segment is measured
				// from it.
				if(Lat_old != 0 || Lon_old != 0)
					ProDistance = LatLonToDistKM(Lat_old,Lon_old,Lat_new,Lon_new);
				// Segments over 1 km between consecutive points are dropped as position jumps
				// rather than movement.
				if(ProDistance > 1)
					ProDistance = 0;
				Lat_old = Lat_new;
				Lon_old = Lon_new;
				// On the last point, Distance is raised to the summary distance times 1000 if it
				// is lower; that point's own update below still applies afterwards.
				if(i == SecondData.size()-1){
					if(Distance < ReadingData.getdistance()*1000){
						Distance = (int)(ReadingData.getdistance()*1000);
					}
				}
				// Points numbered 0..4 carry no recorded distance, so accumulate it from the coordinates
				if(SecondData.size() >= 5 && SecondData.get(0).getdistance() == 0 && SecondData.get(1).getdistance() == 1 && SecondData.get(2).getdistance() == 2 &&SecondData.get(3).getdistance() == 3
						&& SecondData.get(4).getdistance() == 4)
				{
					// Adds the segment length in metres, truncated, for example 0.0123 km adds 12.
					Distance += (int)(ProDistance*1000);
				}
				else
				{
					// A recorded value of -1 leaves Distance unchanged; other values are divided
					// by 10 and replace the running total.
					if(SecondData.get(i).getdistance() != -1)
						Distance = SecondData.get(i).getdistance()/10;
				}
				XY_chart_dataset distance_onedata;
				XY_chart_dataset speed_onedata;
				XY_chart_dataset pace_onedata;
				if(Prefs.getBoolean("Setting_Watch_Neutical", false)){
					// Speed is multiplied by 10 and truncated so one decimal survives in an int,
					// for example 18.52 km/h becomes 10 knots, stored as 100.
					distance_onedata = new XY_chart_dataset(i, (int)(Distance/KMtoNM));
					speed_onedata = new XY_chart_dataset(i, (int)((SecondData.get(i).getSpeed()/KMtoNM)*10));
					// Chart pace is in whole seconds per unit and is capped at 1200 by
					// SpeedToPaceSecond.
					pace_onedata = new XY_chart_dataset(i, SpeedToPaceSecond(SecondData.get(i).getSpeed()/KMtoNM));
				}
				else
				{
					if(Prefs.getBoolean("Setting_User_isMetric",true))
					{
						distance_onedata = new XY_chart_dataset(i, Distance);
						// Metric speed keeps one decimal as tenths, for example 12.34 km/h is
						// stored as 123.
						speed_onedata = new XY_chart_dataset(i, (int)(SecondData.get(i).getSpeed()*10));
						pace_onedata = new XY_chart_dataset(i, SpeedToPaceSecond(SecondData.get(i).getSpeed()));
					}
					else
					{
						distance_onedata = new XY_chart_dataset(i, (int)(Distance*KMtoMilemulti));
						speed_onedata = new XY_chart_dataset(i, (int)((SecondData.get(i).getSpeed()*10)*KMtoMilemulti));
						pace_onedata = new XY_chart_dataset(i, SpeedToPaceSecond(SecondData.get(i).getSpeed()*KMtoMilemulti));
					}
				}
				
				// Heart rate is charted as recorded, in every unit mode.
				XY_chart_dataset hr_onedata = new XY_chart_dataset(i, SecondData.get(i).getHeartRate());
				SpeedData.add(speed_onedata);
				HRData.add(hr_onedata);
				PaceData.add(pace_onedata);
				DistanceData.add(distance_onedata);
			}
			ArrayList<XY_chart_dataset> D_SpeedData = new ArrayList<XY_chart_dataset>();
			ArrayList<XY_chart_dataset> D_PaceData = new ArrayList<XY_chart_dataset>();
			ArrayList<XY_chart_dataset> D_DistanceData = new ArrayList<XY_chart_dataset>();
			ArrayList<XY_chart_dataset> D_HRData = new ArrayList<XY_chart_dataset>();
			// The stride keeps at most 150 chart points, for example 450 points give 450/150+1 =
			// 4, so indices 0, 4 … 448 and 113 points; 150 points give a stride of 2 and 75
			// points.
			int MaxPoint = 150;
			int Ptsep = (SpeedData.size())/MaxPoint + 1;
			// With no points the stride is 1 and the loop never runs, so the chart gets empty
			// datasets.
			for(int i = 0; i < SpeedData.size(); i += (1*Ptsep))
			{
				D_SpeedData.add(SpeedData.get(i));
				D_PaceData.add(PaceData.get(i));
				D_DistanceData.add(DistanceData.get(i));
				D_HRData.add(HRData.get(i));
			}	
			Data_Graph.setSpeedDataset(D_SpeedData);
			Data_Graph.setHRDataset(D_HRData);
			Data_Graph.setPaceDataset(D_PaceData);
			Data_Graph.setDistanceDataset(D_DistanceData);
			// Redraws once, after all four datasets and the display modes are in place.
			Data_Graph.ReDrawGraph();
			// Rebuilt even with no laps, so the previous session's rows go.
			try{
				FillLap();
			}
			catch(Exception ex){
				
			}		
	
		}else{
			// Null values blank the custom value views.
			Data_Speed.setValue(null, null);
	        Data_Calories.setValue(null,null);
	        Data_Distance.setValue(null,null);
	        Data_HeartRate_max.setValue(null,null);
	        Data_HeartRate.setValue(null,null); 
	        ((TextView)view.findViewById(R.id.display_data_title_duration)).setVisibility(View.INVISIBLE);
	        Data_Duration.setText(getString(R.string.data_title_duration_null));
		}
	}
	
	private void FillLap()
	{
		// Each row is a map keyed by the LAP_ strings that LapAdapter reads.
		ArrayList<HashMap<String, Object>> LapList = new ArrayList<HashMap<String,Object>>();
		ArrayList<BLEwatch_lap> LapSet = ReadingData.GetLap_Dataset();
		
		// Header units are set before the rows, and they follow the same nautical-then-metric
		// precedence as the values.
		if(Prefs.getBoolean("Setting_Watch_Neutical", false)){
			tv_LapDistanceUnit.setText(getString(R.string.data_lap_unit_nm));
			if(isDisplayPace){
				tv_LapSpeedPace.setText(getString(R.string.data_lap_title_pace));
				tv_LapSpeedUnit.setText(getString(R.string.data_lap_unit_pnm));
			}else{
				tv_LapSpeedPace.setText(getString(R.string.data_lap_title_speed));
				tv_LapSpeedUnit.setText(getString(R.string.data_lap_unit_knot));
			}
		}else{
			if(Prefs.getBoolean("Setting_User_isMetric", true)){
				tv_LapDistanceUnit.setText(getString(R.string.data_lap_unit_km));
				if(isDisplayPace){
					tv_LapSpeedPace.setText(getString(R.string.data_lap_title_pace));
					tv_LapSpeedUnit.setText(getString(R.string.data_lap_unit_pkm));
				}else{
					tv_LapSpeedPace.setText(getString(R.string.data_lap_title_speed));
					tv_LapSpeedUnit.setText(getString(R.string.data_lap_unit_kmh));
				}
			}else{
				tv_LapDistanceUnit.setText(getString(R.string.data_lap_unit_mi));
				if(isDisplayPace){
					tv_LapSpeedPace.setText(getString(R.string.data_lap_title_pace));
					tv_LapSpeedUnit.setText(getString(R.string.data_lap_unit_pmile));
				}else{
					tv_LapSpeedPace.setText(getString(R.string.data_lap_title_speed));
					tv_LapSpeedUnit.setText(getString(R.string.data_lap_unit_mph));
				}
			}
		}
		
		// A null or empty lap set leaves LapList empty, and the empty adapter clears the previous
		// rows.
		if(LapSet != null && LapSet.size() > 0){
			for(BLEwatch_lap oneData : LapSet){
				HashMap<String, Object> OneLap = new HashMap<String, Object>();
				OneLap.put("LAP_NUMBER", String.valueOf(oneData.getLap_Num()));
				if(Prefs.getBoolean("Setting_Watch_Neutical", false)){
					OneLap.put("LAP_DISTANCE", String.format("%.2f", oneData.getDistance()/KMtoNM));
					if(isDisplayPace){
						// The leading zero of the pace is removed, for example "06:00" shows as
						// "6:00"; the metric branch uses the lap's own getPace instead.
						OneLap.put("LAP_SPDPA", SpeedToPace(oneData.getSpeed()/KMtoNM).startsWith("0")?SpeedToPace(oneData.getSpeed()/KMtoNM).substring(1):SpeedToPace(oneData.getSpeed()/KMtoNM));
					}else{
						OneLap.put("LAP_SPDPA", String.format("%.1f", oneData.getSpeed()/KMtoNM));
					}
				}else{
					if(Prefs.getBoolean("Setting_User_isMetric", true)){
						OneLap.put("LAP_DISTANCE", String.format("%.2f", oneData.getDistance()));
						if(isDisplayPace){
							OneLap.put("LAP_SPDPA", oneData.getPace());
						}else{
							OneLap.put("LAP_SPDPA", String.format("%.1f", oneData.getSpeed()));
						}
					}else{
						OneLap.put("LAP_DISTANCE", String.format("%.2f", oneData.getDistance()*KMtoMilemulti));
						if(isDisplayPace){
							OneLap.put("LAP_SPDPA", SpeedToPace(oneData.getSpeed()*KMtoMilemulti));
						}else{
							OneLap.put("LAP_SPDPA", String.format("%.1f", oneData.getSpeed()*KMtoMilemulti));
						}
					}
				}
				// The pattern starts with a colon because the hour count is concatenated in front
				// of it.
				SimpleDateFormat sdf = new SimpleDateFormat(":mm:ss");
				Calendar Time = Calendar.getInstance();
		    	// Only the time of day matters here; the fixed midnight base plus the duration in
		    	// seconds, for example 4000 s, gives "1" + ":06:40".
		    	Time.set(2000,1,1,0,0,0);
		    	Time.add(Calendar.SECOND, oneData.getDuration());
				OneLap.put("LAP_DURATION", oneData.getDuration()/3600+sdf.format(Time.getTime()));
				// A negative calorie value is shown as "---".
				if(oneData.getCalories() < 0){
					OneLap.put("LAP_CALORIES", "---");
				}
				else{
					OneLap.put("LAP_CALORIES", String.valueOf(oneData.getCalories()));
				}
				// A heart rate of 0 is shown as "-".
				OneLap.put("LAP_HR", oneData.getHeartRate()==0?"-":String.valueOf(oneData.getHeartRate()));
				LapList.add(OneLap);
			}
		}
		LapAdapter LapListAdapter = new LapAdapter(getActivity(), 0,LapList);
		LapLisView.setAdapter(LapListAdapter);
		// Runs after setAdapter, so it works on the new rows.
		ListUtility.setListViewHeightBasedOnChildren(LapLisView);
	}
	
	/**
	 * Haversine great-circle distance in km using a 6373 km radius, for example 0.001 degrees of
	 * latitude gives about 0.111 km.
	 */
	private double LatLonToDistKM(double lat1, double lng1, double lat2, double lng2) {  
	    double earthRadius = 6373.0;//km  
	    double dLat = Math.toRadians(lat2 - lat1);  
	    double dLng = Math.toRadians(lng2 - lng1);  
	    double sindLat = Math.sin(dLat / 2);  
	    double sindLng = Math.sin(dLng / 2);  
	    double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)  
	            * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));  
	    // atan2 of the square roots turns the haversine term a into the central angle.
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));  
	    double dist = earthRadius * c;  
  
	    return dist;   
	    
	} 
	
	/**
	 * Converts a speed per hour into whole seconds per unit for the chart, using 3600/speed; for
	 * example 12 km/h gives 300 s.
	 */
	private static int SpeedToPaceSecond(double speed)
	{
		int result = 0;
		double Tempdata = 0;
		// Zero or negative speed returns 0 instead of dividing by zero.
		if(speed > 0){
			Tempdata = (1/(speed/60.0)*60);
			result = (int)Tempdata;
		}
		// Caps at 20 minutes, which any speed below 3 reaches, so slow points do not stretch the
		// chart.
		if(result > 1200){
			result = 1200;
		}
		return result;
	}
	
	/**
	 * Formats speed as "MM:SS" per unit. Tempdata is minutes times 100, so 11 km/h gives 545.45,
	 * which becomes 5 minutes and 45/100*60 = 27 seconds, shown as "05:27".
	 */
	private static String SpeedToPace(double speed)
	{
		String SPace = "";
		double Tempdata = (1/(speed/60.0)*100);
		if(speed == 0)
		{
			SPace = "00:00";
		}
		else
		{
			// Speeds below 3, including negative ones, are treated like 0 and end up as "--:--".
			if(speed < 3)
			{
				SPace = "00:00";
			}
			else
			{
				if((Tempdata/100.0) == 0)
				{
					SPace += "00:";
				}
				else
				{
					// The minutes are padded to two digits; with speed at least 3 they never
					// exceed 20.
					if((Tempdata/100.0) < 10)
					{
						SPace += "0";
					}
					SPace += (int)(Tempdata/100.0)+":";
				}
				double Calsecond;
				// Takes the fractional minutes as hundredths (0 to 99) and scales them to seconds,
				// so the result never exceeds 59.4 and rounds to at most 59.
				int second = ((int)Tempdata)%100;
				Calsecond = (second/100.0)*60;
				second = round(Calsecond);
				if(second < 10)
				{
					SPace += "0"+Integer.toString(second);
				}
				else
				{
					SPace += Integer.toString(second);
				}
			}
	     }
		 // Any zero pace is replaced by the "--:--" placeholder.
		 if(SPace.equals("0:00") || SPace.equals("00:00"))
		 {
				SPace = "--:--";
		 }
		 return SPace;
	}
	/**
	 * Rounds half away from zero, for example 2.5 gives 3, -2.5 gives -3 and 2.49 gives 2.
	 */
	private static int round(double d){
		double dAbs = Math.abs(d);
		int i = (int) dAbs;
		double result = dAbs - i;
		if(result<0.5){
			result = i;
		}else{
			result = i+1.0;
		}
		return (int) (d<0?-result:result);
	}
}
