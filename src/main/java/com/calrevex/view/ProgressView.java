/*
 * Composite widget that inflates R.layout.progress_view, adds it as its only child and keeps a
 * reference to the TextView inside it. Callers change that text and its colour through the setText
 * and setColor methods.
 */
package com.calrevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.unicom.R;

public class ProgressView extends LinearLayout
{
	private LayoutInflater mInflater;
	private LinearLayout mLayout;
	
	private TextView titleView;
	
	public ProgressView(Context context) {
		super(context);
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The inflate call passes no parent, so the inflated root does not get layout params from
		// this container.
		mLayout = (LinearLayout) mInflater.inflate(R.layout.progress_view, null);
		
		addView(mLayout);
		
		initViews();
		
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mLayout = (LinearLayout) mInflater.inflate(R.layout.progress_view, null);
		
		addView(mLayout);
		
		// Only the XML constructor centres the content; the code-only constructor keeps
		// LinearLayout's default gravity.
		setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		initViews();
	}

	private void initViews() {
		
		// Both setText overloads and setColor depend on this lookup having run in the constructor.
		titleView = (TextView) mLayout.findViewById(R.id.progress_view_text);
	}
	
	public void setText(String str){
		
		titleView.setText(str);
	}
	
	public void setText(int resid){
		
		titleView.setText(resid);
	}
	
	public void setColor(int color){
		
		titleView.setTextColor(color);
	}
	
}
