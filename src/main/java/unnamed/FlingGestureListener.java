/*
 * Gesture handling for a FlingActionView. A single tap reports view.id to resetListener. The first
 * fling calls showMove and sets hasTurned, and while hasTurned is set, a fling calls reset and
 * sets the static currentIndex to -1.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.calrevex.view.FlingActionView;

public class FlingGestureListener implements GestureDetector.OnGestureListener{
	
	final FlingActionView view;

	public FlingGestureListener(FlingActionView view) {
		super();
		this.view = view;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if(view.resetListener != null)
			view.resetListener.onClick(view.id);
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(!view.hasTurned){
			view.showMove();
			view.hasTurned = true;
		}else{
			view.reset();
			FlingActionView.currentIndex = -1;
		}
		return false;
	}

	/**
	 * Returning true lets a view that returns the detector's result keep receiving the later
	 * events that tap and fling detection need.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
}
