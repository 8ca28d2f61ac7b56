/*
 * Static helpers for the app's screens. Login state and the member discount are read from the
 * shared session map, and price text is built from them with a per-ticket discount. Other helpers
 * format time, counts, movie length and distance, read and write the "Calrevex" preference file,
 * open an SMS composer, check a phone number's prefix with an optional dialog, and turn a bitmap
 * into PNG bytes. The helpers keep no state of their own.
 */
package com.calrevex.util;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;

import com.calrevex.CalrevexApp;

/**
 * 通用工具
 */
public class Utils {

	/** 日志级别 */
	public enum LogType {
		VERBOSE, DEBUG, INFO, WARN, ERROR
	}

	/** 联通号段 */
	private static final String[] UNICOM_PREFIXES = { "130", "131", "132", "145", "155", "156", "166",
			"175", "176", "185", "186" };

	/**
	 * Used only by getDistance, so its result is in kilometres.
	 */
	private static final double EARTH_RADIUS_KM = 6378.137;

	public static void Log(String tag, String msg) {
		Log(LogType.DEBUG, tag, msg);
	}

	/**
	 * String.valueOf turns a null tag or message into "null"; DEBUG and any level without its own
	 * case go to Log.d.
	 */
	public static void Log(LogType type, String tag, String msg) {
		String t = String.valueOf(tag);
		String m = String.valueOf(msg);
		switch (type) {
		case VERBOSE:
			android.util.Log.v(t, m);
			break;
		case INFO:
			android.util.Log.i(t, m);
			break;
		case WARN:
			android.util.Log.w(t, m);
			break;
		case ERROR:
			android.util.Log.e(t, m);
			break;
		default:
			android.util.Log.d(t, m);
			break;
		}
	}

	/**
	 * When the app's session is null a fresh empty map is returned, so reads give null instead of
	 * throwing; anything put into that map is lost.
	 */
	private static HashMap<String, Object> session() {
		return CalrevexApp.session == null ? new HashMap<String, Object>() : CalrevexApp.session;
	}

	/** user_state为1表示已登录 */
	public static boolean isLogin() {
		Object state = session().get("user_state");
		// Only an Integer equal to 1 counts; a String "1" or a Long reads as logged out.
		return state instanceof Integer && ((Integer) state).intValue() == 1;
	}

	/** 已登录且是联通包月会员 */
	public static boolean isLoginForvip(Activity activity) {
		if (!isLogin()) {
			return false;
		}
		Object member = session().get("unicomMember");
		// The flag is compared through toString, so "1", 1, "true" and "TRUE" all count.
		return member != null && ("1".equals(member.toString()) || "true".equalsIgnoreCase(member.toString()));
	}

	/** 会员价：每张票减去联通会员优惠(memberunicomdiscount) */
	public static String milePrice(String price, Context context) {
		return milePrice(price, context, 1, false);
	}

	public static String milePrice(String price, Context context, int count) {
		return milePrice(price, context, count, false);
	}

	/**
	 * 联通会员(或member为true时)每张票减去会员优惠，结果不小于0；其他情况只格式化价格。
	 * 价格不是数字时原样返回。
	 */
	public static String milePrice(String price, Context context, int count, boolean member) {
		double value;
		try {
			// A null price throws inside the try and is returned as it came; text such as "abc"
			// comes back unchanged.
			value = Double.parseDouble(price.trim());
		} catch (Exception e) {
			return price;
		}
		// With member true the login and session checks are skipped; otherwise only an Activity
		// context can get the discount.
		boolean vip = member || (context instanceof Activity && isLoginForvip((Activity) context));
		if (vip) {
			Object discount = session().get("memberunicomdiscount");
			if (discount != null && StringUtils.isNotBlank(discount.toString())) {
				try {
					// Example: price "45", discount "5", count 2 gives 45 - 10 = 35, printed "35";
					// an unparseable discount leaves the price as it was.
					value = value - Double.parseDouble(discount.toString().trim()) * count;
				} catch (NumberFormatException e) {
					// 优惠值无效时按原价
				}
				// Example: price 8, discount 5, count 2 gives -2, which is raised to 0 and printed
				// "0".
				if (value < 0) {
					value = 0;
				}
			}
		}
		return formatNumber(value);
	}

