/*
 * Each test builds an order through PayScreens for a member and a seat of play 9002. It then takes
 * one pay path other than paying in full from the balance and checks the alert or screen that
 * follows. alipayOnTheDevice installs the secure-pay package and makes binding to IAlixPay succeed
 * with a plain Binder. IAlixPay.Stub.setAnswer changes the payment reply, and the test that
 * changes it restores the default in finally so later tests get the cancelled reply. balanceScreen
 * goes from the pay methods to the balance screen.
 */
package com.calrevex.pay;

import static com.calrevex.pay.PayScreens.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alipay.android.app.IAlixPay;
import com.calrevex.CalrevexApp;
import com.calrevex.alipay.MobileSecurePayHelper;
import com.calrevex.unicom.R;

import testutil.Accounts;
import testutil.Screens;

/** Pay paths other than a full balance: the outside payment answers unpaid, the balance is too low, the time runs out. */
@RunWith(RobolectricTestRunner.class)
public class PayPathsTest {
    @Test
    public void alipayAnswersUnpaidAndTheOrderStaysUnpaid() {
        alipayOnTheDevice();
        // Seat row 4, column 7 of play 9002.
        PayMethodActivity methods = PayScreens.toPayMethods(PayScreens.BUYER, "9002", 4, 7);
        PayScreens.clickText(methods, "支付宝客户端支付");
        Screens.waitUntil(() -> alert("支付宝快捷支付已经取消") != null, 15000);
        // A cancelled payment starts no further screen, so the user stays on the method list.
        assertTrue(shadowOf(methods).getNextStartedActivity() == null);

        // The server still holds the order unpaid: the success screen, opened on it, says so.
        final Activity success = Screens.open(OrderSuccessActivity.class, new Intent().putExtra("payPrice", "40"));
        // The status layout shows once the server's order state is loaded, and then the status
        // text must be the unpaid one.
        Screens.waitUntil(() -> success.findViewById(R.id.llstatus).isShown(), 10000);
        assertEquals(success.getString(R.string.more_order_unpay),
                ((TextView) success.findViewById(R.id.success_status)).getText().toString());
    }

    @Test
    public void balanceTooLowLeavesTheRestToAnotherMethod() {
        // This member's balance covers only part of the order.
        final Activity balance = balanceScreen("13800000004", 4, 8);
        Screens.waitUntil(() -> balance.findViewById(R.id.balance_password_layout).isShown(), 10000);
        ((android.widget.EditText) balance.findViewById(R.id.balance_password_text)).setText(PayScreens.BUYER_PASS);
        balance.findViewById(R.id.use_balance).performClick();

        Activity rest = PayScreens.next(balance);
        assertTrue(rest instanceof PayMethodActivity);
        java.util.List<String> texts = Screens.texts(rest);
        // The remaining-pay screen shows the 30 already paid from the balance and no longer offers
        // the balance option.
        assertTrue(texts.toString(), texts.contains(rest.getString(R.string.pay_already_pay) + "30元(账户余额/瓦币)"));
        assertFalse(texts.toString(), texts.contains("账户余额支付"));
    }

    @Test
    public void emptyBalanceOffersHowToTopUp() {
        final Activity balance = balanceScreen("13800000005", 4, 6);
        // An empty balance shows the not-enough text instead of the password field.
        Screens.waitUntil(() -> balance.findViewById(R.id.balance_not_enough_text).isShown(), 10000);
        assertFalse(balance.findViewById(R.id.balance_password_layout).isShown());
        balance.findViewById(R.id.balance_not_enough_text).performClick();

        // Tapping the not-enough text opens the top-up screen.
        Activity charge = PayScreens.next(balance);
        assertTrue(Screens.texts(charge).contains(charge.getString(R.string.more_charge)));
    }

