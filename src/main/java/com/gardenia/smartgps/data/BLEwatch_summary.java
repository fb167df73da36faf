/*
 * Aggregates one recorded activity: the constructor fixes its totals, heart-rate figures, code and
 * version, while the lap and point lists, primary key, manual text and comment are attached later
 * through setters. Callers build the lap and point lists separately and hand them over; the
 * summary stores the list references themselves, so later edits to those lists show up here. Until
 * they are set, both lists, the primary key and the manual text are null, while the comment
 * defaults to an empty string.
 */
package com.gardenia.smartgps.data;

import java.util.ArrayList;

public class BLEwatch_summary {

	private String PrimaryKey;

	/**
	 * Type is stored as given; nothing here checks or interprets its values.
	 */
	private int Type;
	private long StartTime;
	private String StartTime_S;
	private double distance;
	private double speed;
	private int duration;
	private int calories;
	private int HeartRate;
	private int HeartRate_max;
	private int HeartRate_N = 0;
	private int HeartRate_H = 0;
	private int HeartRate_L = 0;
	private String UniqueCode = "";
	private String Version = "";
	private String Manual;
	private String Comment = "";

	private ArrayList<BLEwatch_lap> Lap_Dataset;
	private ArrayList<BLEwatch_point> Point_Dataset;

	public BLEwatch_summary(int type, long starttime, String starttime_s, double distance_val, double spd, int duration_val,
			int cal, int hr, int hr_m, int hr_n, int hr_h, int hr_l, String code, String ver)
	{
		Type = type;
		StartTime = starttime;
		StartTime_S = starttime_s;
		distance = distance_val;
		speed = spd;
		duration = duration_val;
		calories = cal;
		HeartRate = hr;
		HeartRate_max = hr_m;
		HeartRate_N = hr_n;
		HeartRate_H = hr_h;
		HeartRate_L = hr_l;
		// A null code leaves UniqueCode at its empty-string default, so getUniqueCode never
		// returns null; ver has no such guard.
		try {
			if(code!=null) {
				UniqueCode = code;
			}
		}catch(Exception e)
		{

		}
		Version = ver;
	}

	public int getType() {
		return Type;
	}

	public long getStartTime() {
		return StartTime;
	}

	public String getStartTime_S() {
		return StartTime_S;
	}

	public double getdistance() {
		return distance;
	}

	public double getSpeed() {
		return speed;
	}

	public int getduration() {
		return duration;
	}

	public int getcalories() {
		return calories;
	}

	public int getHeartRate() {return HeartRate;}

	public int getHeartRate_max() {
		return HeartRate_max;
	}

	public int getHeartRate_N() {
		return HeartRate_N;
	}

	public int getHeartRate_H() {
		return HeartRate_H;
	}

	public int getHeartRate_L() {
		return HeartRate_L;
	}

	public String getUniqueCode() {return UniqueCode;}

	public String getVersion() {return Version;}

	public void SetLap_Dataset(ArrayList<BLEwatch_lap> data)
	{
		Lap_Dataset = data;
	}
	public void SetPoint_Dataset(ArrayList<BLEwatch_point> data)
	{
		Point_Dataset = data;
	}
	/**
	 * Returns null until SetLap_Dataset has been called.
	 */
	public ArrayList<BLEwatch_lap> GetLap_Dataset()
	{
		return Lap_Dataset;
	}
	public ArrayList<BLEwatch_point> GetPoint_Dataset()
	{
		return Point_Dataset;
	}

	public void setPrimaryKey(String key)
	{
		PrimaryKey = key;
	}
	public String getPrimaryKey()
	{
		return PrimaryKey;
	}

	public void setManual(String data) { Manual = data; }
	public String getManual() { return Manual; }

	public void setComment(String msg) { Comment = msg; }
	public String getComment() {return Comment; }
}