	private static String formatNumber(double value) {
		// A whole value prints with no decimals (35.0 gives "35"); otherwise two decimals with
		// trailing zeros cut, so 12.5 gives "12.50" and then "12.5". Locale.US keeps a dot as the
		// separator.
		if (value == Math.rint(value)) {
			return String.valueOf((long) value);
		}
		String s = String.format(Locale.US, "%.2f", value);
		while (s.endsWith("0")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/** 剩余小时数（向上取整） */
	public static String getHour(long millis) {
		if (millis <= 0) {
			return "0";
		}
		// Rounds up by whole hours: 1 ms and 3600000 ms give "1", 3600001 ms gives "2".
		return String.valueOf((millis + 3600000L - 1) / 3600000L);
	}

	/** 倒计时文字 mm:ss，一小时以上为 HH:mm:ss */
	public static String getLeftTime(int millis) {
		if (millis < 0) {
			millis = 0;
		}
		// Partial seconds are dropped: 3725000 ms gives "01:02:05", 65000 ms gives "01:05".
		int totalSeconds = millis / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** 一万以上显示为“x.x万” */
	public static String numberFormat(String number) {
		if (StringUtils.isBlank(number)) {
			return number;
		}
		long n;
		try {
			n = Long.parseLong(number.trim());
		} catch (NumberFormatException e) {
			return number;
		}
		if (n < 10000) {
			return String.valueOf(n);
		}
		// Rounds down to one decimal of ten thousands: 12345 gives floor(12.345) = 12, then 1.2,
		// printed "1.2万"; 20000 gives "2万". Below 10000 the parsed value is printed again, so "
		// 0123" becomes "123".
		return formatNumber(Math.floor(n / 1000.0) / 10.0) + "万";
	}

	/** 片长：纯数字时加“分钟” */
	public static String formatMovieLength(String length) {
		if (StringUtils.isBlank(length)) {
			return "";
		}
		String l = length.trim();
		// Only all-digit text gets the suffix: "120" becomes "120分钟", "120min" is kept.
		if (l.matches("\\d+")) {
			return l + "分钟";
		}
		return l;
	}

	/**
	 * 两点间距离，单位公里。1公里以内保留3位小数（米），以上保留1位小数。任一坐标为null时返回null。
	 */
	public static String getDistance(Double lat1, Double lng1, Double lat2, Double lng2) {
		if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) {
			return null;
		}
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		// Haversine formula: s is the central angle in radians between the two points, and
		// multiplying by the radius gives kilometres.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		double km = s * EARTH_RADIUS_KM;
		// Example: 0.4567 km gives "0.457"; 12.34 km gives "12.3". Both are kilometres.
		if (km < 1) {
			return String.format(Locale.US, "%.3f", km);
		}
		return String.format(Locale.US, "%.1f", km);
	}

	public static boolean isValidUrl(String url) {
		if (StringUtils.isBlank(url)) {
			return false;
		}
		String u = url.trim().toLowerCase(Locale.US);
		return (u.startsWith("http://") && u.length() > 7) || (u.startsWith("https://") && u.length() > 8);
	}

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest pixel: 3 dp at density
		// 1.5 is 4.5, giving 5.
		return (int) (dp * scale + 0.5f);
	}

	public static String readPreferences(Activity activity, String key) {
		// Same private "Calrevex" file the login screen uses; a missing key reads as "".
		SharedPreferences sp = activity.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public static void writePreferences(Activity activity, String key, String value) {
		SharedPreferences sp = activity.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		// commit writes at once and blocks the calling thread until the value is stored.
		sp.edit().putString(key, value).commit();
	}

	/**
	 * 打开短信编辑界面。smsInfo为“短信内容,号码”。
	 */
	public static void sendSMS(Activity activity, String smsInfo) {
		if (smsInfo == null) {
			return;
		}
		// The text before the first comma is the body and the next part is the number; text with
		// no comma opens the composer with no recipient.
		String[] parts = smsInfo.split(",");
		String body = parts[0];
		String number = parts.length > 1 ? parts[1] : "";
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", body);
		activity.startActivity(intent);
	}

	/** 检查登录用户的手机号是否联通号码；不是时提示并关闭当前界面 */
	public static boolean comperNum(Activity activity, DialogInterface.OnClickListener listener, String mobile) {
		return comperNum(activity, listener, mobile, "抱歉，您当前登录的手机号不是联通号码，无法办理联通沃▪电影秀包月会员！", true);
	}

	/**
	 * 检查手机号是否联通号码（mobile为空时取登录用户的手机号）。是联通号码返回true；
	 * 否则msg不为空时弹出提示：listener不为空时多一个“继续”按钮交给listener处理，
	 * finishOnCancel为true时取消后关闭activity。返回false。
	 */
	public static boolean comperNum(final Activity activity, DialogInterface.OnClickListener listener,
			String mobile, String msg, final boolean finishOnCancel) {
		// A blank mobile falls back to the session's "mobile"; when that is missing the empty
		// string fails the check below.
		String number = mobile;
		if (StringUtils.isBlank(number)) {
			Object m = session().get("mobile");
			number = m == null ? "" : m.toString();
		}
		number = number.trim();
		// The country code is cut so that the prefixes are compared against the local number.
		if (number.startsWith("+86")) {
			number = number.substring(3);
		}
		// Only a number that StringUtils.checkMobile accepts is matched against the prefixes.
		if (StringUtils.checkMobile(number)) {
			for (String prefix : UNICOM_PREFIXES) {
				if (number.startsWith(prefix)) {
					return true;
				}
			}
		}
		if (StringUtils.isNotBlank(msg)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(msg);
			if (listener != null) {
				builder.setPositiveButton("继续", listener);
			}
			// With a listener the dialog offers "继续" and "取消"; without one it has a single "确定"
			// button, which still finishes the activity when finishOnCancel is true.
			builder.setNegativeButton(listener != null ? "取消" : "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (finishOnCancel) {
						activity.finish();
					}
				}
			});
			// Not cancelable, so the back key cannot close the dialog; the user must press one of
			// its buttons.
			builder.setCancelable(false);
			builder.show();
		}
		// The dialog is only shown, not waited for, so the caller gets false before the user
		// answers.
		return false;
	}

	/** Bitmap转PNG字节 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect. The bytes are fully in the stream
		// before recycle, and the bitmap cannot be drawn afterwards.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
