/*
 * Drives the invoice flow across three screens: the not-invoiced order list, the contact form and
 * the applied list. Each screen is opened from the intent the previous one started. paidOrder
 * inserts orders straight into the server store before logon, so the lists load them on opening.
 * row, last and count find adapter positions by item class, and shown scrolls a position into view
 * so its row view exists before a tap. The second test pages through 11 orders and pulls to
 * refresh, then checks that a check made on the dropped second page is not carried into the next
 * intent.
 */
package com.valvifen.android.resource.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valvifen.android.resource.AsUser;
import com.valvifen.android.resource.Drive;
import com.valvifen.android.resource.Served;
import com.valvifen.android.resource.R;
import com.valvifen.android.resource.persist.Invoice;
import com.valvifen.android.resource.persist.InvoiceOrder;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Invoices: a paid order chosen on the not-invoiced list and sent with the contact form shows on the applied list. */
@RunWith(RobolectricTestRunner.class)
public class CInvoiceContactInfoActivityTest {

	@Rule
	public Served app = Served.server();

	@Test
	public void appliedInvoiceShowsOnTheAppliedList() {
		// the test's own paid order (the stand-in never pays)
		long orderid = paidOrder("MO-TEST-1", System.currentTimeMillis()).get("id").getAsLong();
		AsUser.logon(app.srv, 1002);

		CInvoiceNoAppliedActivity orders = app.open(CInvoiceNoAppliedActivity.class);
		ListView open = orders.findViewById(R.id.cv_invoice_noapplied);
		// The list loads asynchronously, so this waits until an InvoiceOrder row exists. Only then
		// is that row's checkbox tapped, through shown so the child view is laid out.
		Drive.until("the paid order", () -> row(open, InvoiceOrder.class) >= 0, 10000);
		Drive.tap(shown(open, row(open, InvoiceOrder.class)).findViewById(R.id.cb_invoice_order));
		Drive.tap(orders.getWindow().getDecorView(), R.id.tv_invoice_next);
		// Robolectric records the started intent instead of launching it, so the test opens the
		// form itself with that intent.
		Intent form = shadowOf(orders).getNextStartedActivity();
		assertEquals(CInvoiceContactInfoActivity.class.getName(), form.getComponent().getClassName());

		CInvoiceContactInfoActivity contact = app.open(CInvoiceContactInfoActivity.class, form);
		ListView types = contact.findViewById(R.id.lv_invoice_type);
		// The form's type list is ready once it holds two entries; the first is tapped.
		Drive.until("invoice types", () -> types.getAdapter() != null && types.getAdapter().getCount() == 2, 10000);
		Drive.tap(shown(types, 0));
		View root = contact.getWindow().getDecorView();
		Drive.type(root, R.id.et_invoice_consignee, "李敏");
		Drive.type(root, R.id.et_invoice_conphone, "13800000002");
		Drive.type(root, R.id.et_invoice_condetail, "春苗幼儿园");
		Drive.tap(root, R.id.tv_invoice_determine);
		// The applied list is started after the form is sent, and this waits for that next started
		// intent.
		Intent applied = Drive.nextActivity("the applied list", 10000);
		assertEquals(CInvoiceAppliedActivity.class.getName(), applied.getComponent().getClassName());

		CInvoiceAppliedActivity list = app.open(CInvoiceAppliedActivity.class, applied);
		ListView invoices = list.findViewById(R.id.cv_invoice_applied);
		Drive.until("the invoice", () -> row(invoices, Invoice.class) >= 0, 10000);
		Invoice invoice = (Invoice) invoices.getAdapter().getItem(row(invoices, Invoice.class));
		// 1990 is the amount paidOrder gives each order, so an invoice for one order carries that
		// same amount.
		assertEquals(1990, invoice.getAmount());
		assertEquals("等待处理", invoice.getStatusmsg());
		// The invoice's first order id must be the order created at the start of the test.
		assertEquals(orderid, (long) invoice.getMyorderids().get(0));
	}

