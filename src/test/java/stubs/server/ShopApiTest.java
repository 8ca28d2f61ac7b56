/*
 * Exercises the replacement server's order, payment, goods, login and account methods over HTTP,
 * and reads the replies with the app's parsers. A typical flow logs in for a member code and locks
 * seats on a play to get a trade number. It then applies discounts, cards, points or payment
 * methods to that trade and checks the due amount and status through orderDetail. The server keeps
 * state across calls, so repeats are refused: a second draw, a second card binding, a second
 * day-point claim. A second open login gives back the same member. ContentApiTest reuses login
 * from here.
 */
package stubs.server;

import static stubs.server.ContentApiTest.feed;
import static stubs.server.StubServerTest.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calrevex.xml.model.CancelDiscountFeed;
import com.calrevex.xml.model.Card;
import com.calrevex.xml.model.DiscountFeed;
import com.calrevex.xml.model.Feed;
import com.calrevex.xml.model.GoodsFeed;
import com.calrevex.xml.model.GoodsOrder;
import com.calrevex.xml.model.IsInviteActAble;
import com.calrevex.xml.model.LoginFeed;
import com.calrevex.xml.model.Order;
import com.calrevex.xml.model.PayFeed;
import com.calrevex.xml.model.PayMethodFeed;
import com.calrevex.xml.model.RedPackageResult;
import com.calrevex.xml.model.ReturnFeed;
import com.calrevex.xml.model.StatisticFeed;
import com.calrevex.xml.model.SysMsgFeed;
import com.calrevex.xml.model.TDMember;
import com.calrevex.xml.model.TicketOrderFeed;
import com.calrevex.xml.model.UseCardFeed;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ModelXmlParser;

