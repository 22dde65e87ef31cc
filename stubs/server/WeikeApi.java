package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in backend, WeiKe area: stands in for the backend's micro-course (微课) and exam service
 * and its group purchase (团购) by partner schools. WeiKe courses are "docs" rows with doctype 6
 * and their units in "segs" (chapters inside). Tables: weikefinish {userid, resid, chapterid,
 * createtime} (chapters a user has finished), assignments {chapterid, title, requirementdocid} (a
 * chapter's homework, handed in as a reel with its assignmentid), weikemembers {resid, partnerid,
 * userid, status (1 applied, 2 member), applytime, jointime, isflower} (study teams and applications), partners
 * {name, grpmemberno, securecode, adminuserid, resids[]}, grpbuycontacts, exampapers {title,
 * description, duration (minutes), questions[{questionid, type (1 judge, 2 single, 3 multi),
 * question, score, options[{key, description, correct}]}]}, examresults {paperid, userid, score,
 * createtime}. A course counts as bought only through a paid "myorders" row (only a test sets
 * paid): the user's own, or the order of the partner school whose team the user is in.
 */
public class WeikeApi implements StubServer.Area {

	static final int DOCTYPE_WEIKE = 6;

	static final int MEMBER_APPLIED = 1;
	static final int MEMBER_JOINED = 2;

	/** member/manage optype values (WeiKesUserTeamApplyActivity, WeiKesUserTeamActivity) */
	static final int OP_ACCEPT = 1;
	static final int OP_REFUSE = 2;
	static final int OP_DELMEMBER = 3;
	static final int OP_ADDPRAISE = 4;
	static final int OP_DELPRAISE = 5;

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();
		seed(db, "/seed-weike.json");
		// the chapters' videos: the seed media beside the seed files, served by FilesApi
		for (JsonObject d : db.where("docs", d -> Store.intv(d, "doctype") == DOCTYPE_WEIKE)) {
			for (JsonObject ch : chapters(d)) {
				if (ch.has("videofile")) {
					JsonObject f = new JsonObject();
					byte[] data = media("/" + Store.str(ch, "videofile"));
					f.addProperty("filename", Store.str(ch, "videofile"));
					f.addProperty("name", Store.str(ch, "videofile"));
					f.addProperty("type", "video/mp4");
					f.addProperty("filetype", FilesApi.FILETYPE_VIDEO);
					f.addProperty("size", data.length);
					f.addProperty("data", Base64.getEncoder().encodeToString(data));
					db.insert("files", f);
				}
			}
		}

