package stubs.server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The actions of the replacement server, chosen by the method name without the
 * "com.calrevex.mobile." prefix. State (logins, comments, orders...) lives here for the life of
 * the server. Reply element names follow the app's handlers (unnamed/*Handler, *Parser) or the
 * parser maps of its models (ModelXmlParser with root "data").
 */
public class Api {
	static final String PREFIX = "com.calrevex.mobile.";

	private final StubData d;
	private String base = "";
	/** memberEncode given at login -> memberid. */
	final Map<String, String> sessions = new HashMap<String, String>();
	private int loginSeq;

	private final ApiContent content;
	private final ApiShop shop;

	public Api(StubData data) {
		this.d = data;
		this.content = new ApiContent(this);
		this.shop = new ApiShop(this);
	}

	public StubData data() {
		return d;
	}

	void setBase(String base) {
		this.base = base;
	}

	/** Returns the reply, or null for an unknown action. */
	public synchronized String call(String action, Map<String, String> p) {
		String a = action.startsWith(PREFIX) ? action.substring(PREFIX.length()) : action;
		switch (a) {
		case "area.getOpenCitys": return openCitys(p);
		case "area.countyList": return countyList(p);
		case "area.subwayList": return subwayList(p);
		case "movie.getCurHotMovies": return movies(p, true);
		case "movie.futureMovieList": return movies(p, false);
		case "movie.lastDayRankMovieList": return rankMovies(p);
		case "phoneAdver.indexAdvertList": return adverts(p);
		case "cinema.cinemaList": return cinemaList(p);
		case "activity.movieAweekActivityList": return activities(p);
		case "login.login":
		case "login.unicomvac.login": return login(p);
		case "member.unicomvac.memberInfo": return memberInfo(p);
		case "app.upGrade": return upGrade(p);
		case "playItem.curMpiList": return curMpiList(p);
		case "playItem.opiSeatInfo": return seatInfo(p);
		case "order.addTicketOrder": return addTicketOrder(p);
		case "order.cancelOrder": return cancelOrder(p);
		case "order.confirmBalancePay": return balancePay(p);
		case "order.myTicketOrderList": return orderList(p);
		default:
			String r = content.call(a, p);
			return r != null ? r : shop.call(a, p);
		}
	}

	// ---------------------------------------------------------------- helpers

