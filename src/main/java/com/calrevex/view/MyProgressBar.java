package com.calrevex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.calrevex.unicom.R;

/**
 * Draws a grey horizontal track with a slider bitmap placed at slot index out of MAX_COUNT slots.
 */
public class MyProgressBar extends View{
	
	Paint paint = new Paint();
	Bitmap mBitmap;
	
	/**自定义属性**/
	private int BAR_WIDHT = 32;//滑块的长度
	private int MAX_COUNT;//最大的个数
	public int getBAR_WIDHT() {
		return BAR_WIDHT;
	}
	public void setBAR_WIDHT(int bARWIDHT) {
		BAR_WIDHT = bARWIDHT;
	}

	private int index;//表示当前是第几个
	
	private float rectWidth = 0;//单个矩形的宽度
	private float rectHeight = 0;//单个矩形的高度
	
	private float viewWidth = 0;
	private float viewHeight = 0;
	
	public MyProgressBar(Context context,int max_count,int index){
		
		super(context);
		
		MAX_COUNT = max_count;
		
		this.index = index;
		
	}
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 设置矩形的索引
	 * @param max_count
	 * @param index
	 */
	public void setIndex(int max_count,int index){
		
		this.index = index;
		MAX_COUNT = max_count;
		
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The slider's own width is taken off before dividing, so the last slot still fits; e.g.
		// width 332, BAR_WIDHT 32, MAX_COUNT 10 gives 30 per slot. MAX_COUNT of 0 yields an
		// infinite or NaN width.
		rectWidth = (viewWidth - BAR_WIDHT)/MAX_COUNT;
		rectHeight = viewHeight;
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every measure pass recomputes the slot size, keeping the slot count and index set earlier
		// through setIndex (one slot if none is set yet).
		setIndex(MAX_COUNT > 0 ? MAX_COUNT : 1, index);//初始化
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Before layout getWidth() and getHeight() are 0; recompute from the current size once it
		// is known.
		if(rectWidth == 0 || rectHeight == 0){
			setIndex(MAX_COUNT > 0 ? MAX_COUNT : 1, index);
		}
		
		paint.setColor(Color.LTGRAY);
		
		// The drawable is reloaded and rescaled on every draw; it must be a BitmapDrawable or the
		// cast fails.
		mBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.gundongtiao)).getBitmap();
		mBitmap = Bitmap.createScaledBitmap(mBitmap, BAR_WIDHT, (int)rectHeight, false);
		
		canvas.drawLine(0, rectHeight/2, viewWidth, rectHeight/2, paint);
		
		// The slider starts 5 px in and 1 px down from the slot's left edge.
		DrawImage(canvas, mBitmap, (int)(rectWidth * index) + 5, 1, BAR_WIDHT, (int)(rectHeight), 0, 0);
		
	}

	/**
	 * 绘制图像的函数
	 * @param canvas
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param bx
	 * @param by
	 */
	public void DrawImage(Canvas canvas,Bitmap bitmap ,int x,int y,int w,int h,int bx,int by)
	{
		Rect src = new Rect();// 图片 >>原矩形
		Rect dst = new Rect();// 屏幕 >>目标矩形 
		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h; 
		
		dst.left = x;
		dst.top = y;
		dst.right = x + w;
		dst.bottom = y + h;
		//画出指定的位图，位图将自动
		//予以拉伸(伸缩)以填充目标矩形
		canvas.drawBitmap(bitmap, src, dst,paint);
	}
}
