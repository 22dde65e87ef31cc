package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, forum area: stands in for the backend's forum / live chat-room (聊班) service.
 * Tables: forums {name, descrip, speaker, managers[], guests[], status (1 not started, 2 live,
 * 3 ended), starttime, endtime, bcresid, catid, chargeflag, creditprice, rmbprice, disableAllTalk,
 * closed, ...}, forummembers {forumid, userid, disableTalk, kickout, jointime} (who entered the
 * room, and the managers' marks on them), forummsgs {forumid, posfilter (1 speaker area, 2 chat
 * room), snduserid, msgtype, msgtxt, filename, restype, resid, jsonext, reply2msgid, createtime},
 * forumquestions {forumid, ownerid, title, content, createtime} and forumqcomments {questionid,
 * comtype (1 on a question, 2 reply to a comment), parentcomid, ownerid, content, createtime}.
 * A chat room is listed as a Resource whose resid is the forum id; its charge flag, prices and
 * the user's purchase come from its forums row alone (the list, /pskb/docs/details, the payment).
 */
public class ForumApi implements StubServer.Area {

	static final int POS_SPEAKER = 1;
	static final int POS_CHAT = 2;

	static final int POLL_AFTER = 1;
	static final int POLL_BEFORE = 2;

	static final int STATUS_LIVE = 2;
	static final int STATUS_ENDED = 3;

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();
		WeikeApi.seed(db, "/seed-forum.json");

