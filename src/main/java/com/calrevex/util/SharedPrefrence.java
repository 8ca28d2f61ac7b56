/*
 * Constants only: the login types stored under LOGINTYPE and the key names for user, login and
 * hot-movie settings.
 */
package com.calrevex.util;

/**
 * SharedPreferences("Calrevex")里的键和登录类型
 */
public class SharedPrefrence {

	/** LOGINTYPE的取值 */
	public static final int AUTH_SINA = 1;
	/**
	 * The types run from 1 to 5 with no 0, so 0 matches no login type.
	 */
	public static final int AUTH_QQ = 2;
	public static final int AUTH_TAOBAO = 3;
	public static final int AUTH_ALIPAY = 4;
	public static final int AUTH_ALIPAY_WALLET = 5;

	/**
	 * Renaming any key string leaves data saved under the old name unread.
	 */
	public static final String LOGINTYPE = "login_type";
	public static final String LOGINUSERNAME = "login_username";
	public static final String LOGINNICKNAME = "login_nickname";
	public static final String LOGINTOKEN = "login_token";
	public static final String SP_USERID = "sp_userid";
	public static final String SP_USERPWD = "sp_userpwd";
	public static final String AUTO_LOGIN = "auto_login";
	public static final String REMMEMBER_PWD = "remember_pwd";
	public static final String PUSH_SWITCH = "push_switch";
	public static final String HOTMOVIEDATASTR = "hotmovie_data";
	public static final String HOTMOVIERANK_DATA = "hotmovie_rank_data";
	public static final String HOTMOVIE_SHOW_MODE = "hotmovie_show_mode";
	public static final String HOTMOVIE_SHOW_MODE_SETTING = "hotmovie_show_mode_setting";
}
