/*
 * Application singleton that holds process-wide state for the ticketing screens: device and app
 * identity strings, a static session map, the current order, a goods cache, an order countdown and
 * a Baidu location client. onCreate runs init, which must finish before any static preference
 * helper is used, because those helpers read the static prefs set there. init fills the session,
 * resolves identifiers, configures location and reloads the saved ding list. Screens then call
 * startLocation and stopLocation, which share the locationStopped flag.
 */
package com.calrevex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.calrevex.util.AppUtil;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;
import com.calrevex.xml.model.City;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.Play;
import com.calrevex.xml.model.PlayFeed;
import com.calrevex.xml.model.SeatInfoFeed;
import com.calrevex.xml.model.TicketOrderFeed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import unnamed.BaiduLocationHandler;
import unnamed.CityDao;
import unnamed.LogTagFactory;
import unnamed.StatInfo;

public class CalrevexApp extends Application {
	private static final String logTag = LogTagFactory.makeLogTag(CalrevexApp.class);

	public String osVersion;
	public String mobileType;
	public String deviceInfo;
	public String appVersion;
	public String installedVersionName;
	public String deviceId;
	public String cityCode;
	public String cityIds;
	public String cityName;
	public String pushId;
	public String[] cityNames;
	public String[] cityCodes;
	public String sdcardPath = "/sdcard";
	
	/**
	 * 正在进行的订单
	 */
	public Order order;
	/** The order's goods line as the discount screen shows it, for the success screen. */
	public String goodsInfo;
	public TicketOrderFeed ticketOrderFeed;
	public SeatInfoFeed seatInfoFeed;
	/**
	 * Static and replaced with a new empty map on every init call, so values stored before init
	 * are lost; init seeds it with version, user_state 0 and deviceinfo.
	 */
	public static HashMap<String, Object> session;
	public static String simpleName = CalrevexApp.class.getSimpleName();
	/**
	 * Static list that is persisted to preferences as one comma-joined string by addDing and
	 * reloaded in init.
	 */
	private static Vector<String> dingList = new Vector<String>();
	private HashMap<String, GoodsFeed> goodsFeeds;

	public static String hotMovieActivity = "hot_movie_activity";
	public static String futureMovieActivity = "future_movie_activity";
	public static String allCinemaListActivity = "all_cinema_list_activity";
	public static String movieDetailActivity = "movie_detail_activity";
	public static String cinemaDetailActivity = "cinema_detail_activity";
	public static String cinemaCountyCodeList = "cinema_county_code_list";
	public static String cinemaSubwayList = "cinema_subway_list";
	public static String cinemaPlayMovieList = "cinema_play_movie_list";
	public static String movieOpenDate = "movie_open_date";
	public static String movieLongcomment = "movie_longcomment";
	public static String walaCinema = "wala_cinema";
	public static String walaMovie = "wala_movie";
	public static String movieNews = "MOVIE_NEWS";

	private static String sharedDingKey = "shared_ding";
	private static String phoneNumKey = "PHONE_NUM";
	private static String tempCityCodeKey = "TEMP_CITYCODE";

	/**
	 * Milliseconds left on a countdown; decrementSecond lowers it and never takes it below zero.
	 */
	private long remainingMillis = 0;
	public List<StatInfo> cityList;
	public static boolean loginRequired = false;
	public static boolean isOldAndroid = false;  

	/**
	 * 百度定位
	 */
	public LocationClient locationClient = null;
	public BDLocationListener locationListener = new BaiduLocationHandler(this);
	/**
	 * 百度定位最后一次更新时间
	 */
	public long lastLocateTime = 0;

	private boolean locationStopped = false;
	public List<Activity> activityList;

	private static SharedPreferences prefs;

	/**
	 * Static entry point to the private lookup; returns null when the city database has no city
	 * with that name.
	 */
	public static String findCityCode(CalrevexApp app, String cityName) {
		return app.lookupCityCode(cityName);
	}

	public static boolean isLocationStopped(CalrevexApp app) {
		return app.locationStopped;
	}

	public static boolean setLocationStopped(CalrevexApp app, boolean stopped) {
		app.locationStopped = stopped;
		return stopped;
	}

	public static String getLogTag() {
		return logTag;
	}

	/**
	 * 缓存商品
	 */
	public void cacheGoodsFeeds(PlayFeed playFeed) {
		// Every call starts from an empty map, so only goods from the latest feed stay cached;
		// plays without goods are skipped, and a repeated play id keeps the last goods feed seen.
		if(goodsFeeds == null)
			goodsFeeds = new HashMap<String, GoodsFeed>();
		else 
			goodsFeeds.clear();
		
		if(playFeed !=null && playFeed.getPlayList() != null) {
			for (Play play : playFeed.getPlayList()) {
				if(play !=null && play.goodsFeed != null)
					goodsFeeds.put(play.id, play.goodsFeed);
			}
		}
	}
	
