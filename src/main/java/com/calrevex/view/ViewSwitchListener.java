package com.calrevex.view;

import android.view.View;

/**
 * Declares a single callback, onSwitched, taking a View and int whichView.
 */
public interface ViewSwitchListener {
		public void onSwitched(View view,int whichView);
}
