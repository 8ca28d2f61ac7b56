/*
 * Draws a grid of tile bitmaps. calSize divides a board size into equal integer tiles and centres
 * the leftover. loadBitmaps renders drawables into tile-sized bitmaps. onDraw paints each non-zero
 * cell of mColumns with the bitmap its value selects. The row and column counts and the last size
 * seen are static, so all instances share them.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class TileView extends View {
	
	protected static int mRows = 1;
	protected static int mCols = 1;
	protected static int width,height;
	public Bitmap[] mBitmaps;
	public int[][] mColumns;
	public String[][] mStrColumns;
	public String[] mRowids;
	public String[][] mSeatNo;
	
	protected int xTileSize;
	protected int yTileSize;
	protected float xOffset;
	protected float yOffset;
	
	private Paint paint = new Paint();
	
	public TileView(Context context) {
		super(context);
	}
	
	public TileView(Context context, AttributeSet as) {
		super(context, as);
	}
	
	public TileView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void setBitmapsSize(int size) {
		mBitmaps = new Bitmap[size];
	}
	
	/**
	 * calSize must run first, since a zero tile size makes Bitmap.createBitmap throw; the drawable
	 * is inset 3px on every side.
	 */
	protected void loadBitmaps(Resources res, int id, int i) {
		Drawable part = res.getDrawable(id);
		Bitmap b = Bitmap.createBitmap(xTileSize, yTileSize, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		part.setBounds(3, 3, xTileSize - 3, yTileSize - 3);
		part.draw(c);
		mBitmaps[i] = b;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
	
	public void calSize(int w, int h) {
		int boardw = w;
		int boardh = h;
		// Integer division leaves a remainder that is split evenly as an offset; width 100 over 3
		// columns gives 33px tiles and xOffset 0.5.
		xTileSize = boardw / mCols;
		yTileSize = boardh / mRows;
		xOffset = (float)(boardw - (xTileSize * mCols))/2 ;
		yOffset = (float)(boardh - (yTileSize * mRows))/2 ;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mColumns != null) {
			paint = createPaint();
			for (int row = 0; row < mRows; row++) {
				for (int col = 0; col < mCols; col++) {
					// A cell of 0 is left empty and 5 reuses bitmap 2; any other value indexes
					// mBitmaps directly, so mBitmaps must be at least that long.
					if (mColumns[row][col] != 0) {
						if(mColumns[row][col]==5){
							canvas.drawBitmap(mBitmaps[2], xOffset + (xTileSize * col), yOffset + (yTileSize * row), paint);
						}
						else{
							canvas.drawBitmap(mBitmaps[mColumns[row][col]], xOffset + (xTileSize * col), yOffset + (yTileSize * row), paint);
						}
					}
				}
			}
		}
	}
	
	private Paint createPaint() {
		Paint paint = new Paint();
		return paint;
	}
}
