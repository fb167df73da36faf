/*
 * Turns each history record, a map of string fields, into a list row showing time, date, distance,
 * duration and a sport icon picked from a fixed drawable table. A constructor flag chooses between
 * the plain layout and a delete layout with a checkbox. In delete mode the checked state of every
 * item lives in mChecked, which the checkbox listeners write and getView reads back. Rows already
 * drawn in delete mode are kept in a map keyed by position.
 */
package com.gardenia.smartgps.ulity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenia.smart.gps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//******************************************************************************************************************************************
//Class Name: History_listadapter
//Descriptions:
//	self-define ListView layout,to show History data
//******************************************************************************************************************************************

public class History_listadapter extends ArrayAdapter<HashMap<String, String>>
{
	private Context context;
	private ArrayList<HashMap<String, String>> data;
	private View row;
	/**
	 * Rows keyed by list position, filled only in delete mode the first time a position is drawn;
	 * a later call for the same position returns the stored row.
	 */
	private HashMap<Integer,View> map = new HashMap<Integer,View>(); 
	private boolean CommentSel = false;
	private boolean Delete ;
	/**
	 * One flag per item, all false at construction and read by position; its size is fixed then,
	 * so the adapter's item count must not grow beyond it or get(position) throws.
	 */
	public List<Boolean> mChecked;
	
	/**
	 * Sport icons indexed by the stored sport type; the table has 37 entries, so the two user
	 * icons at the end sit at indexes 35 and 36.
	 */
	private final int[] mPics = new int[]
			{ 
			R.drawable.aerobics,R.drawable.badminton,	R.drawable.basketball,
			R.drawable.baseball,R.drawable.climbing,	R.drawable.crosscountry,
			R.drawable.cycling,R.drawable.ergometer,	R.drawable.rugby,
			R.drawable.soccer,R.drawable.golfing,	R.drawable.gymnastics,
			R.drawable.hiking,R.drawable.icehockey,	R.drawable.kayaking,
			R.drawable.mountainbiking,R.drawable.nordicwalking,	R.drawable.riding,
			R.drawable.cycling,R.drawable.rowing,	R.drawable.rowingmachine,
			R.drawable.running,R.drawable.sailing,	R.drawable.skating,
			R.drawable.skiing,R.drawable.ergometer,	R.drawable.squash,
			R.drawable.strengthtraining,R.drawable.surfing,	R.drawable.swimming,
			R.drawable.tennis,R.drawable.treadmill,	R.drawable.volleyball,
			R.drawable.walking,R.drawable.yoga,	R.drawable.icon_user1,R.drawable.icon_user2,
			};
	
	public History_listadapter( Context context , int resourceId , ArrayList<HashMap<String, String>> objects ,boolean del )
	{
		super( context, resourceId, objects );
		this.context = context;
		this.data = objects;
		this.Delete = del;
		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < objects.size(); i++) {
			mChecked.add(false);
		}
	}

	@Override
	public View getView( final int position , View convertView , ViewGroup parent )
	{
		final int p = position;
		// The context must be an Activity, or this cast throws ClassCastException.
		LayoutInflater inflator = ( (Activity) context ).getLayoutInflater();
		
		// A row is inflated for every item; the delete mode picks the layout that has a checkbox.
		if(!Delete){
			row = inflator.inflate( R.layout.history_list , parent , false );
		}else{
			row = inflator.inflate( R.layout.history_delete_list , parent , false );
		}
		// Every record must hold this key: a missing key makes get return null and the equals call
		// throw.
		if( data.get(position).get("HRM_Histroy_Comment").equals("null") )
		{
			CommentSel = false;
		}
		
		TextView DataTime 	  = (TextView) row.findViewById(R.id.history_list_date);
		TextView DataDate 	  = (TextView) row.findViewById(R.id.history_list_time);
		TextView DataDistance = (TextView) row.findViewById(R.id.history_list_distacne);
		TextView DataDuration = (TextView) row.findViewById(R.id.history_list_durstion);
		ImageView DataType    = (ImageView)row.findViewById(R.id.history_list_type);
		
		// The type is stored as text, so a non-numeric value throws NumberFormatException here.
		int SportType =  Integer.valueOf( data.get(position).get("HRM_Histroy_Type") );
		
		DataTime.setText    (data.get(position).get("HRM_Histroy_Time"));
		DataDate.setText    (data.get(position).get("HRM_Histroy_Date"));
		DataDistance.setText(data.get(position).get("HRM_Histroy_Distance"));
		DataDuration.setText(data.get(position).get("HRM_Histroy_Duration"));
		
		
		// Negative codes pick the user icons from the end of the table: -1 gives index 35 and -2
		// gives index 36. Any other value is used as the index directly, so 0 shows the aerobics
		// icon and a value outside 0 to 36 throws.
		if(SportType == -1){DataType.setBackgroundResource( mPics[mPics.length - 2] );}
		else if(SportType == -2){DataType.setBackgroundResource( mPics[mPics.length - 1] );}
		else
		{
			DataType.setBackgroundResource( mPics[SportType] );
		}
		
				
		
		//Check Box Logic Handle--------------------------------
		if(Delete)
		{
			CheckBox DataCheck = (CheckBox) row.findViewById(R.id.history_date_checkbox);
			
			if (map.get(position) == null)
			{	
				map.put(position, row);		
				// The listener captures p, so a tap writes to the flag of the item this row was
				// built for.
				DataCheck.setOnClickListener( new View.OnClickListener()
				{
						@Override
						public void onClick( View v )
						{
							CheckBox cb = (CheckBox) v;
							mChecked.set(p, cb.isChecked());
						}
						
				});	
			}else{			
				row = map.get(position);
			}
			// Sets the checkbox from the stored flag, so a row drawn again shows the choice
			// already made.
			DataCheck.setChecked(mChecked.get(position).booleanValue());
		
		}

		// Even positions 0, 2, 4 get the striped background at alpha 200 of 255; odd rows keep the
		// layout's own background.
		if(position%2 == 0)
		{
			row.setBackgroundResource(R.drawable.display_data_odd_lap_background);
			row.getBackground().setAlpha(200);
		}
		
		return row;
	}
	
}
