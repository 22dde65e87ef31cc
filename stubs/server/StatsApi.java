package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in backend, statistics area: the app's batched page/click events, GPS reports, advert
 * events, and the user logs (share, download, pre-share) that count a doc's shares and give
 * points. Points: once per user, action and resource, to logged-on users only; kept in table
 * creditlogs {userid, action, resid, credits, createtime} and added to users.credits.
 */
public class StatsApi implements StubServer.Area {

	/** Points per action. */
	static final Map<String, Integer> POINTS = new HashMap<String, Integer>();
	static {
		POINTS.put("comment", 2);
		POINTS.put("share", 2);
		POINTS.put("favor", 1);
		POINTS.put("flower", 1);
	}

	/** /pskb/users/logs types. */
	static final int LOG_SHARE = 2;
	static final int LOG_DOWNLOAD = 4;
	static final int LOG_PRESHARE = 5;

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 用户日志: a share counts on the doc and may give points
		srv.post("/pskb/users/logs", req -> {
			JsonObject user = req.user();
			int type = req.intv("type", 0);
			long resid = req.longv("resid", 0);
			JsonObject log = new JsonObject();
			log.addProperty("userid", Store.lng(user, "id"));
			log.addProperty("type", type);
			log.addProperty("resid", resid);
			log.addProperty("createtime", System.currentTimeMillis());
			db.insert("applogs", log);
			int credits = 0;
			JsonObject doc = db.get("docs", resid);
			if (type == LOG_SHARE && doc != null) {
				doc.addProperty("sharecnt", Store.lng(doc, "sharecnt") + 1);
				credits = award(db, user, "share", resid);
			}
			JsonObject data = new JsonObject();
			data.addProperty("creditcount", credits);
			return data;
		});

		// 统计事件 (batched)
		srv.post("/opdata/appstats", req -> {
			JsonObject user = req.optUser();
			JsonArray stats = req.array("appstats");
			for (JsonElement e : stats) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.addProperty("userid", user == null ? 0 : Store.lng(user, "id"));
				row.addProperty("createtime", System.currentTimeMillis());
				db.insert("appstats", row);
			}
			return null;
		});

		srv.post("/opdata/gpsinfo", req -> {
			JsonObject user = req.optUser();
			JsonObject row = new JsonObject();
			row.addProperty("userid", user == null ? 0 : Store.lng(user, "id"));
			for (String k : new String[] { "longitude", "latitude", "altitude" }) {
				row.addProperty(k, req.str(k, ""));
			}
			row.addProperty("createtime", System.currentTimeMillis());
			db.insert("gpsinfos", row);
			return null;
		});

		// 广告事件: 1 tap, 2 skip or auto close
		srv.post("/ad/event", req -> {
			JsonObject row = new JsonObject();
			row.addProperty("adid", req.longv("adid", 0));
			row.addProperty("devid", req.str("devid", ""));
			row.addProperty("event", req.intv("event", 0));
			row.addProperty("adtype", req.intv("adtype", 0));
			row.addProperty("createtime", System.currentTimeMillis());
			db.insert("adevents", row);
			return null;
		});
	}

	/** Gives the action's points once per user, action and resource; returns the points given (0 for anonymous users or a repeat). */
	static int award(Store db, JsonObject user, String action, long resid) {
		if (user == null || Store.bool(user, "anonymous")) {
			return 0;
		}
		long uid = Store.lng(user, "id");
		if (db.find("creditlogs", c -> Store.lng(c, "userid") == uid && action.equals(Store.str(c, "action")) && Store.lng(c, "resid") == resid) != null) {
			return 0;
		}
		int points = POINTS.containsKey(action) ? POINTS.get(action) : 0;
		JsonObject log = new JsonObject();
		log.addProperty("userid", uid);
		log.addProperty("action", action);
		log.addProperty("resid", resid);
		log.addProperty("credits", points);
		log.addProperty("createtime", System.currentTimeMillis());
		db.insert("creditlogs", log);
		user.addProperty("credits", Store.lng(user, "credits") + points);
		return points;
	}
}
