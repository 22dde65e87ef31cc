package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Stand-in backend, payments and invoices: paying for a resource with points or through a pay
 * channel (WeChat, Alipay), a reward, cancel/fail reports, paid orders, and invoices for paid
 * orders. It stands in for the pay server and the channels, so nothing is ever paid here: each
 * payment makes an unpaid order {id, myorderno, userid, resid, restype, paytype (1 points,
 * 2 WeChat, 3 Alipay), kind ("buy" or "reward"), amount, creditcnt, moneycnt, paid=false,
 * createtime} in table myorders; a points payment is answered "not paid", a channel payment with
 * the order for the channel, which can't complete it. Only a test's own store call sets paid
 * (and paytime), and only paid orders count as bought (a reward buys nothing). Invoices: table
 * invoices {id, userid, titletype, invoicetypeid, org and receiver fields, amount, myorderids[],
 * status (1 waiting, 2 issued, 3 sent, 4 refused), createtime}; types: invoicetypes {id, name}.
 */
public class PaymentApi implements StubServer.Area {

	static final int PAY_CREDITS = 1;
	static final int PAY_WX = 2;
	static final int PAY_ALIPAY = 3;

	/** Smallest invoice, in fen. */
	static final long INVOICE_MIN = 100;

	static final String[] INVOICE_STATUS = { "", "等待处理", "已开具", "已发快递", "审核不通过" };

	static final String[] INVOICE_FIELDS = { "titletype", "invoicetypeid", "orgname", "taxercode", "orgaddress", "orgphone",
			"bankname", "bankaccount", "remark", "recvname", "recvphone", "province", "city", "district", "detail" };

