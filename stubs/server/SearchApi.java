package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend, search area: resource search by key (title, brief, content, author, category
 * and tag names), hot words and suggestions counted from the searches made, and search feedback
 * with its page. Tables searches {id, userid, keyword, searchtype, createtime} and feedbacks
 * {id, userid, type, content, createtime}.
 */
public class SearchApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 搜索资源: the first page logs the search; later pages carry its id as firstsid
		srv.get("/pskb/docs/search", req -> {
			JsonObject user = req.optUser();
			long uid = user == null ? 0 : Store.lng(user, "id");
			String key = req.str("keyword", "").trim();
			Set<Long> cats = req.has("catid") ? Docs.subtree(db, req.longv("catid", 0)) : null;
			long tagid = req.longv("tagid", 0);
			List<String> srctypes = new ArrayList<String>();
			for (JsonElement e : req.array("srctypelist")) {
				srctypes.add(e.getAsString());
			}
			List<JsonObject> docs = db.where("docs", d -> matches(db, d, key) && (cats == null || cats.contains(Store.lng(d, "catid")))
					&& (tagid == 0 || HomeApi.hasTag(d, tagid))
					&& (srctypes.isEmpty() || srctypes.contains(String.valueOf(d.has("srctype") ? Store.intv(d, "srctype") : 1))));
			docs = Docs.sort(docs, req.str("sort", "new"));
			long sid = req.longv("firstsid", 0);
			if (sid == 0 && !key.isEmpty()) {
				sid = log(db, uid, key, req.intv("searchtype", 1));
			}
			JsonObject data = ContentApi.pager(srv, req, docs);
			data.addProperty("searchid", sid);
			return data;
		});

		// 热词 (most searched) or, with word, suggestions: searched words and titles holding it
		srv.get("/pskb/words/hots", req -> {
			int searchtype = req.intv("searchtype", 1);
			String word = req.str("word", "").trim();
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			Map<String, Long> ids = new LinkedHashMap<String, Long>();
			for (JsonObject s : db.where("searches", s -> Store.intv(s, "searchtype") == searchtype)) {
				String k = Store.str(s, "keyword");
				if (word.isEmpty() || k.contains(word)) {
					counts.merge(k, 1, Integer::sum);
					ids.putIfAbsent(k, Store.lng(s, "id"));
				}
			}
			List<String> words = new ArrayList<String>(counts.keySet());
			words.sort(Comparator.comparingInt((String k) -> -counts.get(k)));
			if (!word.isEmpty() && searchtype == 1) {
				for (JsonObject d : db.all("docs")) {
					String t = Store.str(d, "title");
					if (t != null && t.contains(word) && !counts.containsKey(t)) {
						words.add(t);
						counts.put(t, 0);
					}
				}
			}
			JsonArray keywords = new JsonArray();
			for (String k : words.subList(0, Math.min(words.size(), req.intv("pagesize", 10)))) {
				JsonObject kw = new JsonObject();
				kw.addProperty("kwid", ids.containsKey(k) ? ids.get(k) : 0);
				kw.addProperty("kwname", k);
				kw.addProperty("searchcnt", counts.get(k));
				keywords.add(kw);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", keywords.size());
			data.add("keywords", keywords);
			return data;
		});

		// 搜索反馈
		srv.post("/feedback/search", req -> {
			JsonObject fb = new JsonObject();
			fb.addProperty("userid", req.userId());
			fb.addProperty("type", 1);
			fb.addProperty("content", req.need("content"));
			fb.addProperty("createtime", System.currentTimeMillis());
			db.insert("feedbacks", fb);
			JsonObject data = new JsonObject();
			data.addProperty("feedbackid", Store.lng(fb, "id"));
			return data;
		});

		// 我的反馈, newest first, and the page that lists them
		srv.get("/feedback/mine", req -> {
			long uid = req.userId();
			int type = req.intv("type", 1);
			List<JsonObject> mine = mine(db, uid, type);
			JsonArray items = new JsonArray();
			for (JsonObject f : req.page(mine)) {
				items.add(Store.pick(f, "id", "type", "content", "createtime"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", mine.size());
			data.addProperty("homeurl", srv.url("/web/feedback?userid=" + uid + "&type=" + type));
			data.add("feedbacks", items);
			return data;
		});

		// the page of the user the profile's helpOrFeedbackUrl names (userid), else of the token's user
		srv.get("/web/feedback", req -> {
			JsonObject user = req.optUser();
			long uid = req.longv("userid", user != null ? Store.lng(user, "id") : 0);
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>我的反馈</title></head><body><h1>我的反馈</h1>");
			if (uid > 0) {
				for (JsonObject f : mine(db, uid, req.intv("type", 1))) {
					html.append("<p>").append(ContentApi.esc(Store.str(f, "content"))).append("</p>");
				}
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});
	}

	static List<JsonObject> mine(Store db, long uid, int type) {
		List<JsonObject> mine = db.where("feedbacks", f -> Store.lng(f, "userid") == uid && Store.intv(f, "type") == type);
		mine.sort(Comparator.comparingLong((JsonObject f) -> Store.lng(f, "id")).reversed());
		return mine;
	}

	/** Records a search (counted by the hot words); returns its id. */
	static long log(Store db, long uid, String keyword, int searchtype) {
		JsonObject s = new JsonObject();
		s.addProperty("userid", uid);
		s.addProperty("keyword", keyword);
		s.addProperty("searchtype", searchtype);
		s.addProperty("createtime", System.currentTimeMillis());
		return Store.lng(db.insert("searches", s), "id");
	}

	/** Whether the key is in the doc's title, brief, content, author, category or tag names (empty key: all). */
	static boolean matches(Store db, JsonObject d, String key) {
		if (key.isEmpty()) {
			return true;
		}
		for (String k : new String[] { "title", "brief", "content" }) {
			if (SubscribeApi.has(d, k, key)) {
				return true;
			}
		}
		JsonObject author = db.get("users", Store.lng(d, "authoruserid"));
		if (author != null && SubscribeApi.has(author, "nickname", key)) {
			return true;
		}
		JsonObject cat = db.get("cats", Store.lng(d, "catid"));
		if (cat != null && SubscribeApi.has(cat, "name", key)) {
			return true;
		}
		for (JsonElement t : Store.arr(d, "tags")) {
			JsonObject tag = db.get("tags", t.getAsLong());
			if (tag != null && SubscribeApi.has(tag, "name", key)) {
				return true;
			}
		}
		return false;
	}
}
