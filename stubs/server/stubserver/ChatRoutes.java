// Stand-in for the app's backend (which we do not have): the chat server behind the app's chat service (one-to-one chat, circle chat, paper planes, pop-up notices).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stored lists:
 * - "chatMessages" {idMessage, codeUser (sender), codeFriend (recipient; "101" = feedback), type,
 *   content, idFile, audioTime, extensionType/Id/Content/Time, latitude, longitude, numVersion, os,
 *   platform, operator, timestamp}
 * - "circleMessages" {idMessage, idCircle, codeUser, type, content, idFile, audioTime, latitude,
 *   longitude, timestamp}
 * - "paperPlanes" {idPaperPlane, codeUser (thrower), content, latitude, longitude, flyTime,
 *   timeThrow, catcher ("" while nobody is meant to get it), landed ("0" in the air, "1" in the
 *   catcher's hands), timestamp (when it was sent to the catcher), passed (who held it)}
 * - "chatNotices" {codeUser (recipient), type, nameUser, msg, id, timestamp}: pop-ups that other
 *   areas queue with notice(...)
 * Timestamps are the server's milliseconds and strictly increase, so a fetch "since t" misses
 * nothing. A user's last position (sent with each fetch) is kept as "latitude"/"longitude" on the
 * user record, for the distance between a plane's thrower and its catcher.
 */
public class ChatRoutes implements Area {

	// The feedback inbox: messages to it are kept, nobody fetches them
	private static final String FEEDBACK = "101";
	private static final String[] MESSAGE_FIELDS = { "idFile", "audioTime", "extensionType", "extensionId",
			"extensionContent", "extensionTime", "latitude", "longitude", "numVersion", "os", "platform", "operator" };

	@Override
	public void register(Routes routes) {
		routes.add("/sid/imService/vid/sendMessage", true, this::sendMessage);
		routes.add("/sid/imService/vid/sendCircleMessage", true, this::sendCircleMessage);
		routes.add("/sid/imService/vid/throwPlane", true, this::throwPlane);
		routes.add("/sid/imService/vid/interceptPlane", true, this::interceptPlane);
		routes.add("/sid/imService/vid/getIncoming", true, this::incoming);
		routes.add("/sid/imService/vid/chatRecords", true, this::chatRecords);
	}

	/** Queues a pop-up for the user (the app's types: 1 a comment on their post, 5 a reply to their comment or an "@" in a post's comment, 9 an "@" in a post, 6 event, 7 topic, 10-12 circle; 8 a new follower, id = the follower). */
	static void notice(Store s, String codeUser, int type, String nameUser, String msg, String id) {
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("codeUser", codeUser);
		n.put("type", String.valueOf(type));
		n.put("nameUser", nameUser);
		n.put("msg", msg);
		n.put("id", id);
		n.put("timestamp", tick(s));
		s.list("chatNotices").add(n);
	}

	/** params: codeFriend, type ("1" text, "2" picture, "3" voice), content and MESSAGE_FIELDS. {idMessage, timestamp} */
	private Object sendMessage(Req r) throws Refuse {
		Store s = r.store();
		String me = r.userCode();
		String to = r.need("codeFriend");
		if (!FEEDBACK.equals(to) && s.user(to) == null) {
			throw new Refuse("对方不存在");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("idMessage", s.nextId());
		m.put("codeUser", me);
		m.put("codeFriend", to);
		m.put("type", r.param("type", "1"));
		m.put("content", r.need("content"));
		for (String f : MESSAGE_FIELDS) {
			m.put(f, r.param(f, ""));
		}
		m.put("timestamp", tick(s));
		s.list("chatMessages").add(m);
		return sent(m);
	}

	/** params: idCircle, type, content, idFile, audioTime, latitude, longitude. Members and the creator only, not the blacklisted. {idMessage, timestamp} */
	private Object sendCircleMessage(Req r) throws Refuse {
		Store s = r.store();
		String me = r.userCode();
		Map<String, Object> c = s.find("circles", "idCircle", r.need("idCircle"));
		if (c == null) {
			throw new Refuse("圈子不存在");
		}
		if (!inCircle(c, me)) {
			throw new Refuse("您还不是该圈子的成员，不能发言");
		}
		if (CirclesEventsTopicsRoutes.blackList(c).contains(me)) {
			throw new Refuse("您已被圈主拉入黑名单，不能发言！");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("idMessage", s.nextId());
		m.put("idCircle", text(c.get("idCircle")));
		m.put("codeUser", me);
		m.put("type", r.param("type", "1"));
		m.put("content", r.need("content"));
		for (String f : new String[] { "idFile", "audioTime", "latitude", "longitude" }) {
			m.put(f, r.param(f, ""));
		}
		m.put("timestamp", tick(s));
		s.list("circleMessages").add(m);
		return sent(m);
	}

	/**
	 * params: content, latitude, longitude, flyTime; or idPaperPlane to throw on a plane the user
	 * holds. The plane goes to the user who has held the fewest planes among those who never held
	 * it and accept planes (user field flagPaperplane not "0"). Reply: that catcher {idPaperPlane,
	 * codeUser, nameUser, iconUser, codeSex, nameSchool, nameDepartment, distance, content,
	 * timestamp}, or {idPaperPlane, codeUser "", content: a word} when nobody can get it (it stays
	 * in the air for interceptPlane).
	 */
	private Object throwPlane(Req r) throws Refuse {
		Store s = r.store();
		String me = r.userCode();
		String id = r.param("idPaperPlane", "");
		Map<String, Object> p;
		if (id.isEmpty()) {
			String content = r.need("content");
			if (content.length() > 200) {
				throw new Refuse("纸飞机内容为1～200个字符。");
			}
			p = new LinkedHashMap<String, Object>();
			p.put("idPaperPlane", s.nextId());
			p.put("codeUser", me);
			p.put("content", content);
			p.put("latitude", r.param("latitude", ""));
			p.put("longitude", r.param("longitude", ""));
			p.put("flyTime", r.param("flyTime", ""));
			p.put("timeThrow", String.valueOf(System.currentTimeMillis()));
			p.put("landed", "0");
			List<Object> passed = new ArrayList<Object>();
			passed.add(me);
			p.put("passed", passed);
			s.list("paperPlanes").add(p);
		} else {
			p = s.find("paperPlanes", "idPaperPlane", id);
			if (p == null || !me.equals(text(p.get("catcher"))) || !"1".equals(p.get("landed"))) {
				throw new Refuse("这只纸飞机不在你手里");
			}
			p.put("landed", "0");
		}
		p.put("catcher", "");
		Map<String, Object> catcher = pickCatcher(s, p);
		if (catcher == null) {
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("idPaperPlane", p.get("idPaperPlane"));
			reply.put("codeUser", "");
			reply.put("content", "纸飞机还在天上飞，暂时没有人接到");
			return reply;
		}
		p.put("catcher", text(catcher.get("codeUser")));
		p.put("timestamp", tick(s));
		return planeView(p, catcher, catcher);
	}

	/** A plane still in the air that the user never held, oldest first; it lands with the user. Reply as throwPlane's, about the thrower. */
	private Object interceptPlane(Req r) throws Refuse {
		Store s = r.store();
		String me = r.userCode();
		for (Map<String, Object> p : s.list("paperPlanes")) {
			if ("0".equals(p.get("landed")) && !passed(p).contains(me)) {
				land(p, me);
				p.put("catcher", me);
				p.put("timestamp", tick(s));
				return planeView(p, s.user(text(p.get("codeUser"))), r.user());
			}
		}
		throw new Refuse("天上暂时没有纸飞机，过会儿再来吧");
	}

	/**
	 * params: timestamp (what came after it; "0" = all), circles (ids of the circle pages open,
	 * comma separated), latitude, longitude. {timestamp: to ask from next time, chats: [{idMessage,
	 * codeUser, nameUser, iconUser, codeSex, userCertifyUrl, type, content, MESSAGE_FIELDS,
	 * timestamp}], circles: [{idMessage, idCircle, codeUser, nameUser, iconUser, codeSex,
	 * userCertifyUrl, isCircleOwner, type, content, idFile, audioTime, timestamp}], planes: [as
	 * interceptPlane], notices: [{type, nameUser, msg, id}], fanCount: the user's followers}.
	 * Circle messages come from the user's own circles and from the open ones anybody may join;
	 * planes land once.
	 */
	private Object incoming(Req r) throws Refuse {
		Store s = r.store();
		String me = r.userCode();
		long since = RegisterScreensRoutes.num(r.param("timestamp", "0"));
		// Polling keeps the user online (UserPageRoutes)
		r.user().put("timeOnline", String.valueOf(System.currentTimeMillis()));
		String lat = r.param("latitude", "");
		String lon = r.param("longitude", "");
		if (degrees(lat) != 0 || degrees(lon) != 0) {
			r.user().put("latitude", lat);
			r.user().put("longitude", lon);
		}
		List<Object> chats = new ArrayList<Object>();
		for (Map<String, Object> m : s.list("chatMessages")) {
			if (me.equals(text(m.get("codeFriend"))) && time(m) > since) {
				Map<String, Object> v = sender(s, m);
				for (String f : MESSAGE_FIELDS) {
					v.put(f, text(m.get(f)));
				}
				chats.add(v);
			}
		}
		Set<String> circleIds = new LinkedHashSet<String>();
		for (Map<String, Object> c : s.list("circles")) {
			if (inCircle(c, me)) {
				circleIds.add(text(c.get("idCircle")));
			}
		}
		for (String id : r.param("circles", "").split(",")) {
			Map<String, Object> c = s.find("circles", "idCircle", id);
			if (c != null && !"2".equals(text(c.get("rangeCircle")))) {
				circleIds.add(id);
			}
		}
		List<Object> circles = new ArrayList<Object>();
		for (Map<String, Object> m : s.list("circleMessages")) {
			String id = text(m.get("idCircle"));
			if (circleIds.contains(id) && !me.equals(text(m.get("codeUser"))) && time(m) > since) {
				Map<String, Object> v = sender(s, m);
				v.put("idCircle", id);
				v.put("idFile", text(m.get("idFile")));
				v.put("audioTime", text(m.get("audioTime")));
				Map<String, Object> c = s.find("circles", "idCircle", id);
				v.put("isCircleOwner", c != null && text(m.get("codeUser")).equals(text(c.get("codeCreator"))) ? "1" : "0");
				circles.add(v);
			}
		}
		List<Object> planes = new ArrayList<Object>();
		for (Map<String, Object> p : s.list("paperPlanes")) {
			if (me.equals(text(p.get("catcher"))) && "0".equals(p.get("landed"))) {
				land(p, me);
				planes.add(planeView(p, s.user(text(p.get("codeUser"))), r.user()));
			}
		}
		List<Object> notices = new ArrayList<Object>();
		for (Map<String, Object> n : s.list("chatNotices")) {
			if (me.equals(text(n.get("codeUser"))) && time(n) > since) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("type", text(n.get("type")));
				v.put("nameUser", text(n.get("nameUser")));
				v.put("msg", text(n.get("msg")));
				v.put("id", text(n.get("id")));
				notices.add(v);
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("timestamp", String.valueOf(Math.max(since, newest(s))));
		reply.put("chats", chats);
		reply.put("circles", circles);
		reply.put("planes", planes);
		reply.put("notices", notices);
		reply.put("fanCount", String.valueOf(UserCenterRoutes.count(s, "attentions", "codeAttention", me)));
		return reply;
	}

	/** param codeUser: the other user. {list: [{codeUser (sender), content, type, timestamp, audioTime, idFile}]}, oldest first. */
	private Object chatRecords(Req r) throws Refuse {
		String me = r.userCode();
		String other = r.need("codeUser");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> m : r.store().list("chatMessages")) {
			String from = text(m.get("codeUser"));
			String to = text(m.get("codeFriend"));
			if ((me.equals(from) && other.equals(to)) || (other.equals(from) && me.equals(to))) {
				Map<String, Object> v = new LinkedHashMap<String, Object>();
				v.put("codeUser", from);
				v.put("content", text(m.get("content")));
				v.put("type", text(m.get("type")));
				v.put("timestamp", text(m.get("timestamp")));
				v.put("audioTime", text(m.get("audioTime")));
				v.put("idFile", text(m.get("idFile")));
				list.add(v);
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	// --- helpers

	private static Map<String, Object> sent(Map<String, Object> m) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("idMessage", m.get("idMessage"));
		reply.put("timestamp", m.get("timestamp"));
		return reply;
	}

	// A stored message with its sender's profile
	private static Map<String, Object> sender(Store s, Map<String, Object> m) {
		Map<String, Object> u = s.user(text(m.get("codeUser")));
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("idMessage", text(m.get("idMessage")));
		v.put("codeUser", text(m.get("codeUser")));
		v.put("nameUser", u == null ? "" : text(u.get("nameUser")));
		v.put("iconUser", u == null ? "" : text(u.get("iconUser")));
		v.put("codeSex", u == null ? "" : text(u.get("codeSex")));
		v.put("userCertifyUrl", u == null ? "" : text(u.get("userCertifyUrl")));
		v.put("type", text(m.get("type")));
		v.put("content", text(m.get("content")));
		v.put("timestamp", text(m.get("timestamp")));
		return v;
	}

	// The plane as one user sees it: the other user's profile, the message and how far apart the
	// throw and the catcher are
	private static Map<String, Object> planeView(Map<String, Object> p, Map<String, Object> other, Map<String, Object> catcher) {
		Map<String, Object> v = other == null ? new LinkedHashMap<String, Object>() : RegisterScreensRoutes.user(other);
		v.put("idPaperPlane", text(p.get("idPaperPlane")));
		v.put("content", text(p.get("content")));
		v.put("distance", catcher == null ? "" : distance(p, catcher));
		v.put("timestamp", text(p.get("timestamp")));
		return v;
	}

	private static void land(Map<String, Object> p, String me) {
		p.put("landed", "1");
		if (!passed(p).contains(me)) {
			passed(p).add(me);
		}
	}

	// Users who never held the plane and take planes; the one who held the fewest planes first
	private static Map<String, Object> pickCatcher(Store s, Map<String, Object> p) {
		Map<String, Object> best = null;
		int bestCount = 0;
		for (Map<String, Object> u : s.list("users")) {
			String code = text(u.get("codeUser"));
			if (passed(p).contains(code) || "0".equals(text(u.get("flagPaperplane"))) || text(u.get("nameUser")).isEmpty()) {
				continue;
			}
			int count = 0;
			for (Map<String, Object> other : s.list("paperPlanes")) {
				if (passed(other).contains(code) && !code.equals(text(other.get("codeUser")))) {
					count++;
				}
			}
			if (best == null || count < bestCount) {
				best = u;
				bestCount = count;
			}
		}
		return best;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> passed(Map<String, Object> p) {
		Object l = p.get("passed");
		if (!(l instanceof List)) {
			l = new ArrayList<Object>();
			p.put("passed", l);
		}
		return (List<Object>) l;
	}

	private static boolean inCircle(Map<String, Object> c, String me) {
		if (me.equals(text(c.get("codeCreator")))) {
			return true;
		}
		Object m = c.get("members");
		if (m instanceof List) {
			for (Object o : (List<?>) m) {
				if (me.equals(String.valueOf(o))) {
					return true;
				}
			}
		}
		return false;
	}

	// Distance from where the plane was thrown to the catcher's last position, "" when unknown
	private static String distance(Map<String, Object> p, Map<String, Object> u) {
		double lat1 = degrees(text(p.get("latitude")));
		double lon1 = degrees(text(p.get("longitude")));
		double lat2 = degrees(text(u.get("latitude")));
		double lon2 = degrees(text(u.get("longitude")));
		if ((lat1 == 0 && lon1 == 0) || (lat2 == 0 && lon2 == 0)) {
			return "";
		}
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.ROOT, "%.1fkm", meters / 1000);
	}

	private static double degrees(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// A new timestamp: now, but always after every stored one
	static String tick(Store s) {
		return String.valueOf(Math.max(System.currentTimeMillis(), newest(s) + 1));
	}

	private static long newest(Store s) {
		long newest = 0;
		for (String key : new String[] { "chatMessages", "circleMessages", "paperPlanes", "chatNotices" }) {
			for (Map<String, Object> m : s.list(key)) {
				newest = Math.max(newest, time(m));
			}
		}
		return newest;
	}

	private static long time(Map<String, Object> m) {
		return RegisterScreensRoutes.num(m.get("timestamp"));
	}

	private static String text(Object v) {
		return v == null ? "" : String.valueOf(v);
	}
}
