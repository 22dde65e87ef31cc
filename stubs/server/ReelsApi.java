package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, reels area (/showfield/...): the app's showfield works and assignments.
 * A reel is a "docs" row with "showfield": true, so the common doc endpoints (details,
 * comments, praise, favourites, the /web/docs page) serve it too. Its own keys: sftype (1 reel,
 * 2 assignment), poststatus (1 pending, 2 passed, 3 refused, 4 draft), postauditmsg (why it was
 * refused), steps [{picfilename, content, videofilename, videopicfilename, iscover}], sfcats,
 * sftags and grades (names, as the app sends them), isorig, assignmentid, qualitystatus.
 * Only passed reels are public; the owner sees all of theirs. Publishing or editing puts a reel
 * back to pending (or draft); no reviewer runs here, so pass/refuse come from the seed or a test.
 * Categories: table sfcats {id, name, sftype, hasgrade, iconfile}; their tags: sftags {id, catid,
 * name, type}; copyright choices: sfcopyrights {id, copyright, showname}.
 */
public class ReelsApi implements StubServer.Area {

	public static final int PENDING = 1;
	public static final int PASSED = 2;
	public static final int REFUSED = 3;
	public static final int DRAFT = 4;

	static final String[] STATUS = { "", "审核中", "已通过", "未通过", "草稿" };

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();
		WeikeApi.seed(db, "/seed-reels.json");
		for (JsonObject row : db.where("docs", ReelsApi::isReel)) {
			fill(row);
		}

