/*
 * Database row of a pushed topic for a holder: sender id, group id, topic id, a photo file and a
 * creation time. The six-argument constructor fills these, and id and readed keep their defaults
 * of 0 and false.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A pushed new topic, unread until readed is set.
 */
@Table(name = "tbl_pushtopic")
public class PushTopic {

	@Id
	private int id;

	private long fromUserId;

	private long groupId;

	private long topicId;

	private String photoFile;

	private long createDate;

	private long holderId;

	private boolean readed;

	public PushTopic() {
	}

	public PushTopic(long fromUserId, long groupId, long topicId, String photoFile, long createDate, long holderId) {
		this.fromUserId = fromUserId;
		this.groupId = groupId;
		this.topicId = topicId;
		this.photoFile = photoFile;
		this.createDate = createDate;
		this.holderId = holderId;
	}

}
