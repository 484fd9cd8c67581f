// Stand-in for the app's backend (which we do not have): its file upload and file serving.
package stubserver;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** POST /file/sid/<module>/flagTemp/0/ keeps the file; GET /files/<id> serves it back. */
public class FileRoutes implements Area {

	@Override
	public void register(Routes routes) {
		routes.addPrefix("/file/sid", true, this::upload);
		routes.addPrefix("/files", false, this::serve);
	}

	private Object upload(Req r) throws Refuse {
		if (r.files().isEmpty()) {
			throw new Refuse("请选择要上传的文件");
		}
		Upload u = r.files().iterator().next();
		String id = r.store().putFile(u);
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("fileId", id);
		f.put("filePath", r.store().fileUrl(id));
		List<Object> data = new ArrayList<Object>();
		data.add(f);
		return data;
	}

	private Object serve(Req r) {
		// Chat screens add the thumbnail size to a photo's url: "<id>&w=..&h=.."
		Upload u = r.store().file(r.tail().split("&")[0]);
		if (u == null) {
			return new Raw(404, "text/plain", new byte[0]);
		}
		String type = u.contentType;
		if (type == null || type.isEmpty() || type.equals("application/octet-stream")) {
			type = URLConnection.guessContentTypeFromName(u.fileName);
		}
		return new Raw(200, type != null ? type : "application/octet-stream", u.bytes);
	}
}
