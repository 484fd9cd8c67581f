// Stand-in for the app's backend (which we do not have): the home board's notices, columns and albums, and the @ search.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Notices ("notices"), the home board's columns and the albums ("albums": idAlbum, nameAlbum,
 * descAlbum, timestamp, photos [{photoId, photoUrl, largePhotoUrl}]). The column "choice" is the
 * featured topics ("subjects"), "album" the albums; the others are the records of
 * "selectedItems" {idSelected, type (the column), itemType, resource, title, desc, imgUrl,
 * timestamp}, where a resource starting with "/" is a page of this server. Every list is newest
 * first.
 */
public class HomeBoardScreensRoutes implements Area {

	private static final String PAGE = "/sid/njauYouthService/vid/selectedPage";

	@Override
	public void register(Routes routes) {
		routes.add("/sid/noticeService/vid/noticeList", false, this::notices);
		routes.add("/sid/njauYouthService/vid/selectedList", false, this::column);
		routes.add(PAGE, false, this::page);
		routes.add("/sid/albumService/vid/albumInfo", false, this::album);
		routes.add("/sid/atService/vid/atFind", true, this::atFind);
	}

	// param codeSchool (none = every school). {list: [{idNotice, title, content, timestamp}]}
	private Object notices(Req r) {
		String school = r.param("codeSchool", "");
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> n : newestFirst(r.store().list("notices"))) {
			if (school.isEmpty() || school.equals(RegisterScreensRoutes.text(n.get("codeSchool")))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (String k : new String[] { "idNotice", "title", "content", "timestamp" }) {
					row.put(k, RegisterScreensRoutes.text(n.get(k)));
				}
				rows.add(row);
			}
		}
		return listOf(rows);
	}

	// param type (the column). {list: [{itemType, idObject, resource, title, desc, imgUrl}]}
	private Object column(Req r) throws Refuse {
		String type = r.need("type");
		Store s = r.store();
		List<Object> rows = new ArrayList<Object>();
		if ("choice".equals(type)) {
			for (Map<String, Object> t : newestFirst(s.list("subjects"))) {
				String text = "";
				if (t.get("contentList") instanceof List && !((List<?>) t.get("contentList")).isEmpty()) {
					Map<?, ?> first = (Map<?, ?>) ((List<?>) t.get("contentList")).get(0);
					text = RegisterScreensRoutes.text(first.get("contentValue")).replaceAll("<[^>]*>", "");
				}
				rows.add(row("3", t.get("idSubject"), t.get("idSubject"), t.get("subjectTitle"), text, t.get("subjectPoster")));
			}
		} else if ("album".equals(type)) {
			for (Map<String, Object> a : newestFirst(s.list("albums"))) {
				List<?> photos = a.get("photos") instanceof List ? (List<?>) a.get("photos") : new ArrayList<Object>();
				Object cover = photos.isEmpty() ? "" : ((Map<?, ?>) photos.get(0)).get("photoUrl");
				rows.add(row("4", a.get("idAlbum"), a.get("idAlbum"), a.get("nameAlbum"), a.get("descAlbum"), cover));
			}
		} else {
			for (Map<String, Object> e : newestFirst(s.list("selectedItems"))) {
				if (type.equals(e.get("type"))) {
					String resource = RegisterScreensRoutes.text(e.get("resource"));
					rows.add(row(e.get("itemType"), e.get("idSelected"), resource.startsWith("/") ? s.baseUrl() + resource : resource,
							e.get("title"), e.get("desc"), e.get("imgUrl")));
				}
			}
		}
		return listOf(rows);
	}

	// param idSelected: the entry's own page (title and text), for the live and web entries
	private Object page(Req r) throws Refuse {
		Map<String, Object> e = r.store().find("selectedItems", "idSelected", r.need("idSelected"));
		if (e == null) {
			return new Raw(404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
		}
		String title = html(e.get("title"));
		String body = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ html(e.get("desc")) + "</p></body></html>";
		return new Raw(200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	// param idAlbum. {nameAlbum, descAlbum, photoList: [{photoId, photoUrl, largePhotoUrl}]}
	@SuppressWarnings("unchecked")
	private Object album(Req r) throws Refuse {
		Map<String, Object> a = r.store().find("albums", "idAlbum", r.need("idAlbum"));
		if (a == null) {
			throw new Refuse("该相册不存在");
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("nameAlbum", RegisterScreensRoutes.text(a.get("nameAlbum")));
		reply.put("descAlbum", RegisterScreensRoutes.text(a.get("descAlbum")));
		List<Object> photos = new ArrayList<Object>();
		for (Object o : a.get("photos") instanceof List ? (List<?>) a.get("photos") : new ArrayList<Object>()) {
			Map<String, Object> photo = new LinkedHashMap<String, Object>((Map<String, Object>) o);
			photo.put("photoUrl", StartRoutes.url(r.store(), photo.get("photoUrl")));
			photo.put("largePhotoUrl", StartRoutes.url(r.store(), photo.get("largePhotoUrl")));
			photos.add(photo);
		}
		reply.put("photoList", photos);
		return reply;
	}

	/**
	 * param key: "" = the people the user follows, else everyone else whose nickname holds it.
	 * {list: [{codeUser, nameUser}]}
	 */
	private Object atFind(Req r) throws Refuse {
		String me = r.userCode();
		String key = r.param("key", "").trim();
		Store s = r.store();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (key.isEmpty()) {
			for (Map<String, Object> a : s.list("attentions")) {
				if (me.equals(RegisterScreensRoutes.text(a.get("codeUser")))) {
					Map<String, Object> u = s.user(RegisterScreensRoutes.text(a.get("codeAttention")));
					if (u != null) {
						found.add(u);
					}
				}
			}
		} else {
			for (Map<String, Object> u : s.list("users")) {
				if (!me.equals(u.get("codeUser")) && RegisterScreensRoutes.text(u.get("nameUser")).contains(key)) {
					found.add(u);
				}
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> u : found) {
			String name = RegisterScreensRoutes.text(u.get("nameUser"));
			if (!name.isEmpty()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("codeUser", RegisterScreensRoutes.text(u.get("codeUser")));
				row.put("nameUser", name);
				rows.add(row);
			}
		}
		return listOf(rows);
	}

	private static Map<String, Object> row(Object itemType, Object idObject, Object resource, Object title, Object desc, Object imgUrl) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("itemType", RegisterScreensRoutes.text(itemType));
		m.put("idObject", RegisterScreensRoutes.text(idObject));
		m.put("resource", RegisterScreensRoutes.text(resource));
		m.put("title", RegisterScreensRoutes.text(title));
		m.put("desc", RegisterScreensRoutes.text(desc));
		m.put("imgUrl", RegisterScreensRoutes.text(imgUrl));
		return m;
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> records) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(records);
		sorted.sort((a, b) -> Long.compare(RegisterScreensRoutes.num(b.get("timestamp")), RegisterScreensRoutes.num(a.get("timestamp"))));
		return sorted;
	}

	private static String html(Object v) {
		return RegisterScreensRoutes.text(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, Object> listOf(List<Object> rows) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("list", rows);
		return m;
	}
}
