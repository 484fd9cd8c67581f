// Stand-in for the app's backend (which we do not have): the paths of the app's start (terminal, splash, access log, push binding, version, system notices) and of the home tab.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Terminals are the records of "terminals" {imei, device, os, brand, numVersion, timestamp};
 * the access log is "accesses" {codeUser, the sent fields, timestamp}; push bindings are
 * "pushBounds" {token, codeUser, timestamp}. Splash pictures are "splashes" {idSplash, image,
 * timestamp}, home posters "posters" {idPoster, title, posterImgUrl}; an image path starting with
 * "/images/" is a picture of "images" {name, color, width, height} that this server draws.
 * Versions are "versions" {versionNum, versionName, upgradeType ("1" offered, "2" forced),
 * upgradeDesc, upgradeURI, apkSize}. The voice recording limits by user grade are
 * "recordLimits" {grade, seconds, prompt, instructions}. A user's daily sign-in points are the
 * fields "point" (total) and "scoreDay" (yyyyMMdd of the last award) of the user record.
 */
public class StartRoutes implements Area {

	private static final int DAILY_POINT = 5;

	@Override
	public void register(Routes routes) {
		routes.add("/statistic/regTerminal", false, this::regTerminal);
		routes.add("/statistic/sysAccess", false, this::sysAccess);
		routes.add("/sid/snsSplashService/vid/getLatestSplash", false, this::latestSplash);
		routes.addPrefix("/images", false, this::image);
		routes.add("/pushbound/bound", false, this::pushBound);
		routes.add("/sid/findPersonService/vid/userInfo", true, this::userInfo);
		routes.add("/sid/gradeService/vid/getRecordInfo", true, this::recordInfo);
		routes.addPrefix("/checkVersion/versionNum", false, this::checkVersion);
		routes.addPrefix("/notice", false, this::systemNotices);
		routes.add("/sid/njauYouthService/vid/index", false, this::index);
		routes.add("/sid/feedService/vid/score", true, this::score);
		routes.add("/sns/logout", false, this::logout);
	}

	/** params: numVersion, device, imei, os, brand. {isTermReg, isUserReg} */
	private Object regTerminal(Req r) throws Refuse {
		Store s = r.store();
		String imei = r.need("imei");
		Map<String, Object> t = s.find("terminals", "imei", imei);
		if (t == null) {
			t = new LinkedHashMap<String, Object>();
			t.put("imei", imei);
			s.list("terminals").add(t);
		}
		for (String k : new String[] { "device", "os", "brand", "numVersion" }) {
			t.put(k, r.param(k, ""));
		}
		t.put("timestamp", String.valueOf(System.currentTimeMillis()));
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("isTermReg", "1");
		// An account was registered from this device
		reply.put("isUserReg", s.find("users", "imei", imei) != null ? "1" : "0");
		return reply;
	}

