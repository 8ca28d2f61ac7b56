package com.calrevex.view;

/**
 * Data shown in the popup of one map marker: logo url, title and message; id, when set, is the member
 * opened on a tap.
 */
public class MapItemStub {
	public String logo;
	public String title;
	public String message;
	public String id;
	public int type;

	/**
	 * Values are stored as passed. A null id leaves the marker with nothing to open on tap.
	 */
	public MapItemStub(String logo, String title, String message, String id, int type) {
		this.logo = logo;
		this.title = title;
		this.message = message;
		this.id = id;
		this.type = type;
	}
}