/** Order, goods, account and login methods of the replacement server, read by the app's own parsers. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ShopApiTest {

    /**
     * Parses a reply as a plain Feed rooted at the data element, for methods whose tests need only
     * its code or result.
     */
    static Feed plain(String method, String... kv) throws Exception {
        return (Feed) ModelXmlParser.parseObject(Feed.class, Feed.getParserPropertyMap(), "data", post(method, kv));
    }

    /**
     * Logs in and returns the member code that later calls send as memberEncode.
     */
    static String login(String user, String pass) throws Exception {
        LoginFeed f = feed(10, "login.login", "username", user, "password", pass);
        return f.getLogin().memberEncode;
    }

    /**
     * Locks seats on play mpid. Seats are row:column pairs separated by commas, and the returned
     * trade number identifies the order in every later order call.
     */
    static String lock(String enc, String mpid, String seats) throws Exception {
        TicketOrderFeed f = feed(16, "order.addTicketOrder", "memberEncode", enc, "mpid", mpid, "seatLabel", seats);
        return f.tradeno;
    }

    /**
     * The root argument names the order element to read, ticketOrder or goodsOrder; a null result
     * means the order no longer exists.
     */
    static Order detail(String enc, String tradeNo, String root) throws Exception {
        return ModelXmlParser.parseObject(Order.class, Order.getParserPropertyMap(), root,
                post("order.orderDetail", "memberEncode", enc, "tradeNo", tradeNo));
    }

    @Test
    public void discountsCardsAndPointsLowerTheDue() throws Exception {
        String enc = login("13800000001", "123456");
        String t = lock(enc, "9006", "6:9,6:10"); // 2 x 30
        DiscountFeed dl = feed(23, "order.getDiscountList", "memberEncode", enc, "tradeNo", t);
        assertTrue(dl.isCardDiscountEnable());
        // With discount 7002 chosen, the 60 for two tickets comes down to 50 due.
        PayMethodFeed pm = feed(22, "order.showPayMethodList", "memberEncode", enc, "tradeNo", t, "discountId", "7002");
        assertEquals("50", pm.due);
        // Using a card is refused with 4024 while that discount is applied; cancelling the
        // discount frees the order for a card.
        UseCardFeed busy = feed(26, "order.useCard", "memberEncode", enc, "tradeNo", t, "cardNo", "C100002");
        assertEquals("4024", busy.code);
        CancelDiscountFeed cd = feed(32, "order.cancelDiscount", "memberEncode", enc, "tradeNo", t, "discountId", "7002");
        assertEquals("success", cd.result);
        UseCardFeed uc = feed(26, "order.useCard", "memberEncode", enc, "tradeNo", t, "cardNo", "C100001");
        assertEquals("30", uc.getUseCardList().get(0).due); // type A pays one ticket
        // Points are refused with the same 4024 while the card is applied. Removing the card,
        // which is named here through discountId, frees the order again.
        assertEquals("4024", ((StatisticFeed) feed(4, "order.usePoint", "memberEncode", enc, "tradeNo", t, "pointvalue", "1000")).code);
        feed(27, "order.cancelPayCard", "memberEncode", enc, "tradeNo", t, "discountId", "C100001");
        // With no card applied, 2000 points are refused with 4026 while 1000 points are accepted
        // with no error code.
        assertEquals("4026", ((StatisticFeed) feed(4, "order.usePoint", "memberEncode", enc, "tradeNo", t, "pointvalue", "2000")).code);
        assertNull(((StatisticFeed) feed(4, "order.usePoint", "memberEncode", enc, "tradeNo", t, "pointvalue", "1000")).code);
        // Confirming still leaves 50 due and the order new, and orderDetail's amount shows the
        // same 50.
        pm = feed(22, "order.confirmCardPay", "memberEncode", enc, "tradeNo", t);
        assertEquals("50", pm.due);
        assertEquals("new", pm.status);
        assertEquals("50", detail(enc, t, "ticketOrder").amount);
    }

    @Test
    public void cardsCoveringTheOrderPayIt() throws Exception {
        String enc = login("13800000001", "123456");
        String t = lock(enc, "9003", "4:6"); // 1 x 35
        // the draw gives a privilege card (type A) once
        assertEquals("success", ((StatisticFeed) feed(4, "draw.joinDrawByAppsource", "memberEncode", enc)).getStatistic().result);
        // A second draw by the same member is refused with 4080.
        assertEquals("4080", ((StatisticFeed) feed(4, "draw.joinDrawByAppsource", "memberEncode", enc)).code);
        // The card from the draw covers the single ticket, so confirmCardPay leaves 0 due and pays
        // the order at once.
        feed(26, "order.useCard", "memberEncode", enc, "tradeNo", t, "cardNo", "DR5001");
        PayMethodFeed pm = feed(22, "order.confirmCardPay", "memberEncode", enc, "tradeNo", t);
        assertEquals("0", pm.due);
        assertEquals("success", pm.status);
        Order o = detail(enc, t, "ticketOrder");
        assertEquals("success", o.status);
        // A paid order carries a six-character checkpass, and cancelling it is refused with 4011.
        assertEquals(6, o.checkpass.length());
        assertEquals("4011", plain("order.cancelOrder", "memberEncode", enc, "tradeNo", t).code);
    }

    @Test
    public void outsidePaymentOnlyPreparesTheRequest() throws Exception {
        String enc = login("13800000002", "abcdef");
        String t = lock(enc, "9005", "1:1"); // 50
        // selectPayMethod only returns the values for the outside payment request, here total_fee
        // equal to the 50 due. A payment method it does not take gives 4030, and in both cases the
        // order stays new.
        PayFeed pay = feed(24, "order.selectPayMethod", "memberEncode", enc, "tradeNo", t, "payMethod", "aliSmartMobilePay");
        assertEquals("50", pay.getPayValue("total_fee"));
        assertEquals("4030", ((PayFeed) feed(24, "order.selectPayMethod", "memberEncode", enc, "tradeNo", t, "payMethod", "gewaPay")).code);
        assertEquals("new", detail(enc, t, "ticketOrder").status);
        // An order that is still new cannot be deleted. After cancelOrder, deleteOrder succeeds
        // and orderDetail then finds no ticketOrder.
        assertEquals("4012", deleteOrder(enc, t).code);
        plain("order.cancelOrder", "memberEncode", enc, "tradeNo", t);
        assertEquals("success", deleteOrder(enc, t).result);
        assertNull(detail(enc, t, "ticketOrder"));
    }

    /**
     * Parses deleteOrder's reply as a ReturnFeed so that both its code and its result can be
     * checked.
     */
    static ReturnFeed deleteOrder(String enc, String t) throws Exception {
        return ModelXmlParser.parseObject(ReturnFeed.class, ReturnFeed.getParserPropertyMap(), "data",
                post("order.deleteOrder", "memberEncode", enc, "tradeNo", t));
    }

    @Test
    public void registerAndResetPasswordNeedTheCheckCode() throws Exception {
        String mobile = "13911112222";
        // checkNickname refuses this nickname with 4042.
        assertEquals("4042", ((StatisticFeed) feed(4, "login.unicomvac.checkNickname", "nickname", "阿丽")).code);
        // Sending the check code succeeds. Registering with a wrong code gives 4040, and
        // registering succeeds with the code from ApiShop.checkCode for this mobile and 1. The
        // code sent after getMobileCodeByFindpass is taken with 2.
        assertNull(plain("login.unicomvac.sendMobileCheck", "mobile", mobile).code);
        Feed wrong = plain("login.unicomvac.mobileRegister", "mobile", mobile, "nickname", "新人", "password", "secret1",
                "dynamicNumber", "000000");
        assertEquals("4040", wrong.code);
        assertNull(plain("login.unicomvac.mobileRegister", "mobile", mobile, "nickname", "新人", "password", "secret1",
                "dynamicNumber", ApiShop.checkCode(mobile, 1)).code);
        assertTrue(login(mobile, "secret1").length() > 0);
        // Once the mobile is registered, it can no longer ask for a registration code.
        assertEquals("4041", plain("login.unicomvac.sendMobileCheck", "mobile", mobile).code);
        plain("login.unicomvac.getMobileCodeByFindpass", "mobile", mobile);
        assertNull(plain("login.unicomvac.modifyPassword", "mobile", mobile, "password", "secret2",
                "checkCode", ApiShop.checkCode(mobile, 2)).code);
        assertTrue(login(mobile, "secret2").length() > 0);
        // After the reset, the old password fails with the same 4001 as any wrong password.
        LoginFeed old = feed(10, "login.login", "username", mobile, "password", "secret1");
        assertEquals("4001", old.code);
    }

    @Test
    public void openLoginsMakeAMemberOnce() throws Exception {
        // Two open logins with the same userid and source are compared: the first is marked as a
        // new user and the second maps to the same memberid.
        TDMember first = ModelXmlParser.parseObject(TDMember.class, TDMember.getParserPropertyMap(), "data",
                post("login.openMemberLogin", "userid", "s-77", "nickname", "微博用户", "source", "sina"));
        TDMember again = ModelXmlParser.parseObject(TDMember.class, TDMember.getParserPropertyMap(), "data",
                post("login.openMemberLogin", "userid", "s-77", "nickname", "微博用户", "source", "sina"));
        assertTrue(first.isNewUser());
        assertEquals(first.memberid, again.memberid);
        // A wallet login for a userid not seen before is likewise marked as a new user.
        TDMember ali = ModelXmlParser.parseObject(TDMember.class, TDMember.getParserPropertyMap(), "data",
                post("login.aliWalletLogin", "userid", "a-1", "authcode", "x"));
        assertTrue(ali.isNewUser());
    }

    @Test
    public void inviteActivityCountsTheInvitesLeft() throws Exception {
        String enc = login("13800000001", "123456");
        IsInviteActAble act = feed(43, "getInivteActInfo", "memberEncode", enc);
        assertEquals("邀请好友得积分", act.getTitle());
        // Five invites remain before sending. Sending two mobiles separated by a semicolon leaves
        // three.
        assertEquals("5", act.getRemainnumber());
        post("sendInvite", "memberEncode", enc, "inviteMobile", "13900003333;13900004444");
        assertEquals("3", ((IsInviteActAble) feed(43, "getInivteActInfo", "memberEncode", enc)).getRemainnumber());
    }

    @Test
    public void accountMessagesCardsAndPointsKeepTheirState() throws Exception {
        String enc = login("13800000002", "abcdef");
        SysMsgFeed msgs = feed(42, "member.sysMsgList", "memberEncode", enc);
        // Message 2003 heads the list as unread, and marking it read with status 1 shows on the
        // next listing.
        assertEquals("0", msgs.sysMsgList.get(0).isread);
        feed(4, "member.updateSysMsgStatus", "memberEncode", enc, "msgids", "2003", "status", "1");
        assertEquals("1", ((SysMsgFeed) feed(42, "member.sysMsgList", "memberEncode", enc)).sysMsgList.get(0).isread);
        // Deleting 2001 is refused with 4070, while deleting 2003 leaves an empty list.
        assertEquals("4070", ((StatisticFeed) feed(4, "member.delSysMsg", "memberEncode", enc, "msgids", "2001")).code);
        feed(4, "member.delSysMsg", "memberEncode", enc, "msgids", "2003");
        assertEquals(0, ((SysMsgFeed) feed(42, "member.sysMsgList", "memberEncode", enc)).sysMsgList.size());

        // Card passwords 9999 and 1111 are refused with different codes. 3333 binds once and adds
        // exactly one card, and binding it again gives 4022.
        assertEquals("4020", plain("member.bindCard", "memberEncode", enc, "cardPass", "9999").code);
        assertEquals("4023", plain("member.bindCard", "memberEncode", enc, "cardPass", "1111").code);
        List<Card> cards = ModelXmlParser.parseObjectList(Card.class, Card.getParserPropertyMap(), "card",
                post("member.cardList", "memberEncode", enc));
        int before = cards.size();
        assertNull(plain("member.bindCard", "memberEncode", enc, "cardPass", "3333").code);
        assertEquals("4022", plain("member.bindCard", "memberEncode", enc, "cardPass", "3333").code);
        cards = ModelXmlParser.parseObjectList(Card.class, Card.getParserPropertyMap(), "card",
                post("member.cardList", "memberEncode", enc));
        assertEquals(before + 1, cards.size());

        // The first day-point claim gives 10 points, and a second claim is refused with 4050 even
        // with another pointType.
        RedPackageResult got = ModelXmlParser.parseObject(RedPackageResult.class, RedPackageResult.getParserPropertyMap(),
                "data", post("member.getDayPoint", "memberEncode", enc, "pointType", "stable"));
        assertEquals("恭喜获得10积分", got.tips);
        RedPackageResult twice = ModelXmlParser.parseObject(RedPackageResult.class, RedPackageResult.getParserPropertyMap(),
                "data", post("member.getDayPoint", "memberEncode", enc, "pointType", "risk"));
        assertEquals("4050", twice.code);
    }

    @Test
    public void goodsOrdersTakeStock() throws Exception {
        String enc = login("13800000002", "abcdef");
        GoodsFeed meals = feed(51, "goods.getMealListByCinemaid", "cinemaid", "102");
        assertEquals("双人套餐", meals.getItem(0).goodsName);
        // Four of goods 4003 are refused with 4060, and an activity goods order with no address is
        // refused with 4063.
        TicketOrderFeed many = feed(16, "goods.addGoodsOrder", "memberEncode", enc, "goodsid", "4003", "quantity", "4",
                "mobile", "13800000002");
        assertEquals("4060", many.code);
        StatisticFeed noAddress = feed(4, "goods.addActivityGoodsOrder", "memberEncode", enc, "goodsid", "4003",
                "quantity", "1", "realname", "李", "mobile", "13800000002");
        assertEquals("4063", noAddress.code);
        // Two of goods 4002 make an order with an amount of 90. It is read back as a goodsOrder
        // from the same orderDetail method that tickets use, and is still new.
        TicketOrderFeed ok = feed(16, "goods.addGoodsOrder", "memberEncode", enc, "goodsid", "4002", "quantity", "2",
                "mobile", "13800000002");
        GoodsOrder g = ModelXmlParser.parseObject(GoodsOrder.class, GoodsOrder.getParserPropertyMap(), "goodsOrder",
                post("order.orderDetail", "memberEncode", enc, "tradeNo", ok.tradeno));
        assertEquals("90", g.amount);
        assertEquals("new", g.status);
    }
}
