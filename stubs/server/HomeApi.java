package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Stand-in backend, home tab area: categories, tags (grades), banners and the recommended
 * resource list.
 */
public class HomeApi implements StubServer.Area {

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 分类: vtype "layer" = the tree from the top level, anything else = all categories flat
		srv.get("/pskb/cats", req -> {
			boolean layer = "layer".equals(req.str("vtype"));
			JsonArray cats = new JsonArray();
			List<JsonObject> rows = db.all("cats");
			for (JsonObject c : rows) {
				if (!layer || Store.lng(c, "upid") == 0) {
					cats.add(cat(rows, c, layer));
				}
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", cats.size());
			data.addProperty("dataversion", rows.size());
			data.add("categorys", cats);
			return data;
		});

		// 标签: of one type (1 = grades) or all
		srv.get("/pskb/tags", req -> {
			JsonArray tags = new JsonArray();
			for (JsonObject t : db.all("tags")) {
				if (req.has("type") && Store.intv(t, "type") != req.intv("type", 0)) {
					continue;
				}
				JsonObject tag = Store.pick(t, "name", "type");
				tag.addProperty("tagid", Store.lng(t, "id"));
				tags.add(tag);
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", tags.size());
			data.add("tags", tags);
			return data;
		});

		// 轮播图: the banners of one position, in display order
		srv.get("/pskb/banners/app", req -> {
			int postype = req.intv("postype", 1);
			List<JsonObject> rows = db.where("banners", b -> Store.intv(b, "postype") == postype);
			rows.sort(Comparator.comparingInt(b -> Store.intv(b, "dispref")));
			JsonArray items = new JsonArray();
			long version = 0;
			for (JsonObject b : rows) {
				JsonObject banner = Store.pick(b, "postype", "dispref", "title", "thumbfile");
				banner.addProperty("banid", Store.lng(b, "id"));
				items.add(ConfigApi.adItem(srv, b, 17, "banner", banner));
				version = Math.max(version, Store.lng(b, "id"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("enable", items.size() > 0);
			data.add("items", items);
			data.addProperty("dataversion", version);
			return data;
		});

		// 推荐资源: by category (with its sub-categories) and tag, ordered by sort, paged
		srv.get("/pskb/docs/recoms", req -> {
			List<JsonObject> docs = recoms(db, req.longv("catid", 0), req.longv("tagid", 0), req.str("sort"));
			JsonArray page = new JsonArray();
			for (JsonObject d : req.page(docs)) {
				page.add(Docs.resource(srv, d));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", docs.size());
			data.add("docs", page);
			return data;
		});
	}

	/** Recommended resources (not reels) of a category with its sub-categories (0 = all) and tag (0 = any), ordered by sort. */
	public static List<JsonObject> recoms(Store db, long catid, long tagid, String sort) {
		Set<Long> cats = catid > 0 ? Docs.subtree(db, catid) : null;
		List<JsonObject> docs = db.where("docs", d -> !Store.bool(d, "showfield")
				&& (cats == null || cats.contains(Store.lng(d, "catid"))) && (tagid == 0 || hasTag(d, tagid)));
		return Docs.sort(docs, sort);
	}

	static boolean hasTag(JsonObject doc, long tagid) {
		for (JsonElement t : Store.arr(doc, "tags")) {
			if (t.getAsLong() == tagid) {
				return true;
			}
		}
		return false;
	}

	/** A category as PskbCatalogData.Item; with layer, its children nested in subcats. */
	static JsonObject cat(List<JsonObject> rows, JsonObject c, boolean layer) {
		JsonObject item = Store.pick(c, "iconfile", "level", "name", "hasgrade", "keywords", "description", "cattype", "upid");
		item.addProperty("catid", Store.lng(c, "id"));
		item.addProperty("isshow", !c.has("isshow") || Store.bool(c, "isshow"));
		if (layer) {
			JsonArray subs = new JsonArray();
			for (JsonObject s : rows) {
				if (Store.lng(s, "upid") == Store.lng(c, "id")) {
					subs.add(cat(rows, s, true));
				}
			}
			item.add("subcats", subs);
		}
		return item;
	}
}
