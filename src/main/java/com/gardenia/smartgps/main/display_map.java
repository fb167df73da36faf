/*
 * Shows one recorded workout on an embedded Google map: the route as a red line with start and end
 * markers, plus a violet marker for each lap position. ReloadMap runs on every resume and reads
 * the current workout from the application object; if there is none, the map keeps whatever it
 * last showed. Three text tabs switch the map type. A lock icon turns panning on and off.
 * SetMapLock reads both Map_lock and MapShowWhite, so each tab handler sets MapShowWhite before
 * calling it.
 */
package com.gardenia.smartgps.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.data.BLEwatch_lap;
import com.gardenia.smartgps.data.BLEwatch_point;
import com.gardenia.smartgps.data.BLEwatch_summary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class display_map extends Fragment{

	private  static View view;
	private TextView map_hybird,map_stand,map_satellite;
	private SharedPreferences Prefs;
	private ImageView MapLock;
	/**
	 * MapShowWhite is true while hybrid or satellite imagery is chosen and selects the white lock
	 * icons; Map_lock true means scroll gestures are off.
	 */
	private boolean MapShowWhite = false,Map_lock = true;
	private GoogleMap gmap;
	private main_application BackgroundProcess;
	private BLEwatch_summary ReadingData = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A null container means the fragment has no place in a layout, so no view is built.
		if (container == null) {
			return null;
		}

		view = (LinearLayout) inflater.inflate(R.layout.display_map, container, false);

		Prefs = this.getActivity().getSharedPreferences(getString(R.string.app_prefs_name), Context.MODE_PRIVATE);
		MapShowWhite = false;
		// InitComp must run before InitAction because the click handlers are attached to the views
		// and map it looks up.
		InitComp();
		InitAction();

		return view;
	}

	private void InitComp()
	{
		BackgroundProcess = (main_application) getActivity().getApplicationContext(); 

		gmap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.main_display_map)).getMap();

		map_stand = (TextView) view.findViewById(R.id.display_map_map_standard);
		map_hybird = (TextView) view.findViewById(R.id.display_map_map_hybird);
		map_satellite = (TextView) view.findViewById(R.id.display_map_map_satellite);

		map_hybird.setPadding(20,0,20,0);
		map_stand.setPadding(20,0,20,0);
		map_satellite.setPadding(20,0,20,0);

		MapLock = (ImageView) view.findViewById(R.id.main_display_map_lock);

		// The map always starts locked on each new view, whatever it was before.
		Map_lock = true;
		SetMapLock(Map_lock);

		gmap.setMyLocationEnabled(false);
		gmap.getUiSettings().setZoomControlsEnabled(false);  // true to enable
		gmap.getUiSettings().setMyLocationButtonEnabled(false);
		gmap.getUiSettings().setRotateGesturesEnabled(false);
		gmap.getUiSettings().setMapToolbarEnabled(false);
	}

	@Override
	public void onResume()
	{
		ReloadMap();
		super.onResume();
	}

	/**
	 * Clears and redraws every overlay from the application's current workout, so a repeated call
	 * does not stack duplicate lines or markers.
	 */
	public void ReloadMap()
	{
		ReadingData = BackgroundProcess.getCurrentData();
		// With no current workout, nothing is cleared and the previous drawing stays.
		if (ReadingData != null)
		{
			gmap.clear();
			ArrayList<LatLng> LapLocation = new ArrayList<LatLng>(); 

			ArrayList<BLEwatch_point> data = ReadingData.GetPoint_Dataset();
			ArrayList<BLEwatch_lap> LapData = ReadingData.GetLap_Dataset();



			// Final so the one-shot camera listener below can read the same bounds later.
			final LatLngBounds.Builder bounds = new LatLngBounds.Builder();

			int MaxPoint = 300;

			ArrayList<LatLng> Route = new ArrayList<LatLng>(); 
			int stride = (data.size() / MaxPoint) + 1;
			for (int loop=0 ; loop < data.size() ; loop++)
			{
				// coordinates of 180 or more mark invalid points
				if ((data.get(loop).getLatitude() >= 180) || (data.get(loop).getLongitude() >= 180))
					continue;
				LatLng OneData = new LatLng(data.get(loop).getLatitude(),data.get(loop).getLongitude());
				Route.add(OneData);
			}

			// Lap positions are copied without the 180 filter; laps at exactly 0,0 are skipped
			// only when markers are placed.
			for (BLEwatch_lap oneData:LapData)
			{
				LatLng OnePt = new LatLng(oneData.getLatitude(), oneData.getLongitude());
				LapLocation.add(OnePt);
			}

			if (Route.size() > 0)
			{
				gmap.addPolyline(new PolylineOptions()
				.addAll(Route)
				.color(0xffe10f0f)
				.width(8));

				// Start is the first valid route point and end is the last; with a single valid
				// point, both markers sit on the same spot.
				gmap.addMarker(new MarkerOptions()
				.position(Route.get(0))
				.title(getString(R.string.map_marker_start))
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

				gmap.addMarker(new MarkerOptions()
				.position(Route.get(Route.size() - 1))
				.title(getString(R.string.map_marker_end)));

				for(LatLng MapR : Route)
				{
					bounds.include(MapR);
				}

				// Fitting the camera to bounds fails before the map has been laid out, so this
				// listener retries on the first camera change and then removes itself, leaving
				// later user pans untouched.
				gmap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						gmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 150));
						gmap.setOnCameraChangeListener(null);
					}
				});

				// Succeeds when the map already has a size; otherwise the exception is ignored and
				// the listener above does the fit.
				try {
					gmap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 150));
				}catch (Exception e)
				{

				}
			}

			Calendar timecal = Calendar.getInstance();
			if (LapLocation.size() > 0)
			{
				// The upper limit is one less than the lap count, so the final lap position gets
				// no marker.
				for (int loop=0 ; loop < LapLocation.size() - 1 ; loop++)
				{
					if ((LapLocation.get(loop).latitude == 0) && (LapLocation.get(loop).longitude == 0))
						continue;

					// The snippet shows hours from integer division, then minutes and seconds from
					// midnight of the start day plus the duration; for 3725 s that is 3725/3600 =
					// 1 and 01:02:05 formatted as "02:05", giving "1:02:05".
					timecal.setTimeInMillis(ReadingData.getStartTime());
					timecal.set(Calendar.HOUR_OF_DAY, 0);
					timecal.set(Calendar.MINUTE, 0);
					timecal.set(Calendar.SECOND, 0);
					timecal.add(Calendar.SECOND, LapData.get(loop).getDuration());			

					gmap.addMarker(new MarkerOptions()
					.position(LapLocation.get(loop))
					.title(getString(R.string.map_marker_lap) + " " + (loop + 1))
					.snippet((LapData.get(loop).getDuration()/3600)+":"+sdf_duration.format(timecal.getTime()))
					.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET)));
				}
			}
		}
	}

	/**
	 * Only minutes and seconds; hours are prefixed separately in the lap snippet.
	 */
	SimpleDateFormat sdf_duration = new SimpleDateFormat("mm:ss");

	private void InitAction()
	{
		// Toggles panning only; zoom and other gestures stay as InitComp set them.
		MapLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Map_lock = !Map_lock;
				SetMapLock(Map_lock);
			}
		});

		map_stand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			
				// The chosen tab gets the "on" background and the other two get "off"; all text
				// stays white.
				map_stand.setBackgroundResource(R.drawable.cs_map_switch_on);
				map_stand.setTextColor(Color.rgb(255,255,255));

				map_hybird.setBackgroundResource(R.drawable.cs_map_switch_off);
				map_hybird.setTextColor(Color.rgb(255,255,255));

				map_satellite.setBackgroundResource(R.drawable.cs_map_switch_off);
				map_satellite.setTextColor(Color.rgb(255,255,255));

				gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

				// Padding is reapplied after the background change, because a background drawable
				// can replace the view's padding with its own.
				map_hybird.setPadding(20,0,20,0);
				map_stand.setPadding(20,0,20,0);
				map_satellite.setPadding(20,0,20,0);
			
				// Standard map tiles are light, so the dark lock icons are used; hybrid and
				// satellite set this to true.
				MapShowWhite = false;
				SetMapLock(Map_lock);
			}
		});

		map_hybird.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				map_hybird.setBackgroundResource(R.drawable.cs_map_switch_on);
				map_hybird.setTextColor(Color.rgb(255,255,255));

				map_stand.setBackgroundResource(R.drawable.cs_map_switch_off);
				map_stand.setTextColor(Color.rgb(255,255,255));

				map_satellite.setBackgroundResource(R.drawable.cs_map_switch_off);
				map_satellite.setTextColor(Color.rgb(255,255,255));

				gmap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

				map_hybird.setPadding(20,0,20,0);
				map_stand.setPadding(20,0,20,0);
				map_satellite.setPadding(20,0,20,0);
			
				MapShowWhite = true;
				SetMapLock(Map_lock);
			}
		});

		map_satellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				map_satellite.setBackgroundResource(R.drawable.cs_map_switch_on);
				map_satellite.setTextColor(Color.rgb(255,255,255));

				map_stand.setBackgroundResource(R.drawable.cs_map_switch_off);
				map_stand.setTextColor(Color.rgb(255,255,255));

				map_hybird.setBackgroundResource(R.drawable.cs_map_switch_off);
				map_hybird.setTextColor(Color.rgb(255,255,255));

				gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

				map_hybird.setPadding(20,0,20,0);
				map_stand.setPadding(20,0,20,0);
				map_satellite.setPadding(20,0,20,0);
				
				MapShowWhite = true;
				SetMapLock(Map_lock);
			}
		});
	}

	/**
	 * True disables scroll gestures and shows a locked icon; false enables them. The icon colour
	 * follows MapShowWhite, and any failure leaves the state unchanged.
	 */
	private void SetMapLock(boolean sel)
	{
		try {
			if(sel == true)
			{
				if (MapShowWhite)
					MapLock.setBackgroundResource(R.drawable.map_lock_white);
				else
					MapLock.setBackgroundResource(R.drawable.map_lock);
				gmap.getUiSettings().setScrollGesturesEnabled(false);
			}else
			{
				if (MapShowWhite)
					MapLock.setBackgroundResource(R.drawable.map_unlock_white);
				else
					MapLock.setBackgroundResource(R.drawable.map_unlock);	
				gmap.getUiSettings().setScrollGesturesEnabled(true);
			}
		}catch (Exception e)
		{

		}
	}
}
