package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Asks the server time; header only.
 */
public class TimeReq extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses its own cid, distinct from that of TimeRes.
	 */
	public TimeReq() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_TIME_REQ);
	}

}
