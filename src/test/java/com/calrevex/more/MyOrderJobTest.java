package com.calrevex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.calrevex.CalrevexApp;
import com.calrevex.cinema.CinemaMapsActivity;
import com.calrevex.cinema.SMSDetailActivity;
import com.calrevex.main.UserCenterFragment;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.unicom.R;
import com.calrevex.usercenter.UserCenterScreens;
import com.calrevex.util.CommHttpClientUtil;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.TicketOrderFeed;

import testutil.Screens;
import unnamed.ApiUrls;
import unnamed.FeedParser;

/** My orders from the user centre: the newest order's detail, cancel, delete, pay, the map, the ticket SMS. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderJobTest {
    /** An unpaid order: cancel it, then delete it from the list; it is gone from the server's list. */
    @Test
    public void cancelsAndDeletesAnUnpaidOrder() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        // Each test books a different seat ("6:10", "6:9", "6:8", "6:7" of play 9006, "4:6" of
        // 9009). Reusing one could clash with another test's booking.
        String tradeNo = book("6:10", false);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        final MoreOrderActivity orders = (MoreOrderActivity) Screens.tap(uc, R.id.usercenter_order_RL);
        // The screen opens on the newest order, which is the one just booked.
        shows(orders, tradeNo);
        assertEquals(orders.getString(R.string.more_order_unpay), text(orders, R.id.tvOrderStatusInfo1));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.more_order_btn_ll).getVisibility());

        orders.findViewById(R.id.more_order_cancel).performClick();
        // The cancel result comes as a dialog; answering it lets the list load.
        Screens.waitUntil(() -> orders.getString(R.string.more_order_cancelsuccess).equals(dialogMessage()), 15000);
        Screens.answer(orders.getString(R.string.confirm));
        final ListView list = (ListView) orders.findViewById(R.id.more_order_list);
        Screens.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 15000);
        // The count is taken before the delete, so a drop of exactly one shows that only this
        // order went.
        final int count = list.getAdapter().getCount();
        // the newest order, now cancelled, heads the list; a long press deletes it
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Confirms the delete dialog that the long press opens.
        Screens.answer("确定");
        Screens.waitUntil(() -> list.getAdapter().getCount() == count - 1, 15000);
        // the server no longer lists it: the screen opens on another order or on none
        final MoreOrderActivity again = (MoreOrderActivity) Screens.tap(uc, R.id.usercenter_order_RL);
        // Either another order loads or the "more" text shows with no order. Waiting on both keeps
        // an empty list from timing out.
        Screens.waitUntil(() -> text(again, R.id.tvOrderIDInfo1).length() > 0
                || again.findViewById(R.id.text_order_more).getVisibility() == View.VISIBLE, 15000);
        // With no order the id text is empty, which still differs from tradeNo.
        assertFalse(tradeNo.equals(text(again, R.id.tvOrderIDInfo1)));
    }

    /** A paid order offers no cancel (only an unpaid one can be), shows the ticket SMS, shares it, opens the map. */
    @Test
    public void paidOrderShowsTicketSmsAndMap() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        String tradeNo = book("6:9", true);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        MoreOrderActivity orders = (MoreOrderActivity) Screens.tap(uc, R.id.usercenter_order_RL);
        shows(orders, tradeNo);
        assertEquals(orders.getString(R.string.more_order_paysuccess), text(orders, R.id.tvOrderStatusInfo1));
        // The cancel/pay row is hidden once an order is paid.
        assertEquals(View.GONE, orders.findViewById(R.id.more_order_btn_ll).getVisibility());
        assertEquals(View.VISIBLE, orders.findViewById(R.id.rlOrderTicketSMS).getVisibility());
        assertTrue(text(orders, R.id.tvOrderTicketSMSInfo1).startsWith("取票密码"));
        orders.findViewById(R.id.rlOrderTicketSMS).performClick();
        Activity sms = Screens.followNext(orders);
        assertTrue(sms instanceof SMSDetailActivity);
        assertTrue(Screens.texts(sms).contains(text(orders, R.id.tvOrderTicketSMSInfo1)));

        orders.findViewById(R.id.imgOrderShare).performClick();
        Intent share = shadowOf(orders).getNextStartedActivity();
        // The SMS text holds the cinema name, then "/", then the movie title.
        assertTrue(share.getStringExtra("sms_body").contains(text(orders, R.id.tvOrderCinemaName) + "/老城旧事"));

        orders.findViewById(R.id.rlOrderAddress).performClick();
        Intent map = shadowOf(orders).getNextStartedActivity();
        assertEquals(CinemaMapsActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(text(orders, R.id.tvOrderCinemaName), map.getStringExtra("cinemaName"));

        // the same order on its own detail screen
        Intent one = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        one.putExtra(OrderDetailActivity.ORDER_ID, tradeNo);
        one.putExtra(OrderDetailActivity.ORDER_TYPE, "ticket");
        final OrderDetailActivity detail = Screens.open(OrderDetailActivity.class, one);
        // The detail loads in the background, so the test waits until its id matches.
        Screens.waitUntil(() -> tradeNo.equals(text(detail, R.id.tvOrderIDInfo1)), 15000);
        assertEquals(detail.getString(R.string.more_order_paysuccess), text(detail, R.id.tvOrderStatusInfo1));
    }

    /** Paying an unpaid order from its detail goes on to the discount step with that order. */
    @Test
    public void paysAnUnpaidOrder() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        String tradeNo = book("6:8", false);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        MoreOrderActivity orders = (MoreOrderActivity) Screens.tap(uc, R.id.usercenter_order_RL);
        shows(orders, tradeNo);
        orders.findViewById(R.id.more_order_confirm).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(DiscountActivity.class.getName(), pay.getComponent().getClassName());
        // The order reaches the discount step as the Serializable extra "order".
        assertEquals(tradeNo, ((Order) pay.getSerializableExtra("order")).tradeNo);
    }

    /** A paid order whose pickup message ends with its 8-digit code (cinema 301's machines) shows its detail and the message. */
    @Test
    public void paidOrderWithTheCodeAtTheEndOfItsMessageShows() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        String tradeNo = book("9009", "4:6", true);
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        MoreOrderActivity orders = (MoreOrderActivity) Screens.tap(uc, R.id.usercenter_order_RL);
        shows(orders, tradeNo);
        // matches() needs the whole text to fit, so anything after the 8 digits fails the test.
        assertTrue(text(orders, R.id.tvOrderTicketSMSInfo1).matches("凭取票码到影院取票机取票, 取票码\\d{8}"));
    }

    /** A ticket order with two snacks at 12.5 each shows the snacks' total, 25, in my orders and on the order's own screen. */
    @Test
    public void snacksWithADecimalPriceShowTheirTotal() {
        UserCenterScreens.login(UserCenterScreens.MOBILE, UserCenterScreens.PASSWORD);
        String tradeNo = book("9006", "6:7", false, "goodsid", "4004", "quantity", "2");
        UserCenterFragment uc = UserCenterScreens.userCentre(UserCenterScreens.NICKNAME);
        MoreOrderActivity orders = (MoreOrderActivity) Screens.tap(uc, R.id.usercenter_order_RL);
        shows(orders, tradeNo);
        // 2 × 12.5 = 25, shown as "25", not "25.0".
        assertEquals("焦糖爆米花*2份 25元", text(orders, R.id.tvOrderGoodsInfo1));

        Intent one = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        one.putExtra(OrderDetailActivity.ORDER_ID, tradeNo);
        one.putExtra(OrderDetailActivity.ORDER_TYPE, "ticket");
        OrderDetailActivity detail = Screens.open(OrderDetailActivity.class, one);
        shows(detail, tradeNo);
        assertEquals("焦糖爆米花*2份 25元", text(detail, R.id.tvOrderGoodsInfo1));
    }

    // ------------------------------------------------------------------ helpers

    /** Books a seat of play 9006 for the logged-in member through the app's HTTP client, paying from the balance if asked. */
    static String book(String seat, boolean pay) {
        // Play 9006 with no snacks.
        return book("9006", seat, pay);
    }

    /** Books a seat of a play (with snacks: "goodsid", id, "quantity", n) for the logged-in member, paying from the balance if asked. */
    static String book(String mpid, String seat, boolean pay, String... snacks) {
        // Slots 0 to 3 hold mpid and seatLabel; the snack pairs follow from index 4. For example,
        // one snack pair gives 6 entries.
        String[] kv = new String[4 + snacks.length];
        kv[0] = "mpid";
        kv[1] = mpid;
        kv[2] = "seatLabel";
        kv[3] = seat;
        System.arraycopy(snacks, 0, kv, 4, snacks.length);
        // Feed type 16 is parsed into a TicketOrderFeed; any other type would fail this cast.
        TicketOrderFeed order = (TicketOrderFeed) call(ApiUrls.addTicketOrderUrl, 16, "order.addTicketOrder", kv);
        if (pay) {
            // The pay answer is parsed with feed type 4 and not checked; a failed payment shows up
            // only in later asserts.
            call(ApiUrls.addTicketOrderUrl, 4, "order.confirmBalancePay", "tradeNo", order.tradeno, "payPass", UserCenterScreens.PASSWORD);
        }
        return order.tradeno;
    }

    /**
     * Posts a method of the mobile API with the session's memberEncode and returns the parsed
     * answer. kv must hold key/value pairs; an odd length throws ArrayIndexOutOfBoundsException.
     */
    static Object call(String url, final int feedType, String method, String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        p.put("memberEncode", (String) CalrevexApp.session.get("memberEncode"));
        p.put("method", "com.calrevex.mobile." + method);
        // Later keys overwrite earlier ones, including memberEncode and method.
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        // The answer is read right after makeHTTPRequest returns. So this relies on the listener
        // having run during the call; otherwise null is returned.
        final Object[] out = new Object[1];
        try {
            CommHttpClientUtil.getInstance().makeHTTPRequest(url, CommHttpClientUtil.ParserParamsAPI2(p), null,
                    new CommHttpClientUtil.OnResponseReceivedListener() {
                        public void onResponseReceived(java.io.InputStream is, int code) {
                            out[0] = new FeedParser().parseFeed(feedType, is);
                        }
                    }, 1);
        } catch (java.io.IOException e) {
            // An I/O failure fails the test instead of returning null.
            throw new AssertionError(e);
        }
        return out[0];
    }

    static void shows(final android.app.Activity screen, final String tradeNo) {
        Screens.waitUntil(() -> tradeNo.equals(text(screen, R.id.tvOrderIDInfo1)), 15000);
    }

    static String dialogMessage() {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Empty when there is no alert or no message, so polling with equals() never throws.
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
