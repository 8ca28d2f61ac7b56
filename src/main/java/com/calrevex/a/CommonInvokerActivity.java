package com.calrevex.a;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.calrevex.main.HotMovieFragment;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;

/**
 * Opened by BaiduPushMessageReceiver when a push notification is clicked (extras from_push_click,
 * at, ap). It opens what PushActionReceiver opens for the same action type, then closes: at 5 opens
 * the url in ap in the browser; 0 to 4 open the hot-movie screen when the app is in the
 * foreground, or the cover otherwise, with push_action_type (and push_action_param0 for 1 and 3).
 */
public class CommonInvokerActivity extends BaseActivity {

	public static final String TAG = CommonInvokerActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("from_push_click", false)) {
			invoke(intent.getStringExtra("at"), intent.getStringExtra("ap"));
		}
		// Always finishes, also when the extra is missing or the type is unknown, so this screen
		// never stays up.
		finish();
	}

	private void invoke(String actType, String actParam) {
		if (StringUtils.isEmpty(actType)) {
			return;
		}
		if (actType.equals("5")) {
			if (StringUtils.isEmpty(actParam)) {
				return;
			}
			String strUrl = actParam;
			if (!actParam.startsWith("https://") && !actParam.startsWith("http://")) {
				strUrl = "http://" + actParam;
			}
			Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(view);
		} else if (actType.equals("0") || actType.equals("1") || actType.equals("2")
				|| actType.equals("3") || actType.equals("4")) {
			Intent it = new Intent(Intent.ACTION_MAIN);
			it.addCategory(Intent.CATEGORY_LAUNCHER);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Set in CalrevexMainActivity.onCreate and cleared in its onDestroy.
			if (Constant.APP_ON_FOREGROUND) {
				it.setClass(this, HotMovieFragment.class);
			} else {
				it.setClass(this, CoverActivity.class);
			}
			// Type 0 puts no extra, so the next screen sees no push action and shows itself as it
			// is.
			if (!actType.equals("0")) {
				it.putExtra("push_action_type", actType);
			}
			// Only 1 and 3 carry the parameter, which may still be null here.
			if (actType.equals("1") || actType.equals("3")) {
				it.putExtra("push_action_param0", actParam);
			}
			startActivity(it);
		}
	}
}
