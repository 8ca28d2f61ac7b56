/*
 * Logs in, opens wala 3005's detail and taps its author picture to reach the profile, then checks
 * nickname, gender with city, and a wala text. It then toggles the follow button and reopens
 * UserDetailActivity for member 5001, where the new label must show, and toggles back. The
 * expected label is derived from whatever the button shows first, so the test runs from either
 * follow state and leaves it as found.
 */
package com.calrevex.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;

/** A member's profile and walas, opened from the author's picture on a wala; follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class UserDetailJobTest {
    @Test
    public void showsProfileAndWalasThenFollowsAndUnfollows() {
        Accounts.logIn("li@example.com", "abcdef");
        WalaDetailActivity wala = Walas.detail(Walas.comment("3005"), "1003", "疾速追踪");
        wala.findViewById(R.id.wala_detail_logo).performClick();
        final Activity user = Screens.followNext(wala);
        Screens.waitUntil(() -> Screens.texts(user).contains("片尾曲值得单曲循环。"), 15000);
        assertTrue(Screens.texts(user).toString(), Screens.texts(user).contains("影迷小王"));
        assertTrue(Screens.texts(user).contains("男 上海"));

        final Button care = (Button) user.findViewById(R.id.careBtn);
        final String before = care.getText().toString();
        // If the button reads 关注, the tap should turn it to 取消关注; any other label is expected to
        // become 关注.
        final String after = "关注".equals(before) ? "取消关注" : "关注";
        care.performClick();
        Screens.waitUntil(() -> after.equals(care.getText().toString()), 15000);
        // the server keeps it: the profile opened again shows the new state
        Intent again = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class);
        again.putExtra("memberid", "5001");
        // A fresh activity loads the follow state from the server, so the new label here shows it
        // was stored rather than only redrawn.
        final Activity reopened = Screens.open(UserDetailActivity.class, again);
        final Button care2 = (Button) reopened.findViewById(R.id.careBtn);
        Screens.waitUntil(() -> after.equals(care2.getText().toString()), 15000);
        care2.performClick();
        // The second tap restores the starting state for later runs.
        Screens.waitUntil(() -> before.equals(care2.getText().toString()), 15000);
        assertEquals(before, care2.getText().toString());
    }
}
