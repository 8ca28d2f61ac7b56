/*
 * Drives each row of the settings tab and checks what the row leaves behind. Some rows leave saved
 * preferences in the "Calrevex" file, or the last broadcast or the last started intent. Others
 * leave the contents of the local movie store, or dialog and toast texts. Most tests open the tab
 * through settings() and move to a row's screen through click(), which returns whatever activity
 * the click started. The browse-mode test builds the tab with an ActivityController instead,
 * because it must pause and resume that same instance.
 */
package com.calrevex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrevex.main.SettingFragment;
import com.calrevex.unicom.R;
import com.calrevex.util.SharedPrefrence;
import com.calrevex.xml.model.Movie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Screens;
import unnamed.LocalMovieStore;

/** The settings tab ("more"): each row's job, run against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobTest {

	/**
	 * Each call opens a fresh settings screen with an empty intent, so tests share no screen
	 * state.
	 */
	private SettingFragment settings() {
		return Screens.open(SettingFragment.class, new Intent());
	}

	/**
	 * The returned activity is whatever Screens.followNext reports as started after the click;
	 * callers cast or type-check it themselves.
	 */
	private Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return Screens.followNext(screen);
	}

	@Test
	public void browseModeIsSavedAndShown() {
		// The controller is kept so the same tab instance can later be paused and resumed, which
		// settings() does not allow.
		ActivityController<SettingFragment> tab = Robolectric.buildActivity(SettingFragment.class).setup();
		SettingFragment settings = tab.get();
		Activity browse = click(settings, R.id.more_browse_type);
		browse.findViewById(R.id.more_browse_type_poster).performClick();
		assertTrue(browse.isFinishing());
		// Choosing the poster mode is expected to store 2 under the show-mode key; the default of
		// 0 makes a missing value fail.
		assertEquals(2, settings.getSharedPreferences("Calrevex", 0).getInt(SharedPrefrence.HOTMOVIE_SHOW_MODE_SETTING, 0));
		// The pause and resume cycle gives the tab a chance to refresh its label from the saved
		// mode before the label is checked.
		tab.pause().resume();
		assertEquals("海报模式", ((TextView) settings.findViewById(R.id.more_browse_text)).getText().toString());
	}

	@Test
	public void pushSwitchesOffAndOnAgain() {
		Activity push = click(settings(), R.id.more_push);
		push.findViewById(R.id.more_push_status).performClick();
		// Each read uses the opposite default, so a key that was never written fails the assertion
		// instead of passing by accident.
		assertFalse(push.getSharedPreferences("Calrevex", 0).getBoolean(SharedPrefrence.PUSH_SWITCH, true));
		push.findViewById(R.id.more_push_status).performClick();
		assertTrue(push.getSharedPreferences("Calrevex", 0).getBoolean(SharedPrefrence.PUSH_SWITCH, false));
		// Only the most recent application broadcast is checked: switching push back on must end
		// with the registration action.
		Intent last = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.get(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
		assertEquals("notice_baidu_push_register", last.getAction());
	}

	@Test
	public void clearCacheEmptiesTheLocalStores() {
		SettingFragment settings = settings();
		Movie movie = new Movie();
		movie.movieid = "cache-test-1";
		// The store is seeded with one movie so that its removal shows the cache clear reached the
		// local store.
		LocalMovieStore.getInstance(settings).addMovie(movie);
		settings.findViewById(R.id.more_clear_picture).performClick();
		// The clearing action sits on the dialog's negative button, so that button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The store is checked only after the completion toast appears, because the clearing
		// finishes asynchronously.
		Screens.waitUntil(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(LocalMovieStore.getInstance(settings).containsMovie("cache-test-1"));
	}

	@Test
	public void feedbackIsSent() {
		// Filling both the content and the email fields is the valid case; the empty-content case
		// is covered separately below.
		Activity complain = click(settings(), R.id.more_complain);
		((EditText) complain.findViewById(R.id.more_complain_content)).setText("选座页面很好用");
		((EditText) complain.findViewById(R.id.more_complain_email)).setText("fan@example.com");
		complain.findViewById(R.id.btn_next).performClick();
		// The test passes only when the latest alert carries the send-success string, so an error
		// alert keeps it waiting.
		Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& complain.getString(R.string.more_complain_send_success)
						.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 10000);
	}

	@Test
	public void emptyFeedbackIsRefused() {
		// Only the email is filled and the content is left empty, which must be refused before
		// anything is sent.
		Activity complain = click(settings(), R.id.more_complain);
		((EditText) complain.findViewById(R.id.more_complain_email)).setText("fan@example.com");
		complain.findViewById(R.id.btn_next).performClick();
		// A short settle lets the refusal dialog appear; its message must be the content-prompt
		// string.
		Screens.settle(300);
		assertEquals(complain.getString(R.string.more_complain_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void aboutTermsHelpAndRecommendedApps() {
		SettingFragment settings = settings();
		Activity about = click(settings, R.id.more_about_gw);
		assertTrue(about instanceof MoreAboutUsActivity);
		about.findViewById(R.id.aboutService).performClick();
		assertTrue(Screens.followNext(about) instanceof MoreAboutServiceActivity);
		// This about screen is opened directly with an empty intent rather than through a settings
		// row.
		Activity gw = Screens.open(MoreAboutGwActivity.class, new Intent());
		gw.findViewById(R.id.more_abount_gw_service).performClick();
		assertTrue(Screens.followNext(gw) instanceof MoreAboutServiceActivity);

		Activity help = click(settings, R.id.more_booking);
		assertTrue(help instanceof MoreBookHelpActivity);
		// The help screen is told it was opened from settings through the "fromWhere" extra with
		// the value "more".
		assertEquals("more", help.getIntent().getStringExtra("fromWhere"));

		Activity apps = click(settings, R.id.more_app);
		// The recommended-apps list fills asynchronously, so the test waits until a known app name
		// shows.
		Screens.waitUntil(() -> Screens.texts(apps).contains("运动馆"), 10000);
	}

	@Test
	public void rateAndShareOpenMarketAndMessages() {
		SettingFragment settings = settings();
		settings.findViewById(R.id.more_score).performClick();
		// getNextStartedActivity consumes started intents in order, so each intent is read right
		// after its own click.
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=com.calrevex", market.getDataString());
		settings.findViewById(R.id.more_share).performClick();
		Intent share = shadowOf(settings).getNextStartedActivity();
		// The share intent targets the messaging MIME type and carries its text in "sms_body".
		assertEquals("vnd.android-dir/mms-sms", share.getType());
		assertTrue(share.getStringExtra("sms_body").contains("download"));
	}
}
