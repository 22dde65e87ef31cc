package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Answer to an unread count request; header only.
 */
public class UnReadMsgCntRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses its own cid, distinct from that of UnReadMsgCntReq.
	 */
	public UnReadMsgCntRes() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_MESSAGE_UNREAD_CNT_RES);
	}

}
