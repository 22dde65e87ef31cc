package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

/**
 * Stand-in backend, accounts area (/um/login, /um/users, /sms): anonymous and password log-on,
 * third-party log-on (the account of a WeChat, QQ or Weibo openid, made on first log-on), token
 * keep-alive, SMS codes, sign-up, a third-party account's phone and password, password reset
 * and change, phone change, profile, reading preference, log-out and account cancel. Passwords are
 * kept as md5 hex (the app sends md5 hex except at sign-up); seed users carry a plain "password"
 * that is turned into "passmd5" on start.
 */
public class AccountsApi implements StubServer.Area {

	/** Life of an SMS code. */
	static final long SMSCODE_TTL = 10 * 60 * 1000;

	private final SecureRandom random = new SecureRandom();

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();
		for (JsonObject u : db.all("users")) {
			if (u.has("password")) {
				u.addProperty("passmd5", md5(Store.str(u, "password")));
				u.remove("password");
			}
		}

		// 匿名登录: one anonymous user per device
		srv.post("/um/login/anonym", req -> {
			String devid = req.need("anonydevid");
			JsonObject user = db.find("users", u -> Store.bool(u, "anonymous") && devid.equals(Store.str(u, "anonydevid")));
			if (user == null) {
				user = new JsonObject();
				user.addProperty("id", db.nextId("users"));
				user.addProperty("username", "anony" + Store.lng(user, "id"));
				user.addProperty("anonymous", true);
				user.addProperty("anonydevid", devid);
				user.addProperty("usertype", req.str("usertype"));
				user.addProperty("roletype", 0);
				db.insert("users", user);
			}
			JsonObject token = db.issueToken(Store.lng(user, "id"));
			JsonObject data = new JsonObject();
			data.addProperty("userid", Store.lng(user, "id"));
			data.addProperty("username", Store.str(user, "username"));
			data.addProperty("accesstoken", Store.str(token, "token"));
			data.addProperty("expiretime", Store.lng(token, "expiretime"));
			data.addProperty("roletype", Store.intv(user, "roletype"));
			return data;
		});

		// 令牌保活: the token sent lives on for another TOKEN_TTL
		srv.post("/um/login/token", req -> {
			req.user();
			JsonObject session = db.session(req.token());
			session.addProperty("expiretime", System.currentTimeMillis() + Store.TOKEN_TTL);
			JsonObject data = new JsonObject();
			data.addProperty("accesstoken", Store.str(session, "token"));
			data.addProperty("empiretime", Store.lng(session, "expiretime"));
			return data;
		});

		// 登录第一步: a nonce for the account
		srv.post("/um/login/authorize", req -> {
			String username = req.need("username");
			if (account(db, username) == null) {
				throw ApiException.fail("用户不存在");
			}
			JsonObject nonce = new JsonObject();
			nonce.addProperty("username", username);
			nonce.addProperty("nonce", new BigInteger(64, random).toString(16));
			db.deleteWhere("nonces", n -> username.equals(Store.str(n, "username")));
			db.insert("nonces", nonce);
			JsonObject data = new JsonObject();
			data.addProperty("nonce", Store.str(nonce, "nonce"));
			return data;
		});

		// 登录第二步: credentials = md5(username:nonce:md5(password)); the nonce is used once
		srv.post("/um/login/signin", req -> {
			String username = req.need("username");
			String credentials = req.need("credentials");
			JsonObject user = account(db, username);
			JsonObject nonce = db.find("nonces", n -> username.equals(Store.str(n, "username")));
			if (user == null || nonce == null) {
				throw ApiException.fail("请重新登录");
			}
			db.deleteWhere("nonces", n -> username.equals(Store.str(n, "username")));
			String expected = md5(username + ":" + Store.str(nonce, "nonce") + ":" + Store.str(user, "passmd5"));
			if (!expected.equalsIgnoreCase(credentials)) {
				throw ApiException.fail("用户名或密码错误");
			}
			return signin(srv, user, db.issueToken(Store.lng(user, "id")));
		});