	/**
	 * Returns the coupon count only when user_state is 1 and the stored string parses to a
	 * positive number, so "5" gives 5 while "-3", a blank value or any other user state gives 0.
	 */
	public int getUnicomCoupon(){
		Integer userState = (Integer) getSession().get("user_state");
		if(userState!=null 
				&& 1==userState){
			int unicomCoupon = 0;
			String couponstr = (String) getSession().get("memberunicomcoupon");
			if(!StringUtils.isBlank(couponstr))
				unicomCoupon = Integer.parseInt(couponstr);
			if(unicomCoupon > 0){
				return unicomCoupon;
			} else {
				return 0;
			}
		}
		return 0;
	}


	public long getRemainingMillis() {
		return remainingMillis;
	}

	public void setRemainingMillis(long remaining) {
		this.remainingMillis = remaining;
	}

	/**
	 * Takes one second off per call, for example 2500 becomes 1500, and 400 becomes 0 instead of
	 * going negative.
	 */
	public void decrementSecond() {
		if(remainingMillis >= 1000)
			remainingMillis -= 1000;
		else
			remainingMillis = 0;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		init();
	}

	public void init() {	
		//检测系统版本
		int api = android.os.Build.VERSION.SDK_INT;  
		// Only API levels 8 and 9 set the flag, and nothing here clears it.
		if((api>=8)&&(api<=9))
			isOldAndroid = true;
	    
		
		session = new HashMap<String, Object>();
		activityList = new ArrayList<Activity>();
		// On the first run cityList is still null, so the clear does nothing and the next line
		// creates the list.
		clearCityList();
		cityList = new ArrayList<StatInfo>();

		PackageManager pm = getPackageManager();
		// Set before any static preference helper can work; the ding reload below and getPushId
		// both depend on it.
		prefs = getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
		try {
			// If the package lookup fails, the catch skips every identity field, leaving them
			// null, but location setup and the ding reload still run.
			PackageInfo appInfo = pm.getPackageInfo(getPackageName(), 0);
			session.put("version", appInfo.versionName);
			session.put("user_state", 0);
			deviceId = this.getDeviceId2();

			osVersion = android.os.Build.VERSION.RELEASE;
			mobileType = android.os.Build.MODEL;
			if (appInfo != null)
				appVersion = appInfo.versionName;
			this.initAppSource();
			// Must run after session is created, because it writes deviceinfo into the session.
			this.initDeviceInfo();
			Constant.APP_IMEI = getImei();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		initLocation();

		// Saved as "a,b," by addDing; split drops trailing empty strings, so the list gets back a
		// and b.
		String ding = prefs.getString(sharedDingKey, "");
		if (ding != null) {
			String[] ss = ding.split(",");
			for (int i = 0; i < ss.length; i++)
				dingList.add(ss[i]);
		}
	}

	void initAppSource() {
		Constant.APP_SOURCE = AppUtil.getMetaData(this);
		Utils.Log("APP_SOURCE = ",Constant.APP_SOURCE);
	}

	public String getImei() {
		String imei = null;
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (imei != null) {
			Utils.Log("IMEI:", "ANDROID_IMEI:" + imei);
		} else {
			imei = null;
		}
		return imei;
	}

	/**
	 * Tries three sources in turn: the Wi-Fi MAC address, then the telephony device id, then the
	 * secure ANDROID_ID. The result can still be null when all three fail.
	 */
	private String getDeviceId2() {
		String deviceId = null;
		WifiManager wm = (WifiManager) CalrevexApp.this.getSystemService(Context.WIFI_SERVICE);
		deviceId = wm.getConnectionInfo().getMacAddress();
		// This fixed address is treated the same as having no MAC, which moves on to the telephony
		// fallback.
		if ("02:00:00:00:00:00".equals(deviceId)) {
			deviceId = null;
		}
		if (deviceId != null) {
			Utils.Log("requestCount", "mac:" + deviceId);
			// Strips separators, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
			deviceId = deviceId.replace(".", "");
			deviceId = deviceId.replace(":", "");
			deviceId = deviceId.replace("-", "");
			deviceId = deviceId.replace("_", "");
		} else {
			TelephonyManager phoneManager = (TelephonyManager) CalrevexApp.this.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				deviceId = phoneManager.getDeviceId();
			} catch (SecurityException e) {
				deviceId = null;
			}
			// An all-zero id or a missing permission, which sets the id to null, both fall through
			// to ANDROID_ID.
			if (deviceId != null && !"000000000000000".equals(deviceId)) {
				Utils.Log("requestCount", "imei:" + deviceId);
			} else {
				deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				if (deviceId != null) {
					Utils.Log("requestCount", "ANDROID_ID:" + deviceId);
				} else {
					deviceId = null;
				}
			}
		}
		return deviceId;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Builds a label such as "v3.1/Android v4.4 foo" from version "3.1", release "4.4" and product
	 * "foo", skipping any empty part; on failure the session still receives whatever was built,
	 * possibly "".
	 */
	private String initDeviceInfo() {
		String deviceInfo = "";
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo appInfo = pm.getPackageInfo(this.getPackageName(), 0);
			String version = appInfo.versionName;
			String model = android.os.Build.PRODUCT;// 手机型号
			String osVer = android.os.Build.VERSION.RELEASE;
			if (StringUtils.isNotEmpty(version)) {
				deviceInfo += "v" + version + "/";
			}
			if (StringUtils.isNotEmpty(osVer)) {
				deviceInfo += "Android v" + osVer;
			}
			if (StringUtils.isNotEmpty(model)) {
				deviceInfo += " " + model;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		session.put("deviceinfo", deviceInfo);
		return deviceInfo;
	}

	public void clearCityList() {
		if(cityList !=null)
			cityList.clear();
	}

	/**
	 * Reads the saved id or, on first use, generates a 32-character random UUID without dashes and
	 * saves it, so the value stays the same across launches.
	 */
	public String getPushId() {
		pushId = prefs.getString("XMPP_USERNAME", "");
		if (StringUtils.isEmpty(pushId)) {
			pushId = UUID.randomUUID().toString().replaceAll("-", "");
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("XMPP_USERNAME", pushId);
			edit.commit();
		}
		Utils.Log(simpleName,"PushDiD = " + pushId);
		return pushId;
	}

	public static HashMap<String, Object> getSession() {
		return session;
	}

	public static Vector<String> getDingList() {
		return dingList;
	}

	/**
	 * Appends the ding, then rewrites the whole list into one preference value with a comma after
	 * every element.
	 */
	public static void addDing(String ding) {
		dingList.add(ding);
		StringBuffer baidu = new StringBuffer();
		Enumeration<String> el = dingList.elements();
		while (el.hasMoreElements()) {
			baidu.append(el.nextElement()).append(",");
		}
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(sharedDingKey, baidu.toString());
		edit.commit();
	}

	/**
	 * Like the other static preference helpers, this needs init to have set prefs first.
	 */
	public static void setPhoneNum(String num) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(phoneNumKey, num);
		edit.commit();
	}

	public static String getPhoneNum() {
		return prefs.getString(phoneNumKey, "");
	}
	
	public static boolean isRememberMapChoice() {
		return prefs.getBoolean("REMEMBER_MAP_CHOICE", false);
	}
	
	public static void setTempCityCode(String cityCode) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(tempCityCodeKey, cityCode);
		edit.commit();
	}
	
