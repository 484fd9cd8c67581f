// Stand-in for the app's backend (which we do not have): the paths of the friends tab and of the schoolmate / townee lists.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A user's friends are the users they follow (records of "attentions" {codeUser (follower),
 * codeAttention (followed), timestamp}). Schoolmates share the user record's codeSchool,
 * townees its codeHometown (a district code).
 */
public class FriendsScreensRoutes implements Area {

	private static final String FIND_BY_TYPE = "/sid/findPersonService/vid/findPersonByType";
	private static final int PAGE = 20;

	@Override
	public void register(Routes routes) {
		routes.add("/sid/imService/vid/getFriendList", true, this::friends);
		routes.add(FIND_BY_TYPE, true, this::findByType);
	}

	/**
	 * params: timestamp (friends followed after it; "0" = all). {list: [{codeUser, nameUser,
	 * iconUser, codeSex, nameSchool, nameDepartment, userCertifyUrl}], timestamp: the newest
	 * follow's, to ask from next time}
	 */
	private Object friends(Req r) throws Refuse {
		String me = r.userCode();
		long since = RegisterScreensRoutes.num(r.param("timestamp", "0"));
		long newest = since;
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : r.store().list("attentions")) {
			long t = RegisterScreensRoutes.num(a.get("timestamp"));
			if (!me.equals(RegisterScreensRoutes.text(a.get("codeUser"))) || t <= since) {
				continue;
			}
			Map<String, Object> u = r.store().user(RegisterScreensRoutes.text(a.get("codeAttention")));
			if (u != null) {
				list.add(RegisterScreensRoutes.user(u));
				newest = Math.max(newest, t);
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		reply.put("timestamp", String.valueOf(newest));
		return reply;
	}

	/**
	 * params: findType ("4" schoolmates, "5" townees), page (from 1). Users with a finished
	 * profile, the signed-in user left out. {list: [{codeUser, nameUser, codeSex, iconUser,
	 * nameSchool, fans, nameDepartment, userCertifyUrl, grade, timestamp}], moreUrl: path of the
	 * next page or ""}
	 */
	private Object findByType(Req r) throws Refuse {
		String me = r.userCode();
		String type = r.need("findType");
		String field;
		if ("4".equals(type)) {
			field = "codeSchool";
		} else if ("5".equals(type)) {
			field = "codeHometown";
		} else {
			throw new Refuse("查找类型不正确");
		}
		String mine = RegisterScreensRoutes.text(r.user().get(field));
		if (mine.isEmpty()) {
			throw new Refuse("5".equals(type) ? "请先在个人资料中填写家乡" : "请先在个人资料中填写学校");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : r.store().list("users")) {
			if (!me.equals(RegisterScreensRoutes.text(u.get("codeUser"))) && mine.equals(RegisterScreensRoutes.text(u.get(field)))
					&& !RegisterScreensRoutes.text(u.get("nameUser")).isEmpty()) {
				rows.add(u);
			}
		}
		int page = (int) Math.max(1, RegisterScreensRoutes.num(r.param("page", "1")));
		List<Object> list = new ArrayList<Object>();
		for (int k = (page - 1) * PAGE; k < rows.size() && k < page * PAGE; k++) {
			Map<String, Object> u = rows.get(k);
			String code = RegisterScreensRoutes.text(u.get("codeUser"));
			int fans = 0;
			for (Map<String, Object> a : r.store().list("attentions")) {
				if (code.equals(RegisterScreensRoutes.text(a.get("codeAttention")))) {
					fans++;
				}
			}
			Map<String, Object> m = RegisterScreensRoutes.user(u);
			m.put("fans", "粉丝" + fans);
			m.put("grade", RegisterScreensRoutes.text(u.get("grade")));
			m.put("timestamp", "");
			list.add(m);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		reply.put("moreUrl", rows.size() > page * PAGE ? FIND_BY_TYPE + "?page=" + (page + 1) : "");
		return reply;
	}
}
