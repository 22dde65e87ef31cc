package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Stand-in backend: the in-memory data store. Named tables of JSON rows, each row with a numeric
 * "id"; seeded from a JSON file on the class path whose top-level keys are table names and whose
 * values are arrays of rows. Access tokens live in the table "tokens".
 */
public class Store {

	/** Life of an access token. */
	public static final long TOKEN_TTL = 7L * 24 * 3600 * 1000;

	private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();

	public static Store load(String resource) throws IOException {
		Store store = new Store();
		InputStream in = Store.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("seed not on the class path: " + resource);
		}
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
			for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
				if (!t.getValue().isJsonArray()) {
					continue;
				}
				for (JsonElement row : t.getValue().getAsJsonArray()) {
					store.insert(t.getKey(), row.getAsJsonObject());
				}
			}
		}
		return store;
	}

	private List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<JsonObject>();
			tables.put(name, t);
		}
		return t;
	}

	/** A copy of the table's rows, in insertion order. */
	public synchronized List<JsonObject> all(String table) {
		return new ArrayList<JsonObject>(table(table));
	}

	public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject row : table(table)) {
			if (test.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	public synchronized JsonObject find(String table, Predicate<JsonObject> test) {
		for (JsonObject row : table(table)) {
			if (test.test(row)) {
				return row;
			}
		}
		return null;
	}

	public synchronized JsonObject get(String table, long id) {
		return find(table, r -> lng(r, "id") == id);
	}

	/** Adds the row; gives it the next id when it has none. Returns the row. */
	public synchronized JsonObject insert(String table, JsonObject row) {
		if (!row.has("id")) {
			row.addProperty("id", nextId(table));
		}
		table(table).add(row);
		return row;
	}

	public synchronized long nextId(String table) {
		long max = 0;
		for (JsonObject row : table(table)) {
			max = Math.max(max, lng(row, "id"));
		}
		return max + 1;
	}

	public synchronized boolean delete(String table, long id) {
		return deleteWhere(table, r -> lng(r, "id") == id) > 0;
	}

	public synchronized int deleteWhere(String table, Predicate<JsonObject> test) {
		int n = 0;
		for (Iterator<JsonObject> it = table(table).iterator(); it.hasNext();) {
			if (test.test(it.next())) {
				it.remove();
				n++;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------ tokens

	/** A new access token for the user. Returns its row {token, userid, expiretime}. */
	public synchronized JsonObject issueToken(long userid) {
		JsonObject row = new JsonObject();
		row.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		row.addProperty("userid", userid);
		row.addProperty("expiretime", System.currentTimeMillis() + TOKEN_TTL);
		return insert("tokens", row);
	}

	/** The row of a token that is known and not expired, else null. */
	public synchronized JsonObject session(String token) {
		if (token == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		return find("tokens", r -> token.equals(str(r, "token")) && lng(r, "expiretime") > now);
	}

	public synchronized JsonObject sessionUser(String token) {
		JsonObject s = session(token);
		return s == null ? null : get("users", lng(s, "userid"));
	}

	public synchronized void dropToken(String token) {
		deleteWhere("tokens", r -> token != null && token.equals(str(r, "token")));
	}

	// ------------------------------------------------------------------ row values

	public static String str(JsonObject row, String key) {
		JsonElement e = row == null ? null : row.get(key);
		return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
	}

	public static long lng(JsonObject row, String key) {
		JsonElement e = row == null ? null : row.get(key);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	public static int intv(JsonObject row, String key) {
		return (int) lng(row, key);
	}

	public static boolean bool(JsonObject row, String key) {
		JsonElement e = row == null ? null : row.get(key);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	public static JsonArray arr(JsonObject row, String key) {
		JsonElement e = row == null ? null : row.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** Copies the listed keys (where present) from one row to a new object. */
	public static JsonObject pick(JsonObject row, String... keys) {
		JsonObject out = new JsonObject();
		for (String k : keys) {
			if (row.has(k)) {
				out.add(k, row.get(k));
			}
		}
		return out;
	}
}
