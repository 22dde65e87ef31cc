package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, messages area: the messages other users' actions leave for a user (comments
 * and replies, praise, favourites, subscriptions; job notices come from the seed), unread counts
 * per category, one category's list (which marks it read), clearing a category, and the
 * notification switches. Table messages {id, userid, cattype, objtype, createtime, readed, item}.
 */
public class MessagesApi implements StubServer.Area {

	public static final int CAT_COMMENT = 1;
	public static final int CAT_PRAISE = 2;
	public static final int CAT_FAVOR = 3;
	public static final int CAT_SUBS = 4;
	public static final int CAT_CAREER = 5;

	static final String[] SWITCHES = { "notifycomment", "notifyfavor", "notifyflower", "notifysubs" };

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 未读数 per category
		srv.get("/mymsg/unreadcount", req -> {
			long uid = req.userId();
			JsonArray items = new JsonArray();
			for (int cat = CAT_COMMENT; cat <= CAT_CAREER; cat++) {
				final int c = cat;
				JsonObject item = new JsonObject();
				item.addProperty("cattype", c);
				item.addProperty("unreadcount", db.where("messages", m -> Store.lng(m, "userid") == uid && Store.intv(m, "cattype") == c
						&& !Store.bool(m, "readed")).size());
				items.add(item);
			}
			JsonObject data = new JsonObject();
			data.add("items", items);
			return data;
		});

		// 消息列表 of one category, newest first; the page shown is read
		srv.get("/mymsg/msginfo", req -> {
			long uid = req.userId();
			int cattype = req.intv("cattype", 0);
			List<JsonObject> all = db.where("messages", m -> Store.lng(m, "userid") == uid && Store.intv(m, "cattype") == cattype);
			all.sort(Comparator.comparingLong((JsonObject m) -> Store.lng(m, "createtime")).thenComparingLong(m -> Store.lng(m, "id")).reversed());
			JsonArray list = new JsonArray();
			for (JsonObject m : req.page(all)) {
				m.addProperty("readed", true);
				JsonObject item = m.has("item") ? m.getAsJsonObject("item").deepCopy() : new JsonObject();
				item.addProperty("cattype", cattype);
				item.addProperty("objtype", Store.intv(m, "objtype"));
				item.addProperty("createtime", Store.lng(m, "createtime"));
				deleted(db, item);
				if (item.has("careerinfo") && item.getAsJsonObject("careerinfo").has("weburl")) {
					JsonObject ci = item.getAsJsonObject("careerinfo");
					ci.addProperty("weburl", srv.url(Store.str(ci, "weburl")));
				}
				list.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcount", all.size());
			data.add("msglist", list);
			return data;
		});

		// 清空 one category
		srv.delete("/mymsg/clearmsg", req -> {
			long uid = req.userId();
			int cattype = req.intv("cattype", 0);
			db.deleteWhere("messages", m -> Store.lng(m, "userid") == uid && Store.intv(m, "cattype") == cattype);
			return null;
		});

		// 通知设置: all on until switched off; a post sets the switches it carries
		srv.get("/um/users/notifysetting", req -> settings(db, req.userId()));

		srv.post("/um/users/notifysetting", req -> {
			JsonObject s = settings(db, req.userId());
			for (String k : SWITCHES) {
				if (req.has(k)) {
					s.addProperty(k, req.bool(k, true));
				}
			}
			return Store.pick(s, SWITCHES);
		});
	}

	static JsonObject settings(Store db, long uid) {
		JsonObject s = db.get("notifysettings", uid);
		if (s == null) {
			s = new JsonObject();
			s.addProperty("id", uid);
			for (String k : SWITCHES) {
				s.addProperty(k, true);
			}
			db.insert("notifysettings", s);
		}
		return s;
	}

	/** Marks quoted comments that are gone since as isdel. */
	static void deleted(Store db, JsonObject item) {
		for (String info : new String[] { "doccominfo" }) {
			if (!item.has(info)) {
				continue;
			}
			for (String k : new String[] { "cominfo", "pcominfo" }) {
				JsonElement c = item.getAsJsonObject(info).get(k);
				if (c != null && c.isJsonObject()) {
					c.getAsJsonObject().addProperty("isdel", db.get("comments", Store.lng(c.getAsJsonObject(), "comid")) == null);
				}
			}
		}
	}

	/** Leaves a message for the user, unless it is the user's own doing. */
	public static void send(Store db, long to, long from, int cattype, int objtype, JsonObject item) {
		if (to == 0 || to == from || db.get("users", to) == null) {
			return;
		}
		JsonObject m = new JsonObject();
		m.addProperty("userid", to);
		m.addProperty("cattype", cattype);
		m.addProperty("objtype", objtype);
		m.addProperty("createtime", System.currentTimeMillis());
		m.addProperty("readed", false);
		m.add("item", item);
		db.insert("messages", m);
	}

