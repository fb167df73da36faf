/*
 * Keeps the app-wide state for one BLE GPS watch. It scans for the watch and binds to its GATT
 * service, drives a command sequence through delayed characteristic writes, and decodes the
 * hex-text replies that arrive as broadcasts. Incoming data is routed by ReadingStatus, which each
 * request method sets when it sends its command, so the chain runs in this order: model query,
 * clock set, settings read, settings write, workout list, then one summary per workout not yet
 * stored. Decoded workouts, track points and laps go to DatabaseHandler, progress goes out as
 * GPS_STATUS broadcasts, and screens read stored history through the public workout methods.
 */
package com.gardenia.smartgps.main;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import com.gardenia.smart.gps.R;
import com.gardenia.smartgps.bluetooth.BluetoothLEService_GPSWatch;
import com.gardenia.smartgps.bluetooth.SampleGattAttributes;
import com.gardenia.smartgps.data.BLEwatch_lap;
import com.gardenia.smartgps.data.BLEwatch_point;
import com.gardenia.smartgps.data.BLEwatch_summary;
import com.gardenia.smartgps.data.DatabaseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class main_application extends Application
{	
	/**
	 * Factor applied to stored distances in getHistoryList when neither nautical nor metric
	 * display is chosen.
	 */
	private final double  KmToMile = 0.62150403977625860868843078590996;
	/**
	 * Divisor applied to stored distances for the nautical display, so a stored 10.00 is shown as
	 * 5.40.
	 */
	private final double  KMtoNM = 1.852;
	private SharedPreferences 	Prefs;
	private DatabaseHandler 	db;
	
	/*Summary Reading Data*/
	BLEwatch_summary 	ReadingData = null;
		
	/*Handler for Scanning Device*/
	private Handler     				mHandler;
	/**
	 * True while a pairing scan is running. It stops the disconnect handler from rebinding, and it
	 * makes SetDateTime save the found address instead of reading settings.
	 */
	private boolean 					GPS_Pairing = false;
	/**
	 * Set by GPSWatch_ConnectDevice. When true, the chain stops after the settings write instead
	 * of going on to fetch the workout list.
	 */
	private boolean 					GPS_GetSetting = false;
	/**
	 * Set by GPSWatch_DisconnectDevice so the disconnect broadcast does not rebind the service;
	 * cleared again by the next connect request.
	 */
	private boolean						GPS_StrongDisconnect = false;
	/**
	 * True only between a completed service discovery and the next disconnect;
	 * GPSWatch_ConnectDevice does not start a scan while it is set.
	 */
	private boolean						AlreadyConnected = false;
    /*Bluetooth Modulation*/
    private BluetoothAdapter 							mBluetoothAdapter = null;
    /**
     * Static so other classes can reach the bound service. It is null until onServiceConnected
     * runs, and every command method dereferences it.
     */
    public static BluetoothLEService_GPSWatch 			GPSWatch_mBluetoothLeService = null;
    
    private ArrayList<ArrayList<BluetoothGattCharacteristic>>   
    													mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    											    	
    /**
     * A pairing scan is stopped after this many milliseconds (20 s), whether or not a matching
     * watch was found.
     */
    private static final long 							SCAN_PERIOD_PAIRING = 20000;	  
    
    
    /**
     * Address of the watch to connect. It comes from preferences, or from the scan result during
     * pairing, and onServiceConnected reads it.
     */
    private String 	 								GPS_ConAdd;

    /*About Receiving*/
    private ArrayList<String>	BlewatchReceivedData;
    /**
     * One flag per workout listed by the watch, in list order. True means it is already in the
     * database or still running, so no summary is requested for it.
     */
    private ArrayList<Boolean>	BlewatchRecorded;
    /**
     * One-based list position of the workout being requested; it is moved past every entry of
     * BlewatchRecorded that is flagged true.
     */
    private int ReceivedNumber = 1;
    /**
     * Number of workout records parsed from the list reply; the summary loop stops once
     * ReceivedNumber passes it.
     */
    private int WorkoutNumber = 0;
    /**
     * Selects the parser for incoming data: 0 workout list, 1 summary, 2 model, 3 clock reply, 5
     * settings; 4 and 6 discard what arrives.
     */
    private int ReadingStatus = 0;
    /**
     * Next free slot in ReceivedInfo. The request methods reset it to 0 before the watch replies.
     */
    private int counter = 0;
    /**
     * Reassembled payload with one entry per byte, stored as a signed byte value in -128..127,
     * which is why readers mask with 0xff. Two 4096 entries mark the end, and no byte value can
     * equal them.
     */
    private int[] ReceivedInfo = new int[4096];
    /**
     * Cleared at each list reply and set when any record in it has an all-0xFF start time.
     */
    private boolean WorkoutNotEnd = false;
    /**
     * Progress number sent with Data_Receiving; it starts at 1 on each connect.
     */
    private int TotalReceived=1;
    /**
     * Becomes true once no unstored workout remains; isAllDataReceived reports it.
     */
    private boolean AllDataReceived = false;
    /**
     * Set when a settings send was asked for during a download. GetSummary sends the settings once
     * the last summary has arrived.
     */
    private boolean PendingSend = false;
    
    /*Version*/
    private String GPSWatch_Version = "";

    
    /*Write Settings*/
    private byte[] WatchConfig = new byte[224];
    /**
     * Hex text of the settings reply, gathered packet by packet with each packet's first two bytes
     * left out.
     */
    private String WatchConfig_S = "";
    /**
     * Settings packets built by GPSWatch_WriteSetting; WriteWatchInfo later puts a counter in
     * front of each one.
     */
    private ArrayList<byte[]>	SendingData = new ArrayList<byte[]>();
    /**
     * Next packet counter. It also sets each packet's send delay, at 300 ms per step.
     */
    private int SendingCounter = 1;
    /**
     * Counts the service discovery requests made since the last connect.
     */
    private int DiscoverCounter = 0;
    
	/*Broadcast Receiver*/
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() 
    {
        @SuppressLint("SimpleDateFormat")
		@SuppressWarnings("deprecation")
		@Override
        public void onReceive(Context context, Intent intent) 
        {	
            // Runs on the main thread for the four actions registered in
            // makeGattUpdateIntentFilter. Each branch either resets the session or routes the data
            // by ReadingStatus.
            final String action = intent.getAction();
            if ("com.fila.gps.bluetooth.le.GPSWatch.ACTION_GATT_CONNECTED".equals(action)) 
            {
            	Log.d("Fila_GPS", "BLE Watch Connected");
            	// A new link starts a new session, so the discovery count, progress counters and
            	// download flags return to their starting values.
            	DiscoverCounter = 0;
            	TotalReceived = 1;
        		// The direct scan callback binds on every matching advertisement, so scanning is
        		// stopped here, once the link is up.
        		mBluetoothAdapter.stopLeScan(BLE_GPS_mLeScanCallback_Direct);
        		WorkoutNumber = 0;
        		ReceivedNumber = 1;
        		AllDataReceived = false;
        		PendingSend = false;
            }
            else if ("com.fila.gps.bluetooth.le.GPSWatch.ACTION_GATT_DISCONNECTED".equals(action))
            { 		                
            	// unbindService throws if the connection is not bound, and the empty catch absorbs
            	// that.
            	Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLEService_GPSWatch.class);
                 
                try
                { unbindService(GPSWatch_mServiceConnection); } 
                catch (Exception ex) {}
                                
                // Rebinding makes onServiceConnected call connect on GPS_ConAdd again, which
                // reconnects automatically. This is skipped during pairing and after
                // GPSWatch_DisconnectDevice.
                if(!GPS_Pairing && !GPS_StrongDisconnect)
                { bindService(gattServiceIntent, GPSWatch_mServiceConnection, BIND_AUTO_CREATE); }	
                
                broadcastsend_GPS("Device_Disconnected");
                AlreadyConnected = false;
                // The parsers append to these lists, so they are replaced to keep a half-received
                // reply from being merged into the next session's data.
                BlewatchReceivedData = new ArrayList<String>();
            	BlewatchRecorded = new ArrayList<Boolean>();
            	ReceivedNumber = 1;
            	WorkoutNumber = 0;
            	ReadingStatus = 0;
            	counter = 0;
            }
            else if ("com.fila.gps.le.bluetooth.GPSWatch.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) 
            {
            	Log.d("Fila_GPS", "BLE Watch service discovered");
            	// The first discovery broadcast after connecting is always answered with another
            	// discovery; later ones are repeated only while the service list is still empty.
            	if(DiscoverCounter == 0)
            	{
            		GPSWatch_mBluetoothLeService.servicediscover();
                	DiscoverCounter++;
            	}
            	else if(GPSWatch_mBluetoothLeService.getSupportGattServices().size() == 0)
            	{
            		GPSWatch_mBluetoothLeService.servicediscover();
                	DiscoverCounter++;
            	}
            	else
            	{
            		Log.d("Fila_GPS", "BLE Watch Service Discovered");
                	// Starts the command chain; the model request switches ReadingStatus to 2.
                	GetModelInfo(GPSWatch_mBluetoothLeService.getSupportGattServices());
                	AlreadyConnected = true;
                	broadcastsend_GPS("Device_Connected");
            	}
            }
            else if ("com.aldi_project.fila.gps.le.GPSWatch.EXTRA_DATA".equals(action)) 
            {
            	// Each notification arrives as text with two hex digits and a space per byte, so
            	// byte n starts at character 3n.
            	String data=intent.getStringExtra("DATA_RECEIVED");
            	Log.d("Fila_GPS","Check Raw Data : "+data+"  RS :  "+ReadingStatus);
            	// Replies beginning with either of these two prefixes are dropped before dispatch,
            	// whatever the reading state.
            	if(data.startsWith("01 00 09 00 09 00 01 00 01 00 10 85"))
            	{
            		// Do nothing
            	}
            	else if(data.startsWith("01 00 09 00 09 00 01 00 01 00 10 83"))
            	{
            		// Do nothing
            	}
            	else
            	{
            		// ReadingStatus is set by whichever request was written last, so the parser
            		// chosen here has to match the command just sent.
            		if(ReadingStatus == 0)
                	{
                		GetInfoData(data);
                	}
                	else if(ReadingStatus == 1)
                	{
                		GetSummary(data);
                	}
                	else if(ReadingStatus ==2)
                	{
                		GetModel(data);
                	}
                	else if(ReadingStatus == 3)
                	{
                		SetDateTime(data);
                	}
                	else if(ReadingStatus == 4)
                	{	
                		// Do Nothing
                	}
                	else if(ReadingStatus == 5)
                	{	
                		WatchConfigDecode(data);
                	}
            	}
            }
        }
    };
    /*Service Connection*/
    private final ServiceConnection GPSWatch_mServiceConnection = new ServiceConnection() 
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) 
        {
        	// The service runs in this process, so its binder is cast straight to the local binder
        	// class.
        	GPSWatch_mBluetoothLeService = ((BluetoothLEService_GPSWatch.LocalBinder) service).getService();
            if (GPSWatch_mBluetoothLeService.initialize())
            {
            	// connect uses the address chosen by the scan or read from preferences; the result
            	// comes back later as a connection broadcast.
            	GPSWatch_mBluetoothLeService.connect(GPS_ConAdd);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) 
        {
        	// Android calls onServiceDisconnected only when the service's process is lost, not
        	// after unbindService.
        	GPSWatch_mBluetoothLeService.close();
        	GPSWatch_mBluetoothLeService = null;
        }
    };
    
    @Override
	public void onCreate() 
    { 	
    	super.onCreate(); 
    	db = new DatabaseHandler(this);
    	Prefs = getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
    	
    	// The receiver is registered before any BLE work starts, so no connection broadcast can
    	// arrive unheard.
    	BroadcastRegister();
    	
    	// The unique code is written once; later launches find it and keep it. DecodeBLEWatch
    	// stores it with every saved summary.
    	if(Prefs.getString("Setting_User_Unique_Code", "---").equals("---"))
    	{ Prefs.edit().putString("Setting_User_Unique_Code", getRandomHexString().toUpperCase()).commit();  }
    	
        // InitBLE must run before any scan or connect call, because those use mBluetoothAdapter
        // and mHandler.
        InitBLE();
	}
    
	/*Workout Operation*/
    public void DeleteWorkout(String Date)
	{	
		// The check is made before deleting because the current workout's start time is the key
		// being removed. If that workout was loaded, the newest remaining one replaces it.
		boolean DeleteCurrent = false;
		if(ReadingData.getStartTime_S().equals(Date))
		{ DeleteCurrent = true;} 
		
		db.DeleteGPSSummary(Date);
		
		if(DeleteCurrent)
		{getLatestWorkout();}
	}
    
    public void getLatestWorkout()
	{	
		// With no stored summaries, ReadingData is left as it was.
		if(db.ReadLastSummary() != null)
		{
			getDataFromUniqueCode(db.ReadLastSummary().getUniqueCode());
		}
	}
    
    public ArrayList<HashMap<String, String>> getHistoryList()
	{
		// Builds one map per stored summary, in the order ReadGPSAllSummary returns them, with
		// every value already formatted as display text.
		ArrayList<HashMap<String, String>> History_List = new ArrayList<HashMap<String, String>>();
	   	
		ArrayList<BLEwatch_summary> DB_AllData = db.ReadGPSAllSummary();
	   	
	   	// Start times are stored as yyyy-MM-dd HH:mm:ss text, the format DecodeBLEWatch builds.
	   	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HH:mm:ss");   
		SimpleDateFormat sdf_ddmm = new SimpleDateFormat("dd MMM yyyy"); 

		SimpleDateFormat sdf_MMddyy = new SimpleDateFormat("MM/dd/yyyy");  
		SimpleDateFormat sdf_date_hhmm = null;
		// The clock preference defaults to 24-hour; otherwise times look like 07:05PM.
		if(Prefs.getBoolean("Setting_User_24_Hour",true))
		{ sdf_date_hhmm = new SimpleDateFormat("HH:mm");   }
		else
		{	sdf_date_hhmm = new SimpleDateFormat("hh:mmaa");  }
		
		Calendar comparetime = Calendar.getInstance();
		Calendar durationtime = Calendar.getInstance();
		
		for(BLEwatch_summary data :DB_AllData)
	   	{
			HashMap<String, String> onedata = new HashMap<String, String>();
			// Resetting to midnight for each row lets the duration be added in seconds and printed
			// as a time of day. MONTH 1 is February, but only the time part is printed.
			durationtime.set(2001, 1, 1, 0, 0, 0);
			
			// The unique code is wrapped in marker strings so a caller can find it inside the
			// value.
			onedata.put("HRM_Histroy_Table","@#!"+data.getUniqueCode()+"!#@");
			
	 		try 
	 		{ comparetime.setTime(sdf.parse(data.getStartTime_S())); }
	 		catch (Exception e) {}
	 		
	 		onedata.put("HRM_Histroy_Date",sdf_ddmm.format(comparetime.getTime()));
			
			// An empty comment is sent as the literal text null. Stored comments have #@! wherever
			// a space is shown.
			if(data.getComment().equals(""))
			{ onedata.put("HRM_Histroy_Comment","null"); }
			else
			{ onedata.put("HRM_Histroy_Comment",data.getComment().replace("#@!", " ")); }
			
			onedata.put("HRM_Histroy_Time",sdf_date_hhmm.format(comparetime.getTime()));
			onedata.put("HRM_History_Data",sdf.format(comparetime.getTime()));
			
			// Example: 3725 seconds gives 01:02:05, which the check below shortens to 1:02:05.
			durationtime.add(Calendar.SECOND, data.getduration());
			
			if(sdf_hhmmss.format(durationtime.getTime()).startsWith("0"))
			{onedata.put("HRM_Histroy_Duration",sdf_hhmmss.format(durationtime.getTime()).substring(1));}
			else
			{onedata.put("HRM_Histroy_Duration",sdf_hhmmss.format(durationtime.getTime()));}
			
			onedata.put("HRM_Histroy_Type",String.valueOf(data.getType()));
			
			// Nautical takes precedence over metric. A stored 10.00 prints as 5.40 nautical, 10.00
			// metric, or 6.22 otherwise.
			if(Prefs.getBoolean("Setting_Watch_Neutical", false))
			{ onedata.put("HRM_Histroy_Distance", String.format("%.2f", data.getdistance()/KMtoNM));   }
	 		else if(Prefs.getBoolean("Setting_User_isMetric", true))
	 		{ onedata.put("HRM_Histroy_Distance", String.format("%.2f", data.getdistance()));   }
	 		else
	 		{ onedata.put("HRM_Histroy_Distance", String.format("%.2f", data.getdistance()*KmToMile));   }
			
			History_List.add(onedata);	 		
	   	}	   		

	   	return History_List;
	}
    
    public void getDataFromUniqueCode(String code)
	{
		ReadingData = db.ReadGPSDataset(code);
	}

	public BLEwatch_summary getCurrentData()
	{ return ReadingData;  }
	
	/*Last 8 characters of the Android ID*/
	private String getRandomHexString()
	{
		// Keeps the last 8 characters of ANDROID_ID, so the ID must have at least 8 characters.
		// onCreate uppercases the result before saving it.
		String UniqueCode = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return UniqueCode.substring(UniqueCode.length() - 8, UniqueCode.length());
	}
    
	/*Bluetooth Operation */
	public boolean getConnectStatus()
	{return AlreadyConnected;}
	    
	public void InitBLE()
	{
		// The handler is tied to the calling thread's looper, and every delayed BLE step below is
		// posted on handlers made the same way.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mHandler = new Handler();
	}
	
	public void GPS_ScanningDevice()
	{
		// Pairing mode: the disconnect handler will not rebind, and SetDateTime will save the
		// address found by the scan.
		GPS_GetSetting = false;
		GPS_Pairing = true;
		BLE_ScanGPS();
	}
	
    private void BLE_ScanGPS()
    {
    	// Loads the saved address. During pairing, the scan callback replaces it with the address
    	// of the device found.
    	GPS_ConAdd =  Prefs.getString("Setting_Watch_Device_ID", "---");
    	// Nothing happens when Bluetooth is off, and no broadcast tells the caller.
    	if(mBluetoothAdapter.isEnabled())
    	{  
    		// The timed stop is posted before the scan starts, and it runs whether or not a watch
    		// was found.
    		mHandler.postDelayed(new Runnable() 
    		{
                @Override
                public void run() 
                {	mBluetoothAdapter.stopLeScan(BLE_GPS_mLeScanCallback); }
            }, SCAN_PERIOD_PAIRING);
    	
            mBluetoothAdapter.startLeScan(BLE_GPS_mLeScanCallback);  
    	}
    }
    
    public void GPSWatch_ConnectDevice(boolean in_setting)
    {
    	// Clears pairing and strong-disconnect so that a later link drop rebinds automatically.
    	GPS_Pairing = false;
    	GPS_GetSetting = in_setting;
    	GPS_StrongDisconnect = false;
    	GPS_ConAdd =  Prefs.getString("Setting_Watch_Device_ID", "---");
    	
    	// No scan starts when Bluetooth is off, when no address is saved (the default ---), or
    	// while already connected. Otherwise the direct callback binds once the saved address is
    	// seen.
    	if(mBluetoothAdapter.isEnabled() && !GPS_ConAdd.equals("---") && !AlreadyConnected)
    	{ mBluetoothAdapter.startLeScan(BLE_GPS_mLeScanCallback_Direct); }
    }
    
    public void GPSWatch_DisconnectDevice()
    {
    	// Set first so a disconnect broadcast arriving after this call does not rebind the
    	// service.
    	GPS_StrongDisconnect = true;
    	try
        { mBluetoothAdapter.stopLeScan(BLE_GPS_mLeScanCallback_Direct); }   
    	catch(Exception ex)
        { }
    	
    	// close and unbind share one try, so if the service is null the unbind and the
    	// AlreadyConnected reset are both skipped.
    	try
    	{
    		GPSWatch_mBluetoothLeService.close();
    		unbindService(GPSWatch_mServiceConnection);
    		AlreadyConnected = false;	
    	}
    	catch(Exception ex)	{}

    }
    
    private void BroadcastRegister() 
    {
    	registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    private void GetInfoData(String data)
    {
    	// Packets are buffered until one starting with FF FF ends the reply; only then is the
    	// buffer parsed.
    	BlewatchReceivedData.add(data);
    
    	if(data.startsWith("FF FF"))
    	{
    		WorkoutNotEnd = false;
    		
    		// Bytes 6 and 7 of the first packet (characters 18 and 21) form a little-endian packet
    		// number: 02 00 becomes hex 0002, which is 2.
    		int PacketNumer = Integer.parseInt(""+BlewatchReceivedData.get(0).charAt(21)+
    	    		BlewatchReceivedData.get(0).charAt(22)+
    	    		BlewatchReceivedData.get(0).charAt(18)+
    	    		BlewatchReceivedData.get(0).charAt(19),16);
    		// Bytes 8 and 9 give the total number of packets in the same way.
    		int TotalPacketNumber = Integer.parseInt(""+BlewatchReceivedData.get(0).charAt(27)+
    	    		BlewatchReceivedData.get(0).charAt(28)+
    	    		BlewatchReceivedData.get(0).charAt(24)+
    	    		BlewatchReceivedData.get(0).charAt(25),16);
    		// Grows ReceivedInfo before copying so that the new bytes and the two end markers fit.
    		ensureReceivedInfoCapacity();
    		// The first packet's payload starts at byte 12 (character 36). Each value is cast to
    		// byte before storing, so 0xFF is kept as -1.
    		for(int j=0;j+36<BlewatchReceivedData.get(0).length(); j+=3)
    	    {
    	    	int intValue = Integer.parseInt(""+BlewatchReceivedData.get(0).charAt(j+36)+
    	    			BlewatchReceivedData.get(0).charAt(j+37),16);
    	    	ReceivedInfo[counter++]=(byte) intValue;	  	
    	    	
    	    }

    		// Later packets carry payload from byte 2, after a two-byte counter; the loop stops
    		// two characters short of the end of the string.
    		for(int i=1;i<BlewatchReceivedData.size(); i++)
    	    {
    	    	for(int j=0;j+6<BlewatchReceivedData.get(i).length()-2; j+=3)
    	    	{
    	    		int intValue = Integer.parseInt(""+BlewatchReceivedData.get(i).charAt(j+6)+
    	    				BlewatchReceivedData.get(i).charAt(j+7),16);
    	    		ReceivedInfo[counter++]=(byte) intValue;	  
    	    	}
    	    }
    	    
    		// The payload is parsed only when this reply is the last packet of the list. Otherwise
    		// the text buffer is cleared, and because counter is kept, the next reply appends to
    		// ReceivedInfo.
    		if(PacketNumer == TotalPacketNumber)
    	    {
    			
    			// Two 4096 entries close the list. No stored byte value can equal 4096, so the
    			// scan below stops exactly there.
    			ReceivedInfo[counter++]=4096;
    			ReceivedInfo[counter++]=4096;
    			// Get no of workout
    	    	String DateOfWorktout = "";
    	    	// Each workout record is 10 entries: three file index bytes, a workout index, then
    	    	// second, minute, hour, day, month and a two-digit year.
    	    	for(int i=0 ; i + 1 < ReceivedInfo.length;)
    	    	{
    	    		if(ReceivedInfo[i] == ReceivedInfo[i+1] && ReceivedInfo[i] == 4096)
    	    		{ break;  }
					else
    	    		{
    					try
						{
		    	    		// Builds yyyy-MM-dd HH:mm:ss text, padding single digits with a zero,
		    	    		// in the format DecodeBLEWatch stores, so AlreadyHaveData can look it
		    	    		// up.
		    	    		DateOfWorktout = "20"+(ReceivedInfo[i+9]<10?"0":"")+ReceivedInfo[i+9]+"-"+
		    				    					(ReceivedInfo[i+8]<10?"0":"")+ReceivedInfo[i+8]+"-"+
		    				    					(ReceivedInfo[i+7]<10?"0":"")+ReceivedInfo[i+7]+" "+
		    				    					(ReceivedInfo[i+6]<10?"0":"")+ReceivedInfo[i+6]+":"+
		    				    					(ReceivedInfo[i+5]<10?"0":"")+ReceivedInfo[i+5]+":"+
		    				    					(ReceivedInfo[i+4]<10?"0":"")+ReceivedInfo[i+4];
    	    	    		
		    	    	    int Workout_index = ReceivedInfo[i+3];
		    	    	    String File_index = Integer.toHexString(ReceivedInfo[i]|0x100).substring(1).toUpperCase()+" "+
							    			Integer.toHexString(ReceivedInfo[i+1]|0x100).substring(1).toUpperCase()+" "+
							    			Integer.toHexString(ReceivedInfo[i+2]|0x100).substring(1).toUpperCase();
		    	    	    // Masking turns a stored -1 back into 255, so this test detects a
		    	    	    // start time made entirely of 0xFF bytes.
		    	    	    if((ReceivedInfo[i+9]& 0xff) == 255 && (ReceivedInfo[i+8]& 0xff) == 255 &&
		    	    	    	(ReceivedInfo[i+7]& 0xff) == 255 && (ReceivedInfo[i+6]& 0xff) == 255 && 
		    	    	    	(ReceivedInfo[i+5]& 0xff) == 255 && (ReceivedInfo[i+4]& 0xff) == 255	)
		    	    	    {
			    	    		// Workout still running on the watch
			    	    		BlewatchRecorded.add(true);
			    	    		WorkoutNotEnd = true;
		    	    	    }
		    	    	    else
		    	    	    {
		    	    	    	// Otherwise the flag says whether a workout with this start-time
		    	    	    	// text is already in the database.
		    	    	    	BlewatchRecorded.add(AlreadyHaveData(DateOfWorktout));
		    	    	    }
		    	    	    // Only records that parse without an exception are counted; a record
		    	    	    // that throws adds no flag.
		    	    	    WorkoutNumber++;
						}
	    	    		catch(Exception ex)
	    	    		{}
    	    		}
					// Moves to the next 10-entry record even when the previous one threw.
					i+=10;
    	    	}
    	    		
    	    	// The summary parser is selected before the first summary request goes out.
    	    	ReadingStatus = 1;
    	    	
    	    	// Skips flagged workouts. With flags true, true, false, ReceivedNumber ends at 3;
    	    	// if every flag is true, it ends at size plus one.
    	    	while(ReceivedNumber <= BlewatchRecorded.size())
    	    	{ if(!BlewatchRecorded.get(ReceivedNumber-1)){break;}ReceivedNumber++; }
    	    	
    	    	if(ReceivedNumber<=BlewatchRecorded.size())
				{ 
    	    		// Reports the first download out of WorkoutNumber listed.
    	    		broadcastsend_GPS("Data_Receiving",1,WorkoutNumber);
    	    		GetWatchSummary(GPSWatch_mBluetoothLeService.getSupportGattServices(),ReceivedNumber); 
    	    	}
    	    	else
    	    	{ 
    	    		// Every listed workout is already stored or still running, so no summary is
    	    		// requested.
    	    		AllDataReceived = true;
    	    		Log.d("Fila_GPS","All data received? "+AllDataReceived);
    	    		
    	    		if(Prefs.getBoolean("Setting_Watch_Delete_All",false) && WorkoutNotEnd)
    	    		{
    	    			// Do Nothing...
    	    		}
    	    	}
    	    }
    	    else
    	    {
    	    	BlewatchReceivedData = new ArrayList<String>();
    	    }
    	}
    }
    
    private boolean AlreadyHaveData(String Date)
    {
    	return db.GPSWatch_checkDataBase(Date);
    }
    
    private void ensureReceivedInfoCapacity()
    {
    	// An upper bound: every three characters of a packet give at most one byte, plus one per
    	// packet for rounding and two for the end markers. With counter 0 and one 60-character
    	// packet, this is 23 slots.
    	int needed = counter + 2;
    	for(String s : BlewatchReceivedData)
    	{ needed += s.length()/3 + 1; }
    	// Arrays.copyOf keeps the bytes already stored, and the array only ever grows here.
    	if(needed > ReceivedInfo.length)
    	{ ReceivedInfo = Arrays.copyOf(ReceivedInfo, needed); }
    }
    
    private void GetSummary(String data)
    {
    	BlewatchReceivedData.add(data);
    	
    	if(data.startsWith("FF FF"))
    	{
    		int PacketNumer = Integer.parseInt(""+BlewatchReceivedData.get(0).charAt(21)+
    	    		BlewatchReceivedData.get(0).charAt(22)+
    	    		BlewatchReceivedData.get(0).charAt(18)+
    	    		BlewatchReceivedData.get(0).charAt(19),16);
    		int TotalPacketNumber = Integer.parseInt(""+BlewatchReceivedData.get(0).charAt(27)+
    	    		BlewatchReceivedData.get(0).charAt(28)+
    	    		BlewatchReceivedData.get(0).charAt(24)+
    	    		BlewatchReceivedData.get(0).charAt(25),16);
    		
    		// A summary's first packet starts a new 1024-entry array. counter was reset by
    		// GetWatchSummary, so the later packets of the same workout append to it.
    		if(PacketNumer==1)
    		{ ReceivedInfo = new int[1024]; }
    		ensureReceivedInfoCapacity();
    		for(int j=0;j+36<BlewatchReceivedData.get(0).length(); j+=3)
    	    {
    	    	int intValue = Integer.parseInt(""+BlewatchReceivedData.get(0).charAt(j+36)+
    	    			BlewatchReceivedData.get(0).charAt(j+37),16);
    	    	ReceivedInfo[counter++]=(byte) intValue;	  	
    	    
    	    }
    		
    		for(int i=1;i<BlewatchReceivedData.size(); i++)
    	    {
    	    	for(int j=0;j+6<BlewatchReceivedData.get(i).length()-2; j+=3)
    	    	{
    	    		int intValue = Integer.parseInt(""+BlewatchReceivedData.get(i).charAt(j+6)+
    	    				BlewatchReceivedData.get(i).charAt(j+7),16);
    	    		ReceivedInfo[counter++]=(byte) intValue;	  
    	    	}
    	    }
    	
    		// A summary is decoded only after its last packet; earlier replies just add their
    		// bytes.
    		if(PacketNumer == TotalPacketNumber)
    	    {
    			ReceivedInfo[counter++]=4096;
    			ReceivedInfo[counter++]=4096;
    			
    			// Decoding runs on its own thread so the database writes do not block the main
    			// thread. Any exception disconnects the watch, and One_Data_Decode_Finish is
    			// broadcast either way.
    			Thread Decode = new Thread(new Runnable()
	 	        {
	 	        	public void run()
	 		        {
	 			    	try 
	    	    		{
	    	    			DecodeBLEWatch(ReceivedInfo);
			
	    	    		} catch (Exception e1) 
	    	    		{
	    	    			GPSWatch_mBluetoothLeService.disconnect();
	    	    		} 
	 			    	broadcastsend_GPS("One_Data_Decode_Finish");
	 			    	
	 		        }
	 	        });

	 	        // start thread
	 	        Decode.start();
	 	        
    	    	// Requests the next unstored workout while this one decodes, skipping flagged
    	    	// entries in the same way as GetInfoData.
    	    	if(ReceivedNumber <= WorkoutNumber)
				{
	    	    	ReceivedNumber++;
	    	    	while(ReceivedNumber <= BlewatchRecorded.size())
	    	    	{ if(!BlewatchRecorded.get(ReceivedNumber-1)){break;}ReceivedNumber++; }
	    	    	
					if(ReceivedNumber<=WorkoutNumber)
					{ 
	    	    		// TotalReceived counts downloads in this session. Because of the
	    	    		// pre-increment, the second download reports 2.
	    	    		broadcastsend_GPS("Data_Receiving",++TotalReceived,WorkoutNumber);
						GetWatchSummary(GPSWatch_mBluetoothLeService.getSupportGattServices(),ReceivedNumber); 
					}
					else
					{
	    	    		// The last workout has been fetched, so a settings send deferred by
	    	    		// isAllDataReceived happens now.
	    	    		broadcastsend_GPS("Finish_Received",TotalReceived);
						AllDataReceived = true;
						Log.d("Fila_GPS","All data received? "+AllDataReceived);

						if(PendingSend)
						{ ChanegConfigSettingAndSend(); }
	    	    		
						if(Prefs.getBoolean("Setting_Watch_Delete_All",false))
						{ 
							Log.d("DebugMessage", "Clear All Commadnds");
						}
					}
				}
    	    }
    	    else
    	    {
    	    	BlewatchReceivedData = new ArrayList<String>();
    	    }
    	}
    }
    
    public boolean isAllDataReceived()
    {
    	// A false result also sets PendingSend, so GetSummary sends the settings once the last
    	// summary has arrived.
    	Log.d("Fila_GPS","All data received? "+AllDataReceived);
    	if(!AllDataReceived)
    	{PendingSend=true;}
    	return AllDataReceived;
    }
    
    private void GetModel(String Raw)
    {
    	BlewatchReceivedData.add(Raw);
    	
    	if(Raw.startsWith("FF FF"))
    	{
    		// Bytes 17 and 18 of the first packet are read as characters, so 0x31 and 0x35 give
    		// v1.5. ChanegConfigSettingAndSend and DecodeBLEWatch read this text back.
    		GPSWatch_Version = "v"+String.valueOf(Character.toChars(Integer.valueOf(BlewatchReceivedData.get(0).substring(51, 53), 16)))
								+"."+
								String.valueOf(Character.toChars(Integer.valueOf(BlewatchReceivedData.get(0).substring(54, 56), 16)));
    		Prefs.edit().putString("Setting_GPS_Device_Version",GPSWatch_Version).commit();
    		
    		// Joins the two digits, so v1.5 becomes 15.
    		int watchversion = Integer.valueOf(new StringBuilder(String.valueOf(GPSWatch_Version.substring(1, 2))).
    	    		append(GPSWatch_Version.substring(3, 4)).toString());
    		
    		// After 300 ms the watch clock is set; SetDateTimeInfo switches ReadingStatus to 3.
    		Handler Delay_0 = new Handler();
    	    Delay_0.postDelayed(new Runnable()
    	    {
    	    	@Override
    	        public void run() 
    	    	{ SetDateTimeInfo(GPSWatch_mBluetoothLeService.getSupportGattServices());	}	    	  
    	    }, 300);				    
    	}		
    }
    
	private void SetDateTime(String Raw)
    {
    	BlewatchReceivedData.add(Raw);
    	Log.d("Fila_GPS","Check Raw : "+Raw);
    	if(Raw.startsWith("FF FF"))
    	{
    		// Only a reply whose first packet starts with this prefix moves the chain on; any
    		// other reply leaves it waiting.
    		if(BlewatchReceivedData.get(0).startsWith("01 00 09 00 09 00 01 00 01 00 10"))
    		{
    	    	Handler Delay_0 = new Handler();
    	    	Delay_0.postDelayed(new Runnable()
    	    	{
    	    		@Override
    		        public void run() 
    	    		{
    	    			// In pairing mode the address is saved and pairing is reported as
    	    			// finished; otherwise the watch settings are read next.
    	    			if(GPS_Pairing && !GPS_GetSetting)
    	    			{
    	    				Prefs.edit().putString("Setting_Watch_Device_ID", GPS_ConAdd).commit();
    	    				broadcastsend_GPS("Finish_Pairing");
    	    			}
    	    			else
    	    			{    				
    	    				GetWatchSetting(GPSWatch_mBluetoothLeService.getSupportGattServices());
    	    			}	
    	    	    	    				    	  
    	    	    }
    	    	}, 300);				    
    		}
    	}
    }
    
    
    /**
     * Decodes one workout from an array in ReceivedInfo form. The header sits at index 4..41,
     * followed by lap records and a track whose layout depends on the watch version. It stores the
     * summary, points and laps through db.
     */
    public void DecodeBLEWatch(int[] Raw)
    {
    	@SuppressLint("SimpleDateFormat")
		Calendar StartTime = Calendar.getInstance();
		
    	@SuppressLint("SimpleDateFormat")
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
    	ArrayList<BLEwatch_point>Pointset = new ArrayList<BLEwatch_point>();
    	
    	
    	// The start time comes from entries 9 down to 4 (year, month, day, hour, minute, second),
    	// masked so that entries above 127 print as 128..255.
    	String StartTime_summary = "20"+((Raw[9]& 0xff)<10 ? "0" : "") + ((Raw[9]& 0xff))+"-"+
    	(((Raw[8]& 0xff)<10 ? "0" : ""))+(Raw[8]& 0xff)+"-" +(((Raw[7]& 0xff)<10 ? "0" :""))+ (Raw[7]& 0xff) +" "+
    	(((Raw[6]& 0xff)<10 ? "0" : ""))+(Raw[6]& 0xff)+":" +(((Raw[5]& 0xff)<10 ? "0" :""))+ (Raw[5]& 0xff) +":"+
    	(((Raw[4]& 0xff)<10 ? "0" : ""))+(Raw[4]& 0xff);
    	
    	int Duration_summary=0;
    	double Distance_summary=0;
    	int Distance_temp=0;
    	double AVSpd_temp=0;
    	double MaSpd_temp=0;
    	int AvHR_summary=0;
    	int MaHR_summary=0;
    	int AvCD_summary=0;
    	int Calories_summary = 0;

    	int MaHRTime_summary = 0;
    	int AvHRTime_summary = 0;
    	int MiHRTime_summary = 0;
    	int Lap_summary = 0;
    	int SportyType_summary=0;
    	
    	BLEwatch_summary BLEsummary;
    	
    	// If parsing fails, StartTime keeps the current time.
    	try
    	{
    		StartTime.setTime(sdf.parse(StartTime_summary));
    	}
    	catch(Exception e)
    	{}
    	
    	// Seconds, minutes and hours: 5, 30 and 1 give 5 + 1800 + 3600 = 5405 s.
    	Duration_summary = (Raw[10]& 0xff)+(Raw[11]& 0xff)*60+(Raw[12]& 0xff)*3600;
    	// Four little-endian bytes, scaled down twice: a raw 123456 becomes 1234 by integer
    	// division, then 12.34.
    	Distance_temp = ((Raw[13]& 0xff) + (Raw[14]& 0xff)*256 + (Raw[15]& 0xff)*256*256+ (Raw[16]& 0xff)*256*256*256)/100;
    	Distance_summary = Distance_temp/100.0;
    	// Little-endian average speed; the summary receives it divided by 10.
    	AVSpd_temp =(Raw[17]& 0xff) + (Raw[18]& 0xff)*256;
    	MaSpd_temp = (Raw[19]& 0xff) + (Raw[20]& 0xff)*256;
    	AvHR_summary = (Raw[21]& 0xff);

    	MaHR_summary =(Raw[22]& 0xff);
    	AvCD_summary = (Raw[23]& 0xff);
    	// Calories use four little-endian bytes, with no scaling.
    	Calories_summary = (Raw[24]& 0xff) + (Raw[25]& 0xff)*256 + (Raw[26]& 0xff)*256*256+(Raw[27]& 0xff)*256*256*256;

    	// Each heart-rate zone time is seconds, minutes and hours, like the duration.
    	MiHRTime_summary = (Raw[28]& 0xff) + (Raw[29]& 0xff)*60 + (Raw[30]& 0xff)*60*60;
    	AvHRTime_summary = (Raw[31]& 0xff) + (Raw[32]& 0xff)*60 + (Raw[33]& 0xff)*60*60;
    	MaHRTime_summary = (Raw[34]& 0xff) + (Raw[35]& 0xff)*60 + (Raw[36]& 0xff)*60*60;
    	
    	int Temperature_Summary = (Raw[37]& 0xff) + (Raw[38]& 0xff)*256;
    	Lap_summary = (Raw[39]& 0xff);
    	SportyType_summary = (Raw[40]& 0xff);
    	
    	int Performance_index = Raw[41]& 0xff;
    	
    	int type;
    	// Maps the watch's sport code to the type stored with the summary; any code above 3
    	// becomes -2.
    	if(SportyType_summary == 0)
    	{ type = 21; }
    	else if(SportyType_summary == 1)
    	{ type = 6; }
    	else if(SportyType_summary == 2)
    	{ type = 12; }
    	else if(SportyType_summary == 3)
    	{ type = -1; }
    	else
    	{ type = -2; }
    	
    	int Current_Lat =0;
    	int Current_Long = 0;
    	int Altitude_ave=0;
    	int GPS_HR=0;
    	int GPS_SPD=0;
    	int GPS_Distance=0;
    	
    	// Average speed is passed as raw/10, so a raw 125 becomes 12.5.
    	BLEsummary =  new BLEwatch_summary(type, StartTime.getTimeInMillis(),StartTime_summary, Distance_summary, AVSpd_temp/10,
    			Duration_summary,Calories_summary, AvHR_summary, MaHR_summary, 
    			AvHRTime_summary,MaHRTime_summary,MiHRTime_summary, null,this.GPSWatch_Version);	
    	// The summary is saved first, tagged with the unique code from onCreate. The points and
    	// laps below are stored under the same start-time text.
    	db.CreateGPSWatchSummary(BLEsummary, Prefs.getString("Setting_User_Unique_Code", "---"));
    	
    	// Reads the version text vX.Y as the number XY, so v1.5 gives 15. Version 15 and newer use
    	// 20-byte lap records at index 44; older ones use 21-byte records at 42.
    	int watchversion = Integer.valueOf(new StringBuilder(String.valueOf(GPSWatch_Version.substring(1, 2))).
    	    		append(GPSWatch_Version.substring(3, 4)).toString());
    	
    	if(watchversion >= 15)
    	{
    		// Track data follows the lap records, so with 3 laps it starts at 44 + 60 = 104.
    		int offset = 44+Lap_summary*20;
    		BLEwatch_point onepoint;
    		int TotalDistance=0;
    		
    		Calendar WKCal = Calendar.getInstance();
    		
    		SimpleDateFormat sdf_hhmmss = new SimpleDateFormat("HH:mm:ss");
    		
    		boolean WKStart = false;
    		try
    		{
    			WKCal.set(2000, 1, 1, 0, 0, 0);
    			// Records are read until a 0x82 tag. An index past the array end throws and is
    			// caught below, and the points gathered so far are kept.
    			while((Raw[offset]& 0xff)!=0x82)
    			{
    				// Tag 0x80 is a complete 20-byte record with its own time, absolute position,
    				// heart rate, speed and distance.
    				if((Raw[offset]& 0xff) == 0x80 )
    				{   
    					int LastYear = (Raw[offset+1]& 0xff)+2000;
    					int LastMonth = (Raw[offset+2]& 0xff);
    					int LastDay = (Raw[offset+3]& 0xff);
    					int LastHour = (Raw[offset+4]& 0xff);
    					int LastMinute = (Raw[offset+5]& 0xff);
    					int LastSecond = (Raw[offset+6]& 0xff);
    					
    					if(!WKStart)
    					{ 
    						WKStart = true;
    						WKCal.set(LastYear, LastMonth,LastDay ,LastHour, LastMinute, LastSecond); 
    					}

    					// Little-endian position in units of 1e-7. The top byte is left unmasked,
    					// so a negative coordinate keeps its sign.
    					Current_Lat = (Raw[offset+7]& 0xff)+(Raw[offset+8]& 0xff)*256+(Raw[offset+9]& 0xff)*256*256+Raw[offset+10]*256*256*256;
    					Current_Long = (Raw[offset+11]& 0xff)+(Raw[offset+12]& 0xff)*256+(Raw[offset+13]& 0xff)*256*256+Raw[offset+14]*256*256*256;
    					Altitude_ave = (Raw[offset+9]& 0xff)+(Raw[offset+10]& 0xff)*256;
    					GPS_HR = Raw[offset+15]& 0xff;
    					GPS_SPD = (Raw[offset+16]& 0xff)+(Raw[offset+17]& 0xff)*256;
    					GPS_Distance = (Raw[offset+18]& 0xff)+(Raw[offset+19]& 0xff)*256;
    					// Distances are summed so that each point carries the running total.
    					TotalDistance += GPS_Distance;
    					
    					offset+=20;
    					onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
    							Current_Long / 10000000.0,
    							GPS_HR,Altitude_ave);
    					
    					// Speed is stored in hundredths, so 1250 becomes 12.5.
    					onepoint.setSpeed(((double)GPS_SPD) / 100);
    			
    					onepoint.setDistance(TotalDistance);
    					
    					// A complete record is added once; the other record types below each add
    					// four copies.
    					Pointset.add(onepoint);
    					WKCal.add(Calendar.SECOND, 4);
    				}
    				else if((Raw[offset]& 0xff) == 0x84 )
    				{   
    					// Tag 0x84 is a 14-byte position record without time; the altitude is
    					// carried over from the last 0x80 record.
    					Current_Lat = (Raw[offset+1]& 0xff)+(Raw[offset+2]& 0xff)*256+(Raw[offset+3]& 0xff)*256*256+Raw[offset+4]*256*256*256;
    					Current_Long = (Raw[offset+5]& 0xff)+(Raw[offset+6]& 0xff)*256+(Raw[offset+7]& 0xff)*256*256+Raw[offset+8]*256*256*256;
    					GPS_HR = Raw[offset+9]& 0xff;
    					GPS_SPD = (Raw[offset+10]& 0xff)+(Raw[offset+11]& 0xff)*256;
    					GPS_Distance = (Raw[offset+12]& 0xff)+(Raw[offset+13]& 0xff)*256;
    					
    					TotalDistance += GPS_Distance;
    					
    					offset+=14;
    					
    					onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
    							Current_Long / 10000000.0,
    							GPS_HR,Altitude_ave);
    					onepoint.setSpeed(((double)GPS_SPD) / 100);
    					onepoint.setDistance(TotalDistance);
    					
    					// The four copies match the 4-second step added to WKCal, so list
    					// positions can be read as seconds, as the older lap code does with
    					// Pointset.get(duration).
    					for(int mm = 0 ; mm<4 ;mm++)
        				{
	        				Pointset.add(onepoint);
        				}
    					WKCal.add(Calendar.SECOND, 4);
    				}
    				else if ((Raw[offset]& 0xff) == 0x81 )
    				{	
    					GPS_HR=0;
    					// Tag 0x81 repeats the last position Repeat times, four copies each, with
    					// heart rate 0. Repeat 3 adds 12 entries.
    					int Repeat = (Raw[offset+1]& 0xff)+(Raw[offset+2]& 0xff)*256;
    					
    					for (int nu = 0; nu < Repeat; nu++)
    					{
    						onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
		        					Current_Long / 10000000.0,
		        					GPS_HR, Altitude_ave);
		        					onepoint.setSpeed(((double)GPS_SPD) / 100);
		        			
			    			for(int number = 0 ; number <4; number++)
							{
			        			Pointset.add(onepoint);	
							}
			    			WKCal.add(Calendar.SECOND, 4);
    					}

						offset+=3;
    					// 200 x 10^7 still fits in an int. 200 is beyond any latitude, and the lap
    					// code swaps such positions for the first lap's.
    					Current_Lat = 200*10000000;
    					Current_Long = 200*10000000;
    					Altitude_ave=0;
    				}
    				else if ((Raw[offset]& 0xff) == 0x83 )
    				{
    					// Tag 0x83 carries only a heart rate; its point gets the 200 position and
    					// the last speed.
    					GPS_HR = Raw[offset+1]& 0xff;
						Current_Lat = 200*10000000;
    					Current_Long = 200*10000000;
    					Altitude_ave=0;
    					offset+=2;

    					onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
            					Current_Long / 10000000.0,
            					GPS_HR, Altitude_ave);
            			
    					onepoint.setSpeed(((double)GPS_SPD) / 100);

    					for(int num = 0 ; num < 4;num++)
    					{
	            			Pointset.add(onepoint);	    						
    					}
    					WKCal.add(Calendar.SECOND, 4);
    				}
    				else
    				{
		    			// Any other first byte starts a 7-byte delta record. Its two signed
		    			// entries move the position, so -3 lowers the latitude by 3e-7.
		    			Current_Lat += Raw[offset];
		    			Current_Long += Raw[offset+1];
		    			
		    			GPS_HR = Raw[offset+2]& 0xff;
		    			GPS_SPD = (Raw[offset+3]& 0xff)+(Raw[offset+4]& 0xff)*256;
		    			GPS_Distance = (Raw[offset+5]& 0xff)+(Raw[offset+6]& 0xff)*256;
		
		    			onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
		    					Current_Long / 10000000.0,
		    					GPS_HR, Altitude_ave);
		    			onepoint.setSpeed(((double)GPS_SPD) / 100);

		    			TotalDistance += GPS_Distance;
		    			onepoint.setDistance(TotalDistance);
		    			
		    			for(int num = 0 ; num < 4;num++)
    					{
		        			Pointset.add(onepoint);	    						
    					}
		    			offset+=7;
		    			WKCal.add(Calendar.SECOND, 4);
    				}
    			}

    		}
    		catch(Exception e2)
    		{ Log.d("Fila-GPS", "Check "+StartTime_summary); e2.printStackTrace();}
    		
    		// Points are stored even when the loop ended on an exception.
    		db.CreateGPSSecondData(Pointset,StartTime_summary,true);
    		
        	// Create Lap Data
    		int Lap_split_hh = 0;
    		int Lap_split_mm = 0;
    		int Lap_split_ss = 0;
    		double Lap_Distance = 0;
    		int Lap_Distance_temp = 0;
    		double Lap_AvSpd = 0;
    		int Lap_AvSpd_temp = 0;
    		int Lap_AvHR = 0;
    		int Lap_Calories = 0;
    		
    		int tempduration =0;
    		int duration = 0;
    		
    		BLEwatch_lap BLELap;
    		
    		double Last_Lat = 0;
    		double Last_Lon = 0;
    		
    		int TotalCalories = 0;
    		double First_Lat = 0;
    		double First_Lon = 0;
        	// Each 20-byte lap record holds a cumulative split time, distance, average speed,
        	// heart rate, cumulative calories and an end position.
        	for(int i = 0 ; i <Lap_summary ;i++)
        	{
        		Lap_split_hh = (Raw[44+i*20]& 0xff);
        		Lap_split_mm = (Raw[45+i*20]& 0xff);
        		Lap_split_ss = (Raw[46+i*20]& 0xff);
        		
        		Lap_Distance_temp = (Raw[47+i*20]& 0xff)+(Raw[48+i*20]& 0xff)*256+(Raw[49+i*20]& 0xff)*256*256+(Raw[50+i*20]& 0xff)*256*256*256;
        		// A raw 123456 gives 12.3456.
        		Lap_Distance = Lap_Distance_temp/100.0/100.0;
        		
        		Lap_AvSpd_temp = (Raw[51+i*20]& 0xff)+(Raw[52+i*20]& 0xff)*256;
        		Lap_AvSpd = Lap_AvSpd_temp /10.0;

        		Lap_AvHR = (Raw[53+i*20]& 0xff);
        		
        		Lap_Calories = (Raw[54+i*20]& 0xff)+(Raw[55+i*20]& 0xff)*256; 
        		
        		// End position as four little-endian bytes in units of 1e-7.
        		Last_Lat = (double)((Raw[56+i*20]& 0xff)+(Raw[57+i*20]& 0xff)*256+(Raw[58+i*20]& 0xff)*256*256+(Raw[59+i*20]& 0xff)*256*256*256);
        		
        		Last_Lon = (double)((Raw[60+i*20]& 0xff)+(Raw[61+i*20]& 0xff)*256+(Raw[62+i*20]& 0xff)*256*256+(Raw[63+i*20]& 0xff)*256*256*256);

        		// Split times are cumulative. The first lap's duration is its split, and each
        		// later lap subtracts the previous split.
        		if(i==0)
        		{
        			duration = Lap_split_mm*60+Lap_split_ss+Lap_split_hh*60*60;
        			
        			BLELap= new BLEwatch_lap(StartTime_summary,
        					i+1, /*Lap No*/
        					Lap_Distance, /*Distance*/
        					duration , /*Duration*/
        					Lap_AvSpd, /*Speed Average*/
        					SpeedToPace(Lap_AvSpd), /*Pace*/
        					Last_Lat/10000000.0,
        					Last_Lon/10000000.0,
        					Lap_Calories, /*Calories*/
        					Lap_AvHR); /*Average Heart Rate*/
        			// The first lap's position is kept as the fallback for later laps that carry
        			// the 200 position.
        			First_Lat = Last_Lat;
        			First_Lon = Last_Lon;
        			TotalCalories = Lap_Calories;
        			
        			db.CreateGPSLapData(BLELap);
        			
        		}
        		else
        		{
        			// With splits 0:05:00 and 0:11:30, the values are 300 and 690, so the second
        			// lap lasts 390 s. Calories are differenced the same way.
        			tempduration = Lap_split_mm*60+Lap_split_ss+Lap_split_hh*60*60;
        			BLELap= new BLEwatch_lap(StartTime_summary,
        					i+1, /*Lap No*/
        					Lap_Distance, /*Distance*/
        					tempduration-duration, /*Duration*/
        					Lap_AvSpd, /*Speed Average*/
        					SpeedToPace(Lap_AvSpd), /*Pace*/
        					(Last_Lat/10000000>=200?First_Lat/10000000.0:Last_Lat/10000000.0),
        					(Last_Lon/10000000>=200?First_Lon/10000000.0:Last_Lon/10000000.0),
        					Lap_Calories-TotalCalories, /*Calories*/
        					Lap_AvHR); /*Average Heart Rate*/
        			TotalCalories = Lap_Calories;
        			db.CreateGPSLapData(BLELap);
        			duration = tempduration;
        		}
        	}	
    	}
    	else
    	{
    		try
        	{
        		// Older layout: 21-byte laps from index 42, so the track starts at 42 + 21 x laps.
        		int offset = 42+Lap_summary*21;
        		BLEwatch_point onepoint;
        		
        		while((Raw[offset]& 0xff)!=0x82)
        		{
        			if((Raw[offset]& 0xff) == 0x80 )
        			{   

        				// All four bytes are masked here, but a top byte above 127 still gives a
        				// negative int, because the product wraps in int arithmetic.
        				Current_Lat = (Raw[offset+1]& 0xff)+(Raw[offset+2]& 0xff)*256+(Raw[offset+3]& 0xff)*256*256+(Raw[offset+4]& 0xff)*256*256*256;
        				Current_Long = (Raw[offset+5]& 0xff)+(Raw[offset+6]& 0xff)*256+(Raw[offset+7]& 0xff)*256*256+(Raw[offset+8]& 0xff)*256*256*256;
        				
        				// In this layout, tag 0x80 is 12 bytes: position, altitude and heart rate,
        				// with no speed or distance.
        				Altitude_ave = (Raw[offset+9]& 0xff)+(Raw[offset+10]& 0xff)*256;
        				GPS_HR = Raw[offset+11]& 0xff;

        				offset+=12;
        				
   
        				onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
        						Current_Long / 10000000.0,
        						GPS_HR, Altitude_ave);
        				
	        			for(int number = 0 ; number <4; number++)
	        			{	Pointset.add(onepoint); }
        			}
        			else if ((Raw[offset]& 0xff) == 0x81 )
        			{	
        				GPS_HR=0;
        				// Repeats the last position as in the newer layout, but the points carry
        				// no speed.
        				int Repeat = (Raw[offset+1]& 0xff)+(Raw[offset+2]& 0xff)*256;
        				
        				for (int nu = 0; nu < Repeat; nu++)
        				{
        					onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
		        					Current_Long / 10000000.0,
		        					GPS_HR, Altitude_ave);
	    			
			    			for(int number = 0 ; number <4; number++)
							{	Pointset.add(onepoint);	}
        				}

						offset+=3;
        				Current_Lat = 200*10000000;
        				Current_Long = 200*10000000;
        				Altitude_ave=0;
        			}
        			else if ((Raw[offset]& 0xff) == 0x83 )
        			{
        				GPS_HR = Raw[offset+1]& 0xff;
						Current_Lat = 200*10000000;
        				Current_Long = 200*10000000;
        				Altitude_ave=0;
        				offset+=2;
        				
        				
        				onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
            					Current_Long / 10000000.0,
            					GPS_HR, Altitude_ave);
        				for(int number = 0 ; number <4; number++)
						{	Pointset.add(onepoint);	}
        			}
        			else
        			{
		    			// Delta record: 3 bytes, or 4 when bit 6 of the third byte is set and a
		    			// heart rate byte follows.
		    			Current_Lat += Raw[offset];
		    			Current_Long += Raw[offset+1];
		    			
		    			// Example: 0x45 has bit 6 set, so a heart rate follows. Its low five bits
		    			// give 5 and bit 5 is clear, so the altitude rises by 5.
		    			if((Raw[offset+2]&0x7F) >= 64)
		    			{
		    				int Temp_Altitude = Raw[offset+2]&0x1F;
		    				boolean Altitude_Sign;
		    				
		    				if((Raw[offset+2]&0x20)==0)
		    					Altitude_Sign = true;
		    				else
		    					Altitude_Sign = false;
		    				if (Altitude_Sign)
		    					Altitude_ave+=Temp_Altitude;
		    				else
		    					Altitude_ave-=Temp_Altitude;

		    				GPS_HR = Raw[offset+3]& 0xff;
		    				offset+=4;
		    			}
		    			else
		    			{
		    				int Temp_Altitude = Raw[offset+2]&0x1F;
		    				boolean Altitude_Sign;
		    				
		    				if((Raw[offset+2]&0x20)==0)
		    					Altitude_Sign = true;
		    				else
		    					Altitude_Sign = false;
		    				if (Altitude_Sign)
		    					Altitude_ave+=Temp_Altitude;
		    				else
		    					Altitude_ave-=Temp_Altitude;
		    				
		    				offset+=3;
		    			}
		    			
		    			onepoint = new BLEwatch_point(Current_Lat / 10000000.0,
		    					Current_Long / 10000000.0,
		    					GPS_HR, Altitude_ave);
		    			
		    			for(int number = 0 ; number <4; number++)
						{	Pointset.add(onepoint);	}
        			}
        		}
        	}
        	catch(Exception e2)
        	{ Log.d("DebugMessage", "Check "+StartTime_summary); }
        	
        	// Stored with the two-argument overload, unlike the newer layout.
        	db.CreateGPSSecondData(Pointset,StartTime_summary);
        	
        	// Create Lap Data
    		int Lap_split_hh = 0;
    		int Lap_split_mm = 0;
    		int Lap_split_ss = 0;
    		double Lap_Distance = 0;
    		int Lap_Distance_temp = 0;
    		int Lap_Code_46 = 0;
    		double Lap_AvSpd_Scaled = 0;
    		int Lap_AvSpd_temp = 0;
    		double Lap_MaSpd_Scaled = 0;
    		int Lap_MaSpd_temp = 0;
    		int Lap_AvHR = 0;
    		int Lap_Calories = 0;
    		int Lap_Unknown_55 = 0;
    		int Lap_Unknown_56 = 0;
    		int Lap_Unknown_61 = 0;
    		
    		int tempduration =0;
    		int duration = 0;
    		
    		BLEwatch_lap BLELap;
        	// Lap i is read from 42 + 21 x i.
        	for(int i = 0 ; i <Lap_summary ;i++)
        	{
        		Lap_split_hh = (Raw[42+i*21]& 0xff);
        		Lap_split_mm = (Raw[43+i*21]& 0xff);
        		Lap_split_ss = (Raw[44+i*21]& 0xff);
        		
        		Lap_Code_46 = (Raw[45+i*21]& 0xff);
        		// Reads the byte as two decimal digits: 0x25 becomes 2 x 10 + 5 = 25.
        		Lap_Code_46 = (Lap_Code_46/16)*10+Lap_Code_46%16;
        		
        		Lap_Distance_temp = (Raw[46+i*21]& 0xff)+(Raw[47+i*21]& 0xff)*256+(Raw[48+i*21]& 0xff)*256*256+(Raw[49+i*21]& 0xff)*256*256*256;
        		Lap_Distance = Lap_Distance_temp/100.0/100.0;
        		
        		Lap_AvSpd_temp = (Raw[50]& 0xff)+(Raw[51]& 0xff)*256;
        		Lap_AvSpd_Scaled = Lap_AvSpd_temp /100.0;

        		Lap_MaSpd_temp = (Raw[52]& 0xff)+(Raw[53]& 0xff)*256;
        		Lap_MaSpd_Scaled = Lap_MaSpd_temp/100;
        		
        		Lap_AvHR = (Raw[54+i*21]& 0xff);
        		
        		Lap_Unknown_55 = (Raw[55+i*21]& 0xff); 
        		Lap_Unknown_56 = (Raw[56+i*21]& 0xff);
        		
        		Lap_Calories = (Raw[57+i*21]& 0xff)+(Raw[58+i*21]& 0xff)*256+(Raw[59+i*21]& 0xff)*256*256+(Raw[60+i*21]& 0xff)*256*256*256;
        		
        		Lap_Unknown_61 = (Raw[61+i*21]& 0xff)+(Raw[62+i*21]& 0xff)*256;

        		if(i==0)
        		{
        			// Speed is 3600 x distance / seconds, so 2.5 over 900 s gives 10.0. The
        			// position is the point at index duration, or 200 when the track is shorter.
        			duration = Lap_split_mm*60+Lap_split_ss+Lap_split_hh*60*60;
        			
        			BLELap= new BLEwatch_lap(StartTime_summary,
        					i+1, /*Lap No*/
        					Lap_Distance, /*Distance*/
        					duration , /*Duration*/
        					3600.0*Lap_Distance/duration, /*Speed Average*/
        					SpeedToPace(3600.0*Lap_Distance/duration), /*Pace*/
        					(duration>=Pointset.size()?200:Pointset.get(duration).getLatitude()),
        					(duration>=Pointset.size()?200:Pointset.get(duration).getLongitude()),
        					Lap_Calories, /*Calories*/
        					Lap_AvHR);
        			db.CreateGPSLapData(BLELap);
        		}
        		else
        		{
        			// Later laps use the difference of cumulative splits, as in the newer layout,
        			// but their calories are stored as read.
        			tempduration = Lap_split_mm*60+Lap_split_ss+Lap_split_hh*60*60;
        			BLELap= new BLEwatch_lap(StartTime_summary,
        					i+1, /*Lap No*/
        					Lap_Distance, /*Distance*/
        					tempduration-duration, /*Duration*/
        					3600.0*Lap_Distance/(tempduration-duration), /*Speed Average*/
        					SpeedToPace(3600.0*Lap_Distance/(tempduration-duration)), /*Pace*/
        					(tempduration>=Pointset.size()?200:
        						Pointset.get(tempduration).getLatitude()),
        					(tempduration>=Pointset.size()?200:
        						Pointset.get(tempduration).getLongitude()),
        					Lap_Calories, /*Calories*/
        					Lap_AvHR); /*Average Heart Rate*/
        			db.CreateGPSLapData(BLELap);
        			duration = tempduration;
        		}
        	}
    	
    		
    	}
    	 	
    }
    
    private void WatchConfigDecode(String data)
    {
    	int value = 0;
    	
    	try
    	{
    		// On the terminator, all 224 settings bytes are taken from the gathered text starting
    		// at character 30, which skips its first 10 bytes.
    		if(data.startsWith("FF FF"))
        	{
        		for (int k = 0 ;k <224; k++)
        		{
        			value = Integer.valueOf(WatchConfig_S.substring(k*3+30,k*3+32),16);
            		WatchConfig[k]=(byte) (value);
        		}
        		
        		ChanegConfigSettingAndSend();
        	}
        	else
        	{
        		// Other packets are appended without their first 6 characters, which hold the
        		// two-byte counter.
        		WatchConfig_S += data.substring(6);
        	}
    	}
    	catch(Exception e)
    	{
    		// Any parsing failure, such as a reply holding fewer than 224 bytes, drops the link.
    		GPSWatch_mBluetoothLeService.disconnect();
    	}
    }
    
    public void ChanegConfigSettingAndSend()
    {
    	// The deferred-send flag is cleared first, so a request made during a download is sent
    	// only once.
    	PendingSend = false;
    	boolean nofunction = true;
    	
    	try
    	{
    		// Watches reporting below v1.4, or with no stored version (--- fails to parse), get no
    		// settings written.
    		String Device_Version = Prefs.getString("Setting_GPS_Device_Version", "---");
			int watchversion = Integer.valueOf(new StringBuilder(String.valueOf(Device_Version.substring(1, 2))).
	    	    		append(Device_Version.substring(3, 4)).toString());
			
			if(watchversion >= 14)
			{ nofunction = false; }
			else
			{ nofunction = true; }
    	}
    	catch(Exception e)
    	{}
		
		if(!nofunction)
		{
			int Language = 0;
	    	// Language code for byte 93: French 3, German 2, anything else 0.
	    	if(Locale.getDefault().getLanguage().equals("fr"))
	    	{ Language = 3; }
	    	else if (Locale.getDefault().getLanguage().equals("de"))
	    	{ Language = 2; }
	    	else
	    	{ Language = 0; }
	    	
	    	if(Prefs.getBoolean("Setting_Watch_Keytone", true))
			{
	    		Log.d("Fila_GPS","True"); 
			}
	    	else
	    	{
	    		Log.d("Fila_GPS","False"); 
	    	}
			
	    	
	    	// Only chosen bytes of the WatchConfig read back from the watch are changed, so all
	    	// other settings are written back exactly as read.
	    	WatchConfig[93] = (byte) Language;
			WatchConfig[133] = (byte) Prefs.getInt("User_Watch_Alarm_1_Hour",8);
			WatchConfig[132] = (byte) Prefs.getInt("User_Watch_Alarm_1_Minute",0);
				
			WatchConfig[131] = (byte) (Prefs.getBoolean("Setting_Watch_Alarm",false)?0x01:0x00);
			    	
	    	// Byte 12 holds flags: bit 0 is cleared when keytone is on, bit 3 is set for
	    	// non-metric, bit 5 for scroll and bit 6 for clock. Its other bits keep the watch's
	    	// values.
	    	if(Prefs.getBoolean("Setting_Watch_Keytone", true))
			{ WatchConfig[12] = (byte) (WatchConfig[12] & 0xFE);	}
	    	else
	    	{ WatchConfig[12] = (byte) (WatchConfig[12] | 0x01);	}
			
			if(Prefs.getBoolean("Setting_User_isMetric", true))
			{ WatchConfig[12] = (byte) (WatchConfig[12] & 0xF7);	}
			else
	    	{ WatchConfig[12] = (byte) (WatchConfig[12] | 0x08);	}
	    	
			
			if(Prefs.getBoolean("Setting_Watch_Scroll", false))
			{ WatchConfig[12] = (byte) (WatchConfig[12] | 0x20);	}
			else
	    	{ WatchConfig[12] = (byte) (WatchConfig[12] & 0xDF);	}
			
			if(Prefs.getBoolean("Setting_Watch_Clock", false))
			{ WatchConfig[12] = (byte) (WatchConfig[12] | 0x40);	}
			else
	    	{ WatchConfig[12] = (byte) (WatchConfig[12] & 0xBF);	}
			
			
			
			// In byte 2, bit 0 is set for 12-hour time and bit 1 for DST.
			if(Prefs.getBoolean("Setting_User_24_Hour", true))
	    	{ WatchConfig[2] = (byte) (WatchConfig[2] & 0xFE);	}
			else
	    	{ WatchConfig[2] = (byte) (WatchConfig[2] | 0x01);	}
			
			if(Prefs.getBoolean("Setting_Watch_DST", false))
	    	{ WatchConfig[2] = (byte) (WatchConfig[2] | 0x02);	}
			else
	    	{ WatchConfig[2] = (byte) (WatchConfig[2] & 0xFD);	}
				
		WatchConfig[4]  = (byte) (Prefs.getInt("User_Watch_Dual_Time", 25));
		// Unit byte: 2 for nautical, otherwise 0 for metric or 1 for imperial, with the same
		// precedence as getHistoryList.
		WatchConfig[94]  = (byte) (Prefs.getBoolean("Setting_Watch_Neutical", false) ? 0x02
				:(Prefs.getBoolean("Setting_User_isMetric",true) ? 0x00 : 0x01));
		WatchConfig[88]  = (byte) (Prefs.getInt("Setting_Watch_Lap_Distance", 10));
		
		// The whole byte is overwritten, so only bit 7 can end up set.
		WatchConfig[92]  = (byte) (Prefs.getBoolean("Setting_Watch_Auto",false)?0x80:0x00);
		
		// Bit 7 of byte 17 enables the heart-rate alert; the low bits are kept.
		if(Prefs.getBoolean("Setting_Watch_HR_Alert", false))
		{WatchConfig[17] = (byte) (WatchConfig[17] | 0x80);	}
		else
		{WatchConfig[17] = (byte) (WatchConfig[17] & 0x7F);	}
		
		WatchConfig[18]  = (byte) (Prefs.getInt("User_Watch_HeartRate_Lower", 100));
		WatchConfig[19]  = (byte) (Prefs.getInt("User_Watch_HeartRate_Upper", 180));
		// Every preference is cast to byte, so a value above 255 keeps only its low 8 bits.
		WatchConfig[26]  = (byte) (Prefs.getInt("User_Watch_User_Profile", 0));
		WatchConfig[27]  = (byte) (Prefs.getInt("User_Watch_User_Profile_1_11", 3));
		WatchConfig[28]  = (byte) (Prefs.getInt("User_Watch_User_Profile_1_12", 0));
		WatchConfig[29]  = (byte) (Prefs.getInt("User_Watch_User_Profile_1_13", 8));
		WatchConfig[30]  = (byte) (Prefs.getInt("User_Watch_User_Profile_1_21", 6));
		WatchConfig[31]  = (byte) (Prefs.getInt("User_Watch_User_Profile_1_22", 2));
		WatchConfig[32]  = (byte) (Prefs.getInt("User_Watch_User_Profile_1_23", 1));
		WatchConfig[33]  = (byte) (Prefs.getInt("User_Watch_User_Profile_2_11", 10));
		WatchConfig[34]  = (byte) (Prefs.getInt("User_Watch_User_Profile_2_12", 0));
		WatchConfig[35]  = (byte) (Prefs.getInt("User_Watch_User_Profile_2_13", 3));
		WatchConfig[36]  = (byte) (Prefs.getInt("User_Watch_User_Profile_2_21", 9));
		WatchConfig[37]  = (byte) (Prefs.getInt("User_Watch_User_Profile_2_22", 2));
		WatchConfig[38]  = (byte) (Prefs.getInt("User_Watch_User_Profile_2_23", 1));
		WatchConfig[39]  = (byte) (Prefs.getInt("User_Watch_User_Profile_3_11", 0));
		WatchConfig[40]  = (byte) (Prefs.getInt("User_Watch_User_Profile_3_12", 0));
		WatchConfig[41]  = (byte) (Prefs.getInt("User_Watch_User_Profile_3_13", 3));
		WatchConfig[42]  = (byte) (Prefs.getInt("User_Watch_User_Profile_3_21", 11));
		WatchConfig[43]  = (byte) (Prefs.getInt("User_Watch_User_Profile_3_22", 2));
		WatchConfig[44]  = (byte) (Prefs.getInt("User_Watch_User_Profile_3_23", 1));
		WatchConfig[45]  = (byte) (Prefs.getInt("User_Watch_User_Profile_4_11", 0));
		WatchConfig[46]  = (byte) (Prefs.getInt("User_Watch_User_Profile_4_12", 3));
		WatchConfig[47]  = (byte) (Prefs.getInt("User_Watch_User_Profile_4_13", 3));
		WatchConfig[48]  = (byte) (Prefs.getInt("User_Watch_User_Profile_4_21", 6));
		WatchConfig[49]  = (byte) (Prefs.getInt("User_Watch_User_Profile_4_22", 2));
		WatchConfig[50]  = (byte) (Prefs.getInt("User_Watch_User_Profile_4_23", 5));
		WatchConfig[51]  = (byte) (Prefs.getInt("User_Watch_User_Profile_5_11", 4));
		WatchConfig[52]  = (byte) (Prefs.getInt("User_Watch_User_Profile_5_12", 1));
		WatchConfig[53]  = (byte) (Prefs.getInt("User_Watch_User_Profile_5_13", 0));
		WatchConfig[54]  = (byte) (Prefs.getInt("User_Watch_User_Profile_5_21", 12)); 
		WatchConfig[55]  = (byte) (Prefs.getInt("User_Watch_User_Profile_5_22", 0)); 
		WatchConfig[56]  = (byte) (Prefs.getInt("User_Watch_User_Profile_5_23", 13)); 
		
		// Bits 0 to 3 of byte 135 carry the four Act flags, each set or cleared on its own.
		if(Prefs.getBoolean("Setting_Watch_Act_1", true))
		{WatchConfig[135] = (byte) (WatchConfig[135] | 0x01);	}
		else
		{WatchConfig[135] = (byte) (WatchConfig[135] & 0xFE);	}
		
		if(Prefs.getBoolean("Setting_Watch_Act_2", true))
		{WatchConfig[135] = (byte) (WatchConfig[135] | 0x02);	}
		else
		{WatchConfig[135] = (byte) (WatchConfig[135] & 0xFD);	}
		
		if(Prefs.getBoolean("Setting_Watch_Act_3", true))
		{WatchConfig[135] = (byte) (WatchConfig[135] | 0x04);	}
		else
		{WatchConfig[135] = (byte) (WatchConfig[135] & 0xFB);	}
		
		if(Prefs.getBoolean("Setting_Watch_Act_4", true))
		{WatchConfig[135] = (byte) (WatchConfig[135] | 0x08);	}
		else
		{WatchConfig[135] = (byte) (WatchConfig[135] & 0xF7);	}
		
		// Each interval takes three bytes: activity, second, minute.
		WatchConfig[136]  = (byte) (Prefs.getInt("User_Watch_Interval_1_Activity", 0));
		WatchConfig[137]  = (byte) (Prefs.getInt("User_Watch_Interval_1_Second", 0));
		WatchConfig[138]  = (byte) (Prefs.getInt("User_Watch_Interval_1_Minute", 5));
		WatchConfig[139]  = (byte) (Prefs.getInt("User_Watch_Interval_2_Activity", 1));
		WatchConfig[140]  = (byte) (Prefs.getInt("User_Watch_Interval_2_Second", 0));
		WatchConfig[141]  = (byte) (Prefs.getInt("User_Watch_Interval_2_Minute", 4));
		WatchConfig[142]  = (byte) (Prefs.getInt("User_Watch_Interval_3_Activity", 2));
		WatchConfig[143]  = (byte) (Prefs.getInt("User_Watch_Interval_3_Second", 0));
		WatchConfig[144]  = (byte) (Prefs.getInt("User_Watch_Interval_3_Minute", 3));
		WatchConfig[145]  = (byte) (Prefs.getInt("User_Watch_Interval_4_Activity", 3));
		WatchConfig[146]  = (byte) (Prefs.getInt("User_Watch_Interval_4_Second", 0));
		WatchConfig[147]  = (byte) (Prefs.getInt("User_Watch_Interval_4_Minute", 2));
		
		// Bit 4 of byte 5 is set for male; every other bit of that byte is cleared.
		WatchConfig[5] = (byte) (Prefs.getBoolean("Setting_User_isMale", true)?0x10:0x00); // Male or Female
		
		// Weight is split low byte first, so the default 1760 gives 224 and 6.
		WatchConfig[10]  = (byte) (Prefs.getInt("Setting_User_Weight", 1760)%256);
		WatchConfig[11]  = (byte) (Prefs.getInt("Setting_User_Weight", 1760)/256);
		Log.d("DebugMessage", "Check Weight : "+Prefs.getInt("Setting_User_Weight", 1760));
		// The watch gets the repeat count plus one, so the default 2 is sent as 3.
		WatchConfig[134]  = (byte) (Prefs.getInt("User_Watch_Interval_Repeat", 2)+1);
		
		
		// Checksum over bytes 2..223, kept to 8 bits. Byte 1 is 0xFF minus it, so bytes 0 and 1
		// always add to 0xFF (for example 0x3C and 0xC3).
		byte CheckSum = 0;
		for(int i=2; i< 224; i++)
		{ CheckSum += WatchConfig[i]; CheckSum = (byte)(CheckSum & 0xFF);}
		
		WatchConfig[0] = CheckSum;
    	WatchConfig[1] = (byte)((0xFF - CheckSum)&0xFF);

		// Reached only for v1.4 and newer.
		GPSWatch_WriteSetting();
		
		}
    }
	
	private void GPSWatch_WriteSetting()
	{
		byte[] SettingByte;
		// A new list and counter mean a repeated send numbers its packets from 1 again.
		SendingData = new ArrayList<byte[]>();
		SendingCounter = 1;
		
		// The first packet is an 8-byte command header followed by settings bytes 0..9, 18 bytes
		// in all.
		SettingByte =  new byte[] {(byte) 0xe8,0,1,0,1,0,0x10,0x05,WatchConfig[0],WatchConfig[1],
				WatchConfig[2],WatchConfig[3],WatchConfig[4],WatchConfig[5],WatchConfig[6],WatchConfig[7],
				WatchConfig[8],WatchConfig[9]};
		SendingData.add(SettingByte);
		// The rest goes in 18-byte chunks from byte 10. The chunks starting at 10, 28, ... 190 are
		// full, and the one at 208 takes the last 16 bytes, making 13 packets in all.
		for(int i=10; i<224; i+=18)
		{
			if(224-i > 18)
			{
			SettingByte = new byte[] {WatchConfig[i],WatchConfig[i+1],
				WatchConfig[i+2],WatchConfig[i+3],WatchConfig[i+4],WatchConfig[i+5],WatchConfig[i+6],
					WatchConfig[i+7],WatchConfig[i+8],WatchConfig[i+9],WatchConfig[i+10],WatchConfig[i+11],
					WatchConfig[i+12],WatchConfig[i+13],WatchConfig[i+14],WatchConfig[i+15],WatchConfig[i+16],
					WatchConfig[i+17],};
			}
			else
			{
			SettingByte = new byte[] {WatchConfig[i],WatchConfig[i+1],
					WatchConfig[i+2],WatchConfig[i+3],WatchConfig[i+4],WatchConfig[i+5],WatchConfig[i+6],
						WatchConfig[i+7],WatchConfig[i+8],WatchConfig[i+9],WatchConfig[i+10],WatchConfig[i+11],
						WatchConfig[i+12],WatchConfig[i+13],WatchConfig[i+14],WatchConfig[i+15]};
			}
			
			SendingData.add(SettingByte);
		}
					
		Handler Delay = new Handler();
		// After 100 ms every packet is handed to WriteWatchInfo, which delays packet n by n x 300
		// ms, so the 13th goes out about 4.0 s after this call. The FF FF finish write follows
		// about 4.3 s after this call.
		Delay.postDelayed(new Runnable()
	    {
			@Override
	        public void run() 
	        {
				for(int i=0 ; i< SendingData.size(); i++)
	    		{
					WriteWatchInfo(GPSWatch_mBluetoothLeService.getSupportGattServices(), 
						SendingCounter++,SendingData.get(i));
	    		
	    		}
				WriteWatchInfoFinish(GPSWatch_mBluetoothLeService.getSupportGattServices());
			}	
		}, 100);	
	      
		Handler Delay_2 = new Handler();
		// Five seconds after the write begins, a normal connect moves on to reading the workout
		// list; pairing and settings-only connects stop here.
		Delay_2.postDelayed(new Runnable()
	    {
			@Override
	        public void run() 
	        {
				if(!GPS_Pairing && !GPS_GetSetting)
				{
					Log.d("Fila_GPS", "Get Info");
					GetWatchInfo(GPSWatch_mBluetoothLeService.getSupportGattServices());
				}
			}	
		}, 5000);
	}
	
    private void GetModelInfo(List<BluetoothGattService> gattServices)
    {
        // A null service list disconnects and closes the link. A list lacking either
        // characteristic makes this method do nothing further.
        if (gattServices != null) 
        {
        	String uuid = null;
        	mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        	BluetoothGattCharacteristic sd_writecharacteristic = null;
        	BluetoothGattCharacteristic sd_receivedcharacteristic = null;
            	
            // Finds the notify characteristic in the read service and the write characteristic in
            // the write service by matching their UUIDs.
            for (BluetoothGattService gattService : gattServices) 
            {
            	List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                uuid = gattService.getUuid().toString();
                
                if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_CHARACTERISTIC))
                        { sd_receivedcharacteristic = gattCharacteristic; }
                    }
                }
                else if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_CHARACTERISTIC))
                        { sd_writecharacteristic = gattCharacteristic; }
                    }
                }
            }
            
            if(sd_writecharacteristic == null || sd_receivedcharacteristic == null)
            {
            	/*This should not happen*/
            }
            else
            {
            	final int charaProp = sd_receivedcharacteristic.getProperties();
                
        		// OR-ing in the positive PROPERTY_NOTIFY makes this test true whatever the
        		// properties, so notifications are enabled before the writes.
        		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
                {
                	GPSWatch_mBluetoothLeService.setCharacteristicNotification(sd_receivedcharacteristic,true);
                } 
        		final BluetoothGattCharacteristic sd_data = sd_writecharacteristic;

        		Handler Delay = new Handler();
  		        // At 300 ms the request command goes out, with new receive lists so that earlier
  		        // data is not mixed in.
  		        Delay.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
    	        			byte[] data2=  {0x01,0x00,0x08, 0x00,0x01,0x00,0x01,0x00,0x10,0x04};
    	        			BlewatchReceivedData = new ArrayList<String>();
  	    	            	BlewatchRecorded = new ArrayList<Boolean>();
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data,data2);
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 300);
  		        
  		        final BluetoothGattCharacteristic sd_data_2 = sd_writecharacteristic;
  		        
  		        Handler Delay_1 = new Handler();
  		        // At 350 ms the second write follows and the model parser is selected, so
  		        // ReadingStatus changes only after both writes.
  		        Delay_1.postDelayed(new Runnable()
  		        {
  		        	@SuppressWarnings("static-access")
					public void run()
  			        {
  			        	try {
  			        		byte[] data2=  {0x02,0x00,(byte) 0xFF,(byte) 0xFF};
  			        		GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data_2,data2);
  			        		ReadingStatus = 2;
  			    	    	counter = 0;	 
    			        }
  			        	catch(Exception ex)
  			        	{
  			        		
  			        	}
  			        }
  		        }, 350);
            	Log.d("Fila_GPS","BLE Watch Started");
            }    
            return;
        }
        
        GPSWatch_mBluetoothLeService.disconnect();
		GPSWatch_mBluetoothLeService.close();
    }
    
    @SuppressWarnings("static-access")
	private void GetWatchInfo(List<BluetoothGattService> gattServices)
    {
        // The same lookup as GetModelInfo. It differs in the last command byte and in switching to
        // the list parser, status 0.
        if (gattServices != null) 
        {
        	String uuid = null;
        	mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        	BluetoothGattCharacteristic sd_writecharacteristic = null;
        	BluetoothGattCharacteristic sd_receivedcharacteristic = null;
            
            for (BluetoothGattService gattService : gattServices) 
            {
            	List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                uuid = gattService.getUuid().toString();
                
                if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_CHARACTERISTIC))
                        { sd_receivedcharacteristic = gattCharacteristic; }
                    }
                }
                else if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_CHARACTERISTIC))
                        { sd_writecharacteristic = gattCharacteristic; }
                    }
                }
            }
            
            if(sd_writecharacteristic == null || sd_receivedcharacteristic == null)
            {
            	/*This should not happen*/
            }
            else
            {
            	final int charaProp = sd_receivedcharacteristic.getProperties();
                
        		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
                {
                	GPSWatch_mBluetoothLeService.setCharacteristicNotification(sd_receivedcharacteristic,true);
                } 
        		final BluetoothGattCharacteristic sd_data = sd_writecharacteristic;

        		Handler Delay = new Handler();
  		        Delay.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{	
    	        			// Both lists are replaced because GetInfoData appends packets to one
    	        			// and flags to the other.
    	        			byte[] data2=  {0x01,0x00,0x08, 0x00,0x01,0x00,0x01,0x00,0x10,0x00};
    	        			BlewatchReceivedData = new ArrayList<String>();
    	        			BlewatchRecorded = new ArrayList<Boolean>();
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data,data2);
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 300);
  		        
  		        final BluetoothGattCharacteristic sd_data_2 = sd_writecharacteristic;
  		        
  		        Handler Delay_2 = new Handler();
  		        Delay_2.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
    	        			byte[] data2= {0x02,0x00, (byte) 0xFF,(byte) 0xFF};
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data_2,data2);
    	        			ReadingStatus = 0;
    	        			counter = 0;
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 350);
            	
            }    
            return;
        }
        GPSWatch_mBluetoothLeService.disconnect();
		GPSWatch_mBluetoothLeService.close();
    }
    
	@SuppressWarnings("static-access")
	private void GetWatchSetting(List<BluetoothGattService> gattServices)
    {
        // The same lookup, but the settings read waits longer (1.5 s and 1.75 s) and selects
        // status 5 before the command is sent, so the first reply already goes to
        // WatchConfigDecode.
        if (gattServices != null) 
        {
        	String uuid = null;
        	mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        	BluetoothGattCharacteristic sd_writecharacteristic = null;
        	BluetoothGattCharacteristic sd_receivedcharacteristic = null;
            
            for (BluetoothGattService gattService : gattServices) 
            {
            	List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                uuid = gattService.getUuid().toString();
                
                if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_CHARACTERISTIC))
                        { sd_receivedcharacteristic = gattCharacteristic; }
                    }
                }
                else if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_CHARACTERISTIC))
                        { sd_writecharacteristic = gattCharacteristic; }
                    }
                }
            }
            
            if(sd_writecharacteristic == null || sd_receivedcharacteristic == null)
            {
            	/*This should not happen*/
            }
            else
            {
            	final int charaProp = sd_receivedcharacteristic.getProperties();
                
        		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
                {
                	GPSWatch_mBluetoothLeService.setCharacteristicNotification(sd_receivedcharacteristic,true);
                } 

        		final BluetoothGattCharacteristic sd_data = sd_writecharacteristic;
        		Handler Delay = new Handler();
  		        Delay.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
  		        			ReadingStatus = 5;
  		        			counter = 0;
  		        			// WatchConfig_S is emptied because WatchConfigDecode appends to it.
  		        			WatchConfig_S = "";
    	        			byte[] data2=  {0x01,0x00,0x08, 0x00,0x01,0x00,0x01,0x00,0x10,0x08};
    	        			BlewatchReceivedData = new ArrayList<String>();
    	        			BlewatchRecorded = new ArrayList<Boolean>();
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data,data2);
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 1500);
  		        
  		        final BluetoothGattCharacteristic sd_data_2 = sd_writecharacteristic;
  		        
  		        Handler Delay_2 = new Handler();
  		        Delay_2.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
    	        			byte[] data2= {0x02,0x00, (byte) 0xFF,(byte) 0xFF};
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data_2,data2);
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 1750);
            	
            }    
            return;
        }
        
        GPSWatch_mBluetoothLeService.disconnect();
		GPSWatch_mBluetoothLeService.close();
    }

	@SuppressWarnings("static-access")
	private void GetWatchSummary(List<BluetoothGattService> gattServices, final int FileNumber)
    {
        // Requests one workout by its 1-based list position.
        if (gattServices != null) 
        {
        	String uuid = null;
        	mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        	BluetoothGattCharacteristic sd_writecharacteristic = null;
        	BluetoothGattCharacteristic sd_receivedcharacteristic = null;
            
            for (BluetoothGattService gattService : gattServices) 
            {
            	List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                uuid = gattService.getUuid().toString();
                
                if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_CHARACTERISTIC))
                        { sd_receivedcharacteristic = gattCharacteristic; }
                    }
                }
                else if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_CHARACTERISTIC))
                        { sd_writecharacteristic = gattCharacteristic; }
                    }
                }
            }
            
            if(sd_writecharacteristic == null || sd_receivedcharacteristic == null)
            {
            	/*This should not happen*/
            }
            else
            {
            	final int charaProp = sd_receivedcharacteristic.getProperties();
                
        		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
                {
                	GPSWatch_mBluetoothLeService.setCharacteristicNotification(sd_receivedcharacteristic,true);
                } 

        		final BluetoothGattCharacteristic sd_data = sd_writecharacteristic;
        		Handler Delay = new Handler();
  		        Delay.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{	
  		        			// The file number is sent little-endian, so 3 gives 03 00 and 300
  		        			// gives 2C 01.
  		        			byte[] data2=  {0x01,0x00,(byte) 0x0A, 0x00,0x01,0x00,0x01,0x00,0x10, 0x02,(byte)(FileNumber%256),(byte)(FileNumber/256)};
    	        			Log.d("DebugMessage", "Check Get file number:  "+FileNumber);
    	        			// Only the packet list is reset. BlewatchRecorded must survive between
    	        			// summaries, since GetSummary walks it.
    	        			BlewatchReceivedData = new ArrayList<String>();
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data,data2);
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 300);
  		        
  		        final BluetoothGattCharacteristic sd_data_2 = sd_writecharacteristic;
  		        
  		        Handler Delay_2 = new Handler();
  		        // Posted after the request with the same 300 ms delay. counter is reset here,
  		        // before the summary's packets arrive.
  		        Delay_2.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
    	        			byte[] data2= {0x02,0x00, (byte) 0xFF,(byte) 0xFF};
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data_2,data2);
    	        			counter = 0;
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 300);
            	Log.d("DebugMessage", "Try Send Commnads");
            }    
            return;
        }
        GPSWatch_mBluetoothLeService.disconnect();
		GPSWatch_mBluetoothLeService.close();
    }
	
	@SuppressWarnings("static-access")
	private void SetDateTimeInfo(List<BluetoothGattService> gattServices)
    {
        if (gattServices != null) 
        {
        	String uuid = null;
        	mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        	BluetoothGattCharacteristic sd_writecharacteristic = null;
        	BluetoothGattCharacteristic sd_receivedcharacteristic = null;
            
            for (BluetoothGattService gattService : gattServices) 
            {
            	List<BluetoothGattCharacteristic> gattCharacteristics =gattService.getCharacteristics();

                uuid = gattService.getUuid().toString();
                
                if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_CHARACTERISTIC))
                        { sd_receivedcharacteristic = gattCharacteristic; }
                    }
                }
                else if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_CHARACTERISTIC))
                        { sd_writecharacteristic = gattCharacteristic; }
                    }
                }
            }
            
            if(sd_writecharacteristic == null || sd_receivedcharacteristic == null)
            {
            	/*This should not happen*/
            }
            else
            {
            	final int charaProp = sd_receivedcharacteristic.getProperties();
                
        		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
                {
                	GPSWatch_mBluetoothLeService.setCharacteristicNotification(sd_receivedcharacteristic,true);
                } 
        		final BluetoothGattCharacteristic sd_data = sd_writecharacteristic;

        		Handler Delay = new Handler();
  		        Delay.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{	
    	        			// A 16-byte command: a 10-byte header, then the phone's local year
    	        			// minus 2000, month (+1 because Calendar months start at 0), day,
    	        			// hour, minute and second.
    	        			byte[] data2 =  new byte[16];
    	        			data2[0] =0x01;
    	        			data2[1]= 0x00;
    	        			data2[2]= (byte)0x0E;
    	        			data2[3]= 0x00;
    	        			data2[4]= 0x01;
    	        			data2[5]= 0x00;
    	        			data2[6]= 0x01;
    	        			data2[7]= 0x00;
    	        			data2[8]= 0x10;
    	        			data2[9]= 0x0b;
    	        			Calendar ToWatch = Calendar.getInstance();
    	        			data2[10]= (byte)(ToWatch.get(Calendar.YEAR)-2000);
    	        			data2[11]= (byte)(ToWatch.get(Calendar.MONTH)+1);
    	        			data2[12]= (byte)ToWatch.get(Calendar.DATE);
    	        			data2[13]= (byte)ToWatch.get(Calendar.HOUR_OF_DAY);
    	        			data2[14]= (byte)ToWatch.get(Calendar.MINUTE);
    	        			data2[15]= (byte)ToWatch.get(Calendar.SECOND);
    	        			BlewatchReceivedData = new ArrayList<String>();
    	        			BlewatchRecorded = new ArrayList<Boolean>();
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data,data2);
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 300);
  		        
  		        final BluetoothGattCharacteristic sd_data_2 = sd_writecharacteristic;
  		        
  		        Handler Delay_2 = new Handler();
  		        Delay_2.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
    	        			byte[] data2= {0x02,0x00, (byte) 0xFF,(byte) 0xFF};
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data_2,data2);
    	        			// The clock reply is parsed by SetDateTime.
    	        			ReadingStatus = 3;
    	        			counter = 0;
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 300);
            	
            }    
            return;
        }
        GPSWatch_mBluetoothLeService.disconnect();
		GPSWatch_mBluetoothLeService.close();
    }
	
	@SuppressWarnings("static-access")
	private void WriteWatchInfo(List<BluetoothGattService> gattServices, final int SendCounter, final byte[] dataset)
    {
        if (gattServices != null)
        {
        	String uuid = null;
        	mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        	BluetoothGattCharacteristic sd_writecharacteristic = null;
        	BluetoothGattCharacteristic sd_receivedcharacteristic = null;
            
            for (BluetoothGattService gattService : gattServices) 
            {
            	List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                uuid = gattService.getUuid().toString();
                
                if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_CHARACTERISTIC))
                        { sd_receivedcharacteristic = gattCharacteristic; }
                    }
                }
                else if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_CHARACTERISTIC))
                        { sd_writecharacteristic = gattCharacteristic; }
                    }
                }
            }
            
            if(sd_writecharacteristic == null || sd_receivedcharacteristic == null)
            {
            	/*This should not happen*/
            }
            else
            {
            	// Two-byte packet counter followed by the payload
            	byte[] data2 = new byte[dataset.length+2];
        			// Puts the little-endian counter in front, so packet 2 with 18 bytes becomes
        			// 02 00 followed by them, 20 bytes in all.
        			for (int k = 0 ; k < dataset.length+2; k++)
        			{
        				if(k==0)
        				{data2[k]=(byte) (SendCounter%256);}
        				else if(k==1)
        				{ data2[k]=(byte) (SendCounter/256); }
        				else
        				{ data2[k] = dataset[k-2]; }
        			}

        		final BluetoothGattCharacteristic sd_data = sd_writecharacteristic;
        		final byte[] sd_data2 = data2;
        		// Status 6, set after the write, makes the receiver ignore replies while the
        		// settings go out.
        		BlewatchReceivedData = new ArrayList<String>();
        		BlewatchRecorded = new ArrayList<Boolean>();
        		Log.d("Fila_GPS", "Check counter : "+SendCounter);
        		Handler Delay = new Handler();
  		        // Each packet waits its counter times 300 ms from now. This spaces the writes even
  		        // though all are posted together.
  		        Delay.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
  		        			Log.d("Fila_GPS","Checking : "+sd_data2[0]+"  "+sd_data2[1]+"  "+sd_data2[2]);
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data,sd_data2);
    	        			ReadingStatus = 6;
    	        			Log.d("Fila_GPS","Setting Send");
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, SendCounter*300);  		        
            }    
            return;
        }
        GPSWatch_mBluetoothLeService.disconnect();
		GPSWatch_mBluetoothLeService.close();
    }
	
	@SuppressWarnings("static-access")
	private void WriteWatchInfoFinish(List<BluetoothGattService> gattServices)
    {
        if (gattServices != null) 
        {
        	String uuid = null;
        	mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
        	BluetoothGattCharacteristic sd_writecharacteristic = null;
        	BluetoothGattCharacteristic sd_receivedcharacteristic = null;
            
            for (BluetoothGattService gattService : gattServices) 
            {
            	List<BluetoothGattCharacteristic> gattCharacteristics =
                        gattService.getCharacteristics();

                uuid = gattService.getUuid().toString();
                
                if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_READ_CHARACTERISTIC))
                        { sd_receivedcharacteristic = gattCharacteristic; }
                    }
                }
                else if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_SERVICE))
                {
                	for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) 
                    {
                        uuid = gattCharacteristic.getUuid().toString();
                        if(uuid.equals(SampleGattAttributes.GPSWatch_BLE_WRITE_CHARACTERISTIC))
                        { sd_writecharacteristic = gattCharacteristic; }
                    }
                }
            }
            
            if(sd_writecharacteristic == null || sd_receivedcharacteristic == null)
            {
            	/*This should not happen*/
            }
            else
            {
            	final int charaProp = sd_receivedcharacteristic.getProperties();
                
        		if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) 
                {
                	GPSWatch_mBluetoothLeService.setCharacteristicNotification(sd_receivedcharacteristic,true);
                } 
        		final BluetoothGattCharacteristic sd_data = sd_writecharacteristic;

        		Handler Delay = new Handler();
  		        // The FF FF end marker is written 4.2 s after this call, after the last settings
  		        // packet.
  		        Delay.postDelayed(new Runnable()
  		        {
  		        	public void run()
  			        {
  		        		try 
    	        		{
  		        			Log.d("Fila_GPS","Finish Cmd Sent");
    	        			byte[] data2 = {(byte)0xFF,(byte)0xFF};
    	        			BlewatchReceivedData = new ArrayList<String>();
    	        			BlewatchRecorded = new ArrayList<Boolean>();
    	        			GPSWatch_mBluetoothLeService.writeCharacteristic(sd_data,data2);
    	        			ReadingStatus = 6;
    	        		}
    	        		catch(Exception ex)
    	        		{}
  			        }
  		        }, 4200);
            }    
            return;
        }
        GPSWatch_mBluetoothLeService.disconnect();
		GPSWatch_mBluetoothLeService.close();
    }

	private static IntentFilter makeGattUpdateIntentFilter() 
    {
        // These actions must match the service's broadcasts character for character; the four
        // strings differ in their prefixes.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fila.gps.bluetooth.le.GPSWatch.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.fila.gps.bluetooth.le.GPSWatch.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.fila.gps.le.bluetooth.GPSWatch.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.aldi_project.fila.gps.le.GPSWatch.EXTRA_DATA");
        return intentFilter;
    }
	
	private static String SpeedToPace(double speed)
	{
		String SPace = "";
		int sec = 0;
		// 6000 / speed gives minutes per unit times 100, so speed 9 gives 666.67.
		double Tempdata = 1/(speed/60)*100;
		double Calsecond;
		
		// Speeds below 3 give 00:00, which the final check turns into ----.
		if(speed == 0)
			SPace = "00:00";
		else if (speed < 3)
			SPace = "00:00";
		else
		{
	        if(Tempdata / 100 == 0)
	            SPace = "00:";
	        else 
	        {
	            if (Tempdata / 100 < 10)
	                SPace = "0";
	            SPace += "" + (int) (Tempdata / 100) + ":";
	        }
	        
	        // The hundredths become seconds: 66 x 60 / 100 = 39.6, rounded to 40, so speed 9 gives
	        // 06:40.
	        sec = (int) Tempdata % 100;
	        
	        Calsecond = (double) sec/ (double) 100 * (double) 60;
	        
	        sec = round(Calsecond);
	     
	        if (sec < 10) 
	        { SPace += "0" + Integer.toString(sec); } 
	        else 
	        { SPace += "" + Integer.toString(sec); }
		}
	    if(SPace.equals("0:00") || SPace.equals("00:00"))
	    	SPace = "----";
	 
	    return SPace;
	}
	
	private static int round(double x)
    {
        // Rounds halves away from zero, so 2.5 gives 3 and -2.5 gives -3.
        double y = Math.abs(x);
        int floor = (int) y;
        double r = y - floor;
        int result;
        if (r < 0.5) {
            result = floor;
        } else {
            result = floor + 1;
        }
        return x < 0 ? -result : result;
    }
	
	private void broadcastsend_GPS(String Message) 
    {
    	// Listeners register for GPS_STATUS; Data_Message names the event.
    	final Intent intent = new Intent("GPS_STATUS");
    	intent.putExtra("Data_Message", Message);
    	sendBroadcast(intent);
    }
	
	private void broadcastsend_GPS(String Message, int Size) 
    {
    	final Intent intent = new Intent("GPS_STATUS");
    	intent.putExtra("Data_Message", Message);
    	// Used with Finish_Received to carry the number of downloads made.
    	intent.putExtra("Data_Size", Size);
    	sendBroadcast(intent);
    }

	private void broadcastsend_GPS(String Message, int current, int Size) 
    {
    	final Intent intent = new Intent("GPS_STATUS");
    	intent.putExtra("Data_Message", Message);
    	// Used with Data_Receiving to carry the current download number and the number of workouts
    	// listed.
    	intent.putExtra("Data_Count", current);
    	intent.putExtra("Data_Size", Size);
    	sendBroadcast(intent);
    }
	/*BLE LE Scan Device*/
    private BluetoothAdapter.LeScanCallback BLE_GPS_mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) 
		{

			// Accepts only advertisements whose bytes 19..22 hold these values. It then stops
			// scanning, takes the device address and binds, which leads to connect in
			// onServiceConnected.
			if(scanRecord.length > 0)
			{ 
				int sample =0;
				sample = scanRecord[19]& 0xff;

				if(sample == 0x0e)
				{
					if((scanRecord[20]& 0xff)==0x36 && (scanRecord[21]& 0xff) == 0x02 &&(scanRecord[22]& 0xff) == 0x0a)
					{
						mBluetoothAdapter.stopLeScan(BLE_GPS_mLeScanCallback);
						GPS_ConAdd = device.getAddress();
						Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLEService_GPSWatch.class);
						bindService(gattServiceIntent, GPSWatch_mServiceConnection, BIND_AUTO_CREATE);
					}
				}
			}
		}
    };
    
    /**
     * Used by GPSWatch_ConnectDevice to find the watch whose address was saved at pairing.
     */
    private BluetoothAdapter.LeScanCallback BLE_GPS_mLeScanCallback_Direct = new BluetoothAdapter.LeScanCallback()
    {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) 
		{

			if(scanRecord.length > 0)
			{ 
				int sample =0;
				sample = scanRecord[19]& 0xff;
				if(sample == 0x0e)
				{
					// Uses the same tests on bytes 19 and 20, but byte 21 must differ from 0x02,
					// and the address must equal the saved one.
					if((scanRecord[20]& 0xff)==0x36 && (scanRecord[21]& 0xff) != 0x02 )
					{ 
						if(device.getAddress().equals(GPS_ConAdd))
						{
							Log.d("Fila_GPS","Device is connected: "+GPS_ConAdd);
							Intent gattServiceIntent = new Intent(getApplicationContext(),
									BluetoothLEService_GPSWatch.class);
							// Scanning continues after this bind. The CONNECTED broadcast stops
							// it, so a matching advertisement seen before then binds again.
							bindService(gattServiceIntent, GPSWatch_mServiceConnection, BIND_AUTO_CREATE);
						}
					}
				}
			}
		}
    };
}
