/*
 * Feed holding a Weibo token, its expiry and user id, all starting empty.
 */
package com.calrevex.xml.model;

/**
 * 微博授权信息
 */
public class WeiboAuth extends Feed{
	public String expires = "";
	public String token = "";
	public String userid = "";
}
