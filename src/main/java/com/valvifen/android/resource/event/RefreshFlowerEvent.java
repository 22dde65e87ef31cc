/*
 * Holds a long resource id, a long myFlowerId and an int flowerCount, all set by its single
 * constructor and each readable or replaceable through a getter and setter pair. None of the
 * values is validated.
 */
package com.valvifen.android.resource.event;

public class RefreshFlowerEvent {
	
   private long resId;
	
	private long myFlowerId;
	
	private int flowerCount;

	
	public RefreshFlowerEvent(long resId, long myFlowerId, int flowerCount) {
		super();
		this.resId = resId;
		this.myFlowerId = myFlowerId;
		this.flowerCount = flowerCount;
	}

	public long getResId() {
		return resId;
	}

	public void setResId(long resId) {
		this.resId = resId;
	}

	public long getMyFlowerId() {
		return myFlowerId;
	}

	public void setMyFlowerId(long myFlowerId) {
		this.myFlowerId = myFlowerId;
	}

	public int getFlowerCount() {
		return flowerCount;
	}

	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}
	
	
	

}
