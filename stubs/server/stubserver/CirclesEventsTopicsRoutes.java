// Stand-in for the app's backend (which we do not have): a circle's home, posts, members and settings, an event's detail, sign-up, favourites and comments, and a featured topic.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Records it reads and keeps:
 * - "circles": the circle records with "members" [codeUser] (the creator among them) and
 *   "blackList" [codeUser] (members the creator has shut out: they stay members but may do
 *   nothing); "helpCircle" "1" marks the circle of the main screen's help entry. A circle's
 *   picture is the uploaded file "idImage", served at imageCircle.
 * - "circleApplies" (of CircleEventScreensRoutes): a waiting application makes the user's state
 *   "3". "posts" (of PostRoutes) with idCircle are the circle's posts.
 * - "locations" {idLocation, nameLocation, latitude, longitude}: the places circles are at.
 * - "activities": the events with "members" [codeUser] and "joinInfos" (see
 *   CircleEventScreensRoutes); "content" is the description page's text.
 * - "comments" (the shape of PostRoutes): event comments carry idActivity, topic comments idSubject,
 *   and idPost "" (they belong to no post). "favorites" {codeUser, idActivity | idSubject,
 *   timestamp}.
 * - "subjects": the featured topics {idSubject, subjectTitle, subjectPoster, timestamp,
 *   contentList, moreContentList}.
 * - "shares" (of PostRoutes): a shared circle is {idShare, codeUser, type "", target "circle", id}.
 */
public class CirclesEventsTopicsRoutes implements Area {

	static final int PAGE = 10;
	static final int MEMBER_PAGE = 20;
	// Every user may create this many circles
	static final int MAX_CIRCLES = 3;
	private static final String CIRCLE = "/sid/circleService/vid/";
	private static final String EVENT = "/sid/activityService/vid/";
	private static final String SUBJECT = "/sid/subjectService/vid/";

	// Stamps are kept strictly increasing, so paging by timestamp never skips a record
	private static long lastStamp;

	@Override
	public void register(Routes routes) {
		routes.add(CIRCLE + "getCircleInfo", false, r -> circleInfo(r, circle(r.store(), r.need("idCircle"))));
		routes.add(CIRCLE + "helpCircleInfo", false, this::helpCircle);
		routes.add(CIRCLE + "getCirclePostList", false, this::circlePosts);
		routes.add(CIRCLE + "postShareCircle", true, this::shareCircle);
		routes.add(CIRCLE + "getNumCircleForCreate", true, this::numForCreate);
		routes.add(CIRCLE + "postCreateCircle", true, this::createCircle);
		routes.add(CIRCLE + "postEditCircle", true, this::editCircle);
		routes.add(CIRCLE + "njauCircleMemberList", true, this::members);
		routes.add(CIRCLE + "getCircleBlackList", true, this::blackList);
		routes.add("/sid/locationService/vid/getPosition", false, this::positions);
		routes.add(EVENT + "getActivityInfo", false, this::eventInfo);
		routes.add(EVENT + "activityDesc", false, this::eventDesc);
		routes.add(EVENT + "postJoinActivity", true, this::joinEvent);
		routes.add(EVENT + "postQuitActivity", true, this::quitEvent);
		routes.add(EVENT + "setFavorite", true, r -> favorite(r, "activities", "idActivity", true));
		routes.add(EVENT + "cancelFavorite", true, r -> favorite(r, "activities", "idActivity", false));
		routes.add(EVENT + "getActivityCommentList", false, this::eventComments);
		routes.add(EVENT + "postActivityComment", true, r -> comment(r, "activities", "idActivity"));
		routes.add(SUBJECT + "details", false, this::subject);
		routes.add(SUBJECT + "commentList", false, this::subjectComments);
		routes.add(SUBJECT + "comment", true, r -> comment(r, "subjects", "idSubject"));
		routes.add(SUBJECT + "favorite", true, r -> favorite(r, "subjects", "idSubject", "1".equals(r.need("action"))));
	}

	// --- circles

