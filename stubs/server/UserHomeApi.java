package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, a user's home page lists: the user's fans and the users the user follows,
 * from the subscriptions table (subscribes {id, userid (fan), authoruserid, createtime}, kept by
 * SubscribeApi), newest first, each marked with whether the caller follows that person. (The
 * home page itself, the articles and the lectures are /um/users/{id}/authorinfo,
 * /pskb/docs/byauthor and /forum/speaker.)
 */
public class UserHomeApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 粉丝: who follows the user
		srv.get("/pskb/subscribe/userfans", req -> list(db, req, true));

		// 关注: whom the user follows
		srv.get("/pskb/subscribe/usersubs", req -> list(db, req, false));
	}

	static JsonObject list(Store db, Request req, boolean fans) {
		long userid = req.longv("userid", 0);
		if (db.get("users", userid) == null) {
			throw ApiException.fail("用户不存在");
		}
		JsonObject me = req.optUser();
		long uid = me == null ? -1 : Store.lng(me, "id");
		List<JsonObject> subs = db.where("subscribes", s -> Store.lng(s, fans ? "authoruserid" : "userid") == userid);
		subs.sort(Comparator.comparingLong((JsonObject s) -> Store.lng(s, "createtime")).thenComparingLong(s -> Store.lng(s, "id")).reversed());
		JsonArray items = new JsonArray();
		for (JsonObject s : req.page(subs)) {
			long other = Store.lng(s, fans ? "userid" : "authoruserid");
			JsonObject u = db.get("users", other);
			JsonObject item = new JsonObject();
			item.addProperty("subid", Store.lng(s, "id"));
			item.addProperty("authoruserid", other);
			item.addProperty("authorname", Store.str(u, "nickname"));
			item.addProperty("description", Store.str(u, "introduce"));
			item.addProperty("iconfile", Store.str(u, "headfile"));
			item.addProperty("isSubcribed", SubscribeApi.subscribed(db, uid, other));
			items.add(item);
		}
		JsonObject data = new JsonObject();
		data.addProperty("totalcnt", subs.size());
		data.add("items", items);
		return data;
	}
}
