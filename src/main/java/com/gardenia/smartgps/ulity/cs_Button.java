/*
 * Applies one font asset from every constructor, so the button has it whether it is built in code,
 * inflated from layout XML or built with a style.
 */
package com.gardenia.smartgps.ulity;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The on/off buttons of the settings rows: a Button that uses the bundled helveticaneue.ttf.
 */
public class cs_Button extends Button
{
	private void setFont( Context context )
	{
		// The font is loaded from the assets again for each button that is built, so the asset
		// file must be present.
		Typeface font = Typeface.createFromAsset( context.getAssets(), "helveticaneue.ttf" );
		setTypeface( font );
	}

	public cs_Button( Context context )
	{
		super( context );
		setFont( context );
	}

	public cs_Button( Context context , AttributeSet attrs )
	{
		super( context, attrs );
		setFont( context );
	}

	public cs_Button( Context context , AttributeSet attrs , int defStyle )
	{
		super( context, attrs, defStyle );
		setFont( context );
	}
}
