/*
 * Runs the app's main screen, which has a two-page pager (a data page and a map page), a left
 * sliding menu and a custom action bar with a menu button and a Bluetooth icon. A receiver for
 * "GPS_STATUS" broadcasts reads the "Data_Message" extra. From it, the screen shows transfer
 * progress in a banner that slides in and out, shows or hides the icon, and refreshes both pages
 * when the application holds no current data. onCreate fills the fields that the receiver,
 * onResume and the menu depend on before it registers the receiver, and onDestroy unregisters it.
 */
package com.gardenia.smartgps.main;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.ulity.SlidingMenuAdapter;
import com.gardenia.smartgps.ulity.ViewPager_Adapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class main_display extends FragmentActivity
{ 	
	private RelativeLayout	Layout_Received;
	private TextView 		Tv_Received;
	private ImageView 		Ble_Icon;
	/**
	 * Rows for the sliding menu: each map holds an int "Menu_Icon" (1 to 3) and a string
	 * "Menu_Title", and the list is handed to SlidingMenuAdapter.
	 */
	private ArrayList<HashMap<String, Object>> DataList;

    private DrawerLayout 			mDrawerLayout;
    private ListView 				mDrawerList;
    private ActionBarDrawerToggle 	mDrawerToggle;
    
    /**
     * Set from the application context in InitFragment; onResume and the receiver call it, so both
     * rely on InitFragment having run.
     */
    private main_application BackgroundProcess;
	private ViewPager_Adapter mPagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		setContentView(R.layout.viewpager); 
		
		// The order matters: InitFragment assigns the banner views, BackgroundProcess and
		// mPagerAdapter, and InitDrawer assigns mDrawerLayout, all before BroadcastRegister lets
		// broadcasts reach code that uses them.
		InitActionBar();
		InitFragment();
		InitDrawer();
		
		BroadcastRegister();
		
		super.onCreate(savedInstanceState);	   		
	}

	@Override
	protected void onResume() 
	{	
		
		// This runs on every resume, including the first after onCreate, so returning from
		// settings or profile repeats the connect call and the page refresh.
		BackgroundProcess.GPSWatch_ConnectDevice(false);
		
		// Any exception from the casts or refreshes is ignored, so the icon update below still
		// runs.
		try{
			((display_data)this.mPagerAdapter.getItem(0)).FillData();
			((display_map)this.mPagerAdapter.getItem(1)).ReloadMap();
		}catch(Exception Error){}
		showBleIcon(BackgroundProcess.getConnectStatus());		
		
		super.onResume();	      
	}	
	
	@Override
	protected void onDestroy() 
	{		
		BroadcastUnRegister();		
		super.onDestroy();      
	}
    
    //--------------------------------------------------------------------------

	private void showBleIcon(boolean show)
	{
		if(show)
			Ble_Icon.setVisibility(View.VISIBLE);
		else
			Ble_Icon.setVisibility(View.GONE);		
	}
	
	/**
	 * Updates the banner text on every record, but animates only on the first one. For count 1 of
	 * 40 the banner is hidden, and after 500 ms it slides in; for counts 2 to 40 only the text
	 * changes.
	 */
	private void RetrievingData(int count,int total)
	{	
		Tv_Received.setText(getString(R.string.main_data_receiving)+" "+count+" of "+total);
		
		if(count==1)
		{
			Layout_Received.setVisibility(View.INVISIBLE);

			Handler delay_s = new Handler();
			delay_s.postDelayed(new Runnable()
			{
				public void run()
				{
					// The y delta goes from the banner's height to 0, so the banner starts one
					// height below its place and rises into it over one second.
					TranslateAnimation animate = new TranslateAnimation(0,0,Layout_Received.getHeight(),0);
					animate.setDuration(1000);
					animate.setFillAfter(true);
					Layout_Received.startAnimation(animate);
					Layout_Received.setVisibility(View.VISIBLE);				
				}
			}, 500);
		}
	}
	
	/**
	 * A count of 0 leaves the banner and its text unchanged. Any other count shows the received
	 * total, then 3 s later slides the banner down by its height and marks it GONE.
	 */
	private void NumberOfDataReceived(int count)
	{	
		if(count!=0)
		{
			Tv_Received.setText(String.format(getString(R.string.main_data_received), String.valueOf(count)));

			Handler delay_e = new Handler();
			delay_e.postDelayed(new Runnable()
			{
				public void run()
				{
					TranslateAnimation animate = new TranslateAnimation(0,0,0,Layout_Received.getHeight());
					animate.setDuration(1000);
					animate.setFillAfter(true);
					Layout_Received.startAnimation(animate);
					Layout_Received.setVisibility(View.GONE);				
				}
			}, 3000);
		}
	}
	
	/**
	 * Hides the banner after one second whatever it shows; the receiver calls it on disconnect so
	 * a half-finished transfer banner does not stay on screen.
	 */
	private void NumberOfDataDismiss()
	{
		Handler delay_e = new Handler();
		delay_e.postDelayed(new Runnable()
		{
			public void run()
			{
				TranslateAnimation animate = new TranslateAnimation(0,0,0,Layout_Received.getHeight());
				animate.setDuration(1000);
				animate.setFillAfter(true);
				Layout_Received.startAnimation(animate);
				Layout_Received.setVisibility(View.GONE);				
			}
		}, 1000);
		
	}
    
	//=============================Fragment=======================================
	
	private void InitFragment()
	{
		BackgroundProcess	= (main_application)getApplicationContext();
		Layout_Received		= (RelativeLayout)findViewById(R.id.main_data_layout_received);
		// Drawable alpha runs from 0 to 255, so 220 leaves the banner background slightly
		// see-through.
		Layout_Received.getBackground().setAlpha(220);
		Tv_Received			= (TextView)findViewById(R.id.main_data_received);

		List<Fragment> fragments = new Vector<Fragment>();
		// Page order is fixed: index 0 is display_data and index 1 is display_map, and onResume
		// and the receiver cast getItem(0) and getItem(1) on that basis.
		fragments.add(Fragment.instantiate(this, display_data.class.getName()));
		fragments.add(Fragment.instantiate(this, display_map.class.getName()));
		mPagerAdapter	= new ViewPager_Adapter(getSupportFragmentManager(), fragments);
		
		ViewPager pager	= (ViewPager)super.findViewById(R.id.pager);
		pager.setAdapter(mPagerAdapter);
		// A limit of 4 is above the two pages, so neither page's fragment is dropped when it is
		// off screen.
		pager.setOffscreenPageLimit(4);		
	}
	//===============================Drawer=======================================
	
	private void InitDrawer()
	{
	    DataList = new ArrayList<HashMap<String, Object>>();
	    
	    HashMap<String, Object> oneData = new HashMap<String, Object>();
	    // The list positions 0, 1 and 2 built here are the cases handled in
	    // DrawerItemClickListener, so reordering rows changes which screen each opens.
	    oneData.put( "Menu_Icon",1);
	    oneData.put( "Menu_Title",getString(R.string.menu_list_home));
	    DataList.add(oneData);

	    HashMap<String, Object> oneData1 = new HashMap<String, Object>();
	    oneData1.put( "Menu_Icon",2);
	    oneData1.put( "Menu_Title",getString(R.string.menu_list_setting));
	    DataList.add(oneData1);

	    HashMap<String, Object> oneData2 = new HashMap<String, Object>();
	    oneData2.put( "Menu_Icon",3);
	    oneData2.put( "Menu_Title",getString(R.string.menu_list_profile));
	    DataList.add(oneData2);

	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
	    
	    // Widen the edge area that starts a drawer swipe
		try 
		{
		    // Reads the private drag helper and its edge size by reflection. If a field name does
		    // not exist in the library build, the exception is swallowed and the default edge
		    // stays.
		    Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
		    mDragger.setAccessible(true);
		    ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);
		 
		    Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
		    mEdgeSize.setAccessible(true);
		    int edge = mEdgeSize.getInt(draggerObj);
		 
		    // For example, a default edge of 20 px becomes 40 px.
		    mEdgeSize.setInt(draggerObj, edge * 2);
		} 
		catch (Exception e){}

	    mDrawerList = (ListView) findViewById(R.id.left_drawer);
	    mDrawerList.setAdapter(new SlidingMenuAdapter(this,0,DataList));
	    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

	    // Both overrides only call super, so the toggle behaves as the library default.
	    mDrawerToggle = new ActionBarDrawerToggle(
				this,
				mDrawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_open,
				R.string.drawer_close)
	    {
	    	public void onDrawerClosed(View view) 
	    	{super.onDrawerClosed(view);}

	    	public void onDrawerOpened(View drawerView)
	    	{super.onDrawerOpened(drawerView);}
	    };

	    // Items 1 and 2 in the menu replace this listener and later set it to null, so after
	    // either is used the toggle no longer receives drawer events.
	    mDrawerLayout.setDrawerListener(mDrawerToggle);
	    getActionBar().setDisplayHomeAsUpEnabled(false);        
	}
	
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Home only closes the menu. Settings and Profile install a one-shot listener, close
			// the drawer, and start their activity 150 ms after it finishes closing.
			switch(position)
			{
				case 0:
					mDrawerLayout.closeDrawers();      		
					break;	  	  
				case 1:
		      		 mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() 
				        {
							@Override
							public void onDrawerStateChanged(int newState){}
							
							@Override
							public void onDrawerSlide(View drawerView, float slideOffset){}
							
							@Override
							public void onDrawerOpened(View drawerView){}
							
							@Override
							public void onDrawerClosed(View drawerView)
							{
								Handler DelayOpen = new Handler();
								DelayOpen.postDelayed(new Runnable()
								{ 
								     public void run()
								     {
								          Intent Setting = new Intent(main_display.this,setting.class);
								          startActivity(Setting);
								     }
								}, 150);
								
								// Clearing the listener makes this close handler fire once, so a
								// later open and close of the menu does not launch settings again.
								mDrawerLayout.setDrawerListener(null);	
							}
				        });
					      mDrawerLayout.closeDrawer(mDrawerList);
					break;
				case 2:
						mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() 
					        {
								@Override
								public void onDrawerStateChanged(int newState){}
								
								@Override
								public void onDrawerSlide(View drawerView, float slideOffset){}
								
								@Override
								public void onDrawerOpened(View drawerView){}
								
								@Override
								public void onDrawerClosed(View drawerView)
								{
									Handler DelayOpen = new Handler();
									DelayOpen.postDelayed(new Runnable()
									{ 
									     public void run()
									     {
									          Intent Profile = new Intent(main_display.this,profile.class);
									          startActivity(Profile);
									     }
									}, 150);
									// Same one-shot clearing as for settings, so profile opens
									// only for this close.
									mDrawerLayout.setDrawerListener(null);
								}
					        });
						     mDrawerLayout.closeDrawer(mDrawerList);
					break;
			}
		}
	}
	
	//===============================Action=======================================
	
	private void InitActionBar()
	{
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setDisplayShowCustomEnabled(true);
		// The menu button and Bluetooth icon are looked up below from this custom title bar
		// layout.
		getActionBar().setCustomView(R.layout.custom_titlebar_datadisplay);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		Ble_Icon	=	(ImageView)findViewById(R.id.menubar_but_ble);		
		LinearLayout but_menu	=	(LinearLayout)findViewById(R.id.menubar_but_menu);
		
		but_menu.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// The menu button toggles the left drawer, reading mDrawerLayout at click time, so
				// InitDrawer must have run by then.
				if(mDrawerLayout.isDrawerOpen(Gravity.LEFT))
					mDrawerLayout.closeDrawers();
				else
					mDrawerLayout.openDrawer(Gravity.LEFT);
			}
        });        
	}
	
	//=======================Broadcast Receiver ===============================	
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            // "GPS_STATUS" is the only action in the filter, so other broadcasts are not delivered
            // here.
            if(action.equals("GPS_STATUS"))
            {
            	String data	=	intent.getStringExtra("Data_Message");
            	
            	// "Data_Message" selects the case: "Data_Receiving" carries count and size,
            	// "Finish_Received" carries size, and the connect and disconnect messages carry no
            	// numbers.
            	if(data.equals("Data_Receiving"))
            	{
            		int count	=	intent.getIntExtra("Data_Count",0);
            		int total	=	intent.getIntExtra("Data_Size",0);
                    
                    RetrievingData(count,total);
            	}
            	else if(data.equals("Finish_Received"))
                {
            		Log.d("Fila_GPS", "Check !");
                    int DataSize	=	intent.getIntExtra("Data_Size",0);
                    NumberOfDataReceived(DataSize);
					                    	
					// The latest workout is loaded and the pages refreshed only when the
					// application had no current data, so data already on screen is not replaced.
					if(BackgroundProcess.getCurrentData()==null)
					{
						BackgroundProcess.getLatestWorkout();
						((display_data)mPagerAdapter.getItem(0)).FillData();
						((display_map)mPagerAdapter.getItem(1)).ReloadMap();						
					}
                }
            	else if(data.equals("Device_Connected"))
                	showBleIcon(true);
                else if(data.equals("Device_Disconnected"))
                {
            		showBleIcon(false);
            		NumberOfDataDismiss();
                }
            }        		
        }
    };

    private void BroadcastRegister()
    {registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());}

	/**
	 * Exceptions are ignored, such as the one thrown when the receiver is not registered.
	 */
	private void BroadcastUnRegister()
	{
	    try
	    {unregisterReceiver(mGattUpdateReceiver);}
	    catch (Exception Error)
	    {}
	}
	
    /**
     * Built fresh on each call; only BroadcastRegister uses it.
     */
    private static IntentFilter makeGattUpdateIntentFilter()
    {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("GPS_STATUS");
        return intentFilter;
    }

}
