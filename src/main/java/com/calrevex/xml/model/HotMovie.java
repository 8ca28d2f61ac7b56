/*
 * Holds one movie as fifteen text fields plus a numeric release date, and turns it into one line
 * of fields joined by "@@" and back again. toString writes the fields in a fixed order, and the
 * String constructor reads them back by position.
 */
package com.calrevex.xml.model;

import java.io.Serializable;

/**
 * Movie now showing. toString writes the fields joined by "@@" so a list can be saved as text,
 * and the String constructor reads such a line back; missing trailing parts keep their defaults.
 */
public class HotMovie implements Serializable {
	private static final String FIELD_SEPARATOR = "@@";

	public String movieId = "";
	public String movieName = "";
	public String generalMark = "";
	public String logo = "";
	public String logo2list = "";
	public String director = "";
	public String actor = "";
	public String edition = "";
	public String highlight = "";
	public String countdes = "";
	public String boughtcount = "";
	public String diffRelease = "";
	public String presell = "";
	public String videoid = "";
	public long releasedate = 0L;

	public HotMovie() {
	}

	public HotMovie(String str) {
		// The limit -1 keeps empty trailing parts, so empty fields stay in place: "a@@@@" gives
		// ["a", "", ""] rather than ["a"].
		String[] values = str.split(FIELD_SEPARATOR, -1);
		// Parts beyond the fifteenth are ignored, and a shorter line is padded with "": a line of
		// 3 parts leaves fields 3 to 14 empty.
		String[] fields = new String[15];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = i < values.length ? values[i] : "";
		}
		movieId = fields[0];
		movieName = fields[1];
		generalMark = fields[2];
		logo = fields[3];
		logo2list = fields[4];
		director = fields[5];
		actor = fields[6];
		edition = fields[7];
		highlight = fields[8];
		countdes = fields[9];
		boughtcount = fields[10];
		diffRelease = fields[11];
		presell = fields[12];
		videoid = fields[13];
		// An empty or non-numeric last field gives 0, and so does one filled by padding.
		try {
			releasedate = Long.parseLong(fields[14]);
		} catch (NumberFormatException e) {
			releasedate = 0L;
		}
	}

	@Override
	public String toString() {
		// The order here must match the indices read by the String constructor.
		return movieId + FIELD_SEPARATOR + movieName + FIELD_SEPARATOR + generalMark
				+ FIELD_SEPARATOR + logo + FIELD_SEPARATOR + logo2list + FIELD_SEPARATOR
				+ director + FIELD_SEPARATOR + actor + FIELD_SEPARATOR + edition
				+ FIELD_SEPARATOR + highlight + FIELD_SEPARATOR + countdes + FIELD_SEPARATOR
				+ boughtcount + FIELD_SEPARATOR + diffRelease + FIELD_SEPARATOR + presell
				+ FIELD_SEPARATOR + videoid + FIELD_SEPARATOR + releasedate;
	}
}
