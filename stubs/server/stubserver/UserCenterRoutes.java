// Stand-in for the app's backend (which we do not have): the user centre ("我的"), the own profile, the photo wall, the favourites lists, a user's posts, circles and info, medals and the settings.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * Fields of the user record used here: nameUser, nameSchUser (the name the school certified),
 * codeSex, iconUser, introduce, nameSchool, codeSchool, codeDepartment,
 * nameDepartment, schoolYear, major, codeHometown (a "districts" code), dateBirth (yyyy-MM-dd),
 * qq, email, mobile, userCertifyUrl, usercertifyinfo, grade, point, bgImg, idUser (set =
 * profile finished), password, notify {the six flags, "1"/"0"; absent = all "1"}, photos
 * [{photoId, photoUrl, largePhotoUrl}] (the wall, 4 at most; as UserPageRoutes shows it) and
 * medals [idMedal].
 * Other records: "favorites" {codeUser, idPost | idActivity | idSubject, timestamp} (PostRoutes
 * keeps the posts' ones), "visits" {codeUser (visitor), codeVisited, timestamp}, "medals"
 * {idMedal, name, desc, descGetmethod, url, urlSlogo, urlLlogo}, "certifies" {name, desc,
 * descGetmethod, url}; follows are "attentions" (aliasAttention = the follower's remark),
 * comments "comments", posts "posts" (codeCreator), events "activities" (members).
 */
public class UserCenterRoutes implements Area {

	static final int PAGE = 10;
	private static final String UC = "/sid/userCenterService/vid/";
	private static final String CREATED_CIRCLES = "/sid/circleService/vid/getCreateCircleList";
	private static final String[] FLAGS = { "flagComment", "flagAt", "flagForward", "flagCircleFeed",
			"flagCircleAnnounce", "flagNewPost" };

	@Override
	public void register(Routes routes) {
		routes.add(UC + "index", true, this::index);
		routes.add(UC + "updateUserPhoto", true, this::updateUserPhoto);
		routes.add(UC + "newUpdatePhoto", true, this::newUpdatePhoto);
		routes.add(UC + "setBgImg", true, this::setBgImg);
		routes.add(UC + "getUserInfo", true, this::userInfo);
		routes.add(UC + "saveUserInfo", true, this::saveUserInfo);
		routes.add(UC + "getNotifyrecInfo", true, this::notifyInfo);
		routes.add(UC + "saveNotifyrecSet", true, this::saveNotify);
		routes.add(UC + "saveAccountInfo", true, this::saveAccount);
		routes.add(UC + "getPostList", true, r -> posts(r, r.userCode(), "list"));
		routes.add("/sid/userDetailService/vid/getUserPost", false, r -> posts(r, r.need("codeUser"), "postList"));
		routes.add("/sid/userDetailService/vid/getUserDetail", false, this::userDetail);
		routes.add(CREATED_CIRCLES, false, this::createdCircles);
		routes.add(UC + "getFavoriteList", true, this::favoritePosts);
		routes.add("/sid/activityService/vid/getFavoriteActivityList", true, this::favoriteActivities);
		routes.add("/sid/subjectService/vid/myFavoriteList", true, this::favoriteSubjects);
		routes.add("/sid/medalService/vid/medalIntro", false, r -> listOf("list", r.store().list("medals")));
		routes.add("/sid/certifyService/vid/certifyIntro", false, r -> listOf("certifyList", r.store().list("certifies")));
	}

	// --- the user centre

	/** The signed-in user's page: profile, counts, visitors, photo wall, medals, level. */
	private Object index(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> u = r.user();
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("nameUser", text(u.get("nameUser")));
		m.put("nameSchUser", text(u.get("nameSchUser")));
		m.put("codeSex", text(u.get("codeSex")));
		m.put("photoUser", text(u.get("iconUser")));
		m.put("introduction", text(u.get("introduce")));
		for (String k : new String[] { "nameSchool", "nameDepartment", "schoolYear", "userCertifyUrl", "usercertifyinfo", "bgImg" }) {
			m.put(k, text(u.get(k)));
		}
		m.put("age", age(text(u.get("dateBirth"))));
		m.put("constellation", constellation(text(u.get("dateBirth"))));
		m.put("postCount", String.valueOf(count(s, "posts", "codeCreator", me)));
		int joined = 0;
		for (Map<String, Object> a : s.list("activities")) {
			joined += list(a.get("members")).contains(me) ? 1 : 0;
		}
		m.put("activityCount", String.valueOf(joined));
		m.put("favoriteCount", String.valueOf(count(s, "favorites", "codeUser", me)));
		m.put("commentCount", String.valueOf(count(s, "comments", "codeUser", me)));
		m.put("attentionCount", String.valueOf(count(s, "attentions", "codeUser", me)));
		m.put("fanCount", String.valueOf(count(s, "attentions", "codeAttention", me)));
		// Each visitor once, the latest visit first
		List<Map<String, Object>> visits = mine(s, "visits", "codeVisited", me);
		visits.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		List<Object> visitors = new ArrayList<Object>();
		List<String> seen = new ArrayList<String>();
		for (Map<String, Object> v : visits) {
			Map<String, Object> who = s.user(text(v.get("codeUser")));
			if (who != null && !seen.contains(text(who.get("codeUser")))) {
				seen.add(text(who.get("codeUser")));
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("visitorCode", text(who.get("codeUser")));
				row.put("visitorPhoto", text(who.get("iconUser")));
				row.put("codeSex", text(who.get("codeSex")));
				row.put("userCertifyUrl", text(who.get("userCertifyUrl")));
				visitors.add(row);
			}
		}
		m.put("visitorCount", String.valueOf(visitors.size()));
		m.put("visitorList", visitors);
		m.put("photoCount", String.valueOf(wall(u).size()));
		m.put("photoList", wall(u));
		List<Object> medals = new ArrayList<Object>();
		for (Object id : list(u.get("medals"))) {
			Map<String, Object> md = s.find("medals", "idMedal", text(id));
			if (md != null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "url", "urlSlogo", "urlLlogo" }) {
					row.put(k, text(md.get(k)));
				}
				medals.add(row);
			}
		}
		m.put("medalList", medals);
		// A level takes 100 points: LV n needs (n - 1) * 100
		long grade = Math.max(1, num(u.get("grade"))), point = num(u.get("point"));
		m.put("grade", String.valueOf(grade));
		m.put("point", String.valueOf(point));
		m.put("nextPoint", String.valueOf(Math.max(0, grade * 100 - point)));
		m.put("gradeIntro", "每累计100积分升一级，等级越高，可用的功能越多。");
		m.put("pointIntro", "每日登录、发帖、评论和参加活动都可以获得积分。");
		m.put("flagFinish", text(u.get("idUser")).isEmpty() ? "0" : "1");
		return m;
	}

	// param fileId: an uploaded picture becomes the avatar
	private Object updateUserPhoto(Req r) throws Refuse {
		r.userCode();
		r.user().put("iconUser", r.store().fileUrl(upload(r, r.need("fileId"))));
		return Raw.ok(null, "头像修改成功");
	}

	/**
	 * params: idOldPhoto (a wall photo, or "" to add), idNewPhoto (an uploaded file, or "" to
	 * delete the old one). The new photo takes the old one's place.
	 */
	private Object newUpdatePhoto(Req r) throws Refuse {
		r.userCode();
		List<Object> wall = wall(r.user());
		String oldId = r.param("idOldPhoto", ""), newId = r.param("idNewPhoto", "");
		int at = -1;
		for (int k = 0; k < wall.size(); k++) {
			if (text(map(wall.get(k)).get("photoId")).equals(oldId)) {
				at = k;
			}
		}
		if (!oldId.isEmpty() && at < 0) {
			throw new Refuse("该照片不存在或已被删除");
		}
		if (newId.isEmpty()) {
			if (at < 0) {
				throw new Refuse("请选择要删除的照片");
			}
			wall.remove(at);
			return Raw.ok(null, "照片已删除");
		}
		String url = r.store().fileUrl(upload(r, newId));
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		photo.put("photoId", newId);
		photo.put("photoUrl", url);
		photo.put("largePhotoUrl", url);
		if (at >= 0) {
			wall.set(at, photo);
		} else if (wall.size() >= 4) {
			throw new Refuse("照片墙最多放4张照片");
		} else {
			wall.add(photo);
		}
		return Raw.ok(null, "照片上传成功");
	}

	// params: idPhoto (the wall photo it was cut from, may be ""), idBgPhoto (the uploaded picture)
	private Object setBgImg(Req r) throws Refuse {
		r.userCode();
		r.user().put("bgImg", r.store().fileUrl(upload(r, r.need("idBgPhoto"))));
		return Raw.ok(null, "背景设置成功");
	}

	// --- profile

	private Object userInfo(Req r) throws Refuse {
		r.userCode();
		return profile(r.store(), r.user());
	}

	/** param codeUser: another user's profile, with the viewer's follow and remark of them. */
	private Object userDetail(Req r) throws Refuse {
		Map<String, Object> u = r.store().user(r.need("codeUser"));
		if (u == null) {
			throw new Refuse("该用户不存在");
		}
		Map<String, Object> m = profile(r.store(), u);
		String me = r.user() == null ? "" : text(r.user().get("codeUser"));
		Map<String, Object> follow = RegisterScreensRoutes.follow(r.store(), me, text(u.get("codeUser")));
		m.put("isAttention", follow == null ? "0" : "1");
		m.put("aliasAttention", follow == null ? "" : text(follow.get("aliasAttention")));
		return m;
	}

	private static Map<String, Object> profile(Store s, Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "nameUser", "nameSchUser", "introduce", "nameDepartment", "codeDepartment", "schoolYear", "major",
				"codeHometown", "dateBirth", "qq", "email", "mobile", "codeSex", "userCertifyUrl", "usercertifyinfo" }) {
			m.put(k, text(u.get(k)));
		}
		Map<String, Object> d = s.find("districts", "codeDistrict", text(u.get("codeHometown")));
		m.put("nameHometown", d == null ? "" : text(d.get("nameDistrict")));
		m.put("photoUser", text(u.get("iconUser")));
		m.put("age", age(text(u.get("dateBirth"))));
		m.put("constellation", constellation(text(u.get("dateBirth"))));
		return m;
	}

	/**
	 * params: nameUser, introduction, codeDepartment (optional), major, districtCode, birthday,
	 * codeSex, qq, mail, mobile, schoolYear.
	 */
	private Object saveUserInfo(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> u = r.user();
		String name = r.param("nameUser", "").trim();
		if (name.isEmpty()) {
			throw new Refuse("昵称不能为空");
		}
		for (Map<String, Object> other : s.list("users")) {
			if (!me.equals(text(other.get("codeUser"))) && name.equals(text(other.get("nameUser")))) {
				throw new Refuse("该昵称已被使用");
			}
		}
		String dept = r.param("codeDepartment", ""), nameDept = null;
		if (!dept.isEmpty()) {
			for (Map<String, Object> d : s.list("departments")) {
				if (dept.equals(text(d.get("codeDepartment"))) && text(u.get("codeSchool")).equals(text(d.get("codeSchool")))) {
					nameDept = text(d.get("nameDepartment"));
				}
			}
			if (nameDept == null) {
				throw new Refuse("所选院系不存在");
			}
		}
		String home = r.param("districtCode", "");
		if (!home.isEmpty() && s.find("districts", "codeDistrict", home) == null) {
			throw new Refuse("所选家乡不存在");
		}
		String birthday = r.param("birthday", "");
		if (!birthday.isEmpty() && (date(birthday) == null || date(birthday).after(new Date()))) {
			throw new Refuse("生日格式不正确");
		}
		String sex = r.param("codeSex", "");
		if (!sex.isEmpty() && !"1".equals(sex) && !"2".equals(sex)) {
			throw new Refuse("性别选择不正确");
		}
		String year = r.param("schoolYear", "");
		if (!year.isEmpty() && !year.matches("(19|20)\\d\\d")) {
			throw new Refuse("入学年份不正确");
		}
		u.put("nameUser", name);
		u.put("introduce", r.param("introduction", ""));
		if (nameDept != null) {
			u.put("codeDepartment", dept);
			u.put("nameDepartment", nameDept);
		}
		u.put("major", r.param("major", ""));
		u.put("codeHometown", home);
		u.put("dateBirth", birthday);
		if (!sex.isEmpty()) {
			u.put("codeSex", sex);
		}
		u.put("qq", r.param("qq", ""));
		u.put("email", r.param("mail", ""));
		u.put("mobile", r.param("mobile", ""));
		if (!year.isEmpty()) {
			u.put("schoolYear", year);
		}
		return Raw.ok(null, "资料保存成功");
	}

	// --- settings

	private Object notifyInfo(Req r) throws Refuse {
		r.userCode();
		return notifyFlags(r.user());
	}

	// params: the six flags, each "1" (on) or "0"
	private Object saveNotify(Req r) throws Refuse {
		r.userCode();
		Map<String, Object> flags = new LinkedHashMap<String, Object>();
		for (String f : FLAGS) {
			String v = r.param(f, "");
			if (!"0".equals(v) && !"1".equals(v)) {
				throw new Refuse("消息设置未加载完成，请稍后再试");
			}
			flags.put(f, v);
		}
		r.user().put("notify", flags);
		return Raw.ok(null, "设置已保存");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> notifyFlags(Map<String, Object> u) {
		Map<String, Object> flags = new LinkedHashMap<String, Object>();
		Object saved = u.get("notify");
		for (String f : FLAGS) {
			Object v = saved instanceof Map ? ((Map<String, Object>) saved).get(f) : null;
			flags.put(f, v == null ? "1" : text(v));
		}
		return flags;
	}

	// params: password (the current one; not needed while the account has none), passwordNew
	private Object saveAccount(Req r) throws Refuse {
		r.userCode();
		String old = text(r.user().get("password"));
		if (!old.isEmpty() && !old.equals(r.param("password", ""))) {
			throw new Refuse("原密码错误");
		}
		String pwd = r.param("passwordNew", "");
		if (!pwd.matches("[a-zA-Z0-9]{6,}")) {
			throw new Refuse("新密码须为6位以上的字母或数字");
		}
		r.user().put("password", pwd);
		return Raw.ok(null, "密码修改成功，请重新登录");
	}

	// --- lists

	/**
	 * A user's posts, newest first, as feed items under key. params: pageType ("more" = older
	 * than timestamp; else newer than it, or the newest page without one), timestamp.
	 */
	private Object posts(Req r, String codeUser, String key) throws Refuse {
		Store s = r.store();
		if (s.user(codeUser) == null) {
			throw new Refuse("该用户不存在");
		}
		String viewer = r.user() == null ? "" : text(r.user().get("codeUser"));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : mine(s, "posts", "codeCreator", codeUser)) {
			items.add(FeedRoutes.postItem(s, p, viewer));
		}
		return listOf(key, page(items, m -> num(m.get("timestamp")), r, "pageType"));
	}

	/** The signed-in user's favourite posts, by the time they were kept, and the three counts. */
	private Object favoritePosts(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		int events = 0, subjects = 0;
		for (Map<String, Object> f : mine(s, "favorites", "codeUser", me)) {
			Map<String, Object> p = s.find("posts", "idPost", text(f.get("idPost")));
			if (p != null) {
				Map<String, Object> m = FeedRoutes.postItem(s, p, me);
				m.put("timeFavorite", text(f.get("timestamp")));
				items.add(m);
			}
			events += s.find("activities", "idActivity", text(f.get("idActivity"))) != null ? 1 : 0;
			subjects += s.find("subjects", "idSubject", text(f.get("idSubject"))) != null ? 1 : 0;
		}
		Map<String, Object> reply = listOf("list", page(items, m -> num(m.get("timeFavorite")), r, "pageType"));
		reply.put("numFavoritePost", String.valueOf(items.size()));
		reply.put("activityCount", String.valueOf(events));
		reply.put("numFavoriteSubject", String.valueOf(subjects));
		return reply;
	}

	/** Favourite events as the event rows show them; their timestamp is the time they were kept. */
	private Object favoriteActivities(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		long now = System.currentTimeMillis();
		for (Map<String, Object> f : mine(s, "favorites", "codeUser", me)) {
			Map<String, Object> a = s.find("activities", "idActivity", text(f.get("idActivity")));
			if (a == null) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>(a);
			m.remove("members");
			m.remove("joinInfos");
			m.put("timestamp", text(f.get("timestamp")));
			long begin = num(a.get("timeBegin")), end = num(a.get("timeEnd"));
			m.put("timeBeginShow", show(begin));
			m.put("timeEndShow", show(end));
			m.put("timeCreateShow", show(num(a.get("timeCreate"))));
			// 0 about to start, 1 running, 2 over
			m.put("state", now < begin ? "0" : now <= end ? "1" : "2");
			m.put("isJoin", list(a.get("members")).contains(me) ? "1" : "0");
			m.put("isMyFavorite", "1");
			items.add(m);
		}
		return listOf("list", page(items, m -> num(m.get("timestamp")), r, "pageType"));
	}

	/** Favourite topics: params action ("more" = older, else newer) and timestamp. {subjectList} */
	private Object favoriteSubjects(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : mine(s, "favorites", "codeUser", me)) {
			Map<String, Object> t = s.find("subjects", "idSubject", text(f.get("idSubject")));
			if (t == null) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("idSubject", text(t.get("idSubject")));
			m.put("posterUrl", text(t.get("subjectPoster")));
			m.put("titleSubject", text(t.get("subjectTitle")));
			// The first text block without its markup
			String desc = "";
			for (Object c : list(t.get("contentList"))) {
				if (desc.isEmpty() && "1".equals(text(map(c).get("contentType")))) {
					desc = text(map(c).get("contentValue")).replaceAll("<[^>]*>", "").trim();
				}
			}
			m.put("descSubject", desc);
			m.put("numComment", String.valueOf(count(s, "comments", "idSubject", text(t.get("idSubject")))));
			m.put("timeFavorite", text(f.get("timestamp")));
			items.add(m);
		}
		return listOf("subjectList", page(items, m -> num(m.get("timeFavorite")), r, "action"));
	}

	/** params codeUser, page (from 1): the circles the user created. {list, nextPage: path or ""} */
	private Object createdCircles(Req r) throws Refuse {
		Store s = r.store();
		String code = r.need("codeUser");
		if (s.user(code) == null) {
			throw new Refuse("该用户不存在");
		}
		String viewer = r.user() == null ? "" : text(r.user().get("codeUser"));
		List<Map<String, Object>> created = mine(s, "circles", "codeCreator", code);
		int page = (int) Math.max(1, num(r.param("page", "1")));
		List<Object> rows = new ArrayList<Object>();
		for (int k = (page - 1) * PAGE; k < created.size() && k < page * PAGE; k++) {
			Map<String, Object> c = created.get(k);
			String id = text(c.get("idCircle"));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String f : new String[] { "idCircle", "nameCircle", "imageCircle", "descCircle", "codeCreator" }) {
				m.put(f, text(c.get(f)));
			}
			int posts = 0, essence = 0, waiting = 0;
			for (Map<String, Object> p : mine(s, "posts", "idCircle", id)) {
				posts++;
				essence += "1".equals(text(p.get("isEssence"))) ? 1 : 0;
			}
			for (Map<String, Object> a : mine(s, "circleApplies", "idCircle", id)) {
				waiting += "0".equals(text(a.get("state"))) ? 1 : 0;
			}
			m.put("numMember", String.valueOf(list(c.get("members")).size()));
			m.put("numPost", String.valueOf(posts));
			m.put("numEssence", String.valueOf(essence));
			// Only the creator sees the waiting applications
			m.put("numApply", viewer.equals(code) ? String.valueOf(waiting) : "");
			rows.add(m);
		}
		Map<String, Object> reply = listOf("list", rows);
		reply.put("nextPage", created.size() > page * PAGE ? CREATED_CIRCLES + "?codeUser=" + code + "&page=" + (page + 1) : "");
		return reply;
	}

	// --- helpers

	/**
	 * Newest first by time; pre (the value of param typeKey is not "more") without a timestamp
	 * gives the newest page, with one the page right after it; "more" the page before it.
	 */
	private static List<Object> page(List<Map<String, Object>> items, Function<Map<String, Object>, Long> time, Req r, String typeKey) {
		items.sort((a, b) -> Long.compare(time.apply(b), time.apply(a)));
		boolean older = "more".equals(r.param(typeKey, "pre"));
		long t = num(r.param("timestamp", "0"));
		List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : items) {
			if (t <= 0 && !older || (older ? time.apply(m) < t : time.apply(m) > t)) {
				picked.add(m);
			}
		}
		int from = t > 0 && !older ? Math.max(0, picked.size() - PAGE) : 0;
		return new ArrayList<Object>(picked.subList(from, Math.min(picked.size(), from + PAGE)));
	}

	// The id of a file uploaded before, refused when there is none
	private static String upload(Req r, String fileId) throws Refuse {
		if (r.store().file(fileId) == null) {
			throw new Refuse("图片不存在，请重新上传");
		}
		return fileId;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> wall(Map<String, Object> u) {
		return (List<Object>) u.computeIfAbsent("photos", k -> new ArrayList<Object>());
	}

	private static List<Map<String, Object>> mine(Store s, String key, String field, String value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : s.list(key)) {
			if (value.equals(text(m.get(field)))) {
				found.add(m);
			}
		}
		return found;
	}

	static int count(Store s, String key, String field, String value) {
		return mine(s, key, field, value).size();
	}

	private static Date date(String ymd) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return ymd.matches("\\d{4}-\\d{2}-\\d{2}") ? f.parse(ymd) : null;
		} catch (ParseException e) {
			return null;
		}
	}

	// Whole years since the birthday, or ""
	private static String age(String birthday) {
		Date d = date(birthday);
		if (d == null) {
			return "";
		}
		Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
		b.setTime(d);
		int years = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
			years--;
		}
		return String.valueOf(Math.max(0, years));
	}

	// The star sign of the birthday, or ""
	private static String constellation(String birthday) {
		Date d = date(birthday);
		if (d == null) {
			return "";
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int md = (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
		// The first day of each sign, from 摩羯座 (Dec 22) on
		int[] starts = { 120, 219, 321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222 };
		String[] names = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		String sign = "摩羯座";
		for (int k = 0; k < starts.length; k++) {
			if (md >= starts[k]) {
				sign = names[k];
			}
		}
		return sign;
	}

	private static String show(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return millis == 0 ? "" : f.format(new Date(millis));
	}

	private static Map<String, Object> listOf(String key, List<?> rows) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put(key, rows);
		return m;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object v) {
		return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<String, Object>();
	}

	static long num(Object v) {
		return RegisterScreensRoutes.num(v);
	}

	static String text(Object v) {
		return RegisterScreensRoutes.text(v);
	}
}
