package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in backend: resources ("docs" rows) as the app's Resource bean reads them, plus the
 * category-tree and ordering helpers that the resource lists share.
 */
public class Docs {

	/** A docs row as a Resource: author, category and tag names joined in from their tables. */
	public static JsonObject resource(StubServer srv, JsonObject doc) {
		Store db = srv.store();
		JsonObject r = Store.pick(doc, "title", "brief", "iconfile", "content", "updatetime", "doctype", "showstyle",
				"format", "srctype", "viplevel", "chargeflag", "creditprice", "rmbprice", "videocnt", "readcnt",
				"favorcnt", "flowercnt", "commentcnt", "sharecnt", "type", "authoruserid");
		long id = Store.lng(doc, "id");
		r.addProperty("resid", id);
		r.addProperty("resobjid", doc.has("resobjid") ? Store.str(doc, "resobjid") : "doc" + id);
		String web = srv.url(doc.has("weburl") ? Store.str(doc, "weburl") : "/web/docs/" + id);
		r.addProperty("weburl", web);
		r.addProperty("shareurl", web);
		JsonObject author = db.get("users", Store.lng(doc, "authoruserid"));
		if (author != null) {
			r.addProperty("authorname", Store.str(author, "nickname"));
			r.addProperty("authoriconfile", Store.str(author, "headfile"));
			r.addProperty("authordescription", Store.str(author, "introduce"));
			r.addProperty("authorschool", Store.str(author, "schoolname"));
			r.addProperty("schoolname", Store.str(author, "schoolname"));
		}
		JsonArray cats = new JsonArray();
		JsonObject cat = db.get("cats", Store.lng(doc, "catid"));
		if (cat != null) {
			cats.add(Store.str(cat, "name"));
		}
		r.add("allcats", cats);
		JsonArray tags = new JsonArray();
		for (JsonElement t : Store.arr(doc, "tags")) {
			JsonObject tag = db.get("tags", t.getAsLong());
			if (tag != null) {
				tags.add(Store.str(tag, "name"));
			}
		}
		r.add("alltags", tags);
		r.add("showtags", tags.deepCopy());
		return r;
	}

	/** The category and all categories under it. */
	public static Set<Long> subtree(Store db, long catid) {
		Set<Long> ids = new HashSet<Long>();
		ids.add(catid);
		boolean grown = true;
		while (grown) {
			grown = false;
			for (JsonObject c : db.all("cats")) {
				if (ids.contains(Store.lng(c, "upid")) && ids.add(Store.lng(c, "id"))) {
					grown = true;
				}
			}
		}
		return ids;
	}

	/** Orders docs by sort: "hot" = most read, "recom" or empty = recommendation weight, else newest first. */
	public static List<JsonObject> sort(List<JsonObject> docs, String sort) {
		List<JsonObject> out = new ArrayList<JsonObject>(docs);
		Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject d) -> Store.lng(d, "updatetime")).reversed();
		if ("hot".equals(sort)) {
			out.sort(Comparator.comparingLong((JsonObject d) -> Store.lng(d, "readcnt")).reversed().thenComparing(newest));
		} else if (sort == null || sort.isEmpty() || "recom".equals(sort)) {
			out.sort(Comparator.comparingLong((JsonObject d) -> Store.lng(d, "recom")).reversed().thenComparing(newest));
		} else {
			out.sort(newest);
		}
		return out;
	}
}
