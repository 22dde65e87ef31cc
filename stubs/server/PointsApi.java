package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;

/**
 * Stand-in backend, points area: the user's points with the daily and one-time tasks, and the
 * points store page the app opens in its viewer (/credits/storehome/index?accesstoken=...).
 * Points are the creditlogs rows that StatsApi.award writes; the tasks count them. Daily tasks
 * count today's rows of their actions; a one-time task is done when its action has given points
 * once. Goods in the store: table creditgoods {id, title, credits, iconfile}.
 */
public class PointsApi implements StubServer.Area {

	/** One-time actions (awarded with resid 0) and the emotional corner's daily ones. */
	static final String REEL = "reel";
	static final String EZPOST = "ezpost";
	static final String EZCOMMENT = "ezcomment";
	static final String EZFLOWER = "ezflower";

	/** Daily tasks: name, points, max a day, the actions that count. */
	static final Object[][] DAILY = {
		{ "评论", "comment", 5, new String[] { "comment", EZCOMMENT } },
		{ "点赞", "flower", 5, new String[] { "flower", EZFLOWER } },
		{ "收藏", "favor", 5, new String[] { "favor" } },
		{ "分享", "share", 3, new String[] { "share" } },
	};

	/** One-time tasks: name, action. */
	static final String[][] ONCE = {
		{ "发布第一个作品", REEL },
		{ "发布第一篇情感帖", EZPOST },
	};

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();
		StatsApi.POINTS.put(REEL, 10);
		StatsApi.POINTS.put(EZPOST, 5);
		StatsApi.POINTS.put(EZCOMMENT, StatsApi.POINTS.get("comment"));
		StatsApi.POINTS.put(EZFLOWER, StatsApi.POINTS.get("flower"));
		WeikeApi.seed(db, "/seed-pay.json");

		// 积分与任务
		srv.get("/credits/usercredittaskinfo", req -> {
			JsonObject user = req.user();
			long uid = Store.lng(user, "id");
			long today = today();
			JsonArray daily = new JsonArray();
			for (Object[] t : DAILY) {
				String[] actions = (String[]) t[3];
				int max = (Integer) t[2];
				int won = db.where("creditlogs", c -> Store.lng(c, "userid") == uid && Store.lng(c, "createtime") >= today
						&& contains(actions, Store.str(c, "action"))).size();
				JsonObject item = task((String) t[0], (String) t[1]);
				item.addProperty("taskdescript", "每天" + (String) t[0] + "可得积分, 每天最多" + max + "次");
				item.addProperty("maxcount", max);
				item.addProperty("wincount", Math.min(won, max));
				item.addProperty("isfinished", won >= max);
				daily.add(item);
			}
			JsonArray once = new JsonArray();
			for (String[] t : ONCE) {
				JsonObject item = task(t[0], t[1]);
				item.addProperty("taskdescript", t[0] + "可得积分");
				item.addProperty("isfinished", db.find("creditlogs", c -> Store.lng(c, "userid") == uid && t[1].equals(Store.str(c, "action"))) != null);
				once.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("userid", uid);
			data.addProperty("credits", Store.lng(user, "credits"));
			data.add("perdaytasks", daily);
			data.add("onetimetasks", once);
			return data;
		});

		// 积分商城 (page)
		srv.get("/credits/storehome/index", req -> {
			JsonObject user = req.optUser();
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>积分商城</title></head><body><h1>积分商城</h1>");
			if (user == null || Store.bool(user, "anonymous")) {
				html.append("<p class=\"credits\">登录后查看积分</p>");
			} else {
				html.append("<p class=\"credits\">我的积分: ").append(Store.lng(user, "credits")).append("</p>");
			}
			for (JsonObject g : db.all("creditgoods")) {
				html.append("<div class=\"goods\"><img src=\"").append(srv.url("/file/?filename=" + ReelsApi.enc(Store.str(g, "iconfile"))))
						.append("\"/><p>").append(ContentApi.esc(Store.str(g, "title"))).append("</p><p>")
						.append(Store.lng(g, "credits")).append(" 积分</p></div>");
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});
	}

	static JsonObject task(String name, String action) {
		JsonObject item = new JsonObject();
		item.addProperty("taskname", name);
		Integer points = StatsApi.POINTS.get(action);
		item.addProperty("taskcredits", points == null ? 0 : points);
		item.addProperty("iconfile", "task_" + action + ".png");
		return item;
	}

	static boolean contains(String[] all, String one) {
		for (String s : all) {
			if (s.equals(one)) {
				return true;
			}
		}
		return false;
	}

	static long today() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
