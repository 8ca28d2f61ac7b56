package com.calrevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery of movie posters. After toMicroMove a fling moves by a single poster in the fling's
 * direction instead of sliding across several.
 */
public class PosterGallery extends Gallery {

	private boolean microMove = false;

	public PosterGallery(Context context) {
		super(context);
	}

	public PosterGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PosterGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Makes every following fling step one poster.
	 */
	public void toMicroMove() {
		// Nothing clears the flag. Once set, it lasts for the life of the view.
		microMove = true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (!microMove) {
			return super.onFling(e1, e2, velocityX, velocityY);
		}
		// A finger moving left (negative velocity) shows the next poster.
		int keyCode = velocityX < 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		// Gallery moves exactly one item for a left/right key, so the fling's speed does not
		// matter.
		onKeyDown(keyCode, null);
		// The fling is consumed so Gallery's own fling does not also run.
		return true;
	}
}