	/** params: numVersion, operator, net, resolution, mobileId, device, imei, os. Kept in the log. */
	private Object sysAccess(Req r) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("codeUser", r.user() == null ? "" : r.user().get("codeUser"));
		for (String k : new String[] { "numVersion", "operator", "net", "resolution", "mobileId", "device", "imei", "os" }) {
			a.put(k, r.param(k, ""));
		}
		a.put("timestamp", String.valueOf(System.currentTimeMillis()));
		r.store().list("accesses").add(a);
		return null;
	}

	/** The newest splash picture. {idSplash, path} ("" path when there is none) */
	private Object latestSplash(Req r) {
		Map<String, Object> newest = null;
		for (Map<String, Object> sp : r.store().list("splashes")) {
			if (newest == null || RegisterScreensRoutes.num(sp.get("timestamp")) > RegisterScreensRoutes.num(newest.get("timestamp"))) {
				newest = sp;
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("idSplash", newest == null ? "" : RegisterScreensRoutes.text(newest.get("idSplash")));
		reply.put("path", newest == null ? "" : url(r.store(), newest.get("image")));
		return reply;
	}

	/** GET /images/<name>.png: the picture of that record, one colour at its size. */
	private Object image(Req r) {
		String name = r.tail().endsWith(".png") ? r.tail().substring(0, r.tail().length() - 4) : r.tail();
		Map<String, Object> m = r.store().find("images", "name", name);
		if (m == null) {
			return new Raw(404, "text/plain", new byte[0]);
		}
		int w = (int) Math.max(1, RegisterScreensRoutes.num(m.get("width")));
		int h = (int) Math.max(1, RegisterScreensRoutes.num(m.get("height")));
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(RegisterScreensRoutes.text(m.get("color"))).getRGB();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			return new Raw(500, "text/plain", new byte[0]);
		}
		return new Raw(200, "image/png", out.toByteArray());
	}

	/** params: token (the device's push token), codeUser ("" when signed out; else the session's user). */
	private Object pushBound(Req r) throws Refuse {
		String token = r.need("token");
		String codeUser = r.param("codeUser", "");
		if (!codeUser.isEmpty() && !codeUser.equals(r.user() == null ? null : r.user().get("codeUser"))) {
			throw Refuse.expired();
		}
		Store s = r.store();
		Map<String, Object> b = s.find("pushBounds", "token", token);
		if (b == null) {
			b = new LinkedHashMap<String, Object>();
			b.put("token", token);
			s.list("pushBounds").add(b);
		}
		b.put("codeUser", codeUser);
		b.put("timestamp", String.valueOf(System.currentTimeMillis()));
		return null;
	}

	/** param codeUser. {codeUser, nameUser, iconUser, codeSex, nameSchool, nameDepartment, userCertifyUrl} */
	private Object userInfo(Req r) throws Refuse {
		Map<String, Object> u = r.store().user(r.need("codeUser"));
		if (u == null) {
			throw new Refuse("该用户不存在");
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "codeUser", "nameUser", "iconUser", "codeSex", "nameSchool", "nameDepartment", "userCertifyUrl" }) {
			reply.put(k, RegisterScreensRoutes.text(u.get(k)));
		}
		return reply;
	}

	/** The voice recording limit of the user's grade: the highest limit at or below it. {grade, instructions, prompt, seconds} */
	private Object recordInfo(Req r) throws Refuse {
		r.userCode();
		long grade = Math.max(1, RegisterScreensRoutes.num(r.user().get("grade")));
		Map<String, Object> best = null;
		for (Map<String, Object> l : r.store().list("recordLimits")) {
			long g = RegisterScreensRoutes.num(l.get("grade"));
			if (g <= grade && (best == null || g > RegisterScreensRoutes.num(best.get("grade")))) {
				best = l;
			}
		}
		if (best == null) {
			throw new Refuse("暂无录音设置");
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("grade", String.valueOf(grade));
		reply.put("instructions", RegisterScreensRoutes.text(best.get("instructions")));
		reply.put("prompt", RegisterScreensRoutes.text(best.get("prompt")));
		reply.put("seconds", RegisterScreensRoutes.text(best.get("seconds")));
		return reply;
	}

	/** GET /checkVersion/versionNum/<installed>: the newest version above it, else upgradeType "0". */
	private Object checkVersion(Req r) {
		String installed = r.tail();
		Map<String, Object> newest = null;
		for (Map<String, Object> v : r.store().list("versions")) {
			String num = RegisterScreensRoutes.text(v.get("versionNum"));
			if (compare(num, installed) > 0 && (newest == null || compare(num, RegisterScreensRoutes.text(newest.get("versionNum"))) > 0)) {
				newest = v;
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (newest == null) {
			reply.put("upgradeType", "0");
			reply.put("versionName", installed);
			return reply;
		}
		for (String k : new String[] { "apkSize", "upgradeDesc", "upgradeType", "upgradeURI", "versionName" }) {
			reply.put(k, RegisterScreensRoutes.text(newest.get(k)));
		}
		reply.put("upgradeURI", url(r.store(), newest.get("upgradeURI")));
		return reply;
	}

	// Dotted version numbers compared part by part: 1.10 > 1.9
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			long p = k < x.length ? RegisterScreensRoutes.num(x[k]) : 0;
			long q = k < y.length ? RegisterScreensRoutes.num(y[k]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** GET /notice/<timestamp>: the notices newer than it, oldest first. {count, list: [{content, title, timestamp}]} */
	private Object systemNotices(Req r) {
		long since = RegisterScreensRoutes.num(r.tail());
		List<Map<String, Object>> newer = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : r.store().list("notices")) {
			if (RegisterScreensRoutes.num(n.get("timestamp")) > since) {
				newer.add(n);
			}
		}
		newer.sort((a, b) -> Long.compare(RegisterScreensRoutes.num(a.get("timestamp")), RegisterScreensRoutes.num(b.get("timestamp"))));
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> n : newer) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("content", RegisterScreensRoutes.text(n.get("content")));
			row.put("title", RegisterScreensRoutes.text(n.get("title")));
			row.put("timestamp", RegisterScreensRoutes.text(n.get("timestamp")));
			rows.add(row);
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("count", String.valueOf(rows.size()));
		reply.put("list", rows);
		return reply;
	}

	/** The home tab: {posterList: [{posterImgUrl, title, idActivity, idSubject}], latestAnnouncement} */
	private Object index(Req r) {
		Store s = r.store();
		List<Object> posters = new ArrayList<Object>();
		for (Map<String, Object> p : s.list("posters")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("posterImgUrl", url(s, p.get("posterImgUrl")));
			row.put("title", RegisterScreensRoutes.text(p.get("title")));
			row.put("idActivity", RegisterScreensRoutes.text(p.get("idActivity")));
			row.put("idSubject", RegisterScreensRoutes.text(p.get("idSubject")));
			posters.add(row);
		}
		String latest = "";
		long at = -1;
		for (Map<String, Object> n : s.list("notices")) {
			if (RegisterScreensRoutes.num(n.get("timestamp")) > at) {
				at = RegisterScreensRoutes.num(n.get("timestamp"));
				latest = RegisterScreensRoutes.text(n.get("title"));
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("posterList", posters);
		reply.put("latestAnnouncement", latest);
		return reply;
	}

	/** The daily sign-in points, awarded once a day. {pointState: "text@text" ("" when already awarded today), point} */
	private Object score(Req r) throws Refuse {
		r.userCode();
		Map<String, Object> u = r.user();
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		if (today.equals(u.get("scoreDay"))) {
			reply.put("pointState", "");
			reply.put("point", "");
			return reply;
		}
		u.put("scoreDay", today);
		u.put("point", String.valueOf(RegisterScreensRoutes.num(u.get("point")) + DAILY_POINT));
		reply.put("pointState", "每日登录，积分+@，累计" + u.get("point") + "分");
		reply.put("point", String.valueOf(DAILY_POINT));
		return reply;
	}

	/** param token (the device's push token). Closes the session and unbinds the user's pushes. */
	private Object logout(Req r) {
		if (r.user() == null) {
			return null;
		}
		String codeUser = RegisterScreensRoutes.text(r.user().get("codeUser"));
		r.store().closeSession(codeUser);
		for (Map<String, Object> b : r.store().list("pushBounds")) {
			if (codeUser.equals(b.get("codeUser"))) {
				b.put("codeUser", "");
			}
		}
		return null;
	}

	// A path of this server made absolute; other urls as they are
	static String url(Store s, Object path) {
		String p = RegisterScreensRoutes.text(path);
		return p.startsWith("/") ? s.baseUrl() + p : p;
	}
}
