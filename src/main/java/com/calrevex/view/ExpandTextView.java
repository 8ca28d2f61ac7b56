/*
 * Shows a block of text, inflated from movie_summary_view, capped at four lines, with an arrow
 * image that marks hidden lines. onMeasure reads the rendered line count into maxLine and turns
 * the arrow on when there are more than four lines. expandView toggles between the four-line cap
 * and the full text, and fresh returns to the collapsed state. maxLine, isExpand and canExpand are
 * shared by these calls, so the measured count decides what later toggles show.
 */
package com.calrevex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevex.unicom.R;
import com.calrevex.util.StringUtils;

public class ExpandTextView extends LinearLayout {
	private TextView content;
	private ImageView img;
	private LayoutInflater mInflater;
	private boolean isExpand = false;
	private int maxLine = 0;
	private boolean canExpand = true;
	private String text;	
	public ExpandTextView(Context context) {
		this(context, null);
	}

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.movie_summary_view, this);
		content = (TextView) findViewById(R.id.movie_summary_text);
		img = (ImageView) findViewById(R.id.movie_summary_arrow);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (StringUtils.isBlank(content.getText().toString())) {
			return;
		}
		// maxLine is re-read from the layout only while it is under four, so short text is checked
		// again on each pass; once it reaches four or more it stays fixed. For example, 7 rendered
		// lines give maxLine 7, turn the arrow on and cap the collapsed view at 4 lines, while 3
		// lines give maxLine 3 and no arrow.
		if (maxLine < 4) {
			maxLine = content.getLineCount();
			setExpandable(maxLine > 4);
		}
		if (maxLine > 0) {
			if (!isExpand) {
				content.setMaxLines(maxLine > 4 ? 4 : maxLine);
			} else {
				content.setMaxLines(maxLine);
			}
		}
	}

	public void setText(CharSequence text) {
		content.setText(text);
		// Records the text that expandView puts back when expanding.
		this.text = text.toString();
	}

	public void setText(CharSequence text, boolean canExpand) {
		content.setText(text);
		this.text = text == null ? null : text.toString();
		this.canExpand = canExpand;
		if(!this.canExpand){
			img.setVisibility(View.GONE);
			content.setEllipsize(TextUtils.TruncateAt.END);
		}
		else{
			img.setVisibility(View.VISIBLE);
			content.setMaxLines(4);
		}

	}
	public void setExpandable(boolean b){
		this.canExpand = b;
		if(!this.canExpand){
			img.setVisibility(View.GONE);
		}
		else{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.expansion);
		}
	}

	public void expandView() {
		if(!canExpand) return;
		img.setVisibility(View.VISIBLE);
		// Expanding restores the stored text and lifts the cap to 100 lines; onMeasure then
		// narrows it to maxLine for as long as isExpand stays true.
		if (!isExpand) {
			content.setText(text);
			content.setMaxLines(100);
			img.setImageResource(R.drawable.expansion_up);
			isExpand = true;
		} else {
			content.setMaxLines(4);
			img.setImageResource(R.drawable.expansion);
			isExpand = false;
		}
	}

	public void fresh() {
		content.setMaxLines(4);
		if (!StringUtils.isBlank(content.getText().toString())){
			if(canExpand){
				img.setImageResource(R.drawable.expansion);
				img.setVisibility(View.VISIBLE);
				isExpand = false;
			} else {
				img.setVisibility(View.GONE);
			}
		}
	}
}