	@Test
	public void orderCheckedBeforeARefreshIsNotSentWithTheNext() {
		// 11 paid orders: two pages of 10
		for (int i = 0; i < 11; i++) {
			// Pay times drop by one per order, so all 11 are distinct, with i = 0 the latest.
			paidOrder("MO-TEST-" + i, System.currentTimeMillis() - i);
		}
		AsUser.logon(app.srv, 1002);

		CInvoiceNoAppliedActivity orders = app.open(CInvoiceNoAppliedActivity.class);
		ListView open = orders.findViewById(R.id.cv_invoice_noapplied);
		// 11 orders at 10 per page: the first load shows 10, and the second page holds just 1.
		Drive.until("the first page", () -> count(open, InvoiceOrder.class) == 10, 10000);
		// the second page through the load-more footer, and its order checked
		Drive.loadMore("the second page", open, () -> count(open, InvoiceOrder.class) == 11, 10000);
		// last finds the 11th order, the only one on the second page, and its checkbox is checked.
		Drive.tap(shown(open, last(open, InvoiceOrder.class)).findViewById(R.id.cb_invoice_order));

		// a pull-down from the top reloads the first page only
		Drive.pullDown(open);
		// After the refresh only 10 rows remain, so the checked 11th order is no longer listed.
		Drive.until("the first page again", () -> count(open, InvoiceOrder.class) == 10, 10000);

		int first = row(open, InvoiceOrder.class);
		InvoiceOrder chosen = (InvoiceOrder) open.getAdapter().getItem(first);
		Drive.tap(shown(open, first).findViewById(R.id.cb_invoice_order));
		Drive.tap(orders.getWindow().getDecorView(), R.id.tv_invoice_next);
		Intent form = shadowOf(orders).getNextStartedActivity();
		assertEquals(CInvoiceContactInfoActivity.class.getName(), form.getComponent().getClassName());
		// Only the order tapped after the refresh may be sent. A count of 1 and that single id
		// show the earlier check was dropped.
		assertEquals(1, form.getIntExtra("selectedCount", 0));
		assertArrayEquals(new long[] { chosen.getId() }, form.getLongArrayExtra("myOrderIds"));
	}

	/**
	 * Counts adapter items of the given class. Returns 0 while no adapter is set.
	 */
	private static int count(ListView list, Class<?> type) {
		int n = 0;
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				n++;
			}
		}
		return n;
	}

	/** A paid order of user 1002 for resource 3301, in the server's store. */
	private JsonObject paidOrder(String no, long paytime) {
		// amount and moneycnt are both 1990, the value the first test expects on the invoice. The
		// stored object is returned, and the first test reads its id.
		JsonObject order = new JsonObject();
		order.addProperty("myorderno", no);
		order.addProperty("userid", 1002);
		order.addProperty("resid", 3301);
		order.addProperty("restype", 1);
		order.addProperty("paytype", 3);
		order.addProperty("amount", 1990);
		order.addProperty("moneycnt", 1990);
		order.addProperty("paid", true);
		order.addProperty("paytime", paytime);
		return app.srv.store().insert("myorders", order);
	}

	/**
	 * Scans from the end for the last item of the class and returns -1 if none. Unlike row and
	 * count, it does not check for a null adapter, so it is only called after the list has loaded.
	 */
	private static int last(ListView list, Class<?> type) {
		ListAdapter adapter = list.getAdapter();
		for (int i = adapter.getCount() - 1; i >= 0; i--) {
			if (type.isInstance(adapter.getItem(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The row view the list shows for this position, scrolled to and laid out. */
	private static View shown(ListView list, int pos) {
		// setSelection scrolls the position into view, and the advance lets layout run. The child
		// index is then the position minus the first visible one: position 10 with first visible 3
		// is child 7.
		list.setSelection(pos);
		Drive.advance(100);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	/**
	 * Returns the first position holding an item of the class, or -1. The until conditions compare
	 * this against 0.
	 */
	private static int row(ListView list, Class<?> type) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (type.isInstance(adapter.getItem(i))) {
				return i;
			}
		}
		return -1;
	}
}
