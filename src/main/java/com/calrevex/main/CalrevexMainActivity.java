package com.calrevex.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.calrevex.a.BaseActivity;
import com.calrevex.more.HotActDetailActivity;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.util.StringUtils;

/**
 * Main screen: hosts the five tab activities of this package in a TabHost, as
 * pay/TencentPayTabActivity hosts its tabs. BaseActivity.MENU_SELECT follows the shown tab.
 */
public class CalrevexMainActivity extends BaseActivity {

	public static final String TAG = CalrevexMainActivity.class.getSimpleName();
	/** Int extra of a change_tab broadcast that selects a tab (0 to 4). */
	public static final String EXTRA_TAB = "tab";

	public static final int TAB_HOT_MOVIE = 0;
	public static final int TAB_CINEMA = 1;
	public static final int TAB_HOT_ACT = 2;
	public static final int TAB_USER_CENTER = 3;
	public static final int TAB_SETTING = 4;

	/**
	 * TAB_CLASSES, TAB_TAGS and TAB_NAMES run in tab order, and index i is TAB_* constant i. Keep
	 * them the same length and order.
	 */
	private static final Class<?>[] TAB_CLASSES = { HotMovieFragment.class, CinemaFragment.class,
			HotActListFragment.class, UserCenterFragment.class, SettingFragment.class };
	private static final String[] TAB_TAGS = { "hot_movie", "cinema", "hot_act", "user_center",
			"setting" };
	private static final int[] TAB_NAMES = { R.string.main_tab_movie, R.string.main_tab_cinema,
			R.string.main_tab_act, R.string.main_tab_user, R.string.main_tab_more };

	private TabHost tabHost;
	private LocalActivityManager lam;
	private Bundle savedInstanceState;
	private BroadcastReceiver receiver;
	/** The tab that last started a screen through this one; its results are handed to it. */
	private Activity resultTab;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before the TabHost is set up.
		setContentView(R.layout.main_tabs);
		this.savedInstanceState = savedInstanceState;
		// CommonInvokerActivity reads this to choose the hot-movie screen over the cover.
		Constant.APP_ON_FOREGROUND = true;

		tabHost = (TabHost) findViewById(R.id.main_tabhost);
		setupTabHost();

		IntentFilter filter = new IntentFilter();
		filter.addAction("change_tab");
		filter.addAction("REQUEST_FRESH_UPGRADE");
		filter.addAction("notice_baidu_push_register");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("change_tab".equals(action)) {
					// The broadcast this screen sends on a tab switch has no tab extra.
					int tab = intent.getIntExtra(EXTRA_TAB, -1);
					// The broadcast without an extra gives -1 and is ignored. Only a valid,
					// different tab is selected; selecting it sends change_tab again, this time
					// without the extra.
					if (tab >= 0 && tab < TAB_CLASSES.length && tab != tabHost.getCurrentTab()) {
						tabHost.setCurrentTab(tab);
					}
				} else if ("REQUEST_FRESH_UPGRADE".equals(action)) {
					checkUpgrade();
				} else if ("notice_baidu_push_register".equals(action)) {
					// Push switched on in settings, or a retry after a failed bind: start the push
					// client (login type 0: by API key); it answers through BaiduPushMessageReceiver.
					PushManager.startWork(getApplicationContext(), 0, "YOUR_PUSH_API_KEY");
				}
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(receiver, filter);

