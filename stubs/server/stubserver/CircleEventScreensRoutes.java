// Stand-in for the app's backend (which we do not have): the circle lists, join applications, new places and event lists of the circle and event screens.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's circles, the circles of a category, the categories ("circleCats"), the applications
 * to circles that need approval ("circleApplies": state "0" waiting, "1" agreed, "2" refused;
 * agreeing adds the user to the circle's "members") and places the users create ("locations").
 * Also the events ("activities"), newest first by timeCreate (given as "timestamp"), and the
 * sign-up with the joiner's details: the user goes into the event's "members" and the details
 * into its "joinInfos" (one record per user: codeUser, realName, tel, address, qq, email).
 */
public class CircleEventScreensRoutes implements Area {

	private static final int PAGE = 10;

	@Override
	public void register(Routes routes) {
		routes.add("/sid/circleService/vid/getMyCircleList", true, this::myCircles);
		routes.add("/sid/circleService/vid/getCircleListByCat", false, this::circlesOfCat);
		routes.add("/sid/circleService/vid/getCircleCatList", false, this::cats);
		routes.add("/sid/circleService/vid/postApplyCircle", true, this::apply);
		routes.add("/sid/circleService/vid/getCircleApplyList", true, this::applies);
		routes.add("/sid/circleService/vid/postCheckApply", true, this::checkApply);
		routes.add("/sid/locationService/vid/postCreatePosition", true, this::createPosition);
		routes.add("/sid/activityService/vid/getActivityList", false, this::activities);
		routes.add("/sid/activityService/vid/postJoinActivityInfo", true, this::joinWithInfo);
	}

	// The circles the user created (first) or is a member of
	private Object myCircles(Req r) throws Refuse {
		String me = r.userCode();
		List<Object> created = new ArrayList<Object>();
		List<Object> joined = new ArrayList<Object>();
		for (Map<String, Object> c : r.store().list("circles")) {
			if (me.equals(c.get("codeCreator"))) {
				created.add(row(r, c));
			} else if (CirclesEventsTopicsRoutes.members(c).contains(me)) {
				joined.add(row(r, c));
			}
		}
		created.addAll(joined);
		return listOf(created);
	}

	// param codeCat; "-1" = the hot circles, most members first
	private Object circlesOfCat(Req r) throws Refuse {
		String codeCat = r.need("codeCat");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : r.store().list("circles")) {
			if ("-1".equals(codeCat) || codeCat.equals(String.valueOf(c.get("codeCirclecat")))) {
				found.add(c);
			}
		}
		if ("-1".equals(codeCat)) {
			found.sort((a, b) -> CirclesEventsTopicsRoutes.members(b).size() - CirclesEventsTopicsRoutes.members(a).size());
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> c : found) {
			rows.add(row(r, c));
		}
		return listOf(rows);
	}

	private Object cats(Req r) {
		return listOf(new ArrayList<Object>(r.store().list("circleCats")));
	}

	// params: idCircle, applyText
	private Object apply(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> c = CirclesEventsTopicsRoutes.circle(r.store(), r.need("idCircle"));
		if (me.equals(c.get("codeCreator")) || CirclesEventsTopicsRoutes.members(c).contains(me)) {
			Map<String, Object> why = new LinkedHashMap<String, Object>();
			why.put("errorType", "5");
			throw new Refuse("您已经是该圈子的成员", why);
		}
		for (Map<String, Object> a : r.store().list("circleApplies")) {
			if (c.get("idCircle").equals(a.get("idCircle")) && me.equals(a.get("codeUser")) && "0".equals(a.get("state"))) {
				throw new Refuse("您的申请正在审核中");
			}
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("idApply", r.store().nextId());
		a.put("idCircle", c.get("idCircle"));
		a.put("codeUser", me);
		a.put("applyText", r.param("applyText", ""));
		a.put("state", "0");
		a.put("timeCreate", String.valueOf(System.currentTimeMillis()));
		r.store().list("circleApplies").add(a);
		return "";
	}

	// params: idCircle, type ("1" waiting, "2" handled); for the circle's creator, newest first
	private Object applies(Req r) throws Refuse {
		Map<String, Object> c = CirclesEventsTopicsRoutes.circle(r.store(), r.need("idCircle"));
		if (!r.userCode().equals(c.get("codeCreator"))) {
			throw new Refuse("只有圈主可以查看申请");
		}
		boolean handled = "2".equals(r.param("type", "1"));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> a : r.store().list("circleApplies")) {
			if (c.get("idCircle").equals(a.get("idCircle")) && handled != "0".equals(a.get("state"))) {
				Map<String, Object> user = r.store().user(String.valueOf(a.get("codeUser")));
				Map<String, Object> row = new LinkedHashMap<String, Object>(a);
				row.put("nameUser", user == null ? "" : FeedRoutes.name(user));
				row.put("iconUser", user == null ? "" : String.valueOf(user.get("iconUser")));
				rows.add(0, row);
			}
		}
		return listOf(rows);
	}

	// params: idApply, action ("agree" or "refuse")
	private Object checkApply(Req r) throws Refuse {
		Map<String, Object> a = r.store().find("circleApplies", "idApply", r.need("idApply"));
		if (a == null || !"0".equals(a.get("state"))) {
			throw new Refuse("该申请已处理");
		}
		Map<String, Object> c = CirclesEventsTopicsRoutes.circle(r.store(), String.valueOf(a.get("idCircle")));
		if (!r.userCode().equals(c.get("codeCreator"))) {
			throw new Refuse("只有圈主可以审核申请");
		}
		boolean agree = "agree".equals(r.need("action"));
		if (agree) {
			if (!CirclesEventsTopicsRoutes.members(c).contains(a.get("codeUser"))) {
				CirclesEventsTopicsRoutes.members(c).add(String.valueOf(a.get("codeUser")));
			}
			a.put("state", "1");
		} else {
			a.put("state", "2");
		}
		// the applicant's pop-up opens the circle
		ChatRoutes.notice(r.store(), String.valueOf(a.get("codeUser")), agree ? 10 : 11, String.valueOf(r.user().get("nameUser")),
				(agree ? "同意了你加入「" : "拒绝了你加入「") + c.get("nameCircle") + "」的申请", String.valueOf(c.get("idCircle")));
		return "";
	}

	// params: nameLocation, latitude, longitude
	private Object createPosition(Req r) throws Refuse {
		String name = r.need("nameLocation").trim();
		if (r.store().find("locations", "nameLocation", name) != null) {
			throw new Refuse("该地点已存在");
		}
		Map<String, Object> place = new LinkedHashMap<String, Object>();
		place.put("idLocation", r.store().nextId());
		place.put("nameLocation", name);
		place.put("latitude", r.param("latitude", ""));
		place.put("longitude", r.param("longitude", ""));
		Map<String, Object> reply = new LinkedHashMap<String, Object>(place);
		place.put("codeCreator", r.userCode());
		r.store().list("locations").add(place);
		return reply;
	}

	// params: codeActivityType (optional), pageType ("more": older than timestamp)
	private Object activities(Req r) {
		String type = r.param("codeActivityType", "");
		long before = "more".equals(r.param("pageType", "pre")) ? number(r.param("timestamp", "0")) : Long.MAX_VALUE;
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : r.store().list("activities")) {
			if ((type.isEmpty() || type.equals(String.valueOf(a.get("codeActivitytype")))) && time(a) < before) {
				found.add(a);
			}
		}
		found.sort((a, b) -> Long.compare(time(b), time(a)));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> a : found.subList(0, Math.min(PAGE, found.size()))) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(a);
			row.remove("members");
			row.remove("joinInfos");
			row.put("timestamp", String.valueOf(time(a)));
			row.put("timeBeginShow", show(a.get("timeBegin")));
			row.put("timeEndShow", show(a.get("timeEnd")));
			row.put("timeCreateShow", show(a.get("timeCreate")));
			// "0" to come, "1" running, "2" over
			long now = System.currentTimeMillis();
			row.put("state", now < number(String.valueOf(a.get("timeBegin"))) ? "0"
					: now <= number(String.valueOf(a.get("timeEnd"))) ? "1" : "2");
			rows.add(row);
		}
		return listOf(rows);
	}

	// params: idActivity, realName, tel, address, qq, email
	@SuppressWarnings("unchecked")
	private Object joinWithInfo(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> a = r.store().find("activities", "idActivity", r.need("idActivity"));
		if (a == null) {
			throw new Refuse("该活动不存在");
		}
		List<Object> members = (List<Object>) a.computeIfAbsent("members", k -> new ArrayList<Object>());
		if (members.contains(me)) {
			throw new Refuse("您已报名该活动");
		}
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("codeUser", me);
		info.put("realName", r.need("realName"));
		info.put("tel", r.need("tel"));
		info.put("address", r.param("address", ""));
		info.put("qq", r.param("qq", ""));
		info.put("email", r.param("email", ""));
		((List<Object>) a.computeIfAbsent("joinInfos", k -> new ArrayList<Object>())).add(info);
		members.add(me);
		return "";
	}

	private static long time(Map<String, Object> a) {
		return number(String.valueOf(a.get("timeCreate")));
	}

	// A time in milliseconds as the app shows it
	private static String show(Object millis) {
		long t = number(String.valueOf(millis));
		return t == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// --- helpers

	// One circle as the list rows show it, with the counts and the user's state in it
	private static Map<String, Object> row(Req r, Map<String, Object> c) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(c);
		row.remove("members");
		String id = String.valueOf(c.get("idCircle"));
		int posts = 0, essence = 0, waiting = 0;
		for (Map<String, Object> p : r.store().list("posts")) {
			if (id.equals(String.valueOf(p.get("idCircle")))) {
				posts++;
				Object best = p.get("timeEssence");
				if (best != null && !String.valueOf(best).isEmpty()) {
					essence++;
				}
			}
		}
		for (Map<String, Object> a : r.store().list("circleApplies")) {
			if (id.equals(a.get("idCircle")) && "0".equals(a.get("state"))) {
				waiting++;
			}
		}
		String me = r.user() == null ? null : String.valueOf(r.user().get("codeUser"));
		String state = "4";
		if (me != null && me.equals(c.get("codeCreator"))) {
			state = "1";
		} else if (me != null && CirclesEventsTopicsRoutes.members(c).contains(me)) {
			state = "2";
		} else if (me != null && waiting > 0 && r.store().list("circleApplies").stream().anyMatch(
				a -> id.equals(a.get("idCircle")) && me.equals(a.get("codeUser")) && "0".equals(a.get("state")))) {
			state = "3";
		}
		Map<String, Object> creator = r.store().user(String.valueOf(c.get("codeCreator")));
		row.put("nameCreator", creator == null ? "" : FeedRoutes.name(creator));
		row.put("numMember", String.valueOf(CirclesEventsTopicsRoutes.members(c).size()));
		row.put("numPost", String.valueOf(posts));
		row.put("numEssence", String.valueOf(essence));
		// Only the creator sees the waiting applications
		row.put("numApply", "1".equals(state) ? String.valueOf(waiting) : "");
		row.put("memberState", state);
		return row;
	}

	private static Map<String, Object> listOf(List<Object> rows) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("list", rows);
		return data;
	}
}