	static JsonObject resinfo(StubServer srv, JsonObject doc) {
		JsonObject r = new JsonObject();
		r.addProperty("resid", Store.lng(doc, "id"));
		r.addProperty("restitle", Store.str(doc, "title"));
		r.addProperty("resiconfile", Store.str(doc, "iconfile"));
		r.addProperty("doctype", Store.intv(doc, "doctype"));
		r.addProperty("url", srv.url(doc.has("weburl") ? Store.str(doc, "weburl") : "/web/docs/" + Store.lng(doc, "id")));
		return r;
	}

	static JsonObject cominfo(Store db, JsonObject c) {
		JsonObject i = new JsonObject();
		i.addProperty("comid", Store.lng(c, "id"));
		i.add("owner", ContentApi.owner(db, Store.lng(c, "ownerid")));
		i.addProperty("content", Store.str(c, "content"));
		i.addProperty("createtime", Store.lng(c, "createtime"));
		i.addProperty("isdel", false);
		return i;
	}

	/** A comment on a doc (to its author) or a reply (to the comment's owner). */
	static void docComment(StubServer srv, JsonObject doc, JsonObject com, JsonObject pcom) {
		Store db = srv.store();
		JsonObject info = new JsonObject();
		info.add("cominfo", cominfo(db, com));
		if (pcom != null) {
			info.add("pcominfo", cominfo(db, pcom));
		}
		if (doc != null) {
			info.add("resinfo", resinfo(srv, doc));
		}
		JsonObject item = new JsonObject();
		item.add("doccominfo", info);
		long to = pcom != null ? Store.lng(pcom, "ownerid") : Store.lng(doc, "authoruserid");
		send(db, to, Store.lng(com, "ownerid"), CAT_COMMENT, 1, item);
	}

	/** A praise of a doc (to its author) or of a comment (to its owner). */
	static void docPraise(StubServer srv, JsonObject doc, JsonObject flower, JsonObject pcom) {
		Store db = srv.store();
		JsonObject fi = new JsonObject();
		fi.addProperty("flowerid", Store.lng(flower, "id"));
		fi.add("owner", ContentApi.owner(db, Store.lng(flower, "ownerid")));
		fi.addProperty("createtime", Store.lng(flower, "createtime"));
		JsonObject info = new JsonObject();
		info.add("flowerinfo", fi);
		if (pcom != null) {
			info.add("pcominfo", cominfo(db, pcom));
		}
		if (doc != null) {
			info.add("resinfo", resinfo(srv, doc));
		}
		JsonObject item = new JsonObject();
		item.add("doccominfo", info);
		long to = pcom != null ? Store.lng(pcom, "ownerid") : Store.lng(doc, "authoruserid");
		send(db, to, Store.lng(flower, "ownerid"), CAT_PRAISE, 2, item);
	}

	/** A favourite of a doc, to its author. */
	static void docFavor(StubServer srv, JsonObject doc, JsonObject favor) {
		Store db = srv.store();
		JsonObject fi = new JsonObject();
		fi.addProperty("favorid", Store.lng(favor, "id"));
		fi.add("owner", ContentApi.owner(db, Store.lng(favor, "userid")));
		fi.addProperty("createtime", Store.lng(favor, "createtime"));
		JsonObject info = new JsonObject();
		info.add("favorinfo", fi);
		info.add("resinfo", resinfo(srv, doc));
		JsonObject item = new JsonObject();
		item.add("docfavorinfo", info);
		send(db, Store.lng(doc, "authoruserid"), Store.lng(favor, "userid"), CAT_FAVOR, 3, item);
	}

	/** A new fan, to the author. */
	static void subscribed(StubServer srv, JsonObject sub) {
		Store db = srv.store();
		long fan = Store.lng(sub, "userid");
		JsonObject owner = ContentApi.owner(db, fan);
		JsonObject si = new JsonObject();
		si.addProperty("subsid", Store.lng(sub, "id"));
		si.add("owner", owner);
		si.add("author", ContentApi.owner(db, Store.lng(sub, "authoruserid")));
		si.addProperty("createtime", Store.lng(sub, "createtime"));
		String name = Store.str(owner, "nickname");
		si.addProperty("msg", (name == null ? "用户" + fan : name) + " 关注了你");
		JsonObject item = new JsonObject();
		item.add("subsinfo", si);
		send(db, Store.lng(sub, "authoruserid"), fan, CAT_SUBS, 4, item);
	}
}
