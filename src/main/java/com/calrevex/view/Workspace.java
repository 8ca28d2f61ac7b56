/*
 * Horizontal pager: each child is measured to this view's full width and laid out left to right,
 * and the view scrolls its own content to show one child. snapToScreen sets currentScreen and
 * starts the Scroller, and computeScroll moves the content one frame at a time until the Scroller
 * finishes. While flinging is allowed, onInterceptTouchEvent takes a gesture once it moves past
 * the touch slop; onTouchEvent then follows the finger and, on release, snaps by velocity or to
 * the nearest screen. currentScreen is kept across a configuration change through SavedState.
 */
package com.calrevex.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.WorkspaceSavedStateCreator;

/**
 * Horizontal pager whose children are full-width screens laid side by side. snapToScreen scrolls
 * to a screen; with setFling(false) the user cannot drag between screens, so only code moves it.
 */
public class Workspace extends ViewGroup {

	/**
	 * Pixels per second, since the velocity is computed per 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private int currentScreen = 0;
	private boolean fling = true;
	private boolean dragging = false;
	private float lastMotionX;

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param fling false stops the user from dragging between screens
	 */
	public void setFling(boolean fling) {
		this.fling = fling;
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * Scrolls to the screen at whichScreen; values outside the children are clamped.
	 */
	public void snapToScreen(int whichScreen) {
		// With no children the upper bound is -1, and the max brings it back to 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		currentScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// The snap lasts twice the distance in ms: width 480, scrollX 0, screen 2 gives delta 960
		// and 1920 ms.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Every child gets exactly this view's width; the height spec is passed on as it came.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
		// Scrolling again after measuring keeps the current screen aligned when the width changes.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	@Override
	public void computeScroll() {
		// This returns true while the animation runs; postInvalidate asks for another frame, so
		// computeScroll keeps being called until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With flinging off, touches go on to the children and are not taken here.
		if (!fling) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch during a running snap is taken at once, so the user can catch the moving
			// screen.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastMotionX is not updated here, so dragging starts once the finger is more than the
			// slop away from the down point.
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!fling) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Content moves against the finger: moving it 20 px right gives deltaX -20 and shows
			// more of the left screen. There is no bound here; the snap on release clamps the
			// index.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			scrollBy(deltaX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which goes back one screen.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				int width = getWidth();
				// Nearest screen: width 480, scrollX 700 gives (700 + 240) / 480 = 1; a width of 0
				// keeps the current screen.
				snapToScreen(width == 0 ? currentScreen : (getScrollX() + width / 2) / width);
			}
			// The tracker is released after each gesture and obtained again on the next event.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.currentScreen = currentScreen;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// -1 is SavedState's default and leaves the current screen unchanged.
		if (savedState.currentScreen != -1) {
			currentScreen = savedState.currentScreen;
		}
	}

	/**
	 * Keeps the current screen across a configuration change.
	 */
	public static class SavedState extends BaseSavedState {
		int currentScreen = -1;

		public static final Parcelable.Creator<SavedState> CREATOR = new WorkspaceSavedStateCreator();

		SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in) {
			super(in);
			// Must read in the same order as writeToParcel: the superclass's data first, then the
			// screen index.
			currentScreen = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(currentScreen);
		}
	}
}
