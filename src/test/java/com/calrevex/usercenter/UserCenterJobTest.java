/*
 * Drives a logged-in member's user centre on Robolectric screens. Each test logs in through
 * UserCenterScreens and opens the centre, or a screen reached from it. It then uses
 * Screens.waitUntil to wait for loads that finish later, and checks view texts, list adapters,
 * toasts, dialogs and started intents. Two tests change static state, Constant.APP_SOURCE and
 * BaseActivity.MENU_SELECT, and the @After method puts it back so later tests start from the
 * defaults. The Weibo red-packet cases log in as a second member, so the claim made in
 * claimsTheDailyRedPacket does not affect them.
 */
package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.a.BaseActivity;
import com.calrevex.main.CalrevexMainActivity;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.more.AuthorizeActivity;
import com.calrevex.more.MoreCardActivity;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.movie.MovieScreens;
import com.calrevex.unicom.R;
import com.calrevex.util.Constant;
import com.calrevex.xml.model.Cinema;
import com.calrevex.xml.model.Movie;

import testutil.Screens;

/** The user centre of a logged-in member: header, avatar upload, favourites, super-ticket draw, red packets. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobTest {
    /**
     * Read when the test instance is built, before any test changes it, so restoreSource can put
     * the starting value back.
     */
    private final String appSource = Constant.APP_SOURCE;

    /**
     * Runs after every test. Without it, the super-ticket source set in drawsTheSuperTicketOnce
     * and the tab selection would carry over into later tests. MENU_SELECT goes back to 0, not to
     * a saved value.
     */
    @After
    public void restoreSource() {
        Constant.APP_SOURCE = appSource;
        BaseActivity.MENU_SELECT = 0;
    }

    @Test
    public void showsTheMemberAndUploadsAnAvatar() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        // Set before the main activity opens so it starts on the user-centre tab; the lookup below
        // relies on that tab being current.
        BaseActivity.MENU_SELECT = CalrevexMainActivity.TAB_USER_CENTER;
        CalrevexMainActivity main = Screens.open(CalrevexMainActivity.class, new Intent());
        // The centre is reached through the context of a view inside the current tab, so
        // UserCenterFragment is an Activity hosted in the tab, which is why text() can take it.
        final UserCenterFragment uc = (UserCenterFragment) ((TabHost) main.findViewById(R.id.main_tabhost)).getCurrentView()
                .findViewById(R.id.more_account_manager_nickname).getContext();
        // The nickname appears only once the member has been fetched. Waiting for it (up to 15000
        // ms) makes the checks below read fields filled by that same fetch.
        Screens.waitUntil(() -> UserCenterScreens.NICKNAME.equals(text(uc, R.id.more_account_manager_nickname)), 15000);
        assertEquals("手机: " + UserCenterScreens.MOBILE, text(uc, R.id.more_account_manager_mobile));
        assertEquals("1", text(uc, R.id.usercenter_cinema_count));
        final View avatar = uc.findViewById(R.id.more_account_manager_logo);
        // String.valueOf(null) would give "null", so this checks that the tag is the empty string
        // before any avatar is uploaded.
        assertEquals("", String.valueOf(avatar.getTag()));
        // tap the avatar, pick from the gallery (request 2): the main screen hands the cropped
        // picture to the user centre, which shows and uploads it; the member is refetched
        avatar.performClick();
        // Item 1 of the chooser dialog is its second entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The pick is started for a result from the main activity, not from the centre, so the
        // result must be delivered to main.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The cropped picture comes back as a 90x90 ARGB_8888 Bitmap under the "data" extra.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));
        // The upload is seen only when the tag changes to a server path containing
        // "/img/head5901-", which happens after the member is fetched again.
        Screens.waitUntil(() -> String.valueOf(avatar.getTag()).contains("/img/head5901-"), 15000);
    }

    @Test
    public void listsTheMembersFavouriteMoviesAndCinemas() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        MovieDetailActivity detail = MovieScreens.detail("1002", "老城旧事", "导演 : 许安");
        // Marking interest adds the movie to the member's favourites. The "添加成功" toast confirms
        // the add finished before the centre is opened.
        detail.findViewById(R.id.movie_layout_interest).performClick();
        Screens.waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 15000);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        // Screens.tap returns the screen the tap opened. Both favourite screens use the same
        // by_user_list id.
        final ListView movies = (ListView) Screens.tap(uc, R.id.usercenter_movie_hit).findViewById(R.id.by_user_list);
        // The adapter is set only after loading, so it is checked for null before its count is
        // read.
        Screens.waitUntil(() -> movies.getAdapter() != null && movies.getAdapter().getCount() > 0, 15000);
        // Exactly one entry: a second copy of the movie just added would raise this count.
        assertEquals(1, movies.getAdapter().getCount());
        assertEquals("1002", ((Movie) movies.getAdapter().getItem(0)).movieid);

        final ListView cinemas = (ListView) Screens.tap(uc, R.id.usercenter_cinema_hit).findViewById(R.id.by_user_list);
        Screens.waitUntil(() -> cinemas.getAdapter() != null && cinemas.getAdapter().getCount() > 0, 15000);
        assertEquals(1, cinemas.getAdapter().getCount());
        assertEquals("101", ((Cinema) cinemas.getAdapter().getItem(0)).cinemaId);
    }

    @Test
    public void drawsTheSuperTicketOnce() {
        // Switching to the super-ticket source makes the centre offer the draw button; @After
        // restores the source.
        Constant.APP_SOURCE = Constant.SUPER_TICKET_SOURCE;
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        final UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        // The button becomes visible only after the member's draw state has loaded.
        Screens.waitUntil(() -> uc.findViewById(R.id.btnSuperTicketGet).getVisibility() == View.VISIBLE, 15000);
        assertEquals("立即领券", text(uc, R.id.ticket_txt));
        uc.findViewById(R.id.btnSuperTicketGet).performClick();
        Screens.waitUntil(() -> "已领取".equals(text(uc, R.id.ticket_txt)), 15000);
        assertNotNull(ShadowDialog.getLatestDialog());
        // the privilege card the draw gave is among the member's cards
        final MoreCardActivity cards = Screens.open(MoreCardActivity.class, new Intent(uc, MoreCardActivity.class));
        final ListView list = (ListView) cards.findViewById(R.id.more_card_list);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 15000);
        // The card number is searched for among all texts on the card screen, not in one
        // particular row.
        assertTrue(Screens.texts(cards).contains("DR5901"));
    }

    @Test
    public void claimsTheDailyRedPacket() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        // The cast shows that this tap opens a GetRedPackageActivity.
        final GetRedPackageActivity packs = (GetRedPackageActivity) Screens.tap(uc, R.id.btnRedPackageGet);
        final ListView list = (ListView) packs.findViewById(R.id.lvRedPackInfoList);
        // Waiting for exactly 3 packs means a different count fails the test by timeout, not by an
        // assertion.
        Screens.waitUntil(() -> list.getAdapter().getCount() == 3, 15000);
        assertEquals("每天可领取一个红包", text(packs, R.id.tvRedPackGetInfo));
        // getView builds a new row rather than returning the one on screen; clicking its button
        // still runs the adapter's listener.
        View row = list.getAdapter().getView(0, null, list); // the steady pack
        row.findViewById(R.id.btnGetRedPack).performClick();
        Screens.waitUntil(() -> text(packs, R.id.tvRedPackGetInfo).startsWith("恭喜获得"), 15000);
        // After a claim the pack list is hidden and the info line shows the prize.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("当前积分: 310", text(packs, R.id.tvInfoBottom0));
        // one pack a day: a second visit shows the packs as taken
        final GetRedPackageActivity again = (GetRedPackageActivity) Screens.tap(uc, R.id.btnRedPackageGet);
        // The info text is filled only after loading, so the test waits for any text before
        // comparing.
        Screens.waitUntil(() -> text(again, R.id.tvRedPackGetInfo).length() > 0, 15000);
        assertEquals("今天的红包已领取, 明天再来吧", text(again, R.id.tvRedPackGetInfo));
    }

    @Test
    public void weiboPacketAfterTodaysClaimSaysSoAndStops() {
        // another member than the other cases', so their packs stay unclaimed
        UserCenterScreens.login("13800000002", "abcdef");
        // Sina is linked, as the authorize screen leaves it
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", Context.MODE_PRIVATE).edit()
                .putBoolean("sync_sina", true).putString("AccessToken1", "token-5002")
                .putString("AccessUserId1", "weibo-5002").commit();
        UserCenterFragment uc = UserCenterScreens.userCentre("阿丽");
        // This first screen loads its list before the claim is made on the second screen, so it
        // still offers the packs.
        final GetRedPackageActivity packs = (GetRedPackageActivity) Screens.tap(uc, R.id.btnRedPackageGet);
        final ListView list = (ListView) packs.findViewById(R.id.lvRedPackInfoList);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 3, 15000);
        // meanwhile today's pack is taken on a second visit
        final GetRedPackageActivity other = (GetRedPackageActivity) Screens.tap(uc, R.id.btnRedPackageGet);
        final ListView otherList = (ListView) other.findViewById(R.id.lvRedPackInfoList);
        Screens.waitUntil(() -> otherList.getAdapter().getCount() == 3, 15000);
        // Row 0 is claimed on the second screen.
        otherList.getAdapter().getView(0, null, otherList).findViewById(R.id.btnGetRedPack).performClick();
        Screens.waitUntil(() -> text(other, R.id.tvRedPackGetInfo).startsWith("恭喜获得"), 15000);

        // Clicking on the first screen, which is now out of date, is refused with the toast saying
        // today's pack is already taken.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnGetRedPack).performClick(); // the Weibo pack
        Screens.waitUntil(() -> "今天已经领过红包了".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // Waits one second so a dialog shown during the request has time to be dismissed before
        // the check.
        Screens.settle(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weiboPacketWithAnExpiredTokenAsksForANewAuthorization() {
        UserCenterScreens.login("13800000002", "abcdef");
        // Sina was linked thirteen hours ago; its token holds for twelve
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", Context.MODE_PRIVATE).edit()
                .putBoolean("sync_sina", true).putString("AccessToken1", "token-5002")
                .putString("AccessUserId1", "weibo-5002").putString("AccessExpireIn1", "86400")
                .putString("AccessDate1", "" + (System.currentTimeMillis() - 13 * 3600 * 1000L)).commit();
        UserCenterFragment uc = UserCenterScreens.userCentre("阿丽");
        final GetRedPackageActivity packs = (GetRedPackageActivity) Screens.tap(uc, R.id.btnRedPackageGet);
        final ListView list = (ListView) packs.findViewById(R.id.lvRedPackInfoList);
        Screens.waitUntil(() -> list.getAdapter().getCount() == 3, 15000);
        // No request is waited for here: the click starts AuthorizeActivity at once, so the
        // started intent can be checked right away.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnGetRedPack).performClick(); // the Weibo pack
        Intent next = shadowOf(packs).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AuthorizeActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Reads a TextView's text by id. It throws a ClassCastException if the view is not a TextView,
     * and a NullPointerException if there is no view with that id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
