package com.valvifen.engine.push.message;

import com.valvifen.engine.push.protocol.EncPusher;

/**
 * Answer to a time request; header only.
 */
public class TimeRes extends EncPusher {

	private static final long serialVersionUID = 1L;

	/**
	 * Uses its own cid, distinct from that of TimeReq.
	 */
	public TimeRes() {
		super(PROTOCOL_SID_MESSAGE, PROTOCOL_CID_TIME_RES);
	}

}
