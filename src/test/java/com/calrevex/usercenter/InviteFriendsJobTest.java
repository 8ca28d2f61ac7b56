/*
 * Runs the SMS invite flow against PhoneBook, a contacts provider registered under the contacts
 * authority. Each test logs in through UserCenterScreens first. The main test then opens
 * InviteFriendsAct through open(), which waits for the list to have four rows, checks two contacts
 * and reads the rule screen. It then sends the invites through SendMsgAct and reopens the screen
 * to see the invited marks. The second test reaches the same screen from the user centre's entry,
 * where the server supplies the title and rule.
 */
package com.calrevex.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;

import testutil.Screens;

/** Inviting friends by SMS: pick contacts, read the rule, send the invites; invited numbers are marked next time. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsJobTest {
    @Test
    public void invitesTwoContacts() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        // Must be registered before the invite screen opens, since the screen reads the contacts
        // while it loads its list.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        InviteFriendsAct invite = open();
        ListView list = (ListView) invite.findViewById(R.id.contact_list);
        // row() builds a fresh view from the adapter, so this click goes to a checkbox bound to
        // the adapter's row state, not to a laid-out child.
        row(list, 1).findViewById(R.id.checkBox).performClick(); // row 0 is the letter A
        row(list, 3).findViewById(R.id.checkBox).performClick();
        // The label counts the checked contacts: two clicks give "(2)".
        assertEquals("短信邀请  (2)", ((TextView) invite.findViewById(R.id.hadCheckedCount)).getText().toString());

        ShowActRuleAct rule = (ShowActRuleAct) Screens.tap(invite, R.id.btn_next);
        assertTrue(Screens.texts(rule).contains("每邀请一位好友得10积分"));

        final SendMsgAct send = (SendMsgAct) Screens.tap(invite, R.id.add_friends_btn);
        // The numbers come out normalised. "139-0000 1111" loses its dash and space, and
        // "+8613900002222" loses its country prefix, so both show as plain 11-digit numbers after
        // the names.
        assertEquals("Anna(13900001111);Bob(13900002222)", ((TextView) send.findViewById(R.id.invite_list)).getText().toString());
        send.findViewById(R.id.invite_btn).performClick();
        // Sending is not finished when the click returns, so this polls for up to 15 s until the
        // SMS shadow records a message.
        Screens.waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null, 15000);
        // The last recorded message goes to the second checked contact, so both invites were sent.
        assertEquals("13900002222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(send.getString(R.string.send_sms_content), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // the server keeps the invited numbers: they show as invited, without a checkbox
        list = (ListView) open().findViewById(R.id.contact_list);
        // On reopening, a number the server lists as invited shows the invited mark and hides its
        // checkbox.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.already_invite).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.checkBox).getVisibility());
    }

    @Test
    public void userCentreOpensTheServersInviteActivity() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        final UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        // The click is retried on each poll until an activity start is recorded, because a click
        // made before the user centre is ready may start nothing.
        Screens.waitUntil(() -> {
            uc.findViewById(R.id.go_invite_friends).performClick();
            return shadowOf(uc).peekNextStartedActivity() != null;
        }, 15000);
        InviteFriendsAct invite = (InviteFriendsAct) Screens.followNext(uc);
        // The title comes from the server's invite activity, not from open()'s extras, which
        // proves the entry passed it on.
        assertEquals("邀请好友得积分", invite.getIntent().getStringExtra("title"));
        ShowActRuleAct rule = (ShowActRuleAct) Screens.tap(invite, R.id.btn_next);
        assertTrue(Screens.texts(rule).contains("每邀请一位好友注册得10积分，每人可邀请5位。"));
    }

    /** Opened with the extras the user centre's invite entry sets. */
    static InviteFriendsAct open() {
        // Sets the extras the screen reads: a title, a rule in HTML markup that the rule screen
        // shows as text, and the number of invites remaining.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsAct.class);
        intent.putExtra("title", "邀请好友得积分");
        intent.putExtra("rule", "<b>每邀请一位好友得10积分</b>");
        intent.putExtra("remainnumber", "5");
        InviteFriendsAct invite = Screens.open(InviteFriendsAct.class, intent);
        final ListView list = (ListView) invite.findViewById(R.id.contact_list);
        // Four rows means the contacts have been read and grouped under their letters; waiting
        // earlier would find an empty or partial list.
        Screens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4, 15000);
        return invite;
    }

    /**
     * Passing no convertView makes the adapter inflate a new view that reflects its current state,
     * whatever the list has laid out.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The phone's contacts: Anna and Bob, one mobile each. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, so each row's values must follow the
            // column order the app asks for: four values for a contacts query, two for a phone
            // query.
            MatrixCursor c = new MatrixCursor(projection);
            // Paths starting with /contacts get both contacts. Any other path is treated as a
            // phone lookup, and the selection naming id '1' picks the first number.
            if (uri.getPath().startsWith("/contacts")) {
                c.addRow(new Object[] { "1", 1, "Anna", "Anna" });
                c.addRow(new Object[] { "2", 1, "Bob", "Bob" });
            } else {
                // selection must be non-null here; a phone query without one throws a
                // NullPointerException.
                c.addRow(selection.contains("'1'") ? new Object[] { "1", "139-0000 1111" } : new Object[] { "2", "+8613900002222" });
            }
            return c;
        }

        /**
         * The type and write methods return null or 0; the tests only read contacts.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
