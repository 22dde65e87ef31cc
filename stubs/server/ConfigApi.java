package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Stand-in backend, start-up and config area: dispatch (/gslb/servers), device reports, A/B
 * info, version check, legal documents, start and frame adverts.
 */
public class ConfigApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 分发: this server plays the login, api and file servers
		srv.get("/gslb/servers", req -> {
			JsonArray servers = new JsonArray();
			for (String type : new String[] { "login", "api", "file" }) {
				JsonObject s = new JsonObject();
				s.addProperty("type", type);
				s.addProperty("protocol", "http");
				s.addProperty("host", srv.host());
				s.addProperty("port", srv.port());
				servers.add(s);
			}
			JsonObject data = new JsonObject();
			data.add("servers", servers);
			return data;
		});

		// 设备信息上报: kept as a row
		srv.post("/app/rpts/devinfos", req -> {
			JsonObject row = req.params.deepCopy();
			row.remove("id");
			row.addProperty("time", System.currentTimeMillis());
			db.insert("devinfos", row);
			return null;
		});

		srv.get("/um/users/{id}/abtestinfo", req -> {
			req.user();
			JsonObject user = db.get("users", req.varLong("id"));
			if (user == null) {
				throw ApiException.fail("用户不存在");
			}
			JsonObject data = new JsonObject();
			data.addProperty("isexpuser", Store.bool(user, "isexpuser"));
			data.addProperty("firstpage", Store.intv(user, "firstpage"));
			return data;
		});

		// 版本检查: the highest version of the app type (and os type) asked for
		srv.get("/app/vers/latest", req -> {
			String apptype = req.str("apptype");
			String ostype = req.str("ostype");
			JsonObject latest = null;
			for (JsonObject v : db.all("versions")) {
				if (apptype != null && v.has("apptype") && !apptype.equals(Store.str(v, "apptype"))) {
					continue;
				}
				if (ostype != null && v.has("ostype") && !ostype.equals(Store.str(v, "ostype"))) {
					continue;
				}
				if (latest == null || Store.lng(v, "appvercode") > Store.lng(latest, "appvercode")) {
					latest = v;
				}
			}
			if (latest == null) {
				return null;
			}
			JsonObject data = Store.pick(latest, "appvercode", "appvername", "filemd5", "upgradetype", "description");
			data.addProperty("appurl", srv.baseURL() + "/file/?filename=" + Store.str(latest, "filename"));
			return data;
		});

		// 关于我们/用户协议: the page is served from the clauses table
		srv.get("/config/legaldocs", req -> {
			JsonObject data = new JsonObject();
			data.addProperty("legalurl", srv.baseURL() + "/web/legal");
			return data;
		});
		srv.get("/web/legal", req -> {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
			for (JsonObject c : db.all("clauses")) {
				html.append("<h3>").append(Store.str(c, "title")).append("</h3><p>").append(Store.str(c, "text")).append("</p>");
			}
			return StubServer.Raw.html(html.append("</body></html>").toString());
		});

		// 启动页广告: the ads now running; dataversion = highest ad id
		srv.get("/ad/start", req -> {
			JsonArray items = new JsonArray();
			long version = 0;
			for (JsonObject ad : running(db.all("startads"))) {
				JsonObject startad = Store.pick(ad, "id", "title", "photofile", "begintime", "endtime");
				// the app keeps rows with begintime <= now <= endtime: an open end goes out as the far future
				if (Store.lng(ad, "endtime") == 0) {
					startad.addProperty("endtime", Long.MAX_VALUE);
				}
				items.add(adItem(srv, ad, 18, "startad", startad));
				version = Math.max(version, Store.lng(ad, "id"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("dataversion", version);
			data.add("items", items);
			return data;
		});

		// 插屏广告: each running ad once per device
		srv.get("/ad/frame", req -> {
			String devid = req.need("devid");
			JsonArray items = new JsonArray();
			for (JsonObject ad : running(db.all("frameads"))) {
				long adid = Store.lng(ad, "id");
				if (db.find("frameadshown", r -> adid == Store.lng(r, "adid") && devid.equals(Store.str(r, "devid"))) != null) {
					continue;
				}
				JsonObject shown = new JsonObject();
				shown.addProperty("adid", adid);
				shown.addProperty("devid", devid);
				db.insert("frameadshown", shown);
				JsonObject framead = Store.pick(ad, "id", "filesize", "title", "photofile", "width", "height");
				items.add(adItem(srv, ad, 19, "framead", framead));
			}
			JsonObject data = new JsonObject();
			data.add("items", items);
			return data;
		});
	}

	/** Ads whose begintime..endtime (0 = open) holds now. */
	static List<JsonObject> running(List<JsonObject> ads) {
		long now = System.currentTimeMillis();
		ads.removeIf(ad -> Store.lng(ad, "begintime") > now || (Store.lng(ad, "endtime") > 0 && Store.lng(ad, "endtime") < now));
		return ads;
	}

	/** An advert as the list item the app reads: ad.{kind} plus ad.reslink. */
	static JsonObject adItem(StubServer srv, JsonObject ad, int restype, String kind, JsonObject info) {
		JsonObject reslink = Store.pick(ad, "linktype", "restype", "resid", "moduletype");
		if (ad.has("weburl")) {
			reslink.addProperty("weburl", srv.url(Store.str(ad, "weburl")));
		}
		JsonObject adinfo = new JsonObject();
		adinfo.add(kind, info);
		adinfo.add("reslink", reslink);
		JsonObject item = new JsonObject();
		item.addProperty("restype", restype);
		item.addProperty("resid", Store.lng(ad, "id"));
		item.addProperty("linktype", Store.intv(ad, "linktype"));
		item.addProperty("title", Store.str(ad, "title"));
		item.add("ad", adinfo);
		return item;
	}
}
