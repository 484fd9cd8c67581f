// Stand-in for the app's backend (which we do not have): the paths of the find-friends screen and of the paper plane settings.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Follows are the records of "attentions" {codeUser (follower), codeAttention (followed),
 * timestamp}. Whether a user takes paper planes is the user record's flagPaperplane ("0" no,
 * anything else yes), which ChatRoutes reads when it picks a catcher.
 */
public class FriendsChatRoutes implements Area {

	private static final String FIND_PERSON = "/sid/findPersonService/vid/findPerson";
	private static final int PAGE = 20;

	@Override
	public void register(Routes routes) {
		routes.add("/sid/userCenterService/vid/getMyAttentionList", true, this::attentions);
		routes.add("/sid/userCenterService/vid/getAttentionNameList", true, this::attentionNames);
		routes.add(FIND_PERSON, true, this::findPerson);
		routes.add("/sid/userCenterService/vid/getNoticeSetInfo", true, this::noticeSet);
		routes.add("/sid/userCenterService/vid/savePaperplaneSet", true, this::savePaperplaneSet);
	}

	/**
	 * The users the signed-in user follows, newest follow first. params: timestamp ("0" = the
	 * first page, else the follows older than it). {list: [row], moreUrl: ""}; a row is
	 * {codeUser, nameUser, codeSex, iconUser, nameSchool, fans, nameDepartment, userCertifyUrl,
	 * grade, timestamp (of the follow)}
	 */
	private Object attentions(Req r) throws Refuse {
		long before = RegisterScreensRoutes.num(r.param("timestamp", "0"));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : follows(r)) {
			long t = RegisterScreensRoutes.num(a.get("timestamp"));
			if (list.size() < PAGE && (before == 0 || t < before)) {
				list.add(row(r.store(), r.store().user(text(a.get("codeAttention"))), text(a.get("timestamp"))));
			}
		}
		return page(list, "");
	}

	/** Every user the signed-in user follows, for the nickname suggestions. As attentions. */
	private Object attentionNames(Req r) throws Refuse {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> a : follows(r)) {
			list.add(row(r.store(), r.store().user(text(a.get("codeAttention"))), text(a.get("timestamp"))));
		}
		return page(list, "");
	}

	/**
	 * Users whose nickname holds key, the signed-in user left out. params: key, page (from 1).
	 * As attentions with timestamp "", moreUrl the path of the next page or ""; an empty page
	 * comes with a word for the user.
	 */
	private Object findPerson(Req r) throws Refuse {
		String me = r.userCode();
		String key = r.param("key", "").trim();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (!key.isEmpty()) {
			for (Map<String, Object> u : r.store().list("users")) {
				String name = text(u.get("nameUser"));
				if (!me.equals(text(u.get("codeUser"))) && name.toLowerCase().contains(key.toLowerCase())) {
					rows.add(u);
				}
			}
		}
		int page = (int) Math.max(1, RegisterScreensRoutes.num(r.param("page", "1")));
		List<Object> list = new ArrayList<Object>();
		for (int k = (page - 1) * PAGE; k < rows.size() && k < page * PAGE; k++) {
			list.add(row(r.store(), rows.get(k), ""));
		}
		Object data = page(list, rows.size() > page * PAGE ? FIND_PERSON + "?page=" + (page + 1) : "");
		if (!list.isEmpty()) {
			return data;
		}
		return Raw.ok(data, key.isEmpty() ? "请输入要查找的昵称" : "没有找到昵称含“" + key + "”的同学");
	}

	// {flagPaperplane: "0" planes refused, "1" taken}
	private Object noticeSet(Req r) throws Refuse {
		r.userCode();
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("flagPaperplane", "0".equals(text(r.user().get("flagPaperplane"))) ? "0" : "1");
		return reply;
	}

	// param flagPaperplane "0" or "1"
	private Object savePaperplaneSet(Req r) throws Refuse {
		r.userCode();
		String flag = r.need("flagPaperplane");
		if (!"0".equals(flag) && !"1".equals(flag)) {
			throw new Refuse("设置值不正确");
		}
		r.user().put("flagPaperplane", flag);
		return null;
	}

	// --- helpers

	// The signed-in user's follows of users that exist, newest first
	private static List<Map<String, Object>> follows(Req r) throws Refuse {
		String me = r.userCode();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : r.store().list("attentions")) {
			if (me.equals(text(a.get("codeUser"))) && r.store().user(text(a.get("codeAttention"))) != null) {
				rows.add(a);
			}
		}
		rows.sort((a, b) -> Long.compare(RegisterScreensRoutes.num(b.get("timestamp")), RegisterScreensRoutes.num(a.get("timestamp"))));
		return rows;
	}

	private static Map<String, Object> row(Store s, Map<String, Object> u, String timestamp) {
		String code = text(u.get("codeUser"));
		int fans = 0;
		for (Map<String, Object> a : s.list("attentions")) {
			if (code.equals(text(a.get("codeAttention")))) {
				fans++;
			}
		}
		Map<String, Object> m = RegisterScreensRoutes.user(u);
		m.put("fans", "粉丝" + fans);
		m.put("grade", text(u.get("grade")));
		m.put("timestamp", timestamp);
		return m;
	}

	private static Map<String, Object> page(List<Object> list, String moreUrl) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		reply.put("moreUrl", moreUrl);
		return reply;
	}

	private static String text(Object v) {
		return v == null ? "" : String.valueOf(v);
	}
}
