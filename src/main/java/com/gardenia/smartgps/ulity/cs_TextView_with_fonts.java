/*
 * A TextView that replaces its typeface with a font asset as soon as it is created, whichever
 * constructor builds it.
 */
package com.gardenia.smartgps.ulity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class cs_TextView_with_fonts extends TextView
{

	/**
	 * Each constructor calls this after super, so a view built from code, from XML, or from XML
	 * with a style ends up with the same font.
	 */
	private void setFont( Context context )
	{
		Typeface font = Typeface.createFromAsset( context.getAssets(), "helveticaneue.ttf" );
		setTypeface( font );
	}
	
	public cs_TextView_with_fonts( Context context )
	{
		super( context );
		setFont( context );
	}

	public cs_TextView_with_fonts( Context context , AttributeSet attrs )
	{
		super( context, attrs );
		setFont( context );
	}

	public cs_TextView_with_fonts( Context context , AttributeSet attrs , int defStyle )
	{
		super( context, attrs, defStyle );
		setFont( context );
	}
	

}