	/**
	 * params: idCircle, isSummary ("1": no posts). {circle: {the record, nameCreator, numMember,
	 * numPost, numEssence, numApply (the creator's waiting applications), memberState, canOperate,
	 * canJoin, flagChat}, list: the newest posts as feed items, totalCount}
	 */
	private Object circleInfo(Req r, Map<String, Object> c) {
		Store s = r.store();
		String me = me(r);
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "idCircle", "nameCircle", "imageCircle", "idImage", "descCircle", "rangeCircle",
				"idLocation", "nameLocation", "latitude", "longitude", "codeCirclecat", "nameCirclecat", "codeCreator",
				"flagSchcertify", "nameCircleLevel", "circleLevelDesc" }) {
			info.put(k, text(c.get(k)));
		}
		Map<String, Object> creator = s.user(text(c.get("codeCreator")));
		info.put("nameCreator", creator == null ? "" : FeedRoutes.name(creator));
		info.put("numMember", String.valueOf(members(c).size()));
		info.put("numPost", String.valueOf(posts(s, c, "timeCreate").size()));
		info.put("numEssence", String.valueOf(posts(s, c, "best").size()));
		String state = memberState(s, c, me);
		info.put("numApply", "1".equals(state) ? String.valueOf(waiting(s, c).size()) : "");
		info.put("memberState", state);
		boolean shut = blackList(c).contains(me);
		info.put("canOperate", ("1".equals(state) || "2".equals(state)) && !shut ? "1" : "0");
		info.put("canJoin", "4".equals(state) ? "1" : "0");
		// Every circle has its chat room
		info.put("flagChat", "1");
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("circle", info);
		if (!"1".equals(r.param("isSummary"))) {
			List<Map<String, Object>> all = posts(s, c, "timeCreate");
			reply.put("list", page(s, all, "timeCreate", "", me));
			reply.put("totalCount", String.valueOf(all.size()));
		}
		return reply;
	}

	// The circle marked helpCircle "1", as getCircleInfo answers it
	private Object helpCircle(Req r) throws Refuse {
		Map<String, Object> c = r.store().find("circles", "helpCircle", "1");
		if (c == null) {
			throw new Refuse("该圈子不存在");
		}
		return circleInfo(r, c);
	}

	/**
	 * params: idCircle, type ("timeCreate" newest first, "commentType" last replied first, "best"
	 * essence posts by the time they became essence), timestamp (older than it; none = the first
	 * page). {list: [feed item], totalCount}
	 */
	private Object circlePosts(Req r) throws Refuse {
		Store s = r.store();
		Map<String, Object> c = circle(s, r.need("idCircle"));
		String type = r.param("type", "timeCreate");
		if (!type.equals("timeCreate") && !type.equals("commentType") && !type.equals("best")) {
			throw new Refuse("不支持的排序方式");
		}
		List<Map<String, Object>> all = posts(s, c, type);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", page(s, all, type, r.param("timestamp", ""), me(r)));
		reply.put("totalCount", String.valueOf(all.size()));
		return reply;
	}

	// params: idCircle. Shares the circle on the user's page.
	private Object shareCircle(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> c = circle(s, r.need("idCircle"));
		Map<String, Object> share = new LinkedHashMap<String, Object>();
		share.put("idShare", s.nextId());
		share.put("codeUser", me);
		share.put("type", "");
		share.put("target", "circle");
		share.put("id", text(c.get("idCircle")));
		share.put("comments", "");
		share.put("timestamp", stamp());
		s.list("shares").add(share);
		return Raw.ok(null, "分享成功");
	}

	// {num: how many more circles the user may create, desc, instruction}
	private Object numForCreate(Req r) throws Refuse {
		int left = circlesLeft(r.store(), r.userCode());
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("num", String.valueOf(left));
		reply.put("desc", left > 0 ? "你还可以创建" + left + "个圈子" : "你创建的圈子数量已达上限");
		reply.put("instruction", "每个用户最多可以创建" + MAX_CIRCLES + "个圈子。");
		return reply;
	}

	/**
	 * params: nameCircle, idImage (an uploaded file or ""), rangeCircle ("1" open, "2" on
	 * application), idLocation, codeCircleCat, descCircle. The creator is its first member.
	 */
	private Object createCircle(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		if (circlesLeft(s, me) <= 0) {
			throw new Refuse("你创建的圈子数量已达上限");
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("idCircle", s.nextId());
		setCircle(r, c);
		c.put("codeCreator", me);
		c.put("timeCreate", stamp());
		List<Object> members = new ArrayList<Object>();
		members.add(me);
		c.put("members", members);
		s.list("circles").add(c);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("idCircle", c.get("idCircle"));
		return Raw.ok(reply, "圈子创建成功");
	}

	// params: idCircle and the fields of postCreateCircle; for the circle's creator
	private Object editCircle(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> c = circle(r.store(), r.need("idCircle"));
		if (!me.equals(text(c.get("codeCreator")))) {
			throw new Refuse("只有圈主可以修改圈子资料");
		}
		setCircle(r, c);
		return Raw.ok(null, "圈子资料修改成功");
	}

	// Checks the form of postCreateCircle / postEditCircle and writes it into the circle
	private static void setCircle(Req r, Map<String, Object> c) throws Refuse {
		Store s = r.store();
		String name = r.need("nameCircle").trim();
		for (Map<String, Object> other : s.list("circles")) {
			if (other != c && name.equals(text(other.get("nameCircle")))) {
				throw new Refuse("该圈子名称已被使用");
			}
		}
		String range = r.param("rangeCircle", "");
		if (!range.equals("1") && !range.equals("2")) {
			throw new Refuse("请选择圈子性质");
		}
		Map<String, Object> place = s.find("locations", "idLocation", r.param("idLocation", ""));
		if (place == null) {
			throw new Refuse("请选择圈子所在地点");
		}
		Map<String, Object> cat = s.find("circleCats", "codeCat", r.param("codeCircleCat", ""));
		if (cat == null) {
			throw new Refuse("请选择圈子分类");
		}
		String desc = r.param("descCircle", "");
		if (desc.length() > 140) {
			throw new Refuse("圈子简介不能超过140字");
		}
		String image = r.param("idImage", "");
		if (!image.isEmpty() && s.file(image) == null) {
			throw new Refuse("图片上传失败，请重新上传");
		}
		c.put("nameCircle", name);
		c.put("descCircle", desc);
		c.put("rangeCircle", range);
		c.put("codeCirclecat", text(cat.get("codeCat")));
		c.put("nameCirclecat", text(cat.get("nameCat")));
		c.put("idImage", image);
		c.put("imageCircle", image.isEmpty() ? "" : s.fileUrl(image));
		for (String k : new String[] { "idLocation", "nameLocation", "latitude", "longitude" }) {
			c.put(k, text(place.get(k)));
		}
	}

	/**
	 * params: idCircle, page (from 1). For its members who are not shut out: the creator first,
	 * then the others in the order they joined. {numMember, nextPage: the path of the next page or
	 * "", list: [member]}
	 */
	private Object members(Req r) throws Refuse {
		Store s = r.store();
		Map<String, Object> c = circle(s, r.need("idCircle"));
		mayView(c, r.userCode());
		List<String> codes = new ArrayList<String>();
		codes.add(text(c.get("codeCreator")));
		for (Object m : members(c)) {
			if (!codes.contains(text(m))) {
				codes.add(text(m));
			}
		}
		int page = Math.max(1, (int) num(r.param("page", "1")));
		List<Object> list = new ArrayList<Object>();
		for (int k = (page - 1) * MEMBER_PAGE; k < codes.size() && k < page * MEMBER_PAGE; k++) {
			list.add(member(s, c, codes.get(k)));
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("numMember", String.valueOf(members(c).size()));
		reply.put("nextPage", codes.size() > page * MEMBER_PAGE
				? CIRCLE + "njauCircleMemberList?idCircle=" + text(c.get("idCircle")) + "&page=" + (page + 1) : "");
		reply.put("list", list);
		return reply;
	}

	// params: idCircle. The members the creator shut out, for the members. {list: [member]}
	private Object blackList(Req r) throws Refuse {
		Store s = r.store();
		Map<String, Object> c = circle(s, r.need("idCircle"));
		mayView(c, r.userCode());
		List<Object> list = new ArrayList<Object>();
		for (Object code : blackList(c)) {
			list.add(member(s, c, text(code)));
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	private static void mayView(Map<String, Object> c, String me) throws Refuse {
		if (!me.equals(text(c.get("codeCreator"))) && !members(c).contains(me)) {
			throw new Refuse("只有加入圈子才可查看成员");
		}
		if (blackList(c).contains(me)) {
			throw new Refuse("您已被圈主拉入黑名单，不能查看成员");
		}
	}

	// A member row as GroupMemberEntity.setAll reads it
	private static Map<String, Object> member(Store s, Map<String, Object> c, String code) {
		Map<String, Object> u = s.user(code);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("codeUser", code);
		m.put("nameUser", u == null ? "" : FeedRoutes.name(u));
		m.put("imageUser", u == null ? "" : text(u.get("iconUser")));
		m.put("codeSex", u == null ? "" : text(u.get("codeSex")));
		m.put("userCertifyUrl", u == null ? "" : text(u.get("userCertifyUrl")));
		m.put("nameSchool", u == null ? "" : text(u.get("nameSchool")));
		m.put("nameDepartment", u == null ? "" : text(u.get("nameDepartment")));
		m.put("isCircleCreator", code.equals(text(c.get("codeCreator"))) ? "1" : "0");
		m.put("grade", u == null ? "" : text(u.get("grade")));
		return m;
	}

	/**
	 * params: longitude, latitude. The stored places, nearest first (at most 20). {list:
	 * [{idLocation, nameLocation, distance ("350米", "1.2公里")}]}
	 */
	private Object positions(Req r) throws Refuse {
		double lat = dbl(r.need("latitude")), lon = dbl(r.need("longitude"));
		List<Map<String, Object>> places = new ArrayList<Map<String, Object>>(r.store().list("locations"));
		places.sort((a, b) -> Double.compare(meters(lat, lon, a), meters(lat, lon, b)));
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : places.subList(0, Math.min(20, places.size()))) {
			double d = meters(lat, lon, p);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("idLocation", text(p.get("idLocation")));
			m.put("nameLocation", text(p.get("nameLocation")));
			m.put("distance", d < 1000 ? Math.round(d) + "米" : String.format("%.1f公里", d / 1000));
			list.add(m);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("list", list);
		return reply;
	}

	// --- events

	/**
	 * params: idActivity. The event as MovementEntity.setAll reads it, with the user's isJoin,
	 * isMyFavorite and sign-up details (person), the newest comments (commentsList) and the
	 * description page (descUrl). state "0" to come, "1" running, "2" over; statActivity "1" over.
	 */
	private Object eventInfo(Req r) throws Refuse {
		Store s = r.store();
		Map<String, Object> a = event(s, r.need("idActivity"));
		String me = me(r);
		String id = text(a.get("idActivity"));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "idActivity", "titleActivity", "nameLocation", "latitude", "longitude",
				"codeActivitytype", "nameActivitytype", "idCircle", "organizer", "range", "cost", "methodJoin",
				"flagOfficial", "imagePoster", "bigImagePoster" }) {
			m.put(k, text(a.get(k)));
		}
		Map<String, Object> creator = s.user(text(a.get("codeCreator")));
		m.put("nameCreator", creator == null ? "" : FeedRoutes.name(creator));
		Map<String, Object> c = s.find("circles", "idCircle", text(a.get("idCircle")));
		m.put("nameCircle", c == null ? "" : text(c.get("nameCircle")));
		m.put("timeCreateShow", show(num(a.get("timeCreate"))));
		m.put("timeBeginShow", show(num(a.get("timeBegin"))));
		m.put("timeEndShow", show(num(a.get("timeEnd"))));
		m.put("timestamp", text(a.get("timeCreate")));
		String state = eventState(a);
		m.put("state", state);
		m.put("statActivity", "2".equals(state) ? "1" : "0");
		m.put("isJoin", me != null && eventMembers(a).contains(me) ? "1" : "0");
		m.put("isMyFavorite", me != null && favoriteOf(s, me, "idActivity", id) != null ? "1" : "0");
		m.put("descUrl", s.baseUrl() + EVENT + "activityDesc?idActivity=" + id);
		m.put("photoList", new ArrayList<Object>());
		m.put("photoSize", "0");
		List<Map<String, Object>> comments = comments(s, "idActivity", id);
		m.put("commentSize", String.valueOf(comments.size()));
		m.put("totalCount", String.valueOf(comments.size()));
		m.put("commentsList", commentPage(s, comments, "", true));
		if (me != null) {
			m.put("person", person(s, r.user(), id));
		}
		return m;
	}

	// params: idActivity. The description page the detail tab shows.
	private Object eventDesc(Req r) throws Refuse {
		Map<String, Object> a = event(r.store(), r.need("idActivity"));
		String html = "<html><head><meta charset=\"utf-8\"/></head><body><h3>" + escape(text(a.get("titleActivity")))
				+ "</h3><p>" + escape(text(a.get("content"))) + "</p></body></html>";
		return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	// params: idActivity. Signs up without the form; for running events the user may take part in.
	private Object joinEvent(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> a = event(s, r.need("idActivity"));
		if (eventMembers(a).contains(me)) {
			throw new Refuse("您已报名该活动");
		}
		if (!"1".equals(eventState(a))) {
			throw new Refuse("0".equals(eventState(a)) ? "活动还未开始，暂不能报名" : "活动已结束");
		}
		if ("2".equals(text(a.get("methodJoin")))) {
			throw new Refuse("该活动需要填写报名信息");
		}
		String range = text(a.get("range"));
		String creator = text(a.get("codeCreator"));
		if ("2".equals(range) && !me.equals(creator) && RegisterScreensRoutes.follow(s, creator, me) == null) {
			throw new Refuse("该活动仅限发起人的好友参加");
		}
		Map<String, Object> c = s.find("circles", "idCircle", text(a.get("idCircle")));
		if ("3".equals(range) && (c == null || !members(c).contains(me))) {
			throw new Refuse("该活动仅限圈子成员参加");
		}
		eventMembers(a).add(me);
		return Raw.ok(null, "报名成功");
	}

	// params: idActivity. Paid events are left through the service line.
	private Object quitEvent(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> a = event(r.store(), r.need("idActivity"));
		if (!eventMembers(a).contains(me)) {
			throw new Refuse("您还没有报名该活动");
		}
		if (dbl(text(a.get("cost"))) > 0) {
			throw new Refuse("此活动需付费，取消参加请联系客服");
		}
		eventMembers(a).remove(me);
		Object infos = a.get("joinInfos");
		if (infos instanceof List) {
			((List<?>) infos).removeIf(i -> i instanceof Map && me.equals(text(((Map<?, ?>) i).get("codeUser"))));
		}
		return Raw.ok(null, "已取消参加");
	}

	/**
	 * params: idActivity, pageType ("pre": newer than timestamp, "more": older), timestamp.
	 * {commentsList: [comment], totalCount}
	 */
	private Object eventComments(Req r) throws Refuse {
		Store s = r.store();
		Map<String, Object> a = event(s, r.need("idActivity"));
		List<Map<String, Object>> all = comments(s, "idActivity", text(a.get("idActivity")));
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("commentsList", commentPage(s, all, r.param("timestamp", ""), "more".equals(r.param("pageType", "pre"))));
		reply.put("totalCount", String.valueOf(all.size()));
		return reply;
	}

	// --- topics

	/**
	 * params: idSubject. The topic as SelectedTopicJson reads it: its contents, the other topics
	 * (wonderfulList), the newest comments and the path of the next page of them.
	 */
	private Object subject(Req r) throws Refuse {
		Store s = r.store();
		Map<String, Object> t = topic(s, r.need("idSubject"));
		String id = text(t.get("idSubject"));
		String me = me(r);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("idSubject", id);
		m.put("subjectTitle", text(t.get("subjectTitle")));
		m.put("subjectPoster", text(t.get("subjectPoster")));
		m.put("isFavorite", me != null && favoriteOf(s, me, "idSubject", id) != null ? "1" : "0");
		m.put("contentList", t.get("contentList") instanceof List ? t.get("contentList") : new ArrayList<Object>());
		m.put("moreContentList", t.get("moreContentList") instanceof List ? t.get("moreContentList") : new ArrayList<Object>());
		List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : s.list("subjects")) {
			if (!id.equals(text(o.get("idSubject")))) {
				others.add(o);
			}
		}
		others.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		List<Object> wonderful = new ArrayList<Object>();
		for (Map<String, Object> o : others) {
			Map<String, Object> w = new LinkedHashMap<String, Object>();
			w.put("idSubject", text(o.get("idSubject")));
			w.put("titleSubject", text(o.get("subjectTitle")));
			wonderful.add(w);
		}
		m.put("wonderfulList", wonderful);
		List<Map<String, Object>> all = comments(s, "idSubject", id);
		List<Object> first = commentPage(s, all, "", true);
		m.put("numComment", String.valueOf(all.size()));
		m.put("commentList", first);
		m.put("nextCommentPage", nextPage(id, all, first));
		return m;
	}

	// params: idSubject, timestamp (older than it). {idSubject, list: [comment], nextPage}
	private Object subjectComments(Req r) throws Refuse {
		Store s = r.store();
		String id = text(topic(s, r.need("idSubject")).get("idSubject"));
		List<Map<String, Object>> all = comments(s, "idSubject", id);
		List<Object> list = commentPage(s, all, r.need("timestamp"), true);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("idSubject", id);
		reply.put("list", list);
		reply.put("nextPage", nextPage(id, all, list));
		return reply;
	}

	// The path of the comments older than the page's last one, or "" when there are none
	private static String nextPage(String idSubject, List<Map<String, Object>> all, List<Object> page) {
		if (page.isEmpty()) {
			return "";
		}
		String last = text(((Map<?, ?>) page.get(page.size() - 1)).get("timestamp"));
		Map<String, Object> oldest = all.get(all.size() - 1);
		return last.equals(text(oldest.get("timestamp"))) ? ""
				: SUBJECT + "commentList?idSubject=" + idSubject + "&timestamp=" + last;
	}

	// --- comments and favourites of events and topics

	/**
	 * params: the thing's id (idActivity | idSubject), comments, poster, audio (file ids),
	 * idComments (the comment answered), nameLocation, longitude, latitude, isPubLocation,
	 * isShareToFeed.
	 */
	private Object comment(Req r, String key, String idName) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		String id = r.need(idName);
		Map<String, Object> thing = s.find(key, idName, id);
		if (thing == null) {
			throw new Refuse("activities".equals(key) ? "该活动不存在" : "该专题不存在");
		}
		String text = r.param("comments", ""), poster = r.param("poster", ""), audio = r.param("audio", "");
		if (text.trim().isEmpty() && poster.isEmpty() && audio.isEmpty()) {
			throw new Refuse("您还没有输入任何内容");
		}
		if (text.length() > 500) {
			throw new Refuse("评论内容不能超过500字");
		}
		if (!poster.isEmpty() && s.file(poster) == null || !audio.isEmpty() && s.file(audio) == null) {
			throw new Refuse("文件上传失败，请重新上传");
		}
		String replyTo = r.param("idComments", "");
		Map<String, Object> answered = null;
		if (!replyTo.isEmpty()) {
			answered = s.find("comments", "idComments", replyTo);
			if (answered == null || !id.equals(text(answered.get(idName)))) {
				throw new Refuse("回复的评论不存在");
			}
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("idComments", s.nextId());
		c.put("idPost", "");
		c.put(idName, id);
		c.put("codeUser", me);
		c.put("commContent", text);
		c.put("poster", poster);
		c.put("audio", audio);
		c.put("idReply", replyTo);
		c.put("replyCodeUser", answered == null ? "" : text(answered.get("codeUser")));
		boolean pub = !"0".equals(r.param("isPubLocation", "1"));
		c.put("nameLocation", pub ? r.param("nameLocation", "") : "");
		c.put("longitude", pub ? r.param("longitude", "") : "");
		c.put("latitude", pub ? r.param("latitude", "") : "");
		c.put("isShareToFeed", r.param("isShareToFeed", "0"));
		c.put("timestamp", stamp());
		s.list("comments").add(c);
		// A pop-up for the event's creator (6) or the topic's owner (7); the seed's topics have none
		String owner = text(thing.get("codeCreator"));
		if (!owner.isEmpty() && !owner.equals(me)) {
			boolean event = "activities".equals(key);
			ChatRoutes.notice(s, owner, event ? 6 : 7, FeedRoutes.name(r.user()),
					(event ? "评论了你的活动" : "评论了你的专题") + (text.trim().isEmpty() ? "" : "：" + text), id);
		}
		// The same types for the others named after an "@"
		for (Object at : PostRoutes.atList(s, text)) {
			String code = text(((Map<?, ?>) at).get("codeUser"));
			if (!code.equals(me) && !code.equals(owner)) {
				ChatRoutes.notice(s, code, "activities".equals(key) ? 6 : 7, FeedRoutes.name(r.user()), "在评论中提到了你：" + text, id);
			}
		}
		return Raw.ok(null, "评论成功");
	}

	// params: the thing's id (idActivity | idSubject)
	private Object favorite(Req r, String key, String idName, boolean set) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		String id = r.need(idName);
		if (s.find(key, idName, id) == null) {
			throw new Refuse("activities".equals(key) ? "该活动不存在" : "该专题不存在");
		}
		Map<String, Object> f = favoriteOf(s, me, idName, id);
		if (set) {
			if (f != null) {
				throw new Refuse("您已经收藏过了");
			}
			f = new LinkedHashMap<String, Object>();
			f.put("codeUser", me);
			f.put(idName, id);
			f.put("timestamp", stamp());
			s.list("favorites").add(f);
			return Raw.ok(null, "收藏成功");
		}
		if (f == null) {
			throw new Refuse("您还没有收藏");
		}
		s.list("favorites").remove(f);
		return Raw.ok(null, "已取消收藏");
	}

	private static Map<String, Object> favoriteOf(Store s, String me, String idName, String id) {
		for (Map<String, Object> f : s.list("favorites")) {
			if (me.equals(text(f.get("codeUser"))) && id.equals(text(f.get(idName)))) {
				return f;
			}
		}
		return null;
	}

	// The comments on the thing, newest first
	private static List<Map<String, Object>> comments(Store s, String idName, String id) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.list("comments")) {
			if (id.equals(text(c.get(idName)))) {
				list.add(c);
			}
		}
		list.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		return list;
	}

	// A page of comments (newest first): older than the anchor, or the newest ones above it
	private static List<Object> commentPage(Store s, List<Map<String, Object>> all, String anchor, boolean older) {
		long t = num(anchor);
		List<Map<String, Object>> picked = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : all) {
			long ts = num(c.get("timestamp"));
			if (anchor.isEmpty() || (older ? ts < t : ts > t)) {
				picked.add(c);
			}
		}
		int from = !anchor.isEmpty() && !older ? Math.max(0, picked.size() - PAGE) : 0;
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> c : picked.subList(from, Math.min(picked.size(), from + PAGE))) {
			rows.add(commentRow(s, c));
		}
		return rows;
	}

	// A comment as DynamicUtil.resolveComment reads it
	private static Map<String, Object> commentRow(Store s, Map<String, Object> c) {
		Map<String, Object> u = s.user(text(c.get("codeUser")));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("idComments", text(c.get("idComments")));
		m.put("codeUser", text(c.get("codeUser")));
		m.put("nameUser", u == null ? "" : FeedRoutes.name(u));
		m.put("iconUser", u == null ? "" : text(u.get("iconUser")));
		m.put("codeSex", u == null ? "" : text(u.get("codeSex")));
		m.put("nameSchool", u == null ? "" : text(u.get("nameSchool")));
		m.put("nameDepartment", u == null ? "" : text(u.get("nameDepartment")));
		m.put("userCertifyUrl", u == null ? "" : text(u.get("userCertifyUrl")));
		m.put("grade", u == null ? "" : text(u.get("grade")));
		m.put("timestamp", text(c.get("timestamp")));
		m.put("commContent", text(c.get("commContent")));
		String poster = text(c.get("poster"));
		m.put("minPoster", poster.isEmpty() ? "" : s.fileUrl(poster));
		m.put("maxPoster", poster.isEmpty() ? "" : s.fileUrl(poster));
		String audio = text(c.get("audio"));
		m.put("commAudio", audio.isEmpty() ? "" : s.fileUrl(audio));
		m.put("commAudioTime", c.get("audioTime") == null ? "0:00" : text(c.get("audioTime")));
		String replyCode = text(c.get("replyCodeUser"));
		Map<String, Object> replied = replyCode.isEmpty() ? null : s.user(replyCode);
		m.put("replyCodeUser", replyCode);
		m.put("replyNameUser", replied == null ? "" : FeedRoutes.name(replied));
		m.put("nameLocation", text(c.get("nameLocation")));
		m.put("longitude", text(c.get("longitude")));
		m.put("latitude", text(c.get("latitude")));
		return m;
	}

	// --- helpers

	// The signed-in user's code, or null
	private static String me(Req r) {
		return r.user() == null ? null : text(r.user().get("codeUser"));
	}

	static Map<String, Object> circle(Store s, String id) throws Refuse {
		Map<String, Object> c = s.find("circles", "idCircle", id);
		if (c == null) {
			throw new Refuse("该圈子不存在");
		}
		return c;
	}

	private static Map<String, Object> event(Store s, String id) throws Refuse {
		Map<String, Object> a = s.find("activities", "idActivity", id);
		if (a == null) {
			throw new Refuse("该活动不存在");
		}
		return a;
	}

	private static Map<String, Object> topic(Store s, String id) throws Refuse {
		Map<String, Object> t = s.find("subjects", "idSubject", id);
		if (t == null) {
			throw new Refuse("该专题不存在");
		}
		return t;
	}

	@SuppressWarnings("unchecked")
	static List<Object> members(Map<String, Object> c) {
		return (List<Object>) c.computeIfAbsent("members", k -> new ArrayList<Object>());
	}

	@SuppressWarnings("unchecked")
	static List<Object> blackList(Map<String, Object> c) {
		return (List<Object>) c.computeIfAbsent("blackList", k -> new ArrayList<Object>());
	}

	@SuppressWarnings("unchecked")
	private static List<Object> eventMembers(Map<String, Object> a) {
		return (List<Object>) a.computeIfAbsent("members", k -> new ArrayList<Object>());
	}

	// The circle's waiting applications
	private static List<Map<String, Object>> waiting(Store s, Map<String, Object> c) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : s.list("circleApplies")) {
			if (text(c.get("idCircle")).equals(text(a.get("idCircle"))) && "0".equals(text(a.get("state")))) {
				list.add(a);
			}
		}
		return list;
	}

	// "1" creator, "2" member, "3" applied and waiting, "4" none (also when not signed in)
	static String memberState(Store s, Map<String, Object> c, String me) {
		if (me == null) {
			return "4";
		}
		if (me.equals(text(c.get("codeCreator")))) {
			return "1";
		}
		if (members(c).contains(me)) {
			return "2";
		}
		for (Map<String, Object> a : waiting(s, c)) {
			if (me.equals(text(a.get("codeUser")))) {
				return "3";
			}
		}
		return "4";
	}

	private static int circlesLeft(Store s, String me) {
		int made = 0;
		for (Map<String, Object> c : s.list("circles")) {
			if (me.equals(text(c.get("codeCreator")))) {
				made++;
			}
		}
		return Math.max(0, MAX_CIRCLES - made);
	}

	// The circle's posts of a list type, sorted by that type's key, newest first
	private static List<Map<String, Object>> posts(Store s, Map<String, Object> c, String type) {
		String id = text(c.get("idCircle"));
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : s.list("posts")) {
			if (id.equals(text(p.get("idCircle"))) && (!"best".equals(type) || !text(p.get("timeEssence")).isEmpty())) {
				list.add(p);
			}
		}
		list.sort((a, b) -> Long.compare(postKey(b, type), postKey(a, type)));
		return list;
	}

	// The time a post is sorted and paged by in a list type
	private static long postKey(Map<String, Object> p, String type) {
		if ("best".equals(type)) {
			return num(p.get("timeEssence"));
		}
		long last = num(p.get("timeLastspeak"));
		return "commentType".equals(type) && last > 0 ? last : num(p.get("timestamp"));
	}

	// A page of feed items, older than the anchor (none = the first page)
	private static List<Object> page(Store s, List<Map<String, Object>> sorted, String type, String anchor, String me) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> p : sorted) {
			if (rows.size() == PAGE) {
				break;
			}
			if (anchor.isEmpty() || postKey(p, type) < num(anchor)) {
				Map<String, Object> item = FeedRoutes.postItem(s, p, me == null ? "" : me);
				// The app pages the reply-time list by this field
				item.put("timeLastspeak", String.valueOf(postKey(p, "commentType")));
				rows.add(item);
			}
		}
		return rows;
	}

	// "0" to come, "1" running, "2" over
	private static String eventState(Map<String, Object> a) {
		long now = System.currentTimeMillis();
		return now < num(a.get("timeBegin")) ? "0" : now <= num(a.get("timeEnd")) ? "1" : "2";
	}

	// The user's details from their sign-up to this event, else from their latest one, else the name
	private static Map<String, Object> person(Store s, Map<String, Object> u, String idActivity) {
		String me = text(u.get("codeUser"));
		Map<String, Object> found = null;
		long foundAt = -1;
		for (Map<String, Object> a : s.list("activities")) {
			if (!(a.get("joinInfos") instanceof List)) {
				continue;
			}
			for (Object o : (List<?>) a.get("joinInfos")) {
				Map<?, ?> info = (Map<?, ?>) o;
				long at = idActivity.equals(text(a.get("idActivity"))) ? Long.MAX_VALUE : num(a.get("timeCreate"));
				if (me.equals(text(info.get("codeUser"))) && at > foundAt) {
					found = new LinkedHashMap<String, Object>();
					for (Map.Entry<?, ?> e : info.entrySet()) {
						found.put(text(e.getKey()), e.getValue());
					}
					foundAt = at;
				}
			}
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("realName", found != null ? text(found.get("realName")) : text(u.get("realName")));
		for (String k : new String[] { "tel", "address", "qq", "email" }) {
			m.put(k, found != null ? text(found.get(k)) : "");
		}
		return m;
	}

	// Metres between a point and a stored place
	private static double meters(double lat, double lon, Map<String, Object> p) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(dbl(text(p.get("latitude"))));
		double dLa = la2 - la1, dLo = Math.toRadians(dbl(text(p.get("longitude"))) - lon);
		double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static String show(long millis) {
		if (millis == 0) {
			return "";
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return f.format(new Date(millis));
	}

	private static String escape(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static synchronized String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return String.valueOf(lastStamp);
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long num(Object v) {
		return RegisterScreensRoutes.num(v);
	}

	static String text(Object v) {
		return RegisterScreensRoutes.text(v);
	}
}
