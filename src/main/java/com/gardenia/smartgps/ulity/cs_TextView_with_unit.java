/*
 * A compound widget that shows a value next to its unit, or a placeholder view when there is no
 * value. Its child views exist only after inflation finishes: then the component layout is merged
 * into this LinearLayout and its three text views are looked up and given the same font. setValue
 * must not be called before that point.
 */
package com.gardenia.smartgps.ulity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardenia.smart.gps.R;

public class cs_TextView_with_unit extends LinearLayout
{
	private TextView Data;
	private TextView DataUnit;
	private TextView NullData;
	private Context contxt;

	/**
	 * The only constructor is the one layout inflation uses, so the widget is meant to be declared
	 * in XML.
	 */
	public cs_TextView_with_unit( Context context , AttributeSet attrs )
	{
		super( context, attrs );
		contxt = context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		((Activity)getContext()).getLayoutInflater().inflate(R.layout.custom_component_textview_with_unit, this);
		setupViewItems();

	}

	private void setupViewItems()
	{
		Data 	 = (TextView) findViewById(R.id.custom_textview_data);
		DataUnit = (TextView) findViewById(R.id.custom_textview_data_unit);
		NullData = (TextView) findViewById(R.id.custom_textview_data_null);
		
		Typeface font = Typeface.createFromAsset(this.contxt.getAssets(), "helveticaneue.ttf");
		Data.setTypeface(font);
		DataUnit.setTypeface(font);
		NullData.setTypeface(font);
	}
	
	public void setValue( String data, String unit )
	{
		// A null value shows only the placeholder; any other value hides the placeholder and shows
		// both value and unit.
		if( data == null)
		{
			NullData.setVisibility(View.VISIBLE);
			Data.setVisibility(View.GONE);
			DataUnit.setVisibility(View.GONE);
		}
		else
		{
			NullData.setVisibility(View.GONE);
			Data.setVisibility(View.VISIBLE);
			DataUnit.setVisibility(View.VISIBLE);
			Data.setText(data);
			DataUnit.setText(unit);
		}
	}

}
