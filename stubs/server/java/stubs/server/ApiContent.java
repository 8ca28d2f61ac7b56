/*
 * Answers the app's content actions from the shared StubData tables: call routes each action name
 * through answer to one builder, which looks up or filters rows, often sorts them newest first,
 * pages them with Api.page and writes XML with Xml, or returns a fixed error reply. The add,
 * flower, collection and view actions change those same rows in memory, so later calls see the
 * change, and flowers remembers who already gave one. call strips the newlines between elements
 * from every reply; video and geocode are reached outside call, and video strips the newlines
 * itself.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Content actions of the replacement server: movie and cinema details, walas (comments) and
 * replies, long reviews (diaries), pictures, trailers, news, showtime details, collections and
 * follows, activities, other apps and complaints; also the trailer-detail host and the reverse
 * geocoder. Element names follow the app's handlers (FeedParser ids noted per action). Data:
 * stubdata.xml plus stubdata-content.xml; what the app sends is kept in the same tables.
 */
class ApiContent {
	private final Api api;
	private final StubData d;
	/** "comment/memberid/commentid" and "diary/memberid/diaryid": a member gives one flower each. */
	private final Set<String> flowers = new HashSet<String>();

	static final String TIME = "yyyy-MM-dd HH:mm:ss";

	ApiContent(Api api) {
		this.api = api;
		this.d = api.data();
	}

	/** Returns the reply, or null for an action this class does not answer. */
	String call(String a, Map<String, String> p) {
		String r = answer(a, p);
		// No whitespace between elements: several handlers keep their last field state past the
		// end of a record and would set that field again from the text that follows it.
		return r == null ? null : r.replace(">\n<", "><");
	}

	private String answer(String a, Map<String, String> p) {
		switch (a) {
		case "movie.movieDetail": return movieDetail(p);
		case "movie.videoList": return videoList(p);
		case "movie.getMovieMarkDetail": return markDetail(p);
		case "movie.getMovieByCinemaid": return moviesOfCinema(p, false);
		case "movie.getMovieAndMpiList": return moviesOfCinema(p, true);
		case "movie.movieListByMy": return myMovies(p);
		case "movie.movieListByMovieids": return moviesByIds(p);
		case "comment.commentList": return commentList(p);
		case "comment.commentDetail": return commentDetail(p);
		case "comment.replyCommentList": return replyList(p);
		case "comment.addFlower": return flower(p, "comment", "commentid");
		case "comment.commentAdd": return commentAdd(p);
		case "comment.reCommentAdd": return reCommentAdd(p);
		case "comment.memberCommentList": return memberComments(p);
		case "diary.movieDiaryList":
		case "movieDiaryList": return diaryList(p);
		case "diary.diaryDetail": return diaryDetail(p);
		case "diary.addFlower": return flower(p, "diary", "diaryid");
		case "picture.pictureList": return pictureList(p);
		case "news.newsList": return newsList(p);
		case "news.newsDetail": return newsDetail(p);
		case "playItem.openDateList": return openDates(p);
		case "playItem.midnightOpiList": return midnightPlays(p);
		case "playItem.mpiDetail": return mpiDetail(p);
		case "playItem.opiDetail": return api.member(p) == null ? Api.NOT_LOGGED_IN : api.seatInfo(p);
		case "cinema.cinemaDetail": return cinemaDetail(p);
		case "cinema.ticketHelp": return ticketHelp(p);
		case "cinema.cinemaListByMy": return myCinemas(p);
		case "member.isCollection": return collection(p, 0);
		case "member.addCollection": return collection(p, 1);
		case "member.cancelCollection": return collection(p, -1);
		case "member.otherMemberInfo": return otherMember(p);
		case "activity.getMovieActivityDetail": return activityDetail(p);
		case "phoneActivity.phoneActivityList": return phoneActivities(p);
		case "phoneActivity.phoneActivityDetail": return phoneActivityDetail(p);
		case "app.otherAppList": return otherApps(p);
		case "app.addComplain": return addComplain(p);
		default: return null;
		}
	}

	// ---------------------------------------------------------------- helpers

	static final String NO_MOVIE = Xml.error("4101", "影片不存在");
	static final String NO_CINEMA = Xml.error("4006", "影院不存在");
	static final String NO_ITEM = Xml.error("4103", "内容不存在");
	static final String NO_BODY = Xml.error("4104", "内容不能为空");

	/** Date-only values of the data set get a time, as the handlers parse "yyyy-MM-dd HH:mm:ss". */
	static String time(String v) {
		return v != null && v.length() == 10 ? v + " 00:00:00" : v;
	}

	static String now() {
		return new SimpleDateFormat(TIME).format(new Date());
	}

	private String nextId(String table, String field) {
		int max = 0;
		for (Map<String, String> r : d.table(table)) {
			max = Math.max(max, Api.num(r.get(field), 0));
		}
		return String.valueOf(max + 1);
	}

	/** The record a tag/relatedid pair points at, for the tags whose table is known; else null. */
	private Map<String, String> related(String tag, String id) {
		if ("movie".equals(tag)) {
			return d.find("movie", "movieid", id);
		} else if ("cinema".equals(tag)) {
			return d.find("cinema", "cinemaid", id);
		} else if ("activity".equals(tag)) {
			return d.find("activity", "activityid", id);
		} else if ("news".equals(tag)) {
			return d.find("news", "newsid", id);
		} else if ("member".equals(tag)) {
			return d.find("member", "memberid", id);
		}
		return null;
	}

	private static String or(Map<String, String> r, String k, String def) {
		String v = r == null ? null : r.get(k);
		return v == null || v.isEmpty() ? def : v;
	}