		// Push extras of the starting intent; later pushes come through onNewIntent.
		handlePush(getIntent());
	}

	private void setupTabHost() {
		// true: only the shown tab activity is resumed at a time.
		lam = new LocalActivityManager(this, true);
		// Restores the tab activities' state, and must run before tabHost.setup.
		lam.dispatchCreate(savedInstanceState);
		tabHost.setup(lam);

		for (int i = 0; i < TAB_CLASSES.length; i++) {
			TextView indicator = (TextView) getLayoutInflater().inflate(R.layout.main_tab_indicator,
					tabHost.getTabWidget(), false);
			indicator.setText(TAB_NAMES[i]);
			Intent intent = new Intent(this, TAB_CLASSES[i]);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator)
					.setContent(intent);
			tabHost.addTab(tabSpec);
		}
		// MENU_SELECT is shared with other screens; an out-of-range value falls back to the
		// hot-movie tab.
		if (MENU_SELECT < 0 || MENU_SELECT >= TAB_CLASSES.length)
			MENU_SELECT = TAB_HOT_MOVIE;
		// Set before the change listener is attached, so this first selection sends no change_tab.
		tabHost.setCurrentTab(MENU_SELECT);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				MENU_SELECT = tabHost.getCurrentTab();
				// HotMovieFragment closes its menu on change_tab.
				sendBroadcast(new Intent("change_tab"));
			}
		});
	}

	/**
	 * "Check for update" in the settings tab asks for the upgrade check; it runs on the settings
	 * tab through its retry path (reDo 65537 starts its UpgradeTask), so its dialogs show there.
	 */
	private void checkUpgrade() {
		// Null while the settings tab has not been started, and then nothing runs.
		Activity setting = lam.getActivity(TAB_TAGS[TAB_SETTING]);
		if (setting instanceof SettingFragment) {
			((SettingFragment) setting).reDo(65537);
		}
	}

	/**
	 * Push extras from PushActionReceiver, passed on by CoverActivity. *Guess* from the receiver's
	 * action types: 1 opens the movie whose id is the parameter, 2 the cinema tab, 3 the activity
	 * whose id is the parameter, 4 the user centre tab; 0 or none shows the main screen as it is.
	 */
	private void handlePush(Intent intent) {
		String pushAction = intent.getStringExtra("push_action_type");
		String pushParam = intent.getStringExtra("push_action_param0");
		if (StringUtils.isEmpty(pushAction))
			return;
		// Types 1 and 3 need a parameter; without one they do nothing.
		if ("1".equals(pushAction) && StringUtils.isNotEmpty(pushParam)) {
			Intent detail = new Intent(this, MovieDetailActivity.class);
			detail.putExtra(MovieDetailActivity.MOVIE_ID, pushParam);
			startActivity(detail);
		} else if ("2".equals(pushAction)) {
			// Goes through onTabChanged, so MENU_SELECT follows.
			tabHost.setCurrentTab(TAB_CINEMA);
		} else if ("3".equals(pushAction) && StringUtils.isNotEmpty(pushParam)) {
			Intent detail = new Intent(this, HotActDetailActivity.class);
			detail.putExtra("hotActID", pushParam);
			startActivity(detail);
		} else if ("4".equals(pushAction)) {
			tabHost.setCurrentTab(TAB_USER_CENTER);
		}
	}

	/**
	 * A tab's startActivity(ForResult) comes here. Only an ActivityGroup passes a result sent to a
	 * tab's id on to the tab, so this screen starts it as its own and keeps the tab that asked.
	 */
	@Override
	public void startActivityFromChild(Activity child, Intent intent, int requestCode) {
		// Only the last tab that asked is kept. A result arriving after another tab asked goes to
		// that other tab.
		resultTab = child;
		startActivityForResult(intent, requestCode);
	}

	/** Hands the result to the tab that asked for it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed only to UserCenterFragment and CinemaFragment; other tabs get none.
		if (resultTab instanceof UserCenterFragment) {
			((UserCenterFragment) resultTab).onActivityResult(requestCode, resultCode, data);
		} else if (resultTab instanceof CinemaFragment) {
			((CinemaFragment) resultTab).onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// So getIntent returns the newest push and not the starting one.
		setIntent(intent);
		handlePush(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The tab activities follow this screen's lifecycle only through these lam dispatch calls.
		lam.dispatchResume();
		// Other screens set MENU_SELECT (backToMainActivity sets 0) before coming back here.
		if (MENU_SELECT >= 0 && MENU_SELECT < TAB_CLASSES.length
				&& tabHost.getCurrentTab() != MENU_SELECT) {
			tabHost.setCurrentTab(MENU_SELECT);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// isFinishing makes lam finish the tab activities along with this screen.
		lam.dispatchPause(isFinishing());
	}

	/**
	 * The tabs leave back to this screen (their onKeyDown returns false): ask before leaving the
	 * app.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(R.string.exit_title)
					.setMessage(R.string.main_exit_message)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).show();
			// Consumed, so the screen closes only on confirm.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// The receiver goes first, so no tab change or upgrade check runs while the tabs are being
		// destroyed.
		unregisterReceiver(receiver);
		lam.dispatchDestroy(isFinishing());
		// Cleared so that a push opened later goes through the cover.
		Constant.APP_ON_FOREGROUND = false;
		super.onDestroy();
	}
}
