/*
 * Turns an incoming push broadcast into a screen launch. The push must be enabled in the
 * "Calrevex" preferences, and the NOTIFICATION_EXTDATA extra must hold JSON naming this package.
 * onReceive stores the context in a field, reads the action code "at" and parameter "ap" from that
 * JSON, and hands off to one launch helper. The helpers all start a launcher-style intent with
 * new-task flags. The target component depends on Constant.APP_ON_FOREGROUND, and the push action
 * type and parameter are passed along as extras. Action code 5 instead opens a URL in a viewer.
 */
package org.elderen.client;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.calrevex.a.CoverActivity;
import com.calrevex.main.HotMovieFragment;
import com.calrevex.util.Constant;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.util.StringUtils;
import com.calrevex.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActionReceiver extends BroadcastReceiver {

	public static String TAG = PushActionReceiver.class.getSimpleName();
	/**
	 * Set at the start of every onReceive so the private launch helpers can call startActivity
	 * without taking a parameter.
	 */
	public Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		SharedPreferences sp = this.context.getSharedPreferences("Calrevex", Context.MODE_PRIVATE);
		String action = intent.getAction();
		Log.d(TAG, "action=" + action);
		// The switch defaults to true, so pushes are handled until the user has explicitly saved
		// false.
		if(sp.getBoolean(SharedPrefrence.PUSH_SWITCH, true)){
			Bundle extras = intent.getExtras();
			// With no extras there is no payload to route, so only a "nothing" toast is shown.
			if(extras == null){
				Toast.makeText(context,"nothing", Toast.LENGTH_LONG).show();
				return ;
			}
			extras.keySet();
			Utils.Log(TAG,"NOTIFICATION_ID:" + extras.getString("NOTIFICATION_ID"));
			// the API key is not written to the log
			Utils.Log(TAG,"NOTIFICATION_API_KEY:" + (extras.getString("NOTIFICATION_API_KEY") == null ? null : "***"));
			Utils.Log(TAG,"NOTIFICATION_TITLE:" + extras.getString("NOTIFICATION_TITLE"));
			Utils.Log(TAG,"NOTIFICATION_MESSAGE:" + extras.getString("NOTIFICATION_MESSAGE"));
			Utils.Log(TAG,"PACKET_ID:" + extras.getString("PACKET_ID"));
			Utils.Log(TAG,"NOTIFICATION_FROM:" + extras.getString("NOTIFICATION_FROM"));
			Utils.Log(TAG,"NOTIFICATION_EXTDATA:" + extras.getString("NOTIFICATION_EXTDATA"));
			String ext = extras.getString("NOTIFICATION_EXTDATA");
			String pkgName = "";
			String pushType = "";
			String actType = "";
			String actParam = "";
			// An empty or null extdata string skips all routing, so nothing is launched.
			if(!StringUtils.isEmpty(ext)){
				// Each key is read only if present. Missing keys leave the empty-string defaults,
				// so a missing "ap" passes "" to the launchers.
				try {
					JSONObject obj = new JSONObject(ext);
					if(obj.has("packetname")){
						pkgName = obj.optString("packetname");
					}
					if(obj.has("pushtype")){
						pushType = obj.optString("pushtype");
					}
					if(obj.has("at")){
						actType = obj.optString("at");
					}else{
						actType = "";
					}
					if(obj.has("ap")){
						actParam = obj.optString("ap");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Utils.Log(TAG, "PACKAGE_NAME = " + pkgName + " PUSH_TYPE = " + pushType + " ACTION_TYPE = " + actType + " ACTION_PARAM0 = " + actParam);
				// Only pushes addressed to this app's package are acted on. An empty or foreign
				// packetname is logged and dropped.
				if(!"com.calrevex".equals(pkgName)){
					Utils.Log(TAG, "the push message from "+pkgName+" is not match with com.calrevex");
					return ;
				}
				// Action codes: 0 opens home with no extras; 1 and 3 pass the parameter as
				// push_action_param0; 2 and 4 pass only the type; 5 opens actParam as a URL. Any
				// other code does nothing.
				if(!StringUtils.isEmpty(actType)){
					if(actType.equals("0")){
						launchHome();
					}else if(actType.equals("3")){
						launchHomeWithParamType3(actParam);
					}else if(actType.equals("1")){
						launchHomeWithParamType1(actParam);
					}else if(actType.equals("4")){
						launchHomeWithType4();
					}else if(actType.equals("2")){
						launchHomeWithType2();
					}else if(actType.equals("5")){
						openUrl(actParam);
					}
				}
			}
		}
	}

	/**
	 * Builds the same intent as launchHome but adds push_action_type "4", so the opened screen can
	 * tell why it was launched.
	 */
	private void launchHomeWithType4() {
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK is needed because a broadcast receiver's context is not an activity.
		// RESET_TASK_IF_NEEDED brings an existing task back to its root state.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ComponentName cn = null;
		// A foreground app targets the HotMovieFragment component. Otherwise the launch goes
		// through CoverActivity.
		if(Constant.APP_ON_FOREGROUND){
			cn = new ComponentName("com.calrevex", HotMovieFragment.class.getName());
		}else{
			cn = new ComponentName("com.calrevex", CoverActivity.class.getName());
		}
		it.putExtra("push_action_type","4");
		it.setComponent(cn);
		context.startActivity(it);
	}

	private void launchHome(){
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ComponentName cn = null;
		if(Constant.APP_ON_FOREGROUND){
			cn = new ComponentName("com.calrevex", HotMovieFragment.class.getName());
		}else{
			cn = new ComponentName("com.calrevex", CoverActivity.class.getName());
		}
		it.setComponent(cn);
		context.startActivity(it);
	}

	/**
	 * Action code 1: the JSON "ap" value travels unchanged as push_action_param0, alongside
	 * push_action_type "1".
	 */
	private void launchHomeWithParamType1(String param1){
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ComponentName cn = null;
		if(Constant.APP_ON_FOREGROUND){
			cn = new ComponentName("com.calrevex", HotMovieFragment.class.getName());
		}else{
			cn = new ComponentName("com.calrevex", CoverActivity.class.getName());
		}
		it.putExtra("push_action_type","1");
		it.putExtra("push_action_param0",param1);
		it.setComponent(cn);
		context.startActivity(it);
	}

	/**
	 * Action code 3: same shape as code 1, differing only in the push_action_type value "3".
	 */
	private void launchHomeWithParamType3(String param1){
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ComponentName cn = null;
		if(Constant.APP_ON_FOREGROUND){
			cn = new ComponentName("com.calrevex", HotMovieFragment.class.getName());
		}else{
			cn = new ComponentName("com.calrevex", CoverActivity.class.getName());
		}
		it.putExtra("push_action_type","3");
		it.putExtra("push_action_param0",param1);
		it.setComponent(cn);
		context.startActivity(it);
	}

	/**
	 * Action code 2: carries only push_action_type "2", with no parameter extra.
	 */
	private void launchHomeWithType2(){
		Intent it = new Intent(Intent.ACTION_MAIN);
		it.addCategory(Intent.CATEGORY_LAUNCHER);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		ComponentName cn = null;
		if(Constant.APP_ON_FOREGROUND){
			cn = new ComponentName("com.calrevex", HotMovieFragment.class.getName());
		}else{
			cn = new ComponentName("com.calrevex", CoverActivity.class.getName());
		}
		it.putExtra("push_action_type","2");
		it.setComponent(cn);
		context.startActivity(it);
	}


	private void openUrl(String url){
		String strUrl = url;
		if(!url.startsWith("https://") && !url.startsWith("http://")){
			strUrl = "http://"+url;
		}
		Intent intent= new Intent("android.intent.action.VIEW", Uri.parse(strUrl));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		context.startActivity(intent);
	}

}
