/*
 * Animated horizontal bar chart. initViews turns a list of IData into ScoreData, scaling two bar
 * lengths per item, builds the paints and starts a thread. The thread raises completed from 1 to
 * 100 and calls the RefreshHandler at each step. onDraw draws each item's label and percentage,
 * two bars scaled by completed/100, and a two-entry legend at the top.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceIds;

public class ScoreDetailBarView extends View implements Runnable{
	private List<ScoreData> scoreDatas;
	private int width = 0;
	/**
	 * completed is the animation progress, from 1 to 100, and is read by onDraw.
	 */
	private int completed = 1;
	private Object lock = new Object();
	private int rectPadding = 3;
	private Paint scorePaint = null;
	private Paint perentPaint = null;
	private Paint rectPaint = null;
	private Paint titleRectPaint = null;
	private int leftRectColor;
	private int rightRectColor;
	private int textColor;
	private int parentTextColor;
	private int rectHeight;
	private float textSize;
	private int leftRectWidth;
	private int hitRectMargin;
	
	private RefreshHandler handler;
	
	public static interface RefreshHandler{
		void refresh();
	}
	
	public ScoreDetailBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index from the styleable array, each with the default given
		// beside it.
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.ScoreDetailBarView);
		leftRectColor = a.getColor(0, 15624784);
		rightRectColor = a.getColor(1, 16759055);
		textColor = a.getColor(2, 0);
		parentTextColor = a.getColor(3, 12693409);
		rectHeight = (int) a.getDimension(6, 20);
		textSize = a.getDimension(7, 20);
		leftRectWidth = (int) a.getDimension(4, 100);
		hitRectMargin = (int) a.getDimension(9, 40);
		rectPadding = (int) a.getDimension(8, 3);
	}

	public ScoreDetailBarView(Context context) {
		super(context);
	}

	/**
	 * Each item's bars are scaled by its percent relative to the largest percent, then by the
	 * larger of its two values. For example, with max 40, percent 20, buyed 30 and nobuy 10:
	 * totlePercent=0.5, totle=30, buy=0.5 and nobuy≈0.167. Either value below 0.02 is raised to
	 * 0.02.
	 */
	private List<ScoreData> toMyDatas(List<IData> scoreDatas2) {
		ScoreData mScoreData;
		List<ScoreData> mScoreDatas = new ArrayList<ScoreDetailBarView.ScoreData>();
		float maxPercent = getScoreMaxPercent(scoreDatas2);
		for (IData iData : scoreDatas2) {
			mScoreData = new ScoreData();
			mScoreData.setHit(iData.getHit());
			// A percent of 0 is shown as "1", but the raw 0 is still used for scaling.
			int percent = iData.getPercent()==0?1:iData.getPercent();
			DecimalFormat   formatter   =   new   DecimalFormat("0");//格式化设置
			mScoreData.setPercent(formatter.format(percent));
			
			float totlePercent = iData.getPercent()/maxPercent;
			float totle = Math.max(iData.getBuyedPercent(), iData.getNoBuyPercent());
			
			float buy = iData.getBuyedPercent()*totlePercent/totle;
			if (buy<0.02f){
				buy = 0.02f;
			}
			mScoreData.setBuyedPercent(buy);
			
			float nobuy = iData.getNoBuyPercent()*totlePercent/totle;
			if (nobuy<0.02f){
				nobuy = 0.02f;
			}
			mScoreData.setNoBuyPercent(nobuy);
			
			mScoreDatas.add(mScoreData);
		}
		return mScoreDatas;
	}

	private int getScoreMaxPercent(List<IData> scoreDatas) {
		// The caller must pass a non-empty list, since element 0 is read directly; initViews
		// checks for this first.
		int max = scoreDatas.get(0).getPercent();
		for (IData iData : scoreDatas) {
			max = max<iData.getPercent()?iData.getPercent():max;
		}
		return max;
	}

	public void initViews(List<IData> scoreDatas){
		// Null or empty input returns early and starts no animation, so the view keeps any data it
		// had before.
		if (scoreDatas == null || scoreDatas.isEmpty()){
			return;
		}
		this.scoreDatas = this.toMyDatas(scoreDatas);
		titleRectPaint = new Paint();
		titleRectPaint.setColor(textColor);
		titleRectPaint.setTextSize((textSize*3)/4);
		titleRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		titleRectPaint.setTextAlign(Paint.Align.LEFT);
		
		scorePaint = new Paint();
		scorePaint.setColor(textColor);
		scorePaint.setTextSize(textSize);
		scorePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		scorePaint.setTextAlign(Paint.Align.LEFT);
		
		perentPaint = new Paint();
		perentPaint.setColor(parentTextColor);
		perentPaint.setTextSize((textSize*3)/4);
		perentPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		perentPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		
		rectPaint = new Paint();
		
		// Each call starts a new animation thread.
		new Thread(this).start();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec){
		// The measured width is stored because onDraw uses it for the bar area and the legend.
		width = MeasureSpec.getSize(measureSpec);
		return width;
	}
	private int measureHeight(int measureSpec){
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		if (mode == MeasureSpec.AT_MOST){
			// The height fits six rows of two bars each. For example, rectHeight 20, rectPadding 3
			// and no padding give (40+3)*6=258, capped at the size AT_MOST allows.
			return Math.min((getPaddingTop()+rectHeight*2+rectPadding)*6+getPaddingBottom(), size);
		}
		// Exact mode uses the given size; unspecified mode uses the full six-row height.
		return mode == MeasureSpec.EXACTLY ? size : (getPaddingTop()+rectHeight*2+rectPadding)*6+getPaddingBottom();
	}
	
	public void setRefreshHandler(RefreshHandler hand){
		this.handler = hand;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn until initViews has supplied data.
		if (scoreDatas != null){
			for (int i = 0; i < scoreDatas.size(); i++) {
				ScoreData mData = scoreDatas.get(i);
				Rect mRect = new Rect();
				int left = getPaddingLeft();
				// Row i starts (i+1) row strides down, which leaves the first stride for the
				// legend.
				int top = (i+1)*(rectHeight*2+getPaddingTop()+rectPadding);
				int bottom = top+rectHeight;
				
				// offset is the width left for bars after the padding and the label column.
				int offset = width - (getPaddingLeft()+getPaddingRight())-leftRectWidth;
				float widthray1 = scorePaint.measureText(mData.getHit());
				canvas.drawText(mData.getHit(), left+leftRectWidth-widthray1-hitRectMargin, bottom - rectHeight/3, scorePaint);
				float widthray2 = perentPaint.measureText(mData.getPercent()+"%");
				canvas.drawText(mData.getPercent()+"%", left+((leftRectWidth-widthray2-hitRectMargin)/2), bottom+(rectHeight/3)*2, perentPaint);
				
				mRect.left = left + leftRectWidth;
				mRect.top = top;
				// Example: offset 300 and buy 0.5 give 150, and at completed=50 the bar is
				// 150*50/100=75 pixels long.
				mRect.right = mRect.left + ((int)(mData.getBuyedPercent()*offset))*completed/100;
				mRect.bottom = bottom;
				rectPaint.setColor(leftRectColor);
				canvas.drawRect(mRect, rectPaint);
				
				mRect.left = left + leftRectWidth;
				// The second bar sits one bar height plus rectPadding below the first.
				mRect.top = mRect.top+rectHeight+rectPadding;
				mRect.right = mRect.left + ((int)(mData.getNoBuyPercent()*offset))*completed/100;
				mRect.bottom = bottom+rectHeight+rectPadding;
				rectPaint.setColor(rightRectColor);
				canvas.drawRect(mRect, rectPaint);
			}
			//title---begin
			int left = getPaddingLeft()+leftRectWidth;
			int top = rectHeight;
			Rect mRect = new Rect();
			int rectwidth = 2*rectHeight/3;
			mRect.left = left;
			mRect.top = top;
			mRect.right = mRect.left + rectwidth;
			mRect.bottom = top + rectwidth;
			rectPaint.setColor(leftRectColor);
			canvas.drawRect(mRect, rectPaint);
			canvas.drawText("购票", mRect.right+10, top+rectHeight-rectHeight/2, titleRectPaint);
			
			mRect.left = width / 2;
			mRect.top = top;
			mRect.right = mRect.left + rectwidth;
			mRect.bottom = top + rectwidth;
			rectPaint.setColor(rightRectColor);
			canvas.drawRect(mRect, rectPaint);
			canvas.drawText("非购票", mRect.right+10, top+rectHeight-rectHeight/2, titleRectPaint);
		}
		
	}

	@Override
	public void run() {
		try {
			// About 99 steps of roughly 10 ms each. The view never invalidates itself, so visible
			// progress depends on the RefreshHandler.
			while (completed < 100) {
				synchronized (lock) {
					lock.wait(10);
				}
				completed++;
				if (handler != null){
					this.handler.refresh();
				}
			}
		} catch (InterruptedException e) {
			// An interrupt stops the loop and leaves completed wherever it had reached.
			e.printStackTrace();
		}
	}
	
	/**
	 * Raw input supplied by the caller: a label, an overall percent and two integer values that
	 * become the two bars.
	 */
	public interface IData{
		String getHit();
		int getPercent();
		int getBuyedPercent();
		int getNoBuyPercent();
	}
	
	/**
	 * Normalized values for one row: the bar lengths as fractions of the bar area, and the percent
	 * already formatted as a string.
	 */
	public class ScoreData{
		private String hit;
		private String percent;
		private float buyedPercent;
		private float noBuyPercent;
		public String getHit() {
			return hit;
		}
		public void setHit(String hit) {
			this.hit = hit;
		}
		public String getPercent() {
			return percent;
		}
		public void setPercent(String percent) {
			this.percent = percent;
		}
		public float getBuyedPercent() {
			return buyedPercent;
		}
		public void setBuyedPercent(float buyedPercent) {
			this.buyedPercent = buyedPercent;
		}
		public float getNoBuyPercent() {
			return noBuyPercent;
		}
		public void setNoBuyPercent(float noBuyPercent) {
			this.noBuyPercent = noBuyPercent;
		}
	}
}
