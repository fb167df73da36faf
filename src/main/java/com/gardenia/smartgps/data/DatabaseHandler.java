/*
 * Stores workouts received from a watch in SQLite, using a summary table, one shared lap table and
 * a separate per-second table for each workout whose name is built from the workout's start-time
 * text. The Create methods write the three kinds of row. ReadGPSDataset loads one summary, then
 * fetches its points and laps by that same start-time text, so every writer must use the identical
 * string for all three. DeleteGPSSummary removes the same three parts by that text. The
 * constructor opens the writable database at once, so onCreate runs on the first construction.
 */
package com.gardenia.smartgps.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Only the summary and lap tables are made in onCreate; each per-second table is created on demand
 * when its points are first written.
 */
public class DatabaseHandler extends SQLiteOpenHelper{



		// Database Version
		private static final int DATABASE_VERSION = 1;

		// Database Name
		private static final String DATABASE_NAME = "FILA_GPS.db";

		// table name
		private static final String TABLE_WATCH_SUMMARY = "gpswatch_summary";

		/**
		 * Lap rows carry no summary id; a lap belongs to a summary only when its start_time text
		 * matches the summary's start_time_string.
		 */
		private static final String TABLE_GPSWatch_LAP  = "gpswatch_lap";

		// gpswatch_summary table Columns names

		private static final String KEY_ID = "id";
		private static final String KEY_GPSWATCH_SUMMARY_TYPE = "type";
		private static final String KEY_GPSWATCH_SUMMARY_START_TIME = "start_time";
		private static final String KEY_GPSWATCH_SUMMARY_DISTANCE = "distance";
		private static final String KEY_GPSWATCH_SPEED = "spd";
		private static final String KEY_GPSWATCH_SUMMARY_DURATION = "duration";
		private static final String KEY_GPSWATCH_SUMMARY_CALORIES = "calories";
		private static final String KEY_GPSWATCH_SUMMARY_START_TIME_TEXT = "start_time_string";
		/**
		 * Shared by both tables. Summary rows get "key-N" with N counted from 2000;
		 * CreateGPSLapData never fills it for laps.
		 */
		private static final String KEY_UNIQUE  = "unique_code";
		private static final String KEY_GPSWATCH_HEARTRATE = "hr";
		private static final String KEY_GPSWATCH_HEARTRATE_MAX = "hr_max";
		private static final String KEY_GPSWATCH_HR_NORMAL = "hr_nor";
		private static final String KEY_GPSWATCH_SUMMARY_HR_LOW = "hr_low";
		private static final String KEY_GPSWATCH_SUMMARY_HR_HIGH = "hr_high";
		private static final String KEY_GPSWATCH_VERSION = "ver";
		private static final String KEY_GPSWATCH_SUMMARY_COMMENT = "comment";

		//gpswatch_lap table column
		private static final String KEY_GPSWATCH_LAP_NUMBER = "number";
		/**
		 * Several lap column names repeat summary names, but they live in a different table; here
		 * start_time is TEXT and holds the start-time string, not the integer time.
		 */
		private static final String KEY_GPSWATCH_LAP_DISTANCE = "distance";
		private static final String KEY_GPSWATCH_LAP_DURATION = "duration";
		private static final String KEY_GPSWATCH_LAP_SPEED = "speed";
		private static final String KEY_GPSWATCH_LAP_PACE = "pace";
		private static final String KEY_GPSWATCH_LAP_LATITUDE = "lat";
		private static final String KEY_GPSWATCH_LAP_LONGITUDE = "lon";
		private static final String KEY_GPSWATCH_LAP_CALORIES = "calories";
		private static final String KEY_GPSWATCH_LAP_START_TIME = "start_time";
		private static final String KEY_GPSWATCH_LAP_HEARRATE = "hr";

		//gpswatch_second table column
		private static final String KEY_GPSWATCH_SECOND_SECOND_INDEX =  "second_index";
		private static final String KEY_GPSWATCH_SECOND_HEARTRATE = "hr";
		private static final String KEY_GPSWATCH_SECOND_LATITUDE = "lat";
		private static final String KEY_GPSWATCH_SECOND_LONGITUDE = "lon";
		private static final String KEY_GPSWATCH_SECOND_SPEED = "speed";
		private static final String KEY_GPSWATCH_SECOND_ELEVATION = "elevation";


