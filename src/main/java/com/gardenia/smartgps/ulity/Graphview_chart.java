/*
 * Draws a workout-style line chart as a custom Android View: a dashed grid over a translucent blue
 * panel, a white speed or pace curve read against the left axis, and a yellow heart-rate curve
 * read against the right axis. Callers pass lists of XY_chart_dataset points through the setters
 * and choose flags for a time or distance x-axis, pace or speed, and unit titles. They then call
 * ReDrawGraph to schedule onDraw. On each pass onDraw reads all of that shared state, rounds each
 * series maximum up to a tidy axis limit with the Find helpers, and scales every point linearly
 * into the grid using integer arithmetic.
 */
package com.gardenia.smartgps.ulity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

public class Graphview_chart extends View {
	
	/**
	 * These are the plotted series, and each point's Y is the value drawn. In time mode a point's
	 * X is its position on the time axis. In distance mode point i is placed instead by
	 * DistanceData's Y at the same index, so DistanceData needs an entry for every index of the
	 * series drawn against it.
	 */
	private ArrayList<XY_chart_dataset> SpeedData = new ArrayList<XY_chart_dataset>();
	private ArrayList<XY_chart_dataset> PaceData = new ArrayList<XY_chart_dataset>();
	private ArrayList<XY_chart_dataset> DistanceData = new ArrayList<XY_chart_dataset>();
	private ArrayList<XY_chart_dataset> HRData = new ArrayList<XY_chart_dataset>();
	/**
	 * When true, points are placed by their X against the rounded time limit. When false, they are
	 * placed by the matching DistanceData Y against the largest distance.
	 */
	private boolean Display_Duration = true;
	/**
	 * When true, the white curve and the left labels come from PaceData instead of SpeedData.
	 */
	private boolean Display_Pace = false;
	/**
	 * Display_Metric and Display_NM only change the title text, and Display_NM takes precedence
	 * when both would apply.
	 */
	private boolean Display_Metric = true;
	private boolean Display_NM = false;

