/*
 * Builds a collapsible section: a header row with icon, title and arrow, inflated from
 * expand_item, followed by a content view supplied later. Tapping the header flips the expanded
 * flag, swaps the arrow's image level and shows or hides the content view. setActive(false) turns
 * taps off until it is called again with true. setViewRes supplies the header's icon, title,
 * background and arrow drawable.
 */
package com.calrevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrevex.unicom.R;

public class ExpandableView extends LinearLayout {
	
	private RelativeLayout mLayout;
	private LayoutInflater mInflater = null;
	private Context mContext;
	private boolean expanded = false;
	private boolean isActive = true;
	
	private View contentView;
	private TextView titleView;
	private ImageView iconView, expandView;
	
	public ExpandableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mLayout = (RelativeLayout) mInflater.inflate(R.layout.expand_item,
											null);
		this.addView(mLayout);
		initViews();
		addListeners();

	}
	public void setSmallTitleFont(){
		titleView.setTextSize(12);
	}
	
	public void setActive(boolean a){
		isActive = a;
	}
	
	private void addListeners() {
		mLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!isActive) return;
				if(expanded){//原来是扩展，现在图标上翻
					// Levels 0 and 1 select between the arrow states of the drawable passed to
					// setViewRes as expand, so that drawable has to react to image levels for the
					// arrow to change.
					expandView.setImageLevel(0);
					if(contentView != null)
						contentView.setVisibility(View.GONE);
				}else{//折叠（收缩），下翻
					expandView.setImageLevel(1);
					if(contentView != null)
						contentView.setVisibility(View.VISIBLE);
				}
				invalidate();
				// The flag flips only after the views are updated, so each branch above acts on
				// the state from before the tap.
				expanded = !expanded;
			}
		});
	}

	
	private void initViews() {
		titleView = (TextView) mLayout.findViewById(R.id.expand_item_title);
		iconView = (ImageView) mLayout.findViewById(R.id.expand_item_icon);
		expandView = (ImageView) mLayout.findViewById(R.id.expand_item_expand);
	}
	
	public void setViewRes(int icon, int title, int background, int expand){
		mLayout.setBackgroundResource(background);
		iconView.setImageResource(icon);
		titleView.setText(title);
		expandView.setImageResource(expand);
	}
	
	/**
	 * Each call adds another child after the header row, but only the most recent view is kept in
	 * contentView and toggled by taps. The fade-in animation is attached to that view.
	 */
	public void addContentView(View v){
		this.addView(v, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentView = v;
		
		Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		contentView.setAnimation(animation);
		
		invalidate();
	}
	
}
