// Stand-in for the app's backend (which we do not have): the paths of the sign-up screens (password reset, school and department lists, follows to recommend, binding a Weibo account).
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Schools are the records of "schoolDistricts" in the district shape {codeDistrict, nameDistrict,
 * levDistrict ("1" province, "2" school), codeParent (a school's province), timeModify}.
 * Departments are the records of "departments" {codeSchool, codeDepartment, nameDepartment}.
 * Follows are the records of "attentions" {codeUser (follower), codeAttention (followed),
 * timestamp, isRecommend}; bound accounts those of "bounds" {codeUser, source ("01" Sina, "02"
 * Tencent, "03" Renren), accountId, accessToken, timestamp}; reset requests those of
 * "passwordResets" {codeUser, mail, timestamp}.
 */
public class RegisterScreensRoutes implements Area {

	private static final int RECOMMEND_MAX = 20;

	@Override
	public void register(Routes routes) {
		routes.add("/njauYouth/findPassword", false, this::findPassword);
		routes.add("/sid/schoolService/vid/getAllSchoolList", false, this::schools);
		routes.add("/sid/schoolService/vid/getDepartmentList", true, this::departments);
		routes.add("/sid/userCenterService/vid/getRecommendAttentionList", true, this::recommend);
		routes.add("/sid/userCenterService/vid/addAttention", true, this::addAttention);
		routes.add("/sid/userCenterService/vid/addBound", true, this::addBound);
	}

	/**
	 * params: username (student/staff number or a freshman's exam number). The sign-in service
	 * mails a reset to the user's mail, else to the campus mail of the number; the request is
	 * kept. {mail: the address, partly hidden}
	 */
	private Object findPassword(Req r) throws Refuse {
		Store s = r.store();
		String username = r.need("username").trim();
		Map<String, Object> user = s.find("users", "userName", username);
		if (user == null) {
			user = s.find("users", "examNo", username);
		}
		if (user == null) {
			throw new Refuse("该学号/教工号或考生号不存在");
		}
		String mail = text(user.get("mail"));
		if (mail.isEmpty()) {
			mail = text(user.get("userName")) + "@njau.edu.cn";
		}
		Map<String, Object> reset = new LinkedHashMap<String, Object>();
		reset.put("codeUser", user.get("codeUser"));
		reset.put("mail", mail);
		reset.put("timestamp", String.valueOf(System.currentTimeMillis()));
		s.list("passwordResets").add(reset);
		int at = mail.indexOf('@');
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("mail", (at > 2 ? mail.substring(0, 2) + "***" : "***") + mail.substring(Math.max(at, 0)));
		return reply;
	}

	// params: timestamp (rows modified after it; "0" = all). {list: [district-shaped rows]}
	private Object schools(Req r) {
		long since = num(r.param("timestamp", "0"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> row : r.store().list("schoolDistricts")) {
			if (num(row.get("timeModify")) > since) {
				list.add(row);
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	// The departments of the signed-in user's school. {list: [{codeDepartment, nameDepartment}]}
	private Object departments(Req r) throws Refuse {
		r.userCode();
		String school = text(r.user().get("codeSchool"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> d : r.store().list("departments")) {
			if (school.equals(text(d.get("codeSchool")))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("codeDepartment", text(d.get("codeDepartment")));
				m.put("nameDepartment", text(d.get("nameDepartment")));
				list.add(m);
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	/**
	 * Schoolmates with a finished profile whom the signed-in user does not follow yet.
	 * {list: [{codeUser, nameUser, iconUser, codeSex, nameSchool, nameDepartment, userCertifyUrl}]}
	 */
	private Object recommend(Req r) throws Refuse {
		String me = r.userCode();
		String school = text(r.user().get("codeSchool"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> u : r.store().list("users")) {
			String code = text(u.get("codeUser"));
			if (list.size() >= RECOMMEND_MAX) {
				break;
			}
			if (!code.equals(me) && school.equals(text(u.get("codeSchool"))) && !text(u.get("nameUser")).isEmpty()
					&& follow(r.store(), me, code) == null) {
				list.add(user(u));
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	// params: codeUser (to follow), isRecommend ("1"/"0"). {flagMessage: "1" (may send messages)}.
	// The followed user gets a new-follower notice (8).
	private Object addAttention(Req r) throws Refuse {
		String me = r.userCode();
		String code = r.need("codeUser");
		if (code.equals(me)) {
			throw new Refuse("不能关注自己");
		}
		if (r.store().user(code) == null) {
			throw new Refuse("该用户不存在");
		}
		if (follow(r.store(), me, code) != null) {
			throw new Refuse("你已经关注了TA");
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("codeUser", me);
		a.put("codeAttention", code);
		a.put("timestamp", String.valueOf(System.currentTimeMillis()));
		a.put("isRecommend", r.param("isRecommend", "0"));
		r.store().list("attentions").add(a);
		ChatRoutes.notice(r.store(), code, 8, FeedRoutes.name(r.user()), "关注了你", me);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("flagMessage", "1");
		return reply;
	}

	// params: source, accountId, accessToken, reAccessToken, expiresIn, tokenSecret. Replaces the
	// user's earlier account of that source.
	private Object addBound(Req r) throws Refuse {
		String me = r.userCode();
		String source = r.need("source");
		String accountId = r.need("accountId");
		List<Map<String, Object>> bounds = r.store().list("bounds");
		for (Iterator<Map<String, Object>> it = bounds.iterator(); it.hasNext();) {
			Map<String, Object> b = it.next();
			if (me.equals(text(b.get("codeUser"))) && source.equals(text(b.get("source")))) {
				it.remove();
			}
		}
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("codeUser", me);
		b.put("source", source);
		b.put("accountId", accountId);
		b.put("accessToken", r.param("accessToken", ""));
		b.put("timestamp", String.valueOf(System.currentTimeMillis()));
		bounds.add(b);
		return null;
	}

	// The follow record of follower -> followed, or null
	static Map<String, Object> follow(Store s, String follower, String followed) {
		for (Map<String, Object> a : s.list("attentions")) {
			if (follower.equals(text(a.get("codeUser"))) && followed.equals(text(a.get("codeAttention")))) {
				return a;
			}
		}
		return null;
	}

	// A user as DynamicUtil.resolveUser reads it
	static Map<String, Object> user(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("codeUser", text(u.get("codeUser")));
		m.put("nameUser", text(u.get("nameUser")));
		m.put("iconUser", text(u.get("iconUser")));
		m.put("codeSex", text(u.get("codeSex")));
		m.put("nameSchool", text(u.get("nameSchool")));
		m.put("nameDepartment", text(u.get("nameDepartment")));
		m.put("userCertifyUrl", text(u.get("userCertifyUrl")));
		return m;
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