		// 验证密码: credentials = md5(username:timestamp:md5(password))
		srv.post("/um/login/checkpwd", req -> {
			JsonObject user = req.user();
			String expected = md5(req.need("username") + ":" + req.need("timestamp") + ":" + Store.str(user, "passmd5"));
			if (!expected.equalsIgnoreCase(req.need("credentials"))) {
				throw ApiException.fail("密码错误");
			}
			return null;
		});

		// 短信验证码: signup/updatephone need a free number, resetpwd a registered one
		srv.post("/sms/smscode", req -> {
			String phone = req.need("mobilephone");
			String reason = req.need("reason");
			boolean taken = account(db, phone) != null;
			if (taken && ("signup".equals(reason) || "updatephone".equals(reason))) {
				throw ApiException.fail("该手机号已注册");
			}
			if (!taken && "resetpwd".equals(reason)) {
				throw ApiException.fail("该手机号未注册");
			}
			JsonObject code = new JsonObject();
			code.addProperty("mobilephone", phone);
			code.addProperty("reason", reason);
			code.addProperty("smscode", String.format("%06d", random.nextInt(1000000)));
			code.addProperty("expiretime", System.currentTimeMillis() + SMSCODE_TTL);
			db.deleteWhere("smscodes", c -> phone.equals(Store.str(c, "mobilephone")) && reason.equals(Store.str(c, "reason")));
			db.insert("smscodes", code);
			JsonObject data = new JsonObject();
			data.addProperty("smscode", Store.str(code, "smscode"));
			return data;
		});

		// 注册: the SMS code, then a new account (the password comes as typed)
		srv.post("/um/login/signup", req -> {
			String phone = req.need("mobilephone");
			String password = req.need("password");
			useSmsCode(db, phone, "signup", req.need("smscode"));
			if (account(db, phone) != null) {
				throw ApiException.fail("该手机号已注册");
			}
			JsonObject user = new JsonObject();
			user.addProperty("id", db.nextId("users"));
			user.addProperty("username", phone);
			user.addProperty("mobilephone", phone);
			user.addProperty("passmd5", md5(password));
			user.addProperty("nickname", phone.substring(0, 3) + "****" + phone.substring(7));
			user.addProperty("usertype", req.str("usertype"));
			user.addProperty("roletype", 0);
			db.insert("users", user);
			return signin(srv, user, db.issueToken(Store.lng(user, "id")));
		});

		// 找回密码: the SMS code, then the new password (md5)
		srv.post("/um/login/resetpwd", req -> {
			String phone = req.need("mobilephone");
			String newpassword = req.need("newpassword");
			useSmsCode(db, phone, "resetpwd", req.need("smscode"));
			JsonObject user = account(db, phone);
			if (user == null) {
				throw ApiException.fail("该手机号未注册");
			}
			user.addProperty("passmd5", newpassword.toLowerCase());
			return null;
		});

		// 修改密码: old and new as md5
		srv.post("/um/login/updatepwd", req -> {
			JsonObject user = req.user();
			if (!req.need("oldpassword").equalsIgnoreCase(Store.str(user, "passmd5"))) {
				throw ApiException.fail("原密码错误");
			}
			user.addProperty("passmd5", req.need("newpassword").toLowerCase());
			user.addProperty("changepasswd", false);
			return null;
		});

		// 第三方登录: the account of the opentype's openid, or a new third-party account for it
		srv.post("/um/login/third/signin", req -> {
			String opentype = req.need("opentype");
			String prefix = "WEIXIN".equals(opentype) ? "wx" : "QQ".equals(opentype) ? "qq" : "WEIBO".equals(opentype) ? "wb" : null;
			if (prefix == null) {
				throw ApiException.fail("不支持的登录方式");
			}
			String openid = req.need("openid");
			JsonObject user = db.find("users", u -> openid.equals(Store.str(u, prefix + "openid")));
			if (user == null) {
				user = new JsonObject();
				user.addProperty("id", db.nextId("users"));
				user.addProperty("username", prefix + "_" + openid);
				user.addProperty("nickname", req.str("nickname"));
				user.addProperty(prefix + "openid", openid);
				user.addProperty(prefix + "nickname", req.str("nickname"));
				user.addProperty("usertype", req.str("usertype"));
				user.addProperty("roletype", 0);
				db.insert("users", user);
			}
			return signin(srv, user, db.issueToken(Store.lng(user, "id")));
		});

