/*
 * Serializable holder for share text, logo, and both short and full links.
 */
package com.calrevex.xml.model;

import java.io.Serializable;

public class OrderShare implements Serializable{
	public String msgtype;
	public String title;
	public String content;
	public String logo;
	public String shortlink;
	public String link;
}
