package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Actions of the replacement server beyond those in Api: orders after the seat lock (discounts,
 * cards, points, pay methods, detail, delete), goods, the member's account (cards, messages,
 * points, profile, mobile) and the other logins (register by mobile, open/Alipay logins, check
 * codes, passwords). See the switch in call().
 *
 * An order's "amount" is what is still due: "total" keeps the price before discounts, and a
 * discount, card or points lower the amount; an order whose amount reaches 0 through cards or
 * points is paid (status success) by confirmCardPay. Outside payment methods only prepare the
 * request: the order stays unpaid.
 */
class ApiShop {
	private final Api api;
	private final StubData d;

	/** mobile -> last check code sent to it. */
	private final Map<String, String> checkCodes = new HashMap<String, String>();
	/** mobile -> how many check codes were sent to it. */
	private final Map<String, Integer> checkSent = new HashMap<String, Integer>();
	/** "source:userid" of an open login (sina, qq, alipay...) -> memberid. */
	private final Map<String, String> openLinks = new HashMap<String, String>();
	/** memberid -> weibo userid shared by shareMemberByWeibo. */
	private final Map<String, String[]> weibo = new HashMap<String, String[]>();
	/** "memberid/day" of the members who took a point pack that day. */
	private final Set<String> pointsTaken = new HashSet<String>();
	/** memberids who joined the draw. */
	private final Set<String> drawJoined = new HashSet<String>();
	/** memberid -> mobiles invited. */
	private final Map<String, Set<String>> invites = new HashMap<String, Set<String>>();
	/** deviceid -> devicetoken, pushstatus. */
	private final Map<String, String[]> devices = new HashMap<String, String[]>();
	private int memberSeq;
	private int loginSeq;
	private int goodsSeq;

	ApiShop(Api api) {
		this.api = api;
		this.d = api.data();
	}

