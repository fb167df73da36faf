/*
 * Holds one chart point as a pair of ints that is set once in the constructor and only read
 * afterwards; it is Serializable, so points can be passed in serialized form.
 */
package com.gardenia.smartgps.ulity;

import java.io.Serializable;

//******************************************************************************************************************************************
//Class Name: XY_chart_dataset
//Descriptions:
//	self-define object needed for chart 
//******************************************************************************************************************************************

public class XY_chart_dataset implements Serializable
{
	/**
	 * A fixed id keeps serialized points readable as long as the class's fields stay compatible.
	 */
	private static final long serialVersionUID = -138707937411039974L;
	private int X_point = 0;
	private int Y_point = 0;
	
	public XY_chart_dataset(int x,int y){
		X_point = x;
		Y_point = y;
	}
	
	public int	getX(){
		return X_point;
	}
	
	public int	getY(){
		return Y_point;
	}
}
