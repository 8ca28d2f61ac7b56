/*
 * Draws a horizontal dashed line across the full measured width at half the measured height. The
 * colour comes from attribute index 0 of the DashLineView styleable, or a built-in default.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ResourceIds;

public class DashLineView extends View{
	
	private int y;
	
	Paint paint = new Paint();
	Path path = new Path();
	/**
	 * Alternates 3-pixel dashes and 3-pixel gaps, starting 1 pixel into the pattern.
	 */
	PathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3}, 1);

	private int lineColor;

	public DashLineView(Context context,int y) {
		super(context);
		this.y = y;
		lineColor = -2304313;
	}
	
	
	
	public DashLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,ResourceIds.AttrStyleables.DashLineView);
		lineColor = a.getInteger(0, -2304313);
		a.recycle();
	}



	public void setY(int y) {
		this.y = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The field y is reused as the line's end x and is reset from the width on every draw. The
		// local y below is the vertical centre: a height of 10 gives 5.
		this.y = getMeasuredWidth();
		int y = getMeasuredHeight() / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(lineColor );
		paint.setStrokeWidth(2);


		path.reset();
		path.moveTo(0, y);
		path.lineTo(this.y, y);
		
		paint.setPathEffect(effects);
		canvas.drawPath(path, paint);
	}
}
