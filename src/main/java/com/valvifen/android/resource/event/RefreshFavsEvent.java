/*
 * Carries a resource id and a refresh flag, and optionally favid and favcount. The short
 * constructor leaves favid and favcount at 0.
 */
package com.valvifen.android.resource.event;

public class RefreshFavsEvent {

	private long resid;

	private boolean refresh;

	private long favid;

	private int favcount;

	public RefreshFavsEvent(long resid, boolean refresh) {
		super();
		this.resid = resid;
		this.refresh = refresh;
	}

	/**
	 * Chains to the two-argument constructor first, so resid and refresh are set there and only
	 * favid and favcount are added here.
	 */
	public RefreshFavsEvent(long resid, boolean refresh, long favid, int favcount) {
		this(resid, refresh);
		this.favid = favid;
		this.favcount = favcount;
	}

	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public long getFavid() {
		return favid;
	}

	public void setFavid(long favid) {
		this.favid = favid;
	}

	public int getFavcount() {
		return favcount;
	}

	public void setFavcount(int favcount) {
		this.favcount = favcount;
	}

}
