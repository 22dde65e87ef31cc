package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, the discover tab: its entries (/config/dynfeatures) from table dynfeatures
 * {id, modtype, name, iconfile, showstyle (0 native screen, 1 web page), weburl, groupno, dispref},
 * in group and display order, and the activities page it opens (/opact/activitys/home, for a
 * signed-in user) from table opacts {id, title, brief, begintime, endtime, weburl}.
 */
public class DiscoverApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();
		WeikeApi.seed(db, "/seed-discover.json");

		// 发现: the entries of the discover tab
		srv.get("/config/dynfeatures", req -> {
			List<JsonObject> rows = db.all("dynfeatures");
			rows.sort(Comparator.comparingInt((JsonObject r) -> Store.intv(r, "groupno")).thenComparingInt(r -> Store.intv(r, "dispref")));
			JsonArray items = new JsonArray();
			for (JsonObject r : rows) {
				JsonObject item = Store.pick(r, "modtype", "name", "iconfile", "showstyle", "groupno", "page");
				if (r.has("weburl")) {
					item.addProperty("weburl", srv.url(Store.str(r, "weburl")));
				}
				items.add(item);
			}
			JsonObject data = new JsonObject();
			data.addProperty("dataversion", rows.size());
			data.add("dynfeatures", items);
			return data;
		});

		// 活动 (page): the running and coming activities
		srv.get("/opact/activitys/home", req -> {
			JsonObject user = req.optUser();
			long now = System.currentTimeMillis();
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>活动</title></head><body><h1>活动</h1>");
			if (user == null) {
				html.append("<p>会话失效, 请重新登录</p>");
			} else {
				for (JsonObject a : db.where("opacts", a -> Store.lng(a, "endtime") == 0 || Store.lng(a, "endtime") > now)) {
					html.append("<div class=\"act\"><a href=\"").append(ContentApi.esc(srv.url(Store.str(a, "weburl")))).append("\">")
							.append(ContentApi.esc(Store.str(a, "title"))).append("</a><p>").append(ContentApi.esc(Store.str(a, "brief")))
							.append("</p></div>");
				}
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});
	}
}
