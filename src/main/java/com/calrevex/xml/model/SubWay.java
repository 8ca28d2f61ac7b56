/*
 * Subway line given by id and display name, both public strings left null until assigned.
 */
package com.calrevex.xml.model;

public class SubWay {
	public String subWayId;
	public String subWayName;
}
