/*
 * Draws a vertical strip of index labels spread evenly over the view's height and reports which
 * label a finger is on. Drawing and touch use the same slot height, the height divided by the
 * label count, so a touch maps to the label drawn there. While the finger is down, a marker circle
 * follows it and each move reports the index to a PointListener; -1 is sent on release.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ResourceIds;

public class LetterSideView extends View {
	
	private boolean actionDown=false;
	
	private PointListener pointListener;

	/**
	 * Last touch y, used as the centre of the marker circle.
	 */
	private float cy;
	
	public static String letters[]={
		"热门","A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"
	};
	
	private float letterSize=0;
	
	public LetterSideView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}
	


	public LetterSideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context,attrs);

	}
	
	
	
	
	///设置字母触摸的监听器
	public void setPointListener(PointListener pointListener){
		this.pointListener=pointListener;
	}
	
	private void init(Context context,AttributeSet attrs){
    	TypedArray a= context.obtainStyledAttributes(attrs,
				ResourceIds.AttrStyleables.LetterSideView);
    	// Text size comes from styleable index 0 and is 16 when unset.
    	this.letterSize=a.getDimension(0,16);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int mh=letters.length;
		int h=this.getHeight();
		
		int w=this.getWidth();
		
		// Example: 27 labels in 600 px give 22 px slots with 6 px left over. Half of it goes
		// above, so the first baseline is at 3 + 22 = 25.
		int singleHeight=h/mh;
		
		// 第一个字母的基线位置
		float top=(h-mh*singleHeight)/2+singleHeight;
		
		float x=w/2;
		// x is shifted 5 px left and shifted back in drawCircle, so the circle is centred
		// horizontally. Labels are centred from their measured widths.
		x-=5;
		TextPaint paint = new TextPaint();
		paint.setTextSize(letterSize);// 设置大小
		paint.setAntiAlias(true);// 消除边缘锯齿效果
		paint.setColor(Color.GRAY);

		if(actionDown){
			Paint p1 = new Paint();
			p1.setColor(Color.GREEN);
			canvas.drawCircle(x+5, cy, letterSize/2, p1);
		}
		for (int i = 0; i < letters.length; ++i) {
			String t = letters[i];
			int tw = (int) paint.measureText(t);
			// 水平居中绘制
			canvas.drawText(t,(w-tw)/2,(singleHeight*i + top), paint);
		}
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			actionDown=true;
			cy=ev.getY();
			// 按下时与移动时一样计算并报告位置
			
		case MotionEvent.ACTION_MOVE:{
			int mh=letters.length;
			int h=this.getHeight();
			int singleHeight=h/mh;
			//默认离上部距离
			float defy=(h-mh*singleHeight)/2;
			cy=ev.getY();
			///剪掉默认的上部距离，计算出手指当前的位置，整除，相同的长度
			int pos=(int) ((cy-defy)/singleHeight);
			if(pointListener!=null){
				pointListener.pointPosition(pos);	
			}
			invalidate();
		}
		break;
		
		case MotionEvent.ACTION_UP:
			actionDown=false;
			if(pointListener!=null){
				pointListener.pointPosition(-1);	
			}
			invalidate();
			break;

		default:
			break;
		}
		
		
		// Returning true for every event keeps the whole gesture on this view, so it receives the
		// moves and the release.
		return true;
	}

	
	
	
	public interface PointListener{
		/**
		 * 当手指在那个位置点击是触摸
		 * 
		 * @param pos
		 */
		public void pointPosition(int pos);
		
		
	}
	
	
	
}
