package com.valvifen.android.common.event;

/**
 * Asks to update the contacts of a group for the holder.
 */
public class EventUpdateContactReq {

	private long userId;

	private long groupId;

	private long holderId;

	/**
	 * All three are long, so swapped arguments still compile. Keep the order user, group, holder.
	 */
	public EventUpdateContactReq(long userId, long groupId, long holderId) {
		this.userId = userId;
		this.groupId = groupId;
		this.holderId = holderId;
	}

	public long getUserId() {
		return userId;
	}

	public long getGroupId() {
		return groupId;
	}

	public long getHolderId() {
		return holderId;
	}

}
