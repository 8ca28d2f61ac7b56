/*
 * Exercises SendWalaActivity as it is opened from a movie's screen, from a wala's detail screen,
 * and directly. Most tests log in through Accounts and write the Sina link flags into the
 * "Calrevex" preferences where syncing matters. They then feed in typed text, an expression pick,
 * or camera and gallery results, and check the toast, the dialog, or the posted wala read back
 * through Walas. Screens.settle(600) before each send covers the half second in which the screen
 * ignores taps. movieWala builds the intent used when a test opens the send screen directly for
 * movie 1002.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.CalrevexApp;
import com.calrevex.movie.MovieDetailActivity;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Comment;
import com.calrevex.xml.model.HotMovie;

import testutil.Accounts;
import testutil.Screens;

/** Post a wala about a movie (expression, photo, Sina sync), reply to and forward a wala; the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SendWalaJobTest {
    @Test
    public void postsWalaWithExpressionPhotoAndSinaSync() throws Exception {
        Accounts.logIn("li@example.com", "abcdef");
        // Sina is linked, as the authorize screen leaves it
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", 0).edit().putBoolean("sync_sina", true)
                .putString("AccessToken1", "token-5002").putString("AccessExpireIn1", "86400").commit();
        // The city code goes into the session the app's screens share, before the movie screen
        // opens.
        CalrevexApp.session.put("city_code", "310000");
        HotMovie hot = new HotMovie();
        hot.movieId = "1002";
        hot.movieName = "老城旧事";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("movieModel", hot);
        MovieDetailActivity movie = Screens.open(MovieDetailActivity.class, intent);
        Screens.settle(1000);
        movie.findViewById(R.id.movie_layout_writewala).performClick();
        // followNext opens the activity that the last click started.
        final SendWalaActivity send = (SendWalaActivity) Screens.followNext(movie);
        // The Sina share starts out selected because sync_sina is set in the preferences.
        assertTrue(send.findViewById(R.id.send_wala_share_sina).isSelected());

        EditText content = (EditText) send.findViewById(R.id.send_wala_content);
        content.setText("老街的镜头很有味道");
        content.requestFocus();
        shadowOf(send).setCurrentFocus(content); // Robolectric keeps the activity's focus apart from the window's
        // The cursor is placed at the end so the expression is added after the text: "老街的镜头很有味道" +
        // "[01]".
        content.setSelection(content.length());
        send.findViewById(R.id.send_wala_face_or_key).performClick();
        // Runs the main looper for 200 ms so the expression panel is built before its pages are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        GridView firstPage = (GridView) SendWalaActivity.getExpressionView(send).listView.get(0);
        // The first item of the first page inserts "[01]".
        firstPage.performItemClick(null, 0, 0);
        assertEquals("老街的镜头很有味道[01]", content.getText().toString());

        // The camera result below carries no data, so the picture is written beforehand as a 40x30
        // JPEG at the path the screen reads.
        File photo = new File(Environment.getExternalStorageDirectory(), "calrevex/images/camera_temp.jpg");
        photo.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Storage is reported as mounted before the camera tap, because the picture is read from
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        send.findViewById(R.id.send_wala_camera).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 is the camera; the photo tests below use item 1, the gallery.
        shadowOf(choose).clickOnItem(0);
        Intent camera = shadowOf(send).getNextStartedActivity();
        // RESULT_OK with a null intent, as described above.
        shadowOf(send).receiveResult(camera, Activity.RESULT_OK, null);
        // isShown is true only if the preview and every parent of it are visible.
        assertTrue(send.findViewById(R.id.send_wala_pic).isShown());

        Screens.settle(600); // the send screen ignores taps in its first half second
        send.findViewById(R.id.btn_next).performClick();
        // The screen finishing is the sign that the send completed.
        Screens.waitUntil(() -> send.isFinishing(), 15000);
        assertEquals("哇啦发表成功", ShadowToast.getTextOfLatestToast());
        // Index 0 of the newest walas for movie 1002 is taken to be the one just posted.
        Comment mine = Walas.newest("movie", "1002").getCommentList().get(0);
        assertEquals("老街的镜头很有味道[01]", mine.body);
        assertEquals("阿丽", mine.nickname);
        // A non-empty small picture shows the photo went out with the wala.
        assertFalse(mine.smallpicture.isEmpty());
    }

    /** Reply and forward from a wala's screen; both show up there after sending. */
    @Test
    public void repliesToAndForwardsAWala() {
        Accounts.logIn("li@example.com", "abcdef");
        Comment c = Walas.comment("3009");
        c.nickname = "影迷小王";
        c.body = "片尾曲值得单曲循环。";
        final WalaDetailActivity wala = Walas.detail(c, "1002", "老城旧事");
        Screens.settle(1000);

        wala.findViewById(R.id.wala_detail_reply).performClick();
        // Peeking leaves the intent queued for followNext. It is kept so the reply's result can be
        // handed back with the same request.
        Intent replyIntent = shadowOf(wala).peekNextStartedActivityForResult().intent;
        SendWalaActivity reply = (SendWalaActivity) Screens.followNext(wala);
        ((EditText) reply.findViewById(R.id.send_wala_content)).setText("我也循环了一晚上");
        Screens.settle(600); // the send screen ignores taps in its first half second
        reply.findViewById(R.id.send_wala_replay_title_send).performClick();

        Screens.waitUntil(() -> reply.isFinishing(), 15000);
        // Robolectric does not pass a finished activity's result to its caller by itself, so the
        // reply's result code and intent are delivered by hand.
        shadowOf(wala).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        Screens.settle(3000);
        Screens.waitUntil(() -> Screens.texts(wala).contains("我也循环了一晚上"), 15000);

        // The forward's result is not routed back; only its success toast is checked.
        wala.findViewById(R.id.wala_detail_reship).performClick();
        final SendWalaActivity forward = (SendWalaActivity) Screens.followNext(wala);
        ((EditText) forward.findViewById(R.id.send_wala_content)).setText("转给大家听听");
        Screens.settle(600);
        forward.findViewById(R.id.send_wala_replay_title_send).performClick();
        Screens.waitUntil(() -> forward.isFinishing(), 15000);
        assertEquals("哇啦转发成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyWalaIsRefused() {
        Accounts.logIn("li@example.com", "abcdef");
        SendWalaActivity send = Screens.open(SendWalaActivity.class, movieWala());
        Screens.settle(600);
        ((EditText) send.findViewById(R.id.send_wala_content)).setText("   ");
        send.findViewById(R.id.btn_next).performClick();
        Screens.settle(500);
        assertEquals(send.getString(R.string.check_null_content), ShadowToast.getTextOfLatestToast());
        // The screen staying open shows nothing was sent.
        assertFalse(send.isFinishing());
    }

    /** Sina linked thirteen hours ago: its twelve-hour token has run out, so sending asks to authorize again. */
    @Test
    public void expiredSinaTokenAsksForANewAuthorization() {
        Accounts.logIn("li@example.com", "abcdef");
        // AccessDate1 lies 46,800,000 ms (13 hours) in the past, with AccessExpireIn1 of 86400.
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", 0).edit().putBoolean("sync_sina", true)
                .putString("AccessToken1", "token-5002").putString("AccessExpireIn1", "86400")
                .putString("AccessDate1", "" + (System.currentTimeMillis() - 13 * 3600 * 1000L)).commit();
        SendWalaActivity send = Screens.open(SendWalaActivity.class, movieWala());
        Screens.settle(600);
        ((EditText) send.findViewById(R.id.send_wala_content)).setText("老街的镜头很有味道");
        send.findViewById(R.id.btn_next).performClick();
        Screens.settle(500);
        // The dialog appears in place of the post, and the screen stays open.
        assertEquals("您的新浪微博授权已过期，需要获取最新授权吗?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(send.isFinishing());
    }

    /** Photos from sources that give no row or no path set no picture, and the share choice made before stays. */
    @Test
    public void photoWithoutPathIsSkippedAndShareChoiceStays() {
        Accounts.logIn("li@example.com", "abcdef");
        // Only the link flag and the token are set; there is no expiry or date.
        RuntimeEnvironment.getApplication().getSharedPreferences("Calrevex", 0).edit().putBoolean("sync_sina", true)
                .putString("AccessToken1", "token-5002").commit();
        // A controller is used so the screen can be paused and resumed around each result, as when
        // the gallery covers it.
        ActivityController<SendWalaActivity> screen = Robolectric.buildActivity(SendWalaActivity.class, movieWala()).setup();
        SendWalaActivity send = screen.get();
        // This tap turns the Sina share off, after it started out selected.
        send.findViewById(R.id.send_wala_share_sina).performClick(); // not to Sina this time
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // A cursor with the DATA column but no rows.
        noRow.setResults(new Object[0][]);
        RoboCursor noPath = new RoboCursor();
        noPath.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        // A cursor with one row whose DATA value is null.
        noPath.setResults(new Object[][] { { null } });
        // photo/1 gets no cursor registered; photo/2 and photo/3 return the two cursors above.
        shadowOf(send.getContentResolver()).setCursor(Uri.parse("content://cloud.example/photo/2"), noRow);
        shadowOf(send.getContentResolver()).setCursor(Uri.parse("content://cloud.example/photo/3"), noPath);
        for (String photo : new String[] { "content://cloud.example/photo/1", "content://cloud.example/photo/2",
                "content://cloud.example/photo/3" }) {
            send.findViewById(R.id.send_wala_camera).performClick();
            // Item 1 of the chooser is the gallery.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
            Intent gallery = shadowOf(send).getNextStartedActivity();
            screen.pause();
            shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
            screen.resume();
        }
        // None of the three photos set a picture.
        assertFalse(send.findViewById(R.id.send_wala_pic).isShown());
        // The Sina choice survives three pause and resume cycles.
        assertFalse(send.findViewById(R.id.send_wala_share_sina).isSelected());
    }

    /** A guest's reply goes through the login first; a guest on the send screen is sent to log in. */
    @Test
    public void replyNeedsLogin() {
        // No login in this test, so the viewer is a guest.
        WalaDetailActivity wala = Walas.detail(Walas.comment("3009"), "1002", "老城旧事");
        wala.findViewById(R.id.wala_detail_reply).performClick();
        Intent next = shadowOf(wala).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The send screen is opened directly as a guest, with wala_type 2 for a reply; movieWala
        // uses 1.
        Intent replyIntent = new Intent(RuntimeEnvironment.getApplication(), SendWalaActivity.class);
        replyIntent.putExtra("relatedid", "3009");
        replyIntent.putExtra("wala_type", 2);
        final SendWalaActivity send = Screens.open(SendWalaActivity.class, replyIntent);
        // The login screen may be started after creation, so the test waits until an intent is
        // queued.
        Screens.waitUntil(() -> shadowOf(send).peekNextStartedActivity() != null, 15000);
        assertEquals(LoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }

    /** The send screen for a wala about movie 1002, as the movie's screen opens it. */
    private static Intent movieWala() {
        // The name, related id, "movie" tag and wala_type 1 that a wala about a movie is sent
        // with.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendWalaActivity.class);
        intent.putExtra("name", "老城旧事");
        intent.putExtra("relatedid", "1002");
        intent.putExtra("tag", "movie");
        intent.putExtra("wala_type", 1);
        return intent;
    }
}
