/*
 * Maps edition text to an index into the icon arrays, and decides new-film and presale flags from
 * server strings.
 */
package com.calrevex.util;

import com.calrevex.unicom.R;

/**
 * 影片版本图标和标记
 */
public class MovieAppUtil {

	/** 版本图标，下标为GetMoiveEdition的结果：0 普通(无图标)、1 3D、2 IMAX、3 IMAX3D */
	public static final int[] IMG_MOVIE_EDITION = { 0, R.drawable.info_3dglass, R.drawable.info_imax,
			R.drawable.info_imax };
	public static final int[] IMG_MOVIE_EDITION_SMALL = { 0, R.drawable.info_3dglass, R.drawable.info_imax,
			R.drawable.info_imax };

	private static final long DAY = 24 * 60 * 60 * 1000L;
	/** 上映几天以内算新片 */
	private static final int NEW_FILM_DAYS = 7;

	public static int GetMoiveEdition(String edition) {
		if (StringUtils.isBlank(edition)) {
			return 0;
		}
		// Uses case-insensitive contains checks with IMAX tested first. Example: imax3d gives 3,
		// 3D gives 1, 2D gives 0.
		String e = edition.toUpperCase();
		if (e.contains("IMAX")) {
			return e.contains("3D") ? 3 : 2;
		}
		if (e.contains("3D")) {
			return 1;
		}
		return 0;
	}

	/**
	 * 上映7天以内的影片算新片。diffRelease是上映天数；不是数字时按releasedate计算。
	 */
	public static boolean isNewFilm(String diffRelease, long releasedate) {
		if (StringUtils.isNotBlank(diffRelease)) {
			try {
				// Example: 3 counts as new, while 8 or -1 do not; non-numeric text falls back to
				// releasedate.
				int days = Integer.parseInt(diffRelease.trim());
				return days >= 0 && days <= NEW_FILM_DAYS;
			} catch (NumberFormatException e) {
				// 按上映日期判断
			}
		}
		if (releasedate <= 0) {
			return false;
		}
		long diff = DateUtil.timeMillis() - releasedate;
		// New means released between now and exactly 7 days ago by server-adjusted time; a future
		// release date fails.
		return diff >= 0 && diff <= NEW_FILM_DAYS * DAY;
	}

	/** presell为"1"表示预售 */
	public static boolean isPresell(String presell) {
		return "1".equals(presell == null ? null : presell.trim());
	}
}