	static String get(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The from/maxnum page of a list (from is an offset; no maxnum means the rest). */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int from = Math.max(0, num(get(p, "from"), 0));
		int max = num(get(p, "maxnum"), Integer.MAX_VALUE);
		if (from >= all.size() || max <= 0) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, (int) Math.min(all.size(), (long) from + max)));
	}

	/** Paths in the data set ("/img/..") become URLs of this server. */
	String url(String v) {
		return v != null && v.startsWith("/") ? base + v : v;
	}

	static String md5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A city by code, or by name (the advert task sends the name "上海" when it has no code). */
	Map<String, String> city(String code) {
		Map<String, String> c = d.find("city", "citycode", code);
		return c != null ? c : d.find("city", "cityname", code);
	}

	/** The member of the memberEncode sent, or null when not logged in. */
	Map<String, String> member(Map<String, String> p) {
		String id = sessions.get(get(p, "memberEncode"));
		return id == null ? null : d.find("member", "memberid", id);
	}

	static final String NOT_LOGGED_IN = Xml.error("4003", "请先登录");

	/** Plays from today on, of a city / cinema / movie / date (blank = any). */
	List<Map<String, String>> plays(String citycode, String cinemaid, String movieid, String date) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		String today = d.today();
		for (Map<String, String> pl : d.table("play")) {
			Map<String, String> cin = d.find("cinema", "cinemaid", pl.get("cinemaid"));
			if (pl.get("day").compareTo(today) < 0
					|| (!citycode.isEmpty() && !citycode.equals(cin.get("citycode")))
					|| (!cinemaid.isEmpty() && !cinemaid.equals(pl.get("cinemaid")))
					|| (!movieid.isEmpty() && !movieid.equals(pl.get("movieid")))
					|| (!date.isEmpty() && !date.equals(pl.get("day")))) {
				continue;
			}
			out.add(pl);
		}
		return out;
	}

	// ---------------------------------------------------------------- area

	/** CityListHandler: city/provincename, citycode, cityname, shortname; hot cities first as "热门城市". */
	String openCitys(Map<String, String> p) {
		Xml x = new Xml().open("data").open("cityList");
		if ("Y".equalsIgnoreCase(get(p, "showHot"))) {
			for (Map<String, String> c : d.table("city")) {
				if ("1".equals(c.get("hot"))) {
					city(x, c, "热门城市");
				}
			}
		}
		for (Map<String, String> c : d.table("city")) {
			city(x, c, c.get("provincename"));
		}
		return x.close("cityList").close("data").toString();
	}

	private static void city(Xml x, Map<String, String> c, String province) {
		x.open("city").el("provincename", province).el("citycode", c.get("citycode"))
				.el("cityname", c.get("cityname")).el("shortname", c.get("shortname")).close("city");
	}

	/** CountyFeedHandler: county/countycode, briefname. */
	String countyList(Map<String, String> p) {
		String citycode = get(p, "citycode");
		if (d.find("city", "citycode", citycode) == null) {
			return Xml.error("4005", "城市不存在");
		}
		Xml x = new Xml().open("data");
		for (Map<String, String> c : d.table("county")) {
			if (citycode.equals(c.get("citycode"))) {
				x.open("county").el("countycode", c.get("countycode")).el("briefname", c.get("briefname")).close("county");
			}
		}
		return x.close("data").toString();
	}

	/** SubWayParser: subway/subwayid, subwayname. */
	String subwayList(Map<String, String> p) {
		String citycode = get(p, "citycode");
		if (d.find("city", "citycode", citycode) == null) {
			return Xml.error("4005", "城市不存在");
		}
		Xml x = new Xml().open("data");
		for (Map<String, String> s : d.table("subway")) {
			if (citycode.equals(s.get("citycode"))) {
				x.open("subway").el("subwayid", s.get("subwayid")).el("subwayname", s.get("subwayname")).close("subway");
			}
		}
		return x.close("data").toString();
	}

	// ---------------------------------------------------------------- movies

	/**
	 * Hot movies (released, with showtimes in the city) or coming ones (not yet released), in the
	 * element names of FutureMovieFeedHandler; the hot list adds highlight, boughtcount, countdes.
	 */
	String movies(Map<String, String> p, boolean hot) {
		String citycode = get(p, "citycode");
		if (city(citycode) == null) {
			return Xml.error("4005", "城市不存在");
		}
		String today = d.today();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : d.table("movie")) {
			boolean released = m.get("releasedate").compareTo(today) <= 0;
			if (hot ? released && !plays(citycode, "", m.get("movieid"), "").isEmpty() : !released) {
				list.add(m);
			}
		}
		if (!hot) {
			Collections.sort(list, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					return a.get("releasedate").compareTo(b.get("releasedate"));
				}
			});
		}
		Xml x = new Xml().open("data").open("movieList");
		for (Map<String, String> m : page(list, p)) {
			movie(x, m, citycode, hot);
		}
		return x.close("movieList").close("data").toString();
	}

	private void movie(Xml x, Map<String, String> m, String citycode, boolean hot) {
		List<Map<String, String>> pl = plays(citycode, "", m.get("movieid"), "");
		Set<String> cinemas = new LinkedHashSet<String>();
		String first = "";
		for (Map<String, String> one : pl) {
			cinemas.add(one.get("cinemaid"));
			String t = one.get("day") + " " + one.get("time") + ":00";
			if (first.isEmpty() || t.compareTo(first) < 0) {
				first = t;
			}
		}
		x.open("movie").el("movieid", m.get("movieid")).el("moviename", m.get("moviename"))
				.el("generalmark", m.get("generalmark")).el("logo", url(m.get("logo")))
				.el("director", m.get("director")).el("actors", m.get("actors")).el("length", m.get("length"))
				.el("releasedate", m.get("releasedate") + " 00:00:00").el("clickedtimes", m.get("clickedtimes"))
				.el("presell", m.containsKey("presell") ? m.get("presell") : "0").el("videoid", m.get("videoid"))
				.el("mpi", pl.isEmpty() ? "0" : "1").el("opi", pl.isEmpty() ? "0" : "1")
				.el("type", m.get("type")).el("language", m.get("language")).el("gcedition", m.get("gcedition"))
				.el("playdate", first).el("mpicount", String.valueOf(pl.size())).el("opicount", String.valueOf(cinemas.size()));
		if (hot) {
			x.el("highlight", m.get("highlight")).el("boughtcount", m.get("boughtcount"))
					.el("countdes", cinemas.size() + "家影院" + pl.size() + "场");
		}
		x.close("movie");
	}

	/**
	 * Released movies of the city ranked by tickets sold (boughtcount, then id), maxnum of them, in
	 * the fields of model Movie: movieid, moviename, generalmark, director, actors, length, logo,
	 * boughtcount, gcedition, highlight, language, type, rank.
	 */
	String rankMovies(Map<String, String> p) {
		String citycode = get(p, "citycode");
		if (city(citycode) == null) {
			return Xml.error("4005", "城市不存在");
		}
		String today = d.today();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : d.table("movie")) {
			if (m.get("releasedate").compareTo(today) <= 0) {
				list.add(m);
			}
		}
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = num(b.get("boughtcount"), 0) - num(a.get("boughtcount"), 0);
				return c != 0 ? c : a.get("movieid").compareTo(b.get("movieid"));
			}
		});
		Xml x = new Xml().open("data").open("movieList");
		int rank = 0;
		for (Map<String, String> m : page(list, p)) {
			rank++;
			x.open("movie").el("movieid", m.get("movieid")).el("moviename", m.get("moviename"))
					.el("generalmark", m.get("generalmark")).el("director", m.get("director"))
					.el("actors", m.get("actors")).el("length", m.get("length")).el("logo", url(m.get("logo")))
					.el("boughtcount", m.get("boughtcount")).el("gcedition", m.get("gcedition"))
					.el("highlight", m.get("highlight")).el("language", m.get("language")).el("type", m.get("type"))
					.el("rank", String.valueOf(rank)).close("movie");
		}
		return x.close("movieList").close("data").toString();
	}

	// ---------------------------------------------------------------- adverts, activities

	/** AdvertListParser: advertList/advert/advlogo, link, title, relateid, summary, activityid, sharefriend. */
	String adverts(Map<String, String> p) {
		Map<String, String> c = city(get(p, "citycode"));
		if (c == null) {
			return Xml.error("4005", "城市不存在");
		}
		Xml x = new Xml().open("advertList");
		for (Map<String, String> a : d.table("advert")) {
			String ac = a.get("citycode");
			if (ac.isEmpty() || ac.equals(c.get("citycode"))) {
				x.open("advert").el("advlogo", url(a.get("advlogo"))).el("link", url(a.get("link")))
						.el("title", a.get("title")).el("relateid", a.get("relateid")).el("summary", a.get("summary"))
						.el("activityid", a.get("activityid")).el("sharefriend", a.get("sharefriend")).close("advert");
			}
		}
		return x.close("advertList").toString();
	}

	/** HotActListFeedHandler: activity/... of the city, still running, optionally of one movie (relatedid). */
	String activities(Map<String, String> p) {
		String citycode = get(p, "citycode");
		String related = get(p, "relatedid");
		String today = d.today();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : d.table("activity")) {
			if ((citycode.isEmpty() || citycode.equals(a.get("citycode")))
					&& (related.isEmpty() || related.equals(a.get("relatedid")))
					&& (get(p, "tag").isEmpty() || get(p, "tag").equals(a.get("tag")))
					&& a.get("enddate").compareTo(today) >= 0) {
				list.add(a);
			}
		}
		Xml x = new Xml().open("data").open("activityList");
		for (Map<String, String> a : page(list, p)) {
			activity(x, a);
		}
		return x.close("activityList").close("data").toString();
	}

	void activity(Xml x, Map<String, String> a) {
		x.open("activity").el("activityid", a.get("activityid")).el("title", a.get("title"))
				.el("contentdetail", a.get("contentdetail")).el("startdate", a.get("startdate"))
				.el("starttime", a.get("starttime")).el("enddate", a.get("enddate")).el("endtime", a.get("endtime"))
				.el("address", a.get("address")).el("clickedtimes", a.get("clickedtimes")).el("logo", url(a.get("logo")))
				.el("fromtime", a.get("startdate") + " " + a.get("starttime") + ":00")
				.el("duetime", a.get("enddate") + " " + a.get("endtime") + ":00")
				.el("collectedtimes", a.get("collectedtimes")).el("membercount", a.get("membercount"))
				.el("signtype", a.get("signtype")).close("activity");
	}

	// ---------------------------------------------------------------- cinemas

	/**
	 * CinemaListHandler: cinemaList/cinema/... Filters: citycode, type (near, region + countycode,
	 * subway + subwayid, book / order = bookable), movieid (+ playdate) = cinemas showing it,
	 * specialfield (popcorn, visacard); order by orderField (distance from pointx/pointy,
	 * clickedtimes, mark = generalmark); paged by from/maxnum.
	 */
	String cinemaList(Map<String, String> p) {
		String citycode = get(p, "citycode");
		if (city(citycode) == null) {
			return Xml.error("4005", "城市不存在");
		}
		String type = get(p, "type");
		String movieid = get(p, "movieid");
		String special = get(p, "specialfield");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : d.table("cinema")) {
			if (!citycode.equals(c.get("citycode"))
					|| ("region".equals(type) && !get(p, "countycode").equals(c.get("countycode")))
					|| ("subway".equals(type) && !("," + c.get("subwayids") + ",").contains("," + get(p, "subwayid") + ","))
					|| (("book".equals(type) || "order".equals(type)) && !"1".equals(c.get("booking")))
					|| (!special.isEmpty() && !"1".equals(c.get(special)))
					|| (!movieid.isEmpty() && plays("", c.get("cinemaid"), movieid, get(p, "playdate")).isEmpty())) {
				continue;
			}
			list.add(c);
		}
		final String order = get(p, "orderField");
		final double px = dbl(get(p, "pointx"));
		final double py = dbl(get(p, "pointy"));
		final boolean byDistance = "distance".equals(order) || "near".equals(type);
		Collections.sort(list, new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c;
				if (byDistance && (px != 0 || py != 0)) {
					c = Double.compare(dist(a, px, py), dist(b, px, py));
				} else if ("mark".equals(order)) {
					c = Double.compare(dbl(b.get("generalmark")), dbl(a.get("generalmark")));
				} else {
					c = num(b.get("clickedtimes"), 0) - num(a.get("clickedtimes"), 0);
				}
				return c != 0 ? c : a.get("cinemaid").compareTo(b.get("cinemaid"));
			}
		});
		Xml x = new Xml().open("data").open("cinemaList");
		for (Map<String, String> c : page(list, p)) {
			List<Map<String, String>> pl = plays("", c.get("cinemaid"), movieid, get(p, "playdate"));
			Set<String> movies = new LinkedHashSet<String>();
			for (Map<String, String> one : pl) {
				movies.add(one.get("movieid"));
			}
			x.open("cinema").el("cinemaid", c.get("cinemaid")).el("cinemaname", c.get("cinemaname"))
					.el("generalmark", c.get("generalmark")).el("address", c.get("address"))
					.el("pointx", c.get("pointx")).el("pointy", c.get("pointy")).el("booking", c.get("booking"))
					.el("transport", c.get("transport")).el("logo", url(c.get("logo")))
					.el("clickedtimes", c.get("clickedtimes")).el("priceinfo", c.get("priceinfo"))
					.el("playitemcount", String.valueOf(pl.size())).el("playmoviecount", String.valueOf(movies.size()))
					.el("popcorn", c.get("popcorn")).el("countdes", c.get("countdes")).close("cinema");
		}
		return x.close("cinemaList").close("data").toString();
	}

	static double dist(Map<String, String> c, double px, double py) {
		double dx = dbl(c.get("pointx")) - px;
		double dy = dbl(c.get("pointy")) - py;
		return dx * dx + dy * dy;
	}

	// ---------------------------------------------------------------- login, member

	/**
	 * LoginFeedHandler: data/memberEncode, memberid, mobile, nickname, email, memberCoupon,
	 * unicomMember. The username is a mobile, email or nickname; a wrong password is an error.
	 */
	String login(Map<String, String> p) {
		String user = get(p, "username");
		String pass = p.get("password") == null ? "" : p.get("password");
		if (user.isEmpty() || pass.isEmpty()) {
			return Xml.error("4001", "请输入用户名和密码");
		}
		Map<String, String> m = d.find("member", "mobile", user);
		if (m == null) {
			m = d.find("member", "email", user);
		}
		if (m == null) {
			m = d.find("member", "nickname", user);
		}
		if (m == null) {
			return Xml.error("4002", "用户不存在");
		}
		if (!pass.equals(m.get("password"))) {
			return Xml.error("4001", "用户名或密码错误");
		}
		String encode = md5(m.get("memberid") + ":" + (++loginSeq));
		sessions.put(encode, m.get("memberid"));
		return new Xml().open("data").el("memberEncode", encode).el("memberid", m.get("memberid"))
				.el("mobile", m.get("mobile")).el("nickname", m.get("nickname")).el("email", m.get("email"))
				.el("memberCoupon", m.get("memberCoupon")).el("unicomMember", m.get("unicomMember"))
				.close("data").toString();
	}

	/** MemberHandler: data/memberid, nickname, ... of the logged-in member. */
	String memberInfo(Map<String, String> p) {
		Map<String, String> m = member(p);
		if (m == null) {
			return NOT_LOGGED_IN;
		}
		return memberXml(m, get(p, "memberEncode"));
	}

	String memberXml(Map<String, String> m, String encode) {
		int movies = 0;
		int cinemas = 0;
		for (Map<String, String> c : d.table("collection")) {
			if (m.get("memberid").equals(c.get("memberid"))) {
				if ("movie".equals(c.get("tag"))) {
					movies++;
				} else if ("cinema".equals(c.get("tag"))) {
					cinemas++;
				}
			}
		}
		boolean complete = !m.get("mobile").isEmpty() && !m.get("email").isEmpty() && !m.get("realname").isEmpty();
		return new Xml().open("data").el("memberid", m.get("memberid")).el("nickname", m.get("nickname"))
				.el("email", m.get("email")).el("mobile", m.get("mobile")).el("banlance", m.get("banlance"))
				.el("bankcharge", m.get("bankcharge")).el("wabi", m.get("wabi"))
				.el("collMovieCount", String.valueOf(movies)).el("collCinemaCount", String.valueOf(cinemas))
				.el("birthday", m.get("birthday")).el("sex", m.get("sex")).el("pointvalue", m.get("pointvalue"))
				.el("sign", m.get("sign")).el("headpic", url(m.get("headpic"))).el("memberEncode", encode)
				.el("accountintegrity", complete ? "true" : "false").el("realname", m.get("realname"))
				.el("position", m.get("position")).close("data").toString();
	}

	// ---------------------------------------------------------------- app

	/** Model UpGrade (root data): versionCode, versionName, upgradeUrl, foceversion, specificversion, remark. */
	String upGrade(Map<String, String> p) {
		if (d.table("upgrade").isEmpty()) {
			return Xml.error("4004", "没有新版本");
		}
		Map<String, String> u = d.table("upgrade").get(0);
		return new Xml().open("data").el("versionCode", u.get("versionCode")).el("versionName", u.get("versionName"))
				.el("upgradeUrl", url(u.get("upgradeUrl"))).el("foceversion", u.get("foceversion"))
				.el("specificversion", u.get("specificversion")).el("remark", u.get("remark"))
				.close("data").toString();
	}

	// ---------------------------------------------------------------- showtimes, seats, orders

	/** Orders by tradeno, in creation order. */
	final Map<String, Map<String, String>> orders = new java.util.LinkedHashMap<String, Map<String, String>>();
	/** "mpid/row:col" -> tradeno of the unpaid or paid order holding the seat. */
	private final Map<String, String> seatLocks = new HashMap<String, String>();
	private int orderSeq;

	/** PlayFeedHandler: playItemList/playItem/... of a cinema, movie and date. */
	String curMpiList(Map<String, String> p) {
		if (d.find("cinema", "cinemaid", get(p, "cinemaid")) == null) {
			return Xml.error("4006", "影院不存在");
		}
		Xml x = new Xml().open("data").open("playItemList");
		for (Map<String, String> pl : plays("", get(p, "cinemaid"), get(p, "movieid"), get(p, "playdate"))) {
			playItem(x, pl);
		}
		return x.close("playItemList").close("data").toString();
	}

	/** One playItem of a PlayFeedHandler list; the play's own opentype, GEWA by default. */
	void playItem(Xml x, Map<String, String> pl) {
		Map<String, String> m = d.find("movie", "movieid", pl.get("movieid"));
		Map<String, String> c = d.find("cinema", "cinemaid", pl.get("cinemaid"));
		x.open("playItem").el("mpid", pl.get("mpid")).el("playtime", pl.get("time")).el("language", pl.get("language"))
				.el("roomname", pl.get("roomname")).el("price", pl.get("price")).el("gewaprice", pl.get("gewaprice"))
				.el("edittion", pl.get("edition")).el("length", m.get("length")).el("opentype", pl.containsKey("opentype") ? pl.get("opentype") : "GEWA")
				.el("cinemaname", c.get("cinemaname")).el("moviename", m.get("moviename"))
				.el("playdate", pl.get("day")).el("ticketstatus", "1".equals(c.get("booking")) ? "1" : "0")
				.el("seatAmountStatus", free(pl) > 0 ? "1" : "0")
				.el("seatStatus", "1".equals(c.get("booking")) && free(pl) > 0 ? "1" : "0").close("playItem");
	}

	/** Seats neither broken, sold in the data set, nor held by an order. */
	int free(Map<String, String> pl) {
		int n = 0;
		for (int r = 1; r <= num(pl.get("rows"), 0); r++) {
			for (int c = 1; c <= num(pl.get("cols"), 0); c++) {
				if (seatState(pl, r + ":" + c) == null) {
					n++;
				}
			}
		}
		return n;
	}

	/** null = free, "ZL" = no seat, "LK" = taken. */
	private String seatState(Map<String, String> pl, String seat) {
		if (("," + pl.get("broken") + ",").contains("," + seat + ",")) {
			return "ZL";
		}
		if (("," + pl.get("sold") + ",").contains("," + seat + ",") || seatLocks.containsKey(pl.get("mpid") + "/" + seat)) {
			return "LK";
		}
		return null;
	}

	/**
	 * SeatInfoFeedParser: data/mpid, linenum, ranknum, prices, cinema, movie, servicefee, the love
	 * seats ("row:no,..."), row/rownum, rowid, columns (seat no, ZL, LK).
	 */
	String seatInfo(Map<String, String> p) {
		Map<String, String> pl = d.find("play", "mpid", get(p, "mpid"));
		if (pl == null) {
			return Xml.error("4007", "场次不存在");
		}
		int rows = num(pl.get("rows"), 0);
		int cols = num(pl.get("cols"), 0);
		Xml x = new Xml().open("data").el("mpid", pl.get("mpid")).el("linenum", String.valueOf(rows))
				.el("ranknum", String.valueOf(cols)).el("costprice", pl.get("price")).el("gewaprice", pl.get("gewaprice"))
				.el("language", pl.get("language")).el("edition", pl.get("edition")).el("roomname", pl.get("roomname"))
				.el("playtime", pl.get("day") + " " + pl.get("time") + ":00");
		Map<String, String> cin = d.find("cinema", "cinemaid", pl.get("cinemaid"));
		Map<String, String> mv = d.find("movie", "movieid", pl.get("movieid"));
		x.el("cinemaid", cin.get("cinemaid")).el("cinemaname", cin.get("cinemaname")).el("movieid", mv.get("movieid"))
				.el("moviename", mv.get("moviename")).el("servicefee", "0");
		if (pl.containsKey("goods") && !pl.get("goods").isEmpty()) {
			// Snacks offered with this showtime (SeatInfoFeedParser's optionalGoodsList).
			x.open("optionalGoodsList");
			for (String id : pl.get("goods").split(",")) {
				Map<String, String> g = d.find("goods", "goodsid", id);
				x.open("goods").el("goodsid", id).el("goodsname", g.get("goodsname")).el("shortname", g.get("summary"))
						.el("logo", url(g.get("logo"))).el("oriprice", g.get("oriprice")).el("unitprice", g.get("price"))
						.el("maxbuy", String.valueOf(Math.min(10, num(g.get("stock"), 0)))).close("goods");
			}
			x.close("optionalGoodsList");
		}
		if (pl.containsKey("love") && !pl.get("love").isEmpty()) {
			x.open("loveSeatList").el("seat", pl.get("love")).close("loveSeatList");
		}
		for (int r = 1; r <= rows; r++) {
			StringBuilder cells = new StringBuilder();
			for (int c = 1; c <= cols; c++) {
				String st = seatState(pl, r + ":" + c);
				cells.append(c > 1 ? "," : "").append(st == null ? String.valueOf(c) : st);
			}
			x.open("row").el("rownum", String.valueOf(r)).el("rowid", String.valueOf(r)).el("columns", cells).close("row");
		}
		return x.close("data").toString();
	}

	/**
	 * TicketOrderHandler: locks the seats of seatLabel ("row:col,...") for the logged-in member and
	 * answers data/result (the tradeno), mpid, mobile, unitprice, quantity, amount, ...
	 */
	String addTicketOrder(Map<String, String> p) {
		Map<String, String> m = member(p);
		if (m == null) {
			return NOT_LOGGED_IN;
		}
		Map<String, String> pl = d.find("play", "mpid", get(p, "mpid"));
		if (pl == null) {
			return Xml.error("4007", "场次不存在");
		}
		String label = get(p, "seatLabel");
		if (label.isEmpty()) {
			return Xml.error("4008", "请选择座位");
		}
		String[] seats = label.split(",");
		for (String seat : seats) {
			String st = seatState(pl, seat.trim());
			if (st != null || num(seat.split(":")[0], 0) < 1 || num(seat.split(":")[0], 0) > num(pl.get("rows"), 0)
					|| seat.split(":").length < 2 || num(seat.split(":")[1], 0) < 1 || num(seat.split(":")[1], 0) > num(pl.get("cols"), 0)) {
				return Xml.error("4009", "座位" + seat + "已被占用");
			}
		}
		String tradeno = String.format("T%s%04d", pl.get("mpid"), ++orderSeq);
		for (String seat : seats) {
			seatLocks.put(pl.get("mpid") + "/" + seat.trim(), tradeno);
		}
		Map<String, String> c = d.find("cinema", "cinemaid", pl.get("cinemaid"));
		Map<String, String> mv = d.find("movie", "movieid", pl.get("movieid"));
		int amount = num(pl.get("gewaprice"), 0) * seats.length;
		Map<String, String> snack = d.find("goods", "goodsid", get(p, "goodsid"));
		amount += snack == null ? 0 : (int) Math.round(dbl(snack.get("price")) * num(get(p, "quantity"), 0));
		Map<String, String> o = new java.util.LinkedHashMap<String, String>();
		o.put("orderid", String.valueOf(orderSeq));
		o.put("tradeno", tradeno);
		o.put("memberid", m.get("memberid"));
		o.put("mpid", pl.get("mpid"));
		o.put("seat", label);
		o.put("quantity", String.valueOf(seats.length));
		o.put("unitprice", pl.get("gewaprice"));
		o.put("amount", String.valueOf(amount));
		o.put("mobile", get(p, "mobile").isEmpty() ? m.get("mobile") : get(p, "mobile"));
		o.put("status", "new");
		o.put("addtime", d.today());
		o.put("locked", String.valueOf(System.currentTimeMillis()));
		o.put("cinemaid", c.get("cinemaid"));
		o.put("cinemaname", c.get("cinemaname"));
		o.put("moviename", mv.get("moviename"));
		o.put("playtime", pl.get("day") + " " + pl.get("time") + ":00");
		o.put("address", c.get("address"));
		if (snack != null) {
			// The snacks chosen with the seats (order.orderDetail names them).
			o.put("goodsid", snack.get("goodsid"));
			o.put("goodsquantity", get(p, "quantity"));
		}
		orders.put(tradeno, o);
		return new Xml().open("data").el("result", tradeno).el("mpid", pl.get("mpid")).el("mobile", o.get("mobile"))
				.el("unitprice", o.get("unitprice")).el("quantity", o.get("quantity")).el("discount", "0")
				.el("amount", o.get("amount")).el("validtime", "15").el("moviename", o.get("moviename"))
				.el("cinemaname", o.get("cinemaname")).el("playtime", o.get("playtime")).el("seat", ApiShop.seatText(label, o.get("unitprice")))
				.el("payurl", "").close("data").toString();
	}

	Map<String, String> ownOrder(Map<String, String> m, String tradeno, String orderid) {
		for (Map<String, String> o : orders.values()) {
			if (o.get("memberid").equals(m.get("memberid"))
					&& (o.get("tradeno").equals(tradeno) || o.get("orderid").equals(orderid))) {
				return o;
			}
		}
		return null;
	}

	void unlock(Map<String, String> o) {
		for (String seat : o.get("seat").split(",")) {
			seatLocks.remove(o.get("mpid") + "/" + seat.trim());
		}
	}

	/** Feed (data/code, error): cancels an unpaid order and frees its seats. */
	String cancelOrder(Map<String, String> p) {
		Map<String, String> m = member(p);
		if (m == null) {
			return NOT_LOGGED_IN;
		}
		Map<String, String> o = ownOrder(m, get(p, "tradeNo"), get(p, "orderid"));
		if (o == null) {
			return Xml.error("4010", "订单不存在");
		}
		if (!"new".equals(o.get("status"))) {
			return Xml.error("4011", "订单已支付, 不能取消");
		}
		o.put("status", "cancel");
		unlock(o);
		return Xml.ok("success");
	}

	/**
	 * BalancePayParser: pays an unpaid order from the member's balance; the pay password is the
	 * login password. Answers data/tradeno, status, discountAmount, totalAmount, due, chargefee; a
	 * balance lower than the amount leaves the order unpaid (status new, due = the rest).
	 */
	String balancePay(Map<String, String> p) {
		Map<String, String> m = member(p);
		if (m == null) {
			return NOT_LOGGED_IN;
		}
		Map<String, String> o = ownOrder(m, get(p, "tradeNo"), "");
		if (o == null) {
			return Xml.error("4010", "订单不存在");
		}
		if (!"new".equals(o.get("status"))) {
			return Xml.error("4011", "订单状态不能支付");
		}
		if (!get(p, "payPass").equals(m.get("password"))) {
			return Xml.error("4012", "支付密码错误");
		}
		int amount = num(o.get("amount"), 0);
		int balance = num(m.get("banlance"), 0);
		if (balance < amount) {
			// Not paid: the rest is paid by another method (showWbPaymethod / selectWbPaymethod).
			return new Xml().open("data").el("tradeno", o.get("tradeno")).el("status", "new").el("discountAmount", "0")
					.el("totalAmount", o.get("amount")).el("due", String.valueOf(amount - balance)).el("chargefee", "0")
					.close("data").toString();
		}
		m.put("banlance", String.valueOf(balance - amount));
		o.put("status", "success");
		return new Xml().open("data").el("tradeno", o.get("tradeno")).el("status", "success").el("discountAmount", "0")
				.el("totalAmount", o.get("amount")).el("due", "0").el("chargefee", "0").close("data").toString();
	}

	/** Order model list (ModelXmlParser, element "order"): the member's orders, newest first, paged. */
	String orderList(Map<String, String> p) {
		Map<String, String> m = member(p);
		if (m == null) {
			return NOT_LOGGED_IN;
		}
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : orders.values()) {
			if (o.get("memberid").equals(m.get("memberid"))) {
				mine.add(0, o);
			}
		}
		Xml x = new Xml().open("data").open("orderList");
		for (Map<String, String> o : page(mine, p)) {
			x.open("order");
			for (String k : new String[] { "orderid", "tradeno", "addtime", "mobile", "cinemaname", "moviename", "playtime",
					"seat", "amount", "status", "cinemaid", "mpid", "unitprice", "quantity", "address" }) {
				x.el(k, o.get(k));
			}
			x.el("ordertype", "goods".equals(o.get("ordertype")) ? "goods" : "ticket").el("goodsname", o.get("goodsname"))
					.el("delenable", "new".equals(o.get("status")) ? "0" : "1").close("order");
		}
		return x.close("orderList").close("data").toString();
	}

	// ---------------------------------------------------------------- outside servers

	/** Trailer detail (YoukuVideoHandler, FeedParser 20). */
	public synchronized String video(Map<String, String> p) {
		return content.video(p);
	}

	/** Reverse geocoder JSON. */
	public synchronized String geocode(Map<String, String> p) {
		return content.geocode(p);
	}
}
