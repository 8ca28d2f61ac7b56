/*
 * Shows a decimal score as two adjacent text views in one color: the integer part in the first
 * view and the dot with its fraction in the second. Styled attributes set the color and both sizes
 * at construction. setText splits the string, and the other methods change the texts, sizes or
 * color afterwards.
 */
package com.calrevex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;

import unnamed.ResourceIds;

public class ScoreView extends LinearLayout {
	private TextView view1;
	private TextView view2;

	public ScoreView(Context context) {
		this(context, null);
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute index 0 gives the color, index 2 the first view's size and index 1 the
		// second's. The size defaults are 20sp and 14sp converted to pixels, so both sizes are
		// applied with COMPLEX_UNIT_PX.
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.AttrStyleables.ScoreView);
		int color = a.getColor(0, context.getResources().getColor(R.color.color_DE6226));
		float size1 = a.getDimensionPixelSize(2, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
		float size2 = a.getDimensionPixelSize(1, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.score_view, this);
		view1 = (TextView) root.findViewById(R.id.score_view_1);
		view2 = (TextView) root.findViewById(R.id.score_view_2);
		view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, size1);
		view1.setTextColor(color);
		view2.setTextSize(TypedValue.COMPLEX_UNIT_PX, size2);
		view2.setTextColor(color);
	}

	public void init(String text1, String text2) {
		view1.setText(text1);
		view2.setText(text2);
	}

	public void setText(String text) {
		// A blank score hides both parts instead of showing empty text.
		if (StringUtils.isBlank(text)) {
			view1.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
		} else {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			if (text.contains(".")) {
				// The string is split at the first dot, and the dot stays with the fraction:
				// "8.75" shows as "8 " and ".75 ". A string without a dot, such as "8", gets ".0
				// ".
				int index = text.indexOf(".");
				view1.setText(text.substring(0, index) + " ");
				view2.setText(text.substring(index) + " ");
			} else {
				view1.setText(text + " ");
				view2.setText(".0 ");
			}
		}
	}

	public void setText(String text, int digitSize, int numberSize) {
		setText(text);
		// These sizes use TextView's scaled-pixel unit, unlike the pixel sizes set in the
		// constructor. A zero or negative value keeps the current size.
		if (digitSize > 0)
			view1.setTextSize(digitSize);
		if (numberSize > 0)
			view2.setTextSize(numberSize);
	}

	public void setTextColor(int color) {
		view1.setTextColor(color);
		view2.setTextColor(color);
	}
}
