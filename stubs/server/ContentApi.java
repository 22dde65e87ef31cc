package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in backend, content area: resource details (one superset object for the Resource and
 * ResourceSpecialData readers), series, /res/details (dynamic pages, catalogues, commands and
 * docs as ResourceItemInfo), second-level categories, the knowledge corner, an author's docs,
 * paid docs, and the article page /web/docs/{id}.
 */
public class ContentApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 资源详情: parsed as Resource (auth base) and as ResourceSpecialData (apis base); a chat room
		// (resid is the forum id, ForumChatRoomActivity) from its forums row, as the forum list and the payment read it
		srv.get("/pskb/docs/details", req -> {
			long resid = req.longv("resid", 0);
			JsonObject doc = db.get("docs", resid);
			JsonObject forum = doc == null ? db.get("forums", resid) : null;
			if (forum != null) {
				return ForumApi.item(srv, forum, req.optUser());
			}
			if (doc == null) {
				throw ApiException.fail("资源不存在");
			}
			return doc(srv, doc, req.optUser(), true);
		});

		// 资源项: dynamic page, catalogue, command, or a doc as a list item
		srv.get("/res/details", req -> {
			int restype = req.intv("restype", 0);
			long resid = req.longv("resid", 0);
			JsonObject row = db.find("resitems", r -> Store.intv(r, "restype") == restype && Store.lng(r, "id") == resid);
			if (row != null) {
				return resitem(srv, row, req.optUser());
			}
			JsonObject doc = db.get("docs", resid);
			if (doc == null || (restype != 0 && Store.intv(doc, "restype") != 0 && Store.intv(doc, "restype") != restype)) {
				throw ApiException.fail("资源不存在");
			}
			return item(srv, doc, req.optUser());
		});

		// 二级分类 of a category type
		srv.get("/pskb/cats/lev2", req -> {
			int cattype = req.intv("cattype", 0);
			JsonArray cats = new JsonArray();
			List<JsonObject> rows = db.all("cats");
			for (JsonObject c : rows) {
				if (Store.intv(c, "cattype") == cattype && Store.intv(c, "level") == 2) {
					JsonObject cat = new JsonObject();
					cat.addProperty("catid", Store.lng(c, "id"));
					cat.addProperty("name", Store.str(c, "name"));
					cats.add(cat);
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", cats.size());
			data.add("categorys", cats);
			data.addProperty("dataversion", rows.size());
			return data;
		});

		// 知识角: categories (the same tree shape as /pskb/cats) and the docs of one
		srv.get("/pskb/knowledgecats", req -> {
			boolean layer = "layer".equals(req.str("vtype"));
			List<JsonObject> rows = db.all("knowcats");
			JsonArray cats = new JsonArray();
			for (JsonObject c : rows) {
				if (!layer || Store.lng(c, "upid") == 0) {
					cats.add(HomeApi.cat(rows, c, layer));
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", cats.size());
			data.addProperty("dataversion", rows.size());
			data.add("categorys", cats);
			return data;
		});

		srv.get("/pskb/knowledgedocs", req -> {
			long knowcatid = req.longv("knowcatid", 0);
			List<JsonObject> docs = db.where("docs", d -> knowcatid == 0 ? Store.lng(d, "knowcatid") != 0 : Store.lng(d, "knowcatid") == knowcatid);
			return pager(srv, req, Docs.sort(docs, req.str("sort")));
		});

		// 作者的文章: read as MyArticlesData (my articles) and as ResourcePagerData (author page)
		srv.get("/pskb/docs/byauthor", req -> {
			long userid = req.longv("userid", 0);
			JsonObject author = db.get("users", userid);
			if (author == null) {
				throw ApiException.fail("用户不存在");
			}
			List<JsonObject> docs = Docs.sort(db.where("docs", d -> Store.lng(d, "authoruserid") == userid), req.str("sort", "new"));
			JsonObject data = pager(srv, req, docs);
			data.addProperty("isauthor", Store.bool(author, "isauthor"));
			data.addProperty("authorshareurl", srv.url("/web/authors/" + userid));
			data.addProperty("nickname", Store.str(author, "nickname"));
			data.addProperty("schoolname", Store.str(author, "schoolname"));
			data.addProperty("description", Store.str(author, "introduce"));
			data.addProperty("iconfile", Store.str(author, "headfile"));
			data.addProperty("yuegaourl", srv.url("/web/authors/" + userid + "/yuegao"));
			return data;
		});

		// 已购文章: docs of the user's paid orders
		srv.get("/pskb/user/mypaiddocs", req -> {
			long uid = req.userId();
			List<JsonObject> docs = new ArrayList<JsonObject>();
			for (JsonObject o : db.where("myorders", o -> Store.lng(o, "userid") == uid && Store.bool(o, "paid"))) {
				JsonObject doc = db.get("docs", Store.lng(o, "resid"));
				if (doc != null && !docs.contains(doc)) {
					docs.add(doc);
				}
			}
			return pager(srv, req, docs);
		});

		// 文章页 (the viewer's web page); each opening counts as a read
		srv.get("/web/docs/{id}", req -> {
			JsonObject doc = db.get("docs", req.varLong("id"));
			if (doc == null) {
				StubServer.Raw raw = StubServer.Raw.html("<html><body>资源不存在</body></html>");
				raw.status = 404;
				return raw;
			}
			doc.addProperty("readcnt", Store.lng(doc, "readcnt") + 1);
			JsonObject author = db.get("users", Store.lng(doc, "authoruserid"));
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
					.append(esc(Store.str(doc, "title"))).append("</title></head><body><h1>")
					.append(esc(Store.str(doc, "title"))).append("</h1><p class=\"author\">")
					.append(esc(author == null ? "" : Store.str(author, "nickname"))).append("</p><p class=\"brief\">")
					.append(esc(Store.str(doc, "brief"))).append("</p><div class=\"content\">")
					.append(esc(Store.str(doc, "content"))).append("</div>");
			for (JsonElement sub : Store.arr(doc, "subdocs")) {
				JsonObject s = db.get("docs", sub.getAsLong());
				if (s != null) {
					html.append("<p><a href=\"").append(srv.url("/web/docs/" + Store.lng(s, "id"))).append("\">")
							.append(esc(Store.str(s, "title"))).append("</a></p>");
				}
			}
			// an assignment's requirement: a new homework for it, through the viewer's page bridge (type 10 create)
			JsonObject assignment = db.find("assignments", a -> Store.lng(a, "requirementdocid") == Store.lng(doc, "id"));
			if (assignment != null) {
				html.append("<p><a href=\"javascript:webkit_ext.exec_open_page(10,'create','{&quot;objid&quot;:")
						.append(Store.lng(assignment, "id")).append("}')\">开始作业</a></p>");
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});

		// 作者主页 (share link of an author)
		srv.get("/web/authors/{id}", req -> {
			JsonObject author = db.get("users", req.varLong("id"));
			if (author == null) {
				StubServer.Raw raw = StubServer.Raw.html("<html><body>用户不存在</body></html>");
				raw.status = 404;
				return raw;
			}
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
					.append(esc(Store.str(author, "nickname"))).append("</h1><p>").append(esc(Store.str(author, "introduce"))).append("</p>");
			for (JsonObject d : db.where("docs", d -> Store.lng(d, "authoruserid") == Store.lng(author, "id"))) {
				html.append("<p><a href=\"").append(srv.url("/web/docs/" + Store.lng(d, "id"))).append("\">")
						.append(esc(Store.str(d, "title"))).append("</a></p>");
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** One page of docs as ResourcePagerData, personalised for the caller. */
	static JsonObject pager(StubServer srv, Request req, List<JsonObject> docs) {
		JsonObject user = req.optUser();
		JsonArray page = new JsonArray();
		for (JsonObject d : req.page(docs)) {
			page.add(doc(srv, d, user, false));
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalcnt", docs.size());
		data.add("docs", page);
		return data;
	}

	/** A doc as Resource with the user's own marks (favourite, praise, subscription, purchase, rewards); with deep, its sub-docs too. */
	static JsonObject doc(StubServer srv, JsonObject row, JsonObject user, boolean deep) {
		Store db = srv.store();
		JsonObject r = Docs.resource(srv, row);
		long resid = Store.lng(row, "id");
		long uid = user == null ? -1 : Store.lng(user, "id");
		JsonObject favor = db.find("favors", f -> Store.lng(f, "userid") == uid && Store.lng(f, "resid") == resid);
		r.addProperty("myfavorid", favor == null ? 0 : Store.lng(favor, "id"));
		JsonObject flower = CommentsApi.docFlower(db, resid, uid);
		r.addProperty("myflowerid", flower == null ? 0 : Store.lng(flower, "id"));
		long author = Store.lng(row, "authoruserid");
		r.addProperty("issubscribed", SubscribeApi.subscribed(db, uid, author));
		r.addProperty("ismine", uid == author);
		JsonObject order = PaymentApi.bought(db, uid, resid, Store.intv(row, "doctype") == 4 ? 4 : 1); // a chat room's doc is bought as the room
		r.addProperty("mybuyid", order == null ? 0 : Store.lng(order, "id"));
		if (row.has("admireprices")) {
			List<JsonObject> rewards = PaymentApi.rewards(db, resid);
			JsonObject admire = new JsonObject();
			admire.addProperty("times", rewards.size());
			admire.addProperty("mytimes", rewards.stream().filter(o -> Store.lng(o, "userid") == uid).count());
			admire.add("pricelist", Store.arr(row, "admireprices"));
			r.add("admireinfo", admire);
		}
		r.add("pictures", Store.arr(row, "pictures"));
		r.addProperty("redirect", Store.str(row, "redirect"));
		JsonArray subs = Store.arr(row, "subdocs");
		r.addProperty("subdocscnt", subs.size());
		if (deep && subs.size() > 0) {
			JsonArray subdocs = new JsonArray();
			for (JsonElement s : subs) {
				JsonObject sub = db.get("docs", s.getAsLong());
				if (sub != null) {
					subdocs.add(doc(srv, sub, user, false));
				}
			}
			r.add("subdocs", subdocs);
		}
		ForumApi.series(srv, row, user, r, deep);
		WeikeApi.decorate(srv, row, user, r);
		return r;
	}

	/** A user as the brief (Owner / UserBaseInfo / RspBaseUserBrief) nested in comments and messages. */
	static JsonObject owner(Store db, long userid) {
		JsonObject u = db.get("users", userid);
		JsonObject o = new JsonObject();
		o.addProperty("userid", userid);
		o.addProperty("nickname", u == null ? null : Store.str(u, "nickname"));
		o.addProperty("headfile", u == null ? null : Store.str(u, "headfile"));
		return o;
	}

	/** A doc as a ResourceItemInfo list item: article (1) or series (2) with its counters. */
	static JsonObject item(StubServer srv, JsonObject doc, JsonObject user) {
		Store db = srv.store();
		JsonObject res = doc(srv, doc, user, false);
		boolean series = Store.arr(doc, "subdocs").size() > 0;
		JsonObject item = new JsonObject();
		item.addProperty("restype", doc.has("restype") ? Store.intv(doc, "restype") : (series ? 2 : 1));
		item.addProperty("resid", Store.lng(doc, "id"));
		item.addProperty("title", Store.str(doc, "title"));
		item.addProperty("description", Store.str(doc, "brief"));
		JsonArray thumbs = new JsonArray();
		if (doc.has("iconfile")) {
			thumbs.add(Store.str(doc, "iconfile"));
		}
		item.add("thumbs", thumbs);
		JsonObject authorinfo = Store.pick(res, "authoruserid", "authorname", "authoriconfile", "authordescription", "schoolname",
				"issubscribed", "ismine");
		JsonObject dcinfo = Store.pick(res, "updatetime", "weburl", "shareurl", "favorcnt", "flowercnt", "commentcnt", "sharecnt",
				"readcnt", "videocnt", "myflowerid", "myfavorid");
		dcinfo.add("authorinfo", authorinfo);
		JsonObject dai = new JsonObject();
		dai.addProperty("resobjid", Store.str(res, "resobjid"));
		dai.add("showcats", res.get("allcats"));
		dai.add("showtags", res.get("showtags"));
		dai.addProperty("isfree", Store.intv(doc, "chargeflag") == 0);
		JsonObject charge = Store.pick(doc, "chargeflag", "creditprice", "rmbprice");
		charge.addProperty("mybuyid", Store.lng(res, "mybuyid"));
		dai.add("charge", charge);
		if (series) {
			JsonObject wzs = new JsonObject();
			wzs.add("dcinfo", dcinfo);
			JsonArray subdocs = new JsonArray();
			for (JsonElement s : Store.arr(doc, "subdocs")) {
				JsonObject sub = db.get("docs", s.getAsLong());
				if (sub != null) {
					subdocs.add(item(srv, sub, user));
				}
			}
			wzs.addProperty("subdocscnt", subdocs.size());
			wzs.add("subdocs", subdocs);
			dai.add("wzs", wzs);
		} else {
			JsonObject wz = new JsonObject();
			wz.add("dcinfo", dcinfo);
			dai.add("wz", wz);
		}
		item.add("dai", dai);
		JsonObject misc = new JsonObject();
		misc.addProperty("weburl", Store.str(res, "weburl"));
		item.add("misc", misc);
		return item;
	}

	/** A resitems row (dynamic page 10, catalogue 13, command 15, ...) as ResourceItemInfo. */
	static JsonObject resitem(StubServer srv, JsonObject row, JsonObject user) {
		Store db = srv.store();
		JsonObject item = Store.pick(row, "restype", "title", "description", "thumbs", "linktype");
		item.addProperty("resid", Store.lng(row, "id"));
		if (row.has("misc")) {
			JsonObject misc = row.getAsJsonObject("misc").deepCopy();
			if (misc.has("weburl")) {
				misc.addProperty("weburl", srv.url(Store.str(misc, "weburl")));
			}
			item.add("misc", misc);
		}
		if (row.has("page")) {
			JsonObject p = row.getAsJsonObject("page");
			JsonObject page = new JsonObject();
			JsonArray banners = new JsonArray();
			for (JsonElement b : Store.arr(p, "banners")) {
				JsonObject ban = db.get("banners", b.getAsLong());
				if (ban != null) {
					JsonObject banner = Store.pick(ban, "postype", "dispref", "title", "thumbfile");
					banner.addProperty("banid", Store.lng(ban, "id"));
					banners.add(ConfigApi.adItem(srv, ban, 17, "banner", banner));
				}
			}
			page.add("banners", banners);
			JsonArray blocks = new JsonArray();
			int n = 0;
			for (JsonElement be : Store.arr(p, "blocks")) {
				JsonObject b = be.getAsJsonObject();
				JsonObject block = Store.pick(b, "title", "showtitle", "hasmore", "moretitle", "morelink");
				block.addProperty("dispref", ++n);
				JsonArray reslist = new JsonArray();
				for (JsonElement d : Store.arr(b, "docs")) {
					JsonObject doc = db.get("docs", d.getAsLong());
					if (doc != null) {
						reslist.add(item(srv, doc, user));
					}
				}
				block.add("reslist", reslist);
				blocks.add(block);
			}
			page.add("blocks", blocks);
			item.add("page", page);
		}
		return item;
	}
}
