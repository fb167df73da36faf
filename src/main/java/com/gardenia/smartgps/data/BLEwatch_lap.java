/*
 * Immutable record of one lap: the constructor fixes every value and the getters only read them
 * back, since no setter exists.
 */
package com.gardenia.smartgps.data;

public class BLEwatch_lap{

	private String StartTime_S;
	private int Lap_Num;
	private double Distance;
	private int Duration;
	private double Speed;
	/**
	 * Pace arrives already formatted as text, separate from the numeric Speed field; nothing here
	 * derives one from the other.
	 */
	private String Pace;
	private double Latitude;
	private double Longitude;
	private int Calories;
	private int HeartRate;

	/**
	 * Arguments are stored as given with no range check, unlike BLEwatch_point, so an out-of-range
	 * latitude or longitude is kept unchanged.
	 */
	public BLEwatch_lap(String starttime, int lap, double distance, int duration, double speed, String pace,
							   double lat, double lon, int cal, int hr)
	{
		StartTime_S = starttime;
		Lap_Num = lap;
		Distance = distance;
		Duration = duration;
		Speed = speed;
		Pace = pace;
		Latitude = lat;
		Longitude = lon;
		Calories = cal;
		HeartRate = hr;
	}

	public String getStartTime_S() {
		return StartTime_S;
	}

	public int getLap_Num() {
		return Lap_Num;
	}

	public double getDistance() {
		return Distance;
	}

	public int getDuration() {
		return Duration;
	}

	public double getSpeed() {
		return Speed;
	}

	public String getPace(){return Pace;}

	public double getLatitude() {return Latitude;}

	public double getLongitude() {return Longitude;}

	public int getCalories() {
		return Calories;
	}

	public int getHeartRate() {
		return HeartRate;
	}
}
