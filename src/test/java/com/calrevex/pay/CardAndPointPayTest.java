/*
 * Tests cards and points on a locked order for one member. The first test applies a voucher, then
 * a pass card, until the due reaches zero; it pays, then shares by SMS from the success screen.
 * The second uses points to lower the due and checks that the rest goes to the pay methods. Both
 * start from PayScreens.toDiscount, which logs in with BUYER_PASS and locks one seat of showtime
 * 9002, so the due starts at 40元. The helpers read screen texts: text casts to TextView, useCard
 * matches a card row by its number's ending, and find searches a view tree for an exact text.
 */
package com.calrevex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.calrevex.unicom.R;

import testutil.Screens;

/**
 * Cards and points on a locked order (member 5005 of stubdata-pay.xml): they lower the amount due; cards reaching 0
 * pay the order, and the success screen shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class CardAndPointPayTest {
    /**
     * Both tests log in as this member, using the shared password BUYER_PASS.
     */
    private static final String MEMBER = "13800000005";

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
     * absent.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps "使用" on the card row showing the given card number. */
    private static void useCard(Activity cards, String cardNo) {
        ViewGroup list = (ViewGroup) cards.findViewById(R.id.card_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView no = (TextView) row.findViewById(R.id.cardno_text);
            // endsWith lets the row text carry a prefix such as "票券号：". The null check skips
            // children without a card number view. Only the first matching row is used.
            if (no != null && no.getText().toString().endsWith(cardNo)) {
                ((ViewGroup) row).getChildAt(3).performClick(); // its "使用" button (the app numbers its id)
                return;
            }
        }
        // Reached only when no row matches. The message lists the screen's texts to show which
        // cards were there.
        throw new AssertionError("no card " + cardNo + " in " + Screens.texts(cards));
    }

    @Test
    public void voucherThenPassCardBringTheDueToZeroAndPayTheOrder() {
        final DiscountActivity discount = PayScreens.toDiscount(MEMBER, "9002", 1, 4);
        Screens.waitUntil(() -> Screens.texts(discount).contains("票券抵值"), 10000);
        PayScreens.clickText(discount, "票券抵值");

        final Activity cards = PayScreens.next(discount);
        assertTrue(cards instanceof CardActivity);
        Screens.waitUntil(() -> Screens.texts(cards).contains("票券号：C300052"), 10000);
        // Before any card, the total is one seat's price.
        assertEquals("40元", text(cards, R.id.card_total_text));

        useCard(cards, "C300051"); // 8 yuan voucher
        // The voucher takes 40 to 32, and the total is polled because it does not change on the
        // click itself.
        Screens.waitUntil(() -> "32元".equals(text(cards, R.id.card_total_text)), 10000);
        assertEquals("8元", text(cards, R.id.card_discount_text));
        useCard(cards, "C300052"); // pays one ticket: the rest
        // The second card covers the remaining 32, so the total reaches 0.
        Screens.waitUntil(() -> "0元".equals(text(cards, R.id.card_total_text)), 10000);

        // With nothing left to pay, the card screen's button leads straight to the success screen,
        // skipping the pay methods.
        cards.findViewById(R.id.card_to_pay_btn).performClick();
        final Activity success = PayScreens.next(cards);
        assertTrue(success instanceof OrderSuccessActivity);
        Screens.waitUntil(() -> success.findViewById(R.id.llstatus).isShown(), 10000);
        assertEquals(success.getString(R.string.more_order_paysuccess), text(success, R.id.success_status));

        // The order's share texts come with it: share by SMS to a friend.
        Screens.waitUntil(() -> success.findViewById(R.id.share11_btn).isShown(), 10000);
        success.findViewById(R.id.share11_btn).performClick();
        // The share button is expected to open a list dialog, taken as the most recent dialog.
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView rows = share.getListView();
        // Each row is built with a null convertView and clicked through the list if any view in it
        // reads exactly "短信"; every matching row is clicked.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (find(row, "短信")) {
                rows.performItemClick(row, i, i);
            }
        }
        // The SMS share starts an ACTION_SENDTO intent whose sms_body carries the order's cinema
        // name.
        Intent sms = shadowOf(success).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("徐汇星光影城"));
    }

    /**
     * Depth-first search that returns true on the first TextView whose whole text equals the given
     * text.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void pointsLowerTheDueAndTheRestGoesToThePayMethods() {
        final DiscountActivity discount = PayScreens.toDiscount(MEMBER, "9002", 1, 6);
        Screens.waitUntil(() -> Screens.texts(discount).contains("积分抵值"), 10000);
        PayScreens.clickText(discount, "积分抵值");

        final Activity points = PayScreens.next(discount);
        assertTrue(points instanceof PointPayActivity);
        Screens.waitUntil(() -> text(points, R.id.tvAccount).equals("账户名称：券点达人"), 10000);
        // The point screen starts at 500 points for 5 yuan.
        assertEquals("使用500积分抵扣,抵扣5元", text(points, R.id.tvPointUsedInfo));
        points.findViewById(R.id.btnPointAdd).performClick(); // 600 points, 6 yuan
        points.findViewById(R.id.btnUsePoint).performClick();

        Activity methods = PayScreens.next(points);
        assertTrue(methods instanceof PayMethodActivity);
        List<String> texts = Screens.texts(methods);
        // 40 − 6 = 34: the 600 points cover 6 yuan and the rest is left for the pay methods.
        assertTrue(texts.toString(), text(methods, R.id.tvLeftPay).endsWith("34元"));
        assertTrue(texts.toString(), texts.contains("支付宝客户端支付"));
    }
}