	/** Newest first by addtime, then by the larger id. */
	private static Comparator<Map<String, String>> newest(final String idField) {
		return new Comparator<Map<String, String>>() {
			public int compare(Map<String, String> a, Map<String, String> b) {
				int c = time(b.get("addtime")).compareTo(time(a.get("addtime")));
				return c != 0 ? c : Api.num(b.get(idField), 0) - Api.num(a.get(idField), 0);
			}
		};
	}

	private boolean collected(Map<String, String> m, String tag, String relatedid) {
		return m != null && collectionOf(m, tag, relatedid) != null;
	}

	private Map<String, String> collectionOf(Map<String, String> m, String tag, String relatedid) {
		for (Map<String, String> c : d.table("collection")) {
			if (m.get("memberid").equals(c.get("memberid")) && tag.equals(c.get("tag")) && relatedid.equals(c.get("relatedid"))) {
				return c;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- movies

	/** MovieDetailHandler2 (FP 2): data/movie/... with pictureList/picture/smallpic, picpath. */
	String movieDetail(Map<String, String> p) {
		Map<String, String> m = d.find("movie", "movieid", Api.get(p, "movieid"));
		if (m == null) {
			return NO_MOVIE;
		}
		boolean book = false;
		for (Map<String, String> pl : api.plays(Api.get(p, "citycode"), "", m.get("movieid"), "")) {
			book |= "1".equals(d.find("cinema", "cinemaid", pl.get("cinemaid")).get("booking"));
		}
		List<Map<String, String>> diaries = diariesOf(m.get("movieid"));
		Xml x = new Xml().open("data").open("movie").el("movieid", m.get("movieid")).el("moviename", m.get("moviename"))
				.el("englishname", m.get("englishname")).el("language", m.get("language")).el("generalmark", m.get("generalmark"))
				.el("type", m.get("type")).el("state", m.get("region")).el("director", m.get("director"))
				.el("actors", m.get("actors")).el("length", m.get("length")).el("content", m.get("content"))
				.el("logo", api.url(m.get("logo"))).el("isbook", book ? "1" : "0")
				.el("iscollect", collected(api.member(p), "movie", m.get("movieid")) ? "1" : "0")
				.el("releasedate", time(m.get("releasedate"))).el("videoid", m.get("videoid"))
				.el("diaryResult", diaries.isEmpty() ? "0" : "1").el("highlight", m.get("highlight"));
		if (!diaries.isEmpty()) {
			x.el("diaryContent", diaries.get(0).get("summary"));
		}
		x.open("pictureList");
		for (Map<String, String> pic : picturesOf("movie", m.get("movieid"))) {
			x.open("picture").el("smallpic", api.url(pic.get("picpath"))).el("picpath", api.url(pic.get("picpath"))).close("picture");
		}
		return x.close("pictureList").close("movie").close("data").toString();
	}

	/** MovieTicketFeedHandler (FP 46): data/videoList/video/videoid, movieid, img, paged. */
	String videoList(Map<String, String> p) {
		String movieid = Api.get(p, "movieid");
		if (d.find("movie", "movieid", movieid) == null) {
			return NO_MOVIE;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> v : d.table("video")) {
			if (movieid.equals(v.get("movieid"))) {
				list.add(v);
			}
		}
		Xml x = new Xml().open("data").open("videoList");
		for (Map<String, String> v : Api.page(list, p)) {
			x.open("video").el("videoid", v.get("videoid")).el("movieid", v.get("movieid")).el("img", api.url(v.get("img"))).close("video");
		}
		return x.close("videoList").close("data").toString();
	}

	/**
	 * MarkFeedHandler (FP 52): the marks given with the movie's walas in five bands
	 * (name, value = top of the band, percent of all marks; pointY/pointN = marks by members who
	 * bought / did not buy a ticket, percenY/percenN = their share of those groups).
	 */
	String markDetail(Map<String, String> p) {
		String movieid = Api.get(p, "movieid");
		if (d.find("movie", "movieid", movieid) == null) {
			return NO_MOVIE;
		}
		int[] buy = new int[5];
		int[] nobuy = new int[5];
		int buyers = 0;
		int others = 0;
		for (Map<String, String> c : d.table("comment")) {
			int mark = Api.num(or(c, "generalmark", ""), 0);
			if (!"movie".equals(c.get("tag")) || !movieid.equals(c.get("relatedid")) || mark < 1 || mark > 10) {
				continue;
			}
			int band = (10 - mark) / 2;
			if ("1".equals(c.get("isbuy"))) {
				buy[band]++;
				buyers++;
			} else {
				nobuy[band]++;
				others++;
			}
		}
		int total = buyers + others;
		Xml x = new Xml().open("data").open("markList");
		for (int i = 0; i < 5; i++) {
			int top = 10 - 2 * i;
			x.open("mark").el("name", (top - 1) + "-" + top + "分").el("value", String.valueOf(top))
					.el("percent", String.valueOf(total == 0 ? 0 : (buy[i] + nobuy[i]) * 100 / total))
					.el("pointY", String.valueOf(buy[i])).el("pointN", String.valueOf(nobuy[i]))
					.el("percenY", String.valueOf(buyers == 0 ? 0 : buy[i] * 100 / buyers))
					.el("percenN", String.valueOf(others == 0 ? 0 : nobuy[i] * 100 / others)).close("mark");
		}
		return x.close("markList").close("data").toString();
	}

	/** MovieFeedHandler (FP 17) element of one movie; playtimes = the times of the plays given. */
	private void movie(Xml x, Map<String, String> m, List<Map<String, String>> plays) {
		Set<String> times = new TreeSet<String>();
		for (Map<String, String> pl : plays) {
			times.add(pl.get("time"));
		}
		StringBuilder pt = new StringBuilder();
		for (String t : times) {
			pt.append(pt.length() > 0 ? "," : "").append(t);
		}
		x.open("movie").el("movieid", m.get("movieid")).el("moviename", m.get("moviename"))
				.el("generalmark", m.get("generalmark")).el("director", m.get("director")).el("actors", m.get("actors"))
				.el("length", m.get("length")).el("logo", api.url(m.get("logo"))).el("boughtcount", m.get("boughtcount"))
				.el("gcedition", m.get("gcedition")).el("highlight", m.get("highlight")).el("playtimes", pt)
				.el("language", m.get("language")).el("state", m.get("region")).el("type", m.get("type"))
				.el("releasedate", time(m.get("releasedate"))).close("movie");
	}

	/**
	 * Movies with plays in a cinema (FP 17). getMovieByCinemaid: from today on, playtimes of each
	 * movie's first day, paged; getMovieAndMpiList: on playdate (default today).
	 */
	String moviesOfCinema(Map<String, String> p, boolean onDate) {
		String cinemaid = Api.get(p, "cinemaid");
		if (d.find("cinema", "cinemaid", cinemaid) == null) {
			return NO_CINEMA;
		}
		String date = onDate ? (Api.get(p, "playdate").isEmpty() ? d.today() : Api.get(p, "playdate")) : "";
		List<Map<String, String>> movies = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> plays = new ArrayList<List<Map<String, String>>>();
		for (Map<String, String> m : d.table("movie")) {
			List<Map<String, String>> pl = api.plays("", cinemaid, m.get("movieid"), date);
			if (pl.isEmpty()) {
				continue;
			}
			String first = null;
			for (Map<String, String> one : pl) {
				first = first == null || one.get("day").compareTo(first) < 0 ? one.get("day") : first;
			}
			movies.add(m);
			plays.add(api.plays("", cinemaid, m.get("movieid"), first));
		}
		Xml x = new Xml().open("data").open("movieList");
		int from = Math.max(0, Api.num(Api.get(p, "from"), 0));
		List<Map<String, String>> page = Api.page(movies, p);
		for (int i = 0; i < page.size(); i++) {
			movie(x, page.get(i), plays.get(from + i));
		}
		return x.close("movieList").close("data").toString();
	}

	/** The movies the logged-in member collected, as cinemaListByMy lists the cinemas (FP 17). */
	String myMovies(Map<String, String> p) {
		Map<String, String> me = api.member(p);
		if (me == null) {
			return Api.NOT_LOGGED_IN;
		}
		List<Map<String, String>> movies = new ArrayList<Map<String, String>>();
		for (Map<String, String> col : d.table("collection")) {
			Map<String, String> m = d.find("movie", "movieid", col.get("relatedid"));
			if ("movie".equals(col.get("tag")) && me.get("memberid").equals(col.get("memberid")) && m != null) {
				movies.add(m);
			}
		}
		Xml x = new Xml().open("data").open("movieList");
		for (Map<String, String> m : Api.page(movies, p)) {
			movie(x, m, api.plays(Api.get(p, "citycode"), "", m.get("movieid"), d.today()));
		}
		return x.close("movieList").close("data").toString();
	}

	/** The movies of a comma list of ids, in that order; unknown ids are left out (FP 17). */
	String moviesByIds(Map<String, String> p) {
		Xml x = new Xml().open("data").open("movieList");
		int n = 0;
		for (String id : Api.get(p, "movieids").split(",")) {
			Map<String, String> m = d.find("movie", "movieid", id.trim());
			if (m != null) {
				movie(x, m, api.plays(Api.get(p, "citycode"), "", m.get("movieid"), d.today()));
				n++;
			}
		}
		return n == 0 ? NO_MOVIE : x.close("movieList").close("data").toString();
	}

	// ---------------------------------------------------------------- walas (comments), replies

	/** CommentHandler (FP 6) element of one wala. */
	private void comment(Xml x, Map<String, String> c) {
		Map<String, String> author = d.find("member", "memberid", c.get("memberid"));
		x.open("comment").el("commentid", c.get("commentid")).el("body", c.get("body")).el("memberid", c.get("memberid"))
				.el("nickname", c.get("nickname")).el("tag", c.get("tag")).el("relatedid", c.get("relatedid"))
				.el("headpic", api.url(or(author, "headpic", ""))).el("isbuy", or(c, "isbuy", "0"))
				.el("addtime", time(c.get("addtime"))).el("replycount", c.get("replycount"))
				.el("transfercount", or(c, "transfercount", "0")).el("generalmark", or(c, "generalmark", ""));
		if (c.get("picture") != null) {
			x.el("picture", api.url(c.get("picture"))).el("smallpicture", api.url(c.get("picture")));
		}
		Map<String, String> t = d.find("comment", "commentid", c.get("transferid"));
		if (t != null) {
			Map<String, String> tm = d.find("member", "memberid", t.get("memberid"));
			x.el("transferid", t.get("commentid")).el("transfermemberid", t.get("memberid"))
					.el("transfernickname", t.get("nickname")).el("transferbody", t.get("body"))
					.el("transferlogo", api.url(or(tm, "headpic", "")));
		}
		x.el("flowernum", or(c, "flowernum", "0")).close("comment");
	}

	private String comments(List<Map<String, String>> list, Map<String, String> p) {
		Xml x = new Xml().open("data").open("commentList");
		for (Map<String, String> c : Api.page(list, p)) {
			comment(x, c);
		}
		return x.close("commentList").close("data").toString();
	}

	/**
	 * Walas about one movie, cinema, activity, news item or member (tag + relatedid), newest first
	 * or, with type "hot", most flowers first; paged.
	 */
	String commentList(Map<String, String> p) {
		String tag = Api.get(p, "tag");
		String id = Api.get(p, "relatedid");
		if (tag.isEmpty() || id.isEmpty()) {
			return Xml.error("4102", "缺少参数");
		}
		if (related(tag, id) == null) {
			return NO_ITEM;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : d.table("comment")) {
			if (tag.equals(c.get("tag")) && id.equals(c.get("relatedid"))) {
				list.add(c);
			}
		}
		Collections.sort(list, newest("commentid"));
		if ("hot".equals(Api.get(p, "type"))) {
			Collections.sort(list, new Comparator<Map<String, String>>() {
				public int compare(Map<String, String> a, Map<String, String> b) {
					return Api.num(or(b, "flowernum", "0"), 0) - Api.num(or(a, "flowernum", "0"), 0);
				}
			});
		}
		return comments(list, p);
	}

	/** One wala (FP 6). */
	String commentDetail(Map<String, String> p) {
		Map<String, String> c = d.find("comment", "commentid", Api.get(p, "commentid"));
		if (c == null) {
			return NO_ITEM;
		}
		Xml x = new Xml().open("data");
		comment(x, c);
		return x.close("data").toString();
	}

	/** The walas of one member, newest first, optionally of some tags (comma list); paged (FP 6). */
	String memberComments(Map<String, String> p) {
		String memberid = Api.get(p, "memberid");
		if (d.find("member", "memberid", memberid) == null) {
			return Xml.error("4002", "用户不存在");
		}
		String tags = "," + Api.get(p, "tags") + ",";
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : d.table("comment")) {
			if (memberid.equals(c.get("memberid")) && (",,".equals(tags) || tags.contains("," + c.get("tag") + ","))) {
				list.add(c);
			}
		}
		Collections.sort(list, newest("commentid"));
		return comments(list, p);
	}

	/** ReCommentFeedHandler (FP 15): data/reCommentList/recomment/..., newest first, paged. */
	String replyList(Map<String, String> p) {
		Map<String, String> c = d.find("comment", "commentid", Api.get(p, "commentid"));
		if (c == null) {
			return NO_ITEM;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : d.table("reply")) {
			if (c.get("commentid").equals(r.get("commentid"))) {
				list.add(r);
			}
		}
		Collections.sort(list, newest("replyid"));
		Xml x = new Xml().open("data").open("reCommentList");
		for (Map<String, String> r : Api.page(list, p)) {
			Map<String, String> author = d.find("member", "memberid", r.get("memberid"));
			x.open("recomment").el("recommentid", r.get("replyid")).el("commentid", r.get("commentid"))
					.el("commentbody", c.get("body")).el("body", r.get("body")).el("memberid", r.get("memberid"))
					.el("nickname", r.get("nickname")).el("logo", api.url(or(author, "headpic", "")))
					.el("addtime", time(r.get("addtime"))).close("recomment");
		}
		return x.close("reCommentList").close("data").toString();
	}

	/** StatisticParser (FP 4): a flower for a wala or diary, once per member; result "success". */
	String flower(Map<String, String> p, String table, String idField) {
		Map<String, String> me = api.member(p);
		if (me == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> r = d.find(table, idField, Api.get(p, idField));
		if (r == null) {
			return NO_ITEM;
		}
		if (!flowers.add(table + "/" + me.get("memberid") + "/" + r.get(idField))) {
			return Xml.error("4105", "不能重复操作");
		}
		r.put("flowernum", String.valueOf(Api.num(or(r, "flowernum", "0"), 0) + 1));
		return Xml.ok("success");
	}

	/**
	 * A new wala of the logged-in member about tag/relatedid, or a forward of transferid; movie and
	 * cinema walas may carry a mark 1-10 (markvalue). Answers the new commentid (FP 4).
	 */
	String commentAdd(Map<String, String> p) {
		Map<String, String> me = api.member(p);
		if (me == null) {
			return Api.NOT_LOGGED_IN;
		}
		String tag = Api.get(p, "tag");
		String id = Api.get(p, "relatedid");
		String body = Api.get(p, "body");
		if (body.isEmpty()) {
			return NO_BODY;
		}
		Map<String, String> t = null;
		if (!Api.get(p, "transferid").isEmpty()) {
			t = d.find("comment", "commentid", Api.get(p, "transferid"));
			if (t == null) {
				return NO_ITEM;
			}
		}
		// a forward from a wala's screen is tagged "topic" and names the wala's parent item
		if (tag.isEmpty() || (related(tag, id) == null && !("topic".equals(tag) && t != null))) {
			return NO_ITEM;
		}
		String mark = Api.get(p, "markvalue");
		if (!mark.isEmpty() && (Api.num(mark, 0) < 1 || Api.num(mark, 0) > 10)) {
			return Xml.error("4108", "评分应为1到10分");
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("commentid", nextId("comment", "commentid"));
		c.put("tag", tag);
		c.put("relatedid", id);
		c.put("memberid", me.get("memberid"));
		c.put("nickname", me.get("nickname"));
		c.put("body", body);
		c.put("addtime", now());
		c.put("flowernum", "0");
		c.put("replycount", "0");
		c.put("generalmark", mark);
		if (!Api.get(p, "pic").isEmpty()) {
			c.put("picture", "/img/wala" + c.get("commentid") + ".jpg");
		}
		if (t != null) {
			c.put("transferid", t.get("commentid"));
			t.put("transfercount", String.valueOf(Api.num(or(t, "transfercount", "0"), 0) + 1));
		}
		d.table("comment").add(c);
		return Xml.ok(c.get("commentid"));
	}

	/** A reply of the logged-in member to a wala (replyid: the reply answered, if any); answers the new id (FP 4). */
	String reCommentAdd(Map<String, String> p) {
		Map<String, String> me = api.member(p);
		if (me == null) {
			return Api.NOT_LOGGED_IN;
		}
		Map<String, String> c = d.find("comment", "commentid", Api.get(p, "commentid"));
		String to = Api.get(p, "replyid");
		if (c == null || (!to.isEmpty() && !to.equals(c.get("commentid")) && d.find("reply", "replyid", to) == null)) {
			return NO_ITEM;
		}
		if (Api.get(p, "body").isEmpty()) {
			return NO_BODY;
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("replyid", nextId("reply", "replyid"));
		r.put("commentid", c.get("commentid"));
		r.put("memberid", me.get("memberid"));
		r.put("nickname", me.get("nickname"));
		r.put("body", Api.get(p, "body"));
		r.put("addtime", now());
		r.put("replyto", to);
		d.table("reply").add(r);
		c.put("replycount", String.valueOf(Api.num(c.get("replycount"), 0) + 1));
		return Xml.ok(r.get("replyid"));
	}

	// ---------------------------------------------------------------- diaries (long reviews)

	private List<Map<String, String>> diariesOf(String movieid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : d.table("diary")) {
			if (movieid.equals(r.get("movieid"))) {
				list.add(r);
			}
		}
		Collections.sort(list, newest("diaryid"));
		return list;
	}

	/** LongCommentHandler (FP 44) element of one diary. */
	private void diary(Xml x, Map<String, String> r) {
		Map<String, String> author = d.find("member", "memberid", r.get("memberid"));
		x.open("diary").el("diaryid", r.get("diaryid")).el("subject", r.get("subject")).el("summary", r.get("summary"))
				.el("content", r.get("content")).el("addtime", time(r.get("addtime"))).el("memberid", r.get("memberid"))
				.el("membername", r.get("nickname")).el("nickname", r.get("nickname"))
				.el("headpic", api.url(or(author, "headpic", ""))).el("flowernum", or(r, "flowernum", "0"))
				.el("isbuy", or(r, "isbuy", "0")).close("diary");
	}

	/** The long reviews of a movie (mid), newest first, paged (FP 44). */
	String diaryList(Map<String, String> p) {
		String mid = Api.get(p, "mid");
		if (d.find("movie", "movieid", mid) == null) {
			return NO_MOVIE;
		}
		Xml x = new Xml().open("data").open("diaryList");
		for (Map<String, String> r : Api.page(diariesOf(mid), p)) {
			diary(x, r);
		}
		return x.close("diaryList").close("data").toString();
	}

	String diaryDetail(Map<String, String> p) {
		Map<String, String> r = d.find("diary", "diaryid", Api.get(p, "diaryid"));
		if (r == null) {
			return NO_ITEM;
		}
		Xml x = new Xml().open("data");
		diary(x, r);
		return x.close("data").toString();
	}

	// ---------------------------------------------------------------- pictures, news

	private List<Map<String, String>> picturesOf(String tag, String id) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> pic : d.table("picture")) {
			if (tag.equals(pic.get("tag")) && id.equals(pic.get("relatedid"))) {
				list.add(pic);
			}
		}
		return list;
	}

	/** PictureListFeedHandler (FP 45): data/pictureList/picture/id, pictureUrl of tag/relatedid, paged. */
	String pictureList(Map<String, String> p) {
		String tag = Api.get(p, "tag");
		String id = Api.get(p, "relatedid");
		if (related(tag, id) == null) {
			return NO_ITEM;
		}
		Xml x = new Xml().open("data").open("pictureList");
		for (Map<String, String> pic : Api.page(picturesOf(tag, id), p)) {
			x.open("picture").el("id", pic.get("id")).el("pictureUrl", api.url(pic.get("picpath"))).close("picture");
		}
		return x.close("pictureList").close("data").toString();
	}

	/** GoodsListFeedHandler (FP 50) element of one news item; the detail adds content and counts the view. */
	private void news(Xml x, Map<String, String> n, boolean detail) {
		x.open("news").el("id", n.get("newsid")).el("logo", api.url(n.get("logo"))).el("smalllogo", api.url(n.get("logo")))
				.el("title", n.get("title")).el("summary", n.get("summary")).el("category", "movie")
				.el("categoryid", n.get("movieid")).el("tag", "movie").el("relatedid", n.get("movieid"))
				.el("addtime", time(n.get("addtime"))).el("citycode", n.get("citycode"))
				.el("clickedtimes", or(n, "clickedtimes", "0")).el("linksource", n.get("linksource"));
		if (detail) {
			x.el("content", n.get("content"));
		}
		x.close("news");
	}

	/** News of a movie (category "movie", categoryid) or all news, newest first, paged (FP 50). */
	String newsList(Map<String, String> p) {
		String movieid = Api.get(p, "categoryid");
		if (!movieid.isEmpty() && d.find("movie", "movieid", movieid) == null) {
			return NO_MOVIE;
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> n : d.table("news")) {
			if (movieid.isEmpty() || movieid.equals(n.get("movieid"))) {
				list.add(n);
			}
		}
		Collections.sort(list, newest("newsid"));
		Xml x = new Xml().open("data").open("newsList");
		for (Map<String, String> n : Api.page(list, p)) {
			news(x, n, false);
		}
		return x.close("newsList").close("data").toString();
	}

	String newsDetail(Map<String, String> p) {
		Map<String, String> n = d.find("news", "newsid", Api.get(p, "newsid"));
		if (n == null) {
			return NO_ITEM;
		}
		n.put("clickedtimes", String.valueOf(Api.num(or(n, "clickedtimes", "0"), 0) + 1));
		Xml x = new Xml().open("data");
		news(x, n, true);
		return x.close("data").toString();
	}

	// ---------------------------------------------------------------- showtimes

	/** PayResultFeedHandler (FP 13): data/opendateList/opendate, the days from today with plays of the city / cinema / movie. */
	String openDates(Map<String, String> p) {
		String cinemaid = Api.get(p, "cinemaid");
		String movieid = Api.get(p, "movieid");
		if (!cinemaid.isEmpty() && d.find("cinema", "cinemaid", cinemaid) == null) {
			return NO_CINEMA;
		}
		if (!movieid.isEmpty() && d.find("movie", "movieid", movieid) == null) {
			return NO_MOVIE;
		}
		Set<String> days = new TreeSet<String>();
		for (Map<String, String> pl : api.plays(Api.get(p, "citycode"), cinemaid, movieid, "")) {
			days.add(pl.get("day"));
		}
		Xml x = new Xml().open("data").open("opendateList");
		for (String day : days) {
			x.el("opendate", day);
		}
		return x.close("opendateList").close("data").toString();
	}

	/** PlayFeedHandler (FP 12): the plays of a cinema and movie after midnight of playdate (before 06:00 the next day). */
	String midnightPlays(Map<String, String> p) {
		if (d.find("cinema", "cinemaid", Api.get(p, "cinemaid")) == null) {
			return NO_CINEMA;
		}
		String date = Api.get(p, "playdate");
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat(StubData.DAY).parse(date));
			c.add(Calendar.DAY_OF_MONTH, 1);
			date = new SimpleDateFormat(StubData.DAY).format(c.getTime());
		} catch (Exception e) {
			return Xml.error("4109", "日期格式错误");
		}
		Xml x = new Xml().open("data").open("playItemList");
		for (Map<String, String> pl : api.plays("", Api.get(p, "cinemaid"), Api.get(p, "movieid"), date)) {
			if (pl.get("time").compareTo("06:00") >= 0) {
				continue;
			}
			api.playItem(x, pl);
		}
		return x.close("playItemList").close("data").toString();
	}

