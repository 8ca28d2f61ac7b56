/*
 * Replaces each RESHIP and REPLY marker in a string with an icon span. The two drawables are
 * static and loaded by initDrawableSource, which must run before formatting for any icons to
 * appear.
 */
package com.calrevex.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.calrevex.unicom.R;

/**
 * 把文字里的标记换成图标
 */
public class SpannableStringUtil {

	public static final String RESHIP = "RESHIP";
	public static final String REPLY = "REPLY";

	private static Drawable reshipDrawable;
	private static Drawable replyDrawable;

	/** 载入转载、回复图标 */
	public static void initDrawableSource(Activity activity) {
		reshipDrawable = load(activity, R.drawable.icon_share);
		replyDrawable = load(activity, android.R.drawable.sym_action_chat);
	}

	private static Drawable load(Activity activity, int id) {
		Drawable d = activity.getResources().getDrawable(id);
		if (d != null) {
			// ImageSpan draws within the drawable's bounds, so without the intrinsic bounds the
			// icon would show nothing.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}

	/** 把文字里的RESHIP、REPLY换成对应图标；图标未载入时保留文字 */
	public static SpannableString formatReplyAndReshipString(String text) {
		SpannableString ss = new SpannableString(text);
		setIcon(ss, text, RESHIP, reshipDrawable);
		setIcon(ss, text, REPLY, replyDrawable);
		return ss;
	}

	private static void setIcon(SpannableString ss, String text, String mark, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		// The search runs over the original text and skips past each match, so RESHIPRESHIP gets
		// spans at 0–6 and 6–12.
		int index = text.indexOf(mark);
		while (index >= 0) {
			ss.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, index + mark.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = text.indexOf(mark, index + mark.length());
		}
	}
}
