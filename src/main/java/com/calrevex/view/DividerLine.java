/*
 * Fills its whole area with opaque white by drawing one 1-pixel horizontal line per row.
 */
package com.calrevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DividerLine extends View {
	
	private Paint paint = new Paint();

	public DividerLine(Context context) {
		super(context);
	}
	
	public DividerLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DividerLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(0xffffffff);
		int height = getHeight();
		// Rows 0 to height-1 are drawn, so a height of 4 gives four lines and a height of 0 draws
		// nothing.
		for (int i = 0; i < height; i++) {
			canvas.drawLine(0, i, getWidth(), i, paint);
		}
	}
	

}