	/** Returns the reply, or null for an action this class does not answer. */
	String call(String a, Map<String, String> p) {
		switch (a) {
		case "order.orderDetail": return orderDetail(p);
		case "order.getValidTime": return validTime(p);
		case "order.getDiscountList": return discountList(p);
		case "order.cancelDiscount": return cancelDiscount(p);
		case "order.showPayMethodList": return showPayMethodList(p);
		case "order.showWbPaymethod": return showWbPaymethod(p);
		case "order.selectPayMethod": return selectPayMethod(p, false);
		case "order.selectWbPaymethod": return selectPayMethod(p, true);
		case "order.memberPayCardList": return payCardList(p);
		case "order.useCard": return useCard(p);
		case "order.cancelPayCard": return cancelPayCard(p);
		case "order.confirmCardPay": return confirmCardPay(p);
		case "order.usePoint": return usePoint(p);
		case "order.getRsaSign": return rsaSign(p);
		case "order.tentPayPaybankList": return tenpayBanks(p);
		case "order.ticketOrderPrintMsg": return printMsg(p);
		case "order.spOrderShare": return orderShare(p);
		case "order.deleteOrder": return deleteOrder(p);
		case "goods.getMealListByCinemaid": return goodsList(p, "cinemaid", get(p, "cinemaid"), "4006", "影院不存在");
		case "goods.getActivityGoodsList": return goodsList(p, "activityid", get(p, "activityid"), "4005", "活动不存在");
		case "goods.payActivityGoodsInfo": return goodsList(p, "goodsid", get(p, "goodsid"), "4061", "商品不存在");
		case "goods.addGoodsOrder": return addGoodsOrder(p, false);
		case "goods.addActivityGoodsOrder": return addGoodsOrder(p, true);
		case "member.cardList": return cardList(p);
		case "member.bindCard": return bindCard(p);
		case "member.sysMsgList": return sysMsgList(p);
		case "member.updateSysMsgStatus": return sysMsgRead(p);
		case "member.delSysMsg": return sysMsgDelete(p);
		case "member.getPointType": return pointTypes(p);
		case "member.getDayPoint": return dayPoint(p);
		case "member.updateMemberInfo": return updateMemberInfo(p);
		case "member.bindingMobile": return bindingMobile(p);
		case "member.unicomvac.memberDiscount": return memberDiscount(p);
		case "login.sendMobileCheck": return sendCheck(p, true);
		case "login.unicomvac.sendMobileCheck": return sendCheck(p, false);
		case "login.unicomvac.getMobileCodeByFindpass": return findPassCode(p);
		case "login.unicomvac.checkNickname": return checkNickname(p);
		case "login.unicomvac.mobileRegister": return mobileRegister(p);
		case "login.unicomvac.modifyPassword": return modifyPassword(p);
		case "login.openMemberLogin": return openMemberLogin(p);
		case "login.aliWalletLogin": return aliWalletLogin(p);
		case "login.alipayUserFastRegByMobile": return alipayReg(p);
		case "login.unicomvac.memberCoupon": return memberCoupon(p);
		case "login.unicomvac.updateMemberType": return updateMemberType(p);
		case "login.shareMemberByWeibo": return shareByWeibo(p);
		case "access_token": return oauthToken(p);
		case "draw.isJoinDrawByAppsource": return draw(p, false);
		case "draw.joinDrawByAppsource": return draw(p, true);
		case "app.addDeviceToken": return addDeviceToken(p);
		case "getInivteMobile": return invitedMobiles(p);
		case "sendInvite": return sendInvite(p);
		case "getInivteActInfo": return inviteActInfo(p);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String get(Map<String, String> p, String k) {
		return Api.get(p, k);
	}

	private static int num(String v) {
		return Api.num(v == null ? "" : v, 0);
	}

	/** StatisticParser (FeedParser 4): data/result (and msg). */
	private static String result(String result, String msg) {
		Xml x = new Xml().open("data").el("result", result);
		if (msg != null) {
			x.el("msg", msg);
		}
		return x.close("data").toString();
	}

	/** The check code sent the n-th time to a mobile: 6 digits from its md5, so none is random. */
	static String checkCode(String mobile, int n) {
		long v = Long.parseLong(Api.md5(mobile + ":" + n).substring(0, 8), 16) % 1000000;
		return String.format("%06d", v);
	}

	/** The seats of an order as the app shows them, "row排col座price元" each (from the lock's "row:col,..."). */
	static String seatText(String label, String price) {
		StringBuilder out = new StringBuilder();
		for (String seat : label.split(",")) {
			if (seat.contains(":")) {
				out.append(out.length() > 0 ? "," : "").append(seat.replace(":", "排")).append("座").append(price).append("元");
			}
		}
		return out.toString();
	}

	private static boolean isMobile(String s) {
		return s.matches("1\\d{10}");
	}

	private String today() {
		return d.today();
	}

	/** The unpaid-or-not order of the member named by tradeNo, or null. */
	private Map<String, String> order(Map<String, String> m, Map<String, String> p) {
		Map<String, String> o = api.ownOrder(m, get(p, "tradeNo"), "-");
		if (o != null && !o.containsKey("total")) {
			o.put("total", o.get("amount"));
		}
		return o;
	}

	/** Lowers the amount due by the discount, cards and points used on the order. */
	private static void recalc(Map<String, String> o) {
		int due = num(o.get("total")) - num(o.get("discountamt")) - num(o.get("cardamt")) - num(o.get("pointamt"));
		o.put("amount", String.valueOf(Math.max(0, due)));
	}

	private static int discountAmount(Map<String, String> o) {
		return num(o.get("total")) - num(o.get("amount"));
	}

	private static boolean hasDiscount(Map<String, String> o) {
		return !"".equals(nz(o.get("discountid"))) || num(o.get("points")) > 0 || !"".equals(nz(o.get("cards")));
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/** Answers the error of a missing login or order, or of an order no longer unpaid; null if fine. */
	private String unpaidError(Map<String, String> m, Map<String, String> o) {
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		if (o == null) {
			return Xml.error("4010", "订单不存在");
		}
		if (!"new".equals(o.get("status"))) {
			return Xml.error("4011", "订单已支付或已取消");
		}
		return null;
	}

	private Map<String, String> newMember(String mobile, String nickname, String password) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		m.put("memberid", String.valueOf(5100 + (++memberSeq)));
		m.put("nickname", nickname);
		m.put("mobile", mobile);
		m.put("email", "");
		m.put("password", password);
		m.put("pointvalue", "0");
		m.put("banlance", "0");
		m.put("bankcharge", "0");
		m.put("wabi", "0");
		m.put("sex", "");
		m.put("birthday", "");
		m.put("sign", "");
		m.put("headpic", "");
		m.put("realname", "");
		m.put("position", "");
		m.put("unicomMember", "0");
		m.put("memberCoupon", "0");
		d.table("member").add(m);
		return m;
	}

	private String session(Map<String, String> m) {
		String encode = Api.md5(m.get("memberid") + ":shop:" + (++loginSeq));
		api.sessions.put(encode, m.get("memberid"));
		return encode;
	}

	/** TDMember (root data): memberEncode, memberid, mobile, nickname, email, alreadyRegistered. */
	private String tdMember(Map<String, String> m, boolean registered) {
		return new Xml().open("data").el("memberEncode", session(m)).el("memberid", m.get("memberid"))
				.el("mobile", m.get("mobile")).el("nickname", m.get("nickname")).el("email", m.get("email"))
				.el("alreadyRegistered", registered ? "1" : "0").close("data").toString();
	}

	/** Uses up the check code of a mobile; false when none was sent or it differs. */
	private boolean takeCode(String mobile, String code) {
		String sent = checkCodes.get(mobile);
		if (sent == null || !sent.equals(code)) {
			return false;
		}
		checkCodes.remove(mobile);
		return true;
	}

	// ---------------------------------------------------------------- order detail, time, delete

	/**
	 * Order model (ModelXmlParser, root ticketOrder) or GoodsOrder/Order (root goodsOrder) of the
	 * member's order.
	 */
	String orderDetail(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> o = order(m, p);
		if (o == null) {
			return Xml.error("4010", "订单不存在");
		}
		boolean paid = "success".equals(o.get("status"));
		String checkpass = paid ? checkCode(o.get("tradeno"), 0) : "";
		if ("goods".equals(o.get("ordertype"))) {
			Map<String, String> g = d.find("goods", "goodsid", o.get("goodsid"));
			Map<String, String> c = d.find("cinema", "cinemaid", g.get("cinemaid"));
			Xml x = new Xml().open("data").open("goodsOrder").el("orderid", o.get("orderid")).el("tradeno", o.get("tradeno"))
					.el("ordertype", "goods").el("status", o.get("status")).el("goodsid", g.get("goodsid"))
					.el("goodsname", g.get("goodsname")).el("summary", g.get("summary")).el("goodslogo", api.url(g.get("logo")))
					.el("unitprice", o.get("unitprice")).el("quantity", o.get("quantity"))
					.el("discount", String.valueOf(discountAmount(o))).el("amount", o.get("amount"))
					.el("mobile", o.get("mobile")).el("addtime", o.get("addtime")).el("validtime", o.get("validtime"))
					.el("delenable", "new".equals(o.get("status")) ? "0" : "1").el("checkpass", checkpass);
			if (c != null) {
				x.el("placeid", c.get("cinemaid")).el("placename", c.get("cinemaname")).el("address", c.get("address"))
						.el("citycode", c.get("citycode")).el("transport", c.get("transport"));
			} else {
				x.el("address", o.get("address"));
			}
			return x.close("goodsOrder").close("data").toString();
		}
		Map<String, String> c = d.find("cinema", "cinemaid", o.get("cinemaid"));
		Map<String, String> pl = d.find("play", "mpid", o.get("mpid"));
		Map<String, String> mv = d.find("movie", "movieid", pl.get("movieid"));
		// Snacks chosen with the seats: the discount screen's snack row reads goodsname, unitprice, quantity.
		Map<String, String> g = d.find("goods", "goodsid", o.get("goodsid"));
		String passmsg = paid ? "取票密码" + checkpass + ", 凭密码到影院取票机取票" : "";
		if (paid && c.containsKey("passmsg")) {
			// A cinema whose machines take an 8-digit code has a message of its own ({code} stands for the code).
			checkpass = String.format("%08d", Long.parseLong(Api.md5(o.get("tradeno")).substring(0, 8), 16) % 100000000L);
			passmsg = c.get("passmsg").replace("{code}", checkpass);
		}
		return new Xml().open("data").open("ticketOrder").el("orderid", o.get("orderid")).el("tradeno", o.get("tradeno"))
				.el("ordertype", "ticket").el("addtime", o.get("addtime")).el("mobile", o.get("mobile"))
				.el("cinemaid", o.get("cinemaid")).el("cinemaname", o.get("cinemaname")).el("moviename", o.get("moviename"))
				.el("movielogo", api.url(mv.get("logo"))).el("playtime", o.get("playtime")).el("mpid", o.get("mpid"))
				.el("seat", seatText(o.get("seat"), o.get("unitprice"))).el("goodsname", g == null ? "" : g.get("goodsname"))
				.el("unitprice", g == null ? o.get("unitprice") : g.get("price"))
				.el("quantity", g == null ? o.get("quantity") : o.get("goodsquantity"))
				.el("amount", o.get("amount")).el("status", o.get("status")).el("checkpass", checkpass)
				.el("passmsg", passmsg)
				.el("address", c.get("address")).el("transport", c.get("transport")).el("pointx", c.get("pointx"))
				.el("pointy", c.get("pointy")).el("delenable", "new".equals(o.get("status")) ? "0" : "1")
				.el("ordertitle", o.get("moviename") + " " + o.get("playtime"))
				.close("ticketOrder").close("data").toString();
	}

	/** DiscountLeftTime: data/result = milliseconds left to pay an unpaid order (15 minutes from the lock). */
	String validTime(Map<String, String> p) {
		// The app sends only tradeNo (no memberEncode): the trade number names the order.
		Map<String, String> o = api.orders.get(get(p, "tradeNo"));
		Map<String, String> m = o == null ? null : d.find("member", "memberid", o.get("memberid"));
		String err = unpaidError(m, o);
		if (err != null) {
			// The app reads an empty result as an invalid order.
			return new Xml().open("data").el("result", "").close("data").toString();
		}
		long left = 15 * 60 * 1000L;
		if (o.containsKey("locked")) {
			left = Math.max(0, left - (System.currentTimeMillis() - Long.parseLong(o.get("locked"))));
		}
		return new Xml().open("data").el("result", String.valueOf(left)).close("data").toString();
	}

	/** ReturnFeed: deletes a cancelled or paid order of the member; an unpaid one must be cancelled first. */
	String deleteOrder(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> o = order(m, p);
		if (o == null) {
			return Xml.error("4010", "订单不存在");
		}
		if ("new".equals(o.get("status"))) {
			return Xml.error("4012", "未支付的订单请先取消");
		}
		api.orders.remove(o.get("tradeno"));
		return new Xml().open("data").el("result", "success").close("data").toString();
	}

	// ---------------------------------------------------------------- discounts

	/** Discount records that fit the order's city (ticket orders only). */
	private List<Map<String, String>> discounts(Map<String, String> o) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		if ("goods".equals(o.get("ordertype"))) {
			return out;
		}
		Map<String, String> c = d.find("cinema", "cinemaid", o.get("cinemaid"));
		for (Map<String, String> dc : d.table("discount")) {
			if (dc.get("citycode").isEmpty() || dc.get("citycode").equals(c.get("citycode"))) {
				out.add(dc);
			}
		}
		return out;
	}

	private int discountValue(Map<String, String> o, Map<String, String> dc) {
		int total = num(o.get("total"));
		int off = total - (int) Math.round(total * Api.dbl(dc.get("rate"))) + num(dc.get("amount"));
		return Math.min(off, num(o.get("amount")));
	}

	private List<Map<String, String>> usableCards(Map<String, String> m) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : d.table("card")) {
			if (m.get("memberid").equals(c.get("memberid")) && "0".equals(c.get("used"))
					&& c.get("validtime").compareTo(today()) >= 0) {
				out.add(c);
			}
		}
		return out;
	}

	/**
	 * DiscountFeedHandler: discountList/discount (id, title, description, isenable, usedDiscountId,
	 * cancelable), pointDiscount (100 points = 1 yuan, between minpoint and maxpoint) and
	 * carddiscount/isenable. Only one kind of discount can be used on an order.
	 */
	String discountList(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		boolean used = hasDiscount(o);
		Xml x = new Xml().open("data").open("discountList");
		for (Map<String, String> dc : discounts(o)) {
			boolean mine = dc.get("discountid").equals(o.get("discountid"));
			x.open("discount").el("id", dc.get("discountid")).el("title", dc.get("title"))
					.el("description", dc.get("description")).el("isenable", used && !mine ? "0" : "1")
					.el("usedDiscountId", mine ? dc.get("discountid") : "").el("cancelable", "true").close("discount");
		}
		x.close("discountList");
		int points = num(m.get("pointvalue"));
		int max = Math.min(10000, num(o.get("amount")) * 100);
		boolean pointsUsed = num(o.get("points")) > 0;
		x.open("pointDiscount").el("id", "point").el("title", "积分抵值")
				.el("description", "100积分抵1元, 已用" + num(o.get("points")) + "积分, 可用" + points + "积分")
				.el("isenable", pointsUsed || (!used && points >= 500 && max >= 500) ? "1" : "0")
				.el("usedDiscountId", pointsUsed ? "point" : "").el("cancelable", "true")
				.el("minpoint", "500").el("maxpoint", String.valueOf(Math.max(max, 500))).close("pointDiscount");
		boolean cardOk = !"".equals(nz(o.get("cards"))) || (!used && !usableCards(m).isEmpty());
		x.open("carddiscount").el("isenable", cardOk ? "1" : "0").close("carddiscount");
		return x.close("data").toString();
	}

	/** Applies a discount of the list to the order (showPayMethodList with discountId). */
	private String applyDiscount(Map<String, String> o, String id) {
		if (id.equals(o.get("discountid"))) {
			return null;
		}
		Map<String, String> dc = null;
		for (Map<String, String> one : discounts(o)) {
			if (one.get("discountid").equals(id)) {
				dc = one;
			}
		}
		if (dc == null) {
			return Xml.error("4025", "该优惠不存在或不适用于本订单");
		}
		if (hasDiscount(o)) {
			return Xml.error("4024", "已使用其他优惠, 请先取消");
		}
		o.put("discountid", id);
		o.put("discountamt", String.valueOf(discountValue(o, dc)));
		recalc(o);
		return null;
	}

	/** CancelDiscountParser: data/result; discountId is the used discount, or "point" for points (given back). */
	String cancelDiscount(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		String id = get(p, "discountId");
		if ("point".equals(id) && num(o.get("points")) > 0) {
			m.put("pointvalue", String.valueOf(num(m.get("pointvalue")) + num(o.get("points"))));
			o.remove("points");
			o.remove("pointamt");
		} else if (!id.isEmpty() && id.equals(o.get("discountid"))) {
			o.remove("discountid");
			o.remove("discountamt");
		} else {
			return Xml.error("4025", "该优惠未使用");
		}
		recalc(o);
		return new Xml().open("data").el("result", "success").close("data").toString();
	}

	/** StatisticParser: uses pointvalue points (500..10000, whole hundreds, 100 = 1 yuan) on the order. */
	String usePoint(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		int points = num(get(p, "pointvalue"));
		if (points < 500 || points > 10000 || points % 100 != 0) {
			return Xml.error("4027", "请输入100的整数倍, 积分使用范围: 500~10000");
		}
		if (points > num(m.get("pointvalue"))) {
			return Xml.error("4026", "积分不足");
		}
		if (points / 100 > num(o.get("amount"))) {
			return Xml.error("4027", "积分抵值金额大于订单金额");
		}
		if (!"".equals(nz(o.get("discountid"))) || !"".equals(nz(o.get("cards")))) {
			return Xml.error("4024", "已使用其他优惠, 请先取消");
		}
		m.put("pointvalue", String.valueOf(num(m.get("pointvalue")) - points));
		o.put("points", String.valueOf(num(o.get("points")) + points));
		o.put("pointamt", String.valueOf(num(o.get("points")) / 100));
		recalc(o);
		return result("success", "已使用" + points + "积分抵值" + points / 100 + "元");
	}

	// ---------------------------------------------------------------- cards on an order

	private String cardName(Map<String, String> c) {
		return c.get("description");
	}

	private String usage(Map<String, String> c) {
		return "A".equals(c.get("cardtype")) ? "可兑换一张电影票, 有效期至" + c.get("validtime")
				: "抵用" + c.get("amount") + "元, 有效期至" + c.get("validtime");
	}

	/** CardPayFeedHandler: card/... of the member's usable cards and those used on this order. */
	String payCardList(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		Set<String> onOrder = new LinkedHashSet<String>();
		for (String no : nz(o.get("cards")).split(",")) {
			if (!no.isEmpty()) {
				onOrder.add(no);
			}
		}
		Xml x = new Xml().open("data");
		for (Map<String, String> c : d.table("card")) {
			boolean used = onOrder.contains(c.get("cardno"));
			if (!used && !usableCards(m).contains(c)) {
				continue;
			}
			x.open("card").el("cardno", c.get("cardno")).el("name", cardName(c)).el("cardtype", c.get("cardtype"))
					.el("usage", usage(c)).el("discountid", used ? c.get("cardno") : "")
					.el("discountAmont", used ? o.get("card." + c.get("cardno")) : "")
					.el("timefrom", today()).el("timeto", c.get("validtime")).el("amout", c.get("amount")).close("card");
		}
		return x.close("data").toString();
	}

	/** UseCardHandler / CancelPayCardParser body: one card and the order's amounts. */
	private String cardReply(Map<String, String> o, Map<String, String> c, boolean used) {
		return new Xml().open("data").el("cardno", c.get("cardno")).el("name", cardName(c))
				.el("cardtype", c.get("cardtype")).el("usage", usage(c)).el("discountid", used ? c.get("cardno") : "")
				.el("discountAmount", String.valueOf(discountAmount(o))).el("totalAmount", o.get("total"))
				.el("due", o.get("amount")).close("data").toString();
	}

	/**
	 * UseCardHandler: uses a card on the order, by cardNo (one of the member's) or by cardPass (any
	 * card not bound to another member). A type A card pays one ticket, a type D card its amount.
	 */
	String useCard(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		Map<String, String> c;
		if (!get(p, "cardNo").isEmpty()) {
			c = d.find("card", "cardno", get(p, "cardNo"));
			if (c != null && !m.get("memberid").equals(c.get("memberid"))) {
				c = null;
			}
		} else {
			c = d.find("card", "pass", get(p, "cardPass"));
			if (c != null && !c.get("memberid").isEmpty() && !m.get("memberid").equals(c.get("memberid"))) {
				c = null;
			}
		}
		if (c == null) {
			return Xml.error("4020", "票券不存在或密码错误");
		}
		if (!"0".equals(c.get("used"))) {
			return Xml.error("4021", "票券已使用");
		}
		if (c.get("validtime").compareTo(today()) < 0) {
			return Xml.error("4021", "票券已过期");
		}
		if (!"".equals(nz(o.get("discountid"))) || num(o.get("points")) > 0) {
			return Xml.error("4024", "已使用其他优惠, 请先取消");
		}
		if (num(o.get("amount")) == 0) {
			return Xml.error("4031", "订单已无需支付");
		}
		int off = Math.min(num(o.get("amount")),
				"A".equals(c.get("cardtype")) ? num(o.get("unitprice")) : num(c.get("amount")));
		c.put("used", "1");
		o.put("cards", nz(o.get("cards")).isEmpty() ? c.get("cardno") : o.get("cards") + "," + c.get("cardno"));
		o.put("card." + c.get("cardno"), String.valueOf(off));
		o.put("cardamt", String.valueOf(num(o.get("cardamt")) + off));
		recalc(o);
		return cardReply(o, c, true);
	}

	/** CancelPayCardParser: takes a used card (discountId = its cardno) off the order; the card is usable again. */
	String cancelPayCard(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		String no = get(p, "discountId");
		List<String> cards = new ArrayList<String>();
		for (String one : nz(o.get("cards")).split(",")) {
			if (!one.isEmpty()) {
				cards.add(one);
			}
		}
		if (!cards.remove(no)) {
			return Xml.error("4020", "该票券未用于本订单");
		}
		Map<String, String> c = d.find("card", "cardno", no);
		c.put("used", "0");
		o.put("cards", String.join(",", cards));
		o.put("cardamt", String.valueOf(num(o.get("cardamt")) - num(o.remove("card." + no))));
		recalc(o);
		return cardReply(o, c, false);
	}

	// ---------------------------------------------------------------- pay methods

	/** PayMethodFeedHandler body: the order's amounts, status and the methods (all but gewaPay when wb). */
	private String payMethods(Map<String, String> o, int due, boolean wb) {
		Xml x = new Xml().open("data").el("tradeno", o.get("tradeno")).el("totalAmount", o.get("total"))
				.el("discountAmount", String.valueOf(discountAmount(o))).el("due", String.valueOf(due))
				.el("status", o.get("status"));
		if (due > 0) {
			x.open("paymethodList");
			for (Map<String, String> pm : d.table("paymethod")) {
				if (!(wb && "gewaPay".equals(pm.get("payalias")))) {
					x.open("paymethod").el("payname", pm.get("payname")).el("payalias", pm.get("payalias"))
							.el("paydesc", pm.get("paydesc")).close("paymethod");
				}
			}
			x.close("paymethodList");
		}
		return x.close("data").toString();
	}

	/** PayMethodFeedHandler: the pay methods of the order, after applying discountId when sent. */
	String showPayMethodList(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		if (!get(p, "discountId").isEmpty()) {
			err = applyDiscount(o, get(p, "discountId"));
			if (err != null) {
				return err;
			}
		}
		return payMethods(o, num(o.get("amount")), false);
	}

	/** PayMethodFeedHandler: outside methods for what the member's balance leaves to pay. */
	String showWbPaymethod(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		int rest = num(o.get("amount")) - num(m.get("banlance"));
		if (rest <= 0) {
			return Xml.error("4013", "余额足够支付, 请直接使用余额支付");
		}
		return payMethods(o, rest, true);
	}

	/**
	 * PayMethodFeedHandler: confirms the cards/points used. An order with nothing left to pay is
	 * paid (status success); otherwise the pay methods for what is due.
	 */
	String confirmCardPay(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		if (num(o.get("amount")) == 0 && hasDiscount(o)) {
			o.put("status", "success");
		}
		return payMethods(o, num(o.get("amount")), false);
	}

	/**
	 * PayCardFeedHandler: prepares the request of an outside pay method (payMethod = alias or
	 * alias:bank) for what is due, less the member's balance when wb. The order stays unpaid: the
	 * outside payment decides.
	 */
	String selectPayMethod(Map<String, String> p, boolean wb) {
		// The app sends only tradeNo and payMethod (no memberEncode): the trade number names the order.
		Map<String, String> o = api.orders.get(get(p, "tradeNo"));
		Map<String, String> m = o == null ? api.member(p) : d.find("member", "memberid", o.get("memberid"));
		if (o != null && !o.containsKey("total")) {
			o.put("total", o.get("amount"));
		}
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		String method = get(p, "payMethod");
		String alias = method.contains(":") ? method.substring(0, method.indexOf(':')) : method;
		String bank = method.contains(":") ? method.substring(method.indexOf(':') + 1) : "";
		Map<String, String> pm = d.find("paymethod", "payalias", alias);
		if (pm == null || "gewaPay".equals(alias)) {
			return Xml.error("4030", "不支持的支付方式");
		}
		int due = num(o.get("amount")) - (wb ? num(m.get("banlance")) : 0);
		if (due <= 0) {
			return Xml.error("4031", "订单已无需支付");
		}
		String tradeno = o.get("tradeno");
		String sign = Api.md5(tradeno + ":" + alias + ":" + due);
		Map<String, String> params = new LinkedHashMap<String, String>();
		if ("aliSmartMobilePay".equals(alias)) {
			params.put("out_trade_no", tradeno);
			params.put("subject", nz(o.get("moviename")).isEmpty() ? "商品订单" : o.get("moviename"));
			params.put("total_fee", String.valueOf(due));
			params.put("sign", sign);
		} else if ("chinaSmartMobilePay".equals(alias)) {
			params.put("merchantOrderId", tradeno);
			params.put("merchantOrderAmt", String.valueOf(due * 100));
			params.put("merchantOrderTime", today().replace("-", ""));
			params.put("sign", sign);
		} else if ("cmSmartPay".equals(alias)) {
			params.put("requestxml", "<req><orderid>" + tradeno + "</orderid><amount>" + due * 100 + "</amount></req>");
		} else if ("oneClickTenPay".equals(alias)) {
			params.put("bank_type", bank);
			params.put("token_id", sign.substring(0, 16));
			params.put("bargainor_id", "1200000001");
			params.put("user_id", m.get("memberid"));
			params.put("timestamp", today().replace("-", ""));
			params.put("sign", sign);
		} else if ("wxAppTenPay".equals(alias)) {
			params.put("prepayid", sign.substring(0, 16));
			params.put("noncestr", sign.substring(16));
			params.put("sign", sign);
		} else {
			params.put("out_trade_no", tradeno);
			params.put("total_fee", String.valueOf(due));
			params.put("bank", bank);
			params.put("sign", sign);
		}
		Xml x = new Xml().open("data").el("tradeno", tradeno).el("totalamount", o.get("total"))
				.el("discountamount", String.valueOf(discountAmount(o))).el("due", String.valueOf(due))
				.el("requestmethod", "post").open("pay").el("payurl", api.url("/pay/" + alias));
		for (Map.Entry<String, String> e : params.entrySet()) {
			x.open("param").el("paramname", e.getKey()).el("paramvalue", e.getValue()).close("param");
		}
		return x.close("pay").close("data").toString();
	}

	/** StatisticParser: result = JSON sign, timestamp, bargainor_id, user_id of oristr ("user_id=..."). */
	String rsaSign(Map<String, String> p) {
		if (api.member(p) == null) {
			return Api.NOT_LOGGED_IN;
		}
		// The app URL-encodes oristr before sending it.
		String ori = java.net.URLDecoder.decode(get(p, "oristr"), java.nio.charset.StandardCharsets.UTF_8);
		String user = ori.startsWith("user_id=") ? ori.substring("user_id=".length()) : "";
		if (user.isEmpty() || d.find("paymethod", "payalias", get(p, "payMethod")) == null) {
			return Xml.error("4030", "签名参数错误");
		}
		return result("{\"sign\":\"" + Api.md5(ori + ":" + get(p, "payMethod")) + "\",\"timestamp\":\""
				+ today().replace("-", "") + "\",\"bargainor_id\":\"1200000001\",\"user_id\":\"" + user + "\"}", null);
	}

	/** TencentPayBankParser: cardtype/typeval, banks/bank/code, name. */
	String tenpayBanks(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		Map<String, String> o = m == null ? null : order(m, p);
		String err = unpaidError(m, o);
		if (err != null) {
			return err;
		}
		Map<String, List<Map<String, String>>> byType = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map<String, String> b : d.table("tenpaybank")) {
			if (!byType.containsKey(b.get("cardtype"))) {
				byType.put(b.get("cardtype"), new ArrayList<Map<String, String>>());
			}
			byType.get(b.get("cardtype")).add(b);
		}
		Xml x = new Xml().open("data");
		for (Map.Entry<String, List<Map<String, String>>> e : byType.entrySet()) {
			x.open("cardtype").el("typeval", e.getKey()).open("banks");
			for (Map<String, String> b : e.getValue()) {
				x.open("bank").el("code", b.get("code")).el("name", b.get("name")).close("bank");
			}
			x.close("banks").close("cardtype");
		}
		return x.close("data").toString();
	}

	// ---------------------------------------------------------------- after payment

	/** StatisticParser: sends the ticket message of a paid order again (counted on the order). */
	String printMsg(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> o = order(m, p);
		if (o == null) {
			return Xml.error("4010", "订单不存在");
		}
		if (!"success".equals(o.get("status"))) {
			return Xml.error("4011", "订单未支付, 不能发送取票短信");
		}
		int n = num(o.get("printcount")) + 1;
		if (n > 3) {
			return Xml.error("4014", "取票短信最多发送3次");
		}
		o.put("printcount", String.valueOf(n));
		return result("success", "短信已发送至" + o.get("mobile"));
	}

	/** PayFeedHandler (OrderShareFeed): share/msgtype, title, content, logo, shortlink, link of an order. */
	String orderShare(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> o = order(m, p);
		if (o == null) {
			return Xml.error("4010", "订单不存在");
		}
		String name = nz(o.get("moviename")).isEmpty() ? nz(o.get("goodsname")) : o.get("moviename");
		String link = api.url("/share/" + o.get("tradeno"));
		String logo = "";
		Map<String, String> pl = d.find("play", "mpid", o.get("mpid"));
		if (pl != null) {
			logo = api.url(d.find("movie", "movieid", pl.get("movieid")).get("logo"));
		}
		Xml x = new Xml().open("data");
		// The types OrderSuccessActivity reads: weibo, the two WeChat scenes and the SMS text.
		for (String type : new String[] { "weibo", "wxscenesession", "wxscenetimeline", "message" }) {
			x.open("share").el("msgtype", type).el("title", "我买了《" + name + "》")
					.el("content", "我在" + nz(o.get("cinemaname")) + "买了" + o.get("playtime") + "的《" + name + "》, 一起来看吧!")
					.el("logo", logo).el("shortlink", link).el("link", link).close("share");
		}
		return x.close("data").toString();
	}

	// ---------------------------------------------------------------- goods

	private static String forminput(Map<String, String> g) {
		return g.containsKey("forminput") ? g.get("forminput") : "";
	}

	/** GoodsFeedHandler: goods/... whose field equals the value (cinema meals, activity goods, one goods). */
	String goodsList(Map<String, String> p, String field, String value, String code, String error) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> g : d.table("goods")) {
			if (!value.isEmpty() && value.equals(g.get(field)) && num(g.get("stock")) > 0) {
				list.add(g);
			}
		}
		String owner = "cinemaid".equals(field) ? "cinema" : "activityid".equals(field) ? "activity" : "goods";
		if (d.find(owner, field, value) == null) {
			return Xml.error(code, error);
		}
		Xml x = new Xml().open("data").open("goodsList");
		for (Map<String, String> g : Api.page(list, p)) {
			x.open("goods").el("goodsid", g.get("goodsid")).el("goodsname", g.get("goodsname"))
					.el("summary", g.get("summary")).el("description", g.get("summary")).el("logo", api.url(g.get("logo")))
					.el("oriprice", g.get("oriprice")).el("price", g.get("price"))
					.el("maxbuy", String.valueOf(Math.min(10, num(g.get("stock")))))
					.el("relatedid", g.get("activityid").isEmpty() ? g.get("cinemaid") : g.get("activityid"))
					.el("formInput", forminput(g)).close("goods");
		}
		return x.close("goodsList").close("data").toString();
	}

	/**
	 * Orders goods (stock goes down). Cinema goods answer TicketOrderHandler (result = tradeno,
	 * mobile, unitprice, quantity, amount, validtime); activity goods StatisticParser (result =
	 * tradeno) and need the fields the goods' formInput names.
	 */
	String addGoodsOrder(Map<String, String> p, boolean activity) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> g = d.find("goods", "goodsid", get(p, "goodsid"));
		if (g == null) {
			return Xml.error("4061", "商品不存在");
		}
		int q = num(get(p, "quantity"));
		if (q < 1 || q > 10) {
			return Xml.error("4062", "购买数量应为1~10");
		}
		if (q > num(g.get("stock"))) {
			return Xml.error("4060", "库存不足");
		}
		String mobile = get(p, "mobile").isEmpty() ? m.get("mobile") : get(p, "mobile");
		if (!isMobile(mobile)) {
			return Xml.error("4044", "请输入正确的手机号");
		}
		if (activity) {
			for (String f : forminput(g).split(",")) {
				if (!f.isEmpty() && get(p, f).isEmpty()) {
					return Xml.error("4063", "请填写" + f);
				}
			}
		}
		g.put("stock", String.valueOf(num(g.get("stock")) - q));
		String tradeno = String.format("G%s%04d", g.get("goodsid"), ++goodsSeq);
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("orderid", "G" + goodsSeq);
		o.put("tradeno", tradeno);
		o.put("memberid", m.get("memberid"));
		o.put("ordertype", "goods");
		o.put("goodsid", g.get("goodsid"));
		o.put("goodsname", g.get("goodsname"));
		o.put("mpid", "");
		o.put("seat", "");
		o.put("quantity", String.valueOf(q));
		o.put("unitprice", g.get("price"));
		o.put("amount", String.valueOf(q * num(g.get("price"))));
		o.put("total", o.get("amount"));
		o.put("mobile", mobile);
		o.put("status", "new");
		o.put("addtime", today());
		o.put("validtime", d.date("+30"));
		o.put("cinemaid", g.get("cinemaid"));
		Map<String, String> c = d.find("cinema", "cinemaid", g.get("cinemaid"));
		o.put("cinemaname", c == null ? "" : c.get("cinemaname"));
		o.put("moviename", g.get("goodsname"));
		o.put("playtime", "");
		o.put("address", activity ? get(p, "address") : c == null ? "" : c.get("address"));
		o.put("realname", get(p, "realname"));
		api.orders.put(tradeno, o);
		if (activity) {
			return result(tradeno, null);
		}
		return new Xml().open("data").el("result", tradeno).el("mobile", mobile).el("unitprice", o.get("unitprice"))
				.el("quantity", o.get("quantity")).el("discount", "0").el("amount", o.get("amount"))
				.el("validtime", "15").close("data").toString();
	}

	// ---------------------------------------------------------------- member account

	/** Card model list (root card): cardno, name, starttime (today, as the order's cards), endtime, status (未使用/已使用/已过期), amount, cardtype. */
	String cardList(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : d.table("card")) {
			if (m.get("memberid").equals(c.get("memberid"))) {
				mine.add(c);
			}
		}
		Xml x = new Xml().open("data").open("cardList");
		for (Map<String, String> c : Api.page(mine, p)) {
			String status = !"0".equals(c.get("used")) ? "已使用"
					: c.get("validtime").compareTo(today()) < 0 ? "已过期" : "未使用";
			x.open("card").el("cardno", c.get("cardno")).el("name", cardName(c)).el("starttime", today()).el("endtime", c.get("validtime"))
					.el("status", status).el("amount", c.get("amount")).el("cardtype", c.get("cardtype")).close("card");
		}
		return x.close("cardList").close("data").toString();
	}

	/** Feed: binds the card of cardPass to the member, once. */
	String bindCard(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> c = d.find("card", "pass", get(p, "cardPass"));
		if (c == null) {
			return Xml.error("4020", "卡密码错误");
		}
		if (m.get("memberid").equals(c.get("memberid"))) {
			return Xml.error("4022", "该卡已绑定");
		}
		if (!c.get("memberid").isEmpty()) {
			return Xml.error("4023", "该卡已被其他用户绑定");
		}
		c.put("memberid", m.get("memberid"));
		return Xml.ok("success");
	}

	private List<Map<String, String>> messages(Map<String, String> m, String ids) {
		Set<String> want = new HashSet<String>();
		for (String id : ids.split(",")) {
			want.add(id.trim());
		}
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : d.table("sysmsg")) {
			if (m.get("memberid").equals(s.get("memberid")) && want.contains(s.get("id"))) {
				out.add(s);
			}
		}
		return out.size() == want.size() ? out : null;
	}

	/** SysMsgParser: list/msg/id, body, isread, addtime (yyyy-MM-dd HH:mm:ss) of the member, newest first. */
	String sysMsgList(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : d.table("sysmsg")) {
			if (m.get("memberid").equals(s.get("memberid"))) {
				mine.add(s);
			}
		}
		java.util.Collections.sort(mine, new java.util.Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				return b.get("addtime").compareTo(a.get("addtime"));
			}
		});
		Xml x = new Xml().open("data").open("list");
		for (Map<String, String> s : Api.page(mine, p)) {
			x.open("msg").el("id", s.get("id")).el("body", s.get("body")).el("isread", s.get("isread"))
					.el("addtime", s.get("addtime") + " 09:00:00").close("msg");
		}
		return x.close("list").close("data").toString();
	}

	/** StatisticParser: marks the messages of msgids read (status 1). */
	String sysMsgRead(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		List<Map<String, String>> list = messages(m, get(p, "msgids"));
		if (list == null) {
			return Xml.error("4070", "消息不存在");
		}
		for (Map<String, String> s : list) {
			s.put("isread", "1".equals(get(p, "status")) ? "1" : "0");
		}
		return result("success", null);
	}

	/** StatisticParser: deletes the messages of msgids. */
	String sysMsgDelete(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		List<Map<String, String>> list = messages(m, get(p, "msgids"));
		if (list == null) {
			return Xml.error("4070", "消息不存在");
		}
		d.table("sysmsg").removeAll(list);
		return result("success", null);
	}

	/** Points of a pack for the member today: "a-b" packs give a fixed share of the range from the member and day. */
	private int packPoints(Map<String, String> pack, Map<String, String> m) {
		String pts = pack.get("points");
		if (!pts.contains("-")) {
			return num(pts);
		}
		int lo = num(pts.substring(0, pts.indexOf('-')));
		int hi = num(pts.substring(pts.indexOf('-') + 1));
		long h = Long.parseLong(Api.md5(m.get("memberid") + ":" + today()).substring(0, 6), 16);
		return lo + (int) (h % (hi - lo + 1));
	}

	/** RedPackGetFeedHandler: pointType/name, value; pointstatus success when a pack was taken today. */
	String pointTypes(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		boolean taken = pointsTaken.contains(m.get("memberid") + "/" + today());
		Xml x = new Xml().open("data");
		for (Map<String, String> t : d.table("pointtype")) {
			x.open("pointType").el("name", t.get("name")).el("value", t.get("value")).close("pointType");
		}
		x.el("pointstatus", taken ? "success" : "").el("tips", taken ? "今天的红包已领取, 明天再来吧" : "每天可领取一个红包")
				.el("pointinfo", "当前积分: " + m.get("pointvalue"));
		return x.close("data").toString();
	}

	/** RedPackageResult: gives one pack of points a day; the weibo pack needs a shared weibo and a bound mobile. */
	String dayPoint(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> pack = d.find("pointtype", "value", get(p, "pointType"));
		if (pack == null) {
			return Xml.error("4051", "红包类型不存在");
		}
		String key = m.get("memberid") + "/" + today();
		if (pointsTaken.contains(key)) {
			return Xml.error("4050", "今天已经领过红包了");
		}
		if ("weibo".equals(pack.get("value"))) {
			if (!weibo.containsKey(m.get("memberid"))) {
				return Xml.error("4100", "请先授权微博");
			}
			if (m.get("mobile").isEmpty()) {
				return Xml.error("4101", "请先绑定手机");
			}
		}
		int pts = packPoints(pack, m);
		pointsTaken.add(key);
		m.put("pointvalue", String.valueOf(num(m.get("pointvalue")) + pts));
		return new Xml().open("data").el("tips", "恭喜获得" + pts + "积分")
				.el("pointinfo", "当前积分: " + m.get("pointvalue")).close("data").toString();
	}

	/** Feed: saves the head picture (logoHex, filetype) and the profile fields sent. */
	String updateMemberInfo(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		String hex = get(p, "logoHex");
		if (!hex.isEmpty()) {
			if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) {
				return Xml.error("4064", "图片数据错误");
			}
			String type = get(p, "filetype").isEmpty() ? "jpg" : get(p, "filetype");
			m.put("headpic", "/img/head" + m.get("memberid") + "-" + Api.md5(hex).substring(0, 8) + "." + type);
		}
		String nick = get(p, "nickname");
		if (!nick.isEmpty() && !nick.equals(m.get("nickname"))) {
			if (d.find("member", "nickname", nick) != null) {
				return Xml.error("4042", "该昵称已被使用");
			}
			m.put("nickname", nick);
		}
		for (String f : new String[] { "sex", "birthday", "sign", "realname", "position", "email" }) {
			if (p.containsKey(f)) {
				m.put(f, get(p, f));
			}
		}
		return Xml.ok("success");
	}

	/** StatisticParser: binds a mobile to the member after its check code. */
	String bindingMobile(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		String mobile = get(p, "mobile");
		Map<String, String> other = d.find("member", "mobile", mobile);
		if (other != null && other != m) {
			return Xml.error("4041", "该手机号已被其他用户绑定");
		}
		if (!takeCode(mobile, get(p, "dynamicNumber"))) {
			return Xml.error("4040", "验证码错误");
		}
		m.put("mobile", mobile);
		return result("success", null);
	}

	/** StatisticParser: result = the ticket rate of the member's Unicom coupon type (1 = none). */
	String memberDiscount(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> c = "1".equals(m.get("unicomMember")) ? d.find("unicomcoupon", "id", m.get("memberCoupon")) : null;
		return result(c == null ? "1" : c.get("rate"), null);
	}

	// ---------------------------------------------------------------- check codes, register, passwords

	/**
	 * Sends a check code to a mobile (kept until used). Bind-mobile codes answer StatisticParser,
	 * register codes Feed; a mobile already registered can't register again.
	 */
	String sendCheck(Map<String, String> p, boolean binding) {
		String mobile = get(p, "mobile");
		if (!isMobile(mobile)) {
			return Xml.error("4044", "请输入正确的手机号");
		}
		if (binding && api.member(p) == null) {
			return Api.NOT_LOGGED_IN;
		}
		if (d.find("member", "mobile", mobile) != null) {
			return Xml.error("4041", "该手机号已注册");
		}
		issueCode(mobile);
		return binding ? result("true", null) : Xml.ok("success");
	}

	private void issueCode(String mobile) {
		int n = checkSent.containsKey(mobile) ? checkSent.get(mobile) + 1 : 1;
		checkSent.put(mobile, n);
		checkCodes.put(mobile, checkCode(mobile, n));
	}

	/** Feed: sends a check code to the mobile of a member, to reset the password. */
	String findPassCode(Map<String, String> p) {
		String mobile = get(p, "mobile");
		if (d.find("member", "mobile", mobile) == null) {
			return Xml.error("4043", "该手机号未注册");
		}
		issueCode(mobile);
		return Xml.ok("success");
	}

	/** StatisticParser: result true when no member has the nickname. */
	String checkNickname(Map<String, String> p) {
		String nick = get(p, "nickname");
		if (nick.isEmpty()) {
			return Xml.error("4045", "请输入昵称");
		}
		if (d.find("member", "nickname", nick) != null) {
			return Xml.error("4042", "该昵称已被使用");
		}
		return result("true", null);
	}

	/** Feed: registers a member with mobile, check code, nickname and password; the member can log in. */
	String mobileRegister(Map<String, String> p) {
		String mobile = get(p, "mobile");
		String nick = get(p, "nickname");
		String pass = get(p, "password");
		if (!isMobile(mobile)) {
			return Xml.error("4044", "请输入正确的手机号");
		}
		if (d.find("member", "mobile", mobile) != null) {
			return Xml.error("4041", "该手机号已注册");
		}
		if (nick.isEmpty() || d.find("member", "nickname", nick) != null) {
			return Xml.error("4042", "该昵称已被使用");
		}
		if (pass.length() < 6) {
			return Xml.error("4045", "密码至少6位");
		}
		if (!takeCode(mobile, get(p, "dynamicNumber"))) {
			return Xml.error("4040", "验证码错误");
		}
		Map<String, String> m = newMember(mobile, nick, pass);
		// SignActivity sends the chosen package as "id,receive".
		String coupon = get(p, "couponType").split(",")[0];
		if (d.find("unicomcoupon", "id", coupon) != null) {
			m.put("unicomMember", "1");
			m.put("memberCoupon", coupon);
		}
		return Xml.ok("success");
	}

	/** Feed: sets a new password after the check code sent by getMobileCodeByFindpass. */
	String modifyPassword(Map<String, String> p) {
		String mobile = get(p, "mobile");
		Map<String, String> m = d.find("member", "mobile", mobile);
		if (m == null) {
			return Xml.error("4043", "该手机号未注册");
		}
		if (get(p, "password").length() < 6) {
			return Xml.error("4045", "密码至少6位");
		}
		if (!takeCode(mobile, get(p, "checkCode"))) {
			return Xml.error("4040", "验证码错误");
		}
		m.put("password", get(p, "password"));
		return Xml.ok("success");
	}

	// ---------------------------------------------------------------- open and Alipay logins

	/** TDMember: logs in the member linked to source:userid, making one on the first login. */
	String openMemberLogin(Map<String, String> p) {
		String user = get(p, "userid");
		String source = get(p, "source");
		if (user.isEmpty() || source.isEmpty()) {
			return Xml.error("4001", "登录参数错误");
		}
		String id = openLinks.get(source + ":" + user);
		if (id != null) {
			return tdMember(d.find("member", "memberid", id), true);
		}
		String nick = get(p, "nickname").isEmpty() ? source + user : get(p, "nickname");
		int n = 1;
		String free = nick;
		while (d.find("member", "nickname", free) != null) {
			free = nick + (++n);
		}
		Map<String, String> m = newMember("", free, "");
		openLinks.put(source + ":" + user, m.get("memberid"));
		return tdMember(m, false);
	}

	/** TDMember: logs in the member linked to the Alipay userid; alreadyRegistered 0 (no login) when none is. */
	String aliWalletLogin(Map<String, String> p) {
		String user = get(p, "userid");
		if (user.isEmpty() || get(p, "authcode").isEmpty()) {
			return Xml.error("4001", "支付宝授权失败");
		}
		String id = openLinks.get("alipay:" + user);
		if (id == null) {
			return new Xml().open("data").el("alreadyRegistered", "0").close("data").toString();
		}
		return tdMember(d.find("member", "memberid", id), true);
	}

	/** Feed: links an Alipay userid to the member of mobile/password, or to a new member with them. */
	String alipayReg(Map<String, String> p) {
		String user = get(p, "userid");
		String mobile = get(p, "mobile");
		String pass = get(p, "password");
		if (user.isEmpty() || get(p, "authcode").isEmpty()) {
			return Xml.error("4001", "支付宝授权失败");
		}
		if (!isMobile(mobile)) {
			return Xml.error("4044", "请输入正确的手机号");
		}
		Map<String, String> m = d.find("member", "mobile", mobile);
		if (m != null && !pass.equals(m.get("password"))) {
			return Xml.error("4001", "用户名或密码错误");
		}
		if (m == null) {
			if (pass.length() < 6) {
				return Xml.error("4045", "密码至少6位");
			}
			m = newMember(mobile, "支付宝用户" + mobile.substring(7), pass);
		}
		openLinks.put("alipay:" + user, m.get("memberid"));
		return Xml.ok("success");
	}

	/**
	 * UnicomCouponHandler: data/title, coupon/id, content, content2, remark, receive. The app sends
	 * the order SMS with the id as its text to the receive number (Utils.sendSMS of "id,receive").
	 */
	String memberCoupon(Map<String, String> p) {
		Xml x = new Xml().open("data");
		List<Map<String, String>> list = d.table("unicomcoupon");
		x.el("title", list.isEmpty() ? "" : list.get(0).get("title"));
		for (Map<String, String> c : list) {
			x.open("coupon").el("id", c.get("id")).el("content", c.get("content")).el("content2", c.get("content2"))
					.el("remark", c.get("remark")).el("receive", c.get("receive")).close("coupon");
		}
		return x.close("data").toString();
	}

	/** StatisticParser: makes the member a Unicom member of couponType. */
	String updateMemberType(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		if (d.find("unicomcoupon", "id", get(p, "couponType")) == null) {
			return Xml.error("4052", "会员类型不存在");
		}
		m.put("unicomMember", "1");
		m.put("memberCoupon", get(p, "couponType"));
		return result("success", null);
	}

	/**
	 * Stand-in for the Sina / Tencent Weibo OAuth 2 token endpoint (oauth2/access_token, reached
	 * when OAuthRequest.serviceRoot points at this server): trades any authorization code for a
	 * token made from it. Sina answers JSON (access_token, expires_in, uid); the QQ app key gets
	 * Tencent's key=value form (access_token, expires_in, refresh_token, openid, name).
	 */
	String oauthToken(Map<String, String> p) {
		// Any non-empty code is accepted, as often as it is sent, and always gets the same token
		// back. client_id is only checked for "QQ", and no client secret or redirect_uri is read.
		// A real OAuth 2 token endpoint instead answers invalid_grant for a code it did not issue
		// or that was already used, and it authenticates the client.
		String code = get(p, "code");
		if (code.isEmpty() || !"authorization_code".equals(get(p, "grant_type"))) {
			// A grant_type other than authorization_code gets invalid_request here too, whereas
			// the OAuth 2 standard answers that case with unsupported_grant_type.
			return "{\"error\":\"invalid_request\"}";
		}
		String h = Api.md5(code);
		if (get(p, "client_id").contains("QQ")) {
			return "access_token=qq-" + h.substring(0, 12) + "&expires_in=604800&refresh_token=qr-" + h.substring(12, 20)
					+ "&openid=" + h.substring(20, 32) + "&name=qq" + h.substring(0, 4);
		}
		return "{\"access_token\":\"sina-" + h.substring(0, 12) + "\",\"remind_in\":\"157679999\",\"expires_in\":157679999,\"uid\":\"" + (1000000000L + Long.parseLong(h.substring(0, 7), 16)) + "\"}";
	}

	/** WeiboAuthHandler: keeps the member's weibo authorization and answers expires, token, userid. */
	String shareByWeibo(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		if (get(p, "token").isEmpty() || get(p, "userid").isEmpty()) {
			return Xml.error("4100", "微博授权失败");
		}
		weibo.put(m.get("memberid"), new String[] { get(p, "expires"), get(p, "token"), get(p, "userid") });
		return new Xml().open("data").el("expires", get(p, "expires")).el("token", get(p, "token"))
				.el("userid", get(p, "userid")).close("data").toString();
	}

	// ---------------------------------------------------------------- draw, device, invites

	/** StatisticParser: result success (can join) or joined; joining gives the member a privilege card once. */
	String draw(Map<String, String> p, boolean join) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		boolean joined = drawJoined.contains(m.get("memberid"));
		if (!join) {
			return result(joined ? "joined" : "success", null);
		}
		if (joined) {
			return Xml.error("4080", "您已领取过特权券");
		}
		drawJoined.add(m.get("memberid"));
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("cardno", "DR" + m.get("memberid"));
		c.put("memberid", m.get("memberid"));
		c.put("pass", Api.md5("draw:" + m.get("memberid")).substring(0, 8));
		c.put("cardtype", "A");
		c.put("description", "特权通兑券");
		c.put("amount", "1");
		c.put("validtime", d.date("+30"));
		c.put("used", "0");
		d.table("card").add(c);
		return result("success", null);
	}

	/** StatisticParser: keeps the push token of a device. */
	String addDeviceToken(Map<String, String> p) {
		if (get(p, "devicetoken").isEmpty() || get(p, "deviceid").isEmpty()) {
			return Xml.error("4090", "设备参数错误");
		}
		devices.put(get(p, "deviceid"), new String[] { get(p, "devicetoken"), get(p, "pushstatus") });
		return result("success", null);
	}

	/** InviteMobileHandler (path getInivteMobile, no method): the mobiles the member has invited. */
	String invitedMobiles(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Xml x = new Xml().open("data");
		Set<String> mine = invites.get(m.get("memberid"));
		if (mine != null) {
			for (String mobile : mine) {
				x.el("mobile", mobile);
			}
		}
		return x.close("data").toString();
	}

	/** InviteActAbleHandler (path getInivteActInfo, no method): the invite activity's title and rules, and how many more the member may invite. */
	String inviteActInfo(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		List<Map<String, String>> acts = d.table("inviteact");
		if (acts.isEmpty()) {
			return result("fail", "暂无邀请活动");
		}
		Set<String> mine = invites.get(m.get("memberid"));
		int remain = Math.max(0, Integer.parseInt(acts.get(0).get("invites")) - (mine == null ? 0 : mine.size()));
		return new Xml().open("data").el("result", "success").el("title", acts.get(0).get("title"))
				.el("rules", acts.get(0).get("rules")).el("remainnumber", String.valueOf(remain)).close("data").toString();
	}

	/** SendMsgParser (path sendInvite, no method): result success/fail and msg; keeps the invited mobiles (";" list, as the app joins them). */
	String sendInvite(Map<String, String> p) {
		Map<String, String> m = api.member(p);
		if (m == null) {
			return Api.NOT_LOGGED_IN;
		}
		Set<String> mobiles = new LinkedHashSet<String>();
		for (String s : get(p, "inviteMobile").split("[;,]")) {
			if (isMobile(s.trim())) {
				mobiles.add(s.trim());
			}
		}
		if (mobiles.isEmpty()) {
			return result("fail", "请选择要邀请的手机号");
		}
		Set<String> mine = invites.get(m.get("memberid"));
		if (mine == null) {
			mine = new LinkedHashSet<String>();
			invites.put(m.get("memberid"), mine);
		}
		for (Iterator<String> it = mobiles.iterator(); it.hasNext();) {
			if (!mine.add(it.next())) {
				it.remove();
			}
		}
		if (mobiles.isEmpty()) {
			return result("fail", "这些好友已邀请过");
		}
		return result("success", "已向" + mobiles.size() + "位好友发送邀请");
	}
}