	public static String getTempCityCode() {
		return prefs.getString(tempCityCodeKey, "");
	}

	private void initLocation() {
		locationClient = new LocationClient(this);
		locationClient.setAK("YOUR_BAIDU_AK");
		locationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for repeated fixes every 3000 ms once the client is started.
		option.setScanSpan(3000);
		option.setAddrType("all");
		option.setPriority(2); // 设置网络定位
		option.setPoiNumber(10); // 最多返回POI个数
		option.setPoiExtraInfo(true); // 是否需要POI的电话和地址等详细信息
		option.disableCache(true);
		locationClient.setLocOption(option);
	}

	/**
	 * Recreates the client if it is missing and starts it only when it is not already running. It
	 * then clears the stopped flag and asks for an immediate fix.
	 */
	public void startLocation() {
		if (locationClient == null) {
			initLocation();
		}
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
		locationStopped = false;
		locationClient.requestLocation();
	}

	public void stopLocation() {
		// The flag is set before stopping, so it reads true even if the stop call throws.
		locationStopped = true;
		try {
			if (locationClient != null && locationClient.isStarted())
				locationClient.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks the name up in the city database and returns its code, or null for an unknown name.
	 */
	private String lookupCityCode(String cityName) {
		City city = CityDao.getInstance(getApplicationContext()).findByName(
				cityName);
		if (city != null) {
			return city.citycode;
		} else {
			return null;
		}
	}
}
