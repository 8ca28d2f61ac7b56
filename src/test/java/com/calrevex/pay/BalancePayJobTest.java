/*
 * Tests two purchases paid from the account balance, from login to the success screen. The first
 * picks two seats of showtime 9002 and checks the price and seat text. It then goes through
 * confirm, discount, pay method and balance password, and ends on the success status and the movie
 * name. The second takes the same pay steps for a cinema goods order opened from the picker. Each
 * step uses PayScreens.next to take the screen the previous click started. The steps must run in
 * this order because each screen is started by a click on the one before.
 */
package com.calrevex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.movie.SelectGoodsActivity;
import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;

/** A ticket bought from a showtime: seats, confirm (seats locked), discount page, pay method, balance, success. */
@RunWith(RobolectricTestRunner.class)
public class BalancePayJobTest {
    @Test
    public void showtimeToSeatsToBalancePaidOrder() {
        Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
        SelectSeatActivity seats = PayScreens.seats("9002", "星河归途", "2099-01-01");
        // Two adjacent seats in row 5; they appear below as "5排2座  5排3座".
        PayScreens.tap(seats, 5, 2);
        PayScreens.tap(seats, 5, 3);
        // gewaPriceText is a field of the seat screen read directly; after two taps it shows the
        // total for both seats.
        assertEquals("80", seats.gewaPriceText.getText().toString());
        seats.findViewById(R.id.select_seat_ok).performClick();

        Activity confirm = PayScreens.next(seats);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        // Exact element match, including the two spaces between seats and the surrounding
        // parentheses.
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).contains("(5排2座  5排3座)"));
        confirm.findViewById(R.id.pay_btn).performClick();

        final Activity discount = PayScreens.next(confirm);
        assertTrue(discount instanceof DiscountActivity);
        // The discount page is given time to fill discount_to_pay before its first child is
        // clicked, as PayScreens.toPayMethods also does.
        Screens.settle(500);
        ((LinearLayout) discount.findViewById(R.id.discount_to_pay)).getChildAt(0).performClick();

        Activity method = PayScreens.next(discount);
        assertTrue(method instanceof PayMethodActivity);
        // clickText finds the view with exactly this text and climbs to the nearest parent that
        // has a click listener.
        PayScreens.clickText(method, "账户余额支付");

        final Activity balance = PayScreens.next(method);
        assertTrue(balance instanceof BalancePayActivity);
        // The password field is typed into only once its layout shows.
        Screens.waitUntil(() -> balance.findViewById(R.id.balance_password_layout).isShown(), 10000);
        ((EditText) balance.findViewById(R.id.balance_password_text)).setText(PayScreens.BUYER_PASS);
        balance.findViewById(R.id.use_balance).performClick();

        final Activity success = PayScreens.next(balance);
        assertTrue(success instanceof OrderSuccessActivity);
        // The status area is waited for before texts are read, so the assertions see the order's
        // final status.
        Screens.waitUntil(() -> success.findViewById(R.id.llstatus).isShown(), 10000);
        List<String> texts = Screens.texts(success);
        assertTrue(texts.toString(), texts.contains(success.getString(R.string.more_order_paysuccess)));
        // "星河归途" is the movie name passed to PayScreens.seats above.
        assertTrue(texts.toString(), texts.contains("星河归途"));
    }

    @Test
    public void cinemaGoodsPaidFromTheBalanceReachTheSuccessScreen() {
        Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
        // the extras CinemaDetailActivity's goods button sets
        SelectGoodsActivity goods = Screens.open(SelectGoodsActivity.class, new Intent().putExtra("CINEMA_GOODS", true)
                .putExtra("CINEMA_ID", "101").putExtra("CINEMA_NAME", "徐汇星光影城"));
        // These steps match pickFirst in SelectGoodsJobTest: wait for rows, take the first,
        // confirm.
        final ListView list = (ListView) goods.findViewById(R.id.select_goods_list);
        Screens.waitUntil(() -> list.getChildCount() > 0, 10000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        goods.findViewById(R.id.select_goods_confirm).performClick();
        Activity confirm = PayScreens.next(goods);
        confirm.findViewById(R.id.pay_btn).performClick();
        Activity discount = PayScreens.next(confirm);
        // Same settle as in the seat path, before the first pay entry is clicked.
        Screens.settle(500);
        ((LinearLayout) discount.findViewById(R.id.discount_to_pay)).getChildAt(0).performClick();
        Activity method = PayScreens.next(discount);
        PayScreens.clickText(method, "账户余额支付");
        final Activity balance = PayScreens.next(method);
        Screens.waitUntil(() -> balance.findViewById(R.id.balance_password_layout).isShown(), 10000);
        ((EditText) balance.findViewById(R.id.balance_password_text)).setText(PayScreens.BUYER_PASS);
        balance.findViewById(R.id.use_balance).performClick();

        final Activity success = PayScreens.next(balance);
        Screens.waitUntil(() -> success.findViewById(R.id.llstatus).isShown(), 10000);
        List<String> texts = Screens.texts(success);
        assertTrue(texts.toString(), texts.contains(success.getString(R.string.more_order_paysuccess)));
        // For a goods order the success screen lists the goods name in the place of a movie title.
        assertTrue(texts.toString(), texts.contains("爆米花套餐"));
    }
}
