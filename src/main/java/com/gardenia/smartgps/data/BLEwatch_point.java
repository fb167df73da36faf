/*
 * Holds one track sample and replaces any out-of-range position with the sentinel pair
 * 200.0/200.0. Speed and distance start at 0.0 and -1 and are filled in afterward through their
 * setters.
 */
package com.gardenia.smartgps.data;

public class BLEwatch_point{

	private double Latitude;
	private double Longitude;
	private int	HeartRate;
	private int Altitude;
	private double Speed;
	private int distance;

	public BLEwatch_point(double Lat, double Lon, int HR, int Alt)
	{
		Latitude = 200.0;
		Longitude = 200.0;
		HeartRate = 0;
		Altitude = 0;
		Speed = 0.0;
		distance = -1;

		// Latitude must lie in [-90, 90] and longitude in [-180, 180]; for example, Lat 95.0
		// fails, so both become 200.0 even when Lon is valid.
		if(Lat > 90.0 || Lon > 180.0 || Lat < -90.0 || Lon < -180.0) //Invalid value
		{
			Latitude = 200.0;
			Longitude = 200.0;
		}
		else {
			Latitude = Lat;
			Longitude = Lon;
		}

		HeartRate = HR;
		Altitude = Alt;
	}

	public double getLatitude() {return Latitude;}

	public double getLongitude() {return Longitude;}

	public int getHeartRate() {
		return HeartRate;
	}

	public int getAltitude() {
		return Altitude;
	}

	public void setSpeed(double val) {Speed = val; }

	public double getSpeed()
	{
		return Speed;
	}

	public void setDistance(int dist) {
		distance = dist;
	}

	/**
	 * Returns -1 until setDistance is called.
	 */
	public int getdistance()
	{
		return distance;
	}

}
