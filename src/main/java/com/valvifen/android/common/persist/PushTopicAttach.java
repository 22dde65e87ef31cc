/*
 * Database row of a push about a topic for a holder, with obj holding the push kind. It stores the
 * sender's id, name and logo, the group and topic ids, content text, pid, a photo file and a
 * creation time. The eleven-argument constructor copies every field except id and readed, which
 * keep 0 and false.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A pushed comment or praise on a topic (obj is the push kind), unread until readed is set.
 */
@Table(name = "tbl_pushtopicattach")
public class PushTopicAttach {

	@Id
	private int id;

	/**
	 * Push kind code, stored exactly as given; the constructor does not check it.
	 */
	private int obj;

	private long fromUserId;

	private String fromUserName;

	private String fromUserLogo;

	private long groupId;

	private long topicId;

	private String content;

	private long pid;

	private String photoFile;

	private long createDate;

	private long holderId;

	private boolean readed;

	public PushTopicAttach() {
	}

	public PushTopicAttach(int obj, long fromUserId, String fromUserName, String fromUserLogo, long groupId, long topicId, String content, long pid, String photoFile, long createDate, long holderId) {
		this.obj = obj;
		this.fromUserId = fromUserId;
		this.fromUserName = fromUserName;
		this.fromUserLogo = fromUserLogo;
		this.groupId = groupId;
		this.topicId = topicId;
		this.content = content;
		this.pid = pid;
		this.photoFile = photoFile;
		this.createDate = createDate;
		this.holderId = holderId;
	}

}
