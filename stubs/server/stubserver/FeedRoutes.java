// Stand-in for the app's backend (which we do not have): the feed ("动态" tab), its ad banner and the common-friend list.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The feed is made from what is stored, newest first, as the items DynamicUtil.resolveDynamicList
 * reads (keyed by feedType; 1xx are other people's doings, 2xx the signed-in user's own): posts
 * ("posts" of PostRoutes: 106 / 206), comments shared to the feed ("comments" with isShareToFeed
 * "1": 302), created circles ("circles" codeCreator, timeCreate: 101 / 201), created events
 * ("activities" codeCreator, timeCreate: 108 / 208), the people someone followed ("attentions":
 * 112) and the people the user's friends follow (104 recommendations). "All" holds the doings of
 * the user and of the people the user follows, "mine" the user's own posts, "my circles" the
 * posts in the circles the user is a member of. "All" also holds the posts shared by those people
 * ("shares" of PostRoutes with target "post": 105 / 205), the circles each followed person is a
 * member of but did not create (113; no join time is stored, so the card is dated by the newest
 * such circle's timeCreate), and, from anyone, the @ cards of the user: a post (401), a comment
 * on a post (402), an event comment (403, "comments" with idActivity) or a topic comment (404,
 * idSubject) naming the user after an "@" (as atList finds it); an @ card stands in for the
 * 106 / 302 of the same record. Ads are the records of "feedAds" {idAd, image, desc, type, url,
 * timestamp}; the newest one is shown.
 */
public class FeedRoutes implements Area {

	static final int PAGE = 10;
	static final String SAME_FRIENDS = "/sid/feedService/vid/sameFriendList";

	@Override
	public void register(Routes routes) {
		routes.add("/sid/feedService/vid/fourFeedList", true, this::feed);
		routes.add("/sid/circleService/vid/myCirclePosts", true, this::circlePosts);
		routes.add("/sid/feedService/vid/adImage", false, this::ad);
		routes.add(SAME_FRIENDS, true, this::sameFriends);
	}

	/**
	 * params: scope (1 all, 2 mine), timestamp (the item to page from; "0" = the newest), action
	 * ("more" = older than it, else newer). {list: [feed item]}
	 */
	private Object feed(Req r) throws Refuse {
		String me = r.userCode();
		String scope = r.param("scope", "1");
		Store s = r.store();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		if ("2".equals(scope)) {
			for (Map<String, Object> p : s.list("posts")) {
				if (me.equals(creator(p))) {
					items.add(postItem(s, p, me));
				}
			}
		} else if ("1".equals(scope)) {
			List<String> actors = followed(s, me);
			actors.add(me);
			for (Map<String, Object> p : s.list("posts")) {
				if (!me.equals(creator(p)) && names(s, text(p.get("titlePost")) + " " + text(p.get("contentPost")), me)) {
					Map<String, Object> m = postItem(s, p, me);
					m.put("feedType", 401);
					items.add(m);
				} else if (actors.contains(creator(p))) {
					items.add(postItem(s, p, me));
				}
			}
			for (Map<String, Object> c : s.list("comments")) {
				String who = text(c.get("codeUser"));
				boolean at = !me.equals(who) && names(s, text(c.get("commContent")), me);
				Map<String, Object> p = s.find("posts", "idPost", text(c.get("idPost")));
				Map<String, Object> event = s.find("activities", "idActivity", text(c.get("idActivity")));
				Map<String, Object> topic = s.find("subjects", "idSubject", text(c.get("idSubject")));
				if (p != null && at) {
					Map<String, Object> m = commentItem(s, c, p, me);
					m.put("feedType", 402);
					items.add(m);
				} else if (p != null && "1".equals(text(c.get("isShareToFeed"))) && actors.contains(who)) {
					items.add(commentItem(s, c, p, me));
				} else if (event != null && at) {
					items.add(atItem(s, c, 403, text(event.get("idActivity")), text(event.get("titleActivity"))));
				} else if (topic != null && at) {
					items.add(atItem(s, c, 404, text(topic.get("idSubject")), text(topic.get("subjectTitle"))));
				}
			}
			for (Map<String, Object> sh : s.list("shares")) {
				Map<String, Object> p = s.find("posts", "idPost", text(sh.get("id")));
				if (p != null && "post".equals(text(sh.get("target"))) && actors.contains(text(sh.get("codeUser")))) {
					items.add(shareItem(s, sh, p, me));
				}
			}
			for (Map<String, Object> c : s.list("circles")) {
				if (actors.contains(text(c.get("codeCreator")))) {
					items.add(circleItem(s, c, me));
				}
			}
			for (Map<String, Object> a : s.list("activities")) {
				if (actors.contains(text(a.get("codeCreator")))) {
					items.add(eventItem(s, a, me));
				}
			}
			for (String code : actors) {
				if (!code.equals(me)) {
					Map<String, Object> f = followItem(s, code);
					if (f != null) {
						items.add(f);
					}
					Map<String, Object> j = joinItem(s, code);
					if (j != null) {
						items.add(j);
					}
				}
			}
			items.addAll(recommendItems(s, me));
		} else {
			throw new Refuse("不支持的动态范围");
		}
		return listOf("list", page(items, r.param("timestamp", "0"), "more".equals(r.param("action"))));
	}

	/** params: timestamp, action ("more" = older, "pre" = newer). {postList: [feed item]} */
	private Object circlePosts(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.list("posts")) {
			Map<String, Object> c = s.find("circles", "idCircle", text(p.get("idCircle")));
			if (c != null && c.get("members") instanceof List && ((List<?>) c.get("members")).contains(me)) {
				items.add(postItem(s, p, me));
			}
		}
		return listOf("postList", page(items, r.param("timestamp", "0"), "more".equals(r.param("action"))));
	}

	// {image, desc, type, url}: the newest ad, or empty fields when there is none
	private Object ad(Req r) {
		Map<String, Object> newest = null;
		for (Map<String, Object> a : r.store().list("feedAds")) {
			if (newest == null || num(a.get("timestamp")) > num(newest.get("timestamp"))) {
				newest = a;
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String image = newest == null ? "" : text(newest.get("image"));
		m.put("image", image.startsWith("/") ? r.store().baseUrl() + image : image);
		for (String k : new String[] { "desc", "type", "url" }) {
			m.put(k, newest == null ? "" : text(newest.get(k)));
		}
		return m;
	}

	// param codeUser: the people the signed-in user follows who follow that user. {list: [user]}
	private Object sameFriends(Req r) throws Refuse {
		String me = r.userCode();
		String other = r.need("codeUser");
		if (r.store().user(other) == null) {
			throw new Refuse("该用户不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : common(r.store(), me, other)) {
			list.add(user(u));
		}
		return listOf("list", list);
	}

	// --- paging

	// Newest first; from "0" the newest page, else the page older (more) or newer than the anchor
	static List<Object> page(List<Map<String, Object>> items, String anchor, boolean older) {
		items.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		long t = num(anchor);
		List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : items) {
			long ts = num(m.get("timestamp"));
			if (t <= 0 || (older ? ts < t : ts > t)) {
				picked.add(m);
			}
		}
		// Newer than the anchor: the ones right after it, still newest first
		int from = t > 0 && !older ? Math.max(0, picked.size() - PAGE) : 0;
		return new ArrayList<Object>(picked.subList(from, Math.min(picked.size(), from + PAGE)));
	}

	// --- feed items, shared by every list of feed items

	/** A post as feedType 106 (someone else's) or 206 (the viewer's own). */
	static Map<String, Object> postItem(Store s, Map<String, Object> p, String viewer) {
		String code = creator(p);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedType", code.equals(viewer) ? 206 : 106);
		putCreator(m, s.user(code), code);
		m.put("timestamp", text(p.get("timestamp")));
		putPost(m, s, p, viewer);
		m.put("isTop", "1".equals(text(p.get("isTop"))) ? "1" : "0");
		m.put("isEssence", "1".equals(text(p.get("isEssence"))) ? "1" : "0");
		m.put("timeEssence", text(p.get("timeEssence")));
		m.put("timeLastspeak", text(p.get("timeLastspeak")));
		return m;
	}

	/** A comment on a post (feedType 302): the commenter heads it, the post is nested in it. */
	static Map<String, Object> commentItem(Store s, Map<String, Object> c, Map<String, Object> p, String viewer) {
		return nestItem(s, 302, text(c.get("codeUser")), text(c.get("timestamp")), text(c.get("commContent")), p, viewer);
	}

	/** A shared post: 105 (someone else's share) or 205 (the viewer's own), with the share's words. */
	static Map<String, Object> shareItem(Store s, Map<String, Object> sh, Map<String, Object> p, String viewer) {
		String code = text(sh.get("codeUser"));
		return nestItem(s, code.equals(viewer) ? 205 : 105, code, text(sh.get("timestamp")), text(sh.get("comments")), p, viewer);
	}

	// A post nested under the one who commented on or shared it, with what they wrote
	private static Map<String, Object> nestItem(Store s, int type, String code, String timestamp, String words,
			Map<String, Object> p, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedType", type);
		putCreator(m, s.user(code), code);
		m.put("timestamp", timestamp);
		putPost(m, s, p, viewer);
		m.put("shareComments", words);
		m.put("commentAtList", atList(s, words));
		Map<String, Object> author = s.user(creator(p));
		m.put("namePostCreator", author == null ? "" : name(author));
		m.put("timePost", text(p.get("timestamp")));
		return m;
	}

	/** An event (403) or topic (404) comment naming the viewer: the commenter heads it. */
	static Map<String, Object> atItem(Store s, Map<String, Object> c, int type, String idObject, String nameObject) {
		String code = text(c.get("codeUser"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedType", type);
		putUser(m, s.user(code), code);
		m.put("timestamp", text(c.get("timestamp")));
		m.put("idObject", idObject);
		m.put("nameObject", nameObject);
		m.put("content", text(c.get("commContent")));
		m.put("atList", atList(s, text(c.get("commContent"))));
		m.put("source", "");
		return m;
	}

	/** A created circle: 101 (someone else's) or 201 (the viewer's own). */
	static Map<String, Object> circleItem(Store s, Map<String, Object> c, String viewer) {
		String code = text(c.get("codeCreator"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedType", code.equals(viewer) ? 201 : 101);
		putUser(m, s.user(code), code);
		m.put("timestamp", text(c.get("timeCreate")));
		m.put("idCircle", text(c.get("idCircle")));
		m.put("nameCircle", text(c.get("nameCircle")));
		m.put("iconCircle", text(c.get("imageCircle")));
		m.put("source", "");
		return m;
	}

	/** A created event: 108 (someone else's) or 208 (the viewer's own). */
	static Map<String, Object> eventItem(Store s, Map<String, Object> a, String viewer) {
		String code = text(a.get("codeCreator"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedType", code.equals(viewer) ? 208 : 108);
		putUser(m, s.user(code), code);
		m.put("timestamp", text(a.get("timeCreate")));
		m.put("idActivity", text(a.get("idActivity")));
		m.put("nameActivity", text(a.get("titleActivity")));
		m.put("poster", text(a.get("imagePoster")));
		m.put("source", "");
		return m;
	}

	/** The people a user followed (112), newest five, dated by the newest follow; null if none. */
	static Map<String, Object> followItem(Store s, String code) {
		List<Map<String, Object>> follows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : s.list("attentions")) {
			if (code.equals(text(a.get("codeUser"))) && s.user(text(a.get("codeAttention"))) != null) {
				follows.add(a);
			}
		}
		if (follows.isEmpty()) {
			return null;
		}
		follows.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedType", 112);
		putUser(m, s.user(code), code);
		m.put("timestamp", text(follows.get(0).get("timestamp")));
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < follows.size() && k < 5; k++) {
			list.add(user(s.user(text(follows.get(k).get("codeAttention")))));
		}
		m.put("attentList", list);
		return m;
	}

	/**
	 * The circles a user is a member of but did not create (113), newest five; no join time is
	 * stored, so they are ordered and dated by the circles' timeCreate. Null if none.
	 */
	static Map<String, Object> joinItem(Store s, String code) {
		List<Map<String, Object>> joined = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.list("circles")) {
			if (!code.equals(text(c.get("codeCreator"))) && CirclesEventsTopicsRoutes.members(c).contains(code)) {
				joined.add(c);
			}
		}
		if (joined.isEmpty()) {
			return null;
		}
		joined.sort((a, b) -> Long.compare(num(b.get("timeCreate")), num(a.get("timeCreate"))));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("feedType", 113);
		putUser(m, s.user(code), code);
		m.put("timestamp", text(joined.get(0).get("timeCreate")));
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < joined.size() && k < 5; k++) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("idCircle", text(joined.get(k).get("idCircle")));
			c.put("nameCircle", text(joined.get(k).get("nameCircle")));
			list.add(c);
		}
		m.put("joinCircleList", list);
		return m;
	}

	/**
	 * One 104 per user whom the viewer's friends follow and the viewer does not: headed by the
	 * friend who followed them last, with every common friend and the path listing them.
	 */
	static List<Map<String, Object>> recommendItems(Store s, String viewer) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		List<String> mine = followed(s, viewer);
		for (Map<String, Object> u : s.list("users")) {
			String code = text(u.get("codeUser"));
			if (code.equals(viewer) || mine.contains(code) || text(u.get("nameUser")).isEmpty()) {
				continue;
			}
			Map<String, Object> last = null;
			for (Map<String, Object> a : s.list("attentions")) {
				if (code.equals(text(a.get("codeAttention"))) && mine.contains(text(a.get("codeUser")))
						&& (last == null || num(a.get("timestamp")) > num(last.get("timestamp")))) {
					last = a;
				}
			}
			if (last == null) {
				continue;
			}
			String friend = text(last.get("codeUser"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("feedType", 104);
			putUser(m, s.user(friend), friend);
			m.put("timestamp", text(last.get("timestamp")));
			m.put("newCodeUser", code);
			m.put("newNameUser", name(u));
			m.put("newCodeSex", text(u.get("codeSex")));
			m.put("newIconUser", text(u.get("iconUser")));
			Map<String, Object> city = s.find("districts", "codeDistrict", text(u.get("codeHometown")));
			m.put("city", city == null ? "" : text(city.get("nameDistrict")));
			m.put("school", text(u.get("nameSchool")));
			m.put("source", "");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> f : common(s, viewer, code)) {
				list.add(user(f));
			}
			Map<String, Object> same = new LinkedHashMap<String, Object>();
			same.put("list", list);
			same.put("more", SAME_FRIENDS + "?codeUser=" + code);
			m.put("sameFriend", same);
			items.add(m);
		}
		return items;
	}

	// The post's own fields, as the message, nest and comment items carry them
	static void putPost(Map<String, Object> m, Store s, Map<String, Object> p, String viewer) {
		m.put("idPost", text(p.get("idPost")));
		m.put("titlePost", text(p.get("titlePost")));
		m.put("contentPost", text(p.get("contentPost")));
		m.put("atList", atList(s, text(p.get("titlePost")) + " " + text(p.get("contentPost"))));
		m.put("typePost", text(p.get("typePost")));
		m.put("source", text(p.get("source")));
		m.put("audioPost", text(p.get("audioPost")));
		m.put("audioTime", p.get("audioTime") == null ? "0:00" : text(p.get("audioTime")));
		m.put("nameLocation", text(p.get("nameLocation")));
		m.put("longitude", text(p.get("longitude")));
		m.put("latitude", text(p.get("latitude")));
		Map<String, Object> c = s.find("circles", "idCircle", text(p.get("idCircle")));
		m.put("idCircle", c == null ? "" : text(c.get("idCircle")));
		m.put("nameCircle", c == null ? "" : text(c.get("nameCircle")));
		m.put("joinNum", c != null && c.get("members") instanceof List ? String.valueOf(((List<?>) c.get("members")).size()) : "");
		List<String> posters = posterUrls(s, p);
		m.put("posterNum", String.valueOf(posters.size()));
		m.put("posterMinURI", posters.isEmpty() ? "" : posters.get(0));
		putVotes(m, p, viewer);
		m.put("joinList", new ArrayList<Object>());
		m.put("moreJoin", "");
	}

	// The post's pictures: "posters" holds uploaded file ids (or urls)
	static List<String> posterUrls(Store s, Map<String, Object> p) {
		List<String> urls = new ArrayList<String>();
		if (p.get("posters") instanceof List) {
			for (Object id : (List<?>) p.get("posters")) {
				urls.add(text(id).contains("/") ? text(id) : s.fileUrl(text(id)));
			}
		}
		return urls;
	}

	// voteType, the options with their shares ("45%") and counts, and idVote: the viewer's choices
	static void putVotes(Map<String, Object> m, Map<String, Object> p, String viewer) {
		m.put("voteType", text(p.get("voteType")));
		List<Object> list = new ArrayList<Object>();
		StringBuilder mine = new StringBuilder();
		if (p.get("voteList") instanceof List) {
			List<?> items = (List<?>) p.get("voteList");
			long total = 0;
			for (Object o : items) {
				total += voters((Map<?, ?>) o).size();
			}
			for (Object o : items) {
				Map<?, ?> v = (Map<?, ?>) o;
				List<?> who = voters(v);
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("idVoteItem", text(v.get("idVoteItem")));
				row.put("voteItem", text(v.get("voteItem")));
				row.put("votePercent", (total == 0 ? 0 : Math.round(who.size() * 100f / total)) + "%");
				row.put("voteNum", String.valueOf(who.size()));
				list.add(row);
				if (who.contains(viewer)) {
					mine.append(mine.length() > 0 ? "," : "").append(text(v.get("idVoteItem")));
				}
			}
		}
		m.put("voteList", list);
		m.put("idVote", mine.toString());
	}

	// The users named after an "@" in the text: [{codeUser, nameUser}]
	static List<Object> atList(Store s, String text) {
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> u : s.list("users")) {
			String n = text(u.get("nameUser"));
			if (!n.isEmpty() && text.contains("@" + n)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("codeUser", text(u.get("codeUser")));
				m.put("nameUser", n);
				found.add(m);
			}
		}
		return found;
	}

	// Whether the text names that user after an "@"
	private static boolean names(Store s, String text, String code) {
		for (Object o : atList(s, text)) {
			if (code.equals(((Map<?, ?>) o).get("codeUser"))) {
				return true;
			}
		}
		return false;
	}

	private static List<?> voters(Map<?, ?> item) {
		return item.get("voters") instanceof List ? (List<?>) item.get("voters") : new ArrayList<Object>();
	}

	// --- users

	// codeCreator nameCreator iconCreator and the creator's sex, school and badge
	static void putCreator(Map<String, Object> m, Map<String, Object> u, String code) {
		m.put("codeCreator", code);
		m.put("nameCreator", u == null ? "" : name(u));
		m.put("iconCreator", u == null ? "" : text(u.get("iconUser")));
		putDetails(m, u);
	}

	// codeUser nameUser iconUser and the user's sex, school and badge
	static void putUser(Map<String, Object> m, Map<String, Object> u, String code) {
		m.put("codeUser", code);
		m.put("nameUser", u == null ? "" : name(u));
		m.put("iconUser", u == null ? "" : text(u.get("iconUser")));
		putDetails(m, u);
	}

	private static void putDetails(Map<String, Object> m, Map<String, Object> u) {
		m.put("codeSex", u == null ? "" : text(u.get("codeSex")));
		m.put("nameSchool", u == null ? "" : text(u.get("nameSchool")));
		m.put("nameDepartment", u == null ? "" : text(u.get("nameDepartment")));
		m.put("userCertifyUrl", u == null ? "" : text(u.get("userCertifyUrl")));
		m.put("iconProduct", "");
	}

	static Map<String, Object> user(Map<String, Object> u) {
		Map<String, Object> m = RegisterScreensRoutes.user(u);
		m.put("nameUser", name(u));
		return m;
	}

	// The nickname, else the real name
	static String name(Map<String, Object> u) {
		String n = text(u.get("nameUser"));
		return n.isEmpty() ? text(u.get("realName")) : n;
	}

	// The codes of the people the user follows
	static List<String> followed(Store s, String code) {
		List<String> list = new ArrayList<String>();
		for (Map<String, Object> a : s.list("attentions")) {
			if (code.equals(text(a.get("codeUser")))) {
				list.add(text(a.get("codeAttention")));
			}
		}
		return list;
	}

	// The people the viewer follows who follow the other user
	static List<Map<String, Object>> common(Store s, String viewer, String other) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String f : followed(s, viewer)) {
			Map<String, Object> u = s.user(f);
			if (u != null && RegisterScreensRoutes.follow(s, f, other) != null) {
				list.add(u);
			}
		}
		return list;
	}

	static String creator(Map<String, Object> p) {
		return text(p.get("codeCreator"));
	}

	private static Map<String, Object> listOf(String key, List<Object> rows) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, rows);
		return m;
	}

	static long num(Object v) {
		return RegisterScreensRoutes.num(v);
	}

	static String text(Object v) {
		return RegisterScreensRoutes.text(v);
	}
}
