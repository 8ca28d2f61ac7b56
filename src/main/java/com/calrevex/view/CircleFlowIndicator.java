package com.calrevex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row of dots under a paged view; the dot of the current page is filled. setViewFlow gives the
 * paged view and how many dots to draw, onSwitched moves the filled dot.
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	private static final int ACTIVE_COLOR = 0xFFFFFFFF;
	private static final int INACTIVE_COLOR = 0x66FFFFFF;

	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewGroup viewFlow;
	private int count;
	private int current;

	public CircleFlowIndicator(Context context) {
		super(context);
		init();
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Dot radius is 4 dp, converted to pixels.
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(ACTIVE_COLOR);
		inactivePaint.setStyle(Paint.Style.FILL);
		inactivePaint.setColor(INACTIVE_COLOR);
	}

	/**
	 * @param flowview the paged view the dots follow
	 * @param count number of dots; it may be less than the pages, e.g. 5 dots for 6 pages
	 */
	@Override
	public void setViewFlow(ViewGroup flowview, int count) {
		this.viewFlow = flowview;
		this.count = count;
		// A new flow starts with the first dot filled.
		this.current = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int whichView) {
		current = whichView;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// count dots plus count-1 gaps, each one diameter. 5 dots at radius 4 px are 40 + 32 = 72
		// px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * radius * 2
				+ Math.max(count - 1, 0) * radius * 2);
		int height = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dots are spaced one diameter apart and the row is centred in the view.
		float step = radius * 4;
		float rowWidth = count * radius * 2 + Math.max(count - 1, 0) * radius * 2;
		// left is the centre of the first dot, half the spare width in from the edge.
		float left = (getWidth() - rowWidth) / 2 + radius;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// If current is not below count (e.g. a page without a dot), no dot is filled.
			canvas.drawCircle(left + i * step, cy, radius, i == current ? activePaint : inactivePaint);
		}
	}
}
