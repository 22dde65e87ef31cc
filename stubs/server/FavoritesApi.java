package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, favourites area: the user's favourite folders and favourites. Tables
 * favorfolders {id, userid, name, createtime} and favors {id, userid, resid, folderid, createtime};
 * folderid 0 is the default folder. Favouring a resource again moves it to the folder given. The
 * doc's favorcnt follows the rows.
 */
public class FavoritesApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 收藏夹列表 with the number of favourites in each
		srv.get("/pskb/users/favorfolders", req -> {
			long uid = req.userId();
			List<JsonObject> folders = db.where("favorfolders", f -> Store.lng(f, "userid") == uid);
			JsonArray items = new JsonArray();
			for (JsonObject f : req.page(folders)) {
				JsonObject item = new JsonObject();
				long fid = Store.lng(f, "id");
				item.addProperty("id", fid);
				item.addProperty("name", Store.str(f, "name"));
				item.addProperty("doccount", db.where("favors", x -> Store.lng(x, "userid") == uid && Store.lng(x, "folderid") == fid).size());
				items.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", folders.size());
			data.add("items", items);
			return data;
		});

		// 新建收藏夹: names are unique per user
		srv.post("/pskb/users/favorfolders", req -> {
			long uid = req.userId();
			String name = req.need("name").trim();
			if (db.find("favorfolders", f -> Store.lng(f, "userid") == uid && name.equals(Store.str(f, "name"))) != null) {
				throw ApiException.fail("收藏夹已存在");
			}
			JsonObject f = new JsonObject();
			f.addProperty("userid", uid);
			f.addProperty("name", name);
			f.addProperty("createtime", System.currentTimeMillis());
			db.insert("favorfolders", f);
			JsonObject data = new JsonObject();
			data.addProperty("folderid", Store.lng(f, "id"));
			return data;
		});

		// 重命名收藏夹
		srv.post("/pskb/users/favorfolders/{id}", req -> {
			JsonObject f = folder(db, req);
			String name = req.need("newname").trim();
			long uid = Store.lng(f, "userid");
			if (db.find("favorfolders", o -> Store.lng(o, "userid") == uid && name.equals(Store.str(o, "name")) && o != f) != null) {
				throw ApiException.fail("收藏夹已存在");
			}
			f.addProperty("name", name);
			return null;
		});

		// 删除收藏夹: its favourites go with it (delFavor=true) or back to the default folder
		srv.delete("/pskb/users/favorfolders/{id}", req -> {
			JsonObject f = folder(db, req);
			long fid = Store.lng(f, "id");
			long uid = Store.lng(f, "userid");
			boolean delFavor = req.bool("delFavor", false);
			for (JsonObject x : db.where("favors", x -> Store.lng(x, "userid") == uid && Store.lng(x, "folderid") == fid)) {
				if (delFavor) {
					remove(db, x);
				} else {
					x.addProperty("folderid", 0);
				}
			}
			db.delete("favorfolders", fid);
			return null;
		});

		// 收藏列表: of one folder (default folder when none is given), newest first
		srv.get("/pskb/users/favors", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			long fid = req.longv("folderid", 0);
			List<JsonObject> favors = db.where("favors", x -> Store.lng(x, "userid") == uid && Store.lng(x, "folderid") == fid);
			favors.sort(Comparator.comparingLong((JsonObject x) -> Store.lng(x, "createtime")).thenComparingLong(x -> Store.lng(x, "id")).reversed());
			List<JsonObject> docs = new ArrayList<JsonObject>();
			for (JsonObject x : favors) {
				JsonObject doc = db.get("docs", Store.lng(x, "resid"));
				if (doc != null) {
					docs.add(doc);
				}
			}
			return ContentApi.pager(srv, req, docs);
		});

		// 收藏 (or move to another folder)
		srv.post("/pskb/users/favors", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			long resid = req.longv("resid", 0);
			long fid = req.longv("folderid", 0);
			JsonObject doc = db.get("docs", resid);
			if (doc == null) {
				throw ApiException.fail("资源不存在");
			}
			if (fid != 0) {
				JsonObject f = db.get("favorfolders", fid);
				if (f == null || Store.lng(f, "userid") != uid) {
					throw ApiException.fail("收藏夹不存在");
				}
			}
			JsonObject x = db.find("favors", o -> Store.lng(o, "userid") == uid && Store.lng(o, "resid") == resid);
			int credits = 0;
			if (x == null) {
				x = new JsonObject();
				x.addProperty("userid", uid);
				x.addProperty("resid", resid);
				x.addProperty("createtime", System.currentTimeMillis());
				db.insert("favors", x);
				doc.addProperty("favorcnt", Store.lng(doc, "favorcnt") + 1);
				MessagesApi.docFavor(srv, doc, x);
				credits = StatsApi.award(db, user, "favor", resid);
			}
			x.addProperty("folderid", fid);
			JsonObject data = new JsonObject();
			data.addProperty("favorid", Store.lng(x, "id"));
			data.addProperty("newcount", Store.lng(doc, "favorcnt"));
			data.addProperty("creditcount", credits);
			return data;
		});

		// 取消收藏
		srv.delete("/pskb/users/favors/{id}", req -> {
			long uid = req.userId();
			JsonObject x = db.get("favors", req.varLong("id"));
			if (x == null || Store.lng(x, "userid") != uid) {
				throw ApiException.fail("收藏不存在");
			}
			JsonObject doc = remove(db, x);
			JsonObject data = new JsonObject();
			data.addProperty("newcount", doc == null ? 0 : Store.lng(doc, "favorcnt"));
			return data;
		});
	}

	static JsonObject folder(Store db, Request req) {
		long uid = req.userId();
		JsonObject f = db.get("favorfolders", req.varLong("id"));
		if (f == null || Store.lng(f, "userid") != uid) {
			throw ApiException.fail("收藏夹不存在");
		}
		return f;
	}

	/** Drops a favourite; returns its doc with the count lowered. */
	static JsonObject remove(Store db, JsonObject x) {
		db.delete("favors", Store.lng(x, "id"));
		JsonObject doc = db.get("docs", Store.lng(x, "resid"));
		if (doc != null) {
			doc.addProperty("favorcnt", Math.max(0, Store.lng(doc, "favorcnt") - 1));
		}
		return doc;
	}
}
