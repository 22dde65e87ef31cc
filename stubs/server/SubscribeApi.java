package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, subscriptions area: subscribe to and unsubscribe from authors, the list of
 * all authors, author search and its name suggestions, my subscriptions with each author's
 * latest docs, and an author's information. Table subscribes {id, userid, authoruserid,
 * createtime}; authors are users rows with isauthor.
 */
public class SubscribeApi implements StubServer.Area {

	/** Docs shown under each subscribed author. */
	static final int LATEST_DOCS = 3;

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 关注作者
		srv.post("/pskb/subscribe/authors", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			JsonArray ids = req.array("authoruseridlist");
			if (ids.size() == 0) {
				throw new ApiException(ApiException.BAD_PARAM, "参数错误: 缺少 authoruseridlist");
			}
			JsonArray items = new JsonArray();
			for (JsonElement e : ids) {
				long aid = e.getAsLong();
				JsonObject author = db.get("users", aid);
				if (author == null) {
					throw ApiException.fail("用户不存在");
				}
				if (aid == uid) {
					throw ApiException.fail("不能关注自己");
				}
				JsonObject sub = db.find("subscribes", s -> Store.lng(s, "userid") == uid && Store.lng(s, "authoruserid") == aid);
				if (sub == null) {
					sub = new JsonObject();
					sub.addProperty("userid", uid);
					sub.addProperty("authoruserid", aid);
					sub.addProperty("createtime", System.currentTimeMillis());
					db.insert("subscribes", sub);
					MessagesApi.subscribed(srv, sub);
				}
				items.add(item(db, sub));
			}
			JsonObject data = new JsonObject();
			data.add("items", items);
			return data;
		});

		// 取消关注
		srv.delete("/pskb/subscribe/authors/{authoruserid}", req -> {
			long uid = req.userId();
			long aid = req.varLong("authoruserid");
			JsonObject sub = db.find("subscribes", s -> Store.lng(s, "userid") == uid && Store.lng(s, "authoruserid") == aid);
			if (sub == null) {
				throw ApiException.fail("未关注该作者");
			}
			db.delete("subscribes", Store.lng(sub, "id"));
			JsonArray items = new JsonArray();
			items.add(item(db, sub));
			JsonObject data = new JsonObject();
			data.add("items", items);
			return data;
		});

		// 全部作者 (optionally filtered by keyword), most followed first
		srv.get("/pskb/subscribe/authors/all", req -> authors(srv, req, req.str("keyword", null)));

		// 搜索作者
		srv.get("/pskb/subscribe/authors/search", req -> authors(srv, req, req.need("keyword")));

		// 作者名联想: names of authors containing the keyword
		srv.get("/pskb/subscribe/authors/searchAssoc", req -> {
			String key = req.str("keyword", "");
			JsonArray names = new JsonArray();
			for (JsonObject a : db.where("users", u -> Store.bool(u, "isauthor"))) {
				String name = Store.str(a, "nickname");
				if (name != null && !key.isEmpty() && name.contains(key)) {
					names.add(name);
				}
			}
			return names;
		});

		// 我的关注: newest subscription first, with each author's latest docs
		srv.get("/pskb/subscribe/authors/mine", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			List<JsonObject> subs = db.where("subscribes", s -> Store.lng(s, "userid") == uid);
			subs.sort(Comparator.comparingLong((JsonObject s) -> Store.lng(s, "createtime")).thenComparingLong(s -> Store.lng(s, "id")).reversed());
			JsonArray items = new JsonArray();
			for (JsonObject s : req.page(subs)) {
				long aid = Store.lng(s, "authoruserid");
				JsonObject a = db.get("users", aid);
				List<JsonObject> docs = Docs.sort(db.where("docs", d -> Store.lng(d, "authoruserid") == aid), "new");
				JsonObject item = new JsonObject();
				item.addProperty("subid", Store.lng(s, "id"));
				item.addProperty("authoruserid", aid);
				item.addProperty("iconfile", Store.str(a, "headfile"));
				item.addProperty("authorname", Store.str(a, "nickname"));
				item.addProperty("schoolname", Store.str(a, "schoolname"));
				item.addProperty("description", Store.str(a, "introduce"));
				item.addProperty("totalcount", docs.size());
				item.addProperty("latestcount", docs.stream().filter(d -> Store.lng(d, "updatetime") > Store.lng(s, "createtime")).count());
				JsonArray latest = new JsonArray();
				for (JsonObject d : docs.subList(0, Math.min(LATEST_DOCS, docs.size()))) {
					latest.add(ContentApi.doc(srv, d, user, false));
				}
				item.add("docs", latest);
				items.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", subs.size());
			data.add("items", items);
			return data;
		});

		// 作者信息
		srv.get("/um/users/{id}/authorinfo", req -> {
			long aid = req.varLong("id");
			JsonObject a = db.get("users", aid);
			if (a == null) {
				throw ApiException.fail("用户不存在");
			}
			JsonObject user = req.optUser();
			long uid = user == null ? -1 : Store.lng(user, "id");
			JsonObject data = Store.pick(a, "nickname", "schoolname", "email", "qq", "wx");
			data.addProperty("userid", aid);
			data.addProperty("description", Store.str(a, "introduce"));
			data.addProperty("iconfile", Store.str(a, "headfile"));
			data.addProperty("shareurl", srv.url("/web/authors/" + aid));
			data.addProperty("ispub", Store.bool(a, "ispub"));
			data.addProperty("issubscribed", subscribed(db, uid, aid));
			data.addProperty("subcount", db.where("subscribes", s -> Store.lng(s, "authoruserid") == aid).size());
			data.addProperty("subtocount", db.where("subscribes", s -> Store.lng(s, "userid") == aid).size());
			data.addProperty("cmsdoccount", db.where("docs", d -> Store.lng(d, "authoruserid") == aid && !ReelsApi.isReel(d)).size());
			data.addProperty("ezpostcount", db.where("ezposts", p -> Store.lng(p, "ownerid") == aid).size());
			data.addProperty("showfielddoccount", db.where("docs", d -> Store.lng(d, "authoruserid") == aid && ReelsApi.isReel(d)).size());
			data.addProperty("speakercount", db.where("forums", f -> Store.lng(f, "speaker") == aid).size());
			return data;
		});
	}

	static boolean subscribed(Store db, long uid, long aid) {
		return db.find("subscribes", s -> Store.lng(s, "userid") == uid && Store.lng(s, "authoruserid") == aid) != null;
	}

	static JsonObject item(Store db, JsonObject sub) {
		long aid = Store.lng(sub, "authoruserid");
		JsonObject item = new JsonObject();
		item.addProperty("subscribeid", Store.lng(sub, "id"));
		item.addProperty("authoruserid", aid);
		item.addProperty("fanscount", db.where("subscribes", s -> Store.lng(s, "authoruserid") == aid).size());
		return item;
	}

	/** Authors as SubscribeAuthorListData: name, school or introduction holding the keyword; most fans first. */
	static JsonObject authors(StubServer srv, Request req, String keyword) {
		Store db = srv.store();
		JsonObject user = req.optUser();
		long uid = user == null ? -1 : Store.lng(user, "id");
		List<JsonObject> all = db.where("users", u -> Store.bool(u, "isauthor") && (keyword == null
				|| has(u, "nickname", keyword) || has(u, "schoolname", keyword) || has(u, "introduce", keyword)));
		all.sort(Comparator.comparingInt((JsonObject a) -> -db.where("subscribes", s -> Store.lng(s, "authoruserid") == Store.lng(a, "id")).size())
				.thenComparingLong(a -> Store.lng(a, "id")));
		JsonArray items = new JsonArray();
		for (JsonObject a : req.page(all)) {
			long aid = Store.lng(a, "id");
			JsonObject item = new JsonObject();
			item.addProperty("authoruserid", aid);
			item.addProperty("authorname", Store.str(a, "nickname"));
			item.addProperty("schoolname", Store.str(a, "schoolname"));
			item.addProperty("description", Store.str(a, "introduce"));
			item.addProperty("iconfile", Store.str(a, "headfile"));
			item.addProperty("subcount", db.where("subscribes", s -> Store.lng(s, "authoruserid") == aid).size());
			item.addProperty("issubscribed", subscribed(db, uid, aid));
			items.add(item);
		}
		JsonObject data = new JsonObject();
		data.addProperty("searchid", keyword == null ? 0 : SearchApi.log(db, uid, keyword, 3));
		data.addProperty("totalcnt", all.size());
		data.add("items", items);
		return data;
	}

	static boolean has(JsonObject row, String key, String word) {
		String v = Store.str(row, key);
		return v != null && v.contains(word);
	}
}
