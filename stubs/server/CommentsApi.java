package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, comments area: comments and replies on resources, praise (flowers) of a
 * resource or of a comment, and the star ratings of a course with the author's replies.
 * Table comments {id, resid, ownerid, content, createtime, isflower, comtype, parentcomid}: a
 * praise of the resource is a flower row with parentcomid 0. The doc's commentcnt and flowercnt
 * follow the rows.
 */
public class CommentsApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 评论列表: top-level comments, newest first, each with its replies and praise
		srv.get("/pskb/docs/comments", req -> {
			long resid = req.longv("resid", 0);
			JsonObject user = req.optUser();
			long uid = user == null ? -1 : Store.lng(user, "id");
			String filter = req.str("filtercontent", null);
			List<JsonObject> tops = db.where("comments", c -> Store.lng(c, "resid") == resid && !Store.bool(c, "isflower")
					&& Store.lng(c, "parentcomid") == 0 && (filter == null || Store.str(c, "content").contains(filter)));
			tops.sort(Comparator.comparingLong((JsonObject c) -> Store.lng(c, "createtime")).thenComparingLong(c -> Store.lng(c, "id")).reversed());
			JsonArray items = new JsonArray();
			for (JsonObject c : req.page(tops)) {
				items.add(comment(db, c, uid));
			}
			JsonObject flower = docFlower(db, resid, uid);
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", tops.size());
			data.add("comments", items);
			data.addProperty("doccomtotalcnt", db.where("comments", c -> Store.lng(c, "resid") == resid && !Store.bool(c, "isflower")).size());
			data.addProperty("myflowerid", flower == null ? 0 : Store.lng(flower, "id"));
			return data;
		});

		// 发表评论 / 回复 / 点赞 (资源或评论)
		srv.post("/pskb/docs/comments", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			long resid = req.longv("resid", 0);
			long parent = req.longv("parentcomid", 0);
			boolean isflower = req.bool("isflower", false);
			JsonObject doc = db.get("docs", resid);
			JsonObject pcom = parent == 0 ? null : db.get("comments", parent);
			if (parent != 0 && pcom == null) {
				throw ApiException.fail("评论不存在");
			}
			if (doc == null && pcom == null) {
				throw ApiException.fail("资源不存在");
			}
			if (pcom != null) {
				resid = Store.lng(pcom, "resid");
				doc = db.get("docs", resid);
			}
			final long rid = resid;
			JsonObject data = new JsonObject();
			if (isflower) {
				JsonObject had = db.find("comments", c -> Store.bool(c, "isflower") && Store.lng(c, "ownerid") == uid
						&& Store.lng(c, "resid") == rid && Store.lng(c, "parentcomid") == parent);
				JsonObject row = had != null ? had : db.insert("comments", row(rid, uid, "", true, parent == 0 ? 0 : 2, parent));
				if (had == null && parent == 0 && doc != null) {
					doc.addProperty("flowercnt", Store.lng(doc, "flowercnt") + 1);
				}
				if (had == null) {
					MessagesApi.docPraise(srv, doc, row, pcom);
				}
				data.addProperty("comid", Store.lng(row, "id"));
				data.addProperty("newcount", parent == 0 ? Store.lng(doc, "flowercnt") : flowers(db, parent));
				data.addProperty("creditcount", had == null ? StatsApi.award(db, user, "flower", parent == 0 ? rid : -parent) : 0);
				return data;
			}
			String content = req.need("content");
			int comtype = parent == 0 ? 1 : 2;
			JsonObject row = db.insert("comments", row(rid, uid, content, false, comtype, parent));
			if (doc != null) {
				doc.addProperty("commentcnt", Store.lng(doc, "commentcnt") + 1);
			}
			MessagesApi.docComment(srv, doc, row, pcom);
			data.addProperty("comid", Store.lng(row, "id"));
			data.addProperty("newcount", doc == null ? 0 : Store.lng(doc, "commentcnt"));
			data.addProperty("creditcount", StatsApi.award(db, user, "comment", rid));
			return data;
		});

		// 删除评论 (with its replies) or cancel a praise; only the owner may
		srv.delete("/pskb/docs/comments/{id}", req -> {
			long uid = req.userId();
			JsonObject c = db.get("comments", req.varLong("id"));
			if (c == null) {
				throw ApiException.fail("评论不存在");
			}
			if (Store.lng(c, "ownerid") != uid) {
				throw ApiException.fail("只能删除自己的评论");
			}
			long cid = Store.lng(c, "id");
			JsonObject doc = db.get("docs", Store.lng(c, "resid"));
			boolean docflower = Store.bool(c, "isflower") && Store.lng(c, "parentcomid") == 0;
			boolean text = !Store.bool(c, "isflower");
			// a comment goes with its replies and the praise of it
			int gone = db.deleteWhere("comments", r -> Store.lng(r, "id") == cid || (text && Store.lng(r, "parentcomid") == cid && !Store.bool(r, "isflower")));
			db.deleteWhere("comments", r -> text && Store.bool(r, "isflower") && Store.lng(r, "parentcomid") == cid);
			JsonObject data = new JsonObject();
			if (doc != null) {
				if (docflower) {
					doc.addProperty("flowercnt", Math.max(0, Store.lng(doc, "flowercnt") - 1));
				} else if (text) {
					doc.addProperty("commentcnt", Math.max(0, Store.lng(doc, "commentcnt") - gone));
				}
			}
			data.addProperty("newcount", doc == null ? 0 : (docflower ? Store.lng(doc, "flowercnt") : Store.lng(doc, "commentcnt")));
			return data;
		});

		// 我的评价 of a course
		srv.get("/pskb/docs/myrating", req -> {
			long uid = req.userId();
			long resid = req.longv("resid", 0);
			JsonObject r = db.find("ratings", x -> Store.lng(x, "resid") == resid && Store.lng(x, "ownerid") == uid);
			if (r == null) {
				return null;
			}
			JsonObject data = new JsonObject();
			data.addProperty("content", Store.str(r, "content"));
			return data;
		});

		// 评价列表: newest first, with the author's reply; canreply for the author of the resource
		srv.get("/pskb/docs/rating", req -> {
			long resid = req.longv("resid", 0);
			JsonObject user = req.optUser();
			long uid = user == null ? -1 : Store.lng(user, "id");
			List<JsonObject> all = db.where("ratings", x -> Store.lng(x, "resid") == resid);
			all.sort(Comparator.comparingLong((JsonObject x) -> Store.lng(x, "createtime")).thenComparingLong(x -> Store.lng(x, "id")).reversed());
			JsonArray items = new JsonArray();
			for (JsonObject r : req.page(all)) {
				JsonObject item = new JsonObject();
				item.addProperty("ratingid", Store.lng(r, "id"));
				item.add("user", ContentApi.owner(db, Store.lng(r, "ownerid")));
				item.addProperty("content", Store.str(r, "content"));
				item.addProperty("rating", Store.intv(r, "rating"));
				item.addProperty("createtime", Store.lng(r, "createtime"));
				JsonObject reply = db.find("ratingreplies", x -> Store.lng(x, "ratingid") == Store.lng(r, "id"));
				if (reply != null) {
					JsonObject ri = new JsonObject();
					ri.addProperty("replyid", Store.lng(reply, "id"));
					ri.add("user", ContentApi.owner(db, Store.lng(reply, "ownerid")));
					ri.addProperty("content", Store.str(reply, "content"));
					item.add("replyinfo", ri);
				}
				items.add(item);
			}
			long sum = 0;
			int mine = 0;
			for (JsonObject r : all) {
				sum += Store.intv(r, "rating");
				if (Store.lng(r, "ownerid") == uid) {
					mine = Store.intv(r, "rating");
				}
			}
			JsonObject doc = db.get("docs", resid);
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", all.size());
			data.addProperty("myrating", mine);
			data.addProperty("compositedrating", all.isEmpty() ? 0 : Math.round((float) sum / all.size()));
			data.addProperty("canreply", doc != null && Store.lng(doc, "authoruserid") == uid);
			data.add("items", items);
			return data;
		});

		// 提交评价: one per user and resource; the rating is the mean of the option stars, on ten points
		srv.post("/pskb/docs/rating", req -> {
			long uid = req.userId();
			long resid = req.longv("resid", 0);
			if (db.get("docs", resid) == null) {
				throw ApiException.fail("资源不存在");
			}
			JsonArray ratings = req.array("ratings");
			int sum = 0;
			for (JsonElement e : ratings) {
				sum += Store.intv(e.getAsJsonObject(), "rating");
			}
			JsonObject r = db.find("ratings", x -> Store.lng(x, "resid") == resid && Store.lng(x, "ownerid") == uid);
			if (r == null) {
				r = new JsonObject();
				r.addProperty("resid", resid);
				r.addProperty("ownerid", uid);
				db.insert("ratings", r);
			}
			r.addProperty("restype", req.intv("restype", 0));
			r.addProperty("content", req.str("content", ""));
			r.add("ratings", ratings);
			r.addProperty("rating", ratings.size() == 0 ? 0 : Math.round((float) sum / ratings.size()));
			r.addProperty("createtime", System.currentTimeMillis());
			return null;
		});

		// 回复评价: by the author of the resource
		srv.post("/pskb/docs/rating/{id}/reply", req -> {
			long uid = req.userId();
			JsonObject r = db.get("ratings", req.varLong("id"));
			if (r == null) {
				throw ApiException.fail("评价不存在");
			}
			JsonObject doc = db.get("docs", Store.lng(r, "resid"));
			if (doc == null || Store.lng(doc, "authoruserid") != uid) {
				throw ApiException.fail("无权回复");
			}
			long rid = Store.lng(r, "id");
			db.deleteWhere("ratingreplies", x -> Store.lng(x, "ratingid") == rid);
			JsonObject reply = new JsonObject();
			reply.addProperty("ratingid", rid);
			reply.addProperty("ownerid", uid);
			reply.addProperty("content", req.need("content"));
			reply.addProperty("createtime", System.currentTimeMillis());
			db.insert("ratingreplies", reply);
			return null;
		});

		srv.delete("/pskb/docs/rating/reply/{id}", req -> {
			long uid = req.userId();
			JsonObject reply = db.get("ratingreplies", req.varLong("id"));
			if (reply == null) {
				throw ApiException.fail("回复不存在");
			}
			if (Store.lng(reply, "ownerid") != uid) {
				throw ApiException.fail("只能删除自己的回复");
			}
			db.delete("ratingreplies", Store.lng(reply, "id"));
			return null;
		});
	}

	static JsonObject row(long resid, long uid, String content, boolean isflower, int comtype, long parent) {
		JsonObject row = new JsonObject();
		row.addProperty("resid", resid);
		row.addProperty("ownerid", uid);
		row.addProperty("content", content);
		row.addProperty("createtime", System.currentTimeMillis());
		row.addProperty("isflower", isflower);
		row.addProperty("comtype", comtype);
		row.addProperty("parentcomid", parent);
		return row;
	}

	/** The user's praise of the resource itself, or null. */
	static JsonObject docFlower(Store db, long resid, long uid) {
		return db.find("comments", c -> Store.bool(c, "isflower") && Store.lng(c, "parentcomid") == 0
				&& Store.lng(c, "resid") == resid && Store.lng(c, "ownerid") == uid);
	}

	static int flowers(Store db, long comid) {
		return db.where("comments", c -> Store.bool(c, "isflower") && Store.lng(c, "parentcomid") == comid).size();
	}

	/** A comment as CommItem: owner, praise count and mark, replies oldest first. */
	static JsonObject comment(Store db, JsonObject c, long uid) {
		long cid = Store.lng(c, "id");
		JsonObject item = new JsonObject();
		item.addProperty("comid", cid);
		item.addProperty("createtime", Store.lng(c, "createtime"));
		item.addProperty("isflower", false);
		item.add("ownuser", ContentApi.owner(db, Store.lng(c, "ownerid")));
		item.addProperty("content", Store.str(c, "content"));
		item.addProperty("flowercnt", flowers(db, cid));
		JsonObject mine = db.find("comments", r -> Store.bool(r, "isflower") && Store.lng(r, "parentcomid") == cid && Store.lng(r, "ownerid") == uid);
		item.addProperty("myflowerid", mine == null ? 0 : Store.lng(mine, "id"));
		JsonArray subs = new JsonArray();
		List<JsonObject> replies = db.where("comments", r -> !Store.bool(r, "isflower") && Store.lng(r, "parentcomid") == cid);
		replies.sort(Comparator.comparingLong((JsonObject r) -> Store.lng(r, "createtime")).thenComparingLong(r -> Store.lng(r, "id")));
		for (JsonObject r : replies) {
			JsonObject sub = new JsonObject();
			sub.addProperty("comid", Store.lng(r, "id"));
			sub.addProperty("content", Store.str(r, "content"));
			sub.addProperty("createtime", Store.lng(r, "createtime"));
			sub.addProperty("comtype", 2);
			sub.add("ownuser", ContentApi.owner(db, Store.lng(r, "ownerid")));
			sub.add("reply2ownuser", ContentApi.owner(db, Store.lng(c, "ownerid")));
			subs.add(sub);
		}
		item.add("subcoms", subs);
		return item;
	}
}