		/**
		 * Column order here differs from the projection order used by the readers, which fetch by
		 * position in their own column arrays, not by this layout.
		 */
		private static final String CREATE_TABLE_GPSWATCH_SUMMARY = "CREATE TABLE IF NOT EXISTS "+TABLE_WATCH_SUMMARY+"("
				+KEY_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
				+KEY_GPSWATCH_SUMMARY_TYPE+" INTEGER,"
				+KEY_GPSWATCH_SUMMARY_START_TIME+" INTEGER,"
				+KEY_GPSWATCH_SUMMARY_DISTANCE+" REAL,"
				+KEY_GPSWATCH_SPEED + " REAL,"
				+KEY_GPSWATCH_SUMMARY_DURATION+" INTEGER,"
				+KEY_GPSWATCH_SUMMARY_CALORIES+" TEXT,"
				+KEY_GPSWATCH_SUMMARY_START_TIME_TEXT+" TEXT, "
				+KEY_UNIQUE+" TEXT, "
				+KEY_GPSWATCH_HEARTRATE+" TEXT,"
				+KEY_GPSWATCH_HEARTRATE_MAX+" TEXT,"
				+KEY_GPSWATCH_SUMMARY_HR_HIGH +" INTEGER,"
				+KEY_GPSWATCH_SUMMARY_HR_LOW +" INTEGER,"
				+KEY_GPSWATCH_VERSION +" TEXT,"
				+KEY_GPSWATCH_HR_NORMAL  + " INTEGER, "
				+KEY_GPSWATCH_SUMMARY_COMMENT  + " TEXT "+")";