	public Graphview_chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public Graphview_chart(Context context) {
		super(context);
	}
	  @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        int width = getMeasuredWidth();
	        int height = getMeasuredHeight();
	        // The size chosen by the parent is reduced by the padding on both axes, so getWidth
	        // and getHeight in onDraw return this smaller size.
	        int widthWithoutPadding = width - getPaddingLeft() - getPaddingRight();
	        int heightWithoutPadding = height - getPaddingTop() - getPaddingBottom();
	        setMeasuredDimension(widthWithoutPadding, heightWithoutPadding);
	    }
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Any exception thrown while drawing is caught at the end and discarded. Whatever was
		// drawn before it stays on screen, and the rest of the frame is not drawn.
		try{
			int width = getWidth();
			int height = getHeight();
			// The grid starts a tenth of the size in from each edge, so it uses 80% of the view,
			// and it is split into four equal bands. For a width of 1000 the edges are at 100 and
			// 900, each band is 200, and the vertical lines fall at 100, 300, 500 and 700.
			int width_line_space = (width - width/5)/4;
			int height_line_space = (height - height/5)/4;
			// draw axis grid
			Paint paint = new Paint();
		    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		    paint.setStyle(Paint.Style.STROKE);
		    // Grid lines use a dashed stroke of 10 pixels on and 4 off; the data curves clear this
		    // effect later.
		    PathEffect pathEffect = new DashPathEffect(new float[]{10, 4, 10, 4}, 0);
		    paint.setPathEffect(pathEffect);
		    paint.setColor(Color.rgb(200, 200, 200));
		    
		    // Each border is drawn five times, shifted one pixel per pass, which makes it about
		    // five pixels thick. The top and bottom passes also sit a few pixels outside the grid
		    // edge.
		    for(int i=0;i<5;i++){
		    	canvas.drawLine((width/10), (height/10) - i -3, width - width/10, (height/10) - i -3, paint); // top-border
		    	canvas.drawLine((width/10), height - height/10 -i +5 , width - width/10, height - height/10 -i +5, paint); // bottom-border
		    	canvas.drawLine((width/10) +i , (height/10), (width/10) +i, height - height/10, paint); // left-border
		    	canvas.drawLine(width-(width/10) -i, (height/10), width-(width/10) -i, height - height/10, paint); // right-border
		    }
		    // A quadratic curve whose control point equals its start point draws as a straight
		    // segment. Only indices 0 to 3 are drawn, because a line at index 4 would lie on the
		    // right or bottom border.
		    for(int i=0; i<4;i++){
				Path path = new Path();
				path.moveTo((width/10) + (i*width_line_space), (height/10));
			    path.quadTo((width/10) + (i*width_line_space), (height/10), (width/10) + (i*width_line_space), height - height/10); //Vertical Line
			    canvas.drawPath(path, paint);
			}
		    Path path2 = new Path();
		    for(int i=0; i<4;i++){
				path2 = new Path();
				path2.moveTo((width/10), (height/10) + height_line_space*i);
			    path2.quadTo((width/10), (height/10) + height_line_space*i, width - (width/10), (height/10) + height_line_space*i); //Horizontal Line
			    canvas.drawPath(path2, paint);
			}
			  Paint paint1 = new Paint();
			  paint1.setFlags(Paint.ANTI_ALIAS_FLAG);
			  paint1.setStyle(Paint.Style.FILL);
			  paint1.setColor(Color.rgb(15, 118, 186));
			  // setAlpha has to come after setColor, because setColor also replaces the alpha; 120
			  // out of 255 keeps the panel translucent over the grid.
			  paint1.setAlpha(120);
			  Rect r = new Rect();
			  // The panel is inset 5 pixels from the left and right grid edges and reaches 3
			  // pixels past the top and bottom edges.
			  r.set((width/10) + 5, (height/10)-3, width - (width/10) - 5, height - height/10 + 3);
			  canvas.drawRect(r, paint1);
			 
			  	  //======= Find Max value and X-Axis time
			 int Speed = FindMaximun(SpeedData);
			 int Pace = FindMaximun(PaceData);
			 int HR = FindMaximun(HRData);
			 int Distance = FindMaximun(DistanceData);
			 // The length of the time axis comes only from the largest X in SpeedData, and that
			 // same length is used to scale the pace and heart-rate points.
			 int Time = FindMaximunLength(SpeedData);
			 // Each limit is rounded up so the quarter ticks fall on whole numbers. The time,
			 // speed, pace and heart-rate limits are never below 4, so dividing by them here
			 // cannot hit zero.
			 int Time_max = FindX_axis_T_Maximun(Time);
			 int Distance_max = FindX_axis_D_Maximun(Distance);
			 int Speed_max = FindY_axis_Speed_Maximun(Speed);
			 int Pace_max = FindY_axis_Pace_Maximun(Pace);
			 int HR_max = FindY_axis_HR_Maximun(HR);
			 if(Display_Duration){
				 paint.setColor(Color.WHITE);
				  // Text size scales with the view height, and the tick labels are centred under
				  // each vertical grid line.
				  paint.setTextSize(height/20);
					 for(int i=0; i<5;i++){ 
						 String Time_axis ="";
						 // Labels sit at 0, a quarter, a half, three quarters and all of Time_max.
						 // Time_max is a multiple of 4, so each quarter is a whole number of
						 // seconds; with Time_max 1020 they read 0:00:00, 0:04:15, 0:08:30,
						 // 0:12:45 and 0:17:00.
						 if(i==0) Time_axis = TimeToHHMMSS(0);
						 else if(i==1) Time_axis = TimeToHHMMSS(Time_max/4);
						 else if(i==2) Time_axis = TimeToHHMMSS(Time_max/2);
						 else if(i==3) Time_axis = TimeToHHMMSS(3*Time_max/4);
						 else if(i==4) Time_axis = TimeToHHMMSS(Time_max);
						 int textWidth = (int) paint.measureText(Time_axis, 0, Time_axis.length());
						 // Halving the measured width lets the label be centred on its grid line.
						 textWidth = (textWidth)/2;
				    	  // The baseline is the bottom edge of the view, below the grid, which
				    	  // ends at height - height/10.
				    	  canvas.drawText(Time_axis, width/10 + (i*width_line_space) -textWidth, height, paint);
					 }
					 
					// ================================== draw Pace line ===============================================
					 if(Display_Pace){
						 int Point_X_new =0, Point_Y_new=0;
						 int Point_X_old =0, Point_Y_old=0;
						    if(PaceData.size()>0){
						  	  	Color color = new Color();
						  	    paint.setColor(Color.rgb(255, 255, 255));
								Path myPath_sp = new Path();
								// The dash effect is cleared and the stroke thickened so the curve
								// stands out. The paint style is still STROKE from the grid setup
								// at this point.
								paint.setPathEffect(null);
								paint.setStrokeWidth(7);
								// A point maps to pixels as x = width/10 + X * (four bands) /
								// Time_max, while y rises from the grid bottom in proportion to Y
								// / Pace_max. Multiplying before dividing keeps integer precision:
								// width 1000, Time_max 600 and X 300 give 100 + 300*800/600 = 500.
								Point_X_old = (width/10) + ((PaceData.get(0).getX()*(width_line_space*4))/(Time_max));
								Point_Y_old = height - (height/10) - ((PaceData.get(0).getY()*(height_line_space*4))/Pace_max);
								myPath_sp.moveTo(Point_X_old, Point_Y_old);
								for(int i=1; i<PaceData.size();i++){
									Point_X_new  = (width/10) + (PaceData.get(i).getX()*(width_line_space*4))/(Time_max);
									Point_Y_new = height - (height/10) - (PaceData.get(i).getY()*(height_line_space*4))/Pace_max;
									// Using the previous point as the control point makes each
									// segment straight, so the path is a polyline through the
									// samples.
									myPath_sp.quadTo(Point_X_old, Point_Y_old, Point_X_new, Point_Y_new);
									Point_X_old = Point_X_new;
									Point_Y_old = Point_Y_new;
								}
								canvas.drawPath(myPath_sp, paint);
								// These are the pace labels from the top value down. Pace_max is a
								// multiple of 120, so each quarter is a whole multiple of 30
								// seconds; Pace_max 480 gives 8:00, 6:00, 4:00 and 2:00.
								String[] Pace_Title = new String[4];
								Pace_Title[0]=PaceToString(Pace_max);
								Pace_Title[1]=PaceToString(Pace_max*3/4);
								Pace_Title[2]=PaceToString(Pace_max/2);
								Pace_Title[3]=PaceToString(Pace_max/4);
								 for(int i=0; i<5;i++){ 
									 // Labels are drawn as filled text. This leaves the shared
									 // paint in FILL, so any path drawn afterwards has to set
									 // STROKE again.
									 paint.setStyle(Paint.Style.FILL);
									    paint.setStrokeWidth(2);
									    paint.setTextSize(height/20);
										 String X_axis="";
										if(i ==0) X_axis = "0:00";
										else if(i==1) X_axis = Pace_Title[3];
										else if(i==2) X_axis = Pace_Title[2];
										else if(i==3) X_axis = Pace_Title[1];
										else if(i==4) X_axis = Pace_Title[0];
										 int textWidth = (int) paint.measureText(X_axis, 0, X_axis.length());
								    	  // The label is right-aligned against the left grid edge.
								    	  // Going (4-i) bands down from the top puts index 0 on
								    	  // the bottom line, and height/30 lowers the baseline so
								    	  // the text sits beside its line.
								    	  canvas.drawText(X_axis, width/10 - textWidth, height/10 + ((4-i)*height_line_space) + height/30, paint);
								 }
						    }
					}else{ // ---------------------------- draw SPEED line -----------------------------------------
					    if(SpeedData.size()>0){
					  	  	Color color = new Color();
					  	    paint.setColor(Color.rgb(255, 255, 255));
							Path myPath_sp = new Path();
							// The dash effect is cleared and the stroke thickened; the style is
							// still STROKE from the grid setup.
							paint.setPathEffect(null);
							paint.setStrokeWidth(7);
							int Point_X_new =0;
							int Point_Y_new =0;
							int Point_X_old = width/10 + ((SpeedData.get(0).getX()*(width_line_space*4))/(Time_max));;
							// The mapping is the same as for the pace curve, with Speed_max as the
							// range of y.
							int Point_Y_old = height - (height/10) - ((SpeedData.get(0).getY()*(height_line_space*4))/Speed_max);
							myPath_sp.moveTo(Point_X_old, Point_Y_old);
							for(int i=1; i<SpeedData.size();i++){
								Point_X_new  = width/10 + (SpeedData.get(i).getX()*(width_line_space*4))/(Time_max);
								Point_Y_new = height - (height/10) - (SpeedData.get(i).getY()*(height_line_space*4))/Speed_max;
								myPath_sp.quadTo(Point_X_old, Point_Y_old, Point_X_new, Point_Y_new);
								Point_X_old = Point_X_new;
								Point_Y_old = Point_Y_new;
							}
							canvas.drawPath(myPath_sp, paint);
							 for(int i=0; i<5;i++){ 
								 paint.setStyle(Paint.Style.FILL);
								    paint.setStrokeWidth(2);
								    paint.setTextSize(height/20);
									 String X_axis="";
									// Speed labels are the quarters of Speed_max divided by 10, so
									// Y values read as tenths of a displayed unit; Speed_max 160
									// gives 0, 4.0, 8.0, 12.0 and 16.0. String.format uses the
									// default locale, so the decimal separator may be a comma.
									if(i ==0) X_axis = "0";
									else if(i==1) X_axis = String.format("%.1f", (Speed_max/4.0f)/10.0f);
									else if(i==2) X_axis = String.format("%.1f", (Speed_max/2.0f)/10.0f);
									else if(i==3) X_axis = String.format("%.1f", (Speed_max*3.0f/4.0f)/10.0f);
									else if(i==4) X_axis = String.format("%.1f", (float)(Speed_max)/10.0f);
									 int textWidth = (int) paint.measureText(X_axis, 0, X_axis.length());
							    	  canvas.drawText(X_axis, width/10 - textWidth, height/10 + ((4-i)*height_line_space) + height/30, paint);
							 }
					    }
					}	
					// ================================== draw HEART RATE line ===============================================
					 if(HRData.size()>0){
							// STROKE is restored because the label loop left the paint in FILL.
							// Yellow marks heart rate in both its curve and its labels.
							paint.setStyle(Paint.Style.STROKE);
							 Color color = new Color();
						       paint.setColor(Color.rgb(255, 244, 3));
							Path myPath_hr = new Path();
							paint.setPathEffect(null);
							paint.setStrokeWidth(7);
							
							int Point_X_new =0, Point_Y_new=0;
							int Point_X_old = width/10 + ((HRData.get(0).getX()*(width_line_space*4))/(Time_max));;
							// Heart-rate y is scaled against HR_max, separately from the speed or
							// pace range, while x shares Time_max.
							int Point_Y_old = height - (height/10) - ((HRData.get(0).getY()*(height_line_space*4))/HR_max);
							myPath_hr.moveTo(Point_X_old, Point_Y_old);
							for(int i=1; i< HRData.size();i++){
								Point_X_new  = width/10 + (HRData.get(i).getX()*(width_line_space*4))/(Time_max);
								Point_Y_new = height - (height/10) - (HRData.get(i).getY()*(height_line_space*4))/HR_max;
								myPath_hr.quadTo(Point_X_old, Point_Y_old, Point_X_new, Point_Y_new);
								Point_X_old = Point_X_new;
								Point_Y_old = Point_Y_new;
							}
							canvas.drawPath(myPath_hr, paint);
							 for(int i=0; i<5;i++){ 
								       color = new Color();
							       // These labels start at width - width/11, just to the right of
							       // the grid edge at width - width/10. They are left-aligned and
							       // placed vertically the same way as the left labels.
							       paint.setColor(Color.rgb(255, 244, 3));
								 paint.setStyle(Paint.Style.FILL);
								    paint.setStrokeWidth(2);
								    paint.setTextSize(height/20);
									 String X_axis="";
									// The values are the quarters of HR_max, which is a multiple
									// of 4, so the divisions are exact; HR_max 180 gives 0, 45,
									// 90, 135 and 180.
									if(i ==0) X_axis = "0";
									else if(i==1) X_axis = String.valueOf(HR_max/4);
									else if(i==2) X_axis = String.valueOf(HR_max/2);
									else if(i==3) X_axis = String.valueOf(3*HR_max/4);
									else if(i==4) X_axis = String.valueOf(HR_max);
									 int textWidth = (int) paint.measureText(X_axis, 0, X_axis.length());
							    	  canvas.drawText(X_axis, width - (width/11), height/10 + ((4-i)*height_line_space) + height/30, paint);
							 }
					 }
				  
			 }else{
				 // Find X-axis Distance ---------------------------------------------
				 paint.setColor(Color.WHITE);
				  paint.setTextSize(height/20);
					 for(int i=0; i<5;i++){ 
						 String Time_axis ="";
						 // Distance labels divide by 1000 and show two decimals. Distance_max is
						 // the raw maximum, not rounded, so the last label is exactly the largest
						 // distance; 5200 gives 0.0, 1.30, 2.60, 3.90 and 5.20.
						 if(i==0) Time_axis = "0.0";
						 else if(i==1) Time_axis =  String.format("%.2f", (Distance_max/4.0f)/1000.0f);
						 else if(i==2)Time_axis =   String.format("%.2f", (Distance_max/2.0f)/1000.0f);
						 else if(i==3)Time_axis =   String.format("%.2f", (Distance_max*3.0f/4.0f)/1000.0f);
						 else if(i==4)Time_axis =   String.format("%.2f", (float)(Distance_max)/1000.0f);
						 int textWidth = (int) paint.measureText(Time_axis, 0, Time_axis.length());
						 textWidth = (textWidth)/2;
				    	  canvas.drawText(Time_axis, width/10 + (i*width_line_space) -textWidth, height, paint);
					 }
					 // ================================== draw Pace line ===============================================
					 if(Display_Pace){
						 int Point_X_new =0, Point_Y_new=0;
						 int Point_X_old =0, Point_Y_old=0;
						 // This keeps the divisor from being zero when every distance is 0 or
						 // DistanceData is empty.
						 if(Distance_max ==0) Distance_max =1;
						    if(PaceData.size()>0){
						  	  	Color color = new Color();
						  	    paint.setColor(Color.rgb(255, 255, 255));
								Path myPath_sp = new Path();
								paint.setPathEffect(null);
								paint.setStrokeWidth(7);
								// Here x comes from DistanceData's Y at the same index as the pace
								// point, so the two lists are paired by position. The last point
								// reaches the right edge when its distance equals Distance_max.
								Point_X_old = (width/10) + ((DistanceData.get(0).getY()*(width_line_space*4))/(Distance_max));
								Point_Y_old = height - (height/10) - ((PaceData.get(0).getY()*(height_line_space*4))/Pace_max);
								myPath_sp.moveTo(Point_X_old, Point_Y_old);
								for(int i=1; i<PaceData.size();i++){
									Point_X_new  = (width/10) + (DistanceData.get(i).getY()*(width_line_space*4))/(Distance_max);
									
									Point_Y_new = height - (height/10) - (PaceData.get(i).getY()*(height_line_space*4))/Pace_max;
									myPath_sp.quadTo(Point_X_old, Point_Y_old, Point_X_new, Point_Y_new);
									Point_X_old = Point_X_new;
									Point_Y_old = Point_Y_new;
								}
								canvas.drawPath(myPath_sp, paint);
								String[] Pace_Title = new String[4];
								Pace_Title[0]=PaceToString(Pace_max);
								Pace_Title[1]=PaceToString(Pace_max*3/4);
								Pace_Title[2]=PaceToString(Pace_max/2);
								Pace_Title[3]=PaceToString(Pace_max/4);
								 for(int i=0; i<5;i++){ 
									 paint.setStyle(Paint.Style.FILL);
									    paint.setStrokeWidth(2);
									    paint.setTextSize(height/20);
										 String X_axis="";
										if(i ==0) X_axis = "0:00";
										else if(i==1) X_axis = Pace_Title[3];
										else if(i==2) X_axis = Pace_Title[2];
										else if(i==3) X_axis = Pace_Title[1];
										else if(i==4) X_axis = Pace_Title[0];
										 int textWidth = (int) paint.measureText(X_axis, 0, X_axis.length());
								    	  canvas.drawText(X_axis, width/10 - textWidth, height/10 + ((4-i)*height_line_space) + height/30, paint);
								 }
						    }
					}else{ // ---------------------------- draw SPEED line -----------------------------------------
					    if(SpeedData.size()>0){
					    	 // This repeats the zero guard, since Distance_max is a local value
					    	 // that each branch checks before dividing.
					    	 if(Distance_max ==0) Distance_max =1;
					  	  	Color color = new Color();
					  	    paint.setColor(Color.rgb(255, 255, 255));
							Path myPath_sp = new Path();
							paint.setPathEffect(null);
							paint.setStrokeWidth(7);
							int Point_X_new =0;
							int Point_Y_new =0;
							int Point_X_old = width/10 + ((DistanceData.get(0).getY()*(width_line_space*4))/(Distance_max));;
							int Point_Y_old = height - (height/10) - ((SpeedData.get(0).getY()*(height_line_space*4))/Speed_max);
							myPath_sp.moveTo(Point_X_old, Point_Y_old);
							for(int i=1; i<SpeedData.size();i++){
								Point_X_new  = width/10 + (DistanceData.get(i).getY()*(width_line_space*4))/(Distance_max);
								Point_Y_new = height - (height/10) - (SpeedData.get(i).getY()*(height_line_space*4))/Speed_max;
								myPath_sp.quadTo(Point_X_old, Point_Y_old, Point_X_new, Point_Y_new);
								Point_X_old = Point_X_new;
								Point_Y_old = Point_Y_new;
							}
							canvas.drawPath(myPath_sp, paint);
							 for(int i=0; i<5;i++){ 
								 paint.setStyle(Paint.Style.FILL);
								    paint.setStrokeWidth(2);
								    paint.setTextSize(height/20);
									 String X_axis="";
									if(i ==0) X_axis = "0";
									else if(i==1) X_axis = String.format("%.1f", (Speed_max/4.0f)/10.0f);
									else if(i==2) X_axis = String.format("%.1f", (Speed_max/2.0f)/10.0f);
									else if(i==3) X_axis = String.format("%.1f", (Speed_max*3.0f/4.0f)/10.0f);
									else if(i==4) X_axis = String.format("%.1f", (float)(Speed_max)/10.0f);
									 int textWidth = (int) paint.measureText(X_axis, 0, X_axis.length());
							    	  canvas.drawText(X_axis, width/10 - textWidth, height/10 + ((4-i)*height_line_space) + height/30, paint);
							 }
					    }
					}	
				 if(HRData.size()>0){
					  // The guard is needed again here, because the speed block only applies its
					  // own guard when SpeedData is non-empty.
					  if(Distance_max ==0) Distance_max =1;
						paint.setStyle(Paint.Style.STROKE);
						 Color color = new Color();
					       paint.setColor(Color.rgb(255, 244, 3));
						Path myPath_hr = new Path();
						paint.setPathEffect(null);
						paint.setStrokeWidth(7);
						int Point_X_new =0, Point_Y_new=0;
						// Each heart-rate point is paired with DistanceData by index, the same way
						// as the other curves.
						int Point_X_old = width/10 + ((DistanceData.get(0).getY()*(width_line_space*4))/(Distance_max));;
						int Point_Y_old = height - (height/10) - ((HRData.get(0).getY()*(height_line_space*4))/HR_max);
						myPath_hr.moveTo(Point_X_old, Point_Y_old);
						for(int i=1; i< HRData.size();i++){
							Point_X_new  = width/10 + (DistanceData.get(i).getY()*(width_line_space*4))/(Distance_max);
							Point_Y_new = height - (height/10) - (HRData.get(i).getY()*(height_line_space*4))/HR_max;
							myPath_hr.quadTo(Point_X_old, Point_Y_old, Point_X_new, Point_Y_new);
							Point_X_old = Point_X_new;
							Point_Y_old = Point_Y_new;
						}
						canvas.drawPath(myPath_hr, paint);
						 for(int i=0; i<5;i++){ 
							       color = new Color();
						       paint.setColor(Color.rgb(255, 244, 3));
							 paint.setStyle(Paint.Style.FILL);
							    paint.setStrokeWidth(2);
							    paint.setTextSize(height/20);
								 String X_axis="";
								if(i ==0) X_axis = "0";
								else if(i==1) X_axis = String.valueOf(HR_max/4);
								else if(i==2) X_axis = String.valueOf(HR_max/2);
								else if(i==3) X_axis = String.valueOf(3*HR_max/4);
								else if(i==4) X_axis = String.valueOf(HR_max);
								 int textWidth = (int) paint.measureText(X_axis, 0, X_axis.length());
						    	  canvas.drawText(X_axis, width - (width/11), height/10 + ((4-i)*height_line_space) + height/30, paint);
						 }
				 }
			 }
				    // The title is styled opaque white and bold, slightly larger than the tick
				    // labels (height/18 against height/20).
				    paint.setAlpha(255);
				    Color color = new Color();
				    paint.setColor(Color.rgb(255, 255, 255));
				    paint.setStrokeWidth(1);
				    paint.setStyle(Paint.Style.FILL);
				    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			        paint.setTextSize(height/18);
			        // The title is chosen first by pace or speed, then nautical before imperial
			        // before metric. Each is translated by the default locale's language code,
			        // with English as the fallback, and drawn at width/20, left of the grid.
			        if(Display_Pace){ 
			        	if(Display_NM){
			        		String Pace_String ="";
				        	if (Locale.getDefault().getLanguage().equals("fr")) {
				        		Pace_String = "CADENCE (min/NM)";
						    	  }else if (Locale.getDefault().getLanguage().equals("es")) {
						    		  Pace_String = "Ritmo (min/NM)";
						    	  }else if (Locale.getDefault().getLanguage().equals("de")) {
						    		  Pace_String = "Tempo(/NM)";
						    	  }else if (Locale.getDefault().getLanguage().equals("it")) {
						    		  Pace_String = "Andatura (min/NM)";
						    	  }
						    	  else{
						    		  Pace_String = "Pace (min/NM)";
						    	  }
					         int textWidth = (int) paint.measureText(Pace_String, 0, Pace_String.length());
				         canvas.drawText(Pace_String, (width/20), (height/13), paint);
			        	}else if(!Display_Metric){
			        		String Pace_String ="";
				        		 if (Locale.getDefault().getLanguage().equals("fr")) {
				        			 Pace_String = "CADENCE (min/mile)";
						    	  }else if (Locale.getDefault().getLanguage().equals("es")) {
						    		  Pace_String = "Ritmo (min/mile)";
						    	  }else if (Locale.getDefault().getLanguage().equals("de")) {
						    		  Pace_String = "Tempo(/meile)";
						    	  }else if (Locale.getDefault().getLanguage().equals("it")) {
						    		  Pace_String = "Andatura (min/mile)";
						    	  }
						    	  else{
						    		  Pace_String = "Pace (min/mile)";
						    	  }
					         int textWidth = (int) paint.measureText(Pace_String, 0, Pace_String.length());
				              canvas.drawText(Pace_String, (width/20), (height/13), paint);
			        	}else{
			        		 String Speed_String ="";
					        		 if (Locale.getDefault().getLanguage().equals("fr")) {
					        			 Speed_String = "CADENCE (min/km)";
							    	  }else if (Locale.getDefault().getLanguage().equals("es")) {
							    		  Speed_String = "Ritmo (min/km)";
							    	  }else if (Locale.getDefault().getLanguage().equals("de")) {
							    		  Speed_String = "Tempo (min/km)";
							    	  }else if (Locale.getDefault().getLanguage().equals("it")) {
							    		  Speed_String = "Andatura (min/km)";
							    	  }
							    	  else{
							    		  Speed_String = "Pace (min/km)";
							    	  }
						              int textWidth = (int) paint.measureText(Speed_String, 0, Speed_String.length());
					               canvas.drawText(Speed_String, (width/20),(height/13), paint);
			        	   }
			        }else if(Display_NM){
			        	String Pace_String ="";
			        	if (Locale.getDefault().getLanguage().equals("fr")) {
			        		Pace_String = "VITESSE (knot)";
					    	  }else if (Locale.getDefault().getLanguage().equals("es")) {
					    		  Pace_String = "Vel. (knot)";
					    	  }else if (Locale.getDefault().getLanguage().equals("de")) {
					    		  Pace_String = "Geschwindigkeit (knot)";
					    	  }else if (Locale.getDefault().getLanguage().equals("it")) {
					    		  Pace_String = "Velocità (knot)";
					    	  }
					    	  else{
					    		  Pace_String = "Speed (knot)";
					    	  }
				         int textWidth = (int) paint.measureText(Pace_String, 0, Pace_String.length());
			            canvas.drawText(Pace_String, (width/20), (height/13), paint);
			        }else if(!Display_Metric){
			        	String Pace_String ="";
			        		 if (Locale.getDefault().getLanguage().equals("fr")) {
			        			 Pace_String = "VITESSE (mph)";
					    	  }else if (Locale.getDefault().getLanguage().equals("es")) {
					    		  Pace_String = "Vel. (mph)";
					    	  }else if (Locale.getDefault().getLanguage().equals("de")) {
					    		  Pace_String = "Geschwindigkeit (mps)";
					    	  }else if (Locale.getDefault().getLanguage().equals("it")) {
					    		  Pace_String = "Velocità (mph)";
					    	  }
					    	  else{
					    		  Pace_String = "Speed (mph)";
					    	  }
				         int textWidth = (int) paint.measureText(Pace_String, 0, Pace_String.length());
			            canvas.drawText(Pace_String, (width/20), (height/13), paint);
			        }else{
			        	 String Speed_String ="";
			        		 if (Locale.getDefault().getLanguage().equals("fr")) {
			        			 Speed_String = "VITESSE (km/h)";
					    	  }else if (Locale.getDefault().getLanguage().equals("es")) {
					    		  Speed_String = "Vel. (km/h)";
					    	  }else if (Locale.getDefault().getLanguage().equals("de")) {
					    		  Speed_String = "Geschwindigkeit (km/h)";
					    	  }else if (Locale.getDefault().getLanguage().equals("it")) {
					    		  Speed_String = "Velocità (km/h)";
					    	  }
					    	  else{
					    		  Speed_String = "Speed (km/h)";
					    	  }
				              int textWidth = (int) paint.measureText(Speed_String, 0, Speed_String.length());
			               canvas.drawText(Speed_String, (width/20),(height/13), paint);
			        }
			        // The heart-rate title is yellow to match its curve.
			        Color color1 = new Color();
				    paint.setColor(Color.rgb(255, 244, 3));
				    String HR_String ="";
				    	  if (Locale.getDefault().getLanguage().equals("fr")) {
				    		  HR_String = "RC (bpm)";
				    	  }else if (Locale.getDefault().getLanguage().equals("es")) {
				    		  HR_String = "FC (bpm)";
				    	  }else if (Locale.getDefault().getLanguage().equals("de")) {
				    		  HR_String = "HF (spm)";
				    	  }else if (Locale.getDefault().getLanguage().equals("it")) {
				    		  HR_String = "FC (bpm)";
				    	  }
				    	  else{
				    		  HR_String = "HR (bpm)";
				    	  }
				         int textWidth = (int) paint.measureText(HR_String, 0, HR_String.length());
			           // The title is right-aligned, leaving a gap of a quarter of its own width
			           // before the right edge. A 200-pixel title on a 1000-pixel view starts at x
			           // = 750.
			           canvas.drawText(HR_String, width - textWidth - (textWidth/4) , (height/13), paint);
		}catch(Exception e){
				
			}
	}
	
	/**
	 * Seconds become minutes:seconds with the seconds zero-padded, so 125 gives 2:05 and 600 gives
	 * 10:00. Minutes are not wrapped at 60.
	 */
	private String PaceToString(int Pace){
    	String S_Pace = String.valueOf(Pace/60) + ":" + (((Pace%60)>9)?"":"0") + String.valueOf(Pace%60)   ;
    	return S_Pace;
    }
	
	/**
	 * Returns the largest Y in the list, floored at 0, so an empty list or all-negative values
	 * return 0.
	 */
	private int FindMaximun(ArrayList<XY_chart_dataset> data) {
		int val =0;
	   for (XY_chart_dataset onedata:data) {
		   if(onedata.getY() > val) val =onedata.getY();
	   }
		return val;
	}
	/**
	 * Returns the largest X in the list, also floored at 0; the result sets the span of the time
	 * axis.
	 */
	private int FindMaximunLength(ArrayList<XY_chart_dataset> data) {
		int val =0;
	   for (XY_chart_dataset onedata:data) {
		   if(onedata.getX() > val) val =onedata.getX();
	   }
		return val;
	}
	/**
	 * Rounds seconds up to the next multiple of 4 below four minutes, of 20 below an hour, and of
	 * 60 beyond that, and an exact multiple still moves up one step. So 236 and 237 both give 240,
	 * 1000 gives 1020, 3725 gives 3780, and 0 gives 4.
	 */
	private int FindX_axis_T_Maximun(int val) {
		int Cal_max =0;
		if(val < 240){ // less than 4Min
			Cal_max = val - (val%4) + 4;
			}
		else if(val < 3600){  // less than 1 hr
			Cal_max = val - (val%20) + 20;	
			}else{
				Cal_max = val - (val%60) + 60;	
			}
		return Cal_max;
	}
	/**
	 * Returns the distance maximum unchanged, so the distance axis ends at the largest recorded
	 * value.
	 */
	private int FindX_axis_D_Maximun(int val) {
		int Cal_max =0;
		Cal_max = val;
		return Cal_max;
	}
	
	/**
	 * Seconds become H:MM:SS with the hours unpadded, so 3725 gives 1:02:05 and 59 gives 0:00:59.
	 */
	private String TimeToHHMMSS(int Time){
		String Time_Text = "";
		Time_Text = String.valueOf((Time)/3600) +":"; //HOUR
		Time_Text = Time_Text + ((Time%3600)/60>=10?"":"0"); // TEN MINUTES
		Time_Text = Time_Text + String.valueOf((Time%3600)/60) +":"; //MIN
		Time_Text = Time_Text + ((Time%60)/10>=1?"":"0"); // TEN SECOND
		Time_Text = Time_Text + String.valueOf(Time%60); //SEC
		return Time_Text;
	}
	/**
	 * Returns the smallest multiple of 40 that is at least val, never below 40: 0 gives 40, 160
	 * gives 160 and 161 gives 200. Multiples of 40 keep each quarter a multiple of 10, so the
	 * tenths labels come out as round values.
	 */
	private int FindY_axis_Speed_Maximun(int val) {
		int Cal_max =0;
		int div_val = 40;
		int counter = 1;
		while((div_val*counter) < val) counter ++;
		Cal_max = (div_val*counter);
		return Cal_max;
	}
	/**
	 * Returns the smallest multiple of 120 that is at least val, never below 120, so 121 gives
	 * 240. The linear search takes about val/120 steps.
	 */
	private int FindY_axis_Pace_Maximun(int val) {
		int Cal_max =0;
		int div_val = 120;
		int counter = 1;
		while((div_val*counter) < val) counter ++;
		Cal_max = (div_val*counter);
		return Cal_max;
	}
	/**
	 * Returns the smallest multiple of 4 that is at least val, never below 4. For example 173
	 * gives 176, so the labels read 0, 44, 88, 132 and 176.
	 */
	private int FindY_axis_HR_Maximun(int val) {
		int Cal_max =0;
		int div_val = 4;
		int counter = 1;
		while((div_val*counter) < val) counter ++;
		Cal_max = (div_val*counter);
		return Cal_max;
	}
	// ============================= modify Graph ==========================================
	public ArrayList<XY_chart_dataset> removeLargeArray(ArrayList<XY_chart_dataset> data) {
		// Thins the list in place and returns the same list. Ptsep is size/1000 + 1, and removal
		// starts at index 10 and steps by Ptsep each time. Because each removal shifts later items
		// left, the removed originals end up Ptsep+1 apart; for 2500 points Ptsep is 3, so
		// originals 10, 14, 18 and so on go. Below 1000 points Ptsep is 1 and every other item
		// from index 10 onward is dropped. The loop reads the shrinking size again on each pass.
		int MaxPoint= 1000;
		int Ptsep = data.size()/MaxPoint +1;
		for(int i=10; i< data.size(); i=i+ (Ptsep * 1))
		{
			data.remove(i);
		}
		return data;
	}
	public void setSpeedDataset(ArrayList<XY_chart_dataset> data){
		// The caller's list is kept by reference, so changes the caller makes later show up on the
		// next draw. Call ReDrawGraph afterwards to repaint.
		this.SpeedData = new ArrayList<XY_chart_dataset>();
		this.SpeedData = data;
	}
	public void setPaceDataset(ArrayList<XY_chart_dataset> data){
		this.PaceData = new ArrayList<XY_chart_dataset>();
		this.PaceData = data;
	}
	public void setDistanceDataset(ArrayList<XY_chart_dataset> data){
		this.DistanceData = new ArrayList<XY_chart_dataset>();
		this.DistanceData = data;
	}
	public void setHRDataset(ArrayList<XY_chart_dataset> data){
		this.HRData = new ArrayList<XY_chart_dataset>();
		this.HRData = data;
	}
	public void setDisplay_Duration(boolean sel){
		// This takes effect on the next onDraw; none of these setters invalidate the view
		// themselves.
		this.Display_Duration = sel;
	}
	public void setDisplay_Pace(boolean sel){
		this.Display_Pace = sel;
	}
	public void setDisplay_Metric(boolean sel){
		this.Display_Metric = sel;
	}
	public void setisDisplayNM(boolean sel){
	   this.Display_NM = sel;
    }
	public void ReDrawGraph(){
		// postInvalidate queues a redraw through the view's message loop, so it can be called from
		// a thread other than the UI thread.
		this.postInvalidate();
	}
}
