package com.calrevex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.calrevex.unicom.R;
import com.tenpay.android.oneclickpay.open.Tenpay;

import testutil.Screens;

/**
 * The outside pay methods of the pay-method screen (UnionPay plug-in, China Mobile, the bank web
 * page, Tenpay one-click with its credit / debit bank tabs): each billing stand-in answers unpaid,
 * the screen shows that answer, and the server still holds the order unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsidePayUnpaidTest {
    /**
     * Compared verbatim with the action of the intent the app starts for the plug-in.
     */
    private static final String UNIONPAY_ACTION = "com.unionpay.upomp.bypay.paymain.calrevex20130225";

    /** The success screen opened on the order, as after a payment, shows its status from the server. */
    private static void assertStillUnpaid() {
        // Called last in each test, after every pay attempt, so the status read is the one those
        // attempts left.
        final Activity success = Screens.open(OrderSuccessActivity.class, new Intent().putExtra("payPrice", "40"));
        Screens.waitUntil(() -> success.findViewById(R.id.llstatus).isShown(), 10000);
        assertEquals(success.getString(R.string.more_order_unpay),
                ((TextView) success.findViewById(R.id.success_status)).getText().toString());
    }

    @Test
    public void unionPayChinaMobileAndBankPageAnswerUnpaid() {
        // Each test takes its own seat of row 1, at columns 1, 2 and 3.
        final PayMethodActivity methods = PayScreens.toPayMethods(PayScreens.BUYER, "9002", 1, 1);

        // UnionPay: the plug-in screen opens; back on the pay methods its "user quit" answer shows.
        PayScreens.clickText(methods, "银联手机支付");
        // peek leaves the start request in place. getNextStartedActivity on the next line consumes
        // it.
        Screens.waitUntil(() -> shadowOf(methods).peekNextStartedActivity() != null, 10000);
        assertEquals(UNIONPAY_ACTION, shadowOf(methods).getNextStartedActivity().getAction());
        // Pausing and resuming the pay-method screen acts out the return from the plug-in. The
        // answer dialog shows on resume.
        android.app.Instrumentation instrumentation = ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        instrumentation.callActivityOnPause(methods);
        instrumentation.callActivityOnResume(methods);
        Screens.waitUntil(() -> PayScreens.alert("银联快捷支付已经取消") != null, 5000);
        PayScreens.alert("银联快捷支付已经取消").dismiss();

        // China Mobile: the SDK's answer text is shown.
        PayScreens.clickText(methods, "手机话费支付");
        Screens.waitUntil(() -> PayScreens.alert("支付已取消") != null, 10000);
        PayScreens.alert("支付已取消").dismiss();

        // Bank web page: after "完成支付" the app asks the server and shows the not-paid page.
        PayScreens.clickText(methods, "网银支付");
        final Activity page = PayScreens.next(methods);
        assertTrue(page instanceof PayActivity);
        page.findViewById(R.id.btn_next).performClick();
        Screens.waitUntil(() -> page.findViewById(R.id.pay_view_faile_layout).isShown(), 10000);
        // The not-paid page starts no further screen.
        assertTrue(shadowOf(page).getNextStartedActivity() == null);

        assertStillUnpaid();
    }

    @Test
    public void weChatAnswersNotInstalled() {
        final PayMethodActivity methods = PayScreens.toPayMethods(PayScreens.BUYER, "9002", 1, 3);
        PayScreens.clickText(methods, "微信支付");
        Screens.waitUntil(() -> "您未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertStillUnpaid();
    }

    @Test
    public void tenpayAnswersUnpaidOnBindQueryAndOnBothBankTabs() {
        final PayMethodActivity methods = PayScreens.toPayMethods(PayScreens.BUYER, "9002", 1, 2);
        PayScreens.clickText(methods, "财付通一键支付");
        // The default answer, code -1 with "支付未完成", fails the bind query on the first try.
        Screens.waitUntil(() -> PayScreens.alert("支付未完成") != null, 10000);
        PayScreens.alert("支付未完成").dismiss();

        // The wallet has no bank card bound (the test's own answer): the app offers the banks.
        Tenpay.setAnswer("0", "{\"bind_status\":\"0\",\"bank_name\":\"\",\"bank_type\":\"\"}");
        // The finally puts back the default answer even if the wait fails. The answer is static
        // and outlives this test.
        try {
            PayScreens.clickText(methods, "财付通一键支付");
            Screens.waitUntil(() -> shadowOf(methods).peekNextStartedActivity() != null, 10000);
        } finally {
            Tenpay.setAnswer("-1", "支付未完成");
        }
        Activity tabs = PayScreens.next(methods);
        assertTrue(tabs instanceof TencentPayTabActivity);
        TabHost host = (TabHost) tabs.findViewById(R.id.tabHost);
        // Both bank tabs in turn. Each lists two banks, and paying with the first answers unpaid.
        for (int tab = 0; tab < 2; tab++) {
            host.setCurrentTab(tab);
            // Lets the switched tab build its list before the list is read.
            Screens.settle(100);
            ListView banks = (ListView) host.getCurrentView().findViewById(R.id.tencent_pay_list);
            assertEquals(2, banks.getAdapter().getCount());
            View row = banks.getAdapter().getView(0, null, banks);
            banks.performItemClick(row, 0, 0);
            Screens.waitUntil(() -> PayScreens.alert("支付未完成") != null, 10000);
            PayScreens.alert("支付未完成").dismiss();
        }
        assertStillUnpaid();
    }
}
