// Stand-in for the app's backend (which we do not have): the paths of the user centre's own lists and settings screens.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Follows are the records of "attentions": {codeUser (follower), codeAttention (followed),
 * timestamp}. Comments are the records of "comments" (codeUser = writer, idPost, commContent,
 * timestamp). Districts are the records of "districts" (province level "1", city level "2").
 * A user's personal ID is the field "idUser" of the user record.
 */
public class UserScreensRoutes implements Area {

	static final int PAGE = 10;

	@Override
	public void register(Routes routes) {
		routes.add("/sid/userCenterService/vid/getAccountInfo", true, this::accountInfo);
		routes.add("/sid/userCenterService/vid/saveUserId", true, this::saveUserId);
		routes.add("/sid/userCenterService/vid/getDistrictList", true, this::districts);
		routes.add("/sid/userCenterService/vid/getFansList", true, r -> follows(r, true));
		routes.add("/sid/userCenterService/vid/getAttentionList", true, r -> follows(r, false));
		routes.add("/sid/activityService/vid/getMyActivityList", true, this::myActivities);
		routes.add("/sid/userCenterService/vid/getCommentList", true, this::myComments);
	}

	// {hasPassword: "1" | "0"}
	private Object accountInfo(Req r) throws Refuse {
		r.userCode();
		Object pwd = r.user().get("password");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("hasPassword", pwd != null && !String.valueOf(pwd).isEmpty() ? "1" : "0");
		return reply;
	}

	// params: idUser (4-16 letters, digits or "_"), set once and unique
	private Object saveUserId(Req r) throws Refuse {
		r.userCode();
		String id = r.need("idUser").trim();
		if (!id.matches("[a-zA-Z0-9_]{4,16}")) {
			throw new Refuse("个人ID须为4-16位字母、数字或下划线");
		}
		Object old = r.user().get("idUser");
		if (old != null && !String.valueOf(old).isEmpty()) {
			throw new Refuse("个人ID已设置，不能修改");
		}
		for (Map<String, Object> u : r.store().list("users")) {
			if (id.equalsIgnoreCase(String.valueOf(u.get("idUser")))) {
				throw new Refuse("该个人ID已被使用");
			}
		}
		r.user().put("idUser", id);
		return null;
	}

	// {list: [{codeDistrict, nameDistrict, levDistrict, codeParent, timeModify}]}
	private Object districts(Req r) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", r.store().list("districts"));
		return reply;
	}

	/**
	 * params: codeUser ("" = the signed-in user), page (from 1). Newest follow first.
	 * {list: [{codeUser, nameUser, imageUser, codeSex, nameSchool, nameDepartment, grade,
	 * userCertifyUrl}], nextPage: url of the next page or ""}
	 */
	private Object follows(Req r, boolean fans) throws Refuse {
		String codeUser = r.param("codeUser", r.userCode());
		if (r.store().user(codeUser) == null) {
			throw new Refuse("该用户不存在");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : r.store().list("attentions")) {
			if (codeUser.equals(String.valueOf(a.get(fans ? "codeAttention" : "codeUser")))) {
				rows.add(a);
			}
		}
		rows.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		int page = (int) Math.max(1, num(r.param("page", "1")));
		List<Object> list = new ArrayList<Object>();
		for (int k = (page - 1) * PAGE; k < rows.size() && k < page * PAGE; k++) {
			Map<String, Object> u = r.store().user(String.valueOf(rows.get(k).get(fans ? "codeUser" : "codeAttention")));
			if (u != null) {
				list.add(userRow(u));
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		reply.put("nextPage", rows.size() > page * PAGE
				? r.path() + "?codeUser=" + codeUser + "&page=" + (page + 1) : "");
		return reply;
	}

	static Map<String, Object> userRow(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("codeUser", u.get("codeUser"));
		m.put("nameUser", text(u.get("nameUser")));
		m.put("imageUser", text(u.get("iconUser")));
		m.put("codeSex", text(u.get("codeSex")));
		m.put("nameSchool", text(u.get("nameSchool")));
		m.put("nameDepartment", text(u.get("nameDepartment")));
		m.put("grade", text(u.get("grade")));
		m.put("userCertifyUrl", text(u.get("userCertifyUrl")));
		return m;
	}

	/**
	 * The activities the signed-in user has joined (is in "members" of), newest first by
	 * timestamp (their timeCreate). params: pageType "pre" (newer than timestamp, or the first
	 * page without one) | "more" (older than timestamp). {list: [activity fields + timestamp]}
	 */
	private Object myActivities(Req r) throws Refuse {
		String me = r.userCode();
		boolean more = "more".equals(r.param("pageType", "pre"));
		String ts = r.param("timestamp", "");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : r.store().list("activities")) {
			Object members = a.get("members");
			if (!(members instanceof List) || !((List<?>) members).contains(me)) {
				continue;
			}
			long t = num(a.get("timeCreate"));
			if (!ts.isEmpty() && (more ? t >= num(ts) : t <= num(ts))) {
				continue;
			}
			rows.add(a);
		}
		rows.sort((a, b) -> Long.compare(num(b.get("timeCreate")), num(a.get("timeCreate"))));
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < rows.size() && k < PAGE; k++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>(rows.get(k));
			m.remove("members");
			m.remove("joinInfos");
			m.put("timestamp", text(m.get("timeCreate")));
			m.put("isJoin", "1");
			long begin = num(m.get("timeBegin")), end = num(m.get("timeEnd")), now = System.currentTimeMillis();
			m.put("timeBeginShow", show(begin));
			m.put("timeEndShow", show(end));
			// 0 about to start, 1 running, 2 over
			m.put("state", now < begin ? "0" : now <= end ? "1" : "2");
			list.add(m);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	/**
	 * The comments the signed-in user wrote, newest first. params: pageType "pre" (newer than
	 * timestamp, or the first page without one) | "more" (older than timestamp).
	 * {list: [{idPost, codeUser, nameUser, iconUser, codeSex, commContent, timestamp}]}
	 */
	private Object myComments(Req r) throws Refuse {
		String me = r.userCode();
		boolean more = "more".equals(r.param("pageType", "pre"));
		String ts = r.param("timestamp", "");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : r.store().list("comments")) {
			long t = num(c.get("timestamp"));
			if (!me.equals(text(c.get("codeUser"))) || !ts.isEmpty() && (more ? t >= num(ts) : t <= num(ts))) {
				continue;
			}
			rows.add(c);
		}
		rows.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < rows.size() && k < PAGE; k++) {
			Map<String, Object> c = rows.get(k);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("idPost", text(c.get("idPost")));
			m.put("codeUser", me);
			m.put("nameUser", text(r.user().get("nameUser")));
			m.put("iconUser", text(r.user().get("iconUser")));
			m.put("codeSex", text(r.user().get("codeSex")));
			m.put("commContent", text(c.get("commContent")));
			m.put("timestamp", text(c.get("timestamp")));
			list.add(m);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	private static String show(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(millis));
	}

	static long num(Object v) {
		try {
			return Long.parseLong(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String text(Object v) {
		return v == null ? "" : String.valueOf(v);
	}
}