	static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** PlayItemFeedHandler (FP 49): data/playItem/... of one play (mpid). */
	String mpiDetail(Map<String, String> p) {
		Map<String, String> pl = d.find("play", "mpid", Api.get(p, "mpid"));
		if (pl == null) {
			return Xml.error("4007", "场次不存在");
		}
		Map<String, String> m = d.find("movie", "movieid", pl.get("movieid"));
		Map<String, String> c = d.find("cinema", "cinemaid", pl.get("cinemaid"));
		String week = "";
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new SimpleDateFormat(StubData.DAY).parse(pl.get("day")));
			week = WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (Exception e) {
			// a day that is not a date has no weekday
		}
		return new Xml().open("data").open("playItem").el("id", pl.get("mpid")).el("playtime", pl.get("time"))
				.el("language", pl.get("language")).el("playroom", pl.get("roomname")).el("price", pl.get("price"))
				.el("gewaprice", pl.get("gewaprice")).el("seatStatus", api.free(pl) > 0 ? "1" : "0")
				.el("edittion", pl.get("edition")).el("length", m.get("length")).el("cinemaname", c.get("cinemaname"))
				.el("moviename", m.get("moviename")).el("playweek", week).el("playdate", pl.get("day"))
				.el("ticketstatus", "1".equals(c.get("booking")) && pl.get("day").compareTo(d.today()) >= 0 ? "1" : "0")
				.close("playItem").close("data").toString();
	}

	// ---------------------------------------------------------------- cinemas

	/** CinemaDetailHandler (FP 11): data/cinema/..., with iscollect for the logged-in member. */
	String cinemaDetail(Map<String, String> p) {
		Map<String, String> c = d.find("cinema", "cinemaid", Api.get(p, "cinemaid"));
		if (c == null) {
			return NO_CINEMA;
		}
		Map<String, String> info = d.find("cinemainfo", "cinemaid", c.get("cinemaid"));
		List<Map<String, String>> pics = picturesOf("cinema", c.get("cinemaid"));
		return new Xml().open("data").open("cinema").el("cinemaid", c.get("cinemaid")).el("cinemaname", c.get("cinemaname"))
				.el("generalmark", c.get("generalmark")).el("address", c.get("address")).el("pointx", c.get("pointx"))
				.el("pointy", c.get("pointy")).el("booking", c.get("booking")).el("transport", c.get("transport"))
				.el("logo", api.url(c.get("logo"))).el("feature", or(info, "feature", c.get("content")))
				.el("contactphone", c.get("telephone"))
				.el("iscollect", collected(api.member(p), "cinema", c.get("cinemaid")) ? "1" : "0")
				.el("otherinfo", or(info, "otherinfo", "{}")).el("diaryid", or(info, "diaryid", ""))
				.el("isrefund", or(info, "isrefund", "0")).el("characteristic", or(info, "characteristic", ""))
				.el("linename", or(info, "linename", "")).el("stationname", or(info, "stationname", ""))
				.el("exitnumber", or(info, "exitnumber", "")).el("popcorn", c.get("popcorn"))
				.el("cinemapicture", pics.isEmpty() ? "" : api.url(pics.get(0).get("picpath")))
				.close("cinema").close("data").toString();
	}

	/** TicketHelperHandler (FP 36): data/result = the ticket machine help of diaryid. */
	String ticketHelp(Map<String, String> p) {
		Map<String, String> h = d.find("tickethelp", "diaryid", Api.get(p, "diaryid"));
		return h == null ? NO_ITEM : Xml.ok(h.get("content"));
	}

	/** CinemaListHandler (FP 7): the cinemas the logged-in member collected, of the city if given; paged. */
	String myCinemas(Map<String, String> p) {
		Map<String, String> me = api.member(p);
		if (me == null) {
			return Api.NOT_LOGGED_IN;
		}
		String citycode = Api.get(p, "citycode");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> col : d.table("collection")) {
			Map<String, String> c = d.find("cinema", "cinemaid", col.get("relatedid"));
			if ("cinema".equals(col.get("tag")) && me.get("memberid").equals(col.get("memberid")) && c != null
					&& (citycode.isEmpty() || citycode.equals(c.get("citycode")))) {
				list.add(c);
			}
		}
		Xml x = new Xml().open("data").open("cinemaList");
		for (Map<String, String> c : Api.page(list, p)) {
			List<Map<String, String>> pl = api.plays("", c.get("cinemaid"), "", "");
			Set<String> movies = new HashSet<String>();
			for (Map<String, String> one : pl) {
				movies.add(one.get("movieid"));
			}
			x.open("cinema").el("cinemaid", c.get("cinemaid")).el("cinemaname", c.get("cinemaname"))
					.el("generalmark", c.get("generalmark")).el("address", c.get("address"))
					.el("pointx", c.get("pointx")).el("pointy", c.get("pointy")).el("booking", c.get("booking"))
					.el("transport", c.get("transport")).el("logo", api.url(c.get("logo")))
					.el("clickedtimes", c.get("clickedtimes")).el("priceinfo", c.get("priceinfo"))
					.el("playitemcount", String.valueOf(pl.size())).el("playmoviecount", String.valueOf(movies.size()))
					.el("popcorn", c.get("popcorn")).el("countdes", c.get("countdes")).close("cinema");
		}
		return x.close("cinemaList").close("data").toString();
	}

	// ---------------------------------------------------------------- collections, follows, members

	/**
	 * StatisticParser (FP 4) on the logged-in member's collections (tag movie / cinema / activity,
	 * or member = follow): op 0 asks (result "1" / "0"), 1 adds, -1 cancels (result "success").
	 */
	String collection(Map<String, String> p, int op) {
		Map<String, String> me = api.member(p);
		if (me == null) {
			return Api.NOT_LOGGED_IN;
		}
		String tag = Api.get(p, "tag");
		String id = Api.get(p, "relatedid");
		if (related(tag, id) == null || "news".equals(tag)) {
			return NO_ITEM;
		}
		Map<String, String> col = collectionOf(me, tag, id);
		if (op == 0) {
			return Xml.ok(col != null ? "1" : "0");
		}
		if (op > 0) {
			if ("member".equals(tag) && id.equals(me.get("memberid"))) {
				return Xml.error("4107", "不能关注自己");
			}
			if (col != null) {
				return Xml.error("4106", "已经收藏过了");
			}
			col = new LinkedHashMap<String, String>();
			col.put("memberid", me.get("memberid"));
			col.put("tag", tag);
			col.put("relatedid", id);
			d.table("collection").add(col);
		} else {
			if (col == null) {
				return Xml.error("4106", "尚未收藏");
			}
			d.table("collection").remove(col);
		}
		return Xml.ok("success");
	}

	/** MemberHandler (FP 29): the public part of another member; iscollect = the logged-in member follows them. */
	String otherMember(Map<String, String> p) {
		Map<String, String> m = d.find("member", "memberid", Api.get(p, "memberid"));
		if (m == null) {
			return Xml.error("4002", "用户不存在");
		}
		return new Xml().open("data").el("memberid", m.get("memberid")).el("nickname", m.get("nickname"))
				.el("sex", m.get("sex")).el("sign", m.get("sign")).el("headpic", api.url(m.get("headpic")))
				.el("position", m.get("position"))
				.el("iscollect", collected(api.member(p), "member", m.get("memberid")) ? "1" : "0")
				.close("data").toString();
	}

	// ---------------------------------------------------------------- activities

	/** HotActFeedHandler (FP 48): data/activity/... of activityid; each view counts a click. */
	String activityDetail(Map<String, String> p) {
		Map<String, String> a = d.find("activity", "activityid", Api.get(p, "activityid"));
		if (a == null) {
			return NO_ITEM;
		}
		a.put("clickedtimes", String.valueOf(Api.num(a.get("clickedtimes"), 0) + 1));
		return new Xml().open("data").open("activity").el("activityid", a.get("activityid")).el("title", a.get("title"))
				.el("content", a.get("contentdetail")).el("startdate", a.get("startdate")).el("starttime", a.get("starttime"))
				.el("enddate", a.get("enddate")).el("endtime", a.get("endtime")).el("address", a.get("address"))
				.el("clickedtimes", a.get("clickedtimes")).el("logo", api.url(a.get("logo")))
				.el("fromtime", a.get("startdate") + " " + a.get("starttime") + ":00")
				.el("duetime", a.get("enddate") + " " + a.get("endtime") + ":00")
				.el("collectedtimes", a.get("collectedtimes")).el("membercount", a.get("membercount"))
				.el("signtype", a.get("signtype")).close("activity").close("data").toString();
	}

	/** MovieActivityListHandler (FP 38): data/phoneActivityList/phoneActivity/id, title, logo, summary; running ones of the city, paged. */
	String phoneActivities(Map<String, String> p) {
		String citycode = Api.get(p, "citycode");
		if (api.city(citycode) == null) {
			return Xml.error("4005", "城市不存在");
		}
		citycode = api.city(citycode).get("citycode");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : d.table("phoneActivity")) {
			if (citycode.equals(a.get("citycode")) && a.get("enddate").compareTo(d.today()) >= 0) {
				list.add(a);
			}
		}
		Xml x = new Xml().open("data").open("phoneActivityList");
		for (Map<String, String> a : Api.page(list, p)) {
			x.open("phoneActivity").el("id", a.get("id")).el("title", a.get("title")).el("logo", api.url(a.get("logo")))
					.el("summary", a.get("summary")).close("phoneActivity");
		}
		return x.close("phoneActivityList").close("data").toString();
	}

	/** AdvertDetailParser (FP 37): data/title, logo, starttime, endtime, address, type, content, opiList/opi/... (plays from today). */
	String phoneActivityDetail(Map<String, String> p) {
		Map<String, String> a = d.find("phoneActivity", "id", Api.get(p, "activityid"));
		if (a == null) {
			return NO_ITEM;
		}
		Xml x = new Xml().open("data").el("title", a.get("title")).el("logo", api.url(a.get("logo")))
				.el("starttime", a.get("startdate")).el("endtime", a.get("enddate")).el("address", a.get("address"))
				.el("type", a.get("type")).el("content", a.get("content")).open("opiList");
		for (String mpid : a.get("mpids").split(",")) {
			Map<String, String> pl = d.find("play", "mpid", mpid.trim());
			if (pl == null || pl.get("day").compareTo(d.today()) < 0) {
				continue;
			}
			Map<String, String> m = d.find("movie", "movieid", pl.get("movieid"));
			Map<String, String> c = d.find("cinema", "cinemaid", pl.get("cinemaid"));
			x.open("opi").el("mpid", pl.get("mpid")).el("movieid", m.get("movieid")).el("moviename", m.get("moviename"))
					.el("cinemaid", c.get("cinemaid")).el("cinemaname", c.get("cinemaname"))
					.el("playtime", pl.get("day") + " " + pl.get("time")).el("cinemaaddress", c.get("address"))
					.el("price", pl.get("price")).el("gewaprice", pl.get("gewaprice")).close("opi");
		}
		return x.close("opiList").close("data").toString();
	}

	// ---------------------------------------------------------------- app

	/** AppInfoParser (FP 34): data/appList/appinfo/name, logo, appsize, appversion, appdesc, appurl. */
	String otherApps(Map<String, String> p) {
		Xml x = new Xml().open("data").open("appList");
		for (Map<String, String> a : d.table("otherapp")) {
			x.open("appinfo").el("name", a.get("name")).el("logo", api.url(a.get("logo"))).el("appsize", a.get("appsize"))
					.el("appversion", a.get("appversion")).el("appdesc", a.get("appdesc")).el("appurl", api.url(a.get("appurl")))
					.close("appinfo");
		}
		return x.close("appList").close("data").toString();
	}

	/** Feed (ModelXmlParser, root data): keeps a complaint; a blank body or a malformed email is refused. */
	String addComplain(Map<String, String> p) {
		String email = Api.get(p, "email");
		if (Api.get(p, "body").isEmpty()) {
			return NO_BODY;
		}
		if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return Xml.error("4110", "邮箱格式不正确");
		}
		Map<String, String> c = new LinkedHashMap<String, String>();
		c.put("complaintid", nextId("complaint", "complaintid"));
		for (String k : new String[] { "tag", "email", "body", "phonetype", "mobileType", "osVersion", "appVersion" }) {
			c.put(k, Api.get(p, k));
		}
		c.put("addtime", now());
		d.table("complaint").add(c);
		return Xml.ok(c.get("complaintid"));
	}

	// ---------------------------------------------------------------- outside servers

	/**
	 * Trailer detail (YoukuVideoHandler, FP 20): document/results/status, duration and the
	 * streamPadMp4 url / totalseconds of the video vid; an unknown vid gets status "failed".
	 */
	String video(Map<String, String> p) {
		Map<String, String> v = d.find("video", "videoid", Api.get(p, "vid"));
		Xml x = new Xml().open("document").open("results");
		if (v == null) {
			return x.el("status", "failed").close("results").close("document").toString().replace(">\n<", "><");
		}
		int s = Api.num(v.get("seconds"), 0);
		return x.el("status", "success").el("duration", String.format("%02d:%02d", s / 60, s % 60))
				.open("streamPadMp4").el("url", api.url(v.get("stream"))).el("totalseconds", String.valueOf(s))
				.close("streamPadMp4").close("results").close("document").toString().replace(">\n<", "><");
	}

	/**
	 * Reverse geocoder JSON (AppLocationService reads result.addressComponent.city): the city of
	 * the cinema nearest to location "lat,lng", as "<name>市".
	 */
	String geocode(Map<String, String> p) {
		String[] ll = Api.get(p, "location").split(",");
		if (ll.length != 2 || Api.dbl(ll[0]) == 0 || Api.dbl(ll[1]) == 0) {
			return "{\"status\":\"INVALID_PARAMETERS\"}";
		}
		double lat = Api.dbl(ll[0]);
		double lng = Api.dbl(ll[1]);
		// Unlike a real reverse geocoder, which works out the place that contains the point, this
		// stub only picks the cinema nearest to the point and answers that cinema's city. Api.dist
		// is given the longitude before the latitude. With no cinemas, or when the nearest
		// cinema's citycode matches no city row, the answer is NO_RESULT.
		Map<String, String> near = null;
		for (Map<String, String> c : d.table("cinema")) {
			if (near == null || Api.dist(c, lng, lat) < Api.dist(near, lng, lat)) {
				near = c;
			}
		}
		Map<String, String> city = near == null ? null : d.find("city", "citycode", near.get("citycode"));
		if (city == null) {
			return "{\"status\":\"NO_RESULT\"}";
		}
		return "{\"status\":\"OK\",\"result\":{\"addressComponent\":{\"city\":\"" + city.get("cityname") + "市\"}}}";
	}
}