	@Override
	public void register(StubServer srv) {
		Store db = srv.store();

		// 积分支付: the order is made but not paid, so the points stay
		srv.post("/pay/creditpay", req -> {
			JsonObject user = login(req);
			int restype = req.intv("restype", 1);
			JsonObject res = resource(db, req.longv("resid", 0), restype);
			int amount = req.intv("amount", 0);
			if ((Store.intv(res, "chargeflag") & 0x01) == 0 || amount != Store.intv(res, "creditprice")) {
				throw ApiException.fail("积分价格不符");
			}
			if (Store.lng(user, "credits") < amount) {
				throw ApiException.fail("积分不足");
			}
			JsonObject order = order(db, user, res, restype, PAY_CREDITS, "buy", amount);
			throw ApiException.fail("支付未完成, 订单" + Store.str(order, "myorderno") + "未支付");
		});

		// 现金支付 of a resource, and 打赏
		srv.post("/thirdpay/resources/pay", req -> {
			JsonObject user = login(req);
			int restype = req.intv("restype", 1);
			JsonObject res = resource(db, req.longv("resid", 0), restype);
			long amount = req.longv("amount", 0);
			if ((Store.intv(res, "chargeflag") & 0x02) == 0 || amount != Store.lng(res, "rmbprice")) {
				throw ApiException.fail("价格不符");
			}
			return channel(srv, req, order(db, user, res, restype, paytype(req), "buy", amount));
		});

		srv.post("/thirdpay/reward/pay", req -> {
			JsonObject user = login(req);
			int restype = req.intv("restype", 1);
			JsonObject res = resource(db, req.longv("resid", 0), restype);
			long amount = req.longv("amount", 0);
			if (amount <= 0) {
				throw ApiException.fail("金额错误");
			}
			return channel(srv, req, order(db, user, res, restype, paytype(req), "reward", amount));
		});

		// 取消支付 (reason 1) or 支付出错 (reason 2): the unpaid order is closed
		srv.post("/pay/payfailorcancel", req -> {
			long uid = req.userId();
			String no = req.need("myorderno");
			JsonObject order = db.find("myorders", o -> no.equals(Store.str(o, "myorderno")) && Store.lng(o, "userid") == uid);
			if (order == null) {
				throw ApiException.fail("订单不存在");
			}
			if (!Store.bool(order, "paid")) {
				order.addProperty("closed", true);
				order.addProperty("reason", req.intv("reason", 1));
			}
			return null;
		});

		// 已购订单: paid orders, newest first
		srv.get("/pay/myorderpaid", req -> {
			long uid = req.userId();
			List<JsonObject> paid = paid(db, uid);
			JsonArray items = orderItems(srv, db, req, paid);
			JsonObject data = new JsonObject();
			data.addProperty("totalcount", paid.size());
			data.add("items", items);
			return data;
		});

		// 未开票订单: paid in money and in no invoice yet
		srv.get("/pay/invoiceorders", req -> {
			long uid = req.userId();
			List<JsonObject> open = uninvoiced(db, uid);
			JsonArray items = orderItems(srv, db, req, open);
			JsonObject data = new JsonObject();
			data.addProperty("totalcount", open.size());
			data.addProperty("invoiceMinAmount", INVOICE_MIN);
			data.add("items", items);
			return data;
		});

		// 发票类型
		srv.get("/invoice/types", req -> {
			JsonArray items = new JsonArray();
			for (JsonObject t : db.all("invoicetypes")) {
				items.add(Store.pick(t, "id", "name"));
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", items.size());
			data.add("items", items);
			return data;
		});

		// 已申请发票, newest first, and the money not invoiced yet
		srv.get("/invoice", req -> {
			long uid = req.userId();
			List<JsonObject> all = db.where("invoices", i -> Store.lng(i, "userid") == uid);
			all.sort(Comparator.comparingLong((JsonObject i) -> Store.lng(i, "createtime")).thenComparingLong(i -> Store.lng(i, "id")).reversed());
			JsonArray items = new JsonArray();
			for (JsonObject i : req.page(all)) {
				JsonObject item = Store.pick(i, "id", "titletype", "invoicetypeid", "orgname", "amount", "status", "createtime", "myorderids");
				int status = Store.intv(i, "status");
				item.addProperty("statusmsg", status > 0 && status < INVOICE_STATUS.length ? INVOICE_STATUS[status] : INVOICE_STATUS[1]);
				items.add(item);
			}
			long rest = 0;
			for (JsonObject o : uninvoiced(db, uid)) {
				rest += Store.lng(o, "moneycnt");
			}
			JsonObject data = new JsonObject();
			data.addProperty("totalcnt", all.size());
			data.addProperty("amountWithoutInvoice", rest);
			data.add("items", items);
			return data;
		});

		// 申请发票 for the user's paid, not yet invoiced orders; the amount is theirs
		srv.post("/invoice", req -> {
			JsonObject user = login(req);
			long uid = Store.lng(user, "id");
			JsonArray ids = req.array("myorderids");
			if (ids.size() == 0) {
				throw ApiException.fail("请选择订单");
			}
			List<JsonObject> open = uninvoiced(db, uid);
			long amount = 0;
			JsonArray orderids = new JsonArray();
			for (JsonElement e : ids) {
				long id = e.getAsLong();
				JsonObject o = db.get("myorders", id);
				if (o == null || !open.contains(o)) {
					throw ApiException.fail("订单" + id + "不可开票");
				}
				amount += Store.lng(o, "moneycnt");
				orderids.add(id);
			}
			if (amount < INVOICE_MIN) {
				throw ApiException.fail("单次开发票金额不应小于" + String.format("%.2f", INVOICE_MIN / 100.0) + "元");
			}
			if (req.has("amount") && req.longv("amount", 0) != amount) {
				throw ApiException.fail("金额不符");
			}
			if (db.get("invoicetypes", req.longv("invoicetypeid", 0)) == null) {
				throw ApiException.fail("请选择发票类型");
			}
			if (req.intv("titletype", 1) == 2) {
				req.need("orgname");
				req.need("taxercode");
			}
			req.need("recvname");
			req.need("recvphone");
			JsonObject inv = new JsonObject();
			inv.addProperty("userid", uid);
			for (String k : INVOICE_FIELDS) {
				if (req.json(k) != null) {
					inv.add(k, req.json(k));
				}
			}
			inv.addProperty("titletype", req.intv("titletype", 1));
			inv.addProperty("invoicetypeid", req.longv("invoicetypeid", 0));
			inv.addProperty("amount", amount);
			inv.add("myorderids", orderids);
			inv.addProperty("status", 1);
			inv.addProperty("createtime", System.currentTimeMillis());
			db.insert("invoices", inv);
			JsonObject data = new JsonObject();
			data.addProperty("id", Store.lng(inv, "id"));
			return data;
		});

		// 上次的开票信息 (to fill the form), or none
		srv.get("/invoice/latest", req -> {
			long uid = req.userId();
			JsonObject last = null;
			for (JsonObject i : db.where("invoices", i -> Store.lng(i, "userid") == uid)) {
				if (last == null || Store.lng(i, "createtime") >= Store.lng(last, "createtime")) {
					last = i;
				}
			}
			return last == null ? null : Store.pick(last, INVOICE_FIELDS);
		});

		// 发票信息
		srv.get("/invoice/{id}", req -> {
			long uid = req.userId();
			JsonObject inv = db.get("invoices", req.varLong("id"));
			if (inv == null || Store.lng(inv, "userid") != uid) {
				throw ApiException.fail("发票不存在");
			}
			return Store.pick(inv, INVOICE_FIELDS);
		});
	}

	static JsonObject login(Request req) {
		JsonObject user = req.user();
		if (Store.bool(user, "anonymous")) {
			throw ApiException.fail("请先登录");
		}
		return user;
	}

	/** The resource of an order: a chat room (restype 4) or a doc. */
	static JsonObject find(Store db, long resid, int restype) {
		return restype == 4 ? db.get("forums", resid) : db.get("docs", resid);
	}

	static JsonObject resource(Store db, long resid, int restype) {
		JsonObject res = find(db, resid, restype);
		if (res == null) {
			throw ApiException.fail("资源不存在");
		}
		return res;
	}

	static String title(JsonObject res) {
		return res == null ? null : (res.has("title") ? Store.str(res, "title") : Store.str(res, "name"));
	}

	static String icon(JsonObject res) {
		return res == null ? null : (res.has("iconfile") ? Store.str(res, "iconfile") : Store.str(res, "picfile"));
	}

	static int paytype(Request req) {
		String channel = req.need("channel");
		if ("wx".equals(channel)) {
			return PAY_WX;
		}
		if ("alipay".equals(channel)) {
			return PAY_ALIPAY;
		}
		throw ApiException.fail("不支持的支付渠道: " + channel);
	}

	/** A new unpaid order. */
	static JsonObject order(Store db, JsonObject user, JsonObject res, int restype, int paytype, String kind, long amount) {
		JsonObject o = new JsonObject();
		long id = db.nextId("myorders");
		o.addProperty("id", id);
		o.addProperty("myorderno", String.format("MO%d%06d", System.currentTimeMillis(), id));
		o.addProperty("userid", Store.lng(user, "id"));
		o.addProperty("resid", Store.lng(res, "id"));
		o.addProperty("restype", restype);
		o.addProperty("paytype", paytype);
		o.addProperty("kind", kind);
		o.addProperty("amount", amount);
		o.addProperty("creditcnt", paytype == PAY_CREDITS ? amount : 0);
		o.addProperty("moneycnt", paytype == PAY_CREDITS ? 0 : amount);
		o.addProperty("paid", false);
		o.addProperty("createtime", System.currentTimeMillis());
		return db.insert("myorders", o);
	}

	/** PaymentResult: the order for its channel (the channel stand-ins can't complete it). */
	static JsonObject channel(StubServer srv, Request req, JsonObject order) {
		String no = Store.str(order, "myorderno");
		JsonObject data = new JsonObject();
		data.addProperty("myorderno", no);
		data.addProperty("paychannel", req.str("channel"));
		if (Store.intv(order, "paytype") == PAY_WX) {
			JsonObject wx = new JsonObject();
			// WeChat Pay's app payment takes the merchant's own appid and partnerid, a prepayid
			// that WeChat issues and a sign over all fields made with the merchant key. Here the
			// ids are fixed, the order number is sent as prepayid, and the sign hashes only the
			// number and the amount.
			wx.addProperty("appid", "stub");
			wx.addProperty("partnerid", "stub");
			wx.addProperty("prepayid", no);
			wx.addProperty("str_package", "Sign=WXPay");
			wx.addProperty("noncestr", Long.toHexString(Store.lng(order, "createtime")));
			wx.addProperty("str_timestamp", String.valueOf(Store.lng(order, "createtime") / 1000));
			wx.addProperty("sign", AccountsApi.md5(no + ":" + Store.lng(order, "amount")));
			data.add("wxpay", wx);
		} else {
			// An Alipay order string names the merchant and is signed. This one holds only
			// out_trade_no and total_fee, which is in yuan from fen: an amount of 1999 gives
			// 19.99.
			data.addProperty("alipay", "out_trade_no=" + no + "&total_fee=" + String.format("%.2f", Store.lng(order, "amount") / 100.0));
		}
		return data;
	}

	static List<JsonObject> paid(Store db, long uid) {
		List<JsonObject> paid = db.where("myorders", o -> Store.lng(o, "userid") == uid && Store.bool(o, "paid"));
		paid.sort(Comparator.comparingLong((JsonObject o) -> Store.lng(o, "paytime")).thenComparingLong(o -> Store.lng(o, "id")).reversed());
		return paid;
	}

	/** The user's paid order that bought the resource (a reward buys nothing), or null. */
	static JsonObject bought(Store db, long uid, long resid, int restype) {
		return db.find("myorders", o -> Store.lng(o, "userid") == uid && Store.lng(o, "resid") == resid
				&& (Store.intv(o, "restype") == 4) == (restype == 4) && !"reward".equals(Store.str(o, "kind")) && Store.bool(o, "paid"));
	}

	/** The paid rewards of a doc. */
	static List<JsonObject> rewards(Store db, long resid) {
		return db.where("myorders", o -> Store.lng(o, "resid") == resid && Store.intv(o, "restype") != 4
				&& "reward".equals(Store.str(o, "kind")) && Store.bool(o, "paid"));
	}

	static List<JsonObject> uninvoiced(Store db, long uid) {
		List<JsonObject> open = paid(db, uid);
		open.removeIf(o -> Store.lng(o, "moneycnt") <= 0 || db.find("invoices", i -> Store.intv(i, "status") != 4
				&& Store.arr(i, "myorderids").contains(o.get("id"))) != null);
		return open;
	}

	/** A page of orders, each with the docInfo of its resource. */
	static JsonArray orderItems(StubServer srv, Store db, Request req, List<JsonObject> orders) {
		JsonArray items = new JsonArray();
		for (JsonObject o : req.page(orders)) {
			JsonObject item = orderItem(o);
			JsonObject res = find(db, Store.lng(o, "resid"), Store.intv(o, "restype"));
			JsonObject doc = new JsonObject();
			doc.addProperty("resid", Store.lng(o, "resid"));
			doc.addProperty("title", title(res));
			doc.addProperty("iconfile", icon(res));
			doc.addProperty("weburl", Store.intv(o, "restype") == 4 ? null : srv.url("/web/docs/" + Store.lng(o, "resid")));
			item.add("docInfo", doc);
			items.add(item);
		}
		return items;
	}

	static JsonObject orderItem(JsonObject o) {
		JsonObject item = Store.pick(o, "id", "myorderno", "resid", "restype", "paytype", "amount", "creditcnt", "moneycnt", "paytime");
		item.addProperty("srctype", 1);
		item.addProperty("canshare", false);
		return item;
	}
}
