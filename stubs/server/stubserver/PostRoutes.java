// Stand-in for the app's backend (which we do not have): posts, their comments, votes, favourites, reports, moderation and shares.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records kept in the store:
 * - "posts" {idPost, codeCreator, idCircle ("" = none), titlePost, contentPost, posters [fileId],
 *   audioPost (the recording's url or ""), audioTime ("m:ss"), nameLocation, longitude, latitude
 *   ("" when the author hides the place), source, typePost "1", timestamp, timeLastspeak (last comment, else timestamp), isTop,
 *   isEssence ("0"/"1"), timeEssence ("" = not essence), voteType ("" = no vote, "1" single,
 *   "2" multiple), voteList [{idVoteItem, voteItem, voters [codeUser]}]}. Files are served at
 *   Store.fileUrl(fileId).
 * - "comments" {idComments, idPost, codeUser, commContent, poster, audio (fileIds or ""),
 *   idReply (the comment answered, or ""), replyCodeUser, nameLocation, longitude, latitude,
 *   isShareToFeed, timestamp}.
 * - "favorites" {codeUser, idPost, timestamp}; "accusations" {idAccuse, codeUser, id, item ("1"
 *   post, "2" comment, "3" circle), type, timestamp}; "shares" {idShare, codeUser, type ("1"
 *   Sina, "2" Tencent, "3" Renren), target ("post", "activity", "subject"), id, comments,
 *   timestamp}. Bound accounts are the "bounds" of RegisterScreensRoutes; the user record keeps
 *   the last sync choice in lastSina, lastTencent, lastRenren.
 * Every list is newest first; comments come a page at a time.
 */
public class PostRoutes implements Area {

	static final int PAGE = 10;
	private static final String POST = "/sid/postService/vid/";
	private static final String MORE_COMMENTS = POST + "commentList";
	// Share types and their bound-account sources
	private static final String[] SOURCES = { "", "01", "02", "03" };
	private static final String[] SITES = { "", "新浪微博", "腾讯微博", "人人网" };

	// Stamps are kept strictly increasing, so paging by timestamp never skips a record
	private static long lastStamp;

	@Override
	public void register(Routes routes) {
		routes.add(POST + "boundList", true, this::boundList);
		routes.add("/sid/locationService/vid/getRecentPosition", true, this::recentPosition);
		routes.add(POST + "topicPost", true, r -> create(r, false));
		routes.add(POST + "createVotePost", true, r -> create(r, true));
		routes.add(POST + "postInfo", false, this::postInfo);
		routes.add(MORE_COMMENTS, false, this::moreComments);
		routes.add(POST + "commentPost", true, this::comment);
		routes.add(POST + "delComment", true, this::delComment);
		routes.add(POST + "vote", true, this::vote);
		routes.add(POST + "setFavorite", true, r -> favorite(r, true));
		routes.add(POST + "cancelFavorite", true, r -> favorite(r, false));
		routes.add("/sid/accuseService/vid/postAccuse", true, this::accuse);
		routes.add(POST + "setEssence", true, r -> moderate(r, "isEssence", "1"));
		routes.add(POST + "cancelEssence", true, r -> moderate(r, "isEssence", "0"));
		routes.add(POST + "setTop", true, r -> moderate(r, "isTop", "1"));
		routes.add(POST + "cancelTop", true, r -> moderate(r, "isTop", "0"));
		routes.add(POST + "deletePost", true, this::deletePost);
		routes.add("/sid/circleService/vid/postJoinCircle", true, this::joinCircle);
		routes.add(POST + "share", true, r -> share(r, "post", "posts", "idPost"));
		routes.add("/sid/activityService/vid/share", true, r -> share(r, "activity", "activities", "idActivity"));
		routes.add("/sid/subjectService/vid/share", true, r -> share(r, "subject", "subjects", "idSubject"));
	}

	// {sina, tencent, renren: "1" bound / "0"; lastSina, lastTencent, lastRenren: synced last time}
	private Object boundList(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		String[] keys = { "", "sina", "tencent", "renren" };
		for (int t = 1; t <= 3; t++) {
			reply.put(keys[t], bound(r.store(), me, t) ? "1" : "0");
		}
		for (String k : new String[] { "lastSina", "lastTencent", "lastRenren" }) {
			reply.put(k, "1".equals(text(r.user().get(k))) ? "1" : "0");
		}
		return reply;
	}

	// params: longitude, latitude. The stored place ("locations") nearest to them.
	private Object recentPosition(Req r) throws Refuse {
		double lat = dbl(r.need("latitude")), lon = dbl(r.need("longitude"));
		Map<String, Object> best = null;
		double bestD = Double.MAX_VALUE;
		for (Map<String, Object> p : r.store().list("locations")) {
			double dLat = dbl(text(p.get("latitude"))) - lat, dLon = dbl(text(p.get("longitude"))) - lon;
			double d = dLat * dLat + dLon * dLon;
			if (d < bestD) {
				bestD = d;
				best = p;
			}
		}
		if (best == null) {
			throw new Refuse("未获取到附近地点");
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "idLocation", "nameLocation", "latitude", "longitude" }) {
			reply.put(k, text(best.get(k)));
		}
		return reply;
	}

	/**
	 * params: title, content, posters ("id1,id2"), audio, nameLocation, longitude, latitude,
	 * isPubLocation, idCircle, shareSina/shareTencent/shareRenRen ("1" = also share there); a
	 * vote adds voteType and voteItem (["A","B"]).
	 */
	private Object create(Req r, boolean isVote) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		String title = r.param("title", ""), content = r.param("content", ""), audio = r.param("audio", "");
		List<Object> posters = new ArrayList<Object>();
		for (String id : r.param("posters", "").split(",")) {
			if (!id.trim().isEmpty()) {
				if (s.file(id.trim()) == null) {
					throw new Refuse("图片上传失败，请重新上传");
				}
				posters.add(id.trim());
			}
		}
		if (!audio.isEmpty() && s.file(audio) == null) {
			throw new Refuse("录音上传失败，请重新上传");
		}
		if (title.trim().isEmpty() && content.trim().isEmpty() && posters.isEmpty() && audio.isEmpty()) {
			throw new Refuse("请输入帖子内容");
		}
		if (posters.size() > 3) {
			throw new Refuse("最多只能上传3张图片");
		}
		String idCircle = r.param("idCircle", "");
		if (!idCircle.isEmpty()) {
			Map<String, Object> c = CirclesEventsTopicsRoutes.circle(s, idCircle);
			if (!me.equals(text(c.get("codeCreator"))) && !CirclesEventsTopicsRoutes.members(c).contains(me)) {
				throw new Refuse("加入圈子后才能在圈内发帖");
			}
		}
		String voteType = "";
		List<Object> voteList = new ArrayList<Object>();
		if (isVote) {
			voteType = r.param("voteType", "");
			if (!"1".equals(voteType) && !"2".equals(voteType)) {
				throw new Refuse("请选择单选或多选");
			}
			Object items;
			try {
				items = Json.parse(r.need("voteItem"));
			} catch (IllegalArgumentException e) {
				throw new Refuse("投票选项格式不正确");
			}
			if (items instanceof List) {
				for (Object o : (List<?>) items) {
					if (o != null && !String.valueOf(o).trim().isEmpty()) {
						Map<String, Object> v = new LinkedHashMap<String, Object>();
						v.put("idVoteItem", s.nextId());
						v.put("voteItem", String.valueOf(o).trim());
						v.put("voters", new ArrayList<Object>());
						voteList.add(v);
					}
				}
			}
			if (voteList.size() < 2) {
				throw new Refuse("请至少编辑两个投票选项");
			}
		}
		String now = stamp();
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("idPost", s.nextId());
		p.put("codeCreator", me);
		p.put("idCircle", idCircle);
		p.put("titlePost", title);
		p.put("contentPost", content);
		p.put("posters", posters);
		p.put("audioPost", audio.isEmpty() ? "" : s.fileUrl(audio));
		p.put("audioTime", audio.isEmpty() ? "0:00" : amrTime(s.file(audio)));
		boolean pub = !"0".equals(r.param("isPubLocation", "1"));
		for (String k : new String[] { "nameLocation", "longitude", "latitude" }) {
			p.put(k, pub ? r.param(k, "") : "");
		}
		p.put("source", "Android客户端");
		p.put("typePost", "1");
		p.put("timestamp", now);
		p.put("timeLastspeak", now);
		p.put("isTop", "0");
		p.put("isEssence", "0");
		p.put("timeEssence", "");
		p.put("voteType", voteType);
		p.put("voteList", voteList);
		s.list("posts").add(p);
		// Pop-ups (9) for the users named after an "@"
		for (Object at : atList(s, title + " " + content)) {
			String code = text(((Map<?, ?>) at).get("codeUser"));
			if (!code.equals(me)) {
				ChatRoutes.notice(s, code, 9, name(r.user()), "在动态中提到了你", text(p.get("idPost")));
			}
		}
		// The sync switches: remembered for the next post, and a share to each bound account
		String[] params = { "", "shareSina", "shareTencent", "shareRenRen" };
		String[] last = { "", "lastSina", "lastTencent", "lastRenren" };
		for (int t = 1; t <= 3; t++) {
			boolean on = "1".equals(r.param(params[t], "0"));
			r.user().put(last[t], on ? "1" : "0");
			if (on && bound(s, me, t)) {
				addShare(s, me, t, "post", text(p.get("idPost")), title.isEmpty() ? content : "#" + title + "#" + content);
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("idPost", p.get("idPost"));
		return Raw.ok(reply, "发布成功");
	}

	// params: idPost (source, idObject: where it was opened from). The post as the detail screen shows it.
	private Object postInfo(Req r) throws Refuse {
		Store s = r.store();
		Map<String, Object> p = post(s, r.need("idPost"));
		String me = r.user() == null ? "" : text(r.user().get("codeUser"));
		Map<String, Object> creator = s.user(text(p.get("codeCreator")));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("idPost", text(p.get("idPost")));
		m.put("typePost", text(p.get("typePost")));
		m.put("source", text(p.get("source")));
		m.put("codeCreator", text(p.get("codeCreator")));
		m.put("nameCreator", name(creator));
		m.put("iconCreator", field(creator, "iconUser"));
		m.put("codeSex", field(creator, "codeSex"));
		m.put("grade", field(creator, "grade"));
		m.put("nameSchool", field(creator, "nameSchool"));
		m.put("nameDepartment", field(creator, "nameDepartment"));
		m.put("userCertifyUrl", field(creator, "userCertifyUrl"));
		m.put("iconProduct", "");
		m.put("timestamp", text(p.get("timestamp")));
		for (String k : new String[] { "nameLocation", "longitude", "latitude" }) {
			m.put(k, text(p.get(k)));
		}
		m.put("titlePost", text(p.get("titlePost")));
		m.put("contentPost", text(p.get("contentPost")));
		m.put("atList", atList(s, text(p.get("titlePost")) + " " + text(p.get("contentPost"))));
		m.put("audioPost", text(p.get("audioPost")));
		m.put("audioTime", p.get("audioTime") == null ? "0:00" : text(p.get("audioTime")));
		List<Object> posters = new ArrayList<Object>();
		for (Object id : list(p.get("posters"))) {
			Map<String, Object> pe = new LinkedHashMap<String, Object>();
			String url = text(id).contains("/") ? text(id) : s.fileUrl(text(id));
			pe.put("posterMaxURI", url);
			pe.put("posterMidURI", url);
			posters.add(pe);
		}
		m.put("posters", posters);
		m.put("posterNum", String.valueOf(posters.size()));
		// Nobody joins a plain post, so there is no participant list and no "more"
		m.put("joinList", new ArrayList<Object>());
		m.put("moreJoin", "");
		String idCircle = text(p.get("idCircle"));
		Map<String, Object> c = idCircle.isEmpty() ? null : s.find("circles", "idCircle", idCircle);
		m.put("idCircle", c == null ? "" : idCircle);
		m.put("nameCircle", c == null ? "" : text(c.get("nameCircle")));
		m.put("rangeCircle", c == null ? "" : text(c.get("rangeCircle")));
		m.put("joinNum", c == null ? "" : String.valueOf(CirclesEventsTopicsRoutes.members(c).size()));
		m.put("isCircleCreator", c != null && me.equals(text(c.get("codeCreator"))) ? "1" : "0");
		m.put("isJoin", c == null ? "" : joinState(s, c, me));
		m.put("isTop", "1".equals(text(p.get("isTop"))) ? "1" : "0");
		m.put("isEssence", "1".equals(text(p.get("isEssence"))) ? "1" : "0");
		m.put("timeEssence", text(p.get("timeEssence")));
		m.put("timeLastspeak", text(p.get("timeLastspeak")));
		m.put("isMyFavorite", favoriteOf(s, me, text(p.get("idPost"))) != null ? 1 : 0);
		m.put("canComments", "1");
		boolean commented = false;
		int count = 0;
		for (Map<String, Object> cm : s.list("comments")) {
			if (text(p.get("idPost")).equals(text(cm.get("idPost")))) {
				count++;
				commented |= me.equals(text(cm.get("codeUser")));
			}
		}
		m.put("isComment", commented ? "1" : "0");
		m.put("countComments", String.valueOf(count));
		if (!text(p.get("voteType")).isEmpty()) {
			m.put("voteInfo", voteInfo(p, me));
		}
		Map<String, Object> page = commentPage(s, text(p.get("idPost")), Long.MAX_VALUE);
		m.put("commentsList", page.get("list"));
		m.put("moreComments", page.get("moreComments"));
		return m;
	}

	// params: idPost, timestamp. The next page of comments, older than timestamp: {moreComments, list}
	private Object moreComments(Req r) throws Refuse {
		Map<String, Object> p = post(r.store(), r.need("idPost"));
		return commentPage(r.store(), text(p.get("idPost")), num(r.need("timestamp")));
	}

	/**
	 * params: idPost, comments, poster, audio (fileIds), idComments (the comment answered),
	 * nameLocation, longitude, latitude, isPubLocation, isShareToFeed.
	 */
	private Object comment(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> p = post(s, r.need("idPost"));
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
			if (answered == null || !text(p.get("idPost")).equals(text(answered.get("idPost")))) {
				throw new Refuse("回复的评论不存在");
			}
		}
		String now = stamp();
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("idComments", s.nextId());
		c.put("idPost", text(p.get("idPost")));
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
		c.put("timestamp", now);
		s.list("comments").add(c);
		p.put("timeLastspeak", now);
		// Pop-ups: the post's author (1) and the user answered (5), never the commenter,
		String author = text(p.get("codeCreator")), answeredUser = text(c.get("replyCodeUser"));
		String said = text.trim().isEmpty() ? "" : "：" + text;
		if (!author.equals(me)) {
			ChatRoutes.notice(s, author, 1, name(r.user()), "评论了你的动态" + said, text(p.get("idPost")));
		}
		if (!answeredUser.isEmpty() && !answeredUser.equals(me) && !answeredUser.equals(author)) {
			ChatRoutes.notice(s, answeredUser, 5, name(r.user()), "回复了你的评论" + said, text(p.get("idPost")));
		}
		// and the others named after an "@" (5 too: it opens the post)
		for (Object at : atList(s, text)) {
			String code = text(((Map<?, ?>) at).get("codeUser"));
			if (!code.equals(me) && !code.equals(author) && !code.equals(answeredUser)) {
				ChatRoutes.notice(s, code, 5, name(r.user()), "在评论中提到了你" + said, text(p.get("idPost")));
			}
		}
		return Raw.ok(null, "评论成功");
	}

	// params: idPostcomment. Only the writer deletes a comment.
	private Object delComment(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> c = r.store().find("comments", "idComments", r.need("idPostcomment"));
		if (c == null) {
			throw new Refuse("该评论不存在或已被删除");
		}
		if (!me.equals(text(c.get("codeUser")))) {
			throw new Refuse("只能删除自己的评论");
		}
		r.store().list("comments").remove(c);
		return Raw.ok(null, "删除成功");
	}

	// params: idPost, idVoteItem ("id1,id2"); one vote per user
	private Object vote(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> p = post(r.store(), r.need("idPost"));
		String type = text(p.get("voteType"));
		if (type.isEmpty()) {
			throw new Refuse("该帖子没有投票");
		}
		List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
		for (String id : r.need("idVoteItem").split(",")) {
			Map<String, Object> item = null;
			for (Object o : list(p.get("voteList"))) {
				Map<String, Object> v = map(o);
				if (voters(v).contains(me)) {
					throw new Refuse("您已经投过票了");
				}
				if (text(v.get("idVoteItem")).equals(id.trim())) {
					item = v;
				}
			}
			if (item == null) {
				throw new Refuse("投票选项不存在");
			}
			if (!chosen.contains(item)) {
				chosen.add(item);
			}
		}
		if ("1".equals(type) && chosen.size() > 1) {
			throw new Refuse("单选投票只能选择一项");
		}
		for (Map<String, Object> v : chosen) {
			voters(v).add(me);
		}
		return Raw.ok(null, "投票成功");
	}

	// params: idPost
	private Object favorite(Req r, boolean set) throws Refuse {
		String me = r.userCode();
		Map<String, Object> p = post(r.store(), r.need("idPost"));
		Map<String, Object> f = favoriteOf(r.store(), me, text(p.get("idPost")));
		if (set) {
			if (f != null) {
				throw new Refuse("您已经收藏过该帖子");
			}
			f = new LinkedHashMap<String, Object>();
			f.put("codeUser", me);
			f.put("idPost", text(p.get("idPost")));
			f.put("timestamp", stamp());
			r.store().list("favorites").add(f);
			return Raw.ok(null, "收藏成功");
		}
		if (f == null) {
			throw new Refuse("您还没有收藏该帖子");
		}
		r.store().list("favorites").remove(f);
		return Raw.ok(null, "已取消收藏");
	}

	// params: id, item ("1" post, "2" comment, "3" circle), type (1-4)
	private Object accuse(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		String id = r.need("id"), item = r.need("item"), type = r.need("type");
		if (!type.matches("[1-4]")) {
			throw new Refuse("请选择举报类型");
		}
		String[] keys = { "", "posts", "comments", "circles" };
		String[] fields = { "", "idPost", "idComments", "idCircle" };
		int k = "123".indexOf(item) + 1;
		if (k == 0 || s.find(keys[k], fields[k], id) == null) {
			throw new Refuse("举报的内容不存在");
		}
		for (Map<String, Object> a : s.list("accusations")) {
			if (me.equals(a.get("codeUser")) && id.equals(a.get("id")) && item.equals(a.get("item"))) {
				throw new Refuse("您已经举报过了，我们会尽快处理");
			}
		}
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("idAccuse", s.nextId());
		a.put("codeUser", me);
		a.put("id", id);
		a.put("item", item);
		a.put("type", type);
		a.put("timestamp", stamp());
		s.list("accusations").add(a);
		return Raw.ok(null, "举报成功，我们会尽快处理");
	}

	// params: idPost. Essence and top are the circle creator's, for posts in the circle.
	private Object moderate(Req r, String flag, String value) throws Refuse {
		String me = r.userCode();
		Map<String, Object> p = post(r.store(), r.need("idPost"));
		Map<String, Object> c = r.store().find("circles", "idCircle", text(p.get("idCircle")));
		if (c == null || !me.equals(text(c.get("codeCreator")))) {
			throw new Refuse("只有圈主才能进行此操作");
		}
		p.put(flag, value);
		boolean essence = flag.equals("isEssence");
		if (essence) {
			p.put("timeEssence", "1".equals(value) ? stamp() : "");
		}
		return Raw.ok(null, "1".equals(value) ? (essence ? "设置精华成功" : "置顶成功") : (essence ? "已取消精华" : "已取消置顶"));
	}

	// params: idPost, type ("0" as the circle's creator, "1" as the author)
	private Object deletePost(Req r) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		Map<String, Object> p = post(s, r.need("idPost"));
		String type = r.need("type");
		Map<String, Object> c = s.find("circles", "idCircle", text(p.get("idCircle")));
		boolean allowed = "1".equals(type) ? me.equals(text(p.get("codeCreator")))
				: "0".equals(type) && c != null && me.equals(text(c.get("codeCreator")));
		if (!allowed) {
			throw new Refuse("您没有权限删除该帖子");
		}
		String id = text(p.get("idPost"));
		s.list("posts").remove(p);
		s.list("comments").removeIf(m -> id.equals(text(m.get("idPost"))));
		s.list("favorites").removeIf(m -> id.equals(text(m.get("idPost"))));
		return Raw.ok(null, "删除成功");
	}

	// params: action ("join" | "exit"), idCircle. Circles that need approval go through postApplyCircle.
	private Object joinCircle(Req r) throws Refuse {
		String me = r.userCode();
		Map<String, Object> c = CirclesEventsTopicsRoutes.circle(r.store(), r.need("idCircle"));
		List<Object> members = CirclesEventsTopicsRoutes.members(c);
		boolean in = me.equals(text(c.get("codeCreator"))) || members.contains(me);
		if ("join".equals(r.need("action"))) {
			if (in) {
				Map<String, Object> why = new LinkedHashMap<String, Object>();
				why.put("errorType", "5");
				throw new Refuse("您已经是该圈子的成员", why);
			}
			if ("2".equals(text(c.get("rangeCircle")))) {
				throw new Refuse("该圈子需要申请才能加入");
			}
			members.add(me);
			return Raw.ok(null, "加入圈子成功");
		}
		if (me.equals(text(c.get("codeCreator")))) {
			throw new Refuse("圈主不能退出自己的圈子");
		}
		if (!in) {
			throw new Refuse("您还不是该圈子的成员");
		}
		members.remove(me);
		return Raw.ok(null, "已退出圈子");
	}

	// params: type (1 Sina, 2 Tencent, 3 Renren), comments, and the shared thing's id
	private Object share(Req r, String target, String key, String idName) throws Refuse {
		String me = r.userCode();
		Store s = r.store();
		String id = r.need(idName);
		if (s.find(key, idName, id) == null) {
			throw new Refuse("分享的内容不存在");
		}
		int t = (int) num(r.need("type"));
		if (t < 1 || t > 3) {
			throw new Refuse("请选择分享平台");
		}
		if (!bound(s, me, t)) {
			throw new Refuse("请先绑定" + SITES[t]);
		}
		if (r.param("comments", "").length() > 100) {
			throw new Refuse("您输入的内容超过100字");
		}
		addShare(s, me, t, target, id, r.param("comments", ""));
		return Raw.ok(null, "已分享到" + SITES[t]);
	}

	// --- helpers

	private static void addShare(Store s, String me, int type, String target, String id, String comments) {
		Map<String, Object> sh = new LinkedHashMap<String, Object>();
		sh.put("idShare", s.nextId());
		sh.put("codeUser", me);
		sh.put("type", String.valueOf(type));
		sh.put("target", target);
		sh.put("id", id);
		sh.put("comments", comments);
		sh.put("timestamp", stamp());
		s.list("shares").add(sh);
	}

	private static boolean bound(Store s, String me, int type) {
		for (Map<String, Object> b : s.list("bounds")) {
			if (me.equals(text(b.get("codeUser"))) && SOURCES[type].equals(text(b.get("source")))) {
				return true;
			}
		}
		return false;
	}

	// One page of a post's comments older than before, newest first
	private static Map<String, Object> commentPage(Store s, String idPost, long before) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : s.list("comments")) {
			if (idPost.equals(text(c.get("idPost"))) && num(c.get("timestamp")) < before) {
				rows.add(c);
			}
		}
		rows.sort((a, b) -> Long.compare(num(b.get("timestamp")), num(a.get("timestamp"))));
		List<Object> list = new ArrayList<Object>();
		for (int k = 0; k < rows.size() && k < PAGE; k++) {
			list.add(commentRow(s, rows.get(k)));
		}
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("moreComments", rows.size() > PAGE
				? MORE_COMMENTS + "?idPost=" + idPost + "&timestamp=" + text(rows.get(PAGE - 1).get("timestamp")) : "");
		page.put("list", list);
		return page;
	}

	private static Map<String, Object> commentRow(Store s, Map<String, Object> c) {
		Map<String, Object> u = s.user(text(c.get("codeUser")));
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("idComments", text(c.get("idComments")));
		m.put("codeUser", text(c.get("codeUser")));
		m.put("nameUser", name(u));
		m.put("iconUser", field(u, "iconUser"));
		m.put("codeSex", field(u, "codeSex"));
		m.put("grade", field(u, "grade"));
		m.put("nameSchool", field(u, "nameSchool"));
		m.put("nameDepartment", field(u, "nameDepartment"));
		m.put("userCertifyUrl", field(u, "userCertifyUrl"));
		m.put("timestamp", text(c.get("timestamp")));
		for (String k : new String[] { "nameLocation", "longitude", "latitude" }) {
			m.put(k, text(c.get(k)));
		}
		String poster = text(c.get("poster")), audio = text(c.get("audio"));
		m.put("minPoster", poster.isEmpty() ? "" : s.fileUrl(poster));
		m.put("maxPoster", poster.isEmpty() ? "" : s.fileUrl(poster));
		m.put("commAudio", audio.isEmpty() ? "" : s.fileUrl(audio));
		m.put("commAudioTime", audio.isEmpty() ? "0:00" : amrTime(s.file(audio)));
		String reply = text(c.get("replyCodeUser"));
		m.put("replyCodeUser", reply);
		m.put("replyNameUser", reply.isEmpty() ? "" : name(s.user(reply)));
		m.put("commContent", text(c.get("commContent")));
		m.put("atList", atList(s, text(c.get("commContent"))));
		return m;
	}

	// {voteType, myVoteItem ("id1,id2" the viewer chose, "" none), voteList [{idVoteItem, voteItem, votePercent "NN%", voteNum}]}
	private static Map<String, Object> voteInfo(Map<String, Object> p, String me) {
		int total = 0;
		for (Object o : list(p.get("voteList"))) {
			total += list(map(o).get("voters")).size();
		}
		String mine = "";
		List<Object> rows = new ArrayList<Object>();
		for (Object o : list(p.get("voteList"))) {
			Map<String, Object> v = map(o);
			int n = list(v.get("voters")).size();
			if (list(v.get("voters")).contains(me)) {
				mine = mine.isEmpty() ? text(v.get("idVoteItem")) : mine + "," + text(v.get("idVoteItem"));
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("idVoteItem", text(v.get("idVoteItem")));
			row.put("voteItem", text(v.get("voteItem")));
			row.put("votePercent", (total == 0 ? 0 : Math.round(n * 100f / total)) + "%");
			row.put("voteNum", String.valueOf(n));
			rows.add(row);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("voteType", text(p.get("voteType")));
		m.put("myVoteItem", mine);
		m.put("voteList", rows);
		return m;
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

	// "0" joined (or the creator), "2" applied and waiting, "1" not joined
	private static String joinState(Store s, Map<String, Object> c, String me) {
		if (me.equals(text(c.get("codeCreator"))) || CirclesEventsTopicsRoutes.members(c).contains(me)) {
			return "0";
		}
		for (Map<String, Object> a : s.list("circleApplies")) {
			if (text(c.get("idCircle")).equals(text(a.get("idCircle"))) && me.equals(text(a.get("codeUser")))
					&& "0".equals(text(a.get("state")))) {
				return "2";
			}
		}
		return "1";
	}

	private static Map<String, Object> favoriteOf(Store s, String me, String idPost) {
		for (Map<String, Object> f : s.list("favorites")) {
			if (me.equals(text(f.get("codeUser"))) && idPost.equals(text(f.get("idPost")))) {
				return f;
			}
		}
		return null;
	}

	private static Map<String, Object> post(Store s, String idPost) throws Refuse {
		Map<String, Object> p = s.find("posts", "idPost", idPost);
		if (p == null) {
			throw new Refuse("该帖子不存在或已被删除");
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> voters(Map<String, Object> v) {
		return (List<Object>) v.computeIfAbsent("voters", k -> new ArrayList<Object>());
	}

	// The length of an AMR-NB recording as "m:ss": 20 ms a frame, frame sizes by mode
	private static String amrTime(Upload u) {
		int[] sizes = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };
		int frames = 0;
		if (u != null && u.bytes.length >= 6 && new String(u.bytes, 0, 6, StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
			for (int k = 6; k < u.bytes.length; k += sizes[(u.bytes[k] >> 3) & 0x0f]) {
				frames++;
			}
		}
		int sec = (frames + 49) / 50;
		return sec / 60 + ":" + (sec % 60 < 10 ? "0" : "") + sec % 60;
	}

	private static synchronized String stamp() {
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		return String.valueOf(lastStamp);
	}

	private static String name(Map<String, Object> u) {
		if (u == null) {
			return "";
		}
		String n = text(u.get("nameUser"));
		return n.isEmpty() ? text(u.get("realName")) : n;
	}

	private static String field(Map<String, Object> u, String k) {
		return u == null ? "" : text(u.get(k));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Object v) {
		return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object v) {
		return (Map<String, Object>) v;
	}

	private static double dbl(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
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
