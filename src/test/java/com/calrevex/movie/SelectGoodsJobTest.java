/*
 * Tests the snack picker, SelectGoodsActivity, reached in two ways. In the first, showtime 9004
 * offers goods, so confirming a seat opens the picker instead of going straight to confirmation.
 * The chosen snack then appears on the confirm screen and in the Order the discount page receives.
 * In the second, the picker is opened directly with the extras a cinema's goods button sets, and
 * the order comes out as a goods-only order. Both go through pickFirst and then the confirm
 * screen's pay button.
 */
package com.calrevex.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calrevex.pay.ConfirmOrderActivity;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.pay.PayScreens;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.Order;

import testutil.Accounts;
import testutil.Screens;

/** Snacks chosen after the seats of a showtime that offers them, and cinema goods bought on their own. */
@RunWith(RobolectricTestRunner.class)
public class SelectGoodsJobTest {
    /** Picks the first goods of the list and confirms; returns the confirm screen. */
    private static Activity pickFirst(final SelectGoodsActivity goods) {
        // This helper always chooses the first row, so each test's expected goods name is whatever
        // the server lists first.
        final ListView list = (ListView) goods.findViewById(R.id.select_goods_list);
        // Rows appear only after the goods list loads; getChildAt(0) would be null before then.
        Screens.waitUntil(() -> list.getChildCount() > 0, 10000);
        list.performItemClick(list.getChildAt(0), 0, 0);
        goods.findViewById(R.id.select_goods_confirm).performClick();
        // PayScreens.next waits up to 10000 ms for the next started screen. The result is returned
        // without a type check, so callers assert the type themselves.
        return PayScreens.next(goods);
    }

    @Test
    public void snacksWithSeatsGoIntoTheLockedOrder() {
        Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
        // The empty movie name and the 2099-01-01 play date match what PayScreens.toDiscount
        // passes.
        SelectSeatActivity seats = PayScreens.seats("9004", "", "2099-01-01");
        // Row 2, column 3 is 1-based; PayScreens.tap turns it into pixel coordinates from the
        // map's seat size.
        PayScreens.tap(seats, 2, 3);
        seats.findViewById(R.id.select_seat_ok).performClick();
        SelectGoodsActivity goods = (SelectGoodsActivity) PayScreens.next(seats);
        Screens.settle(200);
        // Screens.texts returns a List, so contains needs an exact whole-text match, not a
        // substring.
        assertTrue(Screens.texts(goods).toString(), Screens.texts(goods).contains("双人套餐"));

        Activity confirm = pickFirst(goods);
        assertTrue(confirm instanceof ConfirmOrderActivity);
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).contains("双人套餐*1份"));
        confirm.findViewById(R.id.pay_btn).performClick();
        DiscountActivity discount = (DiscountActivity) PayScreens.next(confirm);
        // the server locked the seat and charged seat 55 + snacks 45
        Order order = (Order) discount.getIntent().getSerializableExtra("order");
        // Comparing through String.valueOf only passes if the amount prints without a decimal
        // part. A value printed as 100.0 would not match "100", which is 55 + 45.
        assertEquals("100", String.valueOf(order.amount));
        assertTrue(discount.findViewById(R.id.discount_movie_food_layout).isShown());
        // The food line joins the name, "*1份" and the price with a single space.
        assertEquals("双人套餐*1份 45", ((android.widget.TextView) discount.findViewById(R.id.movie_food_text)).getText().toString());
    }

    @Test
    public void cinemaGoodsAloneBecomeAGoodsOrder() {
        Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
        // the extras CinemaDetailActivity's goods button sets
        Intent intent = new Intent();
        intent.putExtra("CINEMA_GOODS", true);
        intent.putExtra("CINEMA_ID", "101");
        intent.putExtra("CINEMA_NAME", "徐汇星光影城");
        SelectGoodsActivity goods = Screens.open(SelectGoodsActivity.class, intent);

        // No seats are chosen here, so the first goods row is the only item, and its price alone
        // makes the amount of 25.
        Activity confirm = pickFirst(goods);
        assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).contains("爆米花套餐*1份"));
        confirm.findViewById(R.id.pay_btn).performClick();
        DiscountActivity discount = (DiscountActivity) PayScreens.next(confirm);
        Order order = (Order) discount.getIntent().getSerializableExtra("order");
        // isGoodsOrder separates this order from a seat order.
        assertTrue(order.isGoodsOrder);
        assertEquals("爆米花套餐", order.goodsname);
        assertEquals("25", String.valueOf(order.amount));
    }
}