		// 微课列表 (WeiKesActivity): courses of a category (with its sub-categories), newest first
		srv.get("/pskb/weike/app", req -> {
			JsonObject user = req.optUser();
			Set<Long> cats = req.longv("catid", 0) > 0 ? Docs.subtree(db, req.longv("catid", 0)) : null;
			List<JsonObject> courses = db.where("docs", d -> Store.intv(d, "doctype") == DOCTYPE_WEIKE
					&& (cats == null || cats.contains(Store.lng(d, "catid"))));
			courses = Docs.sort(courses, "new");
			JsonArray page = new JsonArray();
			for (JsonObject d : req.page(courses)) {
				JsonObject r = ContentApi.doc(srv, d, user, false);
				decorate(srv, d, user, r);
				page.add(r);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", courses.size());
			data.add("docs", page);
			return data;
		});

		// 章节完成 (WeiChapterFragment): marks the chapter finished for the user, once
		srv.post("/pskb/weike/chapterfinish", req -> {
			long uid = req.userId();
			long chapterid = req.longv("chapterid", 0);
			JsonObject course = courseOfChapter(db, chapterid);
			if (course == null) {
				throw ApiException.fail("章节不存在");
			}
			long resid = Store.lng(course, "id");
			if (finished(db, uid, chapterid) == null) {
				JsonObject f = new JsonObject();
				f.addProperty("userid", uid);
				f.addProperty("resid", resid);
				f.addProperty("chapterid", chapterid);
				f.addProperty("createtime", System.currentTimeMillis());
				db.insert("weikefinish", f);
			}
			JsonObject data = new JsonObject();
			data.addProperty("chapterid", chapterid);
			return data;
		});

		// 学习评价 (WeiKeLearningsActivity as WKScoreData, WeiKesUserTeamActivity as WeiKeScoreInfoListData):
		// the members of the caller's study team; each item carries the keys of both item classes
		srv.get("/pskb/weike/score/school/{resid}", req -> {
			long uid = req.userId();
			long resid = req.varLong("resid");
			JsonObject partner = teamOf(db, resid, uid);
			if (partner == null) {
				throw ApiException.fail("您不在该课程的学习团队中");
			}
			JsonObject course = db.get("docs", resid);
			List<JsonObject> members = db.where("weikemembers", m -> Store.lng(m, "resid") == resid
					&& Store.lng(m, "partnerid") == Store.lng(partner, "id") && Store.intv(m, "status") == MEMBER_JOINED);
			members.sort(Comparator.comparingLong((JsonObject m) -> Store.lng(m, "jointime")));
			JsonArray scores = new JsonArray();
			for (JsonObject m : req.page(members)) {
				scores.add(score(srv, course, m));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", members.size());
			data.add("scores", scores);
			return data;
		});

		// 作业成果 (CHomeWorksActivity): the homework (reels sent with this assignmentid) that members of
		// the caller's school handed in, newest first, all in one answer; others' only once passed, the
		// caller's own in any status but draft
		srv.get("/pskb/weike/assignment/{assignmentid}/result/school", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			long assignmentid = req.varLong("assignmentid");
			String school = Store.str(user, "schoolname");
			List<JsonObject> works = db.where("docs", d -> ReelsApi.isReel(d) && Store.lng(d, "assignmentid") == assignmentid
					&& Store.intv(d, "poststatus") != ReelsApi.DRAFT
					&& (Store.lng(d, "authoruserid") == uid || (Store.intv(d, "poststatus") == ReelsApi.PASSED
							&& school != null && !school.isEmpty() && school.equals(Store.str(db.get("users", Store.lng(d, "authoruserid")), "schoolname")))));
			JsonArray docs = new JsonArray();
			for (JsonObject d : ReelsApi.sort(works, "new")) {
				docs.add(ReelsApi.resource(srv, d, user));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", works.size());
			data.add("docs", docs);
			return data;
		});

		// 加入申请 (WeiKesUserTeamApplyActivity): open applications to the admin's team
		srv.get("/pskb/weike/member/apply/{resid}", req -> {
			long resid = req.varLong("resid");
			JsonObject partner = adminPartner(db, resid, req.userId());
			JsonArray items = new JsonArray();
			for (JsonObject m : db.where("weikemembers", m -> Store.lng(m, "resid") == resid
					&& Store.lng(m, "partnerid") == Store.lng(partner, "id") && Store.intv(m, "status") == MEMBER_APPLIED)) {
				JsonObject item = new JsonObject();
				item.add("userinfo", ContentApi.owner(db, Store.lng(m, "userid")));
				item.addProperty("applytime", Store.lng(m, "applytime"));
				items.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", items.size());
			data.add("items", items);
			return data;
		});

		// 成员管理: accept / refuse an application, remove a member, give or take back the manager's praise
		srv.post("/pskb/weike/member/manage/{resid}", req -> {
			long resid = req.varLong("resid");
			JsonObject partner = adminPartner(db, resid, req.userId());
			long userid = req.longv("userid", 0);
			int optype = req.intv("optype", 0);
			JsonObject m = db.find("weikemembers", r -> Store.lng(r, "resid") == resid
					&& Store.lng(r, "partnerid") == Store.lng(partner, "id") && Store.lng(r, "userid") == userid);
			int status = m == null ? 0 : Store.intv(m, "status");
			switch (optype) {
				case OP_ACCEPT:
				case OP_REFUSE:
					if (status != MEMBER_APPLIED) {
						throw ApiException.fail("该用户没有待处理的申请");
					}
					if (optype == OP_ACCEPT) {
						m.addProperty("status", MEMBER_JOINED);
						m.addProperty("jointime", System.currentTimeMillis());
					} else {
						db.delete("weikemembers", Store.lng(m, "id"));
					}
					break;
				case OP_DELMEMBER:
				case OP_ADDPRAISE:
				case OP_DELPRAISE:
					if (status != MEMBER_JOINED) {
						throw ApiException.fail("该用户不是团队成员");
					}
					if (optype == OP_DELMEMBER) {
						db.delete("weikemembers", Store.lng(m, "id"));
					} else {
						m.addProperty("isflower", optype == OP_ADDPRAISE);
					}
					break;
				default:
					throw new ApiException(ApiException.BAD_PARAM, "参数错误: optype");
			}
			return null;
		});

		// 团购联系人 (CPaymentGroupActivity)
		srv.get("/um/partners/buycontactinfo", req -> {
			req.user();
			List<JsonObject> contacts = db.all("grpbuycontacts");
			if (contacts.isEmpty()) {
				throw ApiException.fail("暂无团购联系人");
			}
			return Store.pick(contacts.get(0), "contactname", "contactphone");
		});

		// 加入团购: the partner's group code and security code admit an application to its study team
		srv.post("/um/partners/resjoin", req -> {
			JsonObject user = req.user();
			if (Store.bool(user, "anonymous")) {
				throw ApiException.fail("请先登录");
			}
			long uid = Store.lng(user, "id");
			long resid = req.longv("resid", 0);
			String no = req.need("grpmemberno");
			String code = req.need("securecode");
			JsonObject partner = db.find("partners", p -> no.equals(Store.str(p, "grpmemberno")));
			if (partner == null || !code.equals(Store.str(partner, "securecode"))) {
				throw ApiException.fail("集团确认码或安全码错误");
			}
			if (!covers(partner, resid)) {
				throw ApiException.fail("该集团未团购此课程");
			}
			JsonObject m = db.find("weikemembers", r -> Store.lng(r, "resid") == resid && Store.lng(r, "userid") == uid
					&& Store.lng(r, "partnerid") == Store.lng(partner, "id"));
			if (m != null) {
				throw ApiException.fail(Store.intv(m, "status") == MEMBER_JOINED ? "您已是该课程学习团队的成员" : "您已提交申请, 请等待审核");
			}
			m = new JsonObject();
			m.addProperty("resid", resid);
			m.addProperty("partnerid", Store.lng(partner, "id"));
			m.addProperty("userid", uid);
			m.addProperty("status", MEMBER_APPLIED);
			m.addProperty("applytime", System.currentTimeMillis());
			db.insert("weikemembers", m);
			JsonObject data = new JsonObject();
			data.addProperty("applyid", Store.lng(m, "id"));
			data.addProperty("partnername", Store.str(partner, "name"));
			return data;
		});

		// 学习成果页 (learnresulturl)
		srv.get("/web/weike/{resid}/learn/{userid}", req -> {
			JsonObject course = db.get("docs", req.varLong("resid"));
			JsonObject u = db.get("users", req.varLong("userid"));
			if (course == null || u == null) {
				StubServer.Raw raw = StubServer.Raw.html("<html><body>资源不存在</body></html>");
				raw.status = 404;
				return raw;
			}
			long uid = Store.lng(u, "id");
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>")
					.append(ContentApi.esc(Store.str(course, "title"))).append("</h1><p>")
					.append(ContentApi.esc(Store.str(u, "nickname"))).append(": ")
					.append(finishedCount(db, course, uid)).append("/").append(chapters(course).size()).append("</p>");
			for (JsonObject ch : chapters(course)) {
				if (Store.lng(ch, "paperid") > 0) {
					JsonObject r = bestResult(db, Store.lng(ch, "paperid"), uid);
					html.append("<p>").append(ContentApi.esc(Store.str(ch, "title"))).append(": ")
							.append(r == null ? "-" : String.valueOf(Store.intv(r, "score"))).append("</p>");
				}
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});

		// ------------------------------------------------------------------ exams

		// 试卷 (CWeikeExamLauncerActivity, CWeikeExamRunnerActivity)
		srv.get("/pskb/exam/paper/{paperid}", req -> {
			req.user();
			JsonObject paper = db.get("exampapers", req.varLong("paperid"));
			if (paper == null) {
				throw ApiException.fail("试卷不存在");
			}
			JsonObject data = new JsonObject();
			data.addProperty("paperid", Store.lng(paper, "id"));
			data.addProperty("title", Store.str(paper, "title"));
			data.addProperty("description", Store.str(paper, "description"));
			data.addProperty("duration", Store.lng(paper, "duration"));
			data.addProperty("score", fullScore(paper));
			JsonArray[] groups = { new JsonArray(), new JsonArray(), new JsonArray() };
			for (JsonElement q : Store.arr(paper, "questions")) {
				int type = Store.intv(q.getAsJsonObject(), "type");
				if (type >= 1 && type <= 3) {
					groups[type - 1].add(q.deepCopy());
				}
			}
			data.add("judgeQuestions", groups[0]);
			data.add("singleOptionQuestions", groups[1]);
			data.add("multiOptionQuestions", groups[2]);
			return data;
		});

		// 交卷 (CWeikeExamRunnerActivity): raw JSON ExamPaperSubmitReqData; the score is computed here
		srv.post("/pskb/exam/paper/submit", req -> {
			JsonObject user = req.user();
			JsonObject paper = db.get("exampapers", req.longv("paperid", 0));
			if (paper == null) {
				throw ApiException.fail("试卷不存在");
			}
			if (bestResult(db, Store.lng(paper, "id"), Store.lng(user, "id")) != null) {
				throw ApiException.fail("仅允许提交一次答卷, 您已提交过该试卷");
			}
			JsonObject answers = new JsonObject();
			for (String group : new String[] { "judgeQuestions", "singleOptionQuestions", "multiOptionQuestions" }) {
				JsonElement list = req.json(group);
				if (list != null && list.isJsonArray()) {
					for (JsonElement a : list.getAsJsonArray()) {
						JsonObject ans = a.getAsJsonObject();
						answers.add(Store.str(ans, "questionid"), ans.get("options"));
					}
				}
			}
			JsonObject r = new JsonObject();
			r.addProperty("paperid", Store.lng(paper, "id"));
			r.addProperty("userid", Store.lng(user, "id"));
			r.addProperty("score", score(paper, answers));
			r.addProperty("createtime", System.currentTimeMillis());
			db.insert("examresults", r);
			return result(db, paper, r);
		});

		// 考试成绩 (CWeikeExamResultActivity): the user's latest result of the paper
		srv.get("/pskb/exam/paper/score", req -> {
			long uid = req.userId();
			long paperid = req.longv("paperid", 0);
			JsonObject paper = db.get("exampapers", paperid);
			if (paper == null) {
				throw ApiException.fail("试卷不存在");
			}
			JsonObject last = null;
			for (JsonObject r : db.where("examresults", r -> Store.lng(r, "paperid") == paperid && Store.lng(r, "userid") == uid)) {
				last = r;
			}
			if (last == null) {
				throw ApiException.fail("您还没有参加该测试");
			}
			return result(db, paper, last);
		});
	}

	// ------------------------------------------------------------------ seed

	/** Adds the rows of a seed file on the class path ({ "table": [ {row}, ... ] }) to the store. */
	static void seed(Store db, String resource) {
		InputStream in = WeikeApi.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IllegalStateException("seed not on the class path: " + resource);
		}
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			for (Map.Entry<String, JsonElement> t : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
				for (JsonElement row : t.getValue().getAsJsonArray()) {
					db.insert(t.getKey(), row.getAsJsonObject());
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bytes of a seed media file on the class path. */
	static byte[] media(String resource) {
		try (InputStream in = WeikeApi.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("seed media not on the class path: " + resource);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ courses

	/**
	 * Adds the caller's own course data to a doc already turned into a Resource: for a WeiKe
	 * course its units with the chapters finished and exams taken, the finish percentage and
	 * result page, and the purchase and team marks. Other docs are left as they are.
	 */
	public static void decorate(StubServer srv, JsonObject row, JsonObject user, JsonObject r) {
		if (Store.intv(row, "doctype") != DOCTYPE_WEIKE) {
			return;
		}
		Store db = srv.store();
		long resid = Store.lng(row, "id");
		long uid = user == null ? -1 : Store.lng(user, "id");
		JsonArray segs = new JsonArray();
		for (JsonElement s : Store.arr(row, "segs")) {
			JsonObject seg = Store.pick(s.getAsJsonObject(), "segid", "segtitle", "dispref");
			JsonArray chapters = new JsonArray();
			for (JsonElement c : Store.arr(s.getAsJsonObject(), "chapters")) {
				JsonObject ch = c.getAsJsonObject();
				JsonObject out = Store.pick(ch, "chapterid", "datatype", "title", "recommenddoc", "dispref", "isfree", "paperid");
				if (ch.has("videofile")) {
					out.addProperty("videourl", srv.url("/file/?filename=" + Store.str(ch, "videofile")));
				}
				boolean done = finished(db, uid, Store.lng(ch, "chapterid")) != null;
				out.addProperty("finished", done);
				out.addProperty("isread", done);
				JsonObject result = Store.lng(ch, "paperid") > 0 ? bestResult(db, Store.lng(ch, "paperid"), uid) : null;
				out.addProperty("paperresultid", result == null ? 0 : Store.lng(result, "id"));
				out.add("assignments", assignments(db, Store.lng(ch, "chapterid"), uid));
				chapters.add(out);
			}
			seg.add("chapters", chapters);
			segs.add(seg);
		}
		int total = chapters(row).size();
		JsonObject info = new JsonObject();
		info.addProperty("finishPercent", total == 0 ? 0 : finishedCount(db, row, uid) * 100 / total);
		info.addProperty("shareurl", Store.str(r, "shareurl"));
		info.addProperty("learnresulturl", srv.url("/web/weike/" + resid + "/learn/" + uid));
		info.add("segs", segs);
		r.add("weikeinfo", info);
		r.addProperty("goodsbrief", Store.str(row, "brief"));
		r.addProperty("briefdocid", Store.lng(row, "briefdocid"));

		JsonObject order = paidOrder(db, resid, uid);
		JsonObject team = teamOf(db, resid, uid);
		r.addProperty("mybuyid", order == null ? 0 : Store.lng(order, "id"));
		r.addProperty("mybuytype", team != null ? 2 : (order == null ? 0 : 1));
		r.addProperty("isAdminUserOfCompany", team != null && Store.lng(team, "adminuserid") == uid);
		r.addProperty("waitapproval", db.find("weikemembers", m -> Store.lng(m, "resid") == resid
				&& Store.lng(m, "userid") == uid && Store.intv(m, "status") == MEMBER_APPLIED) != null);
	}

	/**
	 * The chapter's assignments with the user's own work: docattrid is the user's reel for the
	 * assignment (0: none yet, the app shows the requirement doc), resultid the same reel once
	 * handed in (not a draft).
	 */
	static JsonArray assignments(Store db, long chapterid, long uid) {
		JsonArray out = new JsonArray();
		for (JsonObject a : db.where("assignments", a -> Store.lng(a, "chapterid") == chapterid)) {
			long id = Store.lng(a, "id");
			JsonObject work = db.find("docs", d -> ReelsApi.isReel(d) && Store.lng(d, "assignmentid") == id
					&& Store.lng(d, "authoruserid") == uid);
			JsonObject item = Store.pick(a, "title", "requirementdocid");
			item.addProperty("assignmentid", id);
			item.addProperty("docattrid", work == null ? 0 : Store.lng(work, "id"));
			item.addProperty("resultid", work == null || Store.intv(work, "poststatus") == ReelsApi.DRAFT ? 0 : Store.lng(work, "id"));
			out.add(item);
		}
		return out;
	}

	/** The chapters of a course, unit by unit. */
	static List<JsonObject> chapters(JsonObject course) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement s : Store.arr(course, "segs")) {
			for (JsonElement c : Store.arr(s.getAsJsonObject(), "chapters")) {
				out.add(c.getAsJsonObject());
			}
		}
		return out;
	}

	static JsonObject courseOfChapter(Store db, long chapterid) {
		return db.find("docs", d -> Store.intv(d, "doctype") == DOCTYPE_WEIKE
				&& chapters(d).stream().anyMatch(c -> Store.lng(c, "chapterid") == chapterid));
	}

	static JsonObject finished(Store db, long uid, long chapterid) {
		return db.find("weikefinish", f -> Store.lng(f, "userid") == uid && Store.lng(f, "chapterid") == chapterid);
	}

	static int finishedCount(Store db, JsonObject course, long uid) {
		int n = 0;
		for (JsonObject c : chapters(course)) {
			if (finished(db, uid, Store.lng(c, "chapterid")) != null) {
				n++;
			}
		}
		return n;
	}

	/** The user's paid order of the course, or the paid order of the partner school whose team the user is in. */
	static JsonObject paidOrder(Store db, long resid, long uid) {
		JsonObject own = db.find("myorders", o -> Store.lng(o, "resid") == resid && Store.lng(o, "userid") == uid
				&& Store.bool(o, "paid"));
		if (own != null) {
			return own;
		}
		JsonObject team = teamOf(db, resid, uid);
		return team == null ? null : db.find("myorders", o -> Store.lng(o, "resid") == resid
				&& Store.lng(o, "partnerid") == Store.lng(team, "id") && Store.bool(o, "paid"));
	}

	static boolean covers(JsonObject partner, long resid) {
		for (JsonElement e : Store.arr(partner, "resids")) {
			if (e.getAsLong() == resid) {
				return true;
			}
		}
		return false;
	}

	/** The partner school whose study team of the course the user leads or has joined, or null. */
	static JsonObject teamOf(Store db, long resid, long uid) {
		return db.find("partners", p -> covers(p, resid) && (Store.lng(p, "adminuserid") == uid
				|| db.find("weikemembers", m -> Store.lng(m, "resid") == resid && Store.lng(m, "userid") == uid
						&& Store.lng(m, "partnerid") == Store.lng(p, "id") && Store.intv(m, "status") == MEMBER_JOINED) != null));
	}

	/** The partner school the user administers for the course; else refused. */
	static JsonObject adminPartner(Store db, long resid, long uid) {
		JsonObject p = db.find("partners", r -> covers(r, resid) && Store.lng(r, "adminuserid") == uid);
		if (p == null) {
			throw ApiException.fail("您不是该课程学习团队的管理员");
		}
		return p;
	}

	/** One team member's learning: chapters finished, GPA score (mean best exam score over the course's papers), per unit exam scores. */
	static JsonObject score(StubServer srv, JsonObject course, JsonObject member) {
		Store db = srv.store();
		long uid = Store.lng(member, "userid");
		JsonObject s = new JsonObject();
		s.addProperty("id", Store.lng(member, "id"));
		s.add("userinfo", ContentApi.owner(db, uid));
		s.addProperty("learnresulturl", srv.url("/web/weike/" + Store.lng(course, "id") + "/learn/" + uid));
		s.addProperty("chapterFinishCnt", finishedCount(db, course, uid));
		s.addProperty("chapterTotalCnd", chapters(course).size());
		s.addProperty("jointime", Store.lng(member, "jointime"));
		s.addProperty("isflower", Store.bool(member, "isflower"));
		int papers = 0;
		int sum = 0;
		JsonArray seginfo = new JsonArray();
		for (JsonElement se : Store.arr(course, "segs")) {
			int segscore = 0;
			for (JsonElement c : Store.arr(se.getAsJsonObject(), "chapters")) {
				long paperid = Store.lng(c.getAsJsonObject(), "paperid");
				if (paperid > 0) {
					JsonObject best = bestResult(db, paperid, uid);
					papers++;
					segscore += best == null ? 0 : Store.intv(best, "score");
				}
			}
			sum += segscore;
			JsonObject seg = new JsonObject();
			seg.addProperty("examscore", segscore);
			seg.add("assigninfo", new JsonArray());
			seginfo.add(seg);
		}
		s.addProperty("gapscore", papers == 0 ? 0 : Math.round((float) sum / papers));
		s.add("seginfo", seginfo);
		return s;
	}

	// ------------------------------------------------------------------ exams

	static int fullScore(JsonObject paper) {
		int sum = 0;
		for (JsonElement q : Store.arr(paper, "questions")) {
			sum += Store.intv(q.getAsJsonObject(), "score");
		}
		return sum;
	}

	/**
	 * The score of a set of answers ({questionid: {optionkey: chosen}}): a question earns its
	 * score when the options chosen are exactly its correct options; else nothing.
	 */
	static int score(JsonObject paper, JsonObject answers) {
		int sum = 0;
		for (JsonElement qe : Store.arr(paper, "questions")) {
			JsonObject q = qe.getAsJsonObject();
			JsonElement a = answers.get(Store.str(q, "questionid"));
			if (a == null || !a.isJsonObject()) {
				continue;
			}
			Set<String> chosen = new HashSet<String>();
			for (Map.Entry<String, JsonElement> o : a.getAsJsonObject().entrySet()) {
				if (!o.getValue().isJsonNull() && o.getValue().getAsBoolean()) {
					chosen.add(o.getKey());
				}
			}
			Set<String> correct = new HashSet<String>();
			for (JsonElement o : Store.arr(q, "options")) {
				if (Store.bool(o.getAsJsonObject(), "correct")) {
					correct.add(Store.str(o.getAsJsonObject(), "key"));
				}
			}
			if (chosen.equals(correct)) {
				sum += Store.intv(q, "score");
			}
		}
		return sum;
	}

	static JsonObject bestResult(Store db, long paperid, long uid) {
		JsonObject best = null;
		for (JsonObject r : db.where("examresults", r -> Store.lng(r, "paperid") == paperid && Store.lng(r, "userid") == uid)) {
			if (best == null || Store.intv(r, "score") > Store.intv(best, "score")) {
				best = r;
			}
		}
		return best;
	}

	/** An examresults row as ExamPaperSubmitResData, with a comment by the share of the full score. */
	static JsonObject result(Store db, JsonObject paper, JsonObject r) {
		int full = fullScore(paper);
		int score = Store.intv(r, "score");
		JsonObject data = new JsonObject();
		data.addProperty("paperResultId", Store.lng(r, "id"));
		data.addProperty("paperid", Store.lng(paper, "id"));
		data.addProperty("papertitle", Store.str(paper, "title"));
		data.addProperty("score", score);
		data.addProperty("finished", true);
		String comment;
		if (full > 0 && score * 100 >= full * 90) {
			comment = "成绩优秀, 继续保持!";
		} else if (full > 0 && score * 100 >= full * 60) {
			comment = "成绩合格, 再接再厉!";
		} else {
			comment = "成绩不合格, 请复习本单元后再试.";
		}
		data.addProperty("scorecomment", comment);
		data.add("userinfo", ContentApi.owner(db, Store.lng(r, "userid")));
		return data;
	}
}
