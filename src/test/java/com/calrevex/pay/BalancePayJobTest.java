package com.calrevex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.movie.SelectSeatActivity;
import com.calrevex.unicom.R;

import testutil.Screens;

/** A ticket bought from a showtime: seats, confirm (seats locked), discount page, pay method, balance, success. */
@RunWith(RobolectricTestRunner.class)
public class BalancePayJobTest {
    @Test
    public void showtimeToSeatsToBalancePaidOrder() {
        PayScreens.login(PayScreens.BUYER, PayScreens.BUYER_PASS);
System.out.println("T " + System.currentTimeMillis() + " PayScreens.login(PayScreens.BUYER, PaySc");
        SelectSeatActivity seats = PayScreens.seats("9002", "星河归途", "2099-01-01");
System.out.println("T " + System.currentTimeMillis() + " SelectSeatActivity seats = PayScreens.se");
        PayScreens.tap(seats, 5, 2);
System.out.println("T " + System.currentTimeMillis() + " PayScreens.tap(seats, 5, 2);");
        PayScreens.tap(seats, 5, 3);
System.out.println("T " + System.currentTimeMillis() + " PayScreens.tap(seats, 5, 3);");
        assertEquals("80", seats.gewaPriceText.getText().toString());
System.out.println("T " + System.currentTimeMillis() + " assertEquals(80, seats.gewaPriceText.get");
        seats.findViewById(R.id.select_seat_ok).performClick();
System.out.println("T " + System.currentTimeMillis() + " seats.findViewById(R.id.select_seat_ok).");

        Activity confirm = PayScreens.next(seats);
System.out.println("T " + System.currentTimeMillis() + " Activity confirm = PayScreens.next(seats");
        assertTrue(confirm instanceof ConfirmOrderActivity);
System.out.println("T " + System.currentTimeMillis() + " assertTrue(confirm instanceof ConfirmOrd");
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).contains("(5排2座  5排3座)"));
System.out.println("T " + System.currentTimeMillis() + " assertTrue(Screens.texts(confirm).toStri");
        confirm.findViewById(R.id.pay_btn).performClick();
System.out.println("T " + System.currentTimeMillis() + " confirm.findViewById(R.id.pay_btn).perfo");

        final Activity discount = PayScreens.next(confirm);
System.out.println("T " + System.currentTimeMillis() + " final Activity discount = PayScreens.nex");
        assertTrue(discount instanceof DiscountActivity);
System.out.println("T " + System.currentTimeMillis() + " assertTrue(discount instanceof DiscountA");
        Screens.settle(500);
System.out.println("T " + System.currentTimeMillis() + " Screens.settle(500);");
        ((LinearLayout) discount.findViewById(R.id.discount_to_pay)).getChildAt(0).performClick();
System.out.println("T " + System.currentTimeMillis() + " ((LinearLayout) discount.findViewById(R.");

        Activity method = PayScreens.next(discount);
System.out.println("T " + System.currentTimeMillis() + " Activity method = PayScreens.next(discou");
        assertTrue(method instanceof PayMethodActivity);
System.out.println("T " + System.currentTimeMillis() + " assertTrue(method instanceof PayMethodAc");
        PayScreens.clickText(method, "账户余额支付");
System.out.println("T " + System.currentTimeMillis() + " PayScreens.clickText(method, 账户余额支付);");

        final Activity balance = PayScreens.next(method);
System.out.println("T " + System.currentTimeMillis() + " final Activity balance = PayScreens.next");
        assertTrue(balance instanceof BalancePayActivity);
System.out.println("T " + System.currentTimeMillis() + " assertTrue(balance instanceof BalancePay");
        Screens.waitUntil(() -> balance.findViewById(R.id.balance_password_layout).isShown(), 10000);
System.out.println("T " + System.currentTimeMillis() + " Screens.waitUntil(() -> balance.findView");
        ((EditText) balance.findViewById(R.id.balance_password_text)).setText(PayScreens.BUYER_PASS);
System.out.println("T " + System.currentTimeMillis() + " ((EditText) balance.findViewById(R.id.ba");
        balance.findViewById(R.id.use_balance).performClick();
System.out.println("T " + System.currentTimeMillis() + " balance.findViewById(R.id.use_balance).p");

        final Activity success = PayScreens.next(balance);
System.out.println("T " + System.currentTimeMillis() + " final Activity success = PayScreens.next");
        assertTrue(success instanceof OrderSuccessActivity);
System.out.println("T " + System.currentTimeMillis() + " assertTrue(success instanceof OrderSucce");
        Screens.waitUntil(() -> success.findViewById(R.id.llstatus).isShown(), 10000);
System.out.println("T " + System.currentTimeMillis() + " Screens.waitUntil(() -> success.findView");
        List<String> texts = Screens.texts(success);
System.out.println("T " + System.currentTimeMillis() + " List<String> texts = Screens.texts(succe");
        assertTrue(texts.toString(), texts.contains(success.getString(R.string.more_order_paysuccess)));
System.out.println("T " + System.currentTimeMillis() + " assertTrue(texts.toString(), texts.conta");
        assertTrue(texts.toString(), texts.contains("星河归途"));
System.out.println("T " + System.currentTimeMillis() + " assertTrue(texts.toString(), texts.conta");
    }
}
