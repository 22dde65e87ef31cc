package server;

import com.google.gson.JsonObject;

import java.util.Base64;

/**
 * Stand-in backend, file server: multipart upload (file part "file1", with filelen, filetype and
 * moduletype), download by file name (getImageURL / getVideoURL links, thumb and size ignored)
 * with Content-Length and byte ranges, and the HEAD check of a video, which is redirected to
 * the raw file. Table files {id, filename, name, type, filetype, moduletype, size, userid, data (base64)}.
 */
public class FilesApi implements StubServer.Area {

	/** SmartFile.reserved1 of a video upload. */
	static final int FILETYPE_VIDEO = 7;

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 上传: the answer's filename is the id the app sends on and shows through getImageURL
		srv.post("/file", req -> {
			JsonObject user = req.user();
			Request.Part part = req.file("file1");
			if (part == null && !req.files.isEmpty()) {
				part = req.files.values().iterator().next();
			}
			if (part == null) {
				throw new ApiException(ApiException.BAD_PARAM, "参数错误: 缺少 file1");
			}
			String ext = ext(part.filename);
			long id = db.nextId("files");
			JsonObject f = new JsonObject();
			f.addProperty("id", id);
			f.addProperty("filename", "f" + id + (ext.isEmpty() ? "" : "." + ext));
			f.addProperty("name", part.filename);
			f.addProperty("type", part.type == null ? "application/octet-stream" : part.type);
			f.addProperty("filetype", req.intv("filetype", 0));
			f.addProperty("moduletype", req.intv("moduletype", 0));
			f.addProperty("size", part.data.length);
			f.addProperty("userid", Store.lng(user, "id"));
			f.addProperty("data", Base64.getEncoder().encodeToString(part.data));
			db.insert("files", f);
			JsonObject data = new JsonObject();
			data.addProperty("filename", Store.str(f, "filename"));
			data.addProperty("fileext", ext);
			return data;
		});

		// 下载: whole file or the byte range asked for
		srv.get("/file", req -> {
			JsonObject f = find(db, req.str("filename", ""));
			if (f == null) {
				return missing();
			}
			byte[] data = Base64.getDecoder().decode(Store.str(f, "data"));
			StubServer.Raw raw = StubServer.Raw.of(Store.str(f, "type"), data);
			raw.headers.put("Accept-Ranges", "bytes");
			String range = req.header("Range");
			if (range != null && range.startsWith("bytes=")) {
				String[] se = range.substring(6).split("-", -1);
				long start = se[0].isEmpty() ? Math.max(0, data.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
				long end = se[0].isEmpty() || se[1].isEmpty() ? data.length - 1 : Math.min(data.length - 1, Long.parseLong(se[1]));
				if (start >= data.length || start > end) {
					raw.status = 416;
					raw.body = new byte[0];
					raw.headers.put("Content-Range", "bytes */" + data.length);
					return raw;
				}
				byte[] part = new byte[(int) (end - start + 1)];
				System.arraycopy(data, (int) start, part, 0, part.length);
				raw.status = 206;
				raw.body = part;
				raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
			}
			return raw;
		});

		// 视频检查: a video is redirected to its raw download (the app plays the Location)
		srv.route("HEAD", "/file", req -> {
			String name = req.str("filename", "");
			JsonObject f = find(db, name);
			if (f == null) {
				return missing();
			}
			StubServer.Raw raw = StubServer.Raw.of(Store.str(f, "type"), new byte[0]);
			raw.headers.put("Accept-Ranges", "bytes");
			if (video(f) && !req.bool("raw", false)) {
				raw.status = 302;
				raw.headers.put("Location", srv.url("/file/?filename=" + name + "&raw=1"));
			}
			return raw;
		});
	}

	static JsonObject find(Store db, String filename) {
		return db.find("files", f -> filename.equals(Store.str(f, "filename")));
	}

	static boolean video(JsonObject f) {
		String type = Store.str(f, "type");
		return Store.intv(f, "filetype") == FILETYPE_VIDEO || (type != null && type.startsWith("video/"));
	}

	static StubServer.Raw missing() {
		StubServer.Raw raw = StubServer.Raw.of("text/plain;charset=utf-8", "文件不存在".getBytes(java.nio.charset.StandardCharsets.UTF_8));
		raw.status = 404;
		return raw;
	}

	static String ext(String name) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
	}
}