		// 作品分类: sftype 1 reels (the default), 2 assignments
		srv.get("/showfield/cats", req -> {
			int sftype = req.intv("sftype", 1);
			List<JsonObject> rows = db.where("sfcats", c -> Store.intv(c, "sftype") == sftype);
			JsonArray cats = new JsonArray();
			for (JsonObject c : rows) {
				cats.add(cat(c));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", cats.size());
			data.addProperty("dataversion", db.all("sfcats").size());
			data.add("categorys", cats);
			return data;
		});

		// 分类下的标签
		srv.get("/showfield/tags", req -> {
			long catid = req.longv("catid", 0);
			JsonArray tags = new JsonArray();
			for (JsonObject t : db.where("sftags", t -> Store.lng(t, "catid") == catid)) {
				JsonObject tag = new JsonObject();
				tag.addProperty("tagid", Store.lng(t, "id"));
				tag.addProperty("name", Store.str(t, "name"));
				tag.addProperty("type", Store.intv(t, "type"));
				tags.add(tag);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", tags.size());
			data.add("tags", tags);
			return data;
		});

		// 版权选项
		srv.get("/showfield/copyright", req -> {
			JsonArray items = new JsonArray();
			for (JsonObject c : db.all("sfcopyrights")) {
				items.add(Store.pick(c, "copyright", "showname"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("copyrighturl", srv.url("/web/showfield/copyright"));
			data.add("items", items);
			return data;
		});

		srv.get("/web/showfield/copyright", req -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>版权说明</title></head><body><h1>版权说明</h1>");
			for (JsonObject c : db.all("sfcopyrights")) {
				html.append("<p>").append(ContentApi.esc(Store.str(c, "showname"))).append("</p>");
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});

		// 作品列表: passed reels, "hot" = most read and praised, else newest first
		srv.get("/showfield/posts", req -> {
			List<JsonObject> reels = db.where("docs", d -> isReel(d) && Store.intv(d, "poststatus") == PASSED);
			return pager(srv, req, sort(reels, req.str("sort", "new")));
		});

		// 标签下的作品
		srv.get("/showfield/postsbytag", req -> {
			String tag = req.need("tags");
			List<JsonObject> reels = db.where("docs", d -> isReel(d) && Store.intv(d, "poststatus") == PASSED && has(Store.arr(d, "sftags"), tag));
			JsonObject data = pager(srv, req, sort(reels, req.str("sort", "new")));
			data.addProperty("sharetitle", "#" + tag + "#");
			data.addProperty("shareurl", srv.url("/web/showfield/tags?tags=" + enc(tag)));
			data.addProperty("sharepic", reels.isEmpty() ? null : Store.str(reels.get(0), "iconfile"));
			return data;
		});

		srv.get("/web/showfield/tags", req -> {
			String tag = req.str("tags", "");
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>#").append(ContentApi.esc(tag))
					.append("#</title></head><body><h1>#").append(ContentApi.esc(tag)).append("#</h1>");
			for (JsonObject d : sort(db.where("docs", d -> isReel(d) && Store.intv(d, "poststatus") == PASSED && has(Store.arr(d, "sftags"), tag)), "new")) {
				html.append("<p><a href=\"").append(srv.url("/web/docs/" + Store.lng(d, "id"))).append("\">")
						.append(ContentApi.esc(Store.str(d, "title"))).append("</a></p>");
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});

		// 我的作品: all of mine, any status, newest first
		srv.get("/showfield/myposts", req -> {
			long uid = req.userId();
			return pager(srv, req, sort(db.where("docs", d -> isReel(d) && Store.lng(d, "authoruserid") == uid), "new"));
		});

		// 用户的作品: the user's passed reels (all of them when it is the caller)
		srv.get("/showfield/userposts", req -> {
			long userid = req.longv("userid", 0);
			JsonObject me = req.optUser();
			boolean self = me != null && Store.lng(me, "id") == userid;
			if (db.get("users", userid) == null) {
				throw ApiException.fail("用户不存在");
			}
			return pager(srv, req, sort(db.where("docs", d -> isReel(d) && Store.lng(d, "authoruserid") == userid
					&& (self || Store.intv(d, "poststatus") == PASSED)), "new"));
		});

		// 编辑作品: the owner's reel as the edit form reads it
		srv.get("/showfield/editpost", req -> {
			JsonObject row = own(db, req, req.longv("postid", 0));
			JsonObject data = Store.pick(row, "title", "brief", "grades", "isorig");
			data.add("cats", Store.arr(row, "sfcats"));
			data.add("tags", Store.arr(row, "sftags"));
			data.addProperty("realpostid", Store.lng(row, "id"));
			JsonArray taglist = new JsonArray();
			JsonObject basecat = null;
			for (JsonElement n : Store.arr(row, "sfcats")) {
				JsonObject c = db.find("sfcats", x -> n.getAsString().equals(Store.str(x, "name")));
				if (c != null && basecat == null) {
					basecat = cat(c);
				}
			}
			for (JsonElement t : Store.arr(row, "sftags")) {
				final long catid = basecat == null ? -1 : Store.lng(basecat, "catid");
				JsonObject item = new JsonObject();
				item.addProperty("tagname", t.getAsString());
				item.addProperty("userdefined", db.find("sftags", x -> Store.lng(x, "catid") == catid && t.getAsString().equals(Store.str(x, "name"))) == null);
				taglist.add(item);
			}
			data.add("taglist", taglist);
			data.add("basecat", basecat);
			data.addProperty("catid", basecat == null ? 0 : Store.lng(basecat, "catid"));
			JsonArray steps = new JsonArray();
			for (JsonElement s : Store.arr(row, "steps")) {
				steps.add(Store.pick(s.getAsJsonObject(), "picfilename", "content", "videofilename", "videopicfilename", "iscover"));
			}
			data.add("steps", steps);
			return data;
		});

		// 发布作品 (or save a draft)
		srv.post("/showfield/posts", req -> {
			JsonObject user = req.user();
			if (Store.bool(user, "anonymous")) {
				throw ApiException.fail("请先登录");
			}
			JsonObject row = new JsonObject();
			row.addProperty("id", db.nextId("docs"));
			row.addProperty("showfield", true);
			row.addProperty("authoruserid", Store.lng(user, "id"));
			row.addProperty("doctype", 1);
			row.addProperty("showstyle", 1);
			for (String k : new String[] { "readcnt", "favorcnt", "flowercnt", "commentcnt", "sharecnt" }) {
				row.addProperty(k, 0);
			}
			edit(db, req, row);
			db.insert("docs", row);
			return pub(db, user, row);
		});

		// 修改作品: back to review (or draft)
		srv.put("/showfield/posts/{id}", req -> {
			JsonObject row = own(db, req, req.varLong("id"));
			edit(db, req, row);
			return pub(db, req.user(), row);
		});

		// 删除作品 with its comments and favourites
		srv.delete("/showfield/posts/{id}", req -> {
			JsonObject row = own(db, req, req.varLong("id"));
			long id = Store.lng(row, "id");
			db.delete("docs", id);
			db.deleteWhere("comments", c -> Store.lng(c, "resid") == id);
			db.deleteWhere("favors", f -> Store.lng(f, "resid") == id);
			return null;
		});
	}

	static boolean isReel(JsonObject doc) {
		return Store.bool(doc, "showfield");
	}

	/** The caller's own reel, else a business error. */
	static JsonObject own(Store db, Request req, long id) {
		long uid = req.userId();
		JsonObject row = db.get("docs", id);
		if (row == null || !isReel(row)) {
			throw ApiException.fail("作品不存在");
		}
		if (Store.lng(row, "authoruserid") != uid) {
			throw ApiException.fail("只能修改自己的作品");
		}
		return row;
	}

	/** Takes the form (title, brief, steps, cats, tags, grades, isorig, isdraft, assignmentid) into the row. */
	static void edit(Store db, Request req, JsonObject row) {
		String title = req.need("title");
		JsonArray steps = req.array("steps");
		JsonArray cats = req.array("cats");
		if (steps.size() == 0) {
			throw ApiException.fail("至少选择1个图片或视频");
		}
		if (cats.size() == 0) {
			throw ApiException.fail("请选择分类");
		}
		for (JsonElement c : cats) {
			if (db.find("sfcats", x -> c.getAsString().equals(Store.str(x, "name"))) == null) {
				throw ApiException.fail("分类不存在: " + c.getAsString());
			}
		}
		long assignmentid = req.longv("assignmentid", Store.lng(row, "assignmentid"));
		row.addProperty("title", title);
		row.addProperty("brief", req.str("brief", ""));
		row.add("steps", steps.deepCopy());
		row.add("sfcats", cats.deepCopy());
		row.add("sftags", req.array("tags").deepCopy());
		row.add("grades", req.array("grades").deepCopy());
		row.addProperty("isorig", req.bool("isorig", false));
		row.addProperty("assignmentid", assignmentid);
		row.addProperty("sftype", assignmentid > 0 ? 2 : 1);
		row.addProperty("poststatus", req.bool("isdraft", false) ? DRAFT : PENDING);
		row.remove("postauditmsg");
		row.addProperty("updatetime", System.currentTimeMillis());
		fill(row);
	}

	/** The cover, the pictures and the page text, all from the steps. */
	static void fill(JsonObject row) {
		JsonArray pictures = new JsonArray();
		StringBuilder content = new StringBuilder();
		String cover = null;
		boolean coverset = false;
		int videos = 0;
		for (JsonElement e : Store.arr(row, "steps")) {
			JsonObject s = e.getAsJsonObject();
			String pic = Store.str(s, "picfilename");
			if (pic == null || pic.isEmpty()) {
				pic = Store.str(s, "videopicfilename");
			}
			if (pic != null && !pic.isEmpty()) {
				JsonObject p = new JsonObject();
				p.addProperty("picfile", pic);
				p.addProperty("brief", Store.str(s, "content"));
				pictures.add(p);
				if (cover == null || (Store.bool(s, "iscover") && !coverset)) {
					cover = pic;
					coverset = Store.bool(s, "iscover");
				}
			}
			String video = Store.str(s, "videofilename");
			if (video != null && !video.isEmpty()) {
				videos++;
			}
			String text = Store.str(s, "content");
			if (text != null && !text.isEmpty()) {
				content.append(text).append('\n');
			}
		}
		row.add("pictures", pictures);
		row.addProperty("iconfile", cover);
		row.addProperty("content", content.toString().trim());
		row.addProperty("videocnt", videos);
	}

	/** ReelPubData: the post id and the points a first publication gives. */
	static JsonObject pub(Store db, JsonObject user, JsonObject row) {
		JsonObject data = new JsonObject();
		data.addProperty("postid", Store.lng(row, "id"));
		data.addProperty("creditcount", Store.intv(row, "poststatus") == DRAFT ? 0 : StatsApi.award(db, user, PointsApi.REEL, 0));
		return data;
	}

	static JsonObject cat(JsonObject c) {
		JsonObject cat = Store.pick(c, "name", "iconfile", "hasgrade", "description");
		cat.addProperty("catid", Store.lng(c, "id"));
		cat.addProperty("level", 1);
		cat.addProperty("upid", 0);
		cat.addProperty("cattype", Store.intv(c, "sftype"));
		cat.addProperty("isshow", true);
		cat.add("subcats", new JsonArray());
		return cat;
	}

	/** A reel as Resource: the doc's own fields and the caller's marks, with the reel's names and status. */
	static JsonObject resource(StubServer srv, JsonObject row, JsonObject user) {
		JsonObject r = ContentApi.doc(srv, row, user, false);
		r.add("allcats", Store.arr(row, "sfcats"));
		r.add("alltags", Store.arr(row, "sftags"));
		JsonArray show = new JsonArray();
		if (Store.bool(row, "isorig")) {
			show.add("原创");
		}
		r.add("showtags", show);
		r.addProperty("sfIsOrig", Store.bool(row, "isorig"));
		r.addProperty("sfAssignmentid", Store.lng(row, "assignmentid"));
		int status = Store.intv(row, "poststatus");
		r.addProperty("poststatus", status);
		r.addProperty("poststatusmsg", status > 0 && status < STATUS.length ? STATUS[status] : "");
		r.addProperty("postauditmsg", Store.str(row, "postauditmsg"));
		r.addProperty("qualitystatus", Store.intv(row, "qualitystatus"));
		return r;
	}

	static JsonObject pager(StubServer srv, Request req, List<JsonObject> reels) {
		JsonObject user = req.optUser();
		JsonArray docs = new JsonArray();
		for (JsonObject d : req.page(reels)) {
			docs.add(resource(srv, d, user));
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalcnt", reels.size());
		data.add("docs", docs);
		return data;
	}

	static List<JsonObject> sort(List<JsonObject> reels, String sort) {
		Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject d) -> Store.lng(d, "updatetime")).thenComparingLong(d -> Store.lng(d, "id")).reversed();
		if ("hot".equals(sort)) {
			reels.sort(Comparator.comparingLong((JsonObject d) -> Store.lng(d, "readcnt") + Store.lng(d, "flowercnt")).reversed().thenComparing(newest));
		} else {
			reels.sort(newest);
		}
		return reels;
	}

	static boolean has(JsonArray names, String name) {
		for (JsonElement n : names) {
			if (name.equals(n.getAsString())) {
				return true;
			}
		}
		return false;
	}

	static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
