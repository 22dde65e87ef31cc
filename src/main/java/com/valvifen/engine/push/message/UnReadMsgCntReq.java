package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Asks the number of unread messages; header only.
 */
public class UnReadMsgCntReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses its own cid, distinct from that of UnReadMsgCntRes.
	 */
	public UnReadMsgCntReq() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_MESSAGE_UNREAD_CNT_REQ);
	}

}
