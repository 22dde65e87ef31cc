/*
 * Holds a resource id, myFavoritesId and a favorites count, all supplied through the one
 * constructor. The ids are long while the count is int, so a count above Integer.MAX_VALUE cannot
 * be represented here.
 */
package com.valvifen.android.resource.event;

public class RefreshFavoritesEvent {
	
   private long resId;
	
	private long myFavoritesId;
	
	private int favoritesCount; 
	
	
	public RefreshFavoritesEvent(long resId, long myFavoritesId,
			int favoritesCount) {
		super();
		this.resId = resId;
		this.myFavoritesId = myFavoritesId;
		this.favoritesCount = favoritesCount;
	}

	public long getResId() {
		return resId;
	}

	public void setResId(long resId) {
		this.resId = resId;
	}

	public long getMyFavoritesId() {
		return myFavoritesId;
	}

	public void setMyFavoritesId(long myFavoritesId) {
		this.myFavoritesId = myFavoritesId;
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public void setFavoritesCount(int favoritesCount) {
		this.favoritesCount = favoritesCount;
	}




}
