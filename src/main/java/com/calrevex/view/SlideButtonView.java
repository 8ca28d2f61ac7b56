/*
 * Draws a two-position slide switch. A background bitmap is scaled to a height set in XML, a
 * button bitmap follows the finger while dragging and snaps to the left or right side on release,
 * and a text label sits in each half. The constructor computes the scale and offsets that onDraw
 * reuses. onTouch updates the moving flag, the drag point and btnPosition, then invalidates so
 * that onDraw redraws. A registered listener gets the new side only when a release leaves the
 * button on a side different from the last one reported.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;

import unnamed.ResourceIds;

public class SlideButtonView extends View implements View.OnTouchListener{
	public static final int LEFT_SIDE = 0;
	public static final int RIGHT_SIDE = 1;

	private PointF downPoint;
	private int btnPosition = LEFT_SIDE;
	private boolean moving = false;
	private PointF movePoint;
	private Bitmap btn;
	private Bitmap bg;
	private String leftBtnText = "";
	private String rightBtnText = "";
	private int leftBtnTextColor = android.graphics.Color.WHITE;
	private int rightBtnTextColor = android.graphics.Color.WHITE;
	private PointF upPoint;
	private float btnCoordinateX;
	private Paint paint;
	private int currentPosition = LEFT_SIDE;
	private OnButtonStateChangeListener listener;
	private float picScale = 1f;
	private float btnOffSetY = 0f;
	/**
	 * Used only when placing the resting button on the right side, where it is subtracted before
	 * scaling.
	 */
	private float btnMargin = 5f;
	private Matrix matrix;
	private int textSize;
	private float leftTextMarginLeft;
	private float rightTextMarginRight;
	private float drawPicHeight;

	public SlideButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint=new Paint();
		this.setOnTouchListener(this);
		matrix = new Matrix();
		if(Constant.isXXLarge) {
			this.btnMargin = 10.0f;
		}else if(Constant.isXXLarge) {
			this.btnMargin = 7.0f;
		}else {
			this.btnMargin = 5.0f;
		}
		// Styleable values are read by index, 0 to 9, so the order of the SlideButtonView
		// styleable must match these indices.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.SlideButtonView);
		this.setBitmapResource(typedArray.getResourceId(8, R.drawable.movie_slide_bg), typedArray.getResourceId(9, R.drawable.movie_slide_btn));
		textSize = typedArray.getInt(2, 18);
		leftBtnText = typedArray.getString(6);
		if(leftBtnText == null) {
			leftBtnText = "";
		}
		leftBtnTextColor = typedArray.getInt(0, android.graphics.Color.WHITE);
		rightBtnText = typedArray.getString(7);
		if(rightBtnText == null) {
			rightBtnText = "";
		}
		rightBtnTextColor = typedArray.getInt(1, android.graphics.Color.WHITE);
		// The scale maps the background's pixel height to the requested drawing height; the
		// default 49 over a 98px background gives 0.5, and the same scale is applied to the
		// button.
		drawPicHeight = typedArray.getFloat(5, 49);
		picScale = drawPicHeight / bg.getHeight();
		leftTextMarginLeft = typedArray.getFloat(3, 25);
		rightTextMarginRight = typedArray.getFloat(4, 25);
		matrix.setScale(picScale, picScale);
		// Half the height difference between background and button, in bitmap pixels; for example
		// 98 and 90 give 4.
		btnOffSetY = (bg.getHeight() - btn.getHeight()) / 2f;
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
	}

	/**
	 * This constructor uses the default attribute values of the two-argument constructor.
	 */
	public SlideButtonView(Context context) {
		this(context, null);
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A fresh Paint is built on each draw, so the text size and the anti-alias flag are
		// reapplied here.
		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		matrix.setScale(picScale, picScale);
		matrix.postTranslate(0, 0);
		canvas.drawBitmap(bg, matrix, paint);
		if(!moving) {
			switch(btnPosition) {
			case LEFT_SIDE:
				btnCoordinateX = btnOffSetY;
				break;
			case RIGHT_SIDE:
				// Right resting X is (bg width - btn width - margin) * scale; with 200, 90, 5 and
				// 0.5 this gives 52.5.
				btnCoordinateX = (bg.getWidth() - btn.getWidth() - btnMargin) * picScale;
				break;
			}
			matrix.setScale(picScale, picScale);
			matrix.postTranslate(btnCoordinateX, btnOffSetY);
			canvas.drawBitmap(btn, matrix, paint);
		}else {
			// While dragging, the button sits flush left when the finger is at or left of the edge
			// or within half a button width of it, sits flush right under the same rule at the
			// right edge, and otherwise is centred under the finger.
			if(movePoint.x <= 0) {
				matrix.setScale(picScale, picScale);
				matrix.postTranslate(0, btnOffSetY);
				canvas.drawBitmap(btn, matrix, paint);
			}else if(movePoint.x >= bg.getWidth() * picScale) {
				matrix.setScale(picScale, picScale);
				matrix.postTranslate((bg.getWidth() - btn.getWidth()) * picScale, btnOffSetY);
				canvas.drawBitmap(btn, matrix, paint);
			}else if (movePoint.x >= (bg.getWidth() * picScale - (btn.getWidth() * picScale / 2))){
				matrix.setScale(picScale, picScale);
				matrix.postTranslate((bg.getWidth() - btn.getWidth()) * picScale, btnOffSetY);
				canvas.drawBitmap(btn, matrix, paint);
			}else if(movePoint.x <= (btn.getWidth() * picScale / 2)) {
				matrix.setScale(picScale, picScale);
				matrix.postTranslate(0, btnOffSetY);
				canvas.drawBitmap(btn, matrix, paint);
			}else {
				// The matrix still holds the scale set before drawing the background, and this
				// translate is applied after it.
				matrix.postTranslate(movePoint.x - (btn.getWidth() * picScale / 2), btnOffSetY);
				canvas.drawBitmap(btn, matrix, paint);
			}
		}

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float temp = fontMetrics.bottom - fontMetrics.top;
		// Baseline that centres the font's top-to-bottom height within the view, raised by 2px.
		float y = this.getHeight() - ((this.getHeight() - temp) / 2) - fontMetrics.bottom - 2;
		paint.setColor(leftBtnTextColor);
		int textWidth =0;
		if(StringUtils.isNotBlank(leftBtnText)) {
			// Width is estimated as character count times text size, not measured; 2 characters at
			// size 18 give 36.
			textWidth = leftBtnText.length() * textSize ;
		}
		// Centres the left text within the left half of the scaled background, with LEFT_SIDE (0)
		// as the origin.
		canvas.drawText(leftBtnText, LEFT_SIDE + ((bg.getWidth() * picScale / 2) - textWidth) / 2, y, paint);
		paint.setColor(rightBtnTextColor);
		// When the right text is blank, textWidth keeps the estimate from the left text.
		if(StringUtils.isNotBlank(rightBtnText)) {
			textWidth = rightBtnText.length() * textSize;
		}
		canvas.drawText(rightBtnText, bg.getWidth() * picScale / 2 + (bg.getWidth() * picScale / 2 - textWidth) / 2, y, paint);
	}

	/**
	 * Only replaces the bitmaps; picScale and btnOffSetY from the constructor are not recomputed.
	 */
	public void setBitmapResource(int bgResId, int btnResId) {
		btn = BitmapFactory.decodeResource(this.getContext().getResources(), btnResId);
		bg = BitmapFactory.decodeResource(this.getContext().getResources(), bgResId);
	}

	public void setButtonsText(String leftText, String rightText) {
		leftBtnText = leftText;
		rightBtnText = rightText;
	}

	public void setTextSize(int size) {
		textSize = size;
	}

	public void setTextColor(int leftColor, int rightColor) {
		leftBtnTextColor = leftColor;
		rightBtnTextColor = rightColor;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint = new PointF();
			downPoint.x = event.getX();
			downPoint.y = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			moving = true;
			movePoint = new PointF();
			movePoint.x = event.getX();
			movePoint.y = event.getY();
			// Clamps the drag X to the range from 0 to the scaled background width.
			if(movePoint.x >= (bg.getWidth() * picScale)) {
				movePoint.x = bg.getWidth() * picScale;
			}
			if(movePoint.x < 0) {
				movePoint.x = 0;
			}
			if(movePoint.x >= movePoint.x - btn.getWidth() * picScale) {
				btnPosition = RIGHT_SIDE;
			}else {
				btnPosition = LEFT_SIDE;
			}
			this.invalidate();
			break;
		case MotionEvent.ACTION_UP:
			moving = false;
			upPoint = new PointF();
			upPoint.x = event.getX();
			upPoint.y = event.getY();
			switch(btnPosition) {
			case LEFT_SIDE:
				// On release the side flips only when the finger crosses (bg width - btn width) *
				// scale; with 200, 90 and 0.5 that is 55.
				if(upPoint.x >= (bg.getWidth() - btn.getWidth()) * picScale) {
					btnPosition = RIGHT_SIDE;
				}
				break;
			case RIGHT_SIDE:
				if(upPoint.x < (bg.getWidth() - btn.getWidth()) * picScale) {
					btnPosition = LEFT_SIDE;
				}
				break;
			}
			this.invalidate();
			if(listener != null) {
				// currentPosition advances only when a listener is set, so a listener registered
				// later is compared against the last side it could have seen.
				if(currentPosition != btnPosition) {
					listener.onPositionChange(btnPosition);
					currentPosition = btnPosition;
				}
			}
			break;
		}
		// Consuming every event keeps MOVE and UP events coming to this view.
		return true;
	}

	public void setOnButtonStateChangeListener(OnButtonStateChangeListener stateChangeListener) {
		listener = stateChangeListener;
	}

	public interface OnButtonStateChangeListener {
		public void onPositionChange(int sideChanged);
	}

	/**
	 * Values other than LEFT_SIDE and RIGHT_SIDE are ignored, and the listener is not notified.
	 */
	public void setDefaultSide(int defaultSide) {
		if (defaultSide == LEFT_SIDE) {
			btnPosition = LEFT_SIDE;
			currentPosition = LEFT_SIDE;
			invalidate();
		} else if (defaultSide == RIGHT_SIDE) {
			btnPosition = RIGHT_SIDE;
			currentPosition = RIGHT_SIDE;
			invalidate();
		}
	}

}
