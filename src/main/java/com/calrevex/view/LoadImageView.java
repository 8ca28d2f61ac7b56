package com.calrevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Image with a progress spinner in its place while the bitmap loads. The handler switches
 * between the two: message 2 shows the progress, 1 shows obj as the bitmap, 3 shows the second
 * bitmap of an obj list (see unnamed.LoadImageHandler).
 */
public class LoadImageView extends FrameLayout {

	public ProgressBar progress;
	public ImageView img;

	public LoadImageView(Context context) {
		super(context);
		init(context);
	}

	public LoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image stays hidden until the handler delivers a bitmap.
		img.setVisibility(View.GONE);
		// Added before the progress, so the centred spinner draws on top of the image.
		addView(img, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progress = new ProgressBar(context);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
	}
}