		// 聊班 (SecondFragment): forums as Forum, newest start first
		srv.get("/forum", req -> {
			List<JsonObject> all = sorted(db.all("forums"));
			JsonArray items = new JsonArray();
			for (JsonObject f : req.page(all)) {
				items.add(forum(srv, f, req.optUser()));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", all.size());
			data.add("items", items);
			return data;
		});

		// 全部讲堂 (ForumsAllFragment), by category: the rooms, then the series (专辑) of rooms
		srv.get("/forum/all", req -> {
			long catid = req.longv("catid", 0);
			List<JsonObject> rows = db.where("forums", f -> catid == 0 || Store.lng(f, "catid") == catid);
			rows.addAll(db.where("docs", d -> d.has("forumids") && (catid == 0 || Store.lng(d, "catid") == catid)));
			return pager(srv, req, rows);
		});

		// 我的讲堂 (ForumsMyFragment): rooms the user entered, speaks in or manages
		srv.get("/forum/mime", req -> {
			long uid = req.userId();
			return pager(srv, req, db.where("forums", f -> Store.lng(f, "speaker") == uid || in(f, "managers", uid)
					|| member(db, Store.lng(f, "id"), uid) != null));
		});

		// 讲座 of a user (CUserLectureActivity)
		srv.get("/forum/speaker", req -> {
			long userid = req.longv("userid", 0);
			return pager(srv, req, db.where("forums", f -> Store.lng(f, "speaker") == userid));
		});

		// 聊班详情 (ForumChatRoomActivity): entering the room makes the user a member
		srv.get("/forum/{id}", req -> {
			JsonObject user = req.user();
			JsonObject f = forumOf(db, req);
			long uid = Store.lng(user, "id");
			JsonObject m = member(db, Store.lng(f, "id"), uid);
			if (m != null && Store.bool(m, "kickout")) {
				throw ApiException.fail("您已被移出该聊班");
			}
			if (m == null && !Store.bool(user, "anonymous")) {
				m = new JsonObject();
				m.addProperty("forumid", Store.lng(f, "id"));
				m.addProperty("userid", uid);
				m.addProperty("jointime", System.currentTimeMillis());
				db.insert("forummembers", m);
			}
			return forum(srv, f, user);
		});

		// 在线成员与我的状态 (CArticleSearchActivity, CImgsChooserActivity, CVideosChooserActivity)
		srv.get("/forum/{id}/currusers", req -> {
			long uid = req.userId();
			JsonObject f = forumOf(db, req);
			long forumid = Store.lng(f, "id");
			JsonArray ids = new JsonArray();
			for (JsonObject m : db.where("forummembers", m -> Store.lng(m, "forumid") == forumid && !Store.bool(m, "kickout"))) {
				ids.add(Store.lng(m, "userid"));
			}
			JsonObject me = member(db, forumid, uid);
			JsonObject data = new JsonObject();
			data.addProperty("currusercnt", ids.size());
			data.add("useridlist", ids);
			data.addProperty("disableAllTalk", Store.bool(f, "disableAllTalk"));
			data.addProperty("disableTalk", Store.bool(me, "disableTalk"));
			data.addProperty("kickout", Store.bool(me, "kickout"));
			data.addProperty("closed", closed(f));
			data.addProperty("forumStatus", Store.intv(f, "status"));
			data.addProperty("liveStarted", Store.intv(f, "status") == STATUS_LIVE);
			data.addProperty("hasadmireconf", false);
			data.addProperty("flowercnt", Store.intv(f, "flowercnt"));
			data.addProperty("admiretimes", 0);
			return data;
		});

		// 成员状态 (ChatRoomAdapter, before the manager's dialog)
		srv.get("/forum/{id}/member/{userid}/status", req -> {
			req.user();
			JsonObject f = forumOf(db, req);
			long userid = req.varLong("userid");
			JsonObject m = member(db, Store.lng(f, "id"), userid);
			JsonObject data = new JsonObject();
			data.addProperty("userid", userid);
			data.addProperty("speaker", Store.lng(f, "speaker") == userid);
			data.addProperty("manager", in(f, "managers", userid));
			data.addProperty("disableAllTalk", Store.bool(f, "disableAllTalk"));
			data.addProperty("disableTalk", Store.bool(m, "disableTalk"));
			data.addProperty("kickout", Store.bool(m, "kickout"));
			return data;
		});

		// 禁言 / 解除禁言: everyone (targettype 3) or the listed users (targettype 1)
		srv.post("/forum/{id}/switchtalk", req -> {
			JsonObject f = forumOf(db, req);
			mustManage(f, req.userId());
			boolean disable = req.bool("disableTalk", false);
			int targettype = req.intv("targettype", 0);
			if (targettype == 3) {
				f.addProperty("disableAllTalk", disable);
			} else if (targettype == 1) {
				JsonArray list = req.array("targetlist");
				if (list.size() == 0) {
					throw new ApiException(ApiException.BAD_PARAM, "参数错误: targetlist");
				}
				for (JsonElement e : list) {
					long userid = e.getAsLong();
					mustBeAudience(f, userid);
					memberRow(db, Store.lng(f, "id"), userid).addProperty("disableTalk", disable);
				}
			} else {
				throw new ApiException(ApiException.BAD_PARAM, "参数错误: targettype");
			}
			return null;
		});

		// 踢出 / 允许再加入
		srv.delete("/forum/{id}/member/{userid}", req -> {
			JsonObject f = forumOf(db, req);
			mustManage(f, req.userId());
			long userid = req.varLong("userid");
			mustBeAudience(f, userid);
			memberRow(db, Store.lng(f, "id"), userid).addProperty("kickout", true);
			return null;
		});

		srv.delete("/forum/{id}/member/{userid}/kickstatus", req -> {
			JsonObject f = forumOf(db, req);
			mustManage(f, req.userId());
			JsonObject m = member(db, Store.lng(f, "id"), req.varLong("userid"));
			if (m != null) {
				m.addProperty("kickout", false);
			}
			return null;
		});

		// 消息轮询 (ChatListenerFragment, ChatSpeakerFragment): one area's messages; pollflag 1 after,
		// 2 before lastmsgid, else the newest; at most maxnum, oldest first
		srv.get("/forum/{id}/msg", req -> {
			long uid = req.userId();
			JsonObject f = forumOf(db, req);
			long forumid = Store.lng(f, "id");
			JsonObject me = member(db, forumid, uid);
			if (me != null && Store.bool(me, "kickout")) {
				throw ApiException.fail("您已被移出该聊班");
			}
			int posfilter = req.intv("posfilter", POS_CHAT);
			int pollflag = req.intv("pollflag", 0);
			long lastmsgid = req.longv("lastmsgid", 0);
			int maxnum = req.intv("maxnum", 10);
			if (maxnum <= 0) {
				maxnum = 10;
			}
			List<JsonObject> area = db.where("forummsgs", m -> Store.lng(m, "forumid") == forumid && Store.intv(m, "posfilter") == posfilter);
			area.sort(Comparator.comparingLong((JsonObject m) -> Store.lng(m, "id")));
			List<JsonObject> window = new ArrayList<JsonObject>();
			for (JsonObject m : area) {
				long id = Store.lng(m, "id");
				if (pollflag == POLL_AFTER ? id > lastmsgid : pollflag != POLL_BEFORE || id < lastmsgid) {
					window.add(m);
				}
			}
			boolean hasmore = window.size() > maxnum;
			List<JsonObject> page;
			if (pollflag == POLL_AFTER) {
				page = window.subList(0, Math.min(maxnum, window.size()));
			} else {
				page = window.subList(Math.max(0, window.size() - maxnum), window.size());
			}
			JsonArray items = new JsonArray();
			for (JsonObject m : page) {
				items.add(msg(db, m, true));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", area.size());
			data.addProperty("hasmore", hasmore);
			data.add("items", items);
			return data;
		});

		// 发消息 (ForumChatRoomActivity): the speaker area is for the speaker, guests and managers
		srv.post("/forum/{id}/msg", req -> {
			JsonObject user = req.user();
			if (Store.bool(user, "anonymous")) {
				throw ApiException.fail("请先登录");
			}
			long uid = Store.lng(user, "id");
			JsonObject f = forumOf(db, req);
			long forumid = Store.lng(f, "id");
			int posfilter = req.intv("posfilter", POS_CHAT);
			boolean staff = staff(f, uid);
			JsonObject me = member(db, forumid, uid);
			if (closed(f)) {
				throw ApiException.fail("聊班已结束");
			}
			if (Store.bool(me, "kickout")) {
				throw ApiException.fail("您已被移出该聊班");
			}
			if (posfilter == POS_SPEAKER && !staff) {
				throw ApiException.fail("只有主讲人可以在主讲区发言");
			}
			if (!staff && (Store.bool(f, "disableAllTalk") || Store.bool(me, "disableTalk"))) {
				throw ApiException.fail(Store.bool(f, "disableAllTalk") ? "全员禁言中" : "您已被禁言");
			}
			int msgtype = req.intv("msgtype", 1);
			String text = req.str("msgtxt", "");
			if (msgtype == 1 && text.trim().isEmpty()) {
				throw ApiException.fail("请输入内容");
			}
			String filename = req.str("filename", "");
			if ((msgtype == 2 || !filename.isEmpty()) && FilesApi.find(db, filename) == null) {
				throw ApiException.fail("文件不存在");
			}
			long reply = req.longv("reply2msgid", 0);
			if (reply > 0 && db.find("forummsgs", m -> Store.lng(m, "id") == reply && Store.lng(m, "forumid") == forumid) == null) {
				throw ApiException.fail("回复的消息不存在");
			}
			JsonObject m = new JsonObject();
			m.addProperty("forumid", forumid);
			m.addProperty("posfilter", posfilter);
			m.addProperty("snduserid", uid);
			m.addProperty("msgtype", msgtype);
			m.addProperty("msgtxt", text);
			m.addProperty("filename", filename);
			m.addProperty("restype", req.intv("restype", 0));
			m.addProperty("resid", req.longv("resid", 0));
			m.addProperty("jsonext", req.str("jsonext", ""));
			m.addProperty("reply2msgid", reply);
			m.addProperty("createtime", System.currentTimeMillis());
			db.insert("forummsgs", m);
			return msg(db, m, true);
		});

		// 问题评论 (CUserMessage7Activity): comtype 1 comments a question, 2 replies to a comment
		srv.post("/forum/question/comment", req -> {
			JsonObject user = req.user();
			if (Store.bool(user, "anonymous")) {
				throw ApiException.fail("请先登录");
			}
			long uid = Store.lng(user, "id");
			int comtype = req.intv("comtype", 1);
			long parentid = req.longv("parentcomid", 0);
			String content = req.need("content");
			JsonObject parent = comtype == 2 ? db.get("forumqcomments", parentid) : null;
			JsonObject question = db.get("forumquestions", comtype == 2 ? Store.lng(parent, "questionid") : parentid);
			if (question == null || (comtype == 2 && parent == null)) {
				throw ApiException.fail(comtype == 2 ? "评论不存在" : "问题不存在");
			}
			JsonObject c = new JsonObject();
			c.addProperty("questionid", Store.lng(question, "id"));
			c.addProperty("comtype", comtype);
			c.addProperty("parentcomid", parentid);
			c.addProperty("ownerid", uid);
			c.addProperty("content", content);
			c.addProperty("createtime", System.currentTimeMillis());
			db.insert("forumqcomments", c);

			// the owner of the question (or of the comment replied to) is told
			JsonObject forum = db.get("forums", Store.lng(question, "forumid"));
			JsonObject info = new JsonObject();
			info.add("cominfo", comment(db, c));
			if (parent != null) {
				info.add("pcominfo", comment(db, parent));
			}
			info.addProperty("quesid", Store.lng(question, "id"));
			info.addProperty("quescontent", Store.str(question, "content"));
			info.addProperty("quescreatetime", Store.lng(question, "createtime"));
			info.add("quesowner", ContentApi.owner(db, Store.lng(question, "ownerid")));
			info.addProperty("forumid", Store.lng(question, "forumid"));
			info.addProperty("forumtitle", forum == null ? null : Store.str(forum, "name"));
			JsonObject item = new JsonObject();
			item.add("quescominfo", info);
			MessagesApi.send(db, parent != null ? Store.lng(parent, "ownerid") : Store.lng(question, "ownerid"), uid, 1, 5, item);
			JsonObject data = new JsonObject();
			data.addProperty("comid", Store.lng(c, "id"));
			return data;
		});
	}

	// ------------------------------------------------------------------ helpers

	static JsonObject forumOf(Store db, Request req) {
		JsonObject f = db.get("forums", req.varLong("id"));
		if (f == null) {
			throw ApiException.fail("聊班不存在");
		}
		return f;
	}

	static boolean in(JsonObject row, String key, long userid) {
		for (JsonElement e : Store.arr(row, key)) {
			if (e.getAsLong() == userid) {
				return true;
			}
		}
		return false;
	}

	/** The speaker, a manager or a guest. */
	static boolean staff(JsonObject f, long uid) {
		return Store.lng(f, "speaker") == uid || in(f, "managers", uid) || in(f, "guests", uid);
	}

	static boolean closed(JsonObject f) {
		return Store.bool(f, "closed") || Store.intv(f, "status") == STATUS_ENDED;
	}

	static void mustManage(JsonObject f, long uid) {
		if (Store.lng(f, "speaker") != uid && !in(f, "managers", uid)) {
			throw ApiException.fail("只有主讲人和管理员可以管理成员");
		}
	}

	static void mustBeAudience(JsonObject f, long userid) {
		if (staff(f, userid)) {
			throw ApiException.fail("不能对主讲人、嘉宾或管理员操作");
		}
	}

	static JsonObject member(Store db, long forumid, long userid) {
		return db.find("forummembers", m -> Store.lng(m, "forumid") == forumid && Store.lng(m, "userid") == userid);
	}

	/** The member row, added when the user has none yet (a mark on someone not in the room). */
	static JsonObject memberRow(Store db, long forumid, long userid) {
		JsonObject m = member(db, forumid, userid);
		if (m == null) {
			m = new JsonObject();
			m.addProperty("forumid", forumid);
			m.addProperty("userid", userid);
			db.insert("forummembers", m);
		}
		return m;
	}

	static List<JsonObject> sorted(List<JsonObject> forums) {
		List<JsonObject> out = new ArrayList<JsonObject>(forums);
		out.sort(Comparator.comparingLong((JsonObject f) -> Store.lng(f, "starttime")).reversed());
		return out;
	}

	/** A forums row as the app's Forum. */
	static JsonObject forum(StubServer srv, JsonObject f, JsonObject user) {
		Store db = srv.store();
		long id = Store.lng(f, "id");
		JsonObject o = Store.pick(f, "name", "descrip", "maxusers", "starttime", "endtime", "picfile", "speaker", "managers",
				"guests", "bcpicfile", "bcresid", "status", "createtime", "hasvideo", "mp4url", "reviewauth", "interestcnt",
				"learncnt", "flowercnt", "viplevel");
		o.addProperty("id", id);
		o.addProperty("currtime", System.currentTimeMillis());
		JsonObject speaker = db.get("users", Store.lng(f, "speaker"));
		o.addProperty("speakername", speaker == null ? null : Store.str(speaker, "nickname"));
		o.addProperty("speakericonfile", speaker == null ? null : Store.str(speaker, "headfile"));
		JsonArray all = new JsonArray();
		for (JsonObject m : db.where("forummembers", m -> Store.lng(m, "forumid") == id && !Store.bool(m, "kickout"))) {
			all.add(Store.lng(m, "userid"));
		}
		o.add("allmembers", all);
		o.addProperty("currusers", all.size());
		int status = Store.intv(f, "status");
		o.addProperty("statusinfo", status == STATUS_LIVE ? "正在直播" : status == STATUS_ENDED ? "已结束" : "未开始");
		o.addProperty("shareurl", srv.url("/web/docs/" + Store.lng(f, "bcresid")));
		return o;
	}

	/**
	 * One page of forums as ResourcePagerData: each a Resource whose resid is the forum id; a
	 * series row among them (a "docs" row with forumids) as its Resource.
	 */
	static JsonObject pager(StubServer srv, Request req, List<JsonObject> forums) {
		JsonObject user = req.optUser();
		List<JsonObject> all = sorted(forums);
		JsonArray docs = new JsonArray();
		for (JsonObject f : req.page(all)) {
			docs.add(f.has("forumids") ? ContentApi.doc(srv, f, user, false) : item(srv, f, user));
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalcnt", all.size());
		data.add("docs", docs);
		return data;
	}

	/** A forum as a Resource whose resid is the forum id, with the caller's purchase mark and the Forum itself. */
	static JsonObject item(StubServer srv, JsonObject f, JsonObject user) {
		long uid = user == null ? -1 : Store.lng(user, "id");
		long id = Store.lng(f, "id");
		JsonObject r = Store.pick(f, "chargeflag", "creditprice", "rmbprice");
		r.addProperty("resid", id);
		r.addProperty("resobjid", "forum" + id);
		r.addProperty("title", Store.str(f, "name"));
		r.addProperty("brief", Store.str(f, "descrip"));
		r.addProperty("iconfile", Store.str(f, "picfile"));
		r.addProperty("doctype", 4);
		r.addProperty("updatetime", Store.lng(f, "starttime"));
		r.addProperty("readcnt", Store.intv(f, "interestcnt"));
		r.addProperty("authoruserid", Store.lng(f, "speaker"));
		r.addProperty("ismine", Store.lng(f, "speaker") == uid);
		JsonObject order = PaymentApi.bought(srv.store(), uid, id, 4);
		r.addProperty("mybuyid", order == null ? 0 : Store.lng(order, "id"));
		r.add("foruminfo", forum(srv, f, user));
		return r;
	}

	/**
	 * A chat-room series (专辑, ForumsSpecialActivity) is a "docs" row with doctype 7 whose
	 * "forumids" name its rooms: its count, and with deep the rooms themselves as sub-docs.
	 */
	static void series(StubServer srv, JsonObject row, JsonObject user, JsonObject r, boolean deep) {
		if (!row.has("forumids")) {
			return;
		}
		JsonArray subdocs = new JsonArray();
		for (JsonElement id : Store.arr(row, "forumids")) {
			JsonObject f = srv.store().get("forums", id.getAsLong());
			if (f != null) {
				subdocs.add(item(srv, f, user));
			}
		}
		r.addProperty("subdocscnt", subdocs.size());
		if (deep) {
			r.add("subdocs", subdocs);
		}
	}

	/** A forummsgs row as ForumMsg, with the sender and (one level of) the message replied to. */
	static JsonObject msg(Store db, JsonObject m, boolean withReply) {
		JsonObject o = Store.pick(m, "id", "forumid", "snduserid", "msgtype", "msgtxt", "length", "filename", "restype", "resid",
				"jsonext", "createtime");
		JsonObject u = db.get("users", Store.lng(m, "snduserid"));
		o.addProperty("sndnickname", u == null ? "" : Store.str(u, "nickname"));
		o.addProperty("sndheadfile", u == null ? "" : Store.str(u, "headfile"));
		o.addProperty("status", 2);
		if (withReply && Store.lng(m, "reply2msgid") > 0) {
			JsonObject r = db.get("forummsgs", Store.lng(m, "reply2msgid"));
			if (r != null) {
				o.add("reply2msg", msg(db, r, false));
			}
		}
		return o;
	}

	static JsonObject comment(Store db, JsonObject c) {
		JsonObject o = new JsonObject();
		o.addProperty("comid", Store.lng(c, "id"));
		o.add("owner", ContentApi.owner(db, Store.lng(c, "ownerid")));
		o.addProperty("content", Store.str(c, "content"));
		o.addProperty("createtime", Store.lng(c, "createtime"));
		o.addProperty("isdel", false);
		return o;
	}
}
