/*
 * Request event carrying a group id and a holder id; its only constructor needs both and stores
 * them as given, with no range or zero checks.
 */
package com.valvifen.android.common.event;

public class EventContactManUpdateReq {

	public EventContactManUpdateReq(long groupid,long holderid){
		this.groupId = groupid;
		this.holderId = holderid;
	}
	
	private long groupId;
	
	private long holderId;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getHolderId() {
		return holderId;
	}

	public void setHolderId(long holderId) {
		this.holderId = holderId;
	}


}
