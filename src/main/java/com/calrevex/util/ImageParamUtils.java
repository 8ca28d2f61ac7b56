/*
 * Builds ?w=&h= size suffixes scaled by the screen flags in Constant and appends them to image
 * addresses; it also shrinks bitmaps for sharing.
 */
package com.calrevex.util;

import android.graphics.Bitmap;

/**
 * 图片地址的尺寸参数，按屏幕大小取不同尺寸
 */
public class ImageParamUtils {

	/** 分享缩略图的最大边长 */
	private static final int THUMB_SIZE = 150;

	private static String sizeArg(int w, int h) {
		// Extra-extra-large screens double the size, extra-large alone scales it by 3/2, and all
		// others use the base size. Example for 120×90: 180×135 or 240×180.
		int scale = Constant.isXXLarge ? 2 : 1;
		if (!Constant.isXXLarge && Constant.isXLarge) {
			return "?w=" + (w * 3 / 2) + "&h=" + (h * 3 / 2);
		}
		return "?w=" + (w * scale) + "&h=" + (h * scale);
	}

	/** 影院logo */
	public static String getCinemaLogoArg() {
		return sizeArg(120, 90);
	}

	/** 首页影片列表海报 */
	public static String getHomePageMovieArg() {
		return sizeArg(120, 160);
	}

	/** 影片画廊海报 */
	public static String getGalleryPicArg() {
		return sizeArg(240, 320);
	}

	/** 哇啦头像 */
	public static String getWalaLogoArg() {
		return sizeArg(60, 60);
	}

	/** 在图片地址后加尺寸参数arg（以?开头） */
	public static String getPic(String url, String arg) {
		if (StringUtils.isBlank(url) || StringUtils.isBlank(arg)) {
			return url;
		}
		// An address that already has a query gets the suffix joined with & instead of a second ?.
		if (url.indexOf('?') >= 0 && arg.startsWith("?")) {
			return url + "&" + arg.substring(1);
		}
		return url + arg;
	}

	/** 分享用缩略图：按比例缩到最长边不超过150，null时返回null */
	public static Bitmap parsePic(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w <= THUMB_SIZE && h <= THUMB_SIZE) {
			return bitmap;
		}
		// The smaller ratio keeps the aspect ratio: 600×300 gives min(0.25, 0.5) = 0.25, so the
		// result is 150×75. The max with 1 prevents zero-length sides.
		float ratio = Math.min((float) THUMB_SIZE / w, (float) THUMB_SIZE / h);
		int nw = Math.max(1, Math.round(w * ratio));
		int nh = Math.max(1, Math.round(h * ratio));
		return Bitmap.createScaledBitmap(bitmap, nw, nh, true);
	}
}
