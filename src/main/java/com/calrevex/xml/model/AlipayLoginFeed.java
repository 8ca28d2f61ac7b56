/*
 * Feed holding one login argument string, null until set.
 */
package com.calrevex.xml.model;

public class AlipayLoginFeed extends Feed {
	public String loginArg;
}
