/*
 * Replaces emoticon codes from "[01]" to "[055]" in comment text with image spans, mapping each
 * code to a drawable field name through maps built on first use. getSpanContent is the entry
 * point: it renders the HTML, compiles the code pattern and runs dealExpression from offset 0,
 * catching any exception.
 */
package com.calrevex.wala;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.calrevex.util.Constant;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.calrevex.unicom.R;

/**
 * Turns codes like "[012]" in comment text into image spans, with drawables found by field name on
 * R.drawable.
 */
public class WalaContentTool {
	
	private static HashMap<String, String> expressons;
    
    private static HashMap<String, String> pageExpressons;
    
    /**
     * Key "[0"+i+"]" maps to prefix+i: i=7 gives "[07]" to "f07", or "fh07" when
     * Constant.isXXLarge is set; i=12 gives "[012]" to "f012". The map is built once, so the first
     * call fixes the prefix.
     */
    public static HashMap<String, String> getPageExpressionMap(){
    	if (null == pageExpressons) {
    		String preString = "f0";
    		if(Constant.isXXLarge){
    			preString = "fh0";
    		}
    		pageExpressons = new LinkedHashMap<String, String>();
    		for (int i = 1; i <= 55; i++) {
    			StringBuffer keySb = new StringBuffer();
    			StringBuffer valueSb = new StringBuffer();
    			keySb.append("[0").append(i).append("]");
    			valueSb.append(preString).append(i);
    			pageExpressons.put(keySb.toString(), valueSb.toString());
    		}
    	}
    	return pageExpressons;
    }
    
	/**
	 * Same keys as getPageExpressionMap, but always with the "f0" prefix; dealExpression uses only
	 * the page map.
	 */
	public static HashMap<String, String> getExpressionMap() {
		if (null == expressons) {
			expressons = new LinkedHashMap<String, String>();
			for (int i = 1; i <= 55; i++) {
				StringBuffer keySb = new StringBuffer();
				StringBuffer valueSb = new StringBuffer();
				keySb.append("[0").append(i).append("]");
				valueSb.append("f0").append(i);
				expressons.put(keySb.toString(), valueSb.toString());
			}
		}
		return expressons;
	}
	
	public static void dealExpression(final Context context,
			SpannableString spannableString, Pattern patten, int start)
			throws SecurityException, NoSuchFieldException,
			NumberFormatException, IllegalArgumentException,
			IllegalAccessException {
		Matcher matcher = patten.matcher(spannableString);
		// Each call places at most one span, then recurses from that span's end with a new matcher
		// that skips matches before start. For "a[01]b[02]", the first call spans 1..5 and
		// recurses with start 5, which skips [01] and spans [02] at 6..10.
		while (matcher.find()) {
			String key = matcher.group();
			if (matcher.start() < start) {
				continue;
			}
			// A code missing from the map, such as "[00]" or "[056]", gives a null field name, so
			// the lookup throws; getSpanContent catches it, and that code and any later ones stay
			// as plain text.
			Field field = R.drawable.class
					.getDeclaredField(getPageExpressionMap().get(key));
			/**
			 * 取值：id为常量，其值为int；通过反射获取该id的值，返回的int即为存储的值
			 */
			int _id;
			// R.drawable fields are static ints, so get(null) reads the resource id.
			_id = Integer.parseInt(field.get(null).toString());// 取出资源id
			if (_id == 0) {
				// 资源id无效
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					_id);
			ImageSpan imageSpan = new ImageSpan(bitmap,
					ImageSpan.ALIGN_BASELINE);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (end < spannableString.length()) {
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}
	
	public static SpannableString getSpanContent(final Context context,String feedbackcontent){
		// Html.fromHtml turns the markup into styled text first, so the pattern matches the
		// visible text and not the tags.
		CharSequence source=Html.fromHtml(feedbackcontent);	
		SpannableString spannableString = new SpannableString(source);
		Pattern patten = Pattern.compile("\\[0[0-9]+\\]", Pattern.CASE_INSENSITIVE);
		try {
			dealExpression(context, spannableString, patten, 0);
		} catch (Exception e) {
		    // The spannable is still returned after a failure, keeping the spans placed before the
		    // exception.
		    Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}

}
