/*
 * Handles three push-service actions. Plain messages are only logged. Bind and unbind results are
 * written to the "Calrevex" preferences and announced by app broadcasts. A notification click
 * reads an action type and parameter from the custom JSON and opens CommonInvokerActivity with
 * them. failCount is a static counter shared by every delivery in the process and caps how often a
 * failed bind asks for another registration.
 */
package com.calrevex.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calrevex.a.CommonInvokerActivity;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.Utils;
import com.calrevex.util.Utils.LogType;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushMessageReceiver extends BroadcastReceiver {

	public static final String TAG = BaiduPushMessageReceiver.class
			.getSimpleName();

	/**
	 * Changed only when a bind fails and never reset, so at most two retry broadcasts are sent per
	 * process, at counts 1 and 2.
	 */
	private static int failCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Utils.Log(LogType.ERROR, TAG, ">>> Receive intent:" + intent);
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {
			// 获取消息内容
			String message = intent.getExtras().getString("message_string");
			Utils.Log(LogType.ERROR, TAG, "onMessage: " + message);

			String toChange = intent.getStringExtra("extra_extra_custom_content");
			Utils.Log(LogType.ERROR, TAG, "EXTRA_EXTRA = " + toChange);

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			String method = intent.getStringExtra("method");
			// An absent error extra reads as 0 and is treated as success.
			int errorCode = intent.getIntExtra("error_msg", 0);
			String content = "";
			if (intent.getByteArrayExtra("content") != null) {
				// Decoded with the platform default charset.
				content = new String(intent.getByteArrayExtra("content"));
			}
			Utils.Log(LogType.ERROR, TAG, "onMessage: method : " + method);
			Utils.Log(LogType.ERROR, TAG, "onMessage: result : " + errorCode);
			Utils.Log(LogType.ERROR, TAG, "onMessage: content : " + content);

			if ("method_bind".equalsIgnoreCase(method)) {
				if (errorCode == 0) {
					Utils.Log(LogType.ERROR, TAG, "baidu push startwork success");
					try {
						JSONObject jsonContent = new JSONObject(content);
						JSONObject paramContent = jsonContent
								.getJSONObject("response_params");
						// A missing appid throws JSONException, so nothing is saved or broadcast.
						paramContent.getString("appid");
						String ChannelId = paramContent.getString("channel_id");
						String userId = paramContent.getString("user_id");
						SharedPreferences.Editor editor = context
								.getSharedPreferences("Calrevex", Activity.MODE_PRIVATE)
								.edit();
						editor.putString("baidu_push_user_id", userId);
						editor.putString("baidu_push_channel_id", ChannelId);
						editor.putBoolean(SharedPrefrence.PUSH_SWITCH, true);
						// commit writes synchronously, so the stored ids are in place before the
						// success broadcast goes out.
						editor.commit();

						context.sendBroadcast(new Intent(
								"notice_baidu_push_register_success"));
					} catch (JSONException e) {
					}
				} else {
					Utils.Log(LogType.ERROR, TAG,
							"baidu push startwork fail,fail count " + failCount);
					SharedPreferences.Editor editor = context
							.getSharedPreferences("Calrevex", Activity.MODE_PRIVATE)
							.edit();
					editor.putBoolean(SharedPrefrence.PUSH_SWITCH, false);
					editor.commit();
					failCount++;
					// Counts 1 and 2 trigger another registration request, and from 3 on the
					// failure is only recorded.
					if (failCount < 3)
						context.sendBroadcast(new Intent("notice_baidu_push_register"));
				}
			} else if ("method_unbind".equalsIgnoreCase(method)) {
				// One editor serves both outcomes and is committed once. A failed unbind restores
				// the switch to true because push is still bound.
				SharedPreferences.Editor editor = context
						.getSharedPreferences("Calrevex", Activity.MODE_PRIVATE)
						.edit();
				if (errorCode == 0) {
					Utils.Log(LogType.ERROR, TAG, "baidu push stopwork success");
					editor.putBoolean(SharedPrefrence.PUSH_SWITCH, false);
					context.sendBroadcast(new Intent("notice_baidu_push_stop"));
				} else {
					Utils.Log(LogType.ERROR, TAG, "baidu push stopwork faile");
					editor.putBoolean(SharedPrefrence.PUSH_SWITCH, true);
				}
				editor.commit();
			}
		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.notification.CLICK")) {
			// 通知点击的时候个性化
			Utils.Log(LogType.ERROR, TAG, "intent=" + intent.toUri(0));
			String title = intent.getStringExtra("notification_title");
			String content = intent.getStringExtra("notification_content");
			Utils.Log(LogType.ERROR, TAG, "title:" + title);
			Utils.Log(LogType.ERROR, TAG, "content:" + content);
			String toChange = intent
					.getStringExtra("extra_extra_custom_content");
			Utils.Log(LogType.ERROR, TAG, "EXTRA_EXTRA = " + toChange);
			String actionType = null;
			String actionParam = null;
			try {
				// Null custom content becomes "", which throws, so at and ap stay null and the
				// activity is still opened with null values.
				JSONObject jsonObject = new JSONObject(toChange == null ? "" : toChange);
				actionType = jsonObject.getString("at");
				actionParam = jsonObject.getString("ap");
				Utils.Log(LogType.ERROR, TAG, "actionType:" + actionType);
				Utils.Log(LogType.ERROR, TAG, "actionParam:" + actionParam);

			} catch (JSONException e) {
				Utils.Log(LogType.ERROR, TAG, "baidu push json error:" + toChange);
			}
			Intent intent1 = new Intent();
			// Required because the context here is not an Activity.
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.setClass(context, CommonInvokerActivity.class);
			intent1.putExtra("from_push_click", true);
			intent1.putExtra("at", actionType);
			intent1.putExtra("ap", actionParam);
			context.startActivity(intent1);
		}

	}
}
