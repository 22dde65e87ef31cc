/*
 * Response whose Data holds a list of RspSubscribeAuthorItem entries, each pairing an int
 * subscribeid with an int authoruserid; every accessor passes its value through unchanged.
 */
package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;

import java.util.List;

public class RspSubscribeAuthor extends Result{
	/*
	 * data response
	 */
	private Data data;
	
	/*
	 * Get methods
	 */
	public Data getData() {
		return data;
	}
	/*
	 * Set methods
	 */
	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * data class 
	 */
	public static class Data{
		//subscribe item list
		private List<RspSubscribeAuthorItem> items;
		//get
		public List<RspSubscribeAuthorItem> getItems() {
			// Returns the held list, or null when setItems was never called.
			return items;
		}
		//set
		public void setItems(List<RspSubscribeAuthorItem> items) {
			this.items = items;
		}
	}
	
	/*
	 * subscribe item
	 */
	public static class RspSubscribeAuthorItem{
		//订阅记录ID
		private int subscribeid;
		//订阅用户ID
		private int authoruserid;
		//---get&set
		public int getSubscribeid() {
			// Held as int; the same names in SubScribeResult.subscribeitem are long, so moving a
			// value from there to here needs a narrowing cast.
			return subscribeid;
		}
		public void setSubscribeid(int subscribeid) {
			this.subscribeid = subscribeid;
		}
		public int getAuthoruserid() {
			return authoruserid;
		}
		public void setAuthoruserid(int authoruserid) {
			this.authoruserid = authoruserid;
		}
	}
}
