/*
 * Walks a logged-in buyer through an activity that sells goods: the activities tab, the detail of
 * activity 8001, the join screen, the goods purchase form and finally the payment screen. Each hop
 * waits until the next activity has started and then follows it. The last check reads the Order
 * passed to the payment screen, which must be a goods order for the poster shown on the form.
 */
package com.calrevex.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevex.CalrevexApp;
import com.calrevex.main.HotActListFragment;
import com.calrevex.pay.DiscountActivity;
import com.calrevex.pay.PayScreens;
import com.calrevex.unicom.R;
import com.calrevex.xml.model.HotAct;
import com.calrevex.xml.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Accounts;
import testutil.Screens;

/** Joining an activity that sells goods: detail -> join -> buy -> a goods order on the payment screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGoodsJobTest {

	/**
	 * Finds the row by its HotAct id rather than its position. It returns false while the adapter
	 * is null or the row is not yet there, so waitUntil can retry it until the list has loaded.
	 */
	private static boolean clickRow(ListView list, String hotActId) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof HotAct && hotActId.equals(((HotAct) o).hotActId)) {
				// Clicking with a null view still calls the list's OnItemClickListener, with
				// position and id both set to i.
				return list.performItemClick(null, i, i);
			}
		}
		return false;
	}

	@Test
	public void joinBuysTheActivityGoods() {
		// A city code and a logged-in member are both in the session before the tab opens.
		CalrevexApp.getSession().put("city_code", "310000");
		Accounts.logIn(PayScreens.BUYER, PayScreens.BUYER_PASS);
		HotActListFragment tab = Screens.open(HotActListFragment.class, new Intent());
		ListView list = (ListView) tab.findViewById(R.id.myListHotAct);
		Screens.waitUntil(() -> clickRow(list, "8001"), 10000);
		Activity detail = Screens.followNext(tab);
		detail.findViewById(R.id.hot_act_detail_join).performClick();
		// The join screen may start only after a server reply, so the test waits for it before
		// following.
		Screens.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
		Activity join = Screens.followNext(detail);
		assertTrue(join instanceof HotActEnterJoinActivity);
		join.findViewById(R.id.hot_act_enter_join_submit).performClick();
		Activity buy = Screens.followNext(join);
		assertTrue(buy instanceof HotActGoodsBuyActivity);
		// The address field being shown marks the form as loaded, so the name and price can then
		// be read.
		Screens.waitUntil(() -> buy.findViewById(R.id.hot_act_buy_goods_address).isShown(), 10000);
		assertEquals("见面会纪念海报", ((TextView) buy.findViewById(R.id.hot_act_buy_goods_name)).getText().toString());
		assertEquals("￥20元", ((TextView) buy.findViewById(R.id.hot_act_buy_goods_price)).getText().toString());

		((EditText) buy.findViewById(R.id.hot_act_buy_goods_realname)).setText("王一");
		((EditText) buy.findViewById(R.id.hot_act_buy_goods_mobile)).setText(PayScreens.BUYER);
		((EditText) buy.findViewById(R.id.hot_act_buy_goods_address)).setText("上海徐汇");
		// Submitting starts the payment screen only after the order is made, hence the wait that
		// follows.
		buy.findViewById(R.id.hot_act_buy_goods_submit).performClick();
		Screens.waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null, 10000);
		Activity pay = Screens.followNext(buy);
		assertTrue(pay instanceof DiscountActivity);
		Order order = (Order) pay.getIntent().getSerializableExtra("order");
		assertTrue(order.isGoodsOrder);
		assertEquals("见面会纪念海报", order.goodsname);
	}
}
