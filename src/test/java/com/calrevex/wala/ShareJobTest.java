/*
 * Two Robolectric tests of sharing. The first opens a movie detail from a HotMovie extra and reads
 * each share-dialog row's label from a freshly inflated adapter view. It then picks rows by index:
 * 3 opens ShareViaWeiboActivity, 0 shows the WeChat-missing toast, and 4 starts an SMS intent.
 * openShare taps the share control anew before each pick and returns the latest dialog Robolectric
 * recorded. The second test starts ShareViaWeiboActivity directly, with the extras a cinema
 * schedule hands over and stored Tencent credentials.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.CalrevexApp;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.HotMovie;

import testutil.Screens;

/** Share from a screen that offers it: weibo through its own screen, WeChat (not installed), SMS through Android. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {
    @Test
    public void sharesMovieToWeiboWeChatAndSms() {
        // The session needs a city code before the movie screen opens; 310000 is the city the wala
        // tests also query with.
        CalrevexApp.session.put("city_code", "310000");
        HotMovie hot = new HotMovie();
        hot.movieId = "1001";
        hot.movieName = "星河归途";
        hot.generalMark = "8.7";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("movieModel", hot);
        MovieDetailActivity movie = Screens.open(MovieDetailActivity.class, intent);
        // Gives the detail screen time to finish loading before its share control is tapped.
        Screens.settle(1500);

        AlertDialog dialog = openShare(movie);
        List<String> labels = new ArrayList<String>();
        ListAdapter rows = dialog.getListView().getAdapter();
        // Passing a null convertView makes the adapter build a fresh row for each position, so
        // every label is read from its own view.
        for (int i = 0; i < rows.getCount(); i++) {
            labels.add(((android.widget.TextView) rows.getView(i, null, null).findViewById(R.id.simple_text)).getText().toString());
        }
        assertEquals("[微信, 朋友圈, 腾讯微博, 新浪微博, 短信]", labels.toString());

        // In the order asserted above, index 3 is 新浪微博, 0 is 微信 and 4 is 短信.
        shadowOf(dialog).clickOnItem(3);
        ShareViaWeiboActivity weibo = (ShareViaWeiboActivity) Screens.followNext(movie);
        assertTrue(Screens.texts(weibo).toString(), Screens.texts(weibo).contains("新浪微博"));
        assertTrue(Screens.texts(weibo).toString().contains("推荐电影#星河归途#"));

        shadowOf(openShare(movie)).clickOnItem(0);
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());

        shadowOf(openShare(movie)).clickOnItem(4);
        Intent sms = shadowOf(movie).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // With no number after "smsto:", the recipient is left for the user to choose.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").contains("电影《星河归途》"));
    }

    /** A cinema's schedule to Tencent Weibo, as the cinema schedule screen hands it over: the card lists its movies, then it is sent. */
    @Test
    public void sharesCinemaScheduleToTencentWeibo() {
        // The Tencent sync flag and the token keys ending in 3 are committed synchronously, so the
        // share screen finds them when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", 0).edit().putBoolean("sync_qq", true)
                .putString("AccessToken3", "qq-token").putString("AccessOpenId3", "qq-user").commit();
        // Today's date is formatted yyyy-MM-dd so the content and extra strings carry the date as
        // a schedule would.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareViaWeiboActivity.class);
        intent.putExtra("weibo", 3);
        intent.putExtra("content", "我在看#星光影城#" + today + "放映场次");
        intent.putExtra("name", "星光影城");
        // The extra joins cinema name, date, address and transit line with "==" separators.
        intent.putExtra("extra", "星光影城==" + today + "==衡山路1号==地铁1号线衡山路站");
        intent.putExtra("id", "101");
        final ShareViaWeiboActivity weibo = Screens.open(ShareViaWeiboActivity.class, intent);
        // The loading view is hidden once the account check has finished, so only then is the 腾讯微博
        // label expected.
        Screens.waitUntil(() -> !weibo.findViewById(R.id.sync_sharing_loading).isShown(), 15000);
        assertTrue(Screens.texts(weibo).contains("腾讯微博"));
        weibo.findViewById(R.id.share_btn).performClick();
        // The screen finishes once the send has returned, and only then is the success toast read.
        Screens.waitUntil(() -> weibo.isFinishing(), 15000);
        assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());
    }

    private static AlertDialog openShare(MovieDetailActivity movie) {
        movie.findViewById(R.id.movie_top_home_layout).performClick();
        // Each tap shows a new dialog, and getLatestDialog returns the one shown last.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
