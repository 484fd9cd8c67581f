// Stand-in for the app's backend (which we do not have): the paths of another user's page, the first-login profile and the picture viewer.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Follows are the records of "attentions" {codeUser (follower), codeAttention (followed),
 * timestamp, aliasAttention (the follower's remark name for the followed)}. A user's wall photos
 * are "photos" [{photoId, photoUrl, largePhotoUrl}] on the user record, the background picture
 * "bgImg". Greetings are the records of "greetings" {codeUser, codeGreet, timestamp}; each is also
 * delivered as a chat message ("chatMessages" of ChatRoutes). A user counts as online while their
 * chat client polls (the user record's "timeOnline", kept by ChatRoutes). Opening another user's
 * page keeps one "visits" record {codeUser (visitor), codeVisited, timestamp} per pair.
 */
public class UserPageRoutes implements Area {

	private static final long ONLINE_MS = 60 * 1000L;
	private static final int COMMENTS_SHOWN = 3;

	@Override
	public void register(Routes routes) {
		routes.add("/sid/userDetailService/vid/getUserInfo", true, this::userInfo);
		routes.add("/sid/userDetailService/vid/getUserFeedList", true, this::feedList);
		routes.add("/sid/userDetailService/vid/sayHello", true, this::sayHello);
		routes.add("/sid/userDetailService/vid/modifyAlias", true, this::modifyAlias);
		routes.add("/sid/userCenterService/vid/removeAttention", true, this::removeAttention);
		routes.add("/sid/registerTokenService/vid/saveUserInfo", true, this::saveProfile);
		routes.add("/sid/imageViewService/vid/getImageList", false, this::imageList);
	}

	/**
	 * params: codeUser (the page's user), source, idObject (where the page was opened from).
	 * The profile, counts, the viewer's follow and remark, wall photos, the newest posts and
	 * comments, and whether the viewer may greet now.
	 */
	private Object userInfo(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> u = target(r);
		String code = text(u.get("codeUser"));
		if (!code.equals(me)) {
			visit(s, me, code);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("codeUser", code);
		m.put("nameUser", FeedRoutes.name(u));
		m.put("photoUser", text(u.get("iconUser")));
		m.put("maxPhotoUser", text(u.get("iconUser")));
		for (String k : new String[] { "codeSex", "userCertifyUrl", "usercertifyinfo", "nameSchool", "nameDepartment",
				"schoolYear", "nameSchUser", "introduce", "grade", "bgImg" }) {
			m.put(k, text(u.get(k)));
		}
		int fans = 0, follows = 0, posts = 0, circles = 0;
		for (Map<String, Object> a : s.list("attentions")) {
			fans += code.equals(text(a.get("codeAttention"))) ? 1 : 0;
			follows += code.equals(text(a.get("codeUser"))) ? 1 : 0;
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.list("posts")) {
			if (code.equals(FeedRoutes.creator(p))) {
				posts++;
				items.add(FeedRoutes.postItem(s, p, me));
			}
		}
		for (Map<String, Object> c : s.list("circles")) {
			circles += c.get("members") instanceof List && ((List<?>) c.get("members")).contains(code) ? 1 : 0;
		}
		m.put("numFuns", String.valueOf(fans));
		m.put("numAttention", String.valueOf(follows));
		m.put("numPost", String.valueOf(posts));
		m.put("numCircle", String.valueOf(circles));
		Map<String, Object> follow = RegisterScreensRoutes.follow(s, me, code);
		m.put("isAttention", follow == null ? "0" : "1");
		m.put("aliasAttention", follow == null ? "" : text(follow.get("aliasAttention")));
		m.put("flagMessage", flagMessage(s, me, code));
		m.put("photoList", u.get("photos") instanceof List ? u.get("photos") : new ArrayList<Object>());
		m.put("feedList", FeedRoutes.page(items, "0", true));
		m.put("sharedFeedCmtList", comments(s, u));
		long seen = num(u.get("timeOnline"));
		boolean online = System.currentTimeMillis() - seen < ONLINE_MS;
		m.put("isOnline", online ? "1" : "0");
		m.put("onlineTimeStr", online || seen == 0 ? "" : ago(seen) + "在线");
		m.put("canSayHello", !code.equals(me) && greetedToday(s, me, code) == null ? "1" : "0");
		return m;
	}

	// The visitor's one record of visiting the user ("visits", read by UserCenterRoutes), stamped now
	private static void visit(Store s, String visitor, String visited) {
		Map<String, Object> v = null;
		for (Map<String, Object> old : s.list("visits")) {
			if (visitor.equals(text(old.get("codeUser"))) && visited.equals(text(old.get("codeVisited")))) {
				v = old;
			}
		}
		if (v == null) {
			v = new LinkedHashMap<String, Object>();
			v.put("codeUser", visitor);
			v.put("codeVisited", visited);
			s.list("visits").add(v);
		}
		v.put("timestamp", String.valueOf(System.currentTimeMillis()));
	}

	// params: codeUser, timestamp (the oldest post shown). {feedList: the page of older posts}
	private Object feedList(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		String code = text(target(r).get("codeUser"));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.list("posts")) {
			if (code.equals(FeedRoutes.creator(p))) {
				items.add(FeedRoutes.postItem(s, p, me));
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("feedList", FeedRoutes.page(items, r.param("timestamp", "0"), true));
		return reply;
	}

	/**
	 * params: codeUser. Once a day per user: the greeting goes to them as a chat message.
	 * {greetContent}
	 */
	private Object sayHello(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		String code = text(target(r).get("codeUser"));
		if (code.equals(me)) {
			throw new Refuse("不能和自己打招呼");
		}
		if (greetedToday(s, me, code) != null) {
			throw new Refuse("今天已经和TA打过招呼了");
		}
		String greet = "你好，我是" + FeedRoutes.name(r.user()) + "，很高兴认识你！";
		String now = ChatRoutes.tick(s);
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("codeUser", me);
		g.put("codeGreet", code);
		g.put("timestamp", now);
		s.list("greetings").add(g);
		Map<String, Object> msg = new LinkedHashMap<String, Object>();
		msg.put("idMessage", s.nextId());
		msg.put("codeUser", me);
		msg.put("codeFriend", code);
		msg.put("type", "1");
		msg.put("content", greet);
		msg.put("extensionType", "2");
		msg.put("extensionContent", greet);
		msg.put("extensionTime", now);
		msg.put("timestamp", now);
		s.list("chatMessages").add(msg);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("greetContent", greet);
		return Raw.ok(reply, "已向TA打招呼");
	}

	// params: codeUser, aliasAttention ("" clears it). Only for a user one follows.
	private Object modifyAlias(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> follow = RegisterScreensRoutes.follow(r.store(), me, text(target(r).get("codeUser")));
		if (follow == null) {
			throw new Refuse("要先关注才能设置备注哦");
		}
		String alias = r.param("aliasAttention", "").trim();
		if (alias.length() > 10) {
			throw new Refuse("备注名不能超过10个字");
		}
		follow.put("aliasAttention", alias);
		return Raw.ok(null, "备注修改成功");
	}

	// params: codeUser. {flagMessage: "1" while they still follow the signed-in user}
	private Object removeAttention(Req r) throws Refuse {
		String me = r.userCode();
		String code = text(target(r).get("codeUser"));
		Map<String, Object> follow = RegisterScreensRoutes.follow(r.store(), me, code);
		if (follow == null) {
			throw new Refuse("你还没有关注TA");
		}
		r.store().list("attentions").remove(follow);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("flagMessage", flagMessage(r.store(), me, code));
		return Raw.ok(reply, "已取消关注");
	}

	/**
	 * The first-login profile. params: nameUser (unique nickname), codeSex ("1"/"2"),
	 * codeDepartment (of the user's school), schoolYear (digits), fileId (an uploaded avatar, or
	 * ""). Without sex, year and department the profile is not complete and nothing is saved.
	 */
	private Object saveProfile(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> u = r.user();
		String name = r.need("nameUser").trim();
		String sex = r.param("codeSex", "");
		String dept = r.param("codeDepartment", "");
		String year = r.param("schoolYear", "").trim();
		if (sex.isEmpty() || dept.isEmpty() || year.isEmpty()) {
			throw new Refuse("请完善个人资料");
		}
		if (!"1".equals(sex) && !"2".equals(sex)) {
			throw new Refuse("请选择性别");
		}
		if (!year.matches("\\d{4}")) {
			throw new Refuse("请选择入学年份");
		}
		Map<String, Object> department = null;
		for (Map<String, Object> d : s.list("departments")) {
			if (dept.equals(text(d.get("codeDepartment"))) && text(u.get("codeSchool")).equals(text(d.get("codeSchool")))) {
				department = d;
			}
		}
		if (department == null) {
			throw new Refuse("请选择学院");
		}
		for (Map<String, Object> other : s.list("users")) {
			if (name.equals(text(other.get("nameUser"))) && !me.equals(text(other.get("codeUser")))) {
				throw new Refuse("该昵称已被使用");
			}
		}
		String fileId = r.param("fileId", "");
		if (!fileId.isEmpty() && s.file(fileId) == null) {
			throw new Refuse("头像上传失败，请重新选择");
		}
		u.put("nameUser", name);
		u.put("codeSex", sex);
		u.put("codeDepartment", dept);
		u.put("nameDepartment", text(department.get("nameDepartment")));
		u.put("schoolYear", year);
		if (!fileId.isEmpty()) {
			u.put("iconUser", s.fileUrl(fileId));
		}
		u.put("profileDone", "1");
		return null;
	}

	/** params: module ("post"), id (the post). {totalCount, list: [{maxUrl, thumbUrl}]} */
	private Object imageList(Req r) throws Refuse {
		String module = r.need("module");
		if (!"post".equals(module)) {
			throw new Refuse("不支持的图片类型");
		}
		Map<String, Object> p = r.store().find("posts", "idPost", r.need("id"));
		if (p == null) {
			throw new Refuse("该帖子已被删除");
		}
		List<Object> list = new ArrayList<Object>();
		for (String url : FeedRoutes.posterUrls(r.store(), p)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("maxUrl", url);
			m.put("thumbUrl", url);
			list.add(m);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("totalCount", String.valueOf(list.size()));
		reply.put("list", list);
		return reply;
	}

	// The user of the codeUser param
	private static Map<String, Object> target(Req r) throws Refuse {
		Map<String, Object> u = r.store().user(r.need("codeUser"));
		if (u == null) {
			throw new Refuse("该用户不存在");
		}
		return u;
	}

	// "1" when the other user follows the viewer, so the viewer may write to them
	private static String flagMessage(Store s, String viewer, String other) {
		return RegisterScreensRoutes.follow(s, other, viewer) != null ? "1" : "0";
	}

	// The user's newest comments, as the page's comment block shows them
	private static List<Object> comments(Store s, Map<String, Object> u) {
		String code = text(u.get("codeUser"));
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.list("comments")) {
			if (code.equals(text(c.get("codeUser")))) {
				mine.add(c);
			}
		}
		mine.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < mine.size() && k < COMMENTS_SHOWN; k++) {
			Map<String, Object> c = mine.get(k);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("idPost", text(c.get("idPost")));
			m.put("codeUser", code);
			m.put("nameUser", FeedRoutes.name(u));
			m.put("iconUser", text(u.get("iconUser")));
			m.put("codeSex", text(u.get("codeSex")));
			m.put("commContent", text(c.get("commContent")));
			m.put("timestamp", text(c.get("timestamp")));
			list.add(m);
		}
		return list;
	}

	// The viewer's greeting to the other user made today (Beijing time), or null
	private static Map<String, Object> greetedToday(Store s, String viewer, String other) {
		String today = day(System.currentTimeMillis());
		for (Map<String, Object> g : s.list("greetings")) {
			if (viewer.equals(text(g.get("codeUser"))) && other.equals(text(g.get("codeGreet")))
					&& today.equals(day(num(g.get("timestamp"))))) {
				return g;
			}
		}
		return null;
	}

	private static String day(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(millis));
	}

	// "5分钟前", "3小时前", "2天前"
	private static String ago(long millis) {
		long minutes = Math.max(1, (System.currentTimeMillis() - millis) / 60000);
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		return minutes < 24 * 60 ? minutes / 60 + "小时前" : minutes / (24 * 60) + "天前";
	}

	private static long num(Object v) {
		return RegisterScreensRoutes.num(v);
	}

	private static String text(Object v) {
		return RegisterScreensRoutes.text(v);
	}
}
