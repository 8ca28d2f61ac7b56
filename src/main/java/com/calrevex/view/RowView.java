/*
 * Draws a column of row labels, one per SeatInfo given to setRowids, stacked every rowHeight
 * pixels. A small bitmap is drawn at the start of each row. The text size and left padding grow
 * when Constant reports an extra-large screen.
 */
package com.calrevex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrevex.util.Constant;
import com.calrevex.xml.model.SeatInfo;

import java.util.List;

public class RowView extends View{
	private Bitmap mBtimap; 
	private Paint paint = new Paint();
	public String[] mRowids;
	/**
	 * rowHeight is public, so the vertical spacing of the labels can be changed from outside.
	 */
	public int rowHeight = Constant.SEAT_THUMB_NUM;
	private int rowPaddingLeft = 10;
	public RowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public RowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public RowView(Context context) {
		super(context);
		init();
	}
	private void init() {
		// Every constructor creates the bitmap and sets the paint here.
		mBtimap = Bitmap.createBitmap(20, 40, Bitmap.Config.ARGB_8888);
		int textSize = 16;
		if (Constant.isXLarge || Constant.isXXLarge) {
			textSize = 30;
			rowPaddingLeft = 20;
		}
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}
	/**
	 * Labels keep the order of the list, one string per SeatInfo.rowId.
	 */
	public void setRowids(List<SeatInfo> rowids) {
		mRowids = new String[rowids.size()];
		for (int i = 0; i < rowids.size(); i++) {
			mRowids[i] = rowids.get(i).rowId;
		}
	}
	/**
	 * 大小变化时回调
	 */
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 测量本控件的大小，在测量子控件之后调用。
	 */
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions take the size from the spec whatever the mode, so a wrap_content parent
		// decides the size.
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}
	
	private int measureWidth(int measureSpec){
		return MeasureSpec.getSize(measureSpec);
	}
	private int measureHeight(int measureSpec){
		return MeasureSpec.getSize(measureSpec);
	}
	/**
	 * 在画图过程中调用，当画完图，本控件画布以下的内容被覆盖，画布以上的内容原样保留
	 */
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// setRowids must run before the first draw, because mRowids starts as null.
		for (int i = 0; i < mRowids.length; i++) {
			canvas.drawBitmap(mBtimap, 0, (rowHeight - fontMetrics.ascent)/2 + i * rowHeight - 25, paint);
			// The ascent is negative, so subtracting it moves the baseline down. With rowHeight 40
			// and ascent -12, row i has its text baseline at 26+40i-1=25+40i and its bitmap top at
			// 1+40i.
			canvas.drawText(mRowids[i], rowPaddingLeft, (rowHeight - fontMetrics.ascent)/2 + i * rowHeight - 1, paint);
		}
	}

}
