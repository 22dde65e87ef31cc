package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Answer to an unread list request; header only.
 */
public class UnReadMsgListRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses its own cid, distinct from that of UnReadMsgListReq.
	 */
	public UnReadMsgListRes() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_MESSAGE_UNREAD_MSG_RES);
	}

}
