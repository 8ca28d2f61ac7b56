/*
 * Wraps one date string; toString returns it unchanged, "" by default.
 */
package com.calrevex.xml.model;

public class OpenDate {

	public String opendate = "";


	@Override
	public String toString(){
		return opendate;

	}
}