		/**
		 * Plain INTEGER PRIMARY KEY lets SQLite pick the rowid for each lap; there is no foreign
		 * key to the summary table.
		 */
		private static final String CREATE_TABLE_GPSWATCH_LAP = "CREATE TABLE IF NOT EXISTS "+TABLE_GPSWatch_LAP+"("
				+KEY_ID+" INTEGER PRIMARY KEY,"
				+KEY_GPSWATCH_LAP_START_TIME+" TEXT,"
				+KEY_GPSWATCH_LAP_NUMBER+" INTEGER,"
				+KEY_GPSWATCH_LAP_DISTANCE+" REAL,"
				+KEY_GPSWATCH_LAP_DURATION+" INTEGER,"
				+KEY_GPSWATCH_LAP_SPEED+" REAL,"
				+KEY_GPSWATCH_LAP_PACE+" REAL,"
				+KEY_GPSWATCH_LAP_LATITUDE+" REAL,"
				+KEY_GPSWATCH_LAP_LONGITUDE+" REAL,"
				+KEY_GPSWATCH_LAP_CALORIES+" REAL,"
				+KEY_UNIQUE+" TEXT, "
				+KEY_GPSWATCH_LAP_HEARRATE+" INTEGER)";



		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_GPSWATCH_SUMMARY);
			db.execSQL(CREATE_TABLE_GPSWATCH_LAP);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		/**
		 * Opening the writable database here forces table creation, and any open failure, to
		 * happen at construction rather than on the first read or write.
		 */
		public DatabaseHandler(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.getWritableDatabase();
		}

		/**
		 * Inserts one summary row and gives it a unique code built from key plus a counter one
		 * above the largest counter already stored for codes containing key.
		 */
		public void CreateGPSWatchSummary(BLEwatch_summary data,String key){
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(KEY_GPSWATCH_SUMMARY_TYPE, data.getType());
			values.put(KEY_GPSWATCH_SUMMARY_START_TIME,data.getStartTime());
			values.put(KEY_GPSWATCH_SUMMARY_DISTANCE, data.getdistance());
			values.put(KEY_GPSWATCH_SUMMARY_DURATION,data.getduration());
			values.put(KEY_GPSWATCH_SUMMARY_CALORIES,data.getcalories());
			values.put(KEY_GPSWATCH_SUMMARY_START_TIME_TEXT,data.getStartTime_S());
			values.put(KEY_GPSWATCH_SPEED,data.getSpeed());
			values.put(KEY_GPSWATCH_HEARTRATE, data.getHeartRate());
			values.put(KEY_GPSWATCH_HEARTRATE_MAX, data.getHeartRate_max());
			values.put(KEY_GPSWATCH_HR_NORMAL, data.getHeartRate_N());
			values.put(KEY_GPSWATCH_SUMMARY_HR_HIGH, data.getHeartRate_H());
			values.put(KEY_GPSWATCH_SUMMARY_HR_LOW, data.getHeartRate_L());
			values.put(KEY_GPSWATCH_VERSION, data.getVersion());
			values.put(KEY_GPSWATCH_SUMMARY_COMMENT, data.getComment());

			int CurPointer = 0;
			// LIKE with %key% on both sides also matches codes of other keys that merely contain
			// this key, so their counters join the maximum search.
			Cursor cursor_C = db.query(TABLE_WATCH_SUMMARY, new String[]{KEY_ID,KEY_GPSWATCH_SUMMARY_TYPE,KEY_GPSWATCH_SUMMARY_START_TIME,KEY_GPSWATCH_SUMMARY_DISTANCE,KEY_GPSWATCH_SPEED,KEY_GPSWATCH_SUMMARY_DURATION,KEY_GPSWATCH_SUMMARY_CALORIES,KEY_GPSWATCH_SUMMARY_START_TIME_TEXT,KEY_UNIQUE, KEY_GPSWATCH_HEARTRATE,
					KEY_GPSWATCH_HEARTRATE_MAX,KEY_GPSWATCH_SUMMARY_HR_HIGH,KEY_GPSWATCH_SUMMARY_HR_LOW,KEY_GPSWATCH_VERSION,KEY_GPSWATCH_HR_NORMAL,KEY_GPSWATCH_SUMMARY_COMMENT},
					KEY_UNIQUE+" LIKE ?", new String[]{"%"+key+"%"}, null, null, KEY_UNIQUE+" DESC");

			// Find the highest numeric suffix already used for this key
			if (cursor_C.moveToFirst()) {
				while (!cursor_C.isAfterLast()) {

					// Column 8 of the projection is unique_code; the text after its first '-' is
					// parsed as the counter. A key that itself contains '-' leaves a non-numeric
					// remainder and Integer.valueOf throws NumberFormatException.
					int comparator = Integer.valueOf(cursor_C.getString(8).substring(cursor_C.getString(8).indexOf("-") + 1));

					if(comparator > CurPointer){
						CurPointer = comparator;
					}
					cursor_C.moveToNext();
				}
			}

			// With no matches, or only counters below 2000, the first code is key-2000; with
			// key-2000 and key-2001 present, CurPointer becomes 2002.
			if(CurPointer < 2000){
				CurPointer = 2000;
			}else{
				CurPointer = CurPointer + 1;
			}
			cursor_C.close();

			values.put(KEY_UNIQUE, key+"-"+CurPointer);
			db.insert(TABLE_WATCH_SUMMARY, null, values);

		}

		/**
		 * Creates the per-second table for one workout if needed and inserts every point in a
		 * single transaction. Writing the same Name twice appends a second run of rows whose index
		 * starts again at 0.
		 */
		public void CreateGPSSecondData(ArrayList<BLEwatch_point> data, String Name) {

			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			// '-', ' ' and ':' become '_', so Name "a-b c:d" gives table gps_second_a_b_c_d; every
			// method that builds this name must apply the same three replacements.
			String TableName = "gps_second_"+Name.replace("-", "_").replace(" ", "_").replace(":", "_");
			String Create_second_table = "CREATE TABLE IF NOT EXISTS "+TableName +"("
					+KEY_ID+" INTEGER PRIMARY KEY,"
					+KEY_GPSWATCH_SECOND_SECOND_INDEX+" INTEGER,"
					+KEY_GPSWATCH_SECOND_SPEED+" REAL,"
					+KEY_GPSWATCH_SECOND_HEARTRATE+" INTEGER,"
					+KEY_GPSWATCH_SECOND_LATITUDE+" REAL,"
					+KEY_GPSWATCH_SECOND_LONGITUDE+" REAL)";

			db.execSQL(Create_second_table);
			double Speed = 0.0;
			db.beginTransaction();
			for(int i = 0; i < data.size(); i++){
				values.put(KEY_GPSWATCH_SECOND_SECOND_INDEX,i);

				// Speed over the last four points, in km/h
				if(i > 3){
					// Great-circle distance in km between this point and the one four places back,
					// times 3600. The first four points (i 0 to 3) keep Speed at 0.0.
					Speed = LatLonToDistKM(data.get(i).getLatitude(),data.get(i).getLongitude(),data.get((i-4)).getLatitude(),data.get((i-4)).getLongitude())*3600;
				}

				// Checked before the divide below, so stored speeds stay under 120; e.g. 0.04 km
				// over four points gives 144 here and 36 is stored.
				if(Speed >= 480){
					Speed = 0;
				}
				values.put(KEY_GPSWATCH_SECOND_HEARTRATE, data.get(i).getHeartRate());
				// Dividing by 4 spreads the four-point distance over four steps, so with one point
				// per second the stored value is km/h.
				values.put(KEY_GPSWATCH_SECOND_SPEED, Speed/4);
				values.put(KEY_GPSWATCH_SECOND_LATITUDE, data.get(i).getLatitude());
				values.put(KEY_GPSWATCH_SECOND_LONGITUDE, data.get(i).getLongitude());

				db.insert(TableName, null, values);
			}
			// Marking success before endTransaction is what commits the inserts; without it every
			// row of this call would be rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		/**
		 * Stores each point's own speed instead of deriving one from positions, and writes its
		 * distance into the second_index column.
		 */
		public void CreateGPSSecondData(ArrayList<BLEwatch_point> data, String Name,boolean set) {

			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			String TableName = "gps_second_"+Name.replace("-", "_").replace(" ", "_").replace(":", "_");
			String Create_second_table = "CREATE TABLE IF NOT EXISTS "+TableName +"("
					+KEY_ID+" INTEGER PRIMARY KEY,"
					+KEY_GPSWATCH_SECOND_SECOND_INDEX+" INTEGER,"
					+KEY_GPSWATCH_SECOND_SPEED+" REAL,"
					+KEY_GPSWATCH_SECOND_HEARTRATE+" INTEGER,"
					+KEY_GPSWATCH_SECOND_LATITUDE+" REAL,"
					+KEY_GPSWATCH_SECOND_LONGITUDE+" REAL)";
			db.execSQL(Create_second_table);
			db.beginTransaction();
			for(int i = 0; i < data.size(); i++){
				values.put(KEY_GPSWATCH_SECOND_SECOND_INDEX,data.get(i).getdistance());
				values.put(KEY_GPSWATCH_SECOND_HEARTRATE, data.get(i).getHeartRate());
				values.put(KEY_GPSWATCH_SECOND_SPEED, data.get(i).getSpeed());
				values.put(KEY_GPSWATCH_SECOND_LATITUDE, data.get(i).getLatitude());
				values.put(KEY_GPSWATCH_SECOND_LONGITUDE, data.get(i).getLongitude());

				db.insert(TableName, null, values);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}


		/**
		 * Inserts one lap row; its start_time text is the only link ReadGPSLapData and
		 * DeleteGPSSummary use to find it later.
		 */
		public void CreateGPSLapData(BLEwatch_lap data) {

			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put(KEY_GPSWATCH_LAP_START_TIME, data.getStartTime_S());
			values.put(KEY_GPSWATCH_LAP_NUMBER,data.getLap_Num());
			values.put(KEY_GPSWATCH_LAP_DISTANCE, data.getDistance());
			values.put(KEY_GPSWATCH_LAP_DURATION,data.getDuration());
			values.put(KEY_GPSWATCH_LAP_SPEED,data.getSpeed());
			values.put(KEY_GPSWATCH_LAP_PACE, data.getPace());
			values.put(KEY_GPSWATCH_LAP_LATITUDE,data.getLatitude());
			values.put(KEY_GPSWATCH_LAP_LONGITUDE, data.getLongitude());
			values.put(KEY_GPSWATCH_LAP_CALORIES, data.getCalories());
			values.put(KEY_GPSWATCH_LAP_HEARRATE,data.getHeartRate());
			db.insert(TABLE_GPSWatch_LAP, null, values);
		}


		/**
		 * Looks up one summary by its unique code and attaches its per-second points and laps.
		 * LIKE without wildcards matches the code exactly, except that SQLite LIKE ignores ASCII
		 * case and treats '_' or '%' inside code as wildcards.
		 */
		public BLEwatch_summary ReadGPSDataset(String code) {

			BLEwatch_summary DataSet = null;
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_WATCH_SUMMARY, new String[]{KEY_ID,KEY_GPSWATCH_SUMMARY_TYPE,KEY_GPSWATCH_SUMMARY_START_TIME,KEY_GPSWATCH_SUMMARY_DISTANCE,KEY_GPSWATCH_SPEED,KEY_GPSWATCH_SUMMARY_DURATION,KEY_GPSWATCH_SUMMARY_CALORIES,KEY_GPSWATCH_SUMMARY_START_TIME_TEXT,KEY_UNIQUE,KEY_GPSWATCH_HEARTRATE,KEY_GPSWATCH_HEARTRATE_MAX,KEY_GPSWATCH_SUMMARY_HR_HIGH,KEY_GPSWATCH_SUMMARY_HR_LOW,KEY_GPSWATCH_VERSION,KEY_GPSWATCH_HR_NORMAL,KEY_GPSWATCH_SUMMARY_COMMENT},
					KEY_UNIQUE+" LIKE ? ",new String[]{code}, null, null, null);

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// Arguments are picked by projection position, not in column order: for
					// example hr_nor at 14 is passed before hr_high at 11 and hr_low at 12. If
					// several rows match, the last one read is kept.
					DataSet = new BLEwatch_summary(cursor.getInt(1), cursor.getLong(2), cursor.getString(7),cursor.getDouble(3), cursor.getDouble(4), cursor.getInt(5), cursor.getInt(6),
							cursor.getInt(9), cursor.getInt(10), cursor.getInt(14), cursor.getInt(11),cursor.getInt(12), cursor.getString(8),cursor.getString(13));
					DataSet.setPrimaryKey(String.valueOf(cursor.getInt(0)));
					cursor.moveToNext();
				}

			}
			cursor.close();
			// Per-second points and laps are found by the summary's start time text, not by its
			// id. With no matching row, null is returned.
			if (DataSet != null) {
				// The per-second table must exist for this start text; querying a table that was
				// never created makes SQLite throw.
				DataSet.SetPoint_Dataset(ReadGPSSecondData(DataSet.getStartTime_S()));
				DataSet.SetLap_Dataset(ReadGPSLapData(DataSet.getStartTime_S()));
			}
			return DataSet;
		}
		/**
		 * Returns every summary, newest first, without points or laps attached.
		 */
		public ArrayList<BLEwatch_summary> ReadGPSAllSummary(){


			ArrayList<BLEwatch_summary> DataSet = new ArrayList<BLEwatch_summary>();

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_WATCH_SUMMARY, new String[]{KEY_ID,KEY_GPSWATCH_SUMMARY_TYPE,KEY_GPSWATCH_SUMMARY_START_TIME,KEY_GPSWATCH_SUMMARY_DISTANCE,KEY_GPSWATCH_SPEED,KEY_GPSWATCH_SUMMARY_DURATION,KEY_GPSWATCH_SUMMARY_CALORIES,KEY_GPSWATCH_SUMMARY_START_TIME_TEXT,KEY_UNIQUE, KEY_GPSWATCH_HEARTRATE,KEY_GPSWATCH_HEARTRATE_MAX,KEY_GPSWATCH_SUMMARY_HR_HIGH,KEY_GPSWATCH_SUMMARY_HR_LOW,KEY_GPSWATCH_VERSION,KEY_GPSWATCH_HR_NORMAL,KEY_GPSWATCH_SUMMARY_COMMENT},
					KEY_ID+" LIKE ? ",new String[]{"%"}, null, null, KEY_GPSWATCH_SUMMARY_START_TIME+" DESC");
			if (cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					BLEwatch_summary onedata = new BLEwatch_summary(cursor.getInt(1), cursor.getLong(2), cursor.getString(7),cursor.getDouble(3), cursor.getDouble(4), cursor.getInt(5), cursor.getInt(6),
							cursor.getInt(9), cursor.getInt(10), cursor.getInt(14), cursor.getInt(11),cursor.getInt(12), cursor.getString(8),cursor.getString(13));
					onedata.setPrimaryKey(String.valueOf(cursor.getInt(0)));

					DataSet.add(onedata);

					cursor.moveToNext();
				}
			}
			cursor.close();

			return DataSet;
		}

		/**
		 * Returns the summary with the largest integer start time, or null when the table is
		 * empty; like ReadGPSAllSummary, it attaches no points or laps.
		 */
		public BLEwatch_summary ReadLastSummary(){

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_WATCH_SUMMARY, new String[]{KEY_ID,KEY_GPSWATCH_SUMMARY_TYPE,KEY_GPSWATCH_SUMMARY_START_TIME,KEY_GPSWATCH_SUMMARY_DISTANCE,KEY_GPSWATCH_SPEED,KEY_GPSWATCH_SUMMARY_DURATION,KEY_GPSWATCH_SUMMARY_CALORIES,
					KEY_GPSWATCH_SUMMARY_START_TIME_TEXT,KEY_UNIQUE, KEY_GPSWATCH_HEARTRATE,KEY_GPSWATCH_HEARTRATE_MAX,KEY_GPSWATCH_SUMMARY_HR_HIGH,KEY_GPSWATCH_SUMMARY_HR_LOW,KEY_GPSWATCH_VERSION,
					KEY_GPSWATCH_HR_NORMAL,KEY_GPSWATCH_SUMMARY_COMMENT},KEY_ID+" LIKE ? ",new String[]{"%"}, null, null, KEY_GPSWATCH_SUMMARY_START_TIME+" DESC");
			BLEwatch_summary ewatch_summary = null;
			if (cursor.moveToFirst()) {

				// Only the newest row is used
				if (!cursor.isAfterLast()) {
					ewatch_summary = new BLEwatch_summary(cursor.getInt(1), cursor.getLong(2), cursor.getString(7),cursor.getDouble(3), cursor.getDouble(4), cursor.getInt(5), cursor.getInt(6),
							cursor.getInt(9), cursor.getInt(10), cursor.getInt(14), cursor.getInt(11),cursor.getInt(12), cursor.getString(8),cursor.getString(13));
					ewatch_summary.setPrimaryKey(String.valueOf(cursor.getInt(0)));
					cursor.moveToNext();
				}
			}
			cursor.close();
			return ewatch_summary;
		}


		/**
		 * Reads back all rows of one workout's per-second table; Date must be the same start-time
		 * text used when the table was written.
		 */
		public ArrayList<BLEwatch_point> ReadGPSSecondData(String Date){

			ArrayList<BLEwatch_point> DataSet = new ArrayList<BLEwatch_point>();

			SQLiteDatabase db = this.getReadableDatabase();
			String TableName = "gps_second_"+Date.replace("-", "_").replace(" ", "_").replace(":", "_");
			Cursor cursor = db.query(TableName, new String[]{KEY_ID,KEY_GPSWATCH_SECOND_SECOND_INDEX,KEY_GPSWATCH_SECOND_SPEED,KEY_GPSWATCH_SECOND_HEARTRATE,KEY_GPSWATCH_SECOND_LATITUDE,KEY_GPSWATCH_SECOND_LONGITUDE},
					KEY_GPSWATCH_SECOND_SECOND_INDEX+" LIKE ?",new String[]{"%"}, null, null, null);
			if (cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					// Only position and heart rate go through the constructor, with 0 as its last
					// argument; speed and the stored index or distance value are set afterward,
					// the latter cut to an int by getInt.
					BLEwatch_point onedata = new BLEwatch_point(cursor.getDouble(4), cursor.getDouble(5),cursor.getInt(3), 0);
					onedata.setSpeed(cursor.getDouble(2));
					onedata.setDistance(cursor.getInt(1));
					DataSet.add(onedata);

					cursor.moveToNext();
				}
			}
			cursor.close();
			return DataSet;
		}

		/**
		 * Collects laps whose start_time text contains Date anywhere, so a shorter Date can match
		 * laps of several workouts.
		 */
		public ArrayList<BLEwatch_lap> ReadGPSLapData(String Date){

			ArrayList<BLEwatch_lap> LapSet = new ArrayList<BLEwatch_lap>();

			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.query(TABLE_GPSWatch_LAP, new String[]{KEY_ID,KEY_GPSWATCH_LAP_START_TIME,KEY_GPSWATCH_LAP_NUMBER,KEY_GPSWATCH_LAP_DISTANCE,KEY_GPSWATCH_LAP_DURATION,KEY_GPSWATCH_LAP_SPEED,KEY_GPSWATCH_LAP_PACE,
					KEY_GPSWATCH_LAP_LATITUDE,KEY_GPSWATCH_LAP_LONGITUDE,KEY_GPSWATCH_LAP_CALORIES,KEY_GPSWATCH_LAP_HEARRATE},
							KEY_GPSWATCH_LAP_START_TIME+" LIKE ?",new String[]{"%"+Date+"%"}, null, null, null);
			if (cursor.moveToFirst()) {

				while (!cursor.isAfterLast()) {
					// Pace is read back as a string from column 6 even though the table declares
					// it REAL.
					BLEwatch_lap OneLap = new BLEwatch_lap(cursor.getString(1),cursor.getInt(2), cursor.getDouble(3),cursor.getInt(4), cursor.getDouble(5), cursor.getString(6)
							,cursor.getDouble(7),cursor.getDouble(8),cursor.getInt(9),cursor.getInt(10));
					LapSet.add(OneLap);
					cursor.moveToNext();
				}
			}
			cursor.close();
			return LapSet;
		}

		/**
		 * Removes a workout in three steps keyed by the same start text: laps with an exactly
		 * equal start_time, the per-second table, then the summary row.
		 */
		public void DeleteGPSSummary(String startdate){

			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_GPSWatch_LAP,KEY_GPSWATCH_LAP_START_TIME + "=?",new String[] { String.valueOf(startdate)});

			String TableName = "gps_second_"+startdate.replace("-", "_").replace(" ", "_").replace(":", "_");
			// IF EXISTS keeps the drop from throwing when the workout never had points written.
			db.execSQL("DROP TABLE IF EXISTS "+TableName);

			db.delete(TABLE_WATCH_SUMMARY,KEY_GPSWATCH_SUMMARY_START_TIME_TEXT + "=?",new String[] { String.valueOf(startdate)});
		}

		/**
		 * Returns the haversine distance between two degree coordinates. For example, a latitude
		 * change of 0.001 degrees is about 1.745e-5 rad, which times 6373 gives roughly 0.111 km.
		 */
		private static double LatLonToDistKM(double lat1, double lng1, double lat2, double lng2)
		{
			// Haversine distance in km, using a mean earth radius of 6373 km
			double radius = 6373.0;

			double dLat = Math.toRadians(lat2 - lat1);
			double dLng = Math.toRadians(lng2 - lng1);

			double sindLat = Math.sin(dLat / 2);
			double sindLng = Math.sin(dLng / 2);

			double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
					* Math.cos(Math.toRadians(lat1))
					* Math.cos(Math.toRadians(lat2));

			// atan2 of sqrt(a) and sqrt(1-a) gives the central angle; for identical points a is 0
			// and the distance is 0.
			double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

			double dist = radius * c;

			return dist;
		}

		/**
		 * Returns true when at least one summary row has exactly this start_time_string, using =
		 * rather than LIKE, so case and wildcards are compared literally.
		 */
		public boolean GPSWatch_checkDataBase(String Date) {

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db.query(TABLE_WATCH_SUMMARY,new String[]{KEY_ID,KEY_GPSWATCH_SUMMARY_TYPE,KEY_GPSWATCH_SUMMARY_START_TIME,KEY_GPSWATCH_SUMMARY_DISTANCE,KEY_GPSWATCH_SPEED,KEY_GPSWATCH_SUMMARY_DURATION,KEY_GPSWATCH_SUMMARY_CALORIES,KEY_GPSWATCH_SUMMARY_START_TIME_TEXT,KEY_UNIQUE, KEY_GPSWATCH_HEARTRATE,
							KEY_GPSWATCH_HEARTRATE_MAX,KEY_GPSWATCH_SUMMARY_HR_HIGH,KEY_GPSWATCH_SUMMARY_HR_LOW,KEY_GPSWATCH_VERSION,KEY_GPSWATCH_HR_NORMAL,KEY_GPSWATCH_SUMMARY_COMMENT}, KEY_GPSWATCH_SUMMARY_START_TIME_TEXT +" = ?", new String[]{
							Date}, null, null, null);

			// moveToFirst is false on an empty result, which doubles as the answer; the cursor is
			// closed before returning either way.
			boolean found = cursor.moveToFirst();
			cursor.close();
			return found;

		}


	}
