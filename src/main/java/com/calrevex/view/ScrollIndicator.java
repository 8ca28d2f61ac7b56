/*
 * Lays out a horizontal strip of tappable date labels with one highlighted label, and computes a
 * scroll offset that tells an enclosing scroller how far to move to center that label on screen.
 * initWithArgs builds the labels, records each width in itemWidth and keeps each view in recycle
 * by position. onClick uses these to move the highlight and reports the new offset to the
 * listener. showNoDate replaces the strip with a placeholder view.
 */
package com.calrevex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.Constant;

import java.util.HashMap;

public class ScrollIndicator extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LayoutInflater mInflater;
	private int[] itemWidth;
	private int screenWidth = 0;
	private int itemHeight = 60;
	private int focusIndex;
	private OnIndicatorItemClickListener mListener;
	private HashMap<Integer, TextView> recycle = new HashMap<Integer, TextView>();
	
	public ScrollIndicator(Context context) {
		this(context, null);
	}

	public ScrollIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		itemHeight = getResources().getDimensionPixelSize(R.dimen.playdate_indicator_height);
	}
	
	public void initialize(){
		removeAllViews();
	}
	
	public void showNoDate(){
		removeAllViews();
        View no = mInflater.inflate(R.layout.no_date_view,null);
        LayoutParams nolp = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        nolp.setMargins(20,0,0,0);
        addView(no, nolp);
	}
	
	/**
	 * Returns the offset that centers the item at index. It returns 0 for null or empty labels,
	 * for an index of 0 or below, and for an index past the end, which also leaves no label
	 * highlighted.
	 */
	public int initWithArgs(String[] args, int index){
		removeAllViews();
		int offset = 0;
		if(args != null && args.length != 0){
			itemWidth = new int[args.length];
			LayoutParams lp = null;
			if (Constant.largeScreen) {
				if (screenWidth >= 720)
					lp = new LayoutParams(80, itemHeight);
				else
					lp = new LayoutParams(80, itemHeight);
			} else {
				lp = new LayoutParams(60, itemHeight);
			}
			for (int i = 0; i < args.length; i++) {
				TextView tv;
				if (Constant.largeScreen) {
					tv = (TextView) mInflater.inflate(R.layout.movie_date_indicator_item, null);
				} else {
					tv = (TextView) mInflater.inflate(R.layout.movie_date_indicator_item_low, null);
				}
				tv.setText(args[i]);
				// Each slot is the measured text width plus padding, 50px on large screens and
				// 20px otherwise. The same width is stored in itemWidth for offset calculation.
				int width = (int) tv.getPaint().measureText(args[i]);
				if (Constant.largeScreen) {
					if (screenWidth >= 720)
						lp = new LayoutParams(width + 50, itemHeight);
					else
						lp = new LayoutParams(width + 50, itemHeight);
					itemWidth[i] = width + 50;
				} else {
					lp = new LayoutParams(width + 20, itemHeight);
					itemWidth[i] = width + 20;
				}
				if (i == index) {
					tv.setBackgroundResource(R.drawable.time_focus);
					tv.setTextColor(Color.WHITE);
				}else{
					tv.setTextColor(0xFF636363);
				}
				// The tag holds the position, so onClick can find this view in recycle and compare
				// it with focusIndex.
				tv.setTag(i);
				tv.setOnClickListener(this);
				addView(tv, lp);
				recycle.put(i, tv);
			}
			focusIndex = index;
			if(index > 0){
				offset = calScrollOffset();
			}
		}
		return offset;
	}
	
	public void setOnIndicatorItemClickListener(OnIndicatorItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		int clickIndex = (Integer) v.getTag();
		// Clicking the already highlighted label does nothing and does not notify the listener.
		if (clickIndex != focusIndex) {
			// first remove the previous focused indicator item.
			TextView previousFocus = recycle.get(focusIndex);
			previousFocus.setBackgroundResource(0);
			previousFocus.setTextColor(0xFF636363);
			// then show general focus of new indicator item.
			focusIndex = clickIndex;
			TextView focusObj = recycle.get(focusIndex);
			focusObj.setBackgroundResource(R.drawable.time_focus);
			focusObj.setTextColor(Color.WHITE);
			if (mListener != null) {
				mListener.onItemClick(clickIndex, calScrollOffset());
			}
		}
	}

	/**
	 * Adds the widths of the items before the focused one, plus half the focused item's own width,
	 * to get its center. It returns how far that center lies past half the screen width, or 0 if
	 * it does not. Example: widths 100, 120, 140, focus 2 and screen 200 give center 220 + 70 =
	 * 290 and offset 290 - 100 = 190.
	 */
	private int calScrollOffset(){
		int offset = 0;
		if(itemWidth != null && itemWidth.length > focusIndex){
			int widthBefore = 0;
			for(int i=0; i<focusIndex; i++){
				widthBefore += itemWidth[i];
			}
			int center = widthBefore + (int)(itemWidth[focusIndex] / 2);
			if(center > (int)(screenWidth / 2)){
				offset = center - (int)(screenWidth / 2);
			}
		}
		return offset;
	}
	
	public interface OnIndicatorItemClickListener {
		/**
		 * On click item view's click listener.
		 * 
		 * @param position
		 *            clicked item view's index
		 * @param offSet
		 *            the offset of container's horizontally scroll.
		 */
		public void onItemClick(int position, int offSet);
	}
}
