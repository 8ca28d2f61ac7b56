package com.calrevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Cover shown over a detail screen while its first data loads: startLoading shows it with a
 * spinning progress, endLoading hides it.
 */
public class LoadLayout extends LinearLayout {

	private ProgressBar progressBar;

	public LoadLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setGravity(Gravity.CENTER);
		// Taps on the cover are swallowed so the half-filled screen below cannot be used.
		setClickable(true);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void startLoading() {
		// endLoading hides the spinner too, so it must be made visible again before the cover
		// shows.
		progressBar.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public void endLoading() {
		progressBar.setVisibility(View.GONE);
		setVisibility(View.GONE);
	}
}
