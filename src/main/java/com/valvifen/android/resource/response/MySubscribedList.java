package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.persist.MySubScription;
import java.util.ArrayList;

/**
 * Reply of the authors the user subscribed to (legacy envelope).
 */
public class MySubscribedList extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * A page of subscriptions.
	 */
	public static class Data {

		/**
		 * totalcnt counts every subscription, while items holds only this page.
		 */
		private int totalcnt;

		private ArrayList<MySubScription> items;

		public int getTotalcnt() {
			return totalcnt;
		}

		/**
		 * Stays null if the reply omits the list; check before iterating.
		 */
		public ArrayList<MySubScription> getItems() {
			return items;
		}

	}

}
