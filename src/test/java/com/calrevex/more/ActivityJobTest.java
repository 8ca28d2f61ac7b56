/*
 * Covers the activity pages. The first test goes from the activities tab to the detail of activity
 * 8001, then to its comments and its full content, whose in-page links open a movie or a cinema.
 * The other tests open an activity by its id alone, walk the nearby events list to an event where
 * a show needs a login, and load the advert page's link. The @Before puts Shanghai into the shared
 * session for every test. Rows are found by their item's content through predicate helpers, so
 * list order does not matter.
 */
package com.calrevex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.calrevex.CalrevexApp;
import com.calrevex.cinema.CinemaDetailActivity;
import com.calrevex.main.HotActListFragment;
import com.calrevex.movie.AdActivity;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.view.CommonWebHtmlView;
import com.calrevex.wala.LoginActivity;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.HotAct;
import com.calrevex.xml.model.MovieActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Screens;

/** Activities tab, an activity's page and its full content; nearby events; the advert page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobTest {

	/**
	 * Runs before each test, so every screen opens with the same city.
	 */
	@Before
	public void inShanghai() {
		CalrevexApp.getSession().put("city_code", "310000");
		CalrevexApp.getSession().put("city_name", "上海");
	}

	/**
	 * Returns true once any adapter item passes the matcher, and false while the adapter is still
	 * null, so it can be polled until data arrives.
	 */
	private static boolean has(ListView list, java.util.function.Predicate<Object> matcher) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (matcher.test(list.getAdapter().getItem(i))) {
				return true;
			}
		}
		return false;
	}

	/** Clicks the row whose item the matcher accepts, as a tap would; false if no such row. */
	private static boolean clickRow(ListView list, java.util.function.Predicate<Object> matcher) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (matcher.test(list.getAdapter().getItem(i))) {
				// Position and id are both i, and the view may be null.
				return list.performItemClick(null, i, i);
			}
		}
		return false;
	}

	@Test
	public void activityListToDetailToFullContentAndItsLinks() {
		HotActListFragment tab = Screens.open(HotActListFragment.class, new Intent());
		ListView list = (ListView) tab.findViewById(R.id.myListHotAct);
		Screens.waitUntil(() -> clickRow(list, o -> o instanceof HotAct && "8001".equals(((HotAct) o).hotActId)), 10000);

		Activity detail = Screens.followNext(tab);
		assertTrue(detail instanceof HotActDetailActivity);
		assertTrue(Screens.texts(detail).contains("徐汇星光影城"));
		ListView walas = (ListView) detail.findViewById(R.id.hot_act_detail_list);
		// The comment list fills separately from the detail, so it needs its own wait.
		Screens.waitUntil(() -> has(walas, o -> o instanceof Comment && "报名了, 期待见到导演!".equals(((Comment) o).body)), 10000);

		detail.findViewById(R.id.hot_act_detail_content).performClick();
		Activity full = Screens.followNext(detail);
		assertTrue(full instanceof FullContentActivity);
		Screens.waitUntil(() -> Screens.texts(full).contains("《星河归途》观影见面会"), 10000);

		WebView web = ((CommonWebHtmlView) full.findViewById(R.id.webview)).getWebView();
		// Calls the WebView's client directly with SUPER_LINK_3 plus movie id 1001, as a tapped
		// link would; this must start the movie detail instead of loading a page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, FullContentActivity.SUPER_LINK_3 + "1001");
		Intent movie = shadowOf(full).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals("1001", movie.getStringExtra("movieid"));
		// SUPER_LINK_1 plus "101.html" must yield cinemaId 101, so the page name before ".html" is
		// read as the cinema id.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, FullContentActivity.SUPER_LINK_1 + "101.html");
		Intent cinema = shadowOf(full).getNextStartedActivity();
		assertEquals(CinemaDetailActivity.class.getName(), cinema.getComponent().getClassName());
		assertEquals("101", cinema.getStringExtra("cinemaId"));
	}

	@Test
	public void activityOpenedByIdFetchesItsDetail() {
		// Only the id is passed, so the detail has to fetch the activity before its title can
		// show.
		Intent intent = new Intent().putExtra("hotActID", "8003");
		Activity detail = Screens.open(HotActDetailActivity.class, intent);
		Screens.waitUntil(() -> Screens.texts(detail).contains("《疾速追踪》IMAX首映"), 10000);
	}

	@Test
	public void nearbyEventsListDetailAndAShowNeedsLogin() {
		Activity events = Screens.open(MoreEventListActivity.class, new Intent());
		ListView list = (ListView) events.findViewById(R.id.more_event_list);
		Screens.waitUntil(() -> clickRow(list, o -> o instanceof MovieActivity && "午夜场特惠".equals(((MovieActivity) o).title)), 10000);
		Activity detail = Screens.followNext(events);
		assertTrue(detail instanceof MoreEventDetailActivity);
		Screens.waitUntil(() -> Screens.texts(detail).contains("徐汇星光影城午夜场特惠。"), 10000);
		detail.findViewById(R.id.opiLayout).performClick();
		// Tapping opiLayout with no member logged in starts LoginActivity.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// btn_next leads back to the events list.
		detail.findViewById(R.id.btn_next).performClick();
		assertTrue(Screens.followNext(detail) instanceof MoreEventListActivity);
	}

	@Test
	public void advertPage() {
		// The base URL comes from the calrevex.baseUrl system property, so the link points at the
		// server the build configures.
		String link = System.getProperty("calrevex.baseUrl") + "/img/ad.png";
		Activity ad = Screens.open(AdActivity.class, new Intent().putExtra("link", link).putExtra("title", "新片首映"));
		assertTrue(Screens.texts(ad).contains("新片首映"));
		// The page's WebView must load exactly the link from the intent.
		assertEquals(link, shadowOf((WebView) ad.findViewById(R.id.pay_view)).getLastLoadedUrl());
	}
}
