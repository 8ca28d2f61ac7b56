/*
 * Describes one upcoming movie as mostly string fields, with the release date held as epoch
 * milliseconds. getFutureType weighs the two count strings to pick a type, and getMonth turns the
 * release date into a year-month label that FutureMovieFeed uses to group movies.
 */
package com.calrevex.xml.model;

import com.calrevex.util.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FutureMovie implements Serializable {
	public static int FUTURE_TYPE_NONE = 0;
	public static int FUTURE_TYPE_MPI = 1;
	public static int FUTURE_TYPE_OPI = 2;
	public static String UNKNOWN = "未知";
	public String id = "";
	public String movieName = "";
	public String generalMark = "";
	public String logo = "";
	public String logo2list = "";
	public String director = "";
	public String actors = "";
	public String length = "";
	public long releasedate = 0L;
	public String presell = "";
	public String clicktimes = "";
	public String edition = "";
	public String videoid = "";
	public String type = "";
	public String language = "";
	public long playdate = 0;
	public String mpi = "";
	public String opi = "";
	public String mpicount = "";
	public String opicount = "";
	public int showFlag;
	public String showDate;
	public String showActors;
	public String showEdition;

	/**
	 * A blank count on either side gives NONE; otherwise a non-"0" opicount wins, so opicount "2"
	 * gives OPI whatever mpicount is, and opicount "0" with mpicount "3" gives MPI.
	 */
	public int getFutureType() {
		if (StringUtils.isBlank(mpicount)
				|| StringUtils.isBlank(opicount)) {
			return FUTURE_TYPE_NONE;
		} else {
			if (!"0".equals(opicount)) {
				return FUTURE_TYPE_OPI;
			} else {
				if (!"0".equals(mpicount)) {
					return FUTURE_TYPE_MPI;
				} else {
					return FUTURE_TYPE_NONE;
				}
			}
		}
	}
	public String getMonth(){
		// Zero means no release date and yields the shared UNKNOWN label, which FutureMovieFeed
		// later removes by equals.
		if(releasedate==0){ return UNKNOWN;}
		// A new formatter is made on each call and uses the default locale and time zone, so a
		// date near a month boundary can land in a different month on another zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		return sdf.format(new Date(releasedate));
	}
}
