/*
 * One system message: id, body, time added and read flag, all kept as raw strings.
 */
package com.calrevex.xml.model;

/**
 * 系统消息
 */
public class SysMsg {
	
	public String id;
	public String body;
	public String addtime;
	public String isread;

}
