/*
 * Checks the system message list of the logged-in member: its two messages, the unread mark
 * clearing after a message is read, and deleting one through the context menu. Every reload goes
 * back through the user centre's entry and loaded(), which waits for the list to fill. Row
 * positions count the pull-to-refresh header, so messages start at child 1. rows() leaves out
 * headers and footers when counting messages.
 */
package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;

import testutil.Screens;

/** System messages from the user centre: the list, reading one (it stays read), deleting one. */
@RunWith(RobolectricTestRunner.class)
public class SysMsgJobTest {
    @Test
    public void readsAndDeletesMessages() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        SysMsgListActivity msgs = (SysMsgListActivity) Screens.tap(uc, R.id.sys_message_RL);
        ListView list = loaded(msgs);
        assertEquals(2, rows(list));
        // Child indexes count the header, so child 1 is the newest message.
        View first = list.getChildAt(1); // row 0 is the pull-to-refresh header
        assertEquals("周末观影有礼。", body(first));
        assertEquals(View.VISIBLE, first.findViewById(R.id.msg_unread_img).getVisibility());
        // Position 1 matches the child index because the header is an adapter position too.
        list.performItemClick(first, 1, 0);
        // Gives the read mark time to be saved before the list is loaded again.
        Screens.settle(1500);

        // a read message stays read when the list is loaded again
        msgs = (SysMsgListActivity) Screens.tap(uc, R.id.sys_message_RL);
        list = loaded(msgs);
        // The message read above now hides its unread mark, while the other keeps it.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.msg_unread_img).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.msg_unread_img).getVisibility());

        // delete the older one through the row's context menu
        list.showContextMenuForChild(list.getChildAt(2));
        msgs.onContextItemSelected(new RoboMenuItem(0));
        Screens.answer(msgs.getString(R.string.confirm));
        final ListView shown = list;
        // The deletion completes after the confirm, so this polls until the shown list drops to
        // one message.
        Screens.waitUntil(() -> rows(shown) == 1, 15000);
        list = loaded((SysMsgListActivity) Screens.tap(uc, R.id.sys_message_RL));
        assertEquals(1, rows(list));
        assertEquals("周末观影有礼。", body(list.getChildAt(1)));
    }

    static ListView loaded(SysMsgListActivity msgs) {
        final ListView list = (ListView) msgs.findViewById(R.id.msg_list_view);
        // Waits for more than one adapter entry and more than one child, so at least one message
        // row sits below the header and has been laid out.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1 && list.getChildCount() > 1, 15000);
        return list;
    }

    static int rows(ListView list) {
        // Adapter counts include headers and footers: a count of 4 with one header and one footer
        // gives 2 messages.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String body(View row) {
        return ((TextView) row.findViewById(R.id.msg_body)).getText().toString();
    }
}
