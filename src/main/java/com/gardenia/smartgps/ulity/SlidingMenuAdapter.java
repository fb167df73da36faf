/*
 * Builds sliding-menu rows from maps holding an Integer icon code and a String title. Each row
 * pairs an icon, drawn as a glyph from a font asset, with its title.
 */
package com.gardenia.smartgps.ulity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardenia.smart.gps.R;

import java.util.ArrayList;
import java.util.HashMap;

//******************************************************************************************************************************************
//Class Name: SlidingMenuAdapter
//Descriptions:
//	self-define ListView layout,for sliding menu 
//******************************************************************************************************************************************

public class SlidingMenuAdapter extends ArrayAdapter<HashMap<String, Object>>
{

	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	
	public SlidingMenuAdapter( Context context , int resourceId , ArrayList<HashMap<String, Object>> objects )
	
	{
		super( context, resourceId, objects );
		this.context = context;
		this.data = objects;

	}

	@Override
	public View getView( final int position , View convertView , ViewGroup parent )
	{
		
		LayoutInflater inflator = ( (Activity) context ).getLayoutInflater();
		View row = inflator.inflate( R.layout.custom_sliding_menu_item , parent , false );

		TextView IconType 	 = (TextView) row.findViewById(R.id.menu_bar_icon);
		TextView MenuTitle = (TextView) row.findViewById(R.id.menu_bar_title);
		
		// The font is loaded from assets on every call, once per row drawn; the icon view shows a
		// glyph of this font rather than an image.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fontawesome.otf");
		IconType.setTypeface(font);
		// Codes 1, 2 and 3 each select one glyph; any other code leaves the icon view with the
		// layout's own text, and a missing code throws when the null is unboxed.
		if(((Integer)data.get(position).get("Menu_Icon")) == 1)
		{
			IconType.setText("\uf015" );
		}else if(((Integer)data.get(position).get("Menu_Icon")) == 2){
			IconType.setText("\uf013" );
		}else if(((Integer)data.get(position).get("Menu_Icon")) == 3){
			IconType.setText("\uf007" );
		}
		MenuTitle.setText( (String)data.get(position).get("Menu_Title") );
		
		
		return row;

	}
}
