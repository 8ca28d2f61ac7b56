/*
 * Plain record pairing a name with integer percent, point and value fields.
 */
package com.calrevex.xml.model;

public class Mark {
	public String name;
	public int percent;
	public int perentY;
	public int perentN;
	public int pointY;
	public int pointN;
	public int value;
}
