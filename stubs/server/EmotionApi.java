package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, emotional corner (/emotionzone/...): posts with pictures, anonymous or not,
 * their comments and replies, and praise. Tables ezposts {id, ownerid, content, pictures[],
 * anonymous, createtime}, ezcomments {id, postid, ownerid, content, comtype (1 on the post, 2
 * reply to a comment), parentcomid, createtime}, ezflowers {id, postid, ownerid, createtime}.
 * The owner of an anonymous post is shown to nobody but that owner, and the post stays out of
 * the owner's public list. The first post and each comment or praise give points (PointsApi).
 */
public class EmotionApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();
		WeikeApi.seed(db, "/seed-emotion.json");

		// 全部帖子, newest first
		srv.get("/emotionzone/post", req -> {
			JsonObject user = req.optUser();
			return list(db, req, user, db.where("ezposts", p -> true));
		});

		// 我的帖子 (anonymous ones too)
		srv.get("/emotionzone/mypost", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			return list(db, req, user, db.where("ezposts", p -> Store.lng(p, "ownerid") == uid));
		});

		// 用户的帖子 (not the anonymous ones)
		srv.get("/emotionzone/userpost", req -> {
			long userid = req.longv("userid", 0);
			if (db.get("users", userid) == null) {
				throw ApiException.fail("用户不存在");
			}
			return list(db, req, req.optUser(), db.where("ezposts", p -> Store.lng(p, "ownerid") == userid && !Store.bool(p, "anonymous")));
		});

		// 单个帖子
		srv.get("/emotionzone/post/{postid}", req -> post(db, find(db, req.varLong("postid")), req.optUser()));

		// 发帖
		srv.post("/emotionzone/post", req -> {
			JsonObject user = login(req);
			JsonArray pictures = req.array("pictiures");
			String content = req.str("content", "").trim();
			if (content.isEmpty() && pictures.size() == 0) {
				throw ApiException.fail("请输入内容");
			}
			JsonObject row = new JsonObject();
			row.addProperty("ownerid", Store.lng(user, "id"));
			row.addProperty("content", content);
			row.add("pictures", pictures.deepCopy());
			row.addProperty("anonymous", req.bool("anonymous", false));
			row.addProperty("createtime", System.currentTimeMillis());
			db.insert("ezposts", row);
			JsonObject data = new JsonObject();
			data.addProperty("postid", Store.lng(row, "id"));
			data.addProperty("creditcount", StatsApi.award(db, user, PointsApi.EZPOST, 0));
			return data;
		});

		// 删帖 (the owner), with its comments and praise
		srv.delete("/emotionzone/post/{postid}", req -> {
			long uid = req.userId();
			JsonObject post = find(db, req.varLong("postid"));
			if (Store.lng(post, "ownerid") != uid) {
				throw ApiException.fail("只能删除自己的帖子");
			}
			long id = Store.lng(post, "id");
			db.delete("ezposts", id);
			db.deleteWhere("ezcomments", c -> Store.lng(c, "postid") == id);
			db.deleteWhere("ezflowers", f -> Store.lng(f, "postid") == id);
			return null;
		});

		// 评论帖子 (comtype 1) or reply to a comment (comtype 2)
		srv.post("/emotionzone/post/comment", req -> {
			JsonObject user = login(req);
			JsonObject post = find(db, req.longv("postid", 0));
			long postid = Store.lng(post, "id");
			int comtype = req.intv("comtype", 1);
			long parent = comtype == 2 ? req.longv("parentcomid", 0) : 0;
			if (comtype == 2 && db.find("ezcomments", c -> Store.lng(c, "id") == parent && Store.lng(c, "postid") == postid) == null) {
				throw ApiException.fail("评论不存在");
			}
			JsonObject row = new JsonObject();
			row.addProperty("postid", postid);
			row.addProperty("ownerid", Store.lng(user, "id"));
			row.addProperty("content", req.need("content"));
			row.addProperty("comtype", comtype == 2 ? 2 : 1);
			row.addProperty("parentcomid", parent);
			row.addProperty("createtime", System.currentTimeMillis());
			db.insert("ezcomments", row);
			JsonObject data = new JsonObject();
			data.addProperty("comid", Store.lng(row, "id"));
			data.addProperty("newcount", db.where("ezcomments", c -> Store.lng(c, "postid") == postid).size());
			data.addProperty("creditcount", StatsApi.award(db, user, PointsApi.EZCOMMENT, Store.lng(row, "id")));
			return data;
		});

		// 删除评论 (its author or the post's owner), with the replies to it
		srv.delete("/emotionzone/post/comment/{comid}", req -> {
			long uid = req.userId();
			JsonObject c = db.get("ezcomments", req.varLong("comid"));
			if (c == null) {
				throw ApiException.fail("评论不存在");
			}
			JsonObject post = db.get("ezposts", Store.lng(c, "postid"));
			if (Store.lng(c, "ownerid") != uid && Store.lng(post, "ownerid") != uid) {
				throw ApiException.fail("只能删除自己的评论");
			}
			long cid = Store.lng(c, "id");
			db.deleteWhere("ezcomments", r -> Store.lng(r, "id") == cid || Store.lng(r, "parentcomid") == cid);
			return null;
		});

		// 点赞
		srv.post("/emotionzone/post/flower", req -> {
			JsonObject user = login(req);
			long uid = Store.lng(user, "id");
			JsonObject post = find(db, req.longv("postid", 0));
			long postid = Store.lng(post, "id");
			JsonObject had = db.find("ezflowers", f -> Store.lng(f, "postid") == postid && Store.lng(f, "ownerid") == uid);
			JsonObject row = had;
			if (row == null) {
				row = new JsonObject();
				row.addProperty("postid", postid);
				row.addProperty("ownerid", uid);
				row.addProperty("createtime", System.currentTimeMillis());
				db.insert("ezflowers", row);
			}
			JsonObject data = new JsonObject();
			data.addProperty("comid", Store.lng(row, "id"));
			data.addProperty("newcount", db.where("ezflowers", f -> Store.lng(f, "postid") == postid).size());
			data.addProperty("creditcount", had == null ? StatsApi.award(db, user, PointsApi.EZFLOWER, postid) : 0);
			return data;
		});

		// 取消点赞 (one's own)
		srv.delete("/emotionzone/post/flower/{flowerid}", req -> {
			long uid = req.userId();
			JsonObject f = db.get("ezflowers", req.varLong("flowerid"));
			if (f == null || Store.lng(f, "ownerid") != uid) {
				throw ApiException.fail("点赞不存在");
			}
			db.delete("ezflowers", Store.lng(f, "id"));
			return null;
		});
	}

	static JsonObject login(Request req) {
		JsonObject user = req.user();
		if (Store.bool(user, "anonymous")) {
			throw ApiException.fail("请先登录");
		}
		return user;
	}

	static JsonObject find(Store db, long postid) {
		JsonObject post = db.get("ezposts", postid);
		if (post == null) {
			throw ApiException.fail("帖子不存在");
		}
		return post;
	}

	/** One page of posts, newest first, as EmotionalCornerData. */
	static JsonObject list(Store db, Request req, JsonObject user, List<JsonObject> posts) {
		posts.sort(Comparator.comparingLong((JsonObject p) -> Store.lng(p, "createtime")).thenComparingLong(p -> Store.lng(p, "id")).reversed());
		JsonArray items = new JsonArray();
		for (JsonObject p : req.page(posts)) {
			items.add(post(db, p, user));
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalcnt", posts.size());
		data.add("items", items);
		return data;
	}

	/** A post as EmotionalCorner: its owner (hidden when anonymous), comments oldest first, praise. */
	static JsonObject post(Store db, JsonObject p, JsonObject user) {
		long uid = user == null ? -1 : Store.lng(user, "id");
		long postid = Store.lng(p, "id");
		boolean anonymous = Store.bool(p, "anonymous");
		JsonObject r = new JsonObject();
		r.addProperty("id", postid);
		r.addProperty("content", Store.str(p, "content"));
		r.addProperty("anonymous", anonymous);
		r.addProperty("ismine", Store.lng(p, "ownerid") == uid);
		r.add("ownuser", anonymous && Store.lng(p, "ownerid") != uid ? hidden() : ContentApi.owner(db, Store.lng(p, "ownerid")));
		r.addProperty("createtime", Store.lng(p, "createtime"));
		r.add("pictures", Store.arr(p, "pictures"));
		List<JsonObject> coms = db.where("ezcomments", c -> Store.lng(c, "postid") == postid);
		coms.sort(Comparator.comparingLong((JsonObject c) -> Store.lng(c, "createtime")).thenComparingLong(c -> Store.lng(c, "id")));
		JsonArray comments = new JsonArray();
		for (JsonObject c : coms) {
			JsonObject com = new JsonObject();
			com.addProperty("comid", Store.lng(c, "id"));
			com.addProperty("content", Store.str(c, "content"));
			com.addProperty("comtype", Store.intv(c, "comtype"));
			com.addProperty("createtime", Store.lng(c, "createtime"));
			// the post's anonymous owner stays hidden in the comments too
			boolean hide = anonymous && Store.lng(c, "ownerid") == Store.lng(p, "ownerid") && uid != Store.lng(p, "ownerid");
			com.addProperty("anonymous", hide);
			com.add("ownuser", hide ? hidden() : ContentApi.owner(db, Store.lng(c, "ownerid")));
			JsonObject parent = Store.intv(c, "comtype") == 2 ? db.get("ezcomments", Store.lng(c, "parentcomid")) : null;
			if (parent != null) {
				boolean phide = anonymous && Store.lng(parent, "ownerid") == Store.lng(p, "ownerid") && uid != Store.lng(p, "ownerid");
				com.add("reply2ownuser", phide ? hidden() : ContentApi.owner(db, Store.lng(parent, "ownerid")));
			}
			comments.add(com);
		}
		JsonArray flowers = new JsonArray();
		long mine = 0;
		for (JsonObject f : db.where("ezflowers", f -> Store.lng(f, "postid") == postid)) {
			JsonObject flower = new JsonObject();
			flower.addProperty("flowerid", Store.lng(f, "id"));
			flower.add("ownuser", ContentApi.owner(db, Store.lng(f, "ownerid")));
			flower.addProperty("createtime", Store.lng(f, "createtime"));
			flowers.add(flower);
			if (Store.lng(f, "ownerid") == uid) {
				mine = Store.lng(f, "id");
			}
		}
		r.add("comments", comments);
		r.add("flowers", flowers);
		r.addProperty("commentcnt", comments.size());
		r.addProperty("flowercnt", flowers.size());
		r.addProperty("myflowerid", mine);
		return r;
	}

	static JsonObject hidden() {
		JsonObject o = new JsonObject();
		o.addProperty("userid", 0);
		o.addProperty("nickname", "匿名用户");
		o.addProperty("headfile", "");
		return o;
	}
}