    @Test
    public void countdownRunsOutAndSendsBackToTheSeats() {
        Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
        com.calrevex.movie.SelectSeatActivity seats = PayScreens.seats("9002", "", "2099-01-01");
        PayScreens.tap(seats, 3, 8);
        seats.findViewById(R.id.select_seat_ok).performClick();
        final Activity confirm = PayScreens.next(seats);
        confirm.findViewById(R.id.pay_btn).performClick();
        final Activity discount = PayScreens.next(confirm);
        // Waits until the countdown shows fourteen minutes, so it is running before the time is
        // cut.
        Screens.waitUntil(() -> ((TextView) discount.findViewById(R.id.discount_timer0)).getText().toString().startsWith("14:"), 10000);

        // 14 minutes 58 seconds later.
        ((CalrevexApp) discount.getApplication()).setRemainingMillis(2000);
        // With 2 s left, the countdown ends and shows the timeout alert.
        Screens.waitUntil(() -> alert("订单已超时，请返回重新选座") != null, 10000);
        alert("订单已超时，请返回重新选座").getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "OK"
        Screens.settle(200);
        assertTrue(discount.isFinishing());
        // Both the discount and the confirmation screens close, which leads back to seat choice.
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void confirmingAlipaysAnswerAfterADiscountClosesEveryPayScreen() {
        alipayOnTheDevice();
        DiscountActivity discount = PayScreens.toDiscount(PayScreens.BUYER, "9002", 3, 1);
        Screens.waitUntil(() -> Screens.texts(discount).contains("立减10元"), 10000);
        // Choosing the discount opens the method list for the reduced price.
        PayScreens.clickText(discount, "立减10元");
        PayMethodActivity methods = (PayMethodActivity) PayScreens.next(discount);
        PayScreens.clickText(methods, "支付宝客户端支付");
        Screens.waitUntil(() -> alert("支付宝快捷支付已经取消") != null, 15000);
        // Confirming the cancelled reply's alert closes the method screen and also the discount
        // screen behind it.
        alert("支付宝快捷支付已经取消").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.settle(200);
        assertTrue(methods.isFinishing());
        assertTrue(discount.isFinishing());
    }

    @Test
    public void alipayAnswerWithoutMemoSaysPayFailed() {
        alipayOnTheDevice();
        PayMethodActivity methods = PayScreens.toPayMethods(PayScreens.BUYER, "9002", 3, 2);
        // Status 4000 with an empty memo gives the generic failure alert.
        IAlixPay.Stub.setAnswer("resultStatus={4000};memo={};result={}");
        try {
            PayScreens.clickText(methods, "支付宝客户端支付");
            Screens.waitUntil(() -> alert("支付失败") != null, 15000);
        } finally {
            // Restores the default reply even if the wait fails.
            IAlixPay.Stub.setAnswer("resultStatus={6001};memo={操作已经取消};result={}");
        }
    }

    @Test
    public void discountScreenLeavesTheCityAsItWas() {
        CalrevexApp app = (CalrevexApp) RuntimeEnvironment.getApplication();
        // Set before the discount screen opens, so any change that screen makes would show in the
        // check below.
        app.cityName = "上海"; // as the start restores the saved city
        PayScreens.toDiscount(PayScreens.BUYER, "9002", 5, 6);
        Screens.settle(200);
        assertEquals("上海", app.cityName);
    }

    /** The device has the Alipay secure-pay service (its stand-in answers "cancelled" unless told otherwise). */
    /** The device has the Alipay secure-pay service; its stand-in answers "cancelled". */
    private static void alipayOnTheDevice() {
        // Registers the plugin package with the package manager, so a check for an installed
        // package finds it.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = MobileSecurePayHelper.PLUGIN_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        // Binding an intent with IAlixPay's action to the plugin package gets a plain Binder, so
        // the bind succeeds.
        Intent bind = new Intent(IAlixPay.class.getName()).setPackage(MobileSecurePayHelper.PLUGIN_PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(MobileSecurePayHelper.PLUGIN_PACKAGE, "AlixService"), new Binder());
    }

    /** The balance pay screen of a new order of the given member's on the given seat of play 9002. */
    private static Activity balanceScreen(String member, int row, int col) {
        // Row and column choose the seat, so each test's order takes its own seat.
        PayMethodActivity methods = PayScreens.toPayMethods(member, "9002", row, col);
        PayScreens.clickText(methods, "账户余额支付");
        return PayScreens.next(methods);
    }
}
