/*
 * Holds app-wide constants and mutable static state: channel and device IDs set at startup,
 * login-source and preference key strings, fallback city rows, and screen metrics that
 * islargeScreen fills and ImageParamUtils reads through the size flags.
 */
package com.calrevex.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 应用常量和运行时状态
 */
public class Constant {

	/** 渠道号，启动时从manifest的meta-data读取 */
	public static String APP_SOURCE = "";
	/** 设备IMEI，启动时设置 */
	public static String APP_IMEI = "";
	/** 应用是否在前台 */
	public static boolean APP_ON_FOREGROUND = false;
	/** 用户是否手动选过城市 */
	public static boolean SELECTED_CHANGE_CITY = false;

	/** 参加“超级票”抽奖的渠道 */
	public static final String SUPER_TICKET_SOURCE = "AS128";

	/** 第三方登录类型（登录接口的source） */
	public static final String TD_LOGIN_SINA = "sina";
	public static final String TD_LOGIN_TENCENT = "qq";
	public static final String TD_LOGIN_TAOBAO = "taobao";
	public static final String TD_LOGIN_ALIPAY = "alipay";

	/** 支付宝钱包登录信息的SharedPreferences键 */
	public static final String ALIPAY_WALLET_USERID = "alipay_wallet_userid";
	public static final String ALIPAY_WALLET_APPID = "alipay_wallet_appid";
	public static final String ALIPAY_WALLET_AUTHCODE = "alipay_wallet_authcode";
	public static final String ALIPAY_WALLET_APPVERSION = "alipay_wallet_appversion";
	public static final String ALIPAY_WALLET_WALLETVERSION = "alipay_wallet_walletversion";

	/** 红包类型 */
	public static final String REDPACK_TYPE_STABLE = "stable";
	public static final String REDPACK_TYPE_RISK = "risk";
	public static final String REDPACK_TYPE_FESTIVAL = "festival";
	public static final String REDPACK_TYPE_WEIBO = "weibo";

	/** 选座图：座位格的最小宽度和最大宽度 */
	public static int SEAT_THUMB_NUM = 30;
	public static int ZOOM_MAX_NUM = 50;

	/** 屏幕信息，0表示还没测量 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static boolean largeScreen = false;
	public static boolean isXLarge = false;
	public static boolean isXXLarge = false;

	/** 城市库为空时使用的城市：城市代码、城市名、省份、简称 */
	public static final String[][] LOCALCITY = {
			{ "310000", "上海", "上海", "shanghai" },
			{ "110000", "北京", "北京", "beijing" },
			{ "320100", "南京", "江苏", "nanjing" },
			{ "440100", "广州", "广东", "guangzhou" },
			{ "440300", "深圳", "广东", "shenzhen" } };

	/**
	 * Compares ignoring case; while APP_SOURCE is still the empty default, this returns false.
	 */
	public static boolean isSuperTicketSource() {
		return SUPER_TICKET_SOURCE.equalsIgnoreCase(APP_SOURCE);
	}

	/** 读取屏幕分辨率，240dpi及以上算大屏 */
	public static void islargeScreen(Activity activity) {
		// Fills the static screen fields from the activity's default display. Until this is called
		// they stay 0 and the flags stay false, so ImageParamUtils uses base image sizes.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 240 is the high-density bucket; densities of 160 or 213 give false.
		largeScreen = dm.densityDpi >= 240;
		// These flags are only ever raised, never cleared, so a later call with smaller metrics
		// keeps them true. Example: 720×1280 sets isXLarge; 1080×1920 sets both.
		if (screenWidth > 700 && screenHeight > 900) {
			isXLarge = true;
		}
		if (screenWidth > 1000) {
			isXXLarge = true;
		}
	}
}
