package com.calrevex.a;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.calrevex.main.CalrevexMainActivity;
import com.calrevex.more.MoreBookHelpActivity;
import com.calrevex.service.AppCityService;
import com.calrevex.service.AppLocationService;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;

import unnamed.CoverTask;

/**
 * Launcher screen. Shows the cover while the city list service starts, then CoverTask loads the
 * saved data and jumps on: a first start (no city saved yet) goes through the guide and the city
 * choice, a later start goes straight to the main screen. Push extras are passed on.
 */
public class CoverActivity extends BaseActivity {

	public static final String TAG = CoverActivity.class.getSimpleName();
	/** How long the cover stays up before CoverTask runs. */
	private static final long COVER_DELAY = 1500;

	private final Handler handler = new Handler();
	private CoverTask coverTask;
	/**
	 * Null when the cover was not opened from a push.
	 */
	private String pushAction;
	private String pushParam;
	/** Set by loadData: true when the user never chose a city. */
	private boolean firstStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cover);

		Intent intent = getIntent();
		pushAction = intent.getStringExtra("push_action_type");
		pushParam = intent.getStringExtra("push_action_param0");

		// The city list is refreshed from the server on every start; CitySettingActivity reloads
		// when the service broadcasts notice_updated_all_citys.
		startService(new Intent(this, AppCityService.class));
		// The device's own fixes are followed too (the foreground app only); see AppLocationService.
		startService(new Intent(this, AppLocationService.class));

		coverTask = new CoverTask(this);
		// Runs on the main thread after COVER_DELAY ms. It is removed on back and in onDestroy, so
		// no jump follows once the cover is gone.
		handler.postDelayed(coverTask, COVER_DELAY);
	}

	/**
	 * Restores the saved city into the session and the application, and reads the screen size.
	 * No saved city means this is the first start.
	 */
	public void loadData() {
		// Skipped once screenHeight is set, so the size is read only when no earlier run has read
		// it.
		if (Constant.screenHeight == 0)
			Constant.islargeScreen(this);
		SharedPreferences prefs = getSharedPreferences("Calrevex", MODE_PRIVATE);
		String cityCode = prefs.getString("city_code", null);
		String cityName = prefs.getString("city_name", null);
		// Both values must be saved. One without the other also counts as a first start, and
		// nothing is restored.
		firstStart = cityCode == null || cityName == null;
		if (!firstStart) {
			getAppSession().put("city_code", cityCode);
			getAppSession().put("city_name", cityName);
			app.cityCode = cityCode;
			app.cityName = cityName;
		}
	}

	/**
	 * Static entry to the private goNext, for code that holds only the activity.
	 */
	public static void jumpToNext(CoverActivity activity) {
		activity.goNext();
	}

	private void goNext() {
		Intent intent;
		if (firstStart) {
			installShortCut();
			intent = new Intent(this, MoreBookHelpActivity.class);
			intent.putExtra("fromWhere", "cover");
		} else {
			intent = new Intent(this, CalrevexMainActivity.class);
		}
		// Put even when null; a null string extra reads back as null on the next screen.
		intent.putExtra("push_action_type", pushAction);
		intent.putExtra("push_action_param0", pushParam);
		startActivity(intent);
		// Finished so that back on the next screen does not return to the cover.
		finish();
	}

	/**
	 * Back on the cover leaves the app without starting the next screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the pending jump is cancelled; the default back handling then closes the cover.
			handler.removeCallbacks(coverTask);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(coverTask);
		super.onDestroy();
	}
}