		// 第三方账号绑定手机: the SMS code, then the phone and the password (as typed)
		srv.post("/um/login/third/signup", req -> {
			JsonObject user = req.user();
			if (!third(user) || !req.need("username").equals(Store.str(user, "username"))) {
				throw ApiException.fail("非第三方账号");
			}
			String phone = req.need("mobilephone");
			String password = req.need("password");
			useSmsCode(db, phone, "updatephone", req.need("smscode"));
			if (account(db, phone) != null) {
				throw ApiException.fail("该手机号已注册");
			}
			user.addProperty("mobilephone", phone);
			user.addProperty("passmd5", md5(password));
			return null;
		});

		// 更换手机号: the SMS code sent to the new number
		srv.post("/um/users/updatephone", req -> {
			JsonObject user = req.user();
			String phone = req.need("newphone");
			useSmsCode(db, phone, "updatephone", req.need("smscode"));
			if (account(db, phone) != null) {
				throw ApiException.fail("该手机号已注册");
			}
			user.addProperty("mobilephone", phone);
			return null;
		});

		// 退出登录: the token sent ends
		srv.post("/um/login/signout", req -> {
			db.dropToken(req.token());
			return null;
		});

		srv.get("/um/users/{id}", req -> {
			req.user();
			JsonObject user = db.get("users", req.varLong("id"));
			if (user == null) {
				throw ApiException.fail("用户不存在");
			}
			return profile(srv, user);
		});

		// 修改资料: only one's own; the fields sent
		srv.post("/um/users/{id}", req -> {
			JsonObject user = own(req);
			if (req.has("iconfile")) {
				user.addProperty("headfile", req.str("iconfile"));
			}
			for (String key : new String[] { "nickname", "schoolname", "introduce", "qq", "email" }) {
				if (req.json(key) != null) {
					user.addProperty(key, req.str(key));
				}
			}
			if (req.json("weixin") != null) {
				user.addProperty("wx", req.str("weixin"));
			}
			if (req.json("ispub") != null) {
				user.addProperty("ispub", req.bool("ispub", false));
			}
			if (req.has("positionid")) {
				user.addProperty("positionid", req.intv("positionid", 0));
			}
			return null;
		});

		// 注销账号: the account and its tokens go
		srv.post("/um/users/{id}/logoff", req -> {
			JsonObject user = own(req);
			long id = Store.lng(user, "id");
			db.delete("users", id);
			db.deleteWhere("tokens", t -> Store.lng(t, "userid") == id);
			return null;
		});

