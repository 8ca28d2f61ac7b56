/*
 * Feed carrying the ticket-booking help text as one content string, null until assigned.
 */
package com.calrevex.xml.model;

/**
 * 电影订票帮助
 */
public class TicketHelperFeed extends Feed {
	public String content;
}
