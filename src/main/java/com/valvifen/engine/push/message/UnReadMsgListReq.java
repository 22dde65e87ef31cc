/*
 * Builds a push request with no body, whose header carries the message service id and the
 * unread-list request command id.
 */
package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Asks the unread messages; header only.
 */
public class UnReadMsgListReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	public UnReadMsgListReq() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_MESSAGE_UNREAD_MSG_REQ);
	}

}
