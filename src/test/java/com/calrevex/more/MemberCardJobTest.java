package com.calrevex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.calrevex.unicom.R;
import com.calrevex.usercenter.UserCenterScreens;

import testutil.Screens;

/** The member's ticket cards (the tickets tab of my account): list, card notes, binding a card - twice. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardJobTest {
    @Test
    public void listsAndBindsCards() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        final MoreCardActivity cards = Screens.open(MoreCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreCardActivity.class));
        final ListView list = (ListView) cards.findViewById(R.id.more_card_list);
        // The list is filled from a server answer, so the card numbers are read only after the
        // adapter is set.
        Screens.waitUntil(() -> list.getAdapter() != null, 15000);
        assertTrue(Screens.texts(cards).contains("C590001"));
        assertFalse(Screens.texts(cards).toString().contains("null")); // the card's valid-from date
        assertTrue(Screens.texts(Screens.tap(cards, R.id.LL_info)).contains("票券说明"));

        final BandNewCardActivity bind = (BandNewCardActivity) Screens.tap(cards, R.id.btnBandNewCard);
        // The same password is bound again below to check the refusal, so this successful bind
        // must come first.
        assertEquals(bind.getString(R.string.more_card_bindsuccess), bindCard(bind, "5902"));
        // the list refreshes on the bind broadcast
        Screens.waitUntil(() -> Screens.texts(cards).contains("C590002"), 15000);
        // binding the same card again is refused by the server
        assertEquals("该卡已绑定", bindCard(bind, "5902"));
        assertEquals("卡密码错误", bindCard(bind, "0000"));
    }

    /** Binds a card by its password and returns the message of the result dialog. */
    static String bindCard(BandNewCardActivity bind, String pass) {
        // Dialogs shown before this click are skipped, so the result alert of an earlier bind on
        // the same screen is not taken for this one.
        final int before = ShadowDialog.getShownDialogs().size();
        ((EditText) bind.findViewById(R.id.edtPwdinput)).setText(pass);
        bind.findViewById(R.id.more_card_bind).performClick();
        Screens.waitUntil(() -> result(before) != null, 15000);
        AlertDialog shown = result(before);
        // Dismissed so that the next bind on the same screen starts with this alert closed.
        shown.dismiss();
        return shadowOf(shown).getMessage().toString();
    }

    /** The first alert (not a progress dialog) shown since the given count of dialogs. */
    static AlertDialog result(int before) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = before; i < shown.size(); i++) {
            // ProgressDialog extends AlertDialog, so without this check the loading dialog shown
            // during the request would be returned instead of the result.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return (AlertDialog) shown.get(i);
            }
        }
        // Null until the result alert appears; bindCard polls on this.
        return null;
    }
}
