/*
 * Shows a splash layout, asks the application to load the latest workout, and after 3 s opens the
 * main screen and finishes itself. Back presses are ignored, so the timer or a destroy is the only
 * way out.
 */
package com.gardenia.smartgps.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gardenia.smart.gps.R;

import java.util.Timer;
import java.util.TimerTask;

public class opening_screen extends Activity
{
	private Timer StartCount			=	new Timer();
	private main_application BackgroundProcess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);
		
		BackgroundProcess					=	(main_application)getApplicationContext();
		BackgroundProcess.getLatestWorkout();
					
		// The task runs on the Timer's own thread, not the UI thread, and it starts the activity
		// and calls finish from there.
		StartCount.schedule(new TimerTask()
		{
			@Override
			public void run() 
			{
				Intent normalStart = new Intent(opening_screen.this,main_display.class);
				startActivity(normalStart);
				finish();				
			}
			
		}, 3000);
	}
	
	@Override
	public void onBackPressed() 
	{
		// Disabled the function
		return;
	}

	@Override
	protected void onResume()
	{
		super.onResume();					
	}	

	/**
	 * Ends the Timer thread, so a splash destroyed before it fires, as on rotation, starts no
	 * main screen.
	 */
	@Override
	protected void onDestroy()
	{
		StartCount.cancel();
		super.onDestroy();
	}
}
