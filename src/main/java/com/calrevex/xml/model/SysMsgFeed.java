/*
 * Feed exposing a public list of system messages that stays null until something assigns it.
 */
package com.calrevex.xml.model;

import java.util.List;

public class SysMsgFeed extends Feed{
	
	public List<SysMsg> sysMsgList;

}
