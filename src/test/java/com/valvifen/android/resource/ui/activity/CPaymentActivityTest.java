/*
 * Opens the payment screen for resource 3301 at a 50-point price, taps pay, and checks the outcome
 * in the server store. It expects one unpaid order for user 1002, a toast naming that order's
 * number, the screen still open, and the user's credits reading 300.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;

/** Buying a resource with points: the stand-in pay server leaves the order unpaid, and the screen says so and stays open. */
@RunWith(RobolectricTestRunner.class)
public class CPaymentActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void pointsPaymentStaysUnpaid() {
		AsUser.logon(app.srv, 1002);
		Intent buy = new Intent(RuntimeEnvironment.getApplication(), CPaymentActivity.class);
		buy.putExtra("chargeflag", 1);
		buy.putExtra("creditprice", 50);
		buy.putExtra("resid", 3301L);
		buy.putExtra("restype", 1);
		buy.putExtra("title", "大班数学活动设计合集");
		// The extras carry the price and resource; chargeflag and restype are passed as given.
		CPaymentActivity screen = app.open(CPaymentActivity.class, buy);

		Drive.tap(screen.getWindow().getDecorView(), R.id.btn_exec_spay);
		// The toast is the signal that the server answered, so the test waits for any toast and
		// checks its exact text only after looking up the order.
		Drive.until("the pay server's answer", () -> Drive.toast() != null, 10000);

		// The order number in the expected toast is read from the stored order, since it is not
		// known before the tap.
		List<JsonObject> orders = app.srv.store().where("myorders", o -> Store.lng(o, "userid") == 1002);
		assertEquals(1, orders.size());
		assertFalse(Store.bool(orders.get(0), "paid"));
		assertEquals("支付未完成, 订单" + Store.str(orders.get(0), "myorderno") + "未支付", Drive.toast());
		assertFalse(screen.isFinishing());
		assertEquals(300, Store.lng(app.srv.store().get("users", 1002), "credits"));
	}
}
