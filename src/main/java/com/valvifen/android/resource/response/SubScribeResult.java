/*
 * Response whose Data carries an ArrayList of subscribeitem entries, each a pair of long ids,
 * subscribeid and authoruserid, with accessors that pass values through unchanged.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.ArrayList;

public class SubScribeResult extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	
	public static class Data{
		/**
		 * Package-private, so classes in this package can read or replace it without the
		 * accessors; null until set.
		 */
		ArrayList<subscribeitem> items;

		public ArrayList<subscribeitem> getItems() {
			return items;
		}

		public void setItems(ArrayList<subscribeitem> items) {
			this.items = items;
		}
		
	}

	public static class subscribeitem{
		private long subscribeid;
		private long authoruserid;
		public long getSubscribeid() {
			return subscribeid;
		}
		public void setSubscribeid(long subscribeid) {
			this.subscribeid = subscribeid;
		}
		public long getAuthoruserid() {
			return authoruserid;
		}
		public void setAuthoruserid(long authoruserid) {
			this.authoruserid = authoruserid;
		}
	}
}
