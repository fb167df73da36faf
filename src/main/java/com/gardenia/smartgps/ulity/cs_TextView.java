/*
 * Passes each of the three standard view constructors straight to cs_TextView_with_fonts, so the
 * view works from code, from layout XML and with a style.
 */
package com.gardenia.smartgps.ulity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The data page's selector texts: a TextView in the bundled helveticaneue.ttf.
 */
public class cs_TextView extends cs_TextView_with_fonts
{
	public cs_TextView( Context context )
	{
		super( context );
	}

	public cs_TextView( Context context , AttributeSet attrs )
	{
		super( context, attrs );
	}

	public cs_TextView( Context context , AttributeSet attrs , int defStyle )
	{
		super( context, attrs, defStyle );
	}
}