		// 阅读偏好: the choices, and the user's choice
		srv.get("/um/users/readprefvaluelist", req -> {
			req.user();
			JsonArray roles = new JsonArray();
			for (JsonObject r : db.all("roles")) {
				JsonObject item = Store.pick(r, "option", "dispname", "dispref");
				item.addProperty("roletype", Store.lng(r, "id"));
				roles.add(item);
			}
			JsonObject data = new JsonObject();
			data.add("roleItems", roles);
			data.add("gradeItems", indexed(db.all("prefgrades")));
			data.add("workYearItems", indexed(db.all("prefworkyears")));
			return data;
		});
		srv.get("/um/users/position", req -> {
			JsonArray items = new JsonArray();
			for (JsonObject p : db.all("positions")) {
				items.add(Store.pick(p, "id", "name"));
			}
			JsonObject data = new JsonObject();
			data.add("items", items);
			return data;
		});
		srv.post("/um/users/readpref", req -> {
			JsonObject user = req.user();
			user.addProperty("roletype", req.intv("roletype", Store.intv(user, "roletype")));
			if (req.has("workyearsIndex")) {
				user.addProperty("workyears", req.intv("workyearsIndex", 0));
			}
			if (req.has("gradeIndex")) {
				user.addProperty("edugrade", req.intv("gradeIndex", 0));
			}
			return null;
		});
	}

	/** A registered (not anonymous) account by user name or phone. */
	static JsonObject account(Store db, String name) {
		return db.find("users", u -> !Store.bool(u, "anonymous")
				&& (name.equals(Store.str(u, "username")) || name.equals(Store.str(u, "mobilephone"))));
	}

	/** An account made by a third-party (QQ, WeChat, Weibo) log-on. */
	static boolean third(JsonObject user) {
		return user.has("qqopenid") || user.has("wxopenid") || user.has("wbopenid");
	}

	/** The user of the path's {id}, which must be the token's user. */
	static JsonObject own(Request req) {
		JsonObject user = req.user();
		if (Store.lng(user, "id") != req.varLong("id")) {
			throw ApiException.fail("无权操作");
		}
		return user;
	}

	/** Checks and uses up the SMS code last sent to the phone for the reason. */
	static void useSmsCode(Store db, String phone, String reason, String smscode) {
		long now = System.currentTimeMillis();
		JsonObject code = db.find("smscodes", c -> phone.equals(Store.str(c, "mobilephone")) && reason.equals(Store.str(c, "reason")));
		if (code == null || Store.lng(code, "expiretime") < now || !smscode.equals(Store.str(code, "smscode"))) {
			throw ApiException.fail("验证码错误或已过期");
		}
		db.deleteWhere("smscodes", c -> c == code);
	}

	static JsonArray indexed(List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject r : rows) {
			JsonObject item = Store.pick(r, "dispname", "dispref");
			item.addProperty("index", Store.lng(r, "id"));
			out.add(item);
		}
		return out;
	}

	/** The log-on / sign-up reply: the account with its new token. */
	static JsonObject signin(StubServer srv, JsonObject user, JsonObject token) {
		JsonObject data = Store.pick(user, "username", "changepasswd", "roletype", "mobilephone", "headfile", "realname",
				"nickname", "gender", "introduce", "schoolname", "qq", "wx", "wb", "email", "ispub", "qrcodefile", "credits");
		data.addProperty("userid", Store.lng(user, "id"));
		data.addProperty("accesstoken", Store.str(token, "token"));
		data.addProperty("expiretime", Store.lng(token, "expiretime"));
		data.addProperty("creditcnt", Store.lng(user, "credits"));
		return data;
	}

	/** The user as AccountUserGetData. */
	static JsonObject profile(StubServer srv, JsonObject user) {
		JsonObject data = Store.pick(user, "username", "usertype", "roletype", "pyshortname", "realname", "nickname", "gender",
				"headfile", "mobilephone", "changepasswd", "qq", "qqopenid", "qqnickname", "wx", "wxopenid", "wxnickname", "wb",
				"wbopenid", "wbnickname", "email", "introduce", "schoolname", "positionid", "edugrade", "workyears", "ispub",
				"qrcodefile", "credits", "myinvitecode");
		Store db = srv.store();
		long id = Store.lng(user, "id");
		data.addProperty("fanscount", db.where("subscribes", r -> Store.lng(r, "authoruserid") == id).size());
		data.addProperty("subscount", db.where("subscribes", r -> Store.lng(r, "userid") == id).size());
		data.addProperty("favorcount", db.where("favors", r -> Store.lng(r, "userid") == id).size());
		data.addProperty("myordercount", db.where("myorders", r -> Store.lng(r, "userid") == id && Store.bool(r, "paid")).size());
		String nick = Store.str(user, "nickname");
		data.addProperty("displayname", nick != null ? nick : Store.str(user, "username"));
		JsonObject role = db.get("roles", Store.lng(user, "roletype"));
		if (role != null) {
			data.addProperty("rolename", Store.str(role, "dispname"));
		}
		data.addProperty("onlyanony", Store.bool(user, "anonymous"));
		data.addProperty("onlythird", false);
		data.addProperty("helpOrFeedbackUrl", srv.url("/web/feedback?userid=" + id));
		data.addProperty("invitecodeurl", srv.url("/web/authors/" + id));
		return data;
	}

	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
